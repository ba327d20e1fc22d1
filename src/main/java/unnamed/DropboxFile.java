/*
 * Represents a Dropbox path or item as a FileEntry, backed by the Dropbox v2 SDK session that
 * DropboxSessions holds under a key. Entries made with the public constructor hold only a path.
 * listFiles creates children that hold the server Metadata, and getFullPath prefers that metadata
 * path, so type, size and date are known only for listed children. Reads download by path, onChunk
 * overwrites the file at the path, and createChildFile uploads an empty file.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

import lombok.SneakyThrows;

/**
 * Dropbox implementation of FileEntry
 */
public class DropboxFile implements ChunkListener, FileEntry {
	private String path;
	private DropboxSessions.SessionEntry client;
	private Metadata entry;

	/**
	 * Looks up the session by key. An empty path becomes the root "/".
	 */
	public DropboxFile(String key, String path) {
		this.client = DropboxSessions.getSession(key);
		
		this.path = TextUtils.isEmpty(path) ? "/" : path;
	}
	
	/**
	 * Used for listed children, which share the parent's session and take their path from the
	 * metadata.
	 */
	private DropboxFile(DropboxSessions.SessionEntry client, Metadata entry) {
		this.client = client;
		this.entry = entry;
	}
	
	private String getFullPath(){
		return entry == null? this.path : entry.getPathDisplay();
	}

	@Override
	public long getLastModified() {
		// Files return the server modified time in milliseconds. Folders return -1, and path-only
		// entries return 0.
		if(entry instanceof FileMetadata){
			FileMetadata fe = (FileMetadata)entry;
			return fe.getServerModified().getTime();
		}else if(entry instanceof FolderMetadata){
			return -1;
		}
		
		return 0;
	}

	/**
	 * Get a flag indicating if this entry is a directory
	 */
	@Override
	public boolean isDirectory() {
		// Path-only entries, including the root and every parent from getParent, report false
		// because they have no metadata.
		return entry instanceof FolderMetadata;
	}

	@Override
	public String getName() {
		if(entry != null){
			return entry.getName();
		}
		// The root is named "/", which getPathSegments shows as the Dropbox icon.
		if (path.length() == 0 || "/".equals(path)) {
			return "/";
		} else {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	@Override
	public String getPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(DropboxEntity.SCHEME).append(client.getKey());
		String ep = this.getFullPath();
		if (ep.startsWith("/")) {
			sb.append(ep);
		} else {
			sb.append("/").append(ep);
		}
		return sb.toString();
	}

	@Override
	public String getUri(){
		String ep = this.getFullPath();
		if (ep.startsWith("/")) {
			return DropboxEntity.SCHEME + ep.substring(1);
		} else {
			return DropboxEntity.SCHEME + ep;
		}
	}

	@Override
	public List<PathItem> getPathSegments() {
		List<PathItem> segs = new ArrayList<PathItem>();
        for(FileEntry entry = this; entry != null; entry = entry.getParent()){
        	String name = entry.getName();
        	if(TextUtils.isEmpty(name) || "/".equals(name)){
        		segs.add(0, new PathIconItem(R.drawable.ic_dropbox_24dp, entry.getPath()));
        	}else{
        		segs.add(0, new PathLabelItem(name, entry.getPath()));
        	}
        }
		return segs;
	}

	@Override
	public FileEntry getParent() {
		// "/a/b" gives the parent "/a". "/a" gives "", which the constructor turns into "/". "/"
		// has length 1, so it ends the chain.
		if(this.getFullPath().length() > 1){
			String parentPath = this.getFullPath().substring(0, this.getFullPath().lastIndexOf('/'));
			return new DropboxFile(client.getKey(), parentPath);	
		}else{
			return null;//Root Folder
		}
	}

	@Override
	public long getSize() {
		if(entry instanceof FileMetadata){
			FileMetadata fe = (FileMetadata) entry;
			return fe.getSize();
		}else {
			return 0;
		}
	}

	@Override
	public List<FileEntry> listFiles() throws IOException{
		try {
			List<FileEntry> list = new ArrayList<FileEntry>();
			
			String rep = this.getFullPath();
			// The root is passed to the SDK as an empty path.
			if("/".equals(rep)){
				rep = "";
			}
			ListFolderResult root = client.getSession().files().listFolder(rep);
			for(Metadata dropboxEntry : root.getEntries()){
				// Deleted entries are skipped here and on every later page.
				if(dropboxEntry instanceof DeletedMetadata){
					continue;
				}
				list.add(new DropboxFile(client, dropboxEntry));
			}
			
			// Follows the result cursor until the server reports no more entries.
			while(root.getHasMore()) {
				root = client.getSession().files().listFolderContinue(root.getCursor());
				for (Metadata dropboxEntry : root.getEntries()) {
					if (dropboxEntry instanceof DeletedMetadata) {
						continue;
					}
					list.add(new DropboxFile(client, dropboxEntry));
				}
			}
			
			return list;
		} catch (DbxException e) {
			throw new IOException("Error from dropbox: ", e);
		}
	}

	@Override
	public InputStream openInputStream(Context ctx) throws IOException {
		try {
			return client.getSession().files().download(this.getFullPath()).getInputStream();
		} catch (DbxException e) {
			throw new IOException("Error when retrieve file from dropbox path: " + this.getFullPath(), e);
		}
	}

	@Override
	public OutputStream openOutputStream(Context ctx) {
    	// not supported
    	throw new UnsupportedOperationException();
	}

	@Override
	@SneakyThrows
	public boolean createChildFile(String filename){
		try {
			// "/" with "a.txt" gives "/a.txt", and "/docs" gives "/docs/a.txt". An empty stream
			// creates a zero-byte file.
			String rep = ("/".equals(this.getFullPath()) ? "" : this.getFullPath()) + "/" + filename;
			client.getSession().files().upload(rep).uploadAndFinish(new ByteArrayInputStream(new byte[0]));
			return true;
		} catch (DbxException e) {
			throw new IOException("Error when create dropbox file: " + this.getFullPath(), e);
		}
	}

	@Override
	@SneakyThrows
	public void onChunk(InputStream in, final int chunk) {
		try {
			// Each call replaces the whole file at this path with the stream, and the chunk number
			// is not used.
			client.getSession().files().uploadBuilder(this.getFullPath()).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
		} catch (DbxException e) {
			throw new IOException("Error when saving file to dropbox path: " + this.getFullPath(), e);
		}
	}

	@Override
	public String getProtocol(final Context ctx) {
		return "Dropbox";
	}

	@Override
	public boolean canWrite(final Context ctx) {
        return true;
	}

	@Override
	public String getRootPath() {
		return null;
	}
}
