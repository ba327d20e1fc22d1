/*
 * A save is tested on a file on a removable card where plain java.io writes fail. The activity
 * asks for access, the test answers the document-tree picker, and the write then goes through a
 * ContentProvider serving the card folder. CardFilesDirs adds the card's app folder as a second
 * external files dir. CardGuard refuses java.io writes on the card unless CardProvider is on the
 * stack. The static card field is shared by all three and reset after the test, along with the
 * security manager, the rootshell.su property and RootShell's canSu. The checks cover the file
 * bytes, the saved tree Uri and one persisted write grant.
 */
package com.draravel.edit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FilePermission;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

import unnamed.RootShell;
import unnamed.StorageAccessDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A save on a removable SD card, where plain file writes are refused, goes through the granted document tree. */
@Config(shadows = MainScreenSdCardTest.CardFilesDirs.class)
public class MainScreenSdCardTest extends MainScreenTestBase {

    /**
     * The authority matches the one CardProvider is created under. The volume id doubles as the fs
     * UUID, the card folder's name and the document id prefix, so tree and document Uris map back
     * to the card.
     */
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String VOLUME = "1234-ABCD";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The card's folder, served by CardProvider. */
    static File card;

    @After
    public void restore() throws Exception {
        // Undoes every global change this test makes: the guard, the card folder, the su path
        // property and RootShell's canSu, which is set back to null.
        System.setSecurityManager(null);
        card = null;
        System.clearProperty("rootshell.su");
        // canSu is a private field of the RootShell singleton, so it is reached by reflection.
        Field canSu = RootShell.class.getDeclaredField("canSu");
        canSu.setAccessible(true);
        canSu.set(RootShell.INSTANCE, null);
    }

    @Test
    public void saveOnRemovableCardAsksForTheTreeAndWritesThroughIt() throws Exception {
        // The card folder is named after the volume id, so its path ends in that id.
        card = folder.newFolder(VOLUME);
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted, so the only refusal the save meets comes from the
        // guard installed below.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // The volume's path is the card folder, it is mounted and removable, and its fs UUID
        // equals VOLUME.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(VOLUME, card, "SD card",
                UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED).setIsRemovable(true).setFsUuid(VOLUME).build());
        // Registers CardProvider under the external storage authority, so document Uris built with
        // AUTHORITY resolve to it.
        Robolectric.buildContentProvider(CardProvider.class).create(AUTHORITY);
        File file = new File(card, "notes/a.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        // Tests run as root, where file modes stop no write: "su" stands for one without root, and a
        // security manager (Java 17 allows one) refuses the app's plain writes on the card with EACCES.
        System.setProperty("rootshell.su", "/bin/false");
        System.setSecurityManager(new CardGuard(card.getPath()));

        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertTrue(idleUntil(() -> "abc".equals(text())));
        type("def");
        ctrl(KeyEvent.KEYCODE_S, 0);
        // Ctrl+S on the edited file must end in StorageAccessDialog, and its positive button leads
        // on to the picker.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof StorageAccessDialog));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((AlertDialog) ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The picker is started with ACTION_OPEN_DOCUMENT_TREE and request code 3, and its result
        // is fed back through the same intent below.
        assertEquals(3, picker.requestCode);

        // The tree's document id is VOLUME followed by a colon, which fileOf maps to the card
        // folder itself.
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, VOLUME + ":");
        // Read, write and persistable grant flags are set on the result, so the activity can take
        // a persistable grant for the tree.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree).addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        // The tab turns clean only when the save finishes. The bytes on disk can only have come
        // through CardProvider's openFile, because CardGuard refuses any other write there.
        assertTrue(idleUntil(() -> !editor().getCommandStack().isDirty()));
        assertEquals("abcdef", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The tree Uri must be kept under extSdUri, and exactly one write-capable grant must be
        // persisted for it.
        assertEquals(tree.toString(), PreferenceManager.getDefaultSharedPreferences(activity).getString("extSdUri", null));
        List<UriPermission> kept = activity.getContentResolver().getPersistedUriPermissions();
        assertEquals(1, kept.size());
        assertEquals(tree, kept.get(0).getUri());
        assertTrue(kept.get(0).isWritePermission());
    }

    /** Robolectric lists one external files dir; Android lists one a volume, here the card's second. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class CardFilesDirs extends ShadowContextImpl {
        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // Keeps Robolectric's primary dir first. When a card is set, it adds
            // card/Android/data/<package>/files, the folder that CardGuard leaves writable. Once
            // card is null, only the primary dir is returned.
            File primary = getExternalFilesDir(type);
            return card == null ? new File[] { primary } : new File[] { primary,
                    new File(card, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files") };
        }
    }

    /** Refuses java.io writes on the card outside its Android folder, unless the document provider makes them. */
    private static final class CardGuard extends SecurityManager {
        /**
         * The card folder's path; writes on paths that begin with it are checked.
         */
        private final String root;

        CardGuard(String root) {
            this.root = root;
        }

        @Override
        public void checkPermission(Permission perm) {
            // Only write actions on paths under the root, and outside root/Android/, are examined.
            // Reads and every other permission pass.
            if (perm instanceof FilePermission && perm.getActions().contains("write") && perm.getName().startsWith(root)
                    && !perm.getName().startsWith(root + "/Android/")) {
                // Walks the current stack, and if any frame belongs to CardProvider the write is
                // allowed, as when openFile opens the file.
                for (StackTraceElement element : new Throwable().getStackTrace()) {
                    if (element.getClassName().equals(CardProvider.class.getName())) {
                        return;
                    }
                }
                // The message takes the form of Android's file errors and ends in EACCES
                // (Permission denied).
                throw new SecurityException(perm.getName() + ": open failed: EACCES (Permission denied)");
            }
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
            checkPermission(perm);
        }
    }

    /**
     * Serves the card's folder as the external storage provider does, document ids "VOLUME:relative/path".
     * A plain ContentProvider: Robolectric's resolver queries with the form DocumentsProvider refuses.
     */
    public static class CardProvider extends ContentProvider {
        /**
         * These default columns are used when a query passes no projection.
         */
        private static final String[] COLUMNS = { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED };

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Maps an id to a path under card by dropping everything up to and including the first
         * colon. For example, "1234-ABCD:notes/a.txt" gives card/notes/a.txt, and "1234-ABCD:"
         * gives card itself.
         */
        private static File fileOf(String documentId) {
            return new File(card, documentId.substring(documentId.indexOf(':') + 1));
        }

        /**
         * Each row reports the id, the file name, a directory or text/plain MIME type, write and
         * create flags, the size and the modification time. The flags are the same for files and
         * folders.
         */
        private static void addRow(MatrixCursor cursor, String documentId) {
            File file = fileOf(documentId);
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                    .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain")
                    .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE)
                    .add(Document.COLUMN_SIZE, file.length()).add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
            String documentId = DocumentsContract.getDocumentId(uri);
            // Child-listing Uris end in "children". A root id ending in ':' takes child names
            // directly, and other ids add '/' first. Example: "1234-ABCD:" and "notes" give
            // "1234-ABCD:notes", and from there "1234-ABCD:notes/a.txt".
            if ("children".equals(uri.getLastPathSegment())) {
                String prefix = documentId.endsWith(":") ? documentId : documentId + "/";
                for (String name : fileOf(documentId).list()) {
                    addRow(cursor, prefix + name);
                }
            } else {
                addRow(cursor, documentId);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the mapped file in the mode the resolver asked for. The call runs inside
            // CardProvider, so CardGuard lets the write through.
            return ParcelFileDescriptor.open(fileOf(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given here; each query row carries its own type instead.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
