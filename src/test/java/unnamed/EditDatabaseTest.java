/*
 * Checks EditDatabaseHelper under Robolectric with a plain Application. A fresh helper creates
 * edit.db with the five named tables, and a version-1 file holding only recent_files is brought to
 * version 5 with its row kept. tables reads the table names from sqlite_master for both checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The database edit.db is created with its tables, and an older one is upgraded keeping its data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditDatabaseTest {

    /**
     * The names come sorted. Callers check with contains and containsAll, so extra tables do not
     * fail the checks.
     */
    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    @Test
    public void createsEditDbWithAllTables() {
        SQLiteDatabase db = new EditDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals("edit.db", new java.io.File(db.getPath()).getName());
        assertTrue(tables(db).containsAll(java.util.Arrays.asList(
                "recent_files", "select_offsets", "network", "search", "bookmark")));
    }

    @Test
    public void upgradeFromVersionOneKeepsRecentFiles() {
        // Built with raw SQLite at the helper's own path before the helper opens it, so the helper
        // finds an existing file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("edit.db"), null);
        old.execSQL("CREATE TABLE recent_files (_id INTEGER PRIMARY KEY, path TEXT, date_opened INTEGER)");
        ContentValues cv = new ContentValues();
        cv.put("path", "/sdcard/a.txt");
        cv.put("date_opened", 90);
        old.insert("recent_files", null, cv);
        // Version 1 makes the helper upgrade the file to 5 instead of creating it anew.
        old.setVersion(1);
        // Closed so the helper opens the file itself.
        old.close();

        // The upgrade must reach version 5, add bookmark, and keep the recent_files row inserted
        // above.
        SQLiteDatabase db = new EditDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(5, db.getVersion());
        assertTrue(tables(db).contains("bookmark"));
        Cursor c = db.rawQuery("SELECT path FROM recent_files", null);
        assertTrue(c.moveToFirst());
        assertEquals("/sdcard/a.txt", c.getString(0));
        c.close();
    }
}
