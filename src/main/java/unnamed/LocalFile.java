/*
 * Adapts a java.io.File to FileEntry, passing metadata and streams straight to the file. Because
 * getRootPath returns the path, FileDocument tracks the real modification time of local documents
 * and can report a parent folder. Path segments come from splitting the path string rather than
 * walking parents.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalFile implements FileEntry
{
	private File file;
	
	public LocalFile(File file)
	{
		this.file = file;
	}
	
	public long getLastModified()
	{
		return this.file.lastModified();
	}
	
	public boolean createChildFile(String filename) throws IOException
	{
		return new File(this.file, filename).createNewFile();
	}
	
	public boolean isDirectory()
	{
		return this.file.isDirectory();
	}
	
	public String getProtocol(Context context)
	{
		return "file";
	}
	
	public String getName()
	{
		return this.file.getName();
	}
	
	public String getUri()
	{
		return getPath();
	}
	
	public String getRootPath()
	{
		return getPath();
	}
	
	public String getPath()
	{
		return this.file.getPath();
	}
	
	public FileEntry getParent()
	{
		File parentFile = this.file.getParentFile();
		return parentFile != null ? new LocalFile(parentFile) : null;
	}
	
	public long getSize()
	{
		return this.file.length();
	}
	
	public boolean canWrite(Context context)
	{
		// On API 23 and later, a path under the external storage root counts as writable even when
		// File.canWrite reports false.
		boolean canWrite = this.file.canWrite();
		if(canWrite)
		{
			return true;
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Android M
			String externalPath = FileUtils.getExternalStoragePath(context);
			// Writable only if in external storage
			if(!TextUtils.isEmpty(externalPath) && getPath().startsWith(externalPath))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	public List<FileEntry> listFiles()
	{
		return LocalFileLister.list(this);
	}
	
	public InputStream openInputStream(Context context) throws FileNotFoundException
	{
		return new FileInputStream(file);
	}
	
	public OutputStream openOutputStream(Context context) throws FileNotFoundException
	{
		// FileOutputStream truncates an existing file, so the caller must write the whole content.
		return new FileOutputStream(file);
	}
	
	public List<PathItem> getPathSegments()
	{
		return buildSegments(this);
	}
	
	// Splits the path into one segment per directory, each with its cumulative path
	static List<PathItem> buildSegments(FileEntry entry)
	{
		String path = entry.getPath();
		List<PathItem> list = new ArrayList<PathItem>();
		// split drops trailing empty strings, so a trailing slash adds no segment; "/sdcard/a"
		// splits into "", "sdcard", "a", giving (/, /), (sdcard, /sdcard), (a, /sdcard/a).
		if(path.equals("/"))
		{
			list.add(new PathLabelItem("/", "/"));
			return list;
		}
		String[] parts = path.split("/");
		int length = parts.length;
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < length; i++)
		{
			String part = parts[i];
			// Only a leading empty part, from an absolute path, becomes the root item; other parts
			// are appended after a slash, so a relative "a/b" gives paths "/a" and "/a/b".
			if(i == 0 && part.length() == 0)
			{
				list.add(new PathLabelItem("/", "/"));
			}
			else
			{
				builder.append("/");
				builder.append(part);
				list.add(new PathLabelItem(part, builder.toString()));
			}
		}
		return list;
	}
}
