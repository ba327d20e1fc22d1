/*
 * Checks the Save screen's name dialog. Opened from the fab, the dialog is prefilled from the
 * "name" and "charset" extras and rejects a name that matches a subfolder. It asks again before
 * reusing an existing file's name, and once confirmed it finishes with the folder, the typed name
 * and the charset. The test borrows OpenActivityTest's helpers because SaveActivity is a
 * FileActivity whose listing loads in the background.
 */
package com.draravel.edit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.EncodingList;
import unnamed.R;

/** The Save screen's dialog takes a name and an encoding, asks before overwriting, returns the choice. */
@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void nameAndEncodingDialogAsksBeforeOverwriteAndReturnsFolderNameCharset() throws Exception {
        File dir = tmp.newFolder("out");
        new File(dir, "sub").mkdir();
        new File(dir, "notes.txt").createNewFile();

        // MainActivity starts it so for request 6, with the folder opened by a bookmark-like "path".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class);
        intent.putExtra("path", dir.getPath());
        intent.putExtra("name", "untitled.txt");
        intent.putExtra("charset", "ISO-8859-1");
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        // Waits for the background listing to finish before the dialog is opened.
        OpenActivityTest.waitForListing(activity);

        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("untitled.txt", OpenActivityTest.editText(dialog.getWindow().getDecorView()).getText().toString());
        Spinner encoding = (Spinner) dialog.findViewById(R.id.encoding);
        // The spinner holds EncodingEntry items, and the selected one comes from the charset
        // extra.
        assertEquals("ISO-8859-1", ((EncodingList.EncodingEntry) encoding.getSelectedItem()).name);

        // A folder's name is refused; an existing file's name asks first.
        OpenActivityTest.editText(dialog.getWindow().getDecorView()).setText("SUB");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // "Notes.txt" also matches notes.txt only when case is ignored; this time OK stays on but
        // leads to a second dialog.
        OpenActivityTest.editText(dialog.getWindow().getDecorView()).setText("Notes.txt");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first OK does not finish the screen; a new dialog becomes the latest one instead.
        assertFalse(activity.isFinishing());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(dir.getPath(), result.getStringExtra("folder"));
        // The name comes back as typed, with the capital N, not with the existing file's spelling.
        assertEquals("Notes.txt", result.getStringExtra("name"));
        assertEquals("ISO-8859-1", result.getStringExtra("charset"));
    }
}
