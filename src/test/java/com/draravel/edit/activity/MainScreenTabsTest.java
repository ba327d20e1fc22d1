/*
 * Drives MainActivity's main screen as a user would, through the base's launch, type, ctrl, idle
 * and idleUntil helpers. The tests cover tabs opened by VIEW intents, the navigation drawer, the
 * File and Edit sub-menus of the toolbar, Back and the exit prompts, and the undo keys. Menu items
 * are fired through MenuBuilder.performItemAction, the same path a tap takes. Started activities
 * and their request codes are read from the shadow activity, and dialogs from
 * ShadowDialog.getLatestDialog. Loads and saves finish on the main looper, so each action is
 * followed by idle or idleUntil before anything is asserted.
 */
package com.draravel.edit.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.TextView;

import com.draravel.edit.view.EditorStack;
import com.draravel.edit.view.TabScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.AnimatedDialog;
import unnamed.R;
import unnamed.SaveAsDialog;
import unnamed.UnsavedChangesDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tabs, drawer, toolbar menus, exit and undo keys.
 */
public class MainScreenTabsTest extends MainScreenTestBase {

    private Uri uri(String name, String content) throws Exception {
        return Uri.fromFile(file(name, content));
    }

    /**
     * Returns the first direct child of the EditorStack that is a TabScrollView, or null when
     * there is none. Callers dereference the result, so a missing tab strip fails with a
     * NullPointerException.
     */
    private TabScrollView tabs() {
        EditorStack stack = activity.getEditorStack();
        for (int i = 0; i < stack.getChildCount(); i++) {
            if (stack.getChildAt(i) instanceof TabScrollView) {
                return (TabScrollView) stack.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Fires the item through the drawer's MenuBuilder as a tap would. idleFor moves the main
     * looper's clock on by 400 ms, so delayed posts run, and idle then runs what they queued.
     */
    private void drawerItem(MenuItem item) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.navigation_view);
        ((MenuBuilder) nav.getMenu()).performItemAction(item, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        idle();
    }

    /**
     * findItem searches by id across the whole drawer menu and returns null for an id that is not
     * there.
     */
    private MenuItem drawerItem(int id) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.navigation_view);
        return nav.getMenu().findItem(id);
    }

    /** Opens the toolbar item's sub-menu as a tap does and taps the sub-item with the title. */
    private void toolbarMenu(int index, int titleRes) {
        // Index 0 is the File menu and index 1 the Edit menu, as the tests below use them.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        MenuBuilder menu = (MenuBuilder) toolbar.getMenu();
        MenuItem item = menu.getItem(index);
        // Performing the parent item opens its sub-menu. The sub-item is then matched by its title
        // string from titleRes.
        menu.performItemAction(item, 0);
        SubMenu sub = item.getSubMenu();
        String title = activity.getString(titleRes);
        for (int i = 0; i < sub.size(); i++) {
            if (title.equals(String.valueOf(sub.getItem(i).getTitle()))) {
                // A matching but disabled item fails here instead of being performed without
                // effect.
                assertTrue(sub.getItem(i).isEnabled());
                ((MenuBuilder) sub).performItemAction(sub.getItem(i), 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /**
     * A down and an up event, as a hardware Back key sends them.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Two files give two tabs; a tap switches, the title and subtitle follow, `*` marks the modified tab. */
    @Test
    public void tabsSwitchMarkModifiedAndTitleFollows() throws Exception {
        final Uri a = uri("a.txt", "first");
        final Uri b = uri("b.txt", "second");
        // a.txt opens from the launch intent. b.txt arrives through onNewIntent and becomes a
        // second tab, and each load is awaited until its text shows.
        launch(new Intent(Intent.ACTION_VIEW, a));
        assertTrue(idleUntil(() -> "first".equals(text())));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, b));
        assertTrue(idleUntil(() -> "second".equals(text())));
        assertEquals(2, tabs().getTabCount());
        assertEquals("b.txt", String.valueOf(title()));
        // The subtitle is the file's Uri string, and the title its name.
        assertEquals(b.toString(), String.valueOf(activity.getSupportActionBar().getSubtitle()));
        tabs().getTab(0).performClick();
        idle();
        assertEquals("first", text());
        assertEquals("a.txt", String.valueOf(title()));
        assertEquals(a.toString(), String.valueOf(activity.getSupportActionBar().getSubtitle()));
        // The edit goes to a.txt's tab, which is active again after the click, so only tab 0 gets
        // the "*" mark.
        type("!");
        assertTrue(String.valueOf(tabs().getTab(0).getText()).startsWith("*"));
        assertFalse(String.valueOf(tabs().getTab(1).getText()).startsWith("*"));
    }

    /** Ctrl+W on a modified tab asks first; No closes it without saving, a clean tab closes at once. */
    @Test
    public void ctrlWClosesTabAfterUnsavedPrompt() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, uri("a.txt", "first")));
        assertTrue(idleUntil(() -> "first".equals(text())));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, uri("b.txt", "second")));
        assertTrue(idleUntil(() -> "second".equals(text())));
        type("!");
        // b.txt has just been modified, so Ctrl+W shows the save_file prompt. Both tabs stay until
        // the prompt is answered.
        ctrl(KeyEvent.KEYCODE_W, 0);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.save_file), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertEquals(2, activity.getEditorStack().getFileSources().size());
        // The negative button closes the tab without saving, which leaves a.txt ("first") as the
        // only tab.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, activity.getEditorStack().getFileSources().size());
        assertEquals("first", text());
        // a.txt is clean, so it closes with no prompt. The count stays at 1 because the stack is
        // left with a tab that has no source.
        ctrl(KeyEvent.KEYCODE_W, 0);
        assertEquals(1, activity.getEditorStack().getFileSources().size());
        assertFalse(activity.getEditorStack().getActiveFile().hasSource());
    }

    /** Drawer Recent and Bookmarks replace the editors, Settings starts SettingsActivity (2). */
    @Test
    public void drawerRecentBookmarksSettings() {
        launch();
        drawerItem(drawerItem(R.id.menu_recent));
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0)
                instanceof com.draravel.edit.fragment.RecentFragment);
        // Returns to the editors before the next drawer item, so each fragment check sees only the
        // fragment that item opened.
        activity.closeCurrentMode();
        idle();
        drawerItem(drawerItem(R.id.menu_bookmarks));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof com.draravel.edit.fragment.BookmarkFragment);
        activity.closeCurrentMode();
        idle();
        // Settings starts SettingsActivity for request 2, which MainScreenSettingsTest answers.
        drawerItem(drawerItem(R.id.menu_settings));
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
    }

    /** A storage opens OpenActivity (4) at its path; the last storage item starts StorageActivity (5). */
    @Test
    public void drawerStoragesAndAddStorage() {
        launch();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.navigation_view);
        SubMenu storages = null;
        // Keeps the last top-level item that has a sub-menu; the test takes that to be the storage
        // list.
        for (int i = 0; i < nav.getMenu().size(); i++) {
            if (nav.getMenu().getItem(i).hasSubMenu()) {
                storages = nav.getMenu().getItem(i).getSubMenu();
            }
        }
        assertNotNull(storages);
        // At least internal storage and "add storage", which NavigationHelper always adds.
        assertTrue(storages.size() >= 2);
        // Item 0 is internal storage. Its location reaches the activity, which opens OpenActivity
        // for request 4 with a "path" extra.
        drawerItem(storages.getItem(0));
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OpenActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(4, open.requestCode);
        assertNotNull(open.intent.getStringExtra("path"));
        // "add storage" is added last, so it is the final item; it starts StorageActivity for
        // request 5.
        drawerItem(storages.getItem(storages.size() - 1));
        org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StorageActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(5, add.requestCode);
    }

    /** Drawer Exit with no changes shows the exit confirmation dialog. */
    @Test
    public void drawerExitShowsExitConfirmation() {
        launch();
        // Nothing was typed, so Exit shows the AnimatedDialog confirmation, not the
        // unsaved-changes prompt.
        drawerItem(drawerItem(R.id.menu_exit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AnimatedDialog);
        assertTrue(dialog.isShowing());
    }

    /** The File menu's New opens a second tab; Save As starts SaveActivity (6); Close closes the tab. */
    @Test
    public void fileMenuNewSaveAsClose() {
        launch();
        // Modifies the first, untitled tab so it can be told apart from the new one.
        type("x");
        toolbarMenu(0, R.string.new_file);
        assertEquals(2, activity.getEditorStack().getFileSources().size());
        // New adds a second, empty tab and makes it active.
        assertEquals("", text());
        toolbarMenu(0, R.string.save_as);
        org.robolectric.shadows.ShadowActivity.IntentForResult save = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SaveActivity.class.getName(), save.intent.getComponent().getClassName());
        assertEquals(6, save.requestCode);
        // Close closes the new tab and leaves the "x" tab.
        toolbarMenu(0, R.string.close);
        assertEquals(1, activity.getEditorStack().getFileSources().size());
        assertEquals("x", text());
        toolbarMenu(0, R.string.open_file);
        assertEquals(OpenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The Edit menu's undo, redo, select all, copy and paste act on the active editor. */
    @Test
    public void editMenuUndoRedoSelectAllCopyPaste() {
        launch();
        // Per the assertions, undo removes "ab" in one step and redo puts it back.
        type("ab");
        toolbarMenu(1, R.string.undo);
        assertEquals("", text());
        toolbarMenu(1, R.string.redo);
        assertEquals("ab", text());
        toolbarMenu(1, R.string.select_all);
        // Select all covers offsets 0 to 2 of "ab".
        assertEquals(0, android.text.Selection.getSelectionStart(editor().getText()));
        assertEquals(2, android.text.Selection.getSelectionEnd(editor().getText()));
        toolbarMenu(1, R.string.copy);
        // Copy leaves "ab" on the clipboard. Moving the caret to the end, offset 2, makes paste
        // give "abab".
        android.text.Selection.setSelection(editor().getText(), 2);
        toolbarMenu(1, R.string.paste);
        assertEquals("abab", text());
        toolbarMenu(1, R.string.select_all);
        // Select all then cut empties the text.
        toolbarMenu(1, R.string.cut);
        assertEquals("", text());
    }

    /** Back with a modified tab asks Later / Exit / Save; Exit finishes without saving. */
    @Test
    public void backWithUnsavedChangesPromptsAndExits() {
        launch();
        type("draft");
        // Back on a modified tab shows UnsavedChangesDialog, whose negative button reads "Later".
        back();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnsavedChangesDialog);
        AlertDialog prompt = (AlertDialog) dialog;
        assertEquals(activity.getString(R.string.later), prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Later dismisses the prompt and keeps the activity running.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        back();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Save on the exit prompt asks Save As for an untitled tab; Back on that dialog ends the exit-save. */
    @Test
    public void exitSaveEndsWhenSaveAsIsClosedWithBack() {
        launch();
        type("draft");
        back();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SaveAsDialog));
        final Dialog saveAs = ShadowDialog.getLatestDialog();
        // Back on the SaveAsDialog dismisses it without giving a name.
        saveAs.onBackPressed();
        idle();
        assertFalse(saveAs.isShowing());
        // The exit-save worker has stopped waiting for the dialog's answer.
        assertTrue(idleUntil(() -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement element : stack) {
                    if (element.getClassName().startsWith(EditorStack.class.getName()) && "saveEach".equals(element.getMethodName())) {
                        return false;
                    }
                }
            }
            return true;
        }));
        // Ending the exit-save this way does not finish the activity.
        assertFalse(activity.isFinishing());
    }

    /** Ctrl+Z undoes, Ctrl+Y and Ctrl+Shift+Z redo, Back undoes when "backKeyUndo" is on. */
    @Test
    public void undoRedoKeys() {
        // With "backKeyUndo" on, Back undoes instead of prompting to exit.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("backKeyUndo", true).commit();
        launch();
        type("ab");
        ctrl(KeyEvent.KEYCODE_Z, 0);
        assertEquals("", text());
        ctrl(KeyEvent.KEYCODE_Y, 0);
        assertEquals("ab", text());
        // Undo empties the text, and Ctrl+Shift+Z redoes it back to "ab", just as Ctrl+Y did.
        ctrl(KeyEvent.KEYCODE_Z, 0);
        ctrl(KeyEvent.KEYCODE_Z, KeyEvent.META_SHIFT_ON);
        assertEquals("ab", text());
        // Back undoes the typing again, and the check below shows no dialog was left showing.
        back();
        assertEquals("", text());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
