/*
 * Represents one Google Drive item as a FileEntry, using the Drive v2 REST API through
 * GoogleDriveUtils. A DriveFile is built for a folder id and a slash path. listFiles fetches its
 * children page by page, and parseItems builds child DriveFiles with name, size, date, folder flag
 * and download link already filled in. listFiles also stores the folder's id under its path in a
 * shared static cache, and getParent reads that cache to rebuild the parent, so a parent is found
 * only for a folder that was listed. Reads go through openInputStream, and onChunk uploads content
 * to the file's id.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Drive implementation of FileEntry
 */
public class DriveFile implements ChunkListener, FileEntry {
	private String fileId;
	private String path;
	private Context context;
	private String accountId;

	private Long lastModified;
	private Long size;
	private String name;
	private String downloadUrl;
	private Boolean folder;
	private String parentId;
	
	/**
	 * Shared by every instance. It maps "path_accountId" to a folder id: listFiles writes it and
	 * getParent reads it. For example, listing "/Docs" with id "x" for account "a" stores
	 * "/Docs_a" -> "x".
	 */
	private static Map<String, String> parentIdCache = new ArrayMap<String, String>();

    public DriveFile(Context ctx, String accountId, String resourceId, String path) {
    	this.context = ctx;
    	this.accountId = accountId;
    	// An empty or null path becomes "/", which isDirectory treats as the account's root
    	// folder.
    	this.path = path == null || path.length() == 0? "/" : path;

    	// A null or empty id falls back to "root". The API query in listFiles and getParent's stop
    	// check both use this value.
    	this.fileId = resourceId == null || resourceId.length() == 0? "root" : resourceId;
    }

    @Override
	public long getLastModified() {
		return lastModified == null? 0 : lastModified;
	}
    
    /* 
     * Get a flag indicating if this entry is a directory
     * @see unnamed.FileEntry#isDirectory()
     */
    @Override
	public boolean isDirectory() {
    	if("/".equals(path)){
    		// there is always file system root for each account
    		folder = true;
    	}
    	// When the folder state is unknown, the entry counts as a directory. Only parseItems sets
    	// the flag for non-root entries.
    	return folder != null? folder : true;
	}
    
    @Override
	public String getName() {
    	if(name == null){
    		// For example, "/Docs/a.txt" gives "a.txt". "/" gives an empty name, which
    		// getPathSegments shows as the drive icon.
    		int idx = path.lastIndexOf('/');
			if(idx >= 0){
				name = path.substring(idx + 1);
			}else{
				name = path;
			}
    	}
    	
		return name;
	}

	@Override
	public String getPath() {
		return DriveEntity.SCHEME + this.accountId + "%3A" + this.fileId + this.path;
	}
	
	@Override
	public String getUri() {
		if(path.startsWith("/")){
			return DriveEntity.SCHEME + path.substring(1);
		}else{
			return DriveEntity.SCHEME + path;
		}
	}

	@Override
	public List<PathItem> getPathSegments() {
		List<PathItem> segs = new ArrayList<PathItem>();
        // Walks up through getParent and inserts each entry at the front, so the list runs from
        // the top down to this entry. The walk stops at the first parent that cannot be resolved.
        for(FileEntry entry = this; entry != null; entry = entry.getParent()){
        	String name = entry.getName();
        	if(TextUtils.isEmpty(name)){
        		segs.add(0, new PathIconItem(R.drawable.ic_drive_24dp, entry.getPath()));
        	}else{
        		segs.add(0, new PathLabelItem(name, entry.getPath()));
        	}
        }
		return segs;
	}

	@Override
	public FileEntry getParent() {
		if("root".equals(fileId)){
			// the root folder has no parent.
			return null;
		}
		
		if(TextUtils.isEmpty(path) || "/".equals(path)){
			return null;
		}
		
		int idx = path.lastIndexOf('/');
		if(idx >= 0){
			// "/Docs/a.txt" gives "/Docs". "/Docs" gives "", which becomes "/".
			String parentPath = path.substring(0, idx);
			if(parentPath.length() == 0){
				parentPath = "/";
			}
			
			// Children built by parseItems already carry parentId. Other entries depend on the
			// parent folder having been listed before.
			if(parentId == null){
				// find parent id from cache
				parentId = parentIdCache.get(parentPath + "_" + accountId);
			}
			
			// Without an id, the parent cannot be addressed, so getPathSegments stops here.
			if(parentId == null){
				// there is no parent id, return null.
				return null;
			}
			return new DriveFile(context, accountId, parentId, parentPath);
		}
		
		return null;
	}

	@Override
	public long getSize() {
		return size == null? 0 : size;
	}

	@Override
	public List<FileEntry> listFiles() throws IOException{
		// Caches this folder's id so that entries whose path runs through it can rebuild it later
		// as their parent.
		parentIdCache.put(path + "_" + accountId, this.fileId);
		
		// Doubled single quotes are MessageFormat's escape for a literal quote. For id "x" the
		// query reads 'x' in parents and trashed = false.
		String query = MessageFormat.format("''{0}'' in parents and trashed = false", this.fileId);
		String q = Uri.encode(query);
		String listUrl = MessageFormat.format(GoogleDriveUtils.baseUrl + "/drive/v2/files?maxResults=1000&q={0}", q);
		String resp = GoogleDriveUtils.request(context, accountId, listUrl, null, null);
		
		ArrayList<FileEntry> items = new ArrayList<FileEntry>();
		try {
			JSONObject response = new JSONObject(resp);
			parseItems(items, response);
			
			// Keeps following nextPageToken until a page has none, and appends each page to the
			// same list. Any JSON error becomes an IOException.
			while(response.has("nextPageToken")){
				String pageTokenId = response.getString("nextPageToken");
				final String apiUrl = MessageFormat.format(GoogleDriveUtils.baseUrl + "/drive/v2/files?maxResults=1000&q={0}&pageToken={1}", q, Uri.encode(pageTokenId));
				resp = GoogleDriveUtils.request(context, accountId, apiUrl, null, null);
				response = new JSONObject(resp);
				parseItems(items, response);
			}
			
			return items;
		} catch (JSONException e) {
			throw new IOException("Error from Google Drive: ", e);
		}
	}

	private void parseItems(List<FileEntry> items, JSONObject listResponse) throws JSONException{
		JSONArray arr = listResponse.getJSONArray("items");
		for(int i = 0; i < arr.length(); i++){
			JSONObject child = arr.getJSONObject(i);
			String id = child.getString("id");
			String name = child.getString("title");
			// Avoids a double slash: "/" plus "a" gives "/a", and "/Docs" plus "a" gives
			// "/Docs/a".
			String parent = this.path.endsWith("/")? "" : "/"; 
			String path = this.path + parent + name;
			
			DriveFile file = new DriveFile(context, accountId, id, path);
			// Setting parentId directly lets the child's getParent work without the cache.
			file.parentId = this.fileId;
			file.name = name;
			
			// get folder type
			String filetype = child.getString("mimeType");
			file.folder = FOLDER_MIME_TYPE.equals(filetype);
			
			if(file.folder){
				file.size = 0l;
			}else{
				if(child.has("fileSize")){// fileSize may be missing
					file.size = child.getLong("fileSize");
				}else{
					// -1 marks a file whose size the response did not include. Folders get 0.
					file.size = -1l;
				}
			}
			
			String updateTime = child.getString("modifiedDate");
			file.lastModified = HttpUtils.parseDate(updateTime);
			
			if(!file.folder){
				if(child.has("downloadUrl")){
					file.downloadUrl = child.getString("downloadUrl");
				}
				
				// Without a direct link, the item's exportLinks are scanned for a converted
				// download.
				if(file.downloadUrl == null && child.has("exportLinks")){
					JSONObject exportLinks = child.getJSONObject("exportLinks");
					if(exportLinks != null){
						// no downloadUrl, so this may be a Google apps document
						String ext = getExportExtension(filetype);
						JSONArray names = exportLinks.names();
						for(int j = 0; j < names.length(); j++){
							String fmt = names.getString(j);
							String link = exportLinks.getString(fmt);
							if(link == null){
								continue;
							}
							// If no extension is known, the first link is taken. Otherwise the
							// first link ending in the extension is taken, for example "xlsx" for
							// a spreadsheet. If no link matches, downloadUrl stays null.
							if(ext == null){
								file.downloadUrl = link;
								break;
							}
							if((link).endsWith(ext)){
								file.downloadUrl = link;
								break;
							}
						}
					}
				}
			}

			items.add(file);
		}
	}
	
	/**
	 * Gives the suffix that parseItems looks for in export links, or null when any link will do.
	 */
	private String getExportExtension(String mimeType){
		if(GOOGLE_DOCS_MIMETYPE.equals(mimeType) || GOOGLE_DOCS_KIX_MIMETYPE.equals(mimeType)){
			return "docx";
		}else if(GOOGLE_SLIDES_MIMETYPE.equals(mimeType)){
			return "ppt";
		}else if(GOOGLE_SHEETS_MIMETYPE.equals(mimeType)){
			return "xlsx";
		}else if(GOOGLE_DRAWINGS_MIMETYPE.equals(mimeType)){
			return "png";
		}else{
			return null;
		}
	}

	@Override
	public InputStream openInputStream(Context ctx) throws IOException {
		// Entries not built by parseItems have no link yet, so the file's metadata is fetched to
		// get one. A parse failure is logged only in debug mode.
		if(downloadUrl == null && this.fileId != null){
			String getFileUrl = MessageFormat.format(GoogleDriveUtils.baseUrl + "/drive/v2/files/{0}", this.fileId);
			String resp = GoogleDriveUtils.request(ctx, accountId, getFileUrl, null, null);
			if(resp != null){
				JSONObject json;
				try {
					json = new JSONObject(resp);
					downloadUrl = json.optString("downloadUrl");
				} catch (JSONException e) {
					if(AppLog.debugMode) {
						AppLog.logException("Error when parse json response: " + resp, e, new Object[0]);
					}
				}
			}
		}
		
		if(downloadUrl == null){
			throw new IOException("Error when retrieve stream from Google Drive file, download link is null.");
		}
		
		return GoogleDriveUtils.openStream(ctx, accountId, downloadUrl);
	}

	@Override
	public OutputStream openOutputStream(Context ctx){
		// currently not support
		throw new UnsupportedOperationException();
	}

	@Override
	public void onChunk(InputStream in, final int chunk) throws IOException {
		// Each chunk is sent to the same upload URL for this file id, and the chunk number is not
		// used. A status outside the success range becomes an IOException.
		final String apiUrl = MessageFormat.format(GoogleDriveUtils.baseUrl + "/upload/drive/v2/files/{0}", fileId) ;
		final int status = GoogleDriveUtils.upload(context, accountId, apiUrl, in);
		if(!HttpUtils.isSuccessCode(status)){
			throw new IOException("Error when uploading file to Google Drive with status code: " + status);
		}
	}
	
    @Override
    public boolean createChildFile(String filename) throws IOException {
    	if(fileId == null){
    		throw new IOException("Create drive file failed, no parent resource id.");
    	}
    	// '{' and '}' are MessageFormat's literal braces, and JSONObject.quote escapes the name.
    	// "a.txt" under "x" gives {"title":"a.txt","parents":[{"id": "x"}]}.
    	String data = MessageFormat.format("'{'\"title\":{0},\"parents\":['{'\"id\": \"{1}\"'}']'}'", JSONObject.quote(filename), fileId);
    	String apiUrl = GoogleDriveUtils.baseUrl + "/drive/v2/files";
    	String resp = GoogleDriveUtils.post(context, accountId, apiUrl, data);
    	// Returns true only when the reply parses and contains an id. A null reply gives false.
    	if(resp != null){
			try {
				JSONObject json = new JSONObject(resp);
				return json.has("id");
			} catch (JSONException e) {
				throw new IOException("Error from Google Drive: ", e);
			}
    	}
    	
    	return false;
    }

    @Override
	public String getProtocol(final Context ctx) {
		return "Google Drive";
	}

	@Override
	public boolean canWrite(final Context ctx) {
        return true;
	}

    @Override
	public String getRootPath() {
		return null;
	}
    
	/**
	 * Package-visible, unlike the Google app types below, which only getExportExtension uses.
	 */
	final static String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
	final static String GOOGLE_DOCS_MIMETYPE = "application/vnd.google-apps.document";
    private final static String GOOGLE_DOCS_KIX_MIMETYPE = "application/vnd.google-apps.kix";
    private final static String GOOGLE_SLIDES_MIMETYPE = "application/vnd.google-apps.presentation";// ppt
    private final static String GOOGLE_SHEETS_MIMETYPE = "application/vnd.google-apps.spreadsheet";// xlsx
    private final static String GOOGLE_DRAWINGS_MIMETYPE = "application/vnd.google-apps.drawing";// png
}
