/*
 * Starts a real plain FTP server and a real SFTP server over the same folder and saves one account
 * for each. It then opens one connection through each into RemoteConnectionManager's caches, calls
 * closeAll and waits until both servers count zero connections. Counts are polled, because each
 * server notices a closed connection on its own thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** RemoteConnectionManager.closeAll closes the cached FTP clients and SFTP sessions; the servers see them go. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConnectionManagerTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FtpServer ftp;
    private SshServer sftp;

    @After
    public void stop() throws Exception {
        // The null checks keep cleanup from throwing when a test failed before a server had
        // started.
        if (ftp != null) ftp.stop();
        if (sftp != null) sftp.stop(true);
    }

    /**
     * Reads the live connection count from the FTP server's statistics; the cast holds because
     * FtpServerFactory creates a DefaultFtpServer.
     */
    private int ftpConnections() {
        return ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics().getCurrentConnectionNumber();
    }

    @Test
    public void closeAllClosesCachedConnections() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = FtpFileEntryTest.makeRoot(tmp);
        int[] port = new int[1];
        ftp = LocalServers.startFtp(root, tmp.newFolder("ftpwork"), false, port);
        sftp = LocalServers.startSftp(root, tmp.newFolder("sftpwork"), null);
        FtpAccount ftpAccount = new FtpAccount();
        SftpAccount sftpAccount = new SftpAccount();
        String ftpAddress = FtpFileEntryTest.saveAccount(context, ftpAccount, port[0]);
        // The same saveAccount helper stores the SFTP account with the server's port; its returned
        // address is not needed.
        FtpFileEntryTest.saveAccount(context, sftpAccount, sftp.getPort());

        // browsing leaves the account's client in the cache; the session cache is filled the same way
        SourceResolver.resolve(context, ftpAddress + "/docs").listFiles();
        RemoteConnectionManager.INSTANCE.getSftpSession(sftpAccount);
        // Both caches must hold exactly one live connection before closeAll runs, or a zero count
        // afterwards would prove nothing.
        waitFor(1, 1);

        RemoteConnectionManager.INSTANCE.closeAll();
        waitFor(0, 0);
        assertEquals(0, ftpConnections());
        assertEquals(0, sftp.getActiveSessions().size());
    }

    private void waitFor(int ftpCount, int sftpCount) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about five seconds), then asserts, putting both
        // counts in the failure message.
        for (int i = 0; i < 100 && (ftpConnections() != ftpCount || sftp.getActiveSessions().size() != sftpCount); i++) {
            Thread.sleep(50);
        }
        assertTrue("ftp " + ftpConnections() + " sftp " + sftp.getActiveSessions().size(),
                ftpConnections() == ftpCount && sftp.getActiveSessions().size() == sftpCount);
    }
}
