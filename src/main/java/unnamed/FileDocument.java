package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The FileDocument class holds the file content.
 * 
 */
public final class FileDocument 
{
	/**
	 * Static, so creating any FileDocument with a Context changes the untitled name for all
	 * documents.
	 */
	private static String defaultTitle = "untitled";
	private String charset = EncodingConstants.defaultCharsetName;
	private long lastModified = 0;
	private byte[] data = null;
	private FileEntry source;
	private String tag = null;
	private String lineSeparator = "\r\n";
	private boolean saved = false;

	/**
	 * Constructor.
	 * 
	 * @param context the Context instance. Can be set to <b>null</b> if do not initialize this FileDocument instance from a given localized default file title.
	 * @param source the file source. Can be set to <b>null</b> if this file is just a new temporary file without any existing backing file source.
	 */
	public FileDocument(Context context, FileEntry source) 
	{
		this.source = source;
		if(context != null)
		{
			defaultTitle = context.getString(R.string.untitled);
		}
		
		// The modification time is recorded only for sources with a root path. Others, such as FTP
		// entries, always keep 0.
		if(source != null && source.getRootPath() != null)
		{
			this.lastModified = source.getLastModified();
		}
	}
	
	public FileDocument(Context context)
	{
		this(context, (FileEntry)null);
	}
	
	public FileDocument(Context context, Intent intent)
	{
		this(context, intent.getData());
	}
	
	/**
	 * Only content and file URIs get a ContentSource. Any other scheme, or a null URI, gives a
	 * document without a source.
	 */
	public FileDocument(Context context, Uri uri)
	{
		this(context, uri != null && ("content".equalsIgnoreCase(uri.getScheme()) || "file".equalsIgnoreCase(uri.getScheme())) ?
				new ContentSource(context, uri) : null);
	}

	public String getName()
	{
		return source == null ? defaultTitle : source.getName();
	}
	
	public String getUri()
    {
		return source != null ? source.getUri() : null;
	}
	
	/**
	 * Starts reading the document data from this file source. One should always call and ensure returned InputStream is closed if it
	 * is not null.
	 * 
	 * @param context The Context instance.<p>The context is needed only for input stream that requires a non-null Context instance to open an input stream.</p>
	 * @return The opened InputStream instance.
	 * @throws IOException Thrown if the input stream cannot be opened.
	 */
	public InputStream openInputStream(Context context) throws IOException
	{
		return source != null ? source.openInputStream(context) : new ByteArrayInputStream(new byte[0]);
	}
	
	/**
	 * Starts writing the document data to the file source defined in this instance.
	 * One should always call and ensure returned OutputStream is closed if it is not null.
	 * 
	 * @param context The Context instance.
	 * @return The opened OutputStream instance.
	 * @throws IOException Thrown if this document has no file source, or if the output stream cannot be opened. 
	 */
	public OutputStream openOutputStream(Context context) throws IOException
	{
		if(source == null)
		{
			throw new IOException("No content defined for this file source when writing");
		}
		else
		{
			return source.openOutputStream(context);
		}
	}
	
	/**
	 * Checked if the current document has a non-null file source. If this file document is just a temporary one, it will have no file source. 
	 * @return true if current file document holds a valid file source, or false otherwise.
	 */
	public boolean hasSource()
	{
		return source != null;
	}
	
	/**
	 * Gets the absolute path as a {@code String} for the file associated with the current document. 
	 * 
	 * @return The absolute path as a {@code String}.
	 */
	public String getPath()
	{
		return source != null ? source.getPath() : null;
	}
	
	/**
	 * Gets the character set used for reading and writing the content of this FileDocument instance.
	 * 
	 * @return The character set name as a {@code String}.
	 */
	public String getCharset()
	{
		return charset;
	}
	
	/**
	 * Sets the character set used for reading and writing the content of this FileDocument instance.
	 * 
	 * @param charset
	 *            the character set name.
	 */
	public void setCharset(String charset)
	{
		this.charset = charset;
	}
	
	/**
	 * Sets the new file source.
	 * 
	 * @param source the new file source
	 */
	public void setSource(FileEntry source)
	{
		if(AppLog.debugMode)
		{
			AppLog.logInfo("UpToDate: update last modified time [" + getLastModifiedOrZero() + "]");
		}
	    // A null argument keeps the current source and only re-records its modification time. Call
	    // this after saving so isUpToDate does not report the document's own write as an outside
	    // change.
	    if(source == null)
	    {
	    	// Keep the source, update last modified time.
	    	this.lastModified = getLastModifiedOrZero();
	    }
	    else
	    {
	    	this.source = source;
	    	this.lastModified = getLastModifiedOrZero();
	    }
    }
	
	/**
	 * Checks if the unsaved changes of this document should be saved. This is done by comparing current last modified time to the old recorded time.
	 * If they are the same, return true; otherwise return false.
	 * 
	 * @return true if the unsaved changes of this document should be saved, or false otherwise.
	 */
	public boolean isUpToDate()
	{
		if(AppLog.debugMode)
		{
			AppLog.logInfo("UpToDate: check result saving [" + this.saved + "] old [" + this.lastModified + "] new [" + getLastModifiedOrZero() + "]");
		}
		// While saved is set, the timestamp check is skipped.
		if(this.saved)
		{
			return true;
		}
		else
		{
			// Sources without a root path compare 0 with 0, so they always count as up to date.
			return this.lastModified == getLastModifiedOrZero();
		}
	}
	
	private long getLastModifiedOrZero()
	{
		if(this.source == null || this.source.getRootPath() == null)
		{
			return 0;
		}
		else
		{
			return this.source.getLastModified();
		}
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(!(o instanceof FileDocument))
		{
			return false;
		}
		else
		{
			FileDocument anotherDoc = (FileDocument)o;
			// Documents without a source never equal another document, only themselves.
			if(source == null || anotherDoc.source == null)
			{
				return false;
			}
			String path = source.getPath();
			return path != null && path.equals(anotherDoc.source.getPath());
		}
	}
	
	public String getRootPath()
	{
		return this.source != null ? this.source.getRootPath() : null;
	}
	
	/**
	 * @return the folder that holds this document's file on the device, or null when it has no local file
	 */
	public String getParentPath()
	{
		String rootPath = getRootPath();
		return rootPath != null ? new File(rootPath).getParent() : null;
	}
	
	public byte[] getData()
	{
		return this.data;
	}
	
	public void setData(byte[] data)
	{
		this.data = data;
	}
	
	public void setTag(String tag)
	{
		this.tag = tag;
	}
	
	public String getTag()
	{
		return this.tag;
	}

	public FileEntry getSource()
	{
		return this.source;
	}
	
	public void setLineSeparator(String lineSeparator)
	{
		this.lineSeparator = lineSeparator;
	}
	
	public String getLineSeparator()
	{
		return this.lineSeparator;
	}
	
	public void setSaved(boolean saved)
	{
		this.saved = saved;
	}
}
