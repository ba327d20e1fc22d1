/*
 * Drives the overflow menu's Syntax item on an open file whose text is valid as both HTML and
 * Java. pick() taps the item, chooses a label in the dialog that appears, then idles until the
 * text's highlighter reports that language, or no language name for "Auto". The test reads colours
 * through the text's own spans: the chosen language changes which words are coloured, and "Auto"
 * brings back the extension's highlighting without touching the content.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.activity.MainScreenTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Overflow → Syntax re-highlights the open text with the chosen language; "Auto" goes back to the extension. */
public class SyntaxMenuItemTest extends MainScreenTestBase {

    /** The colour of the span over the first occurrence of the word, or 0 when none. */
    private static int colorAt(LineTrackingText text, String word) {
        // getSpansInRange over just the word's first character returns the spans covering it, and
        // the first one gives the colour.
        int at = text.toString().indexOf(word);
        List<TokenSpan> spans = text.getSpansInRange(at, at + 1);
        return spans.isEmpty() ? 0 : spans.get(0).style.styleId;
    }

    private static void pick(final MainActivity activity, final String label) throws Exception {
        tapOverflow(activity, R.string.syntax);
        choose(ShadowDialog.getLatestDialog(), label);
        final LineTrackingText text = activity.getEditorStack().getActiveEditor().getText();
        // Re-highlighting finishes asynchronously, so the test waits on the highlighter's language
        // name instead of checking at once.
        assertTrue("timed out", idleUntil(new Condition() {
            @Override
            public boolean holds() {
                LanguageSupport highlighter = text.getHighlighter();
                String name = highlighter == null ? null : highlighter.getLanguageName();
                // "Auto" clears the chosen language, so a null name marks it done; any other label
                // must match the name exactly.
                return "Auto".equals(label) ? name == null : label.equals(name);
            }
        }));
    }

    @Test
    public void chosenLanguageRehighlightsAndAutoRestoresTheExtension() throws Exception {
        // The first line is only coloured as HTML and the second only as Java, so each choice
        // shows in a different place.
        MainActivity activity = open(file("Hello.java", "<b>bold</b>\npublic class Hello {}\n"));
        LineTrackingText text = activity.getEditorStack().getActiveEditor().getText();
        int keyword = Color.parseColor("#000088");
        assertEquals(keyword, colorAt(text, "public"));

        pick(activity, "HTML");
        // The text is fetched again after each pick.
        text = activity.getEditorStack().getActiveEditor().getText();
        assertEquals(0, colorAt(text, "public"));
        // Under HTML the tag name b takes the colour that the Java keyword had.
        assertEquals(keyword, colorAt(text, "b>bold"));

        pick(activity, "Auto");
        text = activity.getEditorStack().getActiveEditor().getText();
        // After "Auto" the highlighter has no language name but still colours by the ".java"
        // extension.
        assertNull(text.getHighlighter().getLanguageName());
        assertEquals(keyword, colorAt(text, "public"));
        // Switching languages only changes the spans; the characters are unchanged.
        assertEquals("<b>bold</b>\npublic class Hello {}\n", text.toString());
    }
}
