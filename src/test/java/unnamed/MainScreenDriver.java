package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draravel.edit.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Test support: starts MainActivity on a file with ACTION_VIEW (as AppLauncher does) and taps the
 * overflow ("More") rows and dialog lists the way a user does.
 */
public final class MainScreenDriver {

    private MainScreenDriver() {
    }

    /** Runs the main looper, with short pauses for the worker threads, until the check holds (bounded). */
    public static void idleUntil(Check check) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", check.holds());
    }

    public interface Check {
        boolean holds();
    }

    /** MainActivity viewing the file, once its text is in the active editor. */
    public static MainActivity open(File file) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleUntil(new Check() {
            @Override
            public boolean holds() {
                return activity.getEditorStack().getActiveEditor() != null
                        && activity.getEditorStack().getActiveFile() != null
                        && activity.getEditorStack().getActiveEditor().getText().length() > 0;
            }
        });
        return activity;
    }

    /** Opens the toolbar's "More" item and returns its row with that title. */
    public static MenuItem overflowRow(MainActivity activity, int titleRes) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuBuilder menu = (MenuBuilder) toolbar.getMenu();
        MenuItem more = find(menu, activity.getString(R.string.more));
        assertNotNull("More", more);
        menu.performItemAction(more, 0);
        MenuItem row = find(more.getSubMenu(), activity.getString(titleRes));
        assertNotNull(activity.getString(titleRes), row);
        return row;
    }

    /** Opens the toolbar's "More" item and taps its row with that title, which must be enabled. */
    public static void tapOverflow(MainActivity activity, int titleRes) {
        MenuItem row = overflowRow(activity, titleRes);
        assertTrue(activity.getString(titleRes) + " enabled", row.isEnabled());
        ((MenuItemImpl) row).invoke();
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle().toString().trim())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** Taps the row whose text contains the label in the dialog's list, then OK. */
    public static void choose(Dialog dialog, String label) {
        ListView list = findList(dialog.getWindow().getDecorView());
        assertNotNull("list", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(label)) {
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
