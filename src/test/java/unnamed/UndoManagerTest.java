package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;

import com.draravel.edit.view.TextEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Undo takes typing back and redo puts it again, through TextEditor's undo stack. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UndoManagerTest {

    @Test
    public void undoRevertsTypingAndRedoReappliesIt() {
        TextEditor editor = new TextEditor(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_Light));
        editor.setText(new LineTrackingText());
        LineTrackingText text = editor.getText();
        UndoManager undo = editor.getCommandStack();

        // Typed one key at a time at the caret, as the input connection inserts.
        text.insert(0, "a");
        text.insert(1, "b");
        text.insert(2, "c");
        assertEquals("abc", text.toString());
        assertTrue(undo.canUndo());
        assertFalse(undo.canRedo());
        assertTrue(undo.isDirty());

        undo.undo();
        assertEquals("", text.toString());
        assertFalse(undo.canUndo());
        assertTrue(undo.canRedo());
        assertFalse(undo.isDirty());

        undo.redo();
        assertEquals("abc", text.toString());
        assertTrue(undo.canUndo());
        assertFalse(undo.canRedo());

        // Saved, undone, then edited anew: the saved text is gone, so it is unsaved
        undo.markSaved();
        undo.undo();
        text.insert(0, "x");
        assertTrue(undo.isDirty());
    }
}
