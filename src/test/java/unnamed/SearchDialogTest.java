/*
 * Opens the Find/Replace dialog through onSearchRequested, fills it, presses a button, then drives
 * the search action mode's menu by item id. The helpers read the activity and editor fields, which
 * each test sets first. The looper is paused, so every step idles it, and replace-all results are
 * polled because they arrive later.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.text.Selection;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The Find/Replace dialog as Ctrl+F opens it, and the search action mode it starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchDialogTest {

    /**
     * Set at the start of each test and read by every helper.
     */
    MainActivity activity;
    TextEditor editor;

    /** Fills the dialog as the user does and presses one of its buttons. */
    void dialog(String search, String replace, boolean matchCase, boolean regex, int button) {
        // onSearchRequested must report that it handled the request; the idle call then shows the
        // dialog.
        assertTrue(activity.onSearchRequested());
        shadowOf(Looper.getMainLooper()).idle();
        SearchDialog dialog = (SearchDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.search)).setText(search);
        ((TextView) dialog.findViewById(R.id.replace)).setText(replace);
        ((CheckBox) dialog.findViewById(R.id.sensitive)).setChecked(matchCase);
        ((CheckBox) dialog.findViewById(R.id.regex)).setChecked(regex);
        // Wrap is expected to be on by default, which is what lets next and previous wrap around
        // in the tests.
        assertTrue(((CheckBox) dialog.findViewById(R.id.wrap)).isChecked());
        // The button must be enabled for the filled-in text before it is clicked.
        assertTrue(dialog.getButton(button).isEnabled());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String selected() {
        return editor.getText().toString().substring(Selection.getSelectionStart(editor.getText()),
                Selection.getSelectionEnd(editor.getText()));
    }

    int selStart() {
        return Selection.getSelectionStart(editor.getText());
    }

    /**
     * The tests pass 2 for next, 1 for previous and 3 for replace, as their assertions show.
     */
    void item(int id) throws Exception {
        ActionMode mode = TextEditorTest.currentMode(activity);
        mode.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findNextPreviousWithCaseWrapAndRegex() throws Exception {
        // Offsets in this text: "Two" at 4, "two" at 8, "TWO" at 12 and "three" at 16.
        activity = TextEditorTest.openActivity("s.txt", "one Two two\nTWO three\n");
        editor = activity.getEditorStack().getActiveEditor();

        // Ignoring case, the first match from the start is "Two" at offset 4.
        dialog("two", "", false, false, DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, selStart());
        assertEquals("Search \"two\"", TextEditorTest.currentMode(activity).getTitle().toString());
        item(2);
        assertEquals(8, selStart());
        // The third match, "TWO" at 12, is found only because case is ignored.
        item(2);
        assertEquals("TWO", selected());
        item(2);
        assertEquals("next wraps to the first match", 4, selStart());
        item(1);
        // Previous from the first match at 4 wraps around to the last match at 12.
        assertEquals("previous wraps to the last match", 12, selStart());

        // With the caret back at 0 and case matched, "Two" and "TWO" are skipped and "two" at 8 is
        // found.
        editor.moveCursor(0, false);
        dialog("two", "", true, false, DialogInterface.BUTTON_POSITIVE);
        assertEquals("match case", 8, selStart());

        // The regex needs a t, word characters, then two e's, which only "three" satisfies.
        dialog("t\\w+e{2}", "", false, true, DialogInterface.BUTTON_POSITIVE);
        assertEquals("three", selected());

        // A miss shows a toast made from the search_failed string with the term filled in.
        dialog("missing", "", false, false, DialogInterface.BUTTON_POSITIVE);
        assertEquals(java.text.MessageFormat.format(activity.getString(R.string.search_failed), "missing"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replaceAndReplaceAllAsOneUndoStepAndHistoryKept() throws Exception {
        activity = TextEditorTest.openActivity("r.txt", "one Two two\nTWO three\n");
        editor = activity.getEditorStack().getActiveEditor();

        // The negative button finds the first match without replacing; item 3 then replaces "Two"
        // with group 1 plus "!", giving "w!", and selects the result.
        dialog("t(w)o", "$1!", false, true, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Two", selected());
        item(3);
        assertEquals("one w! two\nTWO three\n", editor.getText().toString());
        assertEquals("w!", selected());

        // Ignoring case, replace-all changes "two" and "TWO" (the first "Two" is already gone); it
        // runs later, so the loop polls up to 100 times, 20 ms apart.
        dialog("two", "2", false, false, DialogInterface.BUTTON_NEUTRAL);
        for (int i = 0; i < 100 && !editor.getText().toString().startsWith("one w! 2"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("one w! 2\n2 three\n", editor.getText().toString());
        // A single undo must restore both replacements at once.
        editor.getCommandStack().undo();
        for (int i = 0; i < 100 && !editor.getText().toString().contains("TWO"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("one undo takes back every replacement", "one w! two\nTWO three\n", editor.getText().toString());

        // An optional group that took no part in the match stands for nothing, also for undo
        dialog("w(x)?!", "$1", false, true, DialogInterface.BUTTON_NEUTRAL);
        // "w(x)?!" matches "w!" with group 1 unused, so "$1" inserts nothing and leaves two
        // spaces: "one  two".
        MainScreenTestBase.idleUntil(() -> !editor.getText().toString().contains("w!"));
        assertEquals("one  two\nTWO three\n", editor.getText().toString());
        editor.getCommandStack().undo();
        MainScreenTestBase.idleUntil(() -> editor.getText().toString().contains("w!"));
        assertEquals("one w! two\nTWO three\n", editor.getText().toString());

        // The terms are kept in edit.db for the fields' suggestions.
        android.util.Pair<String[], String[]> history = null;
        // History is written to the database later, so it is polled up to 100 times, 20 ms apart,
        // until "two" appears.
        for (int i = 0; i < 100; i++) {
            history = SearchDao.getRecentSearches(activity.getDatabaseHelper());
            if (history != null && Arrays.asList(history.first).contains("two")) {
                break;
            }
            Thread.sleep(20);
        }
        assertTrue(Arrays.toString(history.first), Arrays.asList(history.first).contains("two"));
        // Terms from earlier dialogs stay in the history: the regex search and the replace text
        // are both kept.
        assertTrue(Arrays.asList(history.first).contains("t(w)o"));
        assertTrue(Arrays.toString(history.second), Arrays.asList(history.second).contains("$1!"));
    }
}
