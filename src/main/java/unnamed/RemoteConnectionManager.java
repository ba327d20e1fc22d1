package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class RemoteConnectionManager {

	public static RemoteConnectionManager INSTANCE = new RemoteConnectionManager();

	private Map<String, FTPClient> entryCache = new HashMap<String, FTPClient>();

	private Map<String, Session> sessionCache = new HashMap<String, Session>();

	private RemoteConnectionManager() {}

	/**
	 * The scheme check ignores case, and null is never remote.
	 */
	public boolean isRemoteUrl(String fileUri) {
		return fileUri != null && (fileUri.toLowerCase(Locale.US).startsWith("ftp://")
				|| fileUri.toLowerCase(Locale.US).startsWith("ftps://") || fileUri.toLowerCase(Locale.US).startsWith("sftp://"));
	}

	public FileEntry resolveFile(Context context, String extraInfo, String uri) {
		if(extraInfo == null) {
			extraInfo = "";
		}
		String protocol = null;
		int type = -1;
		String remotePath = null;
		String host = null;
		if(uri.toLowerCase(Locale.US).startsWith("ftp://")) {
			protocol = "ftp://";
			type = NetworkType.FTP.getCode();
			remotePath = uri.substring(protocol.length());
		} else if(uri.toLowerCase(Locale.US).startsWith("ftps://")) {
			protocol = "ftps://";
			type = NetworkType.FTPS.getCode();
			remotePath = uri.substring(protocol.length());
		} else if(uri.toLowerCase(Locale.US).startsWith("sftp://")) {
			protocol = "sftp://";
			type = NetworkType.SFTP.getCode();
			remotePath = uri.substring(protocol.length());
		} else {
			return null;
		}
		while(remotePath.startsWith("/")) {
			remotePath = remotePath.substring(1);
		}

		int idx = remotePath.indexOf("/");
		// Without a slash, the whole remainder is the host and the path defaults to /.
		if(idx > 0) {
			host = remotePath.substring(0, idx);
			remotePath = remotePath.substring(idx);
		} else {
			host = remotePath;
			remotePath = "/";
		}
		SQLiteOpenHelper dbHelper = new EditDatabaseHelper(context);
		// double quotes are doubled so the value stays inside its string literal
		List<NetworkAccount> allNetworks = new NetworkDao(dbHelper).queryNetworks("type=" + type + " and extra=\"" + extraInfo.replace("\"", "\"\"") + "\"");
		NetworkEntity networkDef = null;
		for(NetworkAccount network : allNetworks) {
			if(!(network instanceof NetworkEntity)) {
				continue;
			}
			NetworkEntity networkEntity = (NetworkEntity) network;
			if(host.equals(networkEntity.host + ":" + networkEntity.port)) {
				networkDef = networkEntity;
				break;
			}
		}
		dbHelper.close();

		FileEntry fileEntry = null;
		// No match gives null, and so does a match that is neither an FtpAccount nor an
		// SftpAccount.
		if(networkDef instanceof FtpAccount) {
			fileEntry = new FtpFileEntry((FtpAccount) networkDef, remotePath);
		} else if(networkDef instanceof SftpAccount) {
			fileEntry = new SftpFile((SftpAccount) networkDef, remotePath);
		}

		return fileEntry;
	}

	/**
	 * A cached client is reused only if it is connected and answers pwd, and its control encoding
	 * is updated to the account's. Otherwise it is disconnected and replaced by a new connection;
	 * connectFtp throws on failure rather than returning null.
	 */
	public FTPClient getFtpClient(FtpAccount account) throws IOException {
		String cacheKey = account.toString();
		FTPClient existingEntry = entryCache.get(cacheKey);

		if (existingEntry != null) {
			if (existingEntry.isConnected()) {
				try {
					existingEntry.pwd();
					if (!account.encoding.equalsIgnoreCase(existingEntry.getControlEncoding())) {
						existingEntry.setControlEncoding(account.encoding);
					}
					return existingEntry;
				} catch (IOException e) {
					AppLog.logException("Error when test ftp client using pwd command: " + cacheKey, e);
				}
			}

			try {
				existingEntry.disconnect();
			} catch (IOException e) {
				AppLog.logException("Error when disconnect ftp client: " + cacheKey, e);
			}
		}

		FTPClient ftpClient = connectFtp(account);
		if(ftpClient != null) {
			entryCache.put(cacheKey, ftpClient);
		}
		return ftpClient;
	}

	public Session getSftpSession(SftpAccount account) throws SftpException {
		String cacheKey = account.toString();
		Session entry = sessionCache.get(cacheKey);

		// Only isConnected is checked before reuse; a missing or disconnected session is replaced
		// by a new one.
		if (entry == null || !entry.isConnected()) {
			entry = connectSftp(account);
			if (entry != null) {
				sessionCache.put(cacheKey, entry);
			}
		}

		return entry;
	}

	/**
	 * Connects, checks the greeting reply and logs in, anonymously with an empty password when
	 * user is blank. It then chooses passive mode for connectionMode 2 and active mode otherwise,
	 * and sets binary type, a 32 KB buffer and the control encoding. For FTPS, PBSZ 0 and PROT P
	 * follow. Any failure disconnects and is rethrown as an IOException naming the account.
	 */
	public FTPClient connectFtp(FtpAccount account) throws IOException {
		FTPClient ftpClient = null;
		try {
			if(account instanceof FtpsAccount) {
				ftpClient = new FTPSClient(((FtpsAccount) account).implicitTls);
			} else {
				ftpClient = new FTPClient();
			}

			// 30 s default socket timeout and 5 s to connect.
			ftpClient.setDefaultTimeout(30000);
			ftpClient.setConnectTimeout(5000);
			ftpClient.setAutodetectUTF8(true);

			ftpClient.connect(account.host, account.port);

			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				ftpClient.disconnect();
				throw new IOException("FTP server refused connection: " + account.toString());
			}

			boolean loginResult = false;
			if (account.user != null && account.user.trim().length() != 0) {
				loginResult = ftpClient.login(account.user, account.password);
			} else {
				loginResult = ftpClient.login("anonymous", "");
			}
			if (!loginResult) {
				// Logout is sent before disconnect after a refused login; if logout throws, the
				// catch below still disconnects.
				ftpClient.logout();
				ftpClient.disconnect();
				throw new IOException("FTP server refused login: " + account.toString());
			}

			if(account.connectionMode == 2) {
				ftpClient.enterLocalPassiveMode();
			} else {
				ftpClient.enterLocalActiveMode();
			}

			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			ftpClient.setBufferSize(0x8000);
			ftpClient.setControlEncoding(account.encoding);

			if(ftpClient instanceof FTPSClient) {
				((FTPSClient)ftpClient).execPBSZ(0L);
				((FTPSClient)ftpClient).execPROT("P");
			}
			return ftpClient;
		} catch (Exception e) {
			if (ftpClient != null && ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException ignored) {
				}
			}
			// Refusals thrown above are wrapped again here, so their message ends up in the cause.
			throw new IOException("Error when connect ftp client: " + account.toString(), e);
		}
	}

	/**
	 * When a key file is set, it is added as an identity, with the password as its passphrase if
	 * one is given; the same password is also set for password authentication. Session setup
	 * failures become SftpException code 1000, and connect failures become code 1001.
	 */
	public Session connectSftp(SftpAccount account) throws SftpException {
		Session session = null;

		try {
			JSch jsch = new JSch();
			if (!TextUtils.isEmpty(account.keyFilePath)) {
				if(TextUtils.isEmpty(account.password)) {
					jsch.addIdentity(account.keyFilePath);
				} else {
					jsch.addIdentity(account.keyFilePath, account.password);
				}
			}
			session = jsch.getSession(account.user, account.host, account.port);
		} catch (JSchException e) {
			throw new SftpException(1000, "Error when establish sftp session: ", e);
		}

		if (!TextUtils.isEmpty(account.password)) {
			session.setPassword(account.password);
		}
		Properties config = new Properties();
		config.put("StrictHostKeyChecking", "no");
		session.setConfig(config);

		try {
			// The 5 s timeout also bounds the connect call.
			session.setTimeout(5000);
			session.connect();
		} catch (JSchException e) {
			throw new SftpException(1001, "Error when connect sftp session: ", e);
		}
		return session;
	}


	/**
	 * Falls back to UTF-8 filename encoding if the account's encoding is rejected, and ignores a
	 * failure of that fallback too. Failures to open or connect the channel become code 1002.
	 */
	public ChannelSftp openSftpChannel(Session session, SftpAccount account) throws SftpException {
		try {
			ChannelSftp channelSftp = (ChannelSftp) session.openChannel("sftp");
			channelSftp.connect();

			try {
				channelSftp.setFilenameEncoding(account.encoding);
			} catch (SftpException e) {
				AppLog.logError("Error when change encoding for SFTP server to " + account.encoding + ": " + e.getMessage());
				try {
					channelSftp.setFilenameEncoding("UTF-8");
				} catch (SftpException e2) {
				}
			}
			return channelSftp;
		} catch (JSchException e) {
			throw new SftpException(1002, "Error when connect sftp channel: ", e);
		}
	}

	/**
	 * Disconnects without removing entries, so later get calls find them disconnected and
	 * reconnect.
	 */
	public void closeAll() {
		for (String key : entryCache.keySet()) {
			FTPClient ftpClient = entryCache.get(key);
			if(ftpClient != null) {
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
					AppLog.logException("Error when disconnect ftp client: " + key, e);
				}
			}
		}
		for(Session session : sessionCache.values()) {
			if(session != null) {
				session.disconnect();
			}
		}
	}
}
