/*
 * Represents a OneDrive file or folder by its Live resource id and a slash path, and acts on it
 * through the LiveConnectClient that SkyDriveClientProvider supplies. listFiles fetches a folder's
 * children and records that folder's id in a static map keyed by path and user id. When parentId
 * isn't set, getParent and onChunk read that map back to find the parent folder's id. Reads open
 * the content address with the session's access token through HttpUtils; writes happen only as
 * whole-stream uploads in onChunk and as empty-file creation.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.OverwriteOption;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneDriveFile implements ChunkListener, FileEntry {

    private String path;
    private String resourceId;
    private String parentId;
    /**
     * Boxed so an unset value counts as a directory in isDirectory; set from the id prefix
     * "folder." or the root id.
     */
    private Boolean folder;
    private Long modifiedTime;
    private Long size;
    private String fileName;
    @SuppressLint("SimpleDateFormat")
    private static DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    /**
     * Maps "path_userId" to a resource id, e.g. "/Docs_u" to the id of /Docs. listFiles fills it,
     * and the user id keeps equal paths of two accounts apart.
     */
    private static Map<String, String> resourceIdByPath = new ArrayMap<String, String>();

    private SkyDriveClientProvider account;

    /** The Live REST address file contents are read from; property "com.microsoft.live.baseUrl" points it elsewhere. */
    public static String contentBaseUrl = System.getProperty("com.microsoft.live.baseUrl", "https://apis.live.net/v5.0/");


    /**
     * A null resource id means the root "me/skydrive", which is a folder; a null or empty path
     * becomes "/".
     */
    public OneDriveFile(SkyDriveClientProvider account, String resourceId, String path) {
        this.account = account;
        if (resourceId == null) {
            this.resourceId = "me/skydrive";
            folder = true;
        } else {
            this.resourceId = resourceId;
            folder = resourceId.startsWith("folder.") || "me/skydrive".equals(resourceId);
        }
        this.path = TextUtils.isEmpty(path) ? "/" : path;
    }

    @Override
    public String getProtocol(Context ctx) {
        return "OneDrive";
    }

    @Override
    public boolean canWrite(Context ctx) {
        return true;
    }

    @Override
    public long getLastModified() {
        return modifiedTime == null ? 0 : modifiedTime;
    }

    @Override
    public boolean isDirectory() {
        return folder == null ? true : folder;
    }

    @Override
    public String getName() {
        // Caches the last path segment, e.g. "/Docs/a.txt" gives "a.txt" and "/" gives the empty
        // name that getPathSegments treats as the root.
        if (fileName == null) {
            int indexOf = path.lastIndexOf('/');
            if (indexOf >= 0) {
                fileName = path.substring(indexOf + 1);
            } else {
                fileName = path;
            }
        }
        return fileName;
    }

    @Override
    public String getPath() {
        StringBuilder path = new StringBuilder();
        path.append("onedrive://");
        OneDriveAccount acc = account.getSettings();
        if (acc != null) {
            path.append(acc.userId);
        }
        if (this.resourceId != null && !"me/skydrive".equals(this.resourceId)) {
            path.append("%3A").append(this.resourceId);
        }
        if (this.path.startsWith("/")) {
            path.append(this.path);
        } else {
            path.append("/").append(this.path);
        }
        return path.toString();
    }

    @Override
    public String getUri() {
        if (path.startsWith("/")) {
            return "onedrive://" + path.substring(1);
        }
        return "onedrive://" + path;
    }

    @Override
    public String getRootPath() {
        return null;
    }

    @Override
    public List<PathItem> getPathSegments() {
        List<PathItem> segments = new ArrayList<PathItem>();
        FileEntry file = this;
        // Walks up with getParent and prepends each level, so the list runs from the top known
        // ancestor down to this file; the root, whose name is empty or "/", gets the OneDrive
        // icon. The walk stops at the first parent whose id is unknown.
        while (file != null) {
            String fName = file.getName();
            if (TextUtils.isEmpty(fName) || "/".equals(fName)) {
                segments.add(0, new PathIconItem(R.drawable.ic_onedrive_24dp, file.getPath()));
            } else {
                segments.add(0, new PathLabelItem(fName, file.getPath()));
            }
            file = file.getParent();
        }
        return segments;
    }

    @Override
    public FileEntry getParent() {
        if ("me/skydrive".equals(resourceId)) {
            return null;
        } else if (TextUtils.isEmpty(path) || "/".equals(path)) {
            return null;
        } else {
            int indexOf = path.lastIndexOf('/');
            if (indexOf < 0) {
                return null;
            }
            // For "/Docs" the slash sits at index 0, leaving an empty string that is mapped to
            // "/"; for "/Docs/a.txt" the parent path is "/Docs".
            String parentPath = path.substring(0, indexOf);
            if (parentPath.length() == 0) {
                parentPath = "/";
            }
            // When listFiles didn't set it, the id is looked up in the cache, which holds it only
            // if the parent folder was listed for the same user.
            if (parentId == null && account.getSettings() != null) {
                parentId = resourceIdByPath.get(parentPath + "_" + account.getSettings().userId);
            }
            if (parentId == null) {
                // Without a known id no parent can be built, so callers see this file as
                // top-level.
                return null;
            }
            return new OneDriveFile(account, parentId, parentPath);
        }
    }

    @Override
    public long getSize() {
        return size == null ? 0 : size;
    }

    @Override
    public List<FileEntry> listFiles() throws IOException {
        if (resourceId == null) {
            throw new IOException("Error when list files for OneDrive, resource id is null.");
        }
        OneDriveAccount acc = account.getSettings();
        if (acc == null) {
            throw new IOException("Error when list files for OneDrive, account is null.");
        }
        LiveConnectClient client = account.getLiveClient();
        if (client == null) {
            throw new IOException("Error when list files for OneDrive, LiveConnectClient can not be initialized.");
        }
        // Registered before the request so that later uploads into this folder can resolve it as
        // their parent.
        resourceIdByPath.put(path + "_" + acc.userId, resourceId);
        try {
            // The JSON response holds the children under "data"; an "error" object becomes an
            // IOException through checkError.
            LiveOperation op = client.get(resourceId + "/files");
            JSONObject result = op.getResult();
            String error = checkError(result);
            if (error != null) {
                throw new IOException(error);
            } else {
                List<FileEntry> res = new ArrayList<FileEntry>();
                JSONArray files = result.optJSONArray("data");
                for (int i = 0; i < files.length(); i++) {
                    JSONObject obj = files.optJSONObject(i);
                    String id = obj.optString("id");
                    String name = obj.optString("name");
                    // Joins with a single slash, e.g. "/" plus "a.txt" gives "/a.txt" and "/Docs"
                    // plus "a.txt" gives "/Docs/a.txt".
                    OneDriveFile item = new OneDriveFile(account, id, path + (path.endsWith("/") ? "" : "/") + name);
                    item.fileName = name;
                    item.resourceId = id;
                    item.folder = item.resourceId.startsWith("folder.") || "me/skydrive".equals(item.resourceId);

                    String time = obj.optString("updated_time");
                    try {
                        // An updated_time that doesn't match the pattern is logged and stored as
                        // 0, the same value getLastModified reports when no time is set.
                        item.modifiedTime = isoDateFormat.parse(time).getTime();
                    } catch (ParseException e) {
                        AppLog.logError("Error when convert time " + time + " using ISO8601 format.");
                        item.modifiedTime = 0l;
                    }
                    item.size = obj.optLong("size");
                    if (resourceId != null) {
                        // parent id
                        item.parentId = resourceId;
                    } else {
                        // parent id
                        Object parentId = result.opt("parent_id");
                        item.parentId = parentId == null || parentId == JSONObject.NULL ? null : parentId.toString();
                    }
                    res.add(item);
                }
                return res;
            }
        } catch (LiveOperationException e) {
            throw new IOException("Error when list files for OneDrive: ", e);
        }
    }

    /**
     * Returns "code: message" from the "error" object, e.g. code "x" and message "y" give "x: y",
     * or null when there is no "error" key.
     */
    private String checkError(JSONObject result) {
        if (result.has("error")) {
            JSONObject error = result.optJSONObject("error");
            String message = error.optString("message");
            String code = error.optString("code");
            return code + ": " + message;
        } else {
            return null;
        }
    }

    @Override
    public InputStream openInputStream(Context ctx) throws IOException {
        LiveConnectClient lc = account.getLiveClient();
        if (lc == null || resourceId == null) {
            throw new IOException(lc == null ? "LiveConnectClient can not be initialized." : "Resource id is null.");
        }
        // MessageFormat fills {0} with the resource id and {1} with the session's access token,
        // e.g. id "file.1" gives contentBaseUrl + "file.1/content?access_token=" plus the token.
        String path = contentBaseUrl + "{0}/content?access_token={1}";
        String req = MessageFormat.format(path, resourceId, lc.getSession().getAccessToken());
        // API level 21 and up use HttpUtils.openStream; older devices use HttpUtils.httpGetStream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return HttpUtils.openStream(req, null);
        }
        return HttpUtils.httpGetStream(req, null);
    }

    @Override
    public OutputStream openOutputStream(Context ctx) throws IOException {
        // Writes go through onChunk instead, which uploads a whole stream in one request.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean createChildFile(String name) throws IOException {
        LiveConnectClient lc = account.getLiveClient();
        if (lc == null || resourceId == null) {
            // With no client or no id nothing can be created, and this is reported as false rather
            // than as an exception.
            return false;
        }
        try {
            // Uploads an empty stream of length 0 into this folder with DoNotOverwrite; any error
            // in the result is thrown as an IOException.
            LiveOperation up = lc.upload(resourceId, name, 0, new ByteArrayInputStream(new byte[]{}), OverwriteOption.DoNotOverwrite);
            JSONObject result = up.getResult();
            String error = checkError(result);
            if (error != null) {
                throw new IOException(error);
            } else {
                return true;
            }
        } catch (LiveOperationException e) {
            throw new IOException("Error when create OneDrive file: " + name, e);
        }
    }

    @Override
    public void onChunk(InputStream stream, int len) throws IOException {
        // An unset parent id is derived from the path and the listFiles cache, e.g. "/Docs/a.txt"
        // looks up "/Docs_" plus the user id; a root path with no parent id set fails below.
        if (this.parentId == null && !TextUtils.isEmpty(this.path) && !"/".equals(this.path)) {
            int indexOf = this.path.lastIndexOf('/');
            if (indexOf >= 0) {
                String parentPath = this.path.substring(0, indexOf);
                if (parentPath.length() == 0) {
                    parentPath = "/";
                }
                if (account.getSettings() != null) {
                    this.parentId = resourceIdByPath.get(parentPath + "_" + account.getSettings().userId);
                }
            }
        }
        if (parentId == null) {
            throw new IOException("File " + getName() + " has not been uploaded to OneDrive. Parent resource id is null.");
        }
        LiveConnectClient lc = account.getLiveClient();
        if (lc == null) {
            throw new IOException("File " + getName() + " has not been uploaded to OneDrive. LiveConnectClient can not be initialized.");
        }
        String parent = parentId;
        try {
            String fileExtension = FileUtils.getFileExtension(getName());
            String ext = fileExtension;
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            // The MIME type comes from the extension of getName(); image types add the
            // downsize_photo_uploads=false query to the upload target.
            if (mimeType != null && mimeType.startsWith("image/")) {
                parent = parentId + "?downsize_photo_uploads=false";
            }
            // Sends len bytes from stream as a file named getName() in the parent folder, with
            // Overwrite set.
            LiveOperation up = lc.upload(parent, getName(), len, stream, OverwriteOption.Overwrite);
            JSONObject result = up.getResult();
            String error = checkError(result);
            if (error != null) {
                throw new IOException(error);
            } else {
                String resId = result.optString("id");
                if (resId == null) {
                    throw new IOException("File " + getName() + " has not been uploaded to OneDrive. No resourceId received.");
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory during the upload is turned into an IOException after
            // requesting a collection, so callers handle it like any other upload failure.
            System.gc();
            throw new IOException("File " + getName() + " has not been uploaded to OneDrive. File size is too big that cause out of memory error.");
        } catch (LiveOperationException e) {
            throw new IOException("File " + getName() + " has not been uploaded to OneDrive.", e);
        }
    }

}
