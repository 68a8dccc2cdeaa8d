/*
 * Checks that saving an AuthenticationResult stores none of its four text values in readable form,
 * and that load gives the same values and permission list back. It runs against Robolectric's
 * application context.
 */
package nz.co.c3.c3mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import nz.co.c3.c3mobile.model.AuthenticationResult;
import nz.co.c3.c3mobile.model.Database;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationResultTest {

    // A saved login keeps no value in plain text in the settings table, and loads back whole.
    @Test
    public void savedLoginIsEncryptedAndLoadsBackWhole() {
        // Opens the singleton database on the test application before any save or query.
        Database.getInstance().open(RuntimeEnvironment.getApplication());
        Database.getInstance().UpdateDatabase();
        AuthenticationResult login = new AuthenticationResult();
        login.username = "manager";
        login.password = "secret";
        login.token = "token-42";
        login.impersonateUserName = "clerk";
        login.permissions.add("C3MOBILE_IMPERSONATE");
        login.save();

        Cursor row = Database.getInstance().rawQuery("SELECT username, password, token, impersonateUserName FROM settings", null);
        row.moveToFirst();
        // Checks all 4 columns against all 4 plain values, 16 checks in all, so no value shows up
        // in any column, not just its own.
        for (int i = 0; i < 4; i++) {
            for (String plain : new String[] {"manager", "secret", "token-42", "clerk"}) assertFalse(row.getString(i).contains(plain));
        }
        row.close();

        AuthenticationResult back = AuthenticationResult.load();
        // Lists compare element by element, so one assertion checks all five values, with the
        // permissions as a one-item list.
        assertEquals(Arrays.asList("manager", "secret", "token-42", "clerk", Arrays.asList("C3MOBILE_IMPERSONATE")),
                Arrays.asList(back.username, back.password, back.token, back.impersonateUserName, back.permissions));
    }
}
