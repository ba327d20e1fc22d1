/*
 * Tests the storage manager. It starts with one internal-storage row and adds FTP, FTPS and SFTP
 * accounts through the fab's two choice dialogs and the account form. It then edits and deletes
 * accounts through each row's overflow popup and finishes with the tapped row's path as the
 * result. Rows are read from laid-out children, so every check first drains the main looper and
 * lays the list out at a fixed size. The second test covers the SFTP key file, chosen through a
 * file chooser and read back through NetworkDao.
 */
package com.draravel.edit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;

/** The storage manager lists storages and accounts, returns a tapped path, and adds, edits and deletes accounts. */
@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {

    /**
     * Built in each test; the helpers read its views.
     */
    private StorageActivity activity;

    /**
     * Without an exact measure and layout the RecyclerView has no children, and rows() and
     * overflow() index children directly; 480 by 1600 fits every row used here.
     */
    private RecyclerView list() {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 1600);
        return recyclerView;
    }

    /**
     * Each entry is the two text lines joined by a space, such as "f <FTP>" for the FTP account
     * labelled f; only laid-out rows are counted, not the adapter's items.
     */
    private List<String> rows() {
        RecyclerView recyclerView = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.text)).getText() + " "
                    + ((TextView) row.findViewById(R.id.text2)).getText());
        }
        return rows;
    }

    private static void pickOption(int position) {
        // Picks from whatever dialog is latest, so it must be called right after the dialog to
        // choose from was shown.
        ListView listView = MainScreenTestBase.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** fab → FTP/FTPS/SFTP → kind; fills the dialog; Save is enabled only once the fields are valid. */
    private void addAccount(int kind, String label, String port) {
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Option 0 and then the kind index; the tests use 0 for FTP, 1 for FTPS and 2 for SFTP,
        // matching the row types asserted later.
        pickOption(0);
        pickOption(kind);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        type(dialog, R.id.label, label);
        type(dialog, R.id.address, "127.0.0.1/pub");
        // The port is padded with blanks, which the form accepts; validity is checked again on
        // each text change.
        type(dialog, R.id.port, " " + port + " ");
        if (kind == 0) {
            // a new plain FTP account starts anonymous, which needs no user name
            android.widget.CheckBox anonymous = (android.widget.CheckBox) dialog.findViewById(R.id.anonymous);
            assertTrue(anonymous.isChecked() && save.isEnabled());
            // Unchecking anonymous makes a user name required, so Save turns off.
            anonymous.setChecked(false);
        }
        assertFalse(save.isEnabled());
        type(dialog, R.id.username, "alice");
        if (kind == 2) {
            assertFalse(save.isEnabled()); // SFTP password mode needs its password
            type(dialog, R.id.key_password, "secret");
        } else {
            type(dialog, R.id.password, "secret");
        }
        // A non-numeric port turns Save off even with every other field filled, and restoring the
        // port turns it back on.
        type(dialog, R.id.port, "x");
        assertFalse(save.isEnabled());
        type(dialog, R.id.port, " " + port + " ");
        assertTrue(save.isEnabled());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void overflow(int row, int itemId) {
        list().getChildAt(row).findViewById(R.id.button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAddsEditsDeletesAndReturnsPath() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageActivity.class);
        activity = Robolectric.buildActivity(StorageActivity.class, intent).setup().get();
        String internal = activity.getString(R.string.internal_storage);
        // With no accounts saved, only the internal storage row shows, and its second line is a
        // path starting with "/".
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith(internal + " /"));

        addAccount(2, "s", "2222");
        addAccount(1, "t", "990");
        addAccount(0, "f", "21");
        // The accounts were added as SFTP, FTPS, FTP but are listed FTP, FTPS, SFTP after the
        // internal row, so the newest comes first.
        assertEquals("[" + rows().get(0) + ", f <FTP>, t <FTPS>, s <SFTP>]", rows().toString());

        // Edit the FTPS account's label: the row changes in place
        overflow(2, R.id.menu_edit);
        // Row 2 is the FTPS account; its form reopens with the saved address and the implicit mode
        // selected.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("127.0.0.1/pub", ((EditText) dialog.findViewById(R.id.address)).getText().toString());
        assertTrue(((RadioButton) dialog.findViewById(R.id.implicit)).isChecked());
        type(dialog, R.id.label, "tls");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The label changes while the row keeps its position.
        assertEquals("tls <FTPS>", rows().get(2));

        // Delete the SFTP account
        overflow(3, R.id.menu_delete);
        // Row 3 was the SFTP account; deleting it needs no confirmation and leaves three rows.
        assertEquals(3, rows().size());
        assertEquals("tls <FTPS>", rows().get(2));

        // A tap returns the row's address
        list().getChildAt(1).performClick();
        // Row 1 is the FTP account. Its path joins the scheme, the user and password
        // percent-encoded with the at-sign, the host, port 21 without its blanks, and the /pub
        // folder from the address.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ftp://alice%3Asecret%40127.0.0.1:21/pub", shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    /** SFTP key mode: Browse opens the file chooser at the storage root; the picked file fills the key field and is saved. */
    @Test
    public void browsePicksKeyFile() throws Exception {
        // The key file is placed at the external storage root, where the chooser opens.
        java.io.File key = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "id_rsa");
        key.getParentFile().mkdirs();
        key.createNewFile();
        // No accounts exist yet, so the SFTP account saved here is the first one NetworkDao
        // returns.
        activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickOption(0);
        pickOption(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog, R.id.address, "127.0.0.1");
        type(dialog, R.id.username, "alice");
        ((RadioButton) dialog.findViewById(R.id.key_radio)).setChecked(true);
        Button save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(save.isEnabled()); // key mode needs its key file
        dialog.findViewById(R.id.browse).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView files = MainScreenTestBase.find(chooser.getWindow().getDecorView(), ListView.class);
        int position = -1;
        // Polls up to 100 times, 20 ms apart, because the chooser lists files in the background;
        // its items are File objects compared with equals.
        for (int i = 0; i < 100 && position < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < files.getAdapter().getCount(); j++) {
                if (key.equals(files.getAdapter().getItem(j))) position = j;
            }
        }
        assertTrue("key file not listed", position >= 0);
        files.performItemClick(null, position, position);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chooser.isShowing());
        // The field shows only the file name, while the account stores the full path.
        assertEquals("id_rsa", ((EditText) dialog.findViewById(R.id.key_file)).getText().toString());
        assertTrue(save.isEnabled());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A new helper reads the database directly and is closed after the read.
        unnamed.EditDatabaseHelper helper = new unnamed.EditDatabaseHelper(activity);
        unnamed.SftpAccount saved = (unnamed.SftpAccount) new unnamed.NetworkDao(helper).getAllNetworks().get(0);
        helper.close();
        assertEquals(key.getPath(), saved.keyFilePath);

        // Back to password login: the key file is dropped, so the account logs in by password
        overflow(1, R.id.menu_edit);
        // Row 1, since row 0 is the internal storage entry; the edit form reopens in key mode.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.key_radio)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.password_radio)).setChecked(true);
        // Password mode needs its password before Save accepts it.
        type(dialog, R.id.key_password, "secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        helper = new unnamed.EditDatabaseHelper(activity);
        saved = (unnamed.SftpAccount) new unnamed.NetworkDao(helper).getAllNetworks().get(0);
        helper.close();
        // Saving in password mode clears the stored key path.
        assertEquals(null, saved.keyFilePath);
    }
}
