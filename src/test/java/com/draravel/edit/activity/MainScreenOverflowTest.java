/*
 * These tests cover the toolbar's More submenu: Share, Go to line, Read only, Preview, Syntax and
 * Encoding. Each test opens a temporary file through a VIEW intent, or starts on an untitled tab.
 * It finds the submenu through openSubMenu and clicks or inspects rows by their displayed titles.
 * Results are read from what Robolectric recorded: started intents, the latest dialog, shared
 * preferences and fragments.
 */
package com.draravel.edit.activity;

import android.support.v7.app.AlertDialog;
import android.os.StrictMode;
import org.robolectric.util.ReflectionHelpers;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.view.SubMenu;
import android.widget.EditText;

import com.draravel.edit.view.TextEditor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.R;
import java.nio.charset.StandardCharsets;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The toolbar's More menu on the main screen. */
public class MainScreenOverflowTest extends MainScreenTestBase {

    /**
     * Writes the text to a temporary file under the given name and starts MainActivity on it,
     * returning the started activity.
     */
    private MainActivity open(String name, String text) throws Exception {
        return start(viewIntent(file(name, text))).get();
    }

    /**
     * Opens the More submenu by its title string.
     */
    private SubMenu more(MainActivity activity) {
        return openSubMenu(activity, R.string.more);
    }

    @Test
    public void shareSendsTheFileToAChooser() throws Exception {
        MainActivity activity = open("notes.txt", "hello");
        // Android's part for an app targeting 24+: a file:// Uri leaving the app is fatal.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        click(more(activity), activity.getString(R.string.share));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        // Reading through the content resolver shows that the Uri resolves to the file's bytes.
        assertEquals("hello", new String(readAll(activity, stream), StandardCharsets.UTF_8));
    }

    @Test
    public void shareIsOffForAnUntitledTab() throws Exception {
        MainActivity activity = start(mainIntent()).get();
        // An untitled tab has no file to share, so the row is present but disabled.
        assertFalse(row(more(activity), activity.getString(R.string.share)).isEnabled());
    }

    @Test
    public void goToLineMovesTheCaret() throws Exception {
        MainActivity activity = open("lines.txt", "one\ntwo\nthree\n");
        click(more(activity), activity.getString(R.string.goto_line));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(2);

        TextEditor editor = activity.getEditorStack().getActiveEditor();
        assertEquals("one\ntwo\n".length(), Selection.getSelectionStart(editor.getText()));
    }

    @Test
    public void readOnlyTogglesTheSettingAndTheEditor() throws Exception {
        MainActivity activity = open("ro.txt", "text");
        click(more(activity), activity.getString(R.string.read_only));

        // The toggle is stored under readOnly in the default preferences and applied to the active
        // editor. It must also show as a checked row when the submenu is opened again.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("readOnly", false));
        assertFalse(activity.getEditorStack().getActiveEditor().isEditable());
        assertTrue(row(more(activity), activity.getString(R.string.read_only)).isChecked());
    }

    @Test
    public void previewIsOnlyForHtmlAndMarkdown() throws Exception {
        MainActivity plain = open("plain.txt", "text");
        // Preview follows the file's extension: it is off for .txt and on for .html. Choosing it
        // must put a fragment into the container.
        assertFalse(row(more(plain), plain.getString(R.string.preview)).isEnabled());

        MainActivity page = open("page.html", "<p>hi</p>");
        SubMenu sub = more(page);
        assertTrue(row(sub, page.getString(R.string.preview)).isEnabled());
        click(sub, page.getString(R.string.preview));
        assertNotNull(page.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void syntaxAndEncodingOpenTheirChoiceDialogs() throws Exception {
        MainActivity activity = open("code.java", "class A {}");
        click(more(activity), activity.getString(R.string.syntax));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissing this dialog makes the next check pass only if Encoding shows a new one,
        // because the syntax dialog would no longer be showing.
        ShadowDialog.getLatestDialog().dismiss();

        click(more(activity), activity.getString(R.string.encoding));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1. It also stops on 0, which read
     * gives only for an empty buffer.
     */
    private static byte[] readAll(MainActivity activity, Uri uri) throws Exception {
        java.io.InputStream in = activity.getContentResolver().openInputStream(uri);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Not closed: closing a ParcelFileDescriptor needs java.io opened to Robolectric on this JDK.
        return out.toByteArray();
    }
}
