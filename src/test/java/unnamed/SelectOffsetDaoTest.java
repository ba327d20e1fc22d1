/*
 * Checks that the caret offset is remembered per file across the activity lifecycle. One file's
 * caret is moved to offset 15, and the activity is paused, stopped and destroyed so the offset is
 * stored. A new activity on a different file must not start there, and a new activity on the first
 * file must.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.text.Selection;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.view.TextEditorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The caret offset is saved when the activity pauses and restored when the file opens again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SelectOffsetDaoTest {

    @Test
    public void caretOffsetIsRestoredPerFile() throws Exception {
        // Offset 15 falls inside "second line", since "first line\n" takes offsets 0 to 10.
        String content = "first line\nsecond line\nthird\n";
        // The controller is kept, not just the activity, so the test can drive the lifecycle
        // itself below.
        ActivityController<MainActivity> controller = TextEditorTest.openController("o.txt", content);
        controller.get().getEditorStack().getActiveEditor().moveCursor(15, true);
        // The offset is stored on pause, so this call chain is what makes it available to the
        // later activities.
        controller.pause().stop().destroy();

        // Same content as the first file, so only the file name can tell the two apart.
        MainActivity other = TextEditorTest.openActivity("p.txt", content);
        assertNotEquals("another file keeps its own place", 15,
                Selection.getSelectionEnd(other.getEditorStack().getActiveEditor().getText()));

        MainActivity again = TextEditorTest.openActivity("o.txt", content);
        // Reopening the first file must put the selection end back at the stored offset.
        assertEquals(15, Selection.getSelectionEnd(again.getEditorStack().getActiveEditor().getText()));
    }
}
