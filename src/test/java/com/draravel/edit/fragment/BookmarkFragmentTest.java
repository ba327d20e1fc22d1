/*
 * Drives the drawer's Bookmarks mode in MainActivity. Bookmarks are written through BookmarkDao,
 * and the mode is opened from the navigation menu. The list rows are then tapped, renamed and
 * removed through their overflow popup. Each step is checked both on the RecyclerView and in the
 * database. settle advances looper time and real time together so delayed posts and background
 * loads finish.
 */
package com.draravel.edit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.activity.MainScreenTestBase;
import com.draravel.edit.activity.OpenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.BookmarkDao;
import unnamed.EditDatabaseHelper;
import unnamed.R;

/** The drawer's Bookmarks mode lists, opens, renames and removes bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentTest {

    /**
     * Works in steps of 50 ms, advancing the looper clock and sleeping the same amount, so
     * settle(600) runs twelve rounds.
     */
    private static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Selects the Bookmarks item and waits 600 ms before looking the list up again, so each call
     * returns the list currently shown.
     */
    private static RecyclerView openBookmarks(MainActivity activity) throws InterruptedException {
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(R.id.menu_bookmarks, 0);
        settle(600);
        return activity.findViewById(R.id.recyclerView);
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.text)).getText().toString();
    }

    private static void menu(RecyclerView list, int row, int itemId) {
        list.getChildAt(row).findViewById(R.id.button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void bookmarksListedOpenedRenamedRemoved() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookmarkDao dao = new BookmarkDao(new EditDatabaseHelper(activity));
        dao.saveBookmark("Work", "/sdcard/work");
        dao.saveBookmark("music", "/sdcard/music");

        RecyclerView list = openBookmarks(activity);
        assertEquals(2, list.getChildCount());
        // The bookmarks were saved as Work and then music, yet music comes first. That matches
        // neither insertion order nor case-sensitive order, where "W" sorts before "m".
        assertEquals("music", title(list, 0));
        assertEquals("Work", title(list, 1));
        assertEquals("/sdcard/work",
                ((TextView) list.getChildAt(1).findViewById(R.id.text2)).getText().toString());

        // A tap opens the folder in OpenActivity for request 4.
        list.getChildAt(1).performClick();
        // Row 1 is Work; the tap starts OpenActivity for result with the bookmark's folder.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OpenActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("/sdcard/work", started.intent.getStringExtra("path"));
        assertEquals(4, started.requestCode);
        settle(600);

        // Edit renames: OK is off while the name is empty.
        list = openBookmarks(activity);
        // The list is opened again after the tap, and row 1 is still Work.
        menu(list, 1, R.id.menu_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title and the input share the id "name": the input is the EditText.
        EditText name = MainScreenTestBase.find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("Work", name.getText().toString());
        name.setText("");
        // An empty name turns OK off; typing a name turns it back on.
        assertFalse(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Arts");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        // The renamed Arts moves to row 0 both in the list and in the DAO's order.
        assertEquals("Arts", title(list, 0));
        assertEquals("Arts", dao.getBookmarks().get(0).getName());

        // Remove deletes and tells so.
        menu(list, 0, R.id.menu_remove);
        // Row 0 held Arts, so removing it leaves only music, and a toast reports the removal.
        settle(200);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, dao.getBookmarks().size());
        assertEquals(activity.getString(R.string.bookmark_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(dao.hasBookmark("/sdcard/music"));
    }
}
