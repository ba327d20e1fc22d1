/*
 * Checks that SyntaxLanguage picks a highlighter from the file extension or from an explicit
 * label, and that its span colours come from the theme of the context it is given. Each test
 * builds the language on a light- or dark-themed context and asks getHighlightSpans for spans over
 * a sample. colorAt then finds the span over the first occurrence of a word and returns its
 * styleId, which is compared with a parsed colour. Java, HTML, Markdown and Logcat are covered, as
 * is the plain-text fallback for an unknown extension or none.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Highlighting by extension or label, coloured from the palette of the current theme. */
@RunWith(RobolectricTestRunner.class)
public class SyntaxLanguageTest {

    /**
     * Wrapping the application in a theme style lets theme attributes resolve to that theme's
     * palette.
     */
    private static Context themed(int style) {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), style);
    }

    /** The colour of the span that starts at the first occurrence of the word, or 0 when none. */
    private static int colorAt(List<TokenSpan> spans, String text, String word) {
        int at = text.indexOf(word);
        for (TokenSpan span : spans) {
            // Spans are half-open, so a word starting at a span's end belongs to the next span;
            // the first match in list order wins.
            if (span.start <= at && at < span.end) {
                // styleId holds the resolved colour itself, which is why it can be compared with
                // Color.parseColor values.
                return span.style.styleId;
            }
        }
        return 0;
    }

    @Test
    public void javaKeywordsStringsAndCommentsTakeTheThemePalette() {
        // The sample holds one keyword, one line comment and one string literal, one for each
        // colour checked.
        String code = "public class A {\n    // note\n    String s = \"hi\";\n}\n";
        // The null label leaves the choice to the ".java" extension.
        List<TokenSpan> light = new SyntaxLanguage(themed(R.style.AppTheme_Light), "A.java", null).getHighlightSpans(code);
        assertEquals(Color.parseColor("#000088"), colorAt(light, code, "public"));
        assertEquals(Color.parseColor("#880000"), colorAt(light, code, "// note"));
        assertEquals(Color.parseColor("#008800"), colorAt(light, code, "\"hi\""));

        // The same code under the dark theme gets other colours, so they come from the theme and
        // not from the language.
        List<TokenSpan> dark = new SyntaxLanguage(themed(R.style.AppTheme_Dark), "A.java", null).getHighlightSpans(code);
        assertEquals(Color.parseColor("#E28964"), colorAt(dark, code, "public"));
        assertEquals(Color.parseColor("#AEAEAE"), colorAt(dark, code, "// note"));
    }

    @Test
    public void htmlTagsAndAttributesAreMarkup() {
        String html = "<p class=\"x\">Hi</p>";
        SyntaxLanguage language = new SyntaxLanguage(themed(R.style.AppTheme_Light), "index.html", null);
        List<TokenSpan> spans = language.getHighlightSpans(html);
        assertEquals(ContentType.MARKUP, language.getContentType());
        // "p class" starts at the tag name p, so this checks the tag colour.
        assertEquals(Color.parseColor("#000088"), colorAt(spans, html, "p class"));
        // The first "class" is the attribute name at index 3, which gets a different colour from
        // the tag name.
        assertEquals(Color.parseColor("#660066"), colorAt(spans, html, "class"));
        assertEquals(Color.parseColor("#008800"), colorAt(spans, html, "\"x\""));
        // Text between tags gets no span, so colorAt returns 0.
        assertEquals(0, colorAt(spans, html, "Hi"));
    }

    @Test
    public void markdownAndLogcatUseTheirOwnHighlighters() {
        Context context = themed(R.style.AppTheme_Light);
        String md = "# Title\n\nsome *text*\n";
        SyntaxLanguage markdown = new SyntaxLanguage(context, "README.md", null);
        assertEquals(ContentType.MARKDOWN, markdown.getContentType());
        List<TokenSpan> mdSpans = markdown.getHighlightSpans(md);
        // Only a non-zero colour is asserted for the Markdown heading.
        assertTrue(colorAt(mdSpans, md, "# Title") != 0);

        String log = "12-17 00:00:00.000  1234  1234 E AndroidRuntime: FATAL EXCEPTION: main\n"
                + "12-17 00:00:00.000  1234  1234 I ActivityManager: Start proc\n";
        // The "Logcat" label overrides the ".txt" extension.
        List<TokenSpan> logSpans = new SyntaxLanguage(context, "device.txt", "Logcat").getHighlightSpans(log);
        // The error-level line and the info-level line are checked for two different colours.
        assertEquals(Color.parseColor("#FF0000"), colorAt(logSpans, log, "FATAL"));
        assertEquals(Color.parseColor("#007F00"), colorAt(logSpans, log, "Start proc"));
    }

    @Test
    public void unknownExtensionOrNoneIsPlainText() {
        Context context = themed(R.style.AppTheme_Light);
        // With the ".zzz" extension or none, even Java-looking text gets no spans.
        assertTrue(new SyntaxLanguage(context, "notes.zzz", null).getHighlightSpans("public class { \"x\" }").isEmpty());
        assertTrue(new SyntaxLanguage(context, "README", null).getHighlightSpans("public class { \"x\" }").isEmpty());
        // isStructured is false for plain text.
        assertFalse(new SyntaxLanguage(context, "notes.zzz", null).isStructured());
    }
}
