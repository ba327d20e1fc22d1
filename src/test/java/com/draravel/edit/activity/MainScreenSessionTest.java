/*
 * Checks that open tabs come back in two ways: after a restart, through the "resumeSession"
 * preference, and after the activity is recreated from saved state. leaveSessionOfTwoFiles leaves
 * a finished session of two files, and the first two tests read it back through a fresh
 * MainActivity. The recreation test drives pause, save, stop and destroy itself. It then restores
 * from the Bundle, which checks the edited text, the dirty flag and the untouched file on disk.
 */
package com.draravel.edit.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tabs come back after a restart (resumeSession) and after recreation (edited tabs cached). */
public class MainScreenSessionTest extends MainScreenTestBase {

    /** With "resumeSession" on, opens a.txt ("alpha") and b.txt ("beta"), then finishes; returns a.txt. */
    private File leaveSessionOfTwoFiles() throws Exception {
        // commit rather than apply writes the flag at once, so it is already stored when start
        // launches the activity that reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("resumeSession", true).commit();
        File first = file("a.txt", "alpha");
        MainActivity activity = start(viewIntent(first)).get();
        // b.txt is opened after a.txt, so it is the second tab and the active one.
        // sessionIsRestoredAfterARestart expects "beta" as the active text because of this order.
        activity.openFile(new unnamed.FileDocument(activity, unnamed.SourceResolver.resolve(activity, file("b.txt", "beta").getPath())));
        settle(10);
        // Finishing here is what leaves the two-tab session behind for the next MainActivity.
        activity.finish();
        return first;
    }

    @Test
    public void sessionIsRestoredAfterARestart() throws Exception {
        File first = leaveSessionOfTwoFiles();

        // A plain main intent names no file, so both tabs can only come from the stored session:
        // two sources, a.txt first, b.txt still active.
        MainActivity next = start(mainIntent()).get();
        settle(10);
        assertEquals(2, next.getEditorStack().getFileSources().size());
        assertEquals("a.txt", next.getEditorStack().getFileSources().get(0).getName());
        assertEquals("beta", next.getEditorStack().getActiveEditor().getText().toString());
    }

    /** A file:// VIEW intent for a file the session restores focuses its tab, not a second one. */
    @Test
    public void viewIntentForARestoredFileDoesNotOpenItTwice() throws Exception {
        File first = leaveSessionOfTwoFiles();

        // The VIEW intent names a.txt, which the session already restores, so the count stays at 2
        // and a.txt's tab ("alpha") becomes active instead.
        MainActivity next = start(viewIntent(first)).get();
        settle(10);
        assertEquals(2, next.getEditorStack().getFileSources().size());
        assertEquals("alpha", next.getEditorStack().getActiveEditor().getText().toString());
    }

    @Test
    public void editedTabSurvivesRecreationFromItsCache() throws Exception {
        File source = file("c.txt", "saved");
        ActivityController<MainActivity> controller = start(viewIntent(source));
        // The edit goes only into the editor's text and is never saved, so c.txt on disk keeps
        // "saved".
        controller.get().getEditorStack().getActiveEditor().getText().append(" edited");

        Bundle state = new Bundle();
        // The same lifecycle steps the system runs before recreating an activity; state collects
        // what onSaveInstanceState writes.
        controller.pause().saveInstanceState(state).stop().destroy();
        // setup(state) hands the Bundle back as the saved instance state, with the same VIEW
        // intent as before.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, viewIntent(source))
                .setup(state).get();
        settle(20);

        // One tab means the intent's file did not open again beside the cached tab. The cached
        // text, a dirty command stack and an unchanged file show that the edit came from the
        // cache, not from disk.
        assertEquals(1, again.getEditorStack().getFileSources().size());
        assertEquals("saved edited", again.getEditorStack().getActiveEditor().getText().toString());
        assertTrue(again.getEditorStack().getActiveEditor().getCommandStack().isDirty());
        assertEquals("saved", new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8));
    }
}
