/*
 * Reads and copies files through RootShell, with the rootshell.su system property pointing it at
 * the script stubs/bin/su. The property is set before each test. After each test the shared shell
 * is closed and the property is cleared, so the next test starts a fresh shell.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

/** Files are read and copied through the su shell (the stand-in stubs/bin/su). */
@RunWith(RobolectricTestRunner.class)
public class RootShellTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void useSuStandIn() {
        // The path is made absolute so it does not depend on the directory the shell runs from.
        System.setProperty("rootshell.su", new File("stubs/bin/su").getAbsolutePath());
    }

    @After
    public void closeShell() {
        RootShell.INSTANCE.closeShell();
        System.clearProperty("rootshell.su");
    }

    @Test
    public void readsFileInUtf8AndOtherCharsets() throws Exception {
        // The apostrophe and the space in the name make the path need quoting in the shell
        // command.
        File file = new File(tmp.getRoot(), "it's here.txt");
        Files.write(file.toPath(), "caf\u00e9\nline two\n".getBytes("UTF-8"));
        assertEquals("caf\u00e9\nline two\n", RootShell.readFile(file.getPath(), "UTF-8"));

        // The same text is written in ISO-8859-1, where é is one byte, so the result shows that
        // the charset passed is used to decode.
        Files.write(file.toPath(), "caf\u00e9".getBytes("ISO-8859-1"));
        assertEquals("caf\u00e9", RootShell.readFile(file.getPath(), "ISO-8859-1"));

        // A file cat cannot read fails the batch.
        assertNull(RootShell.readFile(new File(tmp.getRoot(), "missing").getPath(), "UTF-8"));
    }

    @Test
    public void copiesOverTargetKeepingItsMode() throws Exception {
        File source = tmp.newFile("shell_save.temporary");
        Files.write(source.toPath(), "new text".getBytes("UTF-8"));
        File target = tmp.newFile("target.txt");
        Files.write(target.toPath(), "old text that is longer".getBytes("UTF-8"));
        // The target is longer than the source and has mode rw-r-----, so the copy must truncate
        // the old text and leave the mode as it was.
        Files.setPosixFilePermissions(target.toPath(), PosixFilePermissions.fromString("rw-r-----"));

        assertTrue(RootShell.INSTANCE.copyFile(source.getPath(), target.getPath()));
        assertEquals("new text", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(target.toPath())));
    }
}
