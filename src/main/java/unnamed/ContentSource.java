package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * FileEntry over a single content:// or file:// Uri, read and written through the
 * ContentResolver. Its URI is the Uri string, and so is its path, but for a file Uri, whose path and
 * root path are the file's. It has no parent and no children.
 */
public class ContentSource implements FileEntry
{
	private final Context context;
	private final Uri uri;

	public ContentSource(Context context, Uri uri)
	{
		this.context = context;
		this.uri = uri;
	}

	/**
	 * For a content Uri, the provider's last-modified column, or 0 when it has none.
	 */
	public long getLastModified()
	{
		if(getRootPath() != null)
		{
			return new File(getRootPath()).lastModified();
		}
		String time = queryColumn(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
		return time == null ? 0 : Long.parseLong(time);
	}

	public String getProtocol(Context context)
	{
		return uri.getScheme();
	}

	/**
	 * A single document holds no files, so nothing is created.
	 */
	public boolean createChildFile(String filename) throws IOException
	{
		return false;
	}

	public boolean isDirectory()
	{
		return false;
	}

	/**
	 * A file Uri asks the file; a content Uri is taken as writable, and a refused write shows
	 * when the output stream is opened.
	 */
	public boolean canWrite(Context context)
	{
		if(getRootPath() != null)
		{
			return new File(getRootPath()).canWrite();
		}
		return true;
	}

	public InputStream openInputStream(Context context) throws IOException
	{
		InputStream input = context.getContentResolver().openInputStream(uri);
		if(input == null)
		{
			throw new IOException("Input stream cannot be opened from: " + uri);
		}
		return input;
	}

	/**
	 * The display name the provider gives, else the last segment of the Uri.
	 */
	public String getName()
	{
		String name = queryColumn(OpenableColumns.DISPLAY_NAME);
		if(name == null)
		{
			name = uri.getLastPathSegment();
		}
		return name == null ? uri.toString() : name;
	}

	/**
	 * Opened with mode "wt", so the old content is truncated.
	 */
	public OutputStream openOutputStream(Context context) throws IOException
	{
		OutputStream output = context.getContentResolver().openOutputStream(uri, "wt");
		if(output == null)
		{
			throw new IOException("Output stream cannot be opened from: " + uri);
		}
		return output;
	}

	/**
	 * The file path of a file Uri, as SourceResolver reads a "file://" path back as that local
	 * file, so both forms of one file are equal documents; the Uri string for a content Uri.
	 */
	public String getPath()
	{
		return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : uri.toString();
	}

	public String getUri()
	{
		return uri.toString();
	}

	public List<PathItem> getPathSegments()
	{
		List<PathItem> list = new ArrayList<PathItem>();
		list.add(new PathLabelItem(getName(), getPath()));
		return list;
	}

	/**
	 * The file path of a file Uri; null for a content Uri.
	 */
	public String getRootPath()
	{
		return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : null;
	}

	public FileEntry getParent()
	{
		return null;
	}

	/**
	 * For a content Uri, the provider's size column, or 0 when it has none.
	 */
	public long getSize()
	{
		if(getRootPath() != null)
		{
			return new File(getRootPath()).length();
		}
		String size = queryColumn(OpenableColumns.SIZE);
		return size == null ? 0 : Long.parseLong(size);
	}

	public List<FileEntry> listFiles() throws IOException
	{
		return new ArrayList<FileEntry>();
	}

	/**
	 * Reads one column of a content Uri's row. Null for a file Uri, a missing row, column or
	 * value, or a provider that refuses the query.
	 */
	private String queryColumn(String column)
	{
		if(!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
		{
			return null;
		}
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(uri, new String[] {column}, null, null, null);
			if(cursor != null && cursor.moveToFirst())
			{
				int index = cursor.getColumnIndex(column);
				if(index >= 0 && !cursor.isNull(index))
				{
					return cursor.getString(index);
				}
			}
		}
		catch(SecurityException | IllegalArgumentException e)
		{
			Log.w("com.example.notepad", "Error when query " + column + " of " + uri, e);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
}
