/*
 * Represents a file or directory on an SFTP server reached through JSch, taking sessions and
 * channels from RemoteConnectionManager. Listing and file creation open a fresh session and close
 * it once done. The stream openers keep their fresh session open until the returned stream is
 * closed, and then the wrapper releases it. If no fresh session can be made, work falls back to a
 * held session that is reused under its lock. Entries built by listFiles carry the server's
 * attributes, while entries built from a path alone report as directories with zero size and time.
 */
package unnamed;

import android.content.Context;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SftpFile implements FileEntry {
	
	private String path;
	/**
	 * Attributes from a listing; null for entries made from a path alone, such as a parent or a
	 * starting directory.
	 */
	private ChannelSftp.LsEntry entry;
	/**
	 * Held session reused by runWithSession; it is passed on to children and parents and may be
	 * null or disconnected.
	 */
	private Session session;
	private final SftpAccount account;

	public SftpFile(SftpAccount account, String path) {
		this.account = account;
		this.path = path;
	}
	
	private SftpFile(Session session, SftpAccount account, String path) {
		this.session = session;
		this.account = account;
		this.path = path;
	}
	
	private SftpFile(Session session, ChannelSftp.LsEntry entry, SftpAccount account, String path) {
		this.session = session;
		this.account = account;
		this.path = path;
		this.entry = entry;
	}
	
	/**
	 * Keeps the held session unless it is null or isConnected() returns false. In that case a new one is
	 * taken from RemoteConnectionManager.
	 */
	private Session connect() throws SftpException {
		if(session == null || !session.isConnected()) {
			session = RemoteConnectionManager.INSTANCE.getSftpSession(account);
		}
		return session;
	}

	/**
	 * closeChannel tells the callback how a stream it returns must be released: true disconnects
	 * only the channel, false disconnects the channel's whole session.
	 */
	interface SftpCallback<T> {
		public T call(ChannelSftp sftp, boolean closeChannel) throws SftpException;
	}

	/**
	 * The callback runs while holding the session's lock, and it is always passed true. The
	 * channel is closed with disconnect() afterwards only when closeChannel is set, and errors from that
	 * close are ignored. Returns null if no session or channel can be had.
	 */
	private <T> T runWithSession(SftpCallback<T> sftpCallback, boolean closeChannel) throws SftpException {
		Session session = connect();
		if(session != null) {
			// serialize use of the shared session
			synchronized (session) {
				ChannelSftp channel = RemoteConnectionManager.INSTANCE.openSftpChannel(session, account);
				if(channel != null) {
					try {
						return sftpCallback.call(channel, true);
					} finally {
						if (closeChannel) {
							try {
								channel.disconnect();
							} catch (Throwable e) {
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same as runShared, but the new session is closed with disconnect() after the callback.
	 */
	private <T> T runAndClose(SftpCallback<T> sftpCallback) throws SftpException {
		return runShared(sftpCallback, true);
	}

	private <T> T runShared(SftpCallback<T> sftpCallback, boolean closeSession) throws SftpException {
		// A fresh session is tried first; the callback then gets false, so a stream it returns
		// disconnects this session when closed.
		Session session = RemoteConnectionManager.INSTANCE.connectSftp(account);
		if (session != null) {
			T result = null;
			try {
				ChannelSftp sftp = RemoteConnectionManager.INSTANCE.openSftpChannel(session, account);
				if (sftp != null) {
					result = sftpCallback.call(sftp, false);
				}
				return result;
			} finally {
				// The session stays open only when the caller asked to keep it and the callback
				// returned a value, which then owns it; a null result or an exception closes it at
				// once.
				if (closeSession || result == null) {
					try {
						session.disconnect();
					} catch (Throwable e) {
					}
				}
			}
		}
		// With no fresh session, the held session is used instead, and closeSession decides
		// whether the channel is closed after the callback.
		return runWithSession(sftpCallback, closeSession);
	}

	@Override
	public String getProtocol(Context ctx) {
		return "SFTP";
	}

	@Override
	public boolean canWrite(Context ctx) {
		return true;
	}

	@Override
	public long getLastModified() {
		if(entry != null) {
			// MTime is in seconds; casting to long before multiplying by 1000 keeps values above
			// 2,147,483 seconds from overflowing int.
			return ((long)entry.getAttrs().getMTime())*1000;
		} else {
			return 0;
		}
	}

	@Override
	public boolean isDirectory() {
		// A missing entry counts as a directory, which fits the path-only parents and starting
		// points.
		return entry == null || entry.getAttrs().isDir();
	}

	@Override
	public String getName() {
		if(entry != null) {
			return entry.getFilename();
		} else if(path != null) {
			if ("/".equals(path) || "".equals(path)) {
				return "";
			}
			if (path.endsWith("/")) {
				// Trims one trailing slash in the field itself, so "/a/b/" is stored as "/a/b" and
				// gives "b"; a path with no slash is returned whole.
				path = path.substring(0, path.length() - 1);
			}
			try {
				int indexOf = path.lastIndexOf("/");
				return path.substring(indexOf + 1);
			} catch(Throwable t) {
				AppLog.logException("Error when parse file name: " + path, t, new Object[0]);
			}
		}
		return "";
	}

	@Override
	public String getPath() {
		StringBuilder buf = new StringBuilder();
		buf.append(account.getScheme());
		if(account.user != null && account.user.trim().length() > 0) {
			buf.append(account.user);
			if(account.password != null && account.password.length() > 0) {
				buf.append("%3A").append(account.password);
			}
			buf.append("%40");
		}
		buf.append(account.host);
		buf.append(":").append(account.port);
		if(!"".equals(path) && !path.startsWith("/")) {
			buf.append("/");
		}
		buf.append(path);
		return buf.toString();
	}

	@Override
	public String getRootPath() {
		return null;
	}

	@Override
	public String getUri() {
		StringBuilder buf = new StringBuilder();
		buf.append(account.getScheme());
		buf.append(account.host);
		buf.append(":").append(account.port);
		if(!"".equals(path) && !path.startsWith("/")) {
			buf.append("/");
		}
		buf.append(path);
		return buf.toString();
	}

	@Override
	public FileEntry getParent() {
		// Drops a trailing slash and then the last segment: "/a/b/" gives "/a", "/a" gives "/"
		// because its slash is at index 0, and "a" gives "/".
		if(!"/".equals(path) && !"".equals(path)) {
			String p = path;
			if (p.endsWith("/")) {
				p = p.substring(0, p.length() - 1);
			}
			int lastIndexOf = p.lastIndexOf('/');
			if (lastIndexOf > 0) {
				p = p.substring(0, lastIndexOf);
			} else {
				p = "/";
			}
			// The parent shares the held session but has no entry, so it reads as a directory.
			return new SftpFile(session, account, p);
		} else {
			return null;
		}
	}

	@Override
	public long getSize() {
		if(entry != null) {
			return entry.getAttrs().getSize();
		} else {
			return 0;
		}
	}

	@Override
	public List<FileEntry> listFiles() throws IOException {
		try {
			// runAndClose closes the session after listing, so the returned entries hold no live
			// connection of their own.
			return runAndClose(new SftpCallback<List<FileEntry>>() {
				@Override
				public List<FileEntry> call(ChannelSftp channel, boolean closeChannel) throws SftpException {
					List<FileEntry> files = new ArrayList<FileEntry>();
					Vector<ChannelSftp.LsEntry> fe = channel.ls(path);
					String slash = path.endsWith("/") ? "" : "/";
					for (ChannelSftp.LsEntry f : fe) {
						String fileName = f.getFilename();
						// The "." and ".." entries from ls are skipped so they don't show up as
						// children.
						if (".".equals(fileName) || "..".equals(fileName)) {
							continue;
						}
						// Children get this file's held session, not the one used to list them.
						files.add(new SftpFile(session, f, account, path + slash + fileName));
					}
					return files;
				}
			});
		} catch (SftpException e) {
			throw new IOException("Error when list ftp files: ", e);
		}
	}

	@Override
	public List<PathItem> getPathSegments() {
		return FtpFileEntry.buildSegments(this, account.accountName);
	}

	@Override
	public InputStream openInputStream(Context ctx) throws IOException {
		try {
			// runShared with false leaves the session open for reading; closing the returned
			// stream releases it.
			InputStream res = runShared(new SftpCallback<InputStream>() {
				@Override
				public InputStream call(ChannelSftp channel, boolean closeChannel) throws SftpException {
					InputStream is = channel.get(path, null, 0);
					if (is != null) {
						return new SftpInputStream(is, channel, closeChannel);
					}
					// No stream was returned, so no wrapper will release the channel or session,
					// and it is released here.
					releaseChannel(channel, closeChannel);
					return null;
				}
			}, false);
			if (res == null) {
				throw new IOException("Input stream cannot be opened from: " + path);
			} else {
				return res;
			}
		} catch (SftpException e) {
			throw new IOException("Error when open input stream on " + path, e);
		}
	}

	@Override
	public OutputStream openOutputStream(Context ctx) throws IOException {
		try {
			OutputStream res = runShared(new SftpCallback<OutputStream>() {
				@Override
				public OutputStream call(final ChannelSftp channel, boolean closeChannel) throws SftpException {
					OutputStream is = channel.put(path);
					if (is != null) {
						return new SftpOutputStream(is, channel, closeChannel);
					}
					releaseChannel(channel, closeChannel);
					return null;
				}
			}, false);
			if (res == null) {
				throw new IOException("Output stream cannot be opened from: " + path);
			} else {
				return res;
			}
		} catch (SftpException e) {
			// An error with id -17 whose cause is an IOException is rethrown as that cause rather
			// than wrapped.
			if (e.getCause() instanceof IOException && e.id == -17) {
				throw (IOException)e.getCause();
			} else {
				throw new IOException("Error when open output stream on " + path, e);
			}
		}
	}

	@Override
	public boolean createChildFile(final String fileName) throws IOException {
		try {
			Boolean res = runAndClose(new SftpCallback<Boolean>() {
				@Override
				public Boolean call(ChannelSftp channel, boolean closeChannel) throws SftpException {
					// Writing and closing an empty stream at the joined path creates a zero-length
					// file, e.g. "/a" plus "b.txt" gives "/a/b.txt".
					String tmpPath = path + (path.endsWith("/") ? "" : "/") + fileName;
					OutputStream os = channel.put(tmpPath);
					try {
						os.close();
					} catch (IOException e) {
						// ignore
					}
					return true;
				}
			});
			// A null result means no session or channel could be had, and it is reported as false.
			return res == null ? false : res;
		} catch (SftpException e) {
			throw new IOException("Error when create sftp file " + path, e);
		}
	}

	/**
	 * Calls disconnect() when closeChannel is set, otherwise getSession().disconnect(). Any error is ignored.
	 */
	private static void releaseChannel(ChannelSftp channel, boolean closeChannel) {
		if (channel != null) {
			try {
				if (closeChannel) {
					channel.disconnect();
				} else {
					channel.getSession().disconnect();
				}
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Forwards writes to the JSch stream; on close it releases the channel or session through
	 * releaseChannel, even when closing the inner stream fails.
	 */
	static class SftpOutputStream extends OutputStream {
		private final OutputStream output;
		private final ChannelSftp sftp;
		private final boolean closeSession;

		SftpOutputStream(OutputStream output, ChannelSftp sftp, boolean closeSession) {
			this.output = output;
			this.sftp = sftp;
			this.closeSession = closeSession;
		}

		@Override
		public void close() throws IOException {
			try {
				output.close();
			} finally {
				releaseChannel(sftp, closeSession);
			}
		}

		@Override
		public void flush() throws IOException {
			output.flush();
		}

		@Override
		public void write(byte[] b) throws IOException {
			output.write(b);
		}

		@Override
		public void write(byte[] b, int start, int len) throws IOException {
			output.write(b, start, len);
		}

		@Override
		public void write(int b) throws IOException {
			output.write(b);
		}
	}

	/**
	 * Forwards reads, mark, reset and skip to the JSch stream; close releases the channel or
	 * session the same way SftpOutputStream does.
	 */
	static class SftpInputStream extends InputStream {
		private final InputStream input;
		private final ChannelSftp sftp;
		private final boolean closeSession;

		SftpInputStream(InputStream input, ChannelSftp sftp, boolean closeSession) {
			this.input = input;
			this.sftp = sftp;
			this.closeSession = closeSession;
		}

		@Override
		public int available() throws IOException {
			return input.available();
		}

		@Override
		public void close() throws IOException {
			try {
				input.close();
			} finally {
				releaseChannel(sftp, closeSession);
			}
		}

		@Override
		public void mark(int readLimit) {
			input.mark(readLimit);
		}

		@Override
		public boolean markSupported() {
			return input.markSupported();
		}

		@Override
		public int read() throws IOException {
			return input.read();
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			return input.read(buffer);
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			return input.read(buffer, offset, length);
		}

		@Override
		public synchronized void reset() throws IOException {
			input.reset();
		}

		@Override
		public long skip(long byteCount) throws IOException {
			return input.skip(byteCount);
		}
	}
}
