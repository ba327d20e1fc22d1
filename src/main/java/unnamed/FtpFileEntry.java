/*
 * Represents one path on an FTP or FTPS account and lists, reads, writes and creates files there
 * through Commons Net clients. Each action is passed as an FtpOperation to runWithPooledClient,
 * which asks RemoteConnectionManager.connectFtp for a fresh connection and, when none comes back,
 * runs on this entry's own client, kept alive by getClient and used under a lock. Listing and file
 * creation disconnect the fresh connection when done, while read and write hand it to a wrapper
 * stream whose close finishes the transfer and disconnects it. Entries made by listing keep their
 * FTPFile for name, size, time and type; entries built from a path alone report zero size and time
 * and count as directories.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FtpFileEntry implements FileEntry
{
	/**
	 * Shared with parent and child entries built from this one; getClient replaces it when it is
	 * absent, disconnected or fails a NOOP.
	 */
	private FTPClient client;
	/**
	 * Listing metadata; null for entries built from a path alone.
	 */
	private FTPFile ftpFile;
	private FtpAccount account;
	private String path;
	
	public FileEntry getParent()
	{
		return getParentEntry();
	}

	public FtpFileEntry(FtpAccount account, String path)
	{
		this.path = path;
		this.account = account;
	}
	
	private FtpFileEntry(FTPClient client, FtpAccount account, String path)
	{
		this.client = client;
		this.path = path;
		this.account = account;
	}
	
	private FtpFileEntry(FTPClient client, FTPFile ftpFile, FtpAccount account, String path)
	{
		this.client = client;
		this.ftpFile = ftpFile;
		this.path = path;
		this.account = account;
	}
	
	private FTPClient getClient() throws IOException
	{
		// A connected client is probed with NOOP, and only an IOException from the probe makes
		// getClient fetch a new client.
		if(this.client != null && this.client.isConnected())
		{
			try
			{
				this.client.sendNoOp();
			}
			catch(IOException e)
			{
				// The connection does not respond, reconnect
				this.client = RemoteConnectionManager.INSTANCE.getFtpClient(this.account);
			}
		}
		else
		{
			this.client = RemoteConnectionManager.INSTANCE.getFtpClient(this.account);
		}
		return this.client;
	}

	public long getLastModified()
	{
		// Entries without listing data, such as parents from getParentEntry, return 0.
		if(this.ftpFile != null)
		{
			Calendar cal = this.ftpFile.getTimestamp();
			if(cal != null)
			{
				return cal.getTimeInMillis();
			}
		}
		return 0;
	}
	
	public boolean isDirectory()
	{
		// The root, and any entry without listing data, reports true even when its path names a
		// regular file.
		if("/".equals(this.path) || "".equals(this.path))
		{
			return true;
		}
		else if(this.ftpFile != null)
		{
			return this.ftpFile.isDirectory();
		}
		else
		{
			return true;
		}
	}
	
	public String getProtocol(Context context)
	{
		return this.account instanceof FtpsAccount ? "FTPS" : "FTP";
	}
	
	public String getName()
	{
		if(this.ftpFile != null)
		{
			return this.ftpFile.getName();
		}
		else if(this.path != null)
		{
			// An empty name for the root lets buildSegments substitute the account name.
			if("/".equals(this.path) || "".equals(this.path))
			{
				return "";
			}
			else
			{
				// The trailing slash is trimmed from the stored path itself, so "/a/b/" becomes
				// "/a/b" and yields "b"; a path with no slash such as "a" is returned whole
				// because lastIndexOf gives -1.
				if(this.path.endsWith("/"))
				{
					this.path = this.path.substring(0, this.path.length() - 1);
				}
				try
				{
					return this.path.substring(this.path.lastIndexOf("/") + 1);
				}
				catch(Throwable e)
				{
					AppLog.logException("Error when parse file name: " + this.path, e);
					return "";
				}
			}
		}
		else
		{
			return "";
		}
	}
	
	public boolean canWrite(Context context)
	{
		return true;
	}
	
	public String getPath()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(this.account.getScheme());
		if(this.account.user != null && this.account.user.trim().length() > 0)
		{
			sb.append(this.account.user);
			if(this.account.password != null && this.account.password.length() > 0)
			{
				// ':'
				sb.append("%3A");
				sb.append(this.account.password);
			}
			// '@'
			sb.append("%40");
		}
		sb.append(this.account.host);
		sb.append(":");
		sb.append(this.account.port);
		// A slash is inserted only for a non-empty path that lacks one, so the root "" ends the
		// string right after the port.
		if(!"".equals(this.path) && !this.path.startsWith("/"))
		{
			sb.append("/");
		}
		sb.append(this.path);
		return sb.toString();
	}
	
	public String getUri()
	{
		// The same as getPath, except for user and password
		StringBuilder sb = new StringBuilder();
		sb.append(this.account.getScheme());
		sb.append(this.account.host);
		sb.append(":");
		sb.append(this.account.port);
		if(!"".equals(this.path) && !this.path.startsWith("/"))
		{
			sb.append("/");
		}
		sb.append(this.path);
		return sb.toString();
	}
	
	public String getRootPath()
	{
		// With no local file, FileDocument keeps this document's modification time at 0 and
		// reports no parent folder.
		return null;
	}
	
	public List<PathItem> getPathSegments()
	{
		return buildSegments(this, this.account.accountName);
	}
	
	// Builds the segments from the root down to the entry, unnamed entries take the root name
	static List<PathItem> buildSegments(FileEntry entry, String rootName)
	{
		// Each ancestor is inserted at index 0, so the list runs root first: for "/a/b" on account
		// "Srv" the walk visits "b", "a", then "/" whose empty name becomes "Srv", giving Srv, a,
		// b; it stops when getParent returns null.
		List<PathItem> list = new ArrayList<PathItem>();
		for(; entry != null; entry = entry.getParent())
		{
			String name = entry.getName();
			if(TextUtils.isEmpty(name))
			{
				name = rootName;
			}
			list.add(0, new PathLabelItem(name, entry.getPath()));
		}
		return list;
	}
	
	public long getSize()
	{
		return this.ftpFile != null ? this.ftpFile.getSize() : 0;
	}
	
	public List<FileEntry> listFiles() throws IOException
	{
		// When a fresh connection is used it is disconnected after listing, so the children hold
		// an unconnected client and their getClient fetches a new one on demand.
		return runWithSharedClient(new FtpOperation<List<FileEntry>>()
		{
			@Override
			public List<FileEntry> execute(FTPClient client, boolean fromPool) throws IOException
			{
				List<FileEntry> list = new ArrayList<FileEntry>();
				try
				{
					// A failed directory change yields an empty list, not an error.
					boolean success = client.changeWorkingDirectory(convertEncoding(FtpFileEntry.this.path));
					if(success)
					{
						FTPFile[] files = client.listFiles();
						// Avoids a doubled slash: both "/a/" and "/a" give children such as
						// "/a/x".
						String separator = FtpFileEntry.this.path.endsWith("/") ? "" : "/";
						if(files != null)
						{
							for(FTPFile ftpFile : files)
							{
								String name = ftpFile.getName();
								if(!".".equals(name) && !"..".equals(name))
								{
									// Children share this client and keep their FTPFile, so size,
									// date and type need no further request.
									list.add(new FtpFileEntry(client, ftpFile, FtpFileEntry.this.account, FtpFileEntry.this.path + separator + ftpFile.getName()));
								}
							}
						}
					}
				}
				catch(IOException e)
				{
					throw e;
				}
				catch(Throwable e)
				{
					// Non-I/O failures are wrapped so the method throws only IOException.
					throw new IOException("Error when listing ftp file: " + e.getMessage(), e);
				}
				return list;
			}
		});
	}
	
	public InputStream openInputStream(Context context) throws IOException
	{
		// No auto close, because the returned stream still uses the connection; the result is
		// either the wrapped stream or the server's reply text.
		Object result = runWithPooledClient(new FtpOperation<Object>()
		{
			@Override
			public Object execute(FTPClient client, boolean fromPool) throws IOException
			{
				InputStream inputStream = client.retrieveFileStream(convertEncoding(FtpFileEntry.this.path));
				if(inputStream != null)
				{
					return new WrappedInputStream(inputStream, client, fromPool);
				}
				else
				{
					String errorString = client.getReplyString();
					disconnectClient(client, fromPool);
					// This reply text becomes the message of the IOException thrown below.
					return errorString;
				}
			}
		}, false);
		
		// A null result, when the fallback has no client, also ends in the IOException.
		if(result instanceof InputStream)
		{
			return (InputStream)result;
		}
		else
		{
			throw new IOException("Input stream cannot be opened from " + this.path + ": " + result);
		}
	}

	public OutputStream openOutputStream(Context context) throws IOException
	{
		Object result = runWithPooledClient(new FtpOperation<Object>()
		{
			@Override
			public Object execute(FTPClient client, boolean fromPool) throws IOException
			{
				// Same contract as openInputStream: the upload stays open until the wrapper's
				// close completes it.
				OutputStream outputStream = client.storeFileStream(convertEncoding(FtpFileEntry.this.path));
				if(outputStream != null)
				{
					return new WrappedOutputStream(outputStream, client, fromPool);
				}
				else
				{
					String errorString = client.getReplyString();
					disconnectClient(client, fromPool);
					return errorString;
				}
			}
		}, false);
		
		if(result instanceof OutputStream)
		{
			return (OutputStream)result;
		}
		else
		{
			throw new IOException("Output stream cannot be opened from " + this.path + ": " + result);
		}
	}
	
	public FtpFileEntry getParentEntry()
	{
		if("/".equals(this.path) || "".equals(this.path))
		{
			return null;
		}
		else
		{
			String newPath = this.path;
			if(newPath.endsWith("/"))
			{
				newPath = newPath.substring(0, newPath.length() - 1);
			}
			int index = newPath.lastIndexOf('/');
			// "/a/b" gives "/a"; an index of 0 ("/a") or -1 ("a") gives "/".
			if(index > 0)
			{
				newPath = newPath.substring(0, index);
			}
			else
			{
				// /test -> / -> /
				newPath = "/";
			}
			// The parent reuses this entry's client and has no FTPFile, so it counts as a
			// directory with time 0.
			return new FtpFileEntry(this.client, this.account, newPath);
		}
	}
	
	public boolean createChildFile(final String fileName) throws IOException
	{
		Boolean created = runWithSharedClient(new FtpOperation<Boolean>()
		{
			@Override
			public Boolean execute(FTPClient client, boolean fromPool) throws IOException
			{
				// Stores nothing to create an empty file; the stream is closed before
				// completePendingCommand reads the final reply, and a null stream makes close
				// throw, which is swallowed, so the result is false.
				OutputStream outputStream = client.storeFileStream(convertEncoding(FtpFileEntry.this.path + (FtpFileEntry.this.path.endsWith("/") ? "" : "/") + fileName));
				// create a empty file
				try
				{
					outputStream.close();
				}
				catch(Throwable e)
				{
					// ignore
				}
				return outputStream != null && client.completePendingCommand();
			}
		});
		
		// A null result, when no client was available, counts as not created.
		return created == null ? false : created.booleanValue();
	}
	
	private String convertEncoding(String path)
	{
		if(path == null)
		{
			return null;
		}
		try
		{
			// Encodes the path in the control encoding and decodes those bytes as ISO-8859-1, one
			// char per byte. getClient may connect or probe this entry's own client here; any
			// failure returns the path unchanged.
			return new String(path.getBytes(getClient().getControlEncoding()), "ISO-8859-1");
		}
		catch(Throwable e)
		{
			return path;
		}
	}
	
	interface FtpOperation<T>
	{
		T execute(FTPClient client, boolean fromPool) throws IOException;
	}
	
	private <T> T runWithClient(FtpOperation<T> operation) throws IOException
	{
		FTPClient client = getClient();
		if(client != null)
		{
			// Locks the client because related entries may share it; fromPool true means the
			// release helpers leave it connected.
			synchronized(client)
			{
				return operation.execute(client, true);
			}
		}
		else
		{
			return null;
		}
	}
	
	private <T> T runWithSharedClient(FtpOperation<T> operation) throws IOException
	{
		return runWithPooledClient(operation, true);
	}
	
	private <T> T runWithPooledClient(FtpOperation<T> operation, boolean autoCloseConnection) throws IOException
	{
		// A fresh connection per call, passed with fromPool false so the release helpers
		// disconnect it; when none is returned, this entry's own client is used instead.
		FTPClient client = RemoteConnectionManager.INSTANCE.connectFtp(this.account);
		if(client != null)
		{
			try
			{
				return operation.execute(client, false);
			}
			finally
			{
				// Runs even if execute throws, so listing and file creation never leave the fresh
				// connection open.
				if(autoCloseConnection)
				{
					try
					{
						client.disconnect();
					}
					catch(Throwable ignore)
					{
						// ignore
					}
				}
			}
		}
		else
		{
			return runWithClient(operation);
		}
	}
	
	private static void releaseClient(FTPClient client, boolean fromPool)
	{
		if(client != null)
		{
			try
			{
				// Reads the transfer's completion reply, which Commons Net expects after the data
				// stream is closed; errors are ignored so the disconnect still runs.
				client.completePendingCommand();
			}
			catch(Throwable e)
			{
				// ignore
			}
			disconnectClient(client, fromPool);
		}
	}
	
	// Frees a client whose transfer never started, so there is no pending reply to read
	private static void disconnectClient(FTPClient client, boolean fromPool)
	{
		// Only connections passed with fromPool false are disconnected; the entry's own client
		// stays open for reuse.
		if(client != null && !fromPool)
		{
			try
			{
				client.disconnect();
			}
			catch(Throwable e)
			{
				// ignore
			}
		}
	}
	
	/**
	 * Delegates reads to the FTP data stream and ties the connection's release to close.
	 */
	static class WrappedInputStream extends InputStream
	{
		private final InputStream stream;
		private final FTPClient client;
		private final boolean fromPool;
		
		WrappedInputStream(InputStream stream, FTPClient client, boolean fromPool)
		{
			this.stream = stream;
			this.client = client;
			this.fromPool = fromPool;
		}
		
		@Override
		public int available() throws IOException {
			return stream.available();
		}

		@Override
		public void close() throws IOException
		{
			try
			{
				stream.close();
			}
			finally
			{
				// In finally, so the connection is released even when closing the stream throws.
				releaseClient(client, fromPool);
			}
		}

		@Override
		public void mark(int readlimit)
		{
			stream.mark(readlimit);
		}

		@Override
		public boolean markSupported()
		{
			return stream.markSupported();
		}

		@Override
		public int read() throws IOException
		{
			return stream.read();
		}

		@Override
		public int read(byte[] buffer) throws IOException
		{
			return stream.read(buffer);
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException
		{
			return stream.read(buffer, offset, length);
		}

		@Override
		public synchronized void reset() throws IOException
		{
			stream.reset();
		}

		@Override
		public long skip(long byteCount) throws IOException
		{
			return stream.skip(byteCount);
		}
	}
	
	static class WrappedOutputStream extends OutputStream 
	{
		private final OutputStream stream;
		private final FTPClient client;
		private final boolean fromPool;
		
		WrappedOutputStream(OutputStream stream, FTPClient client, boolean fromPool)
		{
			this.stream = stream;
			this.client = client;
			this.fromPool = fromPool;
		}

		@Override
		public void close() throws IOException
		{
			try
			{
				stream.close();
			}
			finally
			{
				// Same release as the input wrapper; the upload is only complete once this runs.
				releaseClient(client, fromPool);
			}
		}

		@Override
		public void flush() throws IOException
		{
			stream.flush();
		}

		@Override
		public void write(byte[] buffer) throws IOException
		{
			stream.write(buffer);
		}

		@Override
		public void write(byte[] buffer, int offset, int count) throws IOException
		{
			stream.write(buffer, offset, count);
		}

		@Override
		public void write(int oneByte) throws IOException
		{
			stream.write(oneByte);
		}
		
	}
}
