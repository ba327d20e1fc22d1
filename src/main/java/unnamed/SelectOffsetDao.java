/*
 * Saves one integer offset per file path in select_offsets and reads it back. saveOffset upserts
 * the value for the document's path, and getOffset returns it, with -1 meaning no usable offset.
 * Only non-null documents whose hasSource() is true take part.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

public class SelectOffsetDao {

    private SQLiteOpenHelper helper;

    public SelectOffsetDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Offsets of 0 or below are not written, so an earlier saved value stays in place rather than
     * being cleared. An existing row is found by path and then updated by its _id.
     */
    public void saveOffset(FileDocument fileDocument, int offset) {
        if (fileDocument == null || offset <= 0 || !fileDocument.hasSource()) {
            return;
        }
        String path = fileDocument.getPath();
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("select_offsets", new String[]{"_id"}, "path=" + DatabaseUtils.sqlEscapeString(path), null, null, null, null);
            if (cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("path", path);
                values.put("offset", offset);
                helper.getWritableDatabase().insert("select_offsets", "_id", values);
            } else {
                cursor.moveToFirst();
                long id = cursor.getLong(0);
                ContentValues values = new ContentValues();
                values.put("offset", offset);
                helper.getWritableDatabase().update("select_offsets", values, "_id=" + id, null);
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
     * Returns the stored offset only when it is positive. A missing row, a stored value of 0 or
     * below, a document without a source, or a query error all give -1. The finally block still
     * closes the cursor after the early returns.
     */
    public int getOffset(FileDocument fileDocument) {
        if (fileDocument == null || !fileDocument.hasSource()) {
            return -1;
        }
        String path = fileDocument.getPath();
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("select_offsets", new String[]{"offset"}, "path=" + DatabaseUtils.sqlEscapeString(path), null, null, null, null);
            if (cursor.moveToFirst()) {
                int offset = cursor.getInt(0);
                if (offset > 0) {
                    return offset;
                }
            }
            return -1;
        } catch (Throwable e) {
            AppLog.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

}
