/*
 * Defines the edit.db schema, at version 5, that the DAO classes read and write: recent_files,
 * select_offsets, network, search and bookmark. A fresh database runs onCreate, which builds all
 * five tables. An existing older database runs onUpgrade, which adds only the tables introduced
 * after its version. Every statement uses CREATE TABLE IF NOT EXISTS, so running a create method
 * on a database that already has that table leaves it untouched.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EditDatabaseHelper extends SQLiteOpenHelper {

    public EditDatabaseHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing databases.
        // A new table therefore needs both an onCreate call and a matching onUpgrade step.
        super(context, "edit.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createRecentFilesTable(db);
        createSelectOffsetsTable(db);
        createNetworkTable(db);
        createSearchTable(db);
        createBookmarkTable(db);
    }

    private void createRecentFilesTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS recent_files");
        builder.append(" (");
        builder.append("_id INTEGER PRIMARY KEY,");
        builder.append("path TEXT,");
        builder.append("date_opened INTEGER");

        builder.append(")");
        db.execSQL(builder.toString());
    }

    private void createSelectOffsetsTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS select_offsets");
        builder.append(" (");
        builder.append("_id INTEGER PRIMARY KEY,");
        builder.append("path TEXT,");
        // Rows inserted without an offset get 0, which SelectOffsetDao.getOffset treats the same
        // as no saved offset.
        builder.append("offset INTEGER DEFAULT 0");
        builder.append(")");
        db.execSQL(builder.toString());
    }

    private void createNetworkTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS network");
        builder.append(" (");
        builder.append("_id INTEGER PRIMARY KEY,");
        builder.append("type INTEGER,");
        builder.append("account TEXT,");
        builder.append("address TEXT,");
        builder.append("extra TEXT,");
        builder.append("extra2 TEXT,");
        builder.append("extra3 TEXT,");
        builder.append("extra4 TEXT");
        builder.append(")");
        db.execSQL(builder.toString());
    }

    private void createSearchTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS search");
        builder.append(" (");
        builder.append("_id INTEGER PRIMARY KEY,");
        builder.append("text TEXT,");
        builder.append("type INTEGER,");
        builder.append("date INTEGER");
        builder.append(")");
        db.execSQL(builder.toString());
    }

    private void createBookmarkTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS bookmark");
        builder.append(" (");
        builder.append("_id INTEGER PRIMARY KEY,");
        builder.append("name TEXT,");
        builder.append("path TEXT");
        builder.append(")");
        db.execSQL(builder.toString());
    }

    /**
     * The blocks are checked in ascending order, and every block whose threshold is above
     * oldVersion runs. For example, oldVersion 3 skips the first two blocks and creates the search
     * and bookmark tables. recent_files is never created here, so only onCreate adds it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            createSelectOffsetsTable(db);
            oldVersion = 2;
        }
        if (oldVersion < 3) {
            createNetworkTable(db);
            oldVersion = 3;
        }
        if (oldVersion < 4) {
            createSearchTable(db);
            oldVersion = 4;
        }
        if (oldVersion < 5) {
            createBookmarkTable(db);
        }
    }

}
