/*
 * Drives the Open screen end to end under Robolectric. A temporary folder holding a subfolder, two
 * text files and an image is opened through the "path" extra. The test then exercises the listing,
 * the sort preference, the filter toggle, the breadcrumb, the back key, the bookmark star, the
 * new-file button and a row tap in one sequence, each step starting from the folder state the step
 * before left. Listing runs off the main thread, so the static helpers poll the progress view
 * while draining the main looper. SaveActivityTest reuses waitForListing and editText.
 */
package com.draravel.edit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.BookmarkDao;
import unnamed.EditDatabaseHelper;
import unnamed.FileEntry;
import unnamed.R;

/** The Open screen lists, sorts, filters, bookmarks, creates and picks files in a folder. */
@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {

    /**
     * A fresh folder is made for each test and deleted afterwards, so files created here do not
     * carry over between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls the condition up to 100 times, each round draining the main looper and then sleeping
     * 30 ms so background work can post its results. After about three seconds it gives up without
     * failing and leaves the caller's assertions to report the timeout. The final idle runs
     * callbacks posted after the condition turned true.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads names in the adapter's current order, which is the displayed order the assertions
     * compare against.
     */
    static List<String> names(FileActivity activity) {
        List<String> names = new ArrayList<>();
        for (FileEntry entry : activity.adapter.getFiles()) {
            names.add(entry.getName());
        }
        return names;
    }

    /**
     * A listing counts as finished once the progress view is no longer VISIBLE.
     */
    static void waitForListing(final FileActivity activity) throws Exception {
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return activity.progressView.getVisibility() != View.VISIBLE;
            }
        });
    }

    /** The first EditText under the view: the dialog's input field (its title also has id name). */
    public static EditText editText(View view) {
        // Depth-first pre-order search: a view is checked before its children, and the first match
        // in child order wins; null means the tree holds no EditText.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void write(File file, String text, long time) throws Exception {
        // The modification time is set after close because writing the bytes would update it. The
        // times of 1e9, 2e9 and 3e9 ms make a.txt newer than b.txt and photo.png the newest.
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        file.setLastModified(time);
    }

    @Test
    public void browsesSortsFiltersBookmarksCreatesAndPicks() throws Exception {
        File dir = tmp.newFolder("docs");
        new File(dir, "zeta").mkdir();
        write(new File(dir, "b.txt"), "b", 1000000000L);
        write(new File(dir, "a.txt"), "a", 2000000000L);
        write(new File(dir, "photo.png"), "x", 3000000000L);

        // MainActivity.onResult starts it so: an Intent with the folder in "path".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenActivity.class);
        intent.putExtra("path", dir.getPath());
        final OpenActivity activity = Robolectric.buildActivity(OpenActivity.class, intent).setup().get();
        waitForListing(activity);
        // Default listing: the folder zeta comes before the files, the files sort by name, and
        // photo.png is left out until the filter is toggled.
        assertEquals(java.util.Arrays.asList("zeta", "a.txt", "b.txt"), names(activity));

        // Sort by time: files first, newest first.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("fileSort", 1).apply();
        // refresh re-reads the preference; with fileSort 1, a.txt at 2,000,000,000 ms comes before
        // b.txt at 1,000,000,000 ms.
        activity.refresh();
        waitForListing(activity);
        assertEquals(java.util.Arrays.asList("a.txt", "b.txt", "zeta"), names(activity));

        // The filter toggle shows the non-text file.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        waitForListing(activity);
        assertTrue(names(activity).contains("photo.png"));

        // The breadcrumb's last segment but one walks up to the parent folder.
        LinearLayout path = (LinearLayout) activity.findViewById(R.id.path);
        // More than three children are needed for index count minus 3 to exist; that child is the
        // one asserted to lead to the parent folder.
        assertTrue(path.getChildCount() > 3);
        path.getChildAt(path.getChildCount() - 3).performClick();
        waitForListing(activity);
        assertEquals(dir.getParent(), activity.currentFile.getPath());
        // Back after going up returns to the folder rather than finishing the screen.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        waitForListing(activity);
        assertEquals(dir.getPath(), activity.currentFile.getPath());

        // The star bookmarks the folder.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_bookmark));
        AlertDialog bookmark = (AlertDialog) ShadowDialog.getLatestDialog();
        bookmark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reading through a new DAO checks that the positive button wrote the bookmark to the
        // database.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new BookmarkDao(new EditDatabaseHelper(activity)).hasBookmark(dir.getPath()));

        // The fab creates an empty file.
        activity.findViewById(R.id.fab).performClick();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(create.getWindow().getDecorView()).setText("new.txt");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Creation finishes asynchronously, so the test polls until the new name reaches the
        // adapter before it checks the disk.
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return names(activity).contains("new.txt");
            }
        });
        assertTrue(new File(dir, "new.txt").isFile());
        // The file exists on disk with zero bytes.
        assertEquals(0, new File(dir, "new.txt").length());

        // A tap on a file returns its path.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Laying the list out makes it bind view holders; findViewHolderForAdapterPosition returns
        // null for rows that were never laid out. measure(0, 0) passes an unspecified spec, and
        // the 1000 by 2000 bounds leave room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The row is looked up by name because the sort, the filter and the new file have moved
        // positions since the first listing.
        int row = names(activity).indexOf("b.txt");
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Picking a file finishes the screen with RESULT_OK and the file's full path in "path".
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(dir, "b.txt").getPath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }
}
