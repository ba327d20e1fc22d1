/*
 * Keeps a search history in the search table, with one row per distinct text and search kind
 * holding the time it was last used. recordSearch upserts a row, and getRecentSearches reads back
 * the last 30 days split into regex and plain lists. Both methods are static, take the helper as
 * an argument, and store timestamps in seconds.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SearchDao {

    /**
     * synchronized makes calls to this method run one at a time, so two concurrent recordings of
     * the same text cannot both miss the lookup and insert twice. The text is trimmed first, so "
     * foo " and "foo" share a row. A null helper, null text or blank text does nothing.
     */
    public static synchronized void recordSearch(SQLiteOpenHelper databaseHelper, String text, boolean regex) {

        if (databaseHelper == null) {
            return;
        }
        if (text == null) {
            return;
        }

        text = text.trim();
        if (text.length() == 0) {
            return;
        }

        // Regex searches are stored as type 0 and plain ones as type 1, which matches the type ==
        // 1 test in getRecentSearches.
        final int type = regex ? 0 : 1;
        Cursor cursor = null;
        try {
            String where = "text=" + DatabaseUtils.sqlEscapeString(text) + " AND type=" + type;
            cursor = databaseHelper.getReadableDatabase().query("search", new String[]{"_id"}, where, null, null, null, null);
            long now = System.currentTimeMillis() / 1000;
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues cv = new ContentValues();
                cv.put("date", now);
                databaseHelper.getWritableDatabase().update("search", cv, where, null);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("text", text);
                cv.put("type", type);
                cv.put("date", now);
                databaseHelper.getWritableDatabase().insert("search", null, cv);
            }
        } catch (Throwable e) {
            AppLog.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null for a null helper or on failure. Otherwise the first array holds regex texts
     * and the second holds plain texts, each newest first.
     */
    public static Pair<String[], String[]> getRecentSearches(SQLiteOpenHelper databaseHelper) {
        if (databaseHelper == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            Set<String> regexSearches = new LinkedHashSet<>();
            Set<String> normalSearches = new LinkedHashSet<>();
            String[] projection = new String[]{"text", "type"};
            long now = System.currentTimeMillis() / 1000;
            // only searches from the last 30 days
            long before1Month = now - 30 * 24 * 60 * 60 * 1L;
            String where = "date>" + before1Month;
            // At most 50 rows are read across both kinds before the split, so the two arrays
            // together hold up to 50 texts. The LinkedHashSets keep the newest-first order and
            // drop any text that appears twice.
            cursor = databaseHelper.getReadableDatabase().query("search", projection, where, null, null, null, "date DESC", "50");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String text = cursor.getString(0);
                    int type = cursor.getInt(1);
                    if (type == 1) {
                        normalSearches.add(text);
                    } else {
                        regexSearches.add(text);
                    }
                }
            }
            return new Pair<>(regexSearches.toArray(new String[regexSearches.size()]), normalSearches.toArray(new String[normalSearches.size()]));
        } catch (Throwable e) {
            AppLog.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
