/*
 * Runs the shared browse, open, save and create scenario from FtpFileEntryTest against a local
 * SFTP server, once with a password login and once with an encrypted key file. Each test builds a
 * root folder, starts the server on it, saves an account for the server's port and passes the
 * returned address to the scenario. stop() then closes the connection manager's connections before
 * stopping the server.
 */
package unnamed;

import android.content.Context;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The sftp:// account paths, with a password login and with a key-file login, against a real server. */
@RunWith(RobolectricTestRunner.class)
public class SftpFileTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Null until a test starts a server, which is why stop() checks it.
     */
    private SshServer server;

    @After
    public void stop() throws Exception {
        // Closing pooled connections first means none outlives this test's server or leaks into
        // the next test.
        RemoteConnectionManager.INSTANCE.closeAll();
        // The argument true asks Apache SSHD to stop at once instead of waiting for sessions to
        // close.
        if (server != null) server.stop(true);
    }

    @Test
    public void passwordLoginBrowseOpenSaveCreate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = FtpFileEntryTest.makeRoot(tmp);
        // The null third argument gives no authorized-keys file, so this server only takes the
        // password login.
        server = LocalServers.startSftp(root, tmp.newFolder("work"), null);
        String address = FtpFileEntryTest.saveAccount(context, new SftpAccount(), server.getPort());
        FtpFileEntryTest.browseOpenSaveCreate(context, address, root);
    }

    @Test
    public void keyFileLoginBrowseOpenSaveCreate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = FtpFileEntryTest.makeRoot(tmp);
        File work = tmp.newFolder("work");
        // A fresh 2048-bit RSA pair from JSch, so no key file has to be kept with the tests.
        KeyPair keyPair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        File key = new File(work, "id_rsa");
        keyPair.writePrivateKey(key.getPath(), "keypass".getBytes("UTF-8"));
        File authorized = new File(work, "authorized_keys");
        // The public half is written in authorized-keys form with the comment "test", and the
        // server reads it from this file.
        keyPair.writePublicKey(authorized.getPath(), "test");
        server = LocalServers.startSftp(root, work, authorized);
        // With password login switched off, the scenario can only pass if the key file and its
        // passphrase work.
        server.setPasswordAuthenticator(null);

        SftpAccount account = new SftpAccount();
        account.keyFilePath = key.getPath();
        account.password = "keypass"; // key mode: the dialog stores the passphrase as the password
        String address = FtpFileEntryTest.saveAccount(context, account, server.getPort());
        FtpFileEntryTest.browseOpenSaveCreate(context, address, root);
    }
}
