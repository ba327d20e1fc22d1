/*
 * Holds one OneDrive account row: the base account's columns plus a refresh token, sign-in cookies
 * and user id, along with the type code, icon, label, scheme and address for this kind of account.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Refresh token, sign-in cookies and user id are kept in the generic columns extra, extra2 and
 * extra3. loadFromCursor and saveToValues must use the same mapping.
 */
public class OneDriveAccount extends NetworkAccount {

    public String refreshToken;
    public String cookies;
    public String userId;
    /**
     * Holds two Live scope names in a shared static array.
     */
    public final static String[] scopes = new String[]{"wl.offline_access", "wl.skydrive_update"};

    @Override
    public void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);
        // getColumnIndex returns -1 when a column is missing, so the cursor's query must select
        // extra, extra2 and extra3.
        this.refreshToken = cursor.getString(cursor.getColumnIndex("extra"));
        this.cookies = cursor.getString(cursor.getColumnIndex("extra2"));
        this.userId = cursor.getString(cursor.getColumnIndex("extra3"));
    }

    @Override
    public void saveToValues(ContentValues row) {
        super.saveToValues(row);
        row.put("extra", refreshToken);
        row.put("extra2", cookies);
        row.put("extra3", userId);
    }

    @Override
    public int getType() {
        return NetworkType.ONEDRIVE.getCode();
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_onedrive_24dp;
    }

    @Override
    public String getAddress() {
        return "onedrive://" + userId + "/";
    }

    @Override
    public String getLabel() {
        return "OneDrive";
    }

    @Override
    public String getScheme() {
        return "onedrive://";
    }
}
