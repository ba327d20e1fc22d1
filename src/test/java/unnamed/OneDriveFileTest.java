/*
 * Runs the app's OneDrive account and file flows against a local CloudStandInServer that serves a
 * temporary folder. Before each test the server starts and the static base URLs of
 * LiveConnectClient and OneDriveFile are pointed at it. After each test the server stops and the
 * URLs captured when the test object was built are put back. Files written into the folder appear
 * as the account's files. The tests cover adding an account and file work, and the errors the
 * server reports.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draravel.edit.activity.StorageActivity;
import com.microsoft.live.LiveConnectClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import standin.CloudStandInServer;

/** A OneDrive account added from the storage screen, then its files through the Live stand-in against the server. */
@RunWith(RobolectricTestRunner.class)
public class OneDriveFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CloudStandInServer server = new CloudStandInServer();
    /**
     * Captured at construction, before startServer replaces them, so stopServer can restore the
     * values later tests expect.
     */
    private final String realClientUrl = LiveConnectClient.baseUrl;
    private final String realContentUrl = OneDriveFile.contentBaseUrl;
    private File root;

    @Before
    public void startServer() throws Exception {
        root = folder.newFolder("onedrive");
        // Both clients get the same base: the server's address followed by the /v5.0/ prefix.
        String live = server.start(root) + "/v5.0/";
        LiveConnectClient.baseUrl = live;
        OneDriveFile.contentBaseUrl = live;
    }

    @After
    public void stopServer() {
        server.stop();
        LiveConnectClient.baseUrl = realClientUrl;
        OneDriveFile.contentBaseUrl = realContentUrl;
    }

    @Test
    public void addAccountThenListOpenSaveCreate() throws Exception {
        // Four files are written, and c.txt is the one listOpenSaveCreate is told to open.
        for (String name : new String[] {"a.txt", "b.txt", "c.txt", "d.txt"}) {
            CloudTestSupport.write(new File(root, name), "text of " + name);
        }
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        CloudTestSupport.chooseAddOption(activity.findViewById(R.id.fab), "OneDrive");

        // awaitAccount waits for the add to finish; the expected name and id are constants of the
        // local server.
        OneDriveAccount account = (OneDriveAccount) CloudTestSupport.awaitAccount(activity, NetworkType.ONEDRIVE);
        assertEquals(CloudStandInServer.DISPLAY_NAME, account.accountName);
        assertEquals(CloudStandInServer.LIVE_USER_ID, account.userId);

        CloudTestSupport.listOpenSaveCreate(activity, account.getAddress(), root, "c.txt");
    }

    /**
     * A folder gone from the server, a name already taken and a file gone from the server (as the
     * stream of older Android versions opens it) report the server's error; a refused
     * "me" call saves no second account and the screen says so.
     */
    @Test
    public void missingFolderTakenNameAndRefusedCallReported() throws Exception {
        new File(root, "gone").mkdir();
        CloudTestSupport.write(new File(root, "a.txt"), "text of a");
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        CloudTestSupport.chooseAddOption(activity.findViewById(R.id.fab), "OneDrive");
        OneDriveAccount account = (OneDriveAccount) CloudTestSupport.awaitAccount(activity, NetworkType.ONEDRIVE);

        FileEntry dir = SourceResolver.resolve(activity, account.getAddress());
        // The folder is found while it still exists and is then deleted on disk, so the entry
        // refers to a folder the server no longer has.
        FileEntry gone = CloudTestSupport.find(dir.listFiles(), "gone");
        new File(root, "gone").delete();
        try {
            gone.listFiles();
            fail();
        } catch (IOException e) {
            // The message begins with the server's error code followed by a colon and a space.
            assertTrue(e.getMessage(), e.getMessage().startsWith("resource_not_found: "));
        }
        try {
            TextFileIo.createFile(activity, dir, "a.txt");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("resource_already_exists: "));
        }
        // The refused create left the existing file's text untouched.
        assertEquals("text of a", CloudTestSupport.read(new File(root, "a.txt")));
        try {
            // Fetching content for a missing item must fail with an IOException and not with
            // another exception type; close runs only if the call wrongly succeeds.
            HttpUtils.httpGetStream(LiveConnectClient.baseUrl + "gone/content", null).close();
            fail();
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof IOException);
        }

        // With the server stopped, the second add fails at the "me" call: the toast reports the
        // error and the account count stays at 1.
        server.stop();
        CloudTestSupport.chooseAddOption(activity.findViewById(R.id.fab), "OneDrive");
        assertTrue(CloudTestSupport.awaitToast().startsWith("Error when query client info from OneDrive: "));
        assertEquals(1, CloudTestSupport.countAccounts(activity, NetworkType.ONEDRIVE));
    }
}
