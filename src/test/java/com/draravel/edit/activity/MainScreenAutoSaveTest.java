/*
 * These tests cover timed auto-save and the prompt shown when a file open in a tab changes on
 * disk, by advancing the main looper's clock instead of waiting. Files come from the base class's
 * file helper and open through a VIEW intent, and settle is called before the disk or editor state
 * is read. The reload test pauses, rewrites and redates the file, then resumes and answers the
 * dialog. A second pause and resume must then show no dialog.
 */
package com.draravel.edit.activity;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Auto-save and a file changed on disk. */
public class MainScreenAutoSaveTest extends MainScreenTestBase {

    /**
     * Reads the whole file as UTF-8, so its contents compare directly against the editor's text.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void editedFileIsSavedAfterTheInterval() throws Exception {
        // The interval is stored as the string "5". After 4 s of idle the file is still unchanged,
        // and the further 2 s passes the five-second mark, so the save must land between the two
        // checks.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("autoSave", true).putString("autoSaveInterval", "5").commit();
        File source = file("auto.txt", "one");
        MainActivity activity = start(viewIntent(source)).get();
        activity.getEditorStack().getActiveEditor().getText().append(" two");

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("one", read(source));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle(20);
        assertEquals("one two", read(source));
        assertFalse(activity.getEditorStack().getActiveEditor().getCommandStack().isDirty());
    }

    @Test
    public void noAutoSaveWhenOff() throws Exception {
        File source = file("manual.txt", "one");
        MainActivity activity = start(viewIntent(source)).get();
        activity.getEditorStack().getActiveEditor().getText().append(" two");
        // Here autoSave is never set, and even 120 s of idle leaves the file as written, so
        // auto-save stays off by default.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        settle(5);
        assertEquals("one", read(source));
    }

    @Test
    public void fileChangedOnDiskIsReloadedOnYes() throws Exception {
        File source = file("disk.txt", "old");
        ActivityController<MainActivity> controller = start(viewIntent(source));
        controller.pause();
        Files.write(source.toPath(), "new".getBytes(StandardCharsets.UTF_8));
        // Pushing the timestamp 5 s ahead makes the change visible even if the rewrite falls in
        // the same timestamp tick. setLastModified returns false when it fails, which fails the
        // test here.
        assertTrue(source.setLastModified(source.lastModified() + 5000));
        controller.resume();
        settle(2);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button means reload, so the editor text must then equal the new disk
        // content.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(20);
        assertEquals("new", controller.get().getEditorStack().getActiveEditor().getText().toString());

        // No further disk change happens, so the newer timestamp must count as seen after the
        // reload and no second prompt may appear.
        controller.pause().resume();
        settle(2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
