/*
 * Answers whether a login is stored and keeps the last entered username. isAuthenticated reads the
 * saved AuthenticationResult from the database. The username pair reads and writes one key in the
 * private preferences file named by R.string.user_file_key, so the two pieces of state are kept
 * apart.
 */
package nz.co.c3.c3mobile.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import nz.co.c3.c3mobile.R;
import nz.co.c3.c3mobile.model.AuthenticationResult;

/**
 * Static class to help with authentication
*/
public class AuthenticationHelper
{
    public static boolean isAuthenticated()
    {
        // Check if we have a token, otherwise return false
        AuthenticationResult ar = AuthenticationResult.load();
        // No stored row, a failed load and a row without a token all count as not authenticated.
        return ar != null && ar.token != null;
    }

    public static void setLastUsername(Context context, String username)
    {
        SharedPreferences user_settings = context.getSharedPreferences(context.getString(R.string.user_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor user_editor = user_settings.edit();
        user_editor.putString("LAST_USERNAME", username);
        // commit writes synchronously, so getLastUsername sees the new value once this returns.
        user_editor.commit();
    }

    public static String getLastUsername(Context context)
    {
        SharedPreferences user_settings = context.getSharedPreferences(context.getString(R.string.user_file_key), Context.MODE_PRIVATE);
        // Returns null if no username has been saved yet.
        return user_settings.getString("LAST_USERNAME", null);
    }
}
