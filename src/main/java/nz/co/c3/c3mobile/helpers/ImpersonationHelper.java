/*
 * Reports whether the saved login carries the impersonation permission, read through
 * AuthenticationResult.load.
 */
package nz.co.c3.c3mobile.helpers;

import android.content.Context;

import nz.co.c3.c3mobile.model.AuthenticationResult;

public class ImpersonationHelper
{
    public static boolean canImpersonate(Context context)
    {
        AuthenticationResult ar = AuthenticationResult.load();
        // With no stored login the answer is false.
        return ar != null && ar.permissions.contains("C3MOBILE_IMPERSONATE");
    }

}
