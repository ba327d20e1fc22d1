/*
 * Tracks recently opened files in recent_files, with one row per path and the time it was last
 * opened. addRecentFile inserts a path the first time and afterwards only refreshes its timestamp.
 * getRecentFiles returns the newest entries, resolved into FileEntry objects paired with their
 * times. Errors are reported to AppLog.reportException and swallowed, so callers see either no
 * change or a shorter list.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentFileDao {

    private SQLiteOpenHelper helper;

    public RecentFileDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Null or empty paths are ignored. The lookup selects only _id so that the else branch can
     * update that row by id. If several rows share the path, only the first one found gets the new
     * time.
     */
    public void addRecentFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query("recent_files", new String[]{"_id"}, "path=" + DatabaseUtils.sqlEscapeString(path), null, null, null, null);
            if (cursor.getCount() == 0) {
                ContentValues cv = new ContentValues();
                cv.put("path", path);
                // stored in seconds
                cv.put("date_opened", System.currentTimeMillis() / 1000);
                SQLiteDatabase db2 = helper.getWritableDatabase();
                db2.insert("recent_files", "_id", cv);
            } else {
                cursor.moveToFirst();
                long id = cursor.getLong(0);
                ContentValues cv = new ContentValues();
                // Uses the same seconds unit as the insert branch, and getRecentFiles multiplies
                // by 1000 on read.
                cv.put("date_opened", System.currentTimeMillis() / 1000);
                SQLiteDatabase db3 = helper.getWritableDatabase();
                db3.update("recent_files", cv, "_id=" + id, null);
            }
        } catch (Throwable e) {
            AppLog.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void removeRecentFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Removes every row for the path. Empty paths return early, as in addRecentFile.
            db.delete("recent_files", "path=" + DatabaseUtils.sqlEscapeString(path), null);
        } catch (Throwable e) {
            AppLog.reportException(e);
        }
    }

    /**
     * Rows come newest first, and each path is resolved through SourceResolver. Rows that fail to
     * resolve, or whose local file is gone, are skipped and do not count toward the limit of 50
     * returned entries.
     */
    public List<Pair<FileEntry, Long>> getRecentFiles(Context context) {
        List<Pair<FileEntry, Long>> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query("recent_files", new String[]{"path", "date_opened"}, null, null, null, null, "date_opened DESC");
            int count = 0;
            while (cursor.moveToNext()) {
                FileEntry fileEntry = SourceResolver.resolve(context, cursor.getString(0));
                if (fileEntry != null) {
                    String rootPath = fileEntry.getRootPath();
                    // skip entries whose local file no longer exists
                    if (rootPath == null || new File(rootPath).exists()) {
                        // Converts seconds back to milliseconds; for example, a stored 1500
                        // becomes 1500000.
                        long date = cursor.getLong(1) * 1000;
                        list.add(new Pair<>(fileEntry, date));
                        count++;
                        if (count >= 50) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void clearRecentFiles() {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Deletes every row but keeps the table itself.
            db.delete("recent_files", null, null);
        } catch (Exception e) {
            AppLog.reportException(e);
        }
    }

}
