/*
 * Stores named bookmarks in the bookmark table, keyed by path, through the SQLiteOpenHelper passed
 * to the constructor. saveBookmark calls hasBookmark to choose between inserting a new row and
 * renaming an existing one, so each path normally holds a single row. Every method catches any
 * Throwable, hands it to AppLog.reportException and then returns its default result instead of
 * throwing: an empty or partial list, false, or nothing.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarkDao {

    private SQLiteOpenHelper helper;

    public BookmarkDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Reads every row, builds a BookmarkEntry from its path and name columns, and sorts the list
     * by BookmarkEntry's natural ordering. If a read fails midway, the entries gathered so far are
     * returned unsorted.
     */
    public List<BookmarkEntry> getBookmarks() {
        List<BookmarkEntry> bookmarkEntries = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query("bookmark", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                BookmarkEntry bookmarkEntry = new BookmarkEntry(path, name);
                bookmarkEntries.add(bookmarkEntry);
            }
            Collections.sort(bookmarkEntries);
        } catch (Throwable e) {
            AppLog.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookmarkEntries;
    }

    /**
     * True when at least one row matches the escaped path. A query failure is reported and yields
     * false.
     */
    public boolean hasBookmark(String path) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.query("bookmark", null, "path=" + DatabaseUtils.sqlEscapeString(path), null, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                ret = true;
            }
        } catch (Throwable e) {
            AppLog.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public void deleteBookmark(String path) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Removes every row with this path, so any duplicate rows for it go too.
            db.delete("bookmark", "path=" + DatabaseUtils.sqlEscapeString(path), null);
        } catch (Throwable e) {
            AppLog.reportException(e);
        }
    }

    /**
     * The argument order is name before path. Because hasBookmark reports errors as false, a
     * failed check leads to an insert attempt rather than an update.
     */
    public void saveBookmark(String name, String path) {
        try {
            if (!hasBookmark(path)) {
                ContentValues cv = new ContentValues();
                cv.put("path", path);
                cv.put("name", name);
                SQLiteDatabase db = helper.getWritableDatabase();
                db.insert("bookmark", "path", cv);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("name", name);
                SQLiteDatabase db = helper.getWritableDatabase();
                db.update("bookmark", cv, "path=" + DatabaseUtils.sqlEscapeString(path), null);
            }
        } catch (Throwable e) {
            AppLog.reportException(e);
        }
    }
}
