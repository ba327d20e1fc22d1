/*
 * Exercises TextFileIo reading and writing through FileDocument on files in a temporary folder.
 * readText returns the text with CR and CRLF line breaks turned into "\n", and records on the
 * document the charset, any byte-order mark (as getData) and the separator it found. writeText
 * turns "\n" back into the separator the "lineBreak" preference picks, and "AUTO" takes the
 * document's own. The last readText argument switches charset detection on; with it off, the
 * charset already set on the document is used. Helpers write raw bytes, join arrays and store the
 * preference.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Reading detects the charset and keeps BOM, line breaks and final newline; writing uses "lineBreak". */
@RunWith(RobolectricTestRunner.class)
public class TextFileIoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * TemporaryFolder.newFile fails if the name already exists, so each name is used once per
     * test.
     */
    private File write(String name, byte[] bytes) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Returns a new array with a's bytes followed by b's; for a two-byte mark and a 40-byte body
     * it is 42 bytes long.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private void setLineBreak(String value) {
        // commit() writes synchronously, so the next writeText already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lineBreak", value).commit();
    }

    @Test
    public void bomCharsetAndCrlfAreKeptWhenTheFileIsWrittenBack() throws Exception {
        // The UTF-16LE byte-order mark.
        byte[] bom = {(byte) 0xFF, (byte) 0xFE};
        // CRLF breaks are used so the detected separator differs from the "\n" that readText
        // returns.
        byte[] original = concat(bom, "line one\r\nline two\r\n".getBytes("UTF-16LE"));
        File file = write("bom.txt", original);
        FileDocument document = new FileDocument(context, new LocalFile(file));

        String text = TextFileIo.readText(context, document, null, true);
        assertEquals("line one\nline two\n", text);
        assertEquals("UTF-16LE", document.getCharset());
        // getData holds exactly the mark that was read, so writing can put it back.
        assertArrayEquals(bom, document.getData());
        assertEquals("\r\n", document.getLineSeparator());

        // With AUTO, writing uses the detected "\r\n", so the written bytes must match the
        // original file byte for byte.
        setLineBreak("AUTO");
        TextFileIo.writeText(context, document, new LineTrackingText(text, new java.util.ArrayList<TokenSpan>()), document.getCharset());
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));

        // An empty UTF-16LE file holds only its BOM; the zeros past its end are no UTF-32 BOM
        FileDocument empty = new FileDocument(context, new LocalFile(write("empty.txt", bom)));
        assertEquals("", TextFileIo.readText(context, empty, null, true));
        assertEquals("UTF-16LE", empty.getCharset());
    }

    @Test
    public void charsetIsDetectedWithoutBomOrKeptWhenDetectionIsOff() throws Exception {
        // French words with accented letters, all of which windows-1252 encodes as single bytes
        // and none of which are ASCII.
        String text = "Caf\u00e9 cr\u00e8me br\u00fbl\u00e9e, \u00e0 la fran\u00e7aise: d\u00e9j\u00e0 vu, na\u00efve fa\u00e7ade, r\u00e9sum\u00e9.\n";
        StringBuilder many = new StringBuilder();
        // The same sentence twenty times makes a longer sample for the detector.
        for (int i = 0; i < 20; i++) {
            many.append(text);
        }
        File file = write("latin.txt", many.toString().getBytes("windows-1252"));

        FileDocument detected = new FileDocument(context, new LocalFile(file));
        assertEquals(many.toString(), TextFileIo.readText(context, detected, null, true));
        // No byte-order mark was found, so the document holds no data.
        assertEquals(null, detected.getData());

        // As with a fixed "defaultEncoding" setting: the document's charset is used as it is.
        FileDocument fixed = new FileDocument(context, new LocalFile(file));
        // Setting the charset before reading, with detection off below, makes readText keep it.
        fixed.setCharset("UTF-8");
        String asUtf8 = TextFileIo.readText(context, fixed, null, false);
        assertEquals("UTF-8", fixed.getCharset());
        // The windows-1252 byte for é at index 3 of "Café" is not valid UTF-8, so it decodes to
        // U+FFFD.
        assertEquals('\uFFFD', asUtf8.charAt(3));
    }

    @Test
    public void finalNewlineAndLoneLineBreaksAreKept() throws Exception {
        // Lone CR breaks, including a final one, to check that a trailing break survives.
        File cr = write("cr.txt", "a\rb\r".getBytes("UTF-8"));
        FileDocument crDocument = new FileDocument(context, new LocalFile(cr));
        assertEquals("a\nb\n", TextFileIo.readText(context, crDocument, null, true));
        assertEquals("\r", crDocument.getLineSeparator());

        // No final newline: the text must end in "b" with nothing added.
        File noFinal = write("lf.txt", "a\nb".getBytes("UTF-8"));
        FileDocument lfDocument = new FileDocument(context, new LocalFile(noFinal));
        assertEquals("a\nb", TextFileIo.readText(context, lfDocument, null, true));
        assertEquals("\n", lfDocument.getLineSeparator());
    }

    @Test
    public void writingUsesTheLineBreakSetting() throws Exception {
        File file = write("out.txt", "x\ny\n".getBytes("UTF-8"));
        FileDocument document = new FileDocument(context, new LocalFile(file));
        String text = TextFileIo.readText(context, document, null, true);
        // Each pair is a setting and the expected file; AUTO yields "\n" because that is the
        // separator the file was read with.
        String[][] cases = {{"LF", "x\ny\n"}, {"CR", "x\ry\r"}, {"CRLF", "x\r\ny\r\n"}, {"AUTO", "x\ny\n"}};
        for (String[] c : cases) {
            setLineBreak(c[0]);
            TextFileIo.writeText(context, document, new LineTrackingText(text, new java.util.ArrayList<TokenSpan>()), "UTF-8");
            // The setting name is the failure message, so a failure shows which case broke.
            assertEquals(c[0], c[1], new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
    }
}
