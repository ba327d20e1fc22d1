package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.draravel.edit.activity.MainScreenTestBase;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Steps the cloud tests share: choosing a FAB option, waiting, reading and writing through TextFileIo. */
final class CloudTestSupport {

    private CloudTestSupport() {
    }

    /** Taps the storage screen's FAB, then the option of the given label in the dialog it opens. */
    static void chooseAddOption(View fab, String label) {
        fab.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = MainScreenTestBase.find(dialog.getWindow().getDecorView(), ListView.class);
        assertNotNull(list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((OptionItem) list.getAdapter().getItem(i)).label)) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("No option " + label);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The saved accounts, polled (bounded) until one of the given type shows. */
    static NetworkAccount awaitAccount(Context context, NetworkType type) {
        for (int i = 0; i < 250; i++) {
            idle();
            EditDatabaseHelper helper = new EditDatabaseHelper(context);
            List<NetworkAccount> accounts = new NetworkDao(helper).getAllNetworks();
            helper.close();
            for (NetworkAccount account : accounts) {
                if (account.getType() == type.getCode()) {
                    return account;
                }
            }
        }
        throw new AssertionError("No " + type + " account saved");
    }

    /** The saved accounts of the given type. */
    static int countAccounts(Context context, NetworkType type) {
        EditDatabaseHelper helper = new EditDatabaseHelper(context);
        List<NetworkAccount> accounts = new NetworkDao(helper).getAllNetworks();
        helper.close();
        int count = 0;
        for (NetworkAccount account : accounts) {
            if (account.getType() == type.getCode()) {
                count++;
            }
        }
        return count;
    }

    /** The latest toast's text, polled (bounded) until one shows. */
    static String awaitToast() {
        for (int i = 0; i < 250; i++) {
            idle();
            if (ShadowToast.getTextOfLatestToast() != null) {
                return ShadowToast.getTextOfLatestToast();
            }
        }
        throw new AssertionError("No toast shown");
    }

    static List<String> names(List<FileEntry> entries) {
        List<String> names = new ArrayList<String>();
        for (FileEntry entry : entries) {
            names.add(entry.getName());
        }
        Collections.sort(names);
        return names;
    }

    static FileEntry find(List<FileEntry> entries, String name) {
        for (FileEntry entry : entries) {
            if (name.equals(entry.getName())) {
                return entry;
            }
        }
        throw new AssertionError("No entry " + name);
    }

    /** Opens the file's text as the editor does, then saves the given text back. */
    static String readThenSave(Context context, FileEntry file, String newText) throws IOException {
        FileDocument document = new FileDocument(context, file);
        String text = TextFileIo.readText(context, document, null, true);
        TextFileIo.writeText(context, document, new LineTrackingText(newText, new ArrayList<TokenSpan>()), "UTF-8");
        return text;
    }

    /**
     * Lists the account's folder (a.txt to d.txt written by the test), opens the named file and
     * saves it changed, and creates new.txt there, checking each against the server's folder.
     */
    static void listOpenSaveCreate(Context context, String address, File root, String name) throws Exception {
        FileEntry dir = SourceResolver.resolve(context, address);
        List<FileEntry> entries = dir.listFiles();
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt", "d.txt"), names(entries));
        assertEquals("text of " + name, readThenSave(context, find(entries, name), "changed " + name));
        assertEquals("changed " + name, read(new File(root, name)));
        assertTrue(TextFileIo.createFile(context, dir, "new.txt"));
        assertTrue(new File(root, "new.txt").isFile());
    }

    static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
