/*
 * Drives the drawer's Recent mode end to end. A fake MediaStore provider supplies the recently
 * added rows, and RecentFileDao seeds the recently opened history. One test then checks listing,
 * swipe-to-delete, tap-to-open and clear-all in that order, and each step relies on the state the
 * previous one left behind. MediaProvider's static fields are shared with the test: the test fills
 * rows before the provider is created, and query records the selection it receives so the test can
 * inspect the app's filter. settle advances the main looper and real time together, so background
 * loads and animations can finish.
 */
package com.draravel.edit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.view.SwipeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.EditDatabaseHelper;
import unnamed.R;
import unnamed.RecentFileDao;

/** The drawer's Recent mode lists recent and recently added files, deletes, clears and opens them. */
@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

    /**
     * A fresh folder for each test; file() writes into it, and its paths feed both the provider
     * rows and the DAO.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Stands in for the device's MediaStore: reports the rows the test puts in {@link #rows}. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The test fills this before the provider is created, and query reads it on every call, so
         * it must be set by then.
         */
        static Object[][] rows;
        /**
         * Holds the last selection string received, for assertions on how the app filters its
         * query.
         */
        static String selection;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MediaProvider.selection = selection;
            // The columns are MediaStore's _data and date_added, which each row supplies as a path
            // and a time in seconds.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "date_added"});
            // The projection, selection arguments and order are ignored: every row is returned
            // whatever is asked.
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The bytes are written as UTF-8, so the shown size matches the byte count: "two" gives 3 B.
     */
    private File file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    private static void settle(long ms) throws InterruptedException {
        // Works in 50 ms steps: settle(1500) runs 30 rounds, each advancing the looper clock 50 ms
        // and sleeping 50 ms of real time so work on other threads can post back.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void recentModeListsDeletesClearsAndOpens() throws Exception {
        File older = file("older.txt", "one");
        File newer = file("newer.txt", "two");
        File added = file("added.txt", "three");
        File photo = file("photo.png", "");
        // Seconds, the unit the date_added column uses.
        long now = System.currentTimeMillis() / 1000;
        // Only added.txt should survive of the four added rows: one lies under a hidden folder,
        // one is a png, and one does not exist on disk.
        MediaProvider.rows = new Object[][]{{added.getPath(), now},
                {tmp.getRoot() + "/.hidden/x.txt", now}, {photo.getPath(), now}, {tmp.getRoot() + "/gone.txt", now}};
        // Registering under MediaStore.AUTHORITY routes the app's MediaStore queries to the fake.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecentFileDao dao = new RecentFileDao(new EditDatabaseHelper(activity));
        // gone.txt is recorded but never created, so the opened list must leave it out.
        dao.addRecentFile(tmp.getRoot() + "/gone.txt");
        dao.addRecentFile(older.getPath());
        // Waiting over a second gives the two records distinct times, which fixes the order newer
        // before older.
        Thread.sleep(1100);
        dao.addRecentFile(newer.getPath());

        android.support.design.widget.NavigationView nav = activity.findViewById(R.id.navigation_view);
        // Switching the drawer to Recent starts both lists loading; settle lets the loads and the
        // layout finish.
        nav.getMenu().performIdentifierAction(R.id.menu_recent, 0);
        settle(1500);

        RecyclerView opened = activity.findViewById(R.id.recentOpened);
        // Two rows, newer then older; gone.txt is dropped.
        assertEquals(2, opened.getChildCount());
        View first = opened.getChildAt(0);
        assertEquals("newer.txt", text(first, R.id.name));
        assertEquals(newer.getPath(), text(first, R.id.path));
        assertEquals("3 B", text(first, R.id.size));
        // Only the date's shape is checked, some text ending in a space and hh:mm, because the
        // actual time varies.
        assertTrue(text(first, R.id.date).matches(".+ \\d\\d:\\d\\d"));
        assertEquals("older.txt", text(opened.getChildAt(1), R.id.name));
        // Shows that the app's query to the provider carried this exclusion.
        assertTrue(MediaProvider.selection.contains("format!=12289"));

        // A recorded file that is gone is not listed. Recently added tab: hidden, non-text and
        // missing files are left out.
        RecyclerView recentAdded = activity.findViewById(R.id.recentAdded);
        // Only added.txt remains of the provider's four rows.
        assertEquals(1, recentAdded.getAdapter().getItemCount());

        // Swipe the newest row open and press Delete.
        SwipeView swipe = first.findViewById(R.id.swipe);
        // The finger rests before lifting: events sent straight to the view leave the window out of
        // touch mode, so a fling's focus search would scroll the focusable row back into view.
        long t = SystemClock.uptimeMillis();
        // The press starts at x=300, then 15 moves step left by 20 px down to 0 at times t+20 to
        // t+300, dragging the row's content left.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        for (int x = 280; x >= 0; x -= 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        // The finger holds still at x=0 for 1.6 s more, and the up event follows at t+2000.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1900, MotionEvent.ACTION_MOVE, 0, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 0, 10, 0));
        settle(500);
        // A positive scrollX means the row stayed open, exposing its Delete button.
        assertTrue(swipe.getScrollX() > 0);
        first.findViewById(R.id.delete).performClick();
        settle(500);
        // The delete removes the row from both the adapter and the database, leaving only
        // older.txt.
        assertEquals(1, opened.getAdapter().getItemCount());
        assertEquals(1, dao.getRecentFiles(activity).size());
        assertEquals(older.getPath(), dao.getRecentFiles(activity).get(0).first.getPath());

        // A tap opens the file in the editor.
        opened.getChildAt(0).findViewById(R.id.container).performClick();
        settle(1500);
        // older.txt holds "one" and is now the only recorded file.
        assertEquals("one", activity.getEditorStack().getActiveEditor().getText().toString());

        // Back in Recent, the fab clears all.
        nav.getMenu().performIdentifierAction(R.id.menu_recent, 0);
        settle(1500);
        // The list is looked up again after Recent is re-entered, not reused from the earlier
        // reference.
        opened = activity.findViewById(R.id.recentOpened);
        // Opening a listed file refreshed its time, it did not add a second row.
        assertEquals(1, opened.getAdapter().getItemCount());
        View fab = activity.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // No settle comes before this check: the adapter is emptied as soon as the fab is clicked.
        assertEquals(0, opened.getAdapter().getItemCount());
        // The empty view shows once there is nothing to list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(0, dao.getRecentFiles(activity).size());
    }
}
