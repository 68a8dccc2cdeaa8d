package nz.co.c3.c3mobile.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import nz.co.c3.c3mobile.helpers.EncryptionHelper;

/**
 * Login state is persisted as a single row of the settings table, with string fields passed
 * through EncryptionHelper.
 */
public class AuthenticationResult
{
    public Header header = new Header();

    public class Header
    {
        public boolean success = false;

    }

    public String username = null;

    public String password = null;

    public String token = null;

    public ArrayList<String> permissions = new ArrayList<String>();

    public String impersonateUserName = null;

    public void save()
    {
        // Every earlier row is deleted first, so load, which reads the lowest _id, always sees
        // this save.
        Database db = Database.getInstance();

        // Wipe out the previous settings
        db.delete("settings", null, null);

        // Add the new items
        ContentValues cv = new ContentValues();
        cv.put("username", EncryptionHelper.Encrypt(this.username));
        cv.put("password", EncryptionHelper.Encrypt(this.password));
        // Of all the permissions, only the impersonate flag survives a save and load.
        cv.put("canImpersonate", this.permissions.contains("C3MOBILE_IMPERSONATE"));
        cv.put("token", EncryptionHelper.Encrypt(this.token));
        cv.put("impersonateUserName", EncryptionHelper.Encrypt(this.impersonateUserName));

        db.insert("settings", null, cv);
    }

    public static AuthenticationResult load()
    {
        AuthenticationResult ret = null;
        Cursor c = null;
        try
        {
            String[] columns = {"username", "password", "canImpersonate", "token", "impersonateUserName"};
            // Limited to one row ordered by _id. Because save keeps exactly one row, this is that
            // row.
            c = Database.getInstance().query("settings", columns, null, null, null, null, "_id ASC", "1");
            if (c.getCount() > 0)
            {
                c.moveToFirst();
                ret = new AuthenticationResult();
                ret.username = EncryptionHelper.Decrypt(c.getString(0));
                ret.password = EncryptionHelper.Decrypt(c.getString(1));

                // The stored boolean comes back as an int, and any positive value means true.
                if (c.getInt(2) > 0)
                    ret.permissions.add("C3MOBILE_IMPERSONATE");

                ret.token    = EncryptionHelper.Decrypt(c.getString(3));
                ret.impersonateUserName = EncryptionHelper.Decrypt(c.getString(4));
            }
        }
        catch (Exception e)
        {
            // Any exception is only logged. One before the row is read returns null, as when no row
            // exists; one from Decrypt returns the fields read so far.
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
                c.close();
        }

        return ret;
    }
}
