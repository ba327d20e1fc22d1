/*
 * Opens files through MainScreenTestBase's helpers, taps Preview in the overflow menu and checks,
 * through Robolectric's WebView shadow, what the preview's WebView was last given: its data, its
 * base URL and its encoding. preview() must only be called once a file is open. It polls until the
 * WebView exists and has been loaded, then confirms the editor stack is gone. The plain-text test
 * shows that Preview stays disabled until the syntax dialog has switched the active editor's
 * highlighter to Markdown.
 */
package com.draravel.edit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.activity.MainScreenTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import unnamed.LanguageSupport;
import unnamed.R;

/** Overflow → Preview shows HTML as it is and Markdown converted, in the preview's WebView. */
public class PreviewFragmentTest extends MainScreenTestBase {

    /** What the preview's WebView was last given, once it has been given something. */
    private static ShadowWebView.LoadDataWithBaseURL preview(final MainActivity activity) throws Exception {
        // Tapping the row takes effect later, so the WebView is looked up inside the polled
        // condition and not once up front.
        tapOverflow(activity, R.string.preview);
        // A one-element array lets the anonymous Condition hand the found view back out, because a
        // local it captures must be effectively final.
        final WebView[] webView = new WebView[1];
        assertTrue("timed out", idleUntil(new Condition() {
            @Override
            public boolean holds() {
                webView[0] = activity.findViewById(R.id.webView);
                // Both checks are needed: the view may not be inflated yet, and once inflated it
                // may not have been loaded yet.
                return webView[0] != null && shadowOf(webView[0]).getLastLoadDataWithBaseURL() != null;
            }
        }));
        // The preview takes the editor's place, so the editor stack must be GONE, not merely
        // invisible.
        assertEquals(View.GONE, activity.getEditorStack().getVisibility());
        return shadowOf(webView[0]).getLastLoadDataWithBaseURL();
    }

    private MainActivity openFile(String name, String text) throws Exception {
        // file() comes from the base class and writes into folder, whose root is the base URL the
        // tests expect.
        return open(file(name, text));
    }

    @Test
    public void htmlIsShownAsItIsWithItsFolderAsBase() throws Exception {
        String html = "<html><body><h1>Hi</h1><img src=\"pic.png\"></body></html>\n";
        MainActivity activity = openFile("page.html", html);
        ShadowWebView.LoadDataWithBaseURL loaded = preview(activity);
        assertEquals(html, loaded.data);
        // The base URL is the folder's file URI plus "/", so a relative src such as pic.png
        // resolves next to the page.
        assertEquals(Uri.fromFile(folder.getRoot()).toString() + "/", loaded.baseUrl);
        assertEquals("UTF-8", loaded.encoding);
    }

    @Test
    public void markdownIsConvertedToHtml() throws Exception {
        MainActivity activity = openFile("notes.md", "# Title\n\nSome *words*.\n");
        ShadowWebView.LoadDataWithBaseURL loaded = preview(activity);
        assertNotNull(loaded.data);
        // An exact match pins the converter's output, including the newline after each block
        // element.
        assertEquals("<h1>Title</h1>\n<p>Some <em>words</em>.</p>\n", loaded.data);
        assertEquals(Uri.fromFile(folder.getRoot()).toString() + "/", loaded.baseUrl);
    }

    @Test
    public void plainTextPreviewsOnlyOnceMarkdownIsChosenAsItsSyntax() throws Exception {
        final MainActivity activity = openFile("notes.txt", "*words*\n");
        // A .txt file starts without Markdown as its syntax, so the Preview row is disabled.
        assertFalse(overflowRow(activity, R.string.preview).isEnabled());

        tapOverflow(activity, R.string.syntax);
        choose(ShadowDialog.getLatestDialog(), "Markdown");
        // The highlighter may change only after the dialog closes, so the test polls until the
        // active editor's language reports Markdown before it previews.
        assertTrue("timed out", idleUntil(new Condition() {
            @Override
            public boolean holds() {
                LanguageSupport language = activity.getEditorStack().getActiveEditor().getText().getHighlighter();
                return "Markdown".equals(language.getLanguageName());
            }
        }));
        // The same text now converts: the asterisks become em inside a paragraph.
        assertEquals("<p><em>words</em></p>\n", preview(activity).data);
    }
}
