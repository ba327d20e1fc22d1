/*
 * Serves one temp file through a content provider registered under the "test.notes" authority and
 * opens its Uri with ACTION_VIEW in MainActivity. It waits until the editor holds the text, then
 * checks that the tab's source is a ContentSource with the provider's display name. It edits the
 * text, saves through activity.saveFile, and reads the file on disk. It then resolves the same Uri
 * string again through SourceResolver and checks the path and the new size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.view.TextEditor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Supplier;
import org.robolectric.shadows.ShadowContentResolver;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** A content:// document opens in a tab and is saved back through its provider. */
@RunWith(RobolectricTestRunner.class)
public class ContentSourceTest {

    /**
     * A new folder is made for each test and deleted after it, so the note file never carries
     * over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Serves one file as the document "Shared note.txt", as a documents app would. */
    public static class NoteProvider extends ContentProvider {
        /**
         * The provider instance is created by Robolectric, so the test hands it the file through
         * this static field, set before the provider is built.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the Uri, projection and selection and always returns one row. Because the size
         * is file.length() at query time, it reports the size after the save, which is checked at
         * the end.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {"Shared note.txt", file.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // A text type, so the document is treated as plain text.
            return "text/plain";
        }

        /**
         * The write operations do nothing; the save reaches the file only through the output
         * stream supplier registered below.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        /**
         * Always reports zero rows deleted.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        /**
         * Always reports zero rows changed.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contentDocumentOpensInTabAndSavesBack() throws Exception {
        // The file must be set before anything queries the provider, or the query would read a
        // null field.
        NoteProvider.file = tmp.newFile("note");
        Files.write(NoteProvider.file.toPath(), "first line\nsecond line".getBytes("UTF-8"));
        ProviderInfo info = new ProviderInfo();
        info.authority = "test.notes";
        Robolectric.buildContentProvider(NoteProvider.class).create(info);
        // The "/document/7" path is never looked at by the provider, because it answers every Uri
        // the same way.
        final Uri uri = Uri.parse("content://test.notes/document/7");
        // The provider answers the name and size queries. Its bytes are handed over as plain
        // streams: on JDK 17 closing a provider's ParcelFileDescriptor in Robolectric needs
        // --add-opens java.base/java.io, which the build does not pass.
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Each read opens a fresh stream, so the file can be read again after the save.
        resolver.registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            public InputStream get() {
                try {
                    return new FileInputStream(NoteProvider.file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // A new FileOutputStream without append starts the file from empty on every open.
        resolver.registerOutputStreamSupplier(uri, new Supplier<OutputStream>() {
            public OutputStream get() {
                try {
                    return new FileOutputStream(NoteProvider.file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        });

        // "Open with": ACTION_VIEW on the document's Uri.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Loading the document happens off the creation path, so the editor may still be empty
        // right after setup.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The wait ends once the active editor exists and holds some text.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextEditor editor = activity.getEditorStack().getActiveEditor();
                return editor != null && editor.getText().length() > 0;
            }
        });
        FileDocument document = activity.getEditorStack().getActiveFile();
        assertTrue(document.getSource() instanceof ContentSource);
        assertEquals("Shared note.txt", document.getName());
        LineTrackingText text = activity.getEditorStack().getActiveEditor().getText();
        assertEquals("first line\nsecond line", text.toString());

        // Edit and save in place: the provider's file is rewritten (truncated, then the new text).
        text.delete(0, "first line\n".length());
        // A one-slot array lets the anonymous callback store the result; null means the save has
        // not reported back yet.
        final Boolean[] saved = new Boolean[1];
        activity.saveFile(new BooleanCallback() {
            public void onToggled(boolean ok) {
                saved[0] = ok;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return saved[0] != null;
            }
        });
        // The save must report success, not just finish.
        assertEquals(Boolean.TRUE, saved[0]);
        assertEquals("second line", new String(Files.readAllBytes(NoteProvider.file.toPath()), "UTF-8"));

        // The app resolves the same Uri string (recent files, bookmarks) to a ContentSource again.
        FileEntry resolved = SourceResolver.resolve(activity, uri.toString());
        assertTrue(resolved instanceof ContentSource);
        assertEquals(uri.toString(), resolved.getPath());
        // "second line" is 11 bytes in UTF-8, and the provider's size column reports that length.
        assertEquals("second line".length(), resolved.getSize());
    }

    /**
     * Polls at most 100 times with 30 ms sleeps, about three seconds, then idles once more so work
     * queued by the last check also runs. It does not fail on timeout; the assertions that follow
     * catch an unmet condition.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
