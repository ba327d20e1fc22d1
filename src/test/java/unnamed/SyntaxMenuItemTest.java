package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.MainScreenDriver.choose;
import static unnamed.MainScreenDriver.idleUntil;
import static unnamed.MainScreenDriver.open;
import static unnamed.MainScreenDriver.tapOverflow;

import android.graphics.Color;

import com.draravel.edit.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** S2: overflow → Syntax re-highlights the open text with the chosen language; "Auto" goes back to the extension. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SyntaxMenuItemTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The colour of the span over the first occurrence of the word, or 0 when none. */
    private static int colorAt(LineTrackingText text, String word) {
        int at = text.toString().indexOf(word);
        List<TokenSpan> spans = text.getSpansInRange(at, at + 1);
        return spans.isEmpty() ? 0 : spans.get(0).style.styleId;
    }

    private static void pick(final MainActivity activity, final String label) throws Exception {
        tapOverflow(activity, R.string.syntax);
        choose(ShadowDialog.getLatestDialog(), label);
        final LineTrackingText text = activity.getEditorStack().getActiveEditor().getText();
        idleUntil(new MainScreenDriver.Check() {
            @Override
            public boolean holds() {
                LanguageSupport highlighter = text.getHighlighter();
                String name = highlighter == null ? null : highlighter.getLanguageName();
                return "Auto".equals(label) ? name == null : label.equals(name);
            }
        });
    }

    @Test
    public void chosenLanguageRehighlightsAndAutoRestoresTheExtension() throws Exception {
        File file = folder.newFile("Hello.java");
        Files.write(file.toPath(), "<b>bold</b>\npublic class Hello {}\n".getBytes("UTF-8"));
        MainActivity activity = open(file);
        LineTrackingText text = activity.getEditorStack().getActiveEditor().getText();
        int keyword = Color.parseColor("#000088");
        assertEquals(keyword, colorAt(text, "public"));

        pick(activity, "HTML");
        text = activity.getEditorStack().getActiveEditor().getText();
        assertEquals(0, colorAt(text, "public"));
        assertEquals(keyword, colorAt(text, "b>bold"));

        pick(activity, "Auto");
        text = activity.getEditorStack().getActiveEditor().getText();
        assertNull(text.getHighlighter().getLanguageName());
        assertEquals(keyword, colorAt(text, "public"));
        assertEquals("<b>bold</b>\npublic class Hello {}\n", text.toString());
    }
}
