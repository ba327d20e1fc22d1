/*
 * Persists NetworkAccount objects in the network table through the given helper. Each account
 * writes its own columns through saveToValues and reads them back through loadFromCursor.
 * readNetwork uses the stored type column to pick the concrete account class through
 * NetworkType.createAccount. The account's rowId links the object to its row, and -1 marks an
 * account that has not been saved.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkDao {

    private SQLiteOpenHelper helper;

    public NetworkDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Inserts when rowId is -1 and stores the new row id back on the account, so a second call on
     * the same object updates the row instead of inserting again. It returns the new id after an
     * insert and -1 after an update. Unlike the read methods, this method does not catch errors.
     */
    public int saveNetwork(NetworkAccount account) {
        ContentValues cv = new ContentValues();
        account.saveToValues(cv);
        if (account.rowId == -1) {
            account.rowId = (int) helper.getWritableDatabase().insert("network", "account", cv);
            return account.rowId;
        }
        helper.getWritableDatabase().update("network", cv, "_id=" + account.rowId, null);
        return -1;
    }

    public void deleteNetwork(NetworkAccount account) {
        helper.getWritableDatabase().delete("network", "_id=" + account.rowId, null);
    }

    /**
     * selection is a raw WHERE clause passed straight to the query, and null matches all rows.
     * Returns the first matching account, or null when nothing matches or the query fails.
     */
    public NetworkAccount getNetwork(String selection) {
        Cursor cursor = null;
        NetworkAccount networkAccount = null;
        try {
            cursor = helper.getWritableDatabase().query("network", null, selection, null, null, null, null);
            if (cursor.moveToFirst()) {
                networkAccount = readNetwork(cursor);
            }
        } catch (Exception e) {
            AppLog.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return networkAccount;
    }

    public List<NetworkAccount> queryNetworks(String selection) {
        List<NetworkAccount> networkAccounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = helper.getWritableDatabase().query("network", null, selection, null, null, null, null);
            // If a row fails to load, the accounts read before it are still returned.
            while (cursor.moveToNext()) {
                NetworkAccount networkAccount = readNetwork(cursor);
                networkAccounts.add(networkAccount);
            }
        } catch (Exception e) {
            AppLog.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return networkAccounts;
    }

    public List<NetworkAccount> getAllNetworks() {
        List<NetworkAccount> networkAccounts = queryNetworks(null);
        Collections.sort(networkAccounts);
        return networkAccounts;
    }

    private NetworkAccount readNetwork(Cursor cursor) {
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        NetworkAccount networkAccount = NetworkType.createAccount(type);
        networkAccount.loadFromCursor(cursor);
        return networkAccount;
    }

}
