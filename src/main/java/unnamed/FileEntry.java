/*
 * Abstracts one file or directory, local or remote, behind metadata, streaming, listing and upward
 * navigation through getParent. Callers can open streams, list children or walk up to the root
 * without knowing where the file lives.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface FileEntry
{
	long getLastModified();
	
	String getProtocol(Context context);
	
	boolean createChildFile(String filename) throws IOException;
	
	boolean isDirectory();
	
	boolean canWrite(Context context);
	
	InputStream openInputStream(Context context) throws IOException;
	
	String getName();
	
	OutputStream openOutputStream(Context context) throws IOException;
	
	// Gets the path of this file source
	String getPath();
	
	// Gets the URI for this content source
	String getUri();
	
	List<PathItem> getPathSegments();
	
	/**
	 * Null when no device-local file backs the entry; FileDocument then treats the modification
	 * time as 0.
	 */
	String getRootPath();
	
	FileEntry getParent();
	
	long getSize();
	
	List<FileEntry> listFiles() throws IOException;
}
