/*
 * Opens an editor on a four-line file and reaches the go-to-line dialog by clicking the matching
 * overflow menu item. It checks that the positive button is enabled only for a line number inside
 * the file, then checks where the caret lands. The looper is paused, so every step that posts work
 * is followed by an idle call before the dialog or caret is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.text.Selection;
import android.widget.TextView;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.activity.MainScreenTestBase;
import com.draravel.edit.view.TextEditor;
import com.draravel.edit.view.TextEditorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Go to line from the overflow menu; OK only for 1..line count, caret after the leading tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class LineNumberDialogTest {

    @Test
    public void goToLineMovesTheCaretAfterTheLeadingTabs() throws Exception {
        // The third line begins with two tabs, so the caret target (offset 10, after the tabs)
        // differs from the line start (offset 8).
        MainActivity activity = TextEditorTest.openActivity("l.txt", "one\ntwo\n\t\tthree\nfour");
        TextEditor editor = activity.getEditorStack().getActiveEditor();
        List<EditorMenuItem> items = new ArrayList<>();
        new EditorOverflowMenu(activity).populateItems(items);
        // Every item whose title is the go-to-line string is clicked, and each click is given a
        // null view.
        for (EditorMenuItem item : items) {
            if (item.getTitleRes() == R.string.goto_line) {
                item.onClick(null);
            }
        }
        // Showing the dialog is posted work, so the main looper is drained before the latest
        // dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        LineNumberDialog dialog = (LineNumberDialog) ShadowDialog.getLatestDialog();
        // The title has a view with the same id, so the field is found by its type.
        TextView field = MainScreenTestBase.find(dialog.getWindow().getDecorView(), android.widget.EditText.class);
        // With four lines, 5 is one past the end and 0 is below the first line; 3 is the only
        // value tried that falls inside.
        field.setText("5");
        assertFalse("beyond the last line", dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        field.setText("0");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        field.setText("3");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Expected caret: "one\ntwo\n" is 8 characters, plus the two tabs, gives offset 10.
        assertEquals("one\ntwo\n\t\t".length(), Selection.getSelectionEnd(editor.getText()));
    }
}
