/*
 * Opens a file in MainActivity under Robolectric, then saves and exits through the activity as
 * users do, checking the dialogs EditorAdsManager shows. openFile and awaitResult poll the main
 * looper with short sleeps, because loading and saving finish on later looper turns. into turns
 * the BooleanCallback answer into an AtomicReference the test can read. The save tests check the
 * file on disk, the editor's dirty flag, the dialog's views, the analytics event and the
 * CrashReporter count. The exit test clicks each button of the AnimatedDialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravel.edit.activity.BaseApplication;
import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.view.TextEditor;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Save and exit through the app's EditorAdsManager (MainApplication.getStorage()), started from
 * MainActivity as its users do: the save status dialog and the exit confirmation dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorAdsManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** MainActivity with the file opened as the Open screen's result (a path) opens it. */
    private MainActivity openFile(File file) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The file is opened by path, as the Open screen's result is.
        activity.openFile(new FileDocument(activity, SourceResolver.resolve(activity, file.getPath())));
        // Polls up to 100 rounds of about 50 ms until the active tab shows this file with its
        // text.
        for (int i = 0; i < 100 && !isLoaded(activity, file); i++) {
            idle();
        }
        // One more idle lets any work queued after the load run before the checks.
        idle();
        assertTrue(isLoaded(activity, file));
        return activity;
    }

    private static boolean isLoaded(MainActivity activity, File file) {
        FileDocument active = activity.getEditorStack().getActiveFile();
        // The active file can be set before its text, so the path, the editor and its text must
        // all be present.
        return active != null && file.getPath().equals(active.getPath())
                && activity.getEditorStack().getActiveEditor() != null
                && activity.getEditorStack().getActiveEditor().getText() != null;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives background work time to post its result to the main looper.
        Thread.sleep(50);
    }

    /** Runs the main looper until the callback has answered (the save takes at least one second). */
    private static Boolean awaitResult(AtomicReference<Boolean> result) throws InterruptedException {
        // 100 rounds of at least 50 ms give about five seconds, which leaves room for the save's
        // one second.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            idle();
        }
        idle();
        return result.get();
    }

    private static BooleanCallback into(final AtomicReference<Boolean> result) {
        return new BooleanCallback() {
            @Override
            public void onToggled(boolean ok) {
                // Stays null until the callback runs; awaitResult polls for that.
                result.set(ok);
            }
        };
    }

    @Test
    public void saveWritesTheFileAndShowsTheTick() throws Exception {
        File file = folder.newFile("note.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = openFile(file);
        TextEditor editor = activity.getEditorStack().getActiveEditor();
        assertEquals("hello", editor.getText().toString());
        editor.getText().insert(5, " world");
        // Editing marks the command stack dirty, and a good save must clear it.
        assertTrue(editor.getCommandStack().isDirty());
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // Counted before the save, so the save's event sits at this index afterwards.
        int events = analytics.events.size();

        AtomicReference<Boolean> result = new AtomicReference<Boolean>();
        activity.saveFile(into(result));

        // The status dialog is showing at once, before the save answers.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SaveStatusDialog);
        assertTrue(dialog.isShowing());
        assertEquals(Boolean.TRUE, awaitResult(result));

        assertEquals("hello world", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertFalse(editor.getCommandStack().isDirty());
        // The wheel gives way to the tick and the OK button; the ad slot stays empty with no ad.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.progressWheel).getVisibility());
        assertTrue(dialog.findViewById(R.id.tick).isShown());
        assertEquals(View.GONE, dialog.findViewById(R.id.error_frame).getVisibility());
        assertEquals(activity.getString(R.string.saving_success),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // No ad is loaded here, so the ad parent holds no child views.
        assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.ad_parent)).getChildCount());
        FirebaseAnalytics.Event event = analytics.events.get(events);
        assertEquals("save file", event.name);
        assertEquals("note.txt", event.params.getString("label"));

        // The action button dismisses the dialog.
        dialog.findViewById(R.id.action).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveToUnwritableTargetShowsTheErrorLog() throws Exception {
        File file = folder.newFile("gone.txt");
        MainActivity activity = openFile(file);
        TextEditor editor = activity.getEditorStack().getActiveEditor();
        editor.getText().insert(0, "text");
        // The target turns into a folder after opening: no file can be written there.
        assertTrue(file.delete() && file.mkdir());
        // Counted before the save; the failed save must add exactly one report.
        int reports = CrashReporter.reports.size();

        AtomicReference<Boolean> result = new AtomicReference<Boolean>();
        activity.saveFile(into(result));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Boolean.FALSE, awaitResult(result));

        assertTrue(file.isDirectory());
        // A failed save leaves the text dirty, so the edit is still marked unsaved.
        assertTrue(editor.getCommandStack().isDirty());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_frame).getVisibility());
        assertEquals(activity.getString(R.string.saving_error),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        LinearLayout log = (LinearLayout) dialog.findViewById(R.id.log);
        // One log row for the one failure, and its info text names a java.io exception.
        assertEquals(1, log.getChildCount());
        String info = ((TextView) log.getChildAt(0).findViewById(R.id.info)).getText().toString();
        assertTrue(info, info.contains("java.io."));
        assertEquals(reports + 1, CrashReporter.reports.size());
    }

    @Test
    public void exitDialogPositiveFinishesNegativeKeeps() throws Exception {
        MainActivity activity = openFile(folder.newFile("exit.txt"));
        // The plugin comes from the application, not from the activity.
        EditorPlugin plugin = BaseApplication.getInstance().getStorage();
        assertTrue(plugin instanceof EditorAdsManager);

        // Back on an unmodified tab hands the exit to the plugin: the animated dialog asks first.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AnimatedDialog);
        assertTrue(dialog.isShowing());
        assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.ad_parent)).getChildCount());

        dialog.findViewById(R.id.negativeButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The negative button closes the dialog and keeps the activity.
        assertFalse(activity.isFinishing());

        // onDestroy opens the exit dialog again on the same activity, so the positive button can
        // be tried after the negative one kept it open.
        plugin.onDestroy(activity);
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof AnimatedDialog);
        again.findViewById(R.id.positiveButton).performClick();
        idle();
        assertFalse(again.isShowing());
        // The positive button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
