/*
 * Starts an Apache FtpServer through LocalServers over a temporary root for each test, stores an
 * FTP or FTPS account through NetworkDao, then resolves the account's address with SourceResolver
 * to list, read, write and create files. makeRoot seeds docs/notes.txt and docs/sub, and
 * saveAccount and browseOpenSaveCreate are static helpers the tests share. The tests cover passive
 * and active mode, explicit and implicit TLS, a missing file answered with 550 in under ten
 * seconds, and a refused login. stop closes every pooled connection before stopping the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The ftp:// and ftps:// account paths, resolved as the app resolves them, against a real server. */
@RunWith(RobolectricTestRunner.class)
public class FtpFileEntryTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FtpServer server;

    @After
    public void stop() {
        // Connections are pooled on the RemoteConnectionManager singleton. Closing them first
        // keeps a later test from reusing a connection to a stopped server.
        RemoteConnectionManager.INSTANCE.closeAll();
        // Null when a test failed before its server started.
        if (server != null) server.stop();
    }

    /** Stores an account as the storage screen does and returns its address. */
    static String saveAccount(Context context, NetworkEntity account, int port) {
        account.accountName = "local";
        account.host = "127.0.0.1";
        account.port = port;
        account.user = LocalServers.USER;
        // Keeps a password the caller already set, as wrongPasswordIsRefused does; otherwise uses
        // the server's.
        if (account.password == null) account.password = LocalServers.PASSWORD;
        EditDatabaseHelper helper = new EditDatabaseHelper(context);
        new NetworkDao(helper).saveNetwork(account);
        helper.close();
        // SourceResolver maps this address back to the stored account.
        return account.getAddress();
    }

    /** Lists the account's root, reads notes.txt, saves changed text, creates new.txt. */
    static void browseOpenSaveCreate(Context context, String address, File root) throws Exception {
        FileEntry dir = SourceResolver.resolve(context, address + "/docs");
        List<String> names = new ArrayList<>();
        FileEntry notes = null;
        for (FileEntry f : dir.listFiles()) {
            names.add(f.getName());
            if ("notes.txt".equals(f.getName())) notes = f;
        }
        // Both the file and the sub folder must be listed.
        assertTrue(names.toString(), names.contains("notes.txt") && names.contains("sub"));

        // Resolved again from its path, as a listed file is when opened.
        FileDocument doc = new FileDocument(context, SourceResolver.resolve(context, notes.getPath()));
        assertEquals("hello\nworld", TextFileIo.readText(context, doc, null, true));

        LineTrackingText text = new LineTrackingText();
        text.append("changed\ntext");
        // Written as UTF-8, and checked by reading the file's bytes straight from root.
        TextFileIo.writeText(context, doc, text, "UTF-8");
        assertEquals("changed\ntext", new String(Files.readAllBytes(new File(root, "docs/notes.txt").toPath()), StandardCharsets.UTF_8));

        // createFile must answer true, and the file must appear under root.
        assertTrue(TextFileIo.createFile(context, dir, "new.txt"));
        assertTrue(new File(root, "docs/new.txt").isFile());
    }

    static File makeRoot(TemporaryFolder tmp) throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "docs/sub").mkdirs();
        Files.write(new File(root, "docs/notes.txt").toPath(), "hello\nworld".getBytes(StandardCharsets.UTF_8));
        return root;
    }

    @Test
    public void ftpBrowseOpenSaveCreate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = makeRoot(tmp);
        // start writes the chosen port into port[0], a one-element array used as an out parameter.
        int[] port = new int[1];
        server = LocalServers.startFtp(root, tmp.newFolder("work"), false, port);
        browseOpenSaveCreate(context, saveAccount(context, new FtpAccount(), port[0]), root);
    }

    @Test
    public void activeModeBrowseOpenSaveCreate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = makeRoot(tmp);
        int[] port = new int[1];
        server = LocalServers.startFtp(root, tmp.newFolder("work"), false, port);
        FtpAccount account = new FtpAccount();
        account.connectionMode = 0; // the dialog's "active" radio
        browseOpenSaveCreate(context, saveAccount(context, account, port[0]), root);
        // getFtpClient hands back the pooled client for this account; its data connection mode
        // shows active mode was applied.
        assertEquals(org.apache.commons.net.ftp.FTPClient.ACTIVE_LOCAL_DATA_CONNECTION_MODE,
                RemoteConnectionManager.INSTANCE.getFtpClient(account).getDataConnectionMode());
    }

    @Test
    public void ftpsExplicitBrowseOpenSaveCreate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = makeRoot(tmp);
        int[] port = new int[1];
        server = LocalServers.startFtp(root, tmp.newFolder("work"), true, port);
        FtpsAccount account = new FtpsAccount();
        account.implicitTls = false; // explicit TLS, as the dialog's "explicit" radio sets it
        browseOpenSaveCreate(context, saveAccount(context, account, port[0]), root);
    }

    @Test
    public void ftpsImplicitBrowseOpenSaveCreate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = makeRoot(tmp);
        int[] port = new int[1];
        server = LocalServers.startFtp(root, tmp.newFolder("work"), true, true, port);
        // a new FTPS account is implicit, as the dialog shows it
        browseOpenSaveCreate(context, saveAccount(context, new FtpsAccount(), port[0]), root);
    }

    @Test
    public void missingFileIsRefusedWithoutWaitingForTheTimeout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int[] port = new int[1];
        server = LocalServers.startFtp(makeRoot(tmp), tmp.newFolder("work"), false, port);
        String address = saveAccount(context, new FtpAccount(), port[0]);
        // Timed from before the resolve, so connecting counts too.
        long start = System.currentTimeMillis();
        try {
            SourceResolver.resolve(context, address + "/docs/missing.txt").openInputStream(context);
            org.junit.Assert.fail("opened a missing file");
        } catch (java.io.IOException e) {
            // 550 is the FTP reply for a file that can't be accessed.
            assertTrue(e.getMessage(), e.getMessage().contains("550"));
        }
        // the connection's timeout is 30 seconds
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int[] port = new int[1];
        server = LocalServers.startFtp(makeRoot(tmp), tmp.newFolder("work"), false, port);
        FtpAccount account = new FtpAccount();
        // Set before saveAccount, which keeps it instead of the server's password.
        account.password = "wrong";
        saveAccount(context, account, port[0]);
        try {
            SourceResolver.resolve(context, account.getAddress()).listFiles();
            org.junit.Assert.fail("listed with a wrong password");
        } catch (java.io.IOException e) {
            // The login failure is the IOException's cause, not the exception itself.
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("refused login"));
        }
    }
}
