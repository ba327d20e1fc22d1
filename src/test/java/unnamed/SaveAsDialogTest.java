/*
 * Drives the main screen's exit with an unsaved untitled tab: the save-changes prompt is answered
 * Save, the app shows SaveAsDialog, and a save worker thread waits for its answer. One test enters
 * a name and checks the written file and the exit callback. The other backs out and checks that
 * the worker stops waiting, nothing is written and the callback never fires. Work crosses threads,
 * so progress is checked by polling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.view.TextEditor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** On exit, an untitled tab goes through SaveAsDialog into the folder and name chosen. */
@RunWith(RobolectricTestRunner.class)
public class SaveAsDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the exit callback's answer; it stays null until the callback runs, so a test can tell
     * "not called" from false.
     */
    private final Boolean[] exited = new Boolean[1];

    /**
     * Polls up to 100 times, idling the paused main looper and sleeping 30 ms between checks, then
     * idles once more; it never fails on timeout and leaves that to the caller's assertions.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen, types into its untitled tab and asks to exit, then answers Save. */
    private SaveAsDialog exitWithUntitledTab(File folder) throws Exception {
        // The lastSaveAsPath preference sets the folder the Save As dialog starts in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lastSaveAsPath", folder.getPath()).apply();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getEditorStack().getActiveEditor() != null;
            }
        });
        TextEditor editor = activity.getEditorStack().getActiveEditor();
        editor.getText().insert(0, "hello\nworld");
        activity.getEditorStack().promptSaveChanges(new BooleanCallback() {
            public void onToggled(boolean ok) {
                exited[0] = ok;
            }
        }, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The Save As dialog appears only after work on another thread, so the test polls for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof SaveAsDialog;
            }
        });
        final SaveAsDialog dialog = (SaveAsDialog) ShadowDialog.getLatestDialog();
        // The positive button starts disabled, so the helper waits until it becomes enabled before
        // returning.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled();
            }
        });
        return dialog;
    }

    /** Whether a save task's worker is still blocked waiting for the Save As dialog's answer. */
    private static boolean saveWaiting() {
        // Scans every live thread's stack for an EditorStack saveEach frame; the class name is
        // matched by prefix, so nested classes of EditorStack also count.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.draravel.edit.view.EditorStack")
                        && frame.getMethodName().equals("saveEach")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void writesUntitledTabToChosenFolderAndName() throws Exception {
        File folder = tmp.newFolder("saved");
        SaveAsDialog dialog = exitWithUntitledTab(folder);
        // The name is typed into the dialog's text field, which joins it to the folder set by the
        // preference.
        com.draravel.edit.activity.OpenActivityTest.editText(dialog.getWindow().getDecorView()).setText("notes.txt");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File target = new File(folder, "notes.txt");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return exited[0] != null;
            }
        });
        // The worker reports success to the exit callback only after the write.
        assertEquals(Boolean.TRUE, exited[0]);
        // An untitled document's line separator is CRLF (FileDocument's default).
        assertEquals("hello\r\nworld", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
        assertFalse(saveWaiting());
    }

    @Test
    public void backCancelsWithoutHangingTheSave() throws Exception {
        File folder = tmp.newFolder("unused");
        SaveAsDialog dialog = exitWithUntitledTab(folder);
        // Before Back is pressed, the save worker is still blocked in saveEach.
        assertTrue(saveWaiting());
        dialog.onBackPressed();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !saveWaiting();
            }
        });
        assertFalse(saveWaiting());
        // Cancelling leaves the callback uncalled and writes nothing into the folder.
        assertNull(exited[0]);
        assertEquals(0, folder.list().length);
    }
}
