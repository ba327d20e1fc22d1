/*
 * Starts an Apache FtpServer and an Apache SSHD server, both bound to loopback on port 0, so the
 * system picks a free port for tests that need real network servers. Each starter takes a root
 * folder served to clients and a work folder for the files the server needs: the keystore copy,
 * the users file or the host key. The FTP starter returns the server and reports its port through
 * a one-element array; callers read the SFTP port from the returned server. Callers own both
 * servers and must stop them.
 */
package unnamed;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;

/**
 * A real FTP server (plain or explicit FTPS) and a real SFTP server on 127.0.0.1, each over a
 * folder, user "alice" with password "secret"; the SFTP server also takes the public key given.
 */
final class LocalServers {

    /**
     * Both servers accept these credentials, and tests use them to log in.
     */
    static final String USER = "alice";
    static final String PASSWORD = "secret";

    private LocalServers() {}

    /** Starts an FTP server on a free port of 127.0.0.1; with ftps, explicit TLS over a test key. */
    static FtpServer startFtp(File root, File work, boolean ftps, int[] portOut) throws Exception {
        // Passes implicit as false, so with ftps the client must upgrade the plain control
        // connection to TLS itself.
        return startFtp(root, work, ftps, false, portOut);
    }

    /** As above; implicit puts TLS on the control connection from the start. */
    static FtpServer startFtp(File root, File work, boolean ftps, boolean implicit, int[] portOut) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        // Port 0 asks the system for any free port; the real port is read back from the listener
        // once the server has started.
        listenerFactory.setPort(0);
        if (ftps) {
            File keystore = new File(work, "ftps-test.p12");
            // The keystore ships as a classpath resource and is copied to a real file because the
            // SSL factory is given a File; the loop stops once read returns no more bytes.
            InputStream in = LocalServers.class.getResourceAsStream("/ftps-test.p12");
            FileOutputStream out = new FileOutputStream(keystore);
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            out.close();
            in.close();
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keystore);
            ssl.setKeystoreType("PKCS12");
            // The store password and the key password are the same value, matching the test
            // keystore.
            ssl.setKeystorePassword("testpass");
            ssl.setKeyPassword("testpass");
            listenerFactory.setSslConfiguration(ssl.createSslConfiguration());
            // Implicit TLS is set only inside this branch, so the flag is ignored when ftps is
            // false.
            listenerFactory.setImplicitSsl(implicit);
        }
        serverFactory.addListener("default", listenerFactory.createListener());
        PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
        File users = new File(work, "users.properties");
        // An empty users file is created first; the properties user manager is pointed at it, and
        // save writes the user into it.
        users.createNewFile();
        userManagerFactory.setFile(users);
        UserManager userManager = userManagerFactory.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        // Without WritePermission the FTP server refuses write commands, so uploads and saves in
        // the tests would fail.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        userManager.save(user);
        serverFactory.setUserManager(userManager);
        FtpServer server = serverFactory.createServer();
        server.start();
        // The listener is bound only by start, so the chosen port is read after that call.
        portOut[0] = serverFactory.getListener("default").getPort();
        return server;
    }

    /** Starts an SFTP server on a free port of 127.0.0.1; authorizedKeys may be null. */
    static SshServer startSftp(File root, File work, File authorizedKeys) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        // The host key is generated on first use and kept in hostkey.ser in the work folder.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(work, "hostkey.ser").toPath()));
        // Password login succeeds only for exactly this user and password pair.
        server.setPasswordAuthenticator((name, password, session) -> USER.equals(name) && PASSWORD.equals(password));
        // With null, no public key authenticator is installed and only password login works.
        if (authorizedKeys != null) server.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(authorizedKeys.toPath()));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Each session's file system is rooted at root, so client paths resolve inside that
        // folder.
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        server.start();
        return server;
    }
}
