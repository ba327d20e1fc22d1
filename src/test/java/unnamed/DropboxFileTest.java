package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.draravel.edit.activity.StorageActivity;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import standin.CloudStandInServer;

/** A Dropbox account added from the storage screen, then its files through the SDK against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DropboxFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CloudStandInServer server = new CloudStandInServer();
    private File root;

    @Before
    public void startServer() throws Exception {
        root = folder.newFolder("dropbox");
        // Static field read by DropboxSessions. It is set before any session exists so that
        // sessions use this server.
        DropboxSessions.apiBaseUrl = server.start(root);
    }

    @After
    public void stopServer() throws Exception {
        // Sessions are cached per token with their server address: each test has its own server.
        Field sessions = DropboxSessions.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        ((java.util.Map<?, ?>) sessions.get(null)).clear();
        server.stop();
        DropboxSessions.apiBaseUrl = null;
        // AuthActivity.result is static and holds the last sign-in result. Clearing it keeps a
        // later test from reading this one's token.
        AuthActivity.result = null;
    }

    /** Plays the Dropbox app's part: the SDK's AuthActivity gets the redirect carrying the token. */
    private static void signInThroughAuthActivity(StorageActivity activity, String token) throws Exception {
        // Choosing Dropbox starts the SDK's AuthActivity, which must be the next activity started.
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, start).setup();
        CloudTestSupport.idle();
        // The redirect's state must match the nonce this AuthActivity instance made, so it is read
        // from that instance.
        Field nonce = AuthActivity.class.getDeclaredField("mAuthStateNonce");
        nonce.setAccessible(true);
        // oauth_token_secret carries the token. The later asserts find it as the account's extra.
        Uri redirect = Uri.parse("db-" + DropboxSessions.APP_KEY + "://1/connect?oauth_token=oauth2:&oauth_token_secret="
                + token + "&uid=1&state=" + nonce.get(auth.get()));
        auth.newIntent(new Intent(Intent.ACTION_VIEW, redirect));
        // The activity finishes once it accepts the redirect.
        assertTrue(auth.get().isFinishing());
    }

    @Test
    public void addAccountThenListOpenSaveCreate() throws Exception {
        for (String name : new String[] {"a.txt", "b.txt", "c.txt", "d.txt"}) {
            CloudTestSupport.write(new File(root, name), "text of " + name);
        }
        ActivityController<StorageActivity> controller = Robolectric.buildActivity(StorageActivity.class).setup();
        StorageActivity activity = controller.get();
        CloudTestSupport.chooseAddOption(activity.findViewById(R.id.fab), "Dropbox");
        signInThroughAuthActivity(activity, CloudStandInServer.TOKEN);
        // The account is saved or refused only after the screen resumes, hence pause().resume().
        controller.pause().resume();

        DropboxEntity account = (DropboxEntity) CloudTestSupport.awaitAccount(activity, NetworkType.DROPBOX);
        assertEquals(CloudStandInServer.DISPLAY_NAME, account.accountName);
        assertEquals(CloudStandInServer.TOKEN, account.extra);

        CloudTestSupport.listOpenSaveCreate(activity, account.getAddress(), root, "b.txt");
        // new.txt is created empty.
        assertEquals(0, new File(root, "new.txt").length());
    }

    /** A folder of three pages: every page's entries come back, with paths under the folder and the folder as parent. */
    @Test
    public void listingFollowsTheCursorAcrossPages() throws Exception {
        File docs = new File(root, "docs");
        docs.mkdir();
        // Seven files, n1 to n7, each holding its own number as text.
        for (int i = 1; i <= 7; i++) {
            CloudTestSupport.write(new File(docs, "n" + i + ".txt"), "" + i);
        }
        FileEntry dir = SourceResolver.resolve(RuntimeEnvironment.getApplication(), "dropbox://" + CloudStandInServer.TOKEN + "/docs");
        List<FileEntry> entries = dir.listFiles();
        assertEquals(Arrays.asList("n1.txt", "n2.txt", "n3.txt", "n4.txt", "n5.txt", "n6.txt", "n7.txt"),
                CloudTestSupport.names(entries));
        FileEntry last = CloudTestSupport.find(entries, "n7.txt");
        assertEquals("dropbox://" + CloudStandInServer.TOKEN + "/docs/n7.txt", last.getPath());
        assertEquals(dir.getPath(), last.getParent().getPath());
        // n7.txt holds "7", one byte, so size + 1 is 2.
        assertEquals(2, last.getSize() + 1);
    }

    /** A token the server refuses saves no account and the screen says so; a missing folder or file fails with Dropbox's error. */
    @Test
    public void refusedTokenAndMissingPathsAreReported() throws Exception {
        ActivityController<StorageActivity> controller = Robolectric.buildActivity(StorageActivity.class).setup();
        StorageActivity activity = controller.get();
        CloudTestSupport.chooseAddOption(activity.findViewById(R.id.fab), "Dropbox");
        // CloudStandInServer rejects this token, so no account may be stored.
        signInThroughAuthActivity(activity, "refused-token");
        controller.pause().resume();
        assertTrue(CloudTestSupport.awaitToast().startsWith("Operation failed\n"));
        assertEquals(0, CloudTestSupport.countAccounts(activity, NetworkType.DROPBOX));

        // Resolving a missing path succeeds; the failure comes only when listing.
        FileEntry gone = SourceResolver.resolve(activity, "dropbox://" + CloudStandInServer.TOKEN + "/gone");
        try {
            gone.listFiles();
            fail();
        } catch (IOException e) {
            // The message ends at the colon with nothing after it, and the SDK's DbxException is
            // kept as the cause.
            assertEquals("Error from dropbox: ", e.getMessage());
            assertTrue(e.getCause() instanceof DbxException);
        }
        try {
            FileEntry file = SourceResolver.resolve(activity, "dropbox://" + CloudStandInServer.TOKEN + "/gone.txt");
            TextFileIo.readText(activity, new FileDocument(activity, file), null, true);
            fail();
        } catch (IOException e) {
            // Reading a missing file fails with the path in the message.
            assertEquals("Error when retrieve file from dropbox path: /gone.txt", e.getMessage());
        }
    }
}
