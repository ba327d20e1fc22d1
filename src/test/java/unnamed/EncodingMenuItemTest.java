/*
 * Builds on MainScreenTestBase to open files in MainActivity, pick a charset from the overflow's
 * Encoding dialog, and poll the looper with idleUntil until a Condition holds. One test rereads
 * windows-1252 bytes that were first decoded as UTF-8. The other deletes the file and sets the
 * rootshell.su property so the reread fails, then checks that the text and charset stay.
 * restoreRootShell clears that property and the cached canSu answer after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.activity.MainScreenTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Overflow → Encoding reads the file again in the chosen charset. The file is opened with the
 * "defaultEncoding" setting fixed at UTF-8, so its windows-1252 bytes first show undecoded.
 */
public class EncodingMenuItemTest extends MainScreenTestBase {

    @Test
    public void chosenCharsetRereadsTheFile() throws Exception {
        // commit, not apply, so the setting is stored before the file opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("defaultEncoding", "UTF-8").commit();
        final String words = "Caf\u00e9 cr\u00e8me \u2013 na\u00efve\n";
        File file = folder.newFile("latin.txt");
        // é, è, ï and the en dash are single bytes in windows-1252, and none of them is valid
        // UTF-8 where it stands.
        Files.write(file.toPath(), words.getBytes("windows-1252"));
        final MainActivity activity = open(file);
        assertEquals("UTF-8", activity.getEditorStack().getActiveFile().getCharset());
        // Four replacement characters, one for each byte UTF-8 cannot decode.
        assertEquals("Caf\uFFFD cr\uFFFDme \uFFFD na\uFFFDve\n", activity.getEditorStack().getActiveEditor().getText().toString());

        tapOverflow(activity, R.string.encoding);
        choose(ShadowDialog.getLatestDialog(), "(windows-1252)");
        // The reread is asynchronous, and idleUntil returns false if the text never matches.
        assertTrue("timed out", idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return words.equals(activity.getEditorStack().getActiveEditor().getText().toString());
            }
        }));
        assertEquals("windows-1252", activity.getEditorStack().getActiveFile().getCharset());
    }

    /** Forgets the shell answer and the stand-in, so other tests see the machine's own su. */
    @After
    public void restoreRootShell() throws Exception {
        System.clearProperty("rootshell.su");
        Field canSu = RootShell.class.getDeclaredField("canSu");
        canSu.setAccessible(true);
        // canSu is cached on the RootShell singleton; null clears the cached answer.
        canSu.set(RootShell.INSTANCE, null);
    }

    @Test
    public void unreadableFileKeepsTextAndCharsetAndSaysSo() throws Exception {
        File file = file("gone.txt", "plain words\n");
        MainActivity activity = open(file);
        String charset = activity.getEditorStack().getActiveFile().getCharset();
        // Deleted after opening, so the editor holds text that is no longer on disk.
        assertTrue(file.delete());
        // Reads that fail fall back to a root shell; here "su" stands for one without root.
        System.setProperty("rootshell.su", "/bin/false");

        tapOverflow(activity, R.string.encoding);
        choose(ShadowDialog.getLatestDialog(), "(UTF-16LE)");
        assertTrue("timed out", idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.getLatestToast() != null;
            }
        }));
        // The failure shows only as a toast, and the text and charset stay as they were.
        assertEquals(activity.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("plain words\n", activity.getEditorStack().getActiveEditor().getText().toString());
        assertEquals(charset, activity.getEditorStack().getActiveFile().getCharset());
    }
}
