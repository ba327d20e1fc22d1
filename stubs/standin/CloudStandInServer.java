// Stand-in for the cloud servers the app talks to, which can't be reached here: Dropbox API v2
// (api.dropboxapi.com / content.dropboxapi.com, as the Dropbox Java SDK calls them), Google Drive
// v2 (www.googleapis.com/drive/v2 and /upload/drive/v2, as GoogleDriveUtils and DriveFile call
// them) and Microsoft Live Connect v5 for OneDrive (apis.live.net/v5.0). One local HTTP server on
// 127.0.0.1 serves all three over a folder it is given: listings, downloads and uploads are real
// reads and writes of that folder. Only the JDK's HttpServer and org.json are used.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local server standing in for Dropbox, Google Drive and OneDrive (Live v5) over one folder.
 * {@link #start(File)} binds 127.0.0.1 on a free port and returns the base URL
 * ("http://127.0.0.1:port"); clients put that in place of the real scheme and host and keep the
 * paths. Every Dropbox and Drive request must carry {@link #TOKEN}, as "Authorization: Bearer" or as
 * the access_token query parameter; others get 401. Live requests need a token of any value.
 */
public class CloudStandInServer {

    /** The one access token the server accepts, for all three services. */
    public static final String TOKEN = "stand-in-access-token";

    /** The account's display name (Dropbox name.display_name, Drive about name, Live me name). */
    public static final String DISPLAY_NAME = "Stand-in User";

    /** The account's e-mail address. */
    public static final String EMAIL = "stand-in.user@example.com";

    /** The OneDrive (Live) user id returned by "me"; also part of every OneDrive id. */
    public static final String LIVE_USER_ID = "5a1d0c3e9b7f4268";

    /** The Dropbox account id (the SDK wants exactly 40 characters). */
    public static final String DROPBOX_ACCOUNT_ID = "dbid:AAStandInAccount0000000000000000000";

    /** Most entries one listing page holds (Dropbox list_folder, Drive files); smaller client limits win. */
    public static final int PAGE_SIZE = 3;

    static final String DRIVE_FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private HttpServer server;
    private ExecutorService executor;
    private File root;
    private String baseUrl;
    private final Object lock = new Object();

    /**
     * Starts serving the given folder on 127.0.0.1 at a free port.
     *
     * @return the base URL, "http://127.0.0.1:port"
     */
    public String start(File root) throws IOException {
        this.root = root.getCanonicalFile();
        if (!this.root.isDirectory() && !this.root.mkdirs()) {
            throw new IOException("Can not create folder " + root);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    /** The port, once started. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL, once started. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Stops the server and its threads. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    // ------------------------------------------------------------------ dispatch

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (path.startsWith("/2/")) {
                if (!authorized(ex, query)) {
                    sendJson(ex, 401, dropboxError("invalid_access_token/", new JSONObject().put(".tag", "invalid_access_token")));
                    return;
                }
                synchronized (lock) {
                    dropbox(ex, path.substring("/2/".length()));
                }
            } else if (path.startsWith("/drive/v2/") || path.startsWith("/upload/drive/v2/")) {
                if (!authorized(ex, query)) {
                    sendJson(ex, 401, driveError(401, "authError", "Invalid Credentials"));
                    return;
                }
                synchronized (lock) {
                    drive(ex, method, path, query);
                }
            } else if (path.startsWith("/v5.0/")) {
                // The Live SDK stand-in signs in with random tokens: any token is accepted here.
                if (ex.getRequestHeaders().getFirst("Authorization") == null && !query.containsKey("access_token")) {
                    sendJson(ex, 401, liveError("request_token_invalid", "The access token isn't valid."));
                    return;
                }
                synchronized (lock) {
                    live(ex, method, path.substring("/v5.0/".length()), query);
                }
            } else {
                sendText(ex, 404, "Unknown endpoint " + path);
            }
        } catch (JSONException e) {
            sendText(ex, 400, "Bad JSON: " + e.getMessage());
        } catch (RuntimeException e) {
            sendText(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private boolean authorized(HttpExchange ex, Map<String, String> query) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.equals("Bearer " + TOKEN)) {
            return true;
        }
        return TOKEN.equals(query.get("access_token"));
    }

    // ------------------------------------------------------------------ Dropbox API v2

    private void dropbox(HttpExchange ex, String route) throws IOException, JSONException {
        if ("users/get_current_account".equals(route)) {
            readBody(ex);
            sendJson(ex, 200, dropboxAccount());
        } else if ("files/list_folder".equals(route)) {
            JSONObject arg = new JSONObject(readBodyText(ex));
            File dir = dropboxResolve(arg.getString("path"));
            if (dir == null) {
                sendJson(ex, 409, dropboxError("path/malformed_path/", pathError("malformed_path")));
            } else if (!dir.exists()) {
                sendJson(ex, 409, dropboxError("path/not_found/", pathError("not_found")));
            } else if (!dir.isDirectory()) {
                sendJson(ex, 409, dropboxError("path/not_folder/", pathError("not_folder")));
            } else {
                // A page holds at most PAGE_SIZE (3) entries however high the requested limit, far
                // fewer than Dropbox returns, so a client sees a folder of 7 entries only by
                // following has_more through list_folder/continue: 3, then 3, then 1.
                int limit = Math.min(PAGE_SIZE, arg.optInt("limit", PAGE_SIZE));
                sendJson(ex, 200, dropboxPage(relative(dir), arg.optBoolean("recursive", false), 0, limit));
            }
        } else if ("files/list_folder/continue".equals(route)) {
            JSONObject arg = new JSONObject(readBodyText(ex));
            JSONObject cursor;
            try {
                // The cursor here is only base64 of the folder, recursive flag, offset and limit,
                // and continue re-applies that offset to a fresh sorted listing; Dropbox's cursor
                // tracks changes instead. Here a file added or removed ahead of the offset between
                // pages shifts entries so some are skipped or repeated, and a cursor from a
                // finished listing reports no changes, only entries that now sort past the old
                // end.
                cursor = new JSONObject(new String(decodeBase64Url(arg.getString("cursor")), UTF8));
            } catch (RuntimeException e) {
                sendJson(ex, 409, dropboxError("reset/", new JSONObject().put(".tag", "reset")));
                return;
            }
            File dir = resolve(cursor.getString("path"));
            if (dir == null || !dir.isDirectory()) {
                sendJson(ex, 409, dropboxError("path/not_found/", pathError("not_found")));
            } else {
                sendJson(ex, 200, dropboxPage(cursor.getString("path"), cursor.getBoolean("recursive"),
                        cursor.getInt("offset"), cursor.getInt("limit")));
            }
        } else if ("files/download".equals(route)) {
            readBody(ex);
            JSONObject arg = dropboxArg(ex);
            File file = dropboxResolve(arg.getString("path"));
            if (file == null) {
                sendJson(ex, 409, dropboxError("path/malformed_path/", pathError("malformed_path")));
            } else if (!file.exists()) {
                sendJson(ex, 409, dropboxError("path/not_found/", pathError("not_found")));
            } else if (file.isDirectory()) {
                sendJson(ex, 409, dropboxError("path/not_file/", pathError("not_file")));
            } else {
                ex.getResponseHeaders().set("Dropbox-API-Result", asciiJson(dropboxMetadata(file)));
                sendFile(ex, file);
            }
        } else if ("files/upload".equals(route)) {
            byte[] data = readBody(ex);
            JSONObject arg = dropboxArg(ex);
            File file = dropboxResolve(arg.getString("path"));
            if (file == null || file.equals(root)) {
                sendJson(ex, 409, dropboxError("path/malformed_path/", uploadError(new JSONObject().put(".tag", "malformed_path"))));
                return;
            }
            Object modeValue = arg.opt("mode");
            String mode = "add";
            String rev = null;
            if (modeValue instanceof String) {
                mode = (String) modeValue;
            } else if (modeValue instanceof JSONObject) {
                mode = ((JSONObject) modeValue).getString(".tag");
                rev = ((JSONObject) modeValue).optString("update", null);
            }
            boolean conflict;
            if (file.isDirectory()) {
                conflict = true;
            } else if ("overwrite".equals(mode)) {
                conflict = false;
            } else if ("update".equals(mode)) {
                conflict = file.exists() && !dropboxRev(file).equals(rev);
            } else {
                conflict = file.exists();
            }
            if (conflict && arg.optBoolean("autorename", false)) {
                file = freeName(file);
                conflict = false;
            }
            if (conflict) {
                JSONObject kind = new JSONObject().put(".tag", file.isDirectory() ? "folder" : "file");
                JSONObject reason = new JSONObject().put(".tag", "conflict").put("conflict", kind);
                sendJson(ex, 409, dropboxError("path/conflict/" + kind.getString(".tag") + "/", uploadError(reason)));
                return;
            }
            writeFile(file, data);
            // client_modified becomes the file's own modification time, and metadata then reports
            // that one time as both client_modified and server_modified, whereas Dropbox keeps
            // server_modified as the time of the upload.
            if (arg.has("client_modified")) {
                Date modified = parseDate(dropboxDateFormat(), arg.getString("client_modified"));
                if (modified != null) {
                    file.setLastModified(modified.getTime());
                }
            }
            sendJson(ex, 200, dropboxMetadata(file));
        } else {
            // Only five routes are served (get_current_account, list_folder, list_folder/continue,
            // download, upload); any other Dropbox route, such as creating a folder or deleting,
            // gets 404 here, while Dropbox serves it.
            readBody(ex);
            sendText(ex, 404, "Unknown Dropbox route " + route);
        }
    }

    private JSONObject dropboxAccount() throws JSONException {
        JSONObject name = new JSONObject();
        int space = DISPLAY_NAME.indexOf(' ');
        name.put("given_name", space < 0 ? DISPLAY_NAME : DISPLAY_NAME.substring(0, space));
        name.put("surname", space < 0 ? "" : DISPLAY_NAME.substring(space + 1));
        name.put("familiar_name", space < 0 ? DISPLAY_NAME : DISPLAY_NAME.substring(0, space));
        name.put("display_name", DISPLAY_NAME);
        name.put("abbreviated_name", initials(DISPLAY_NAME));
        JSONObject account = new JSONObject();
        account.put("account_id", DROPBOX_ACCOUNT_ID);
        account.put("name", name);
        account.put("email", EMAIL);
        account.put("email_verified", true);
        account.put("disabled", false);
        account.put("locale", "en");
        account.put("referral_link", "https://db.tt/standin");
        account.put("is_paired", false);
        account.put("account_type", new JSONObject().put(".tag", "basic"));
        account.put("root_info", new JSONObject().put(".tag", "user")
                .put("root_namespace_id", "1000").put("home_namespace_id", "1000"));
        account.put("country", "US");
        return account;
    }

    /** One page of a listing; the cursor carries the folder, the offset and the page size. */
    private JSONObject dropboxPage(String dirPath, boolean recursive, int offset, int limit) throws JSONException {
        List<File> all = new ArrayList<File>();
        collect(resolve(dirPath), recursive, all);
        JSONArray entries = new JSONArray();
        int end = Math.min(all.size(), offset + limit);
        for (int i = offset; i < end; i++) {
            entries.put(dropboxMetadata(all.get(i)));
        }
        JSONObject next = new JSONObject().put("path", dirPath).put("recursive", recursive)
                .put("offset", end).put("limit", limit);
        JSONObject page = new JSONObject();
        page.put("entries", entries);
        page.put("cursor", encodeBase64Url(next.toString().getBytes(UTF8)));
        page.put("has_more", end < all.size());
        return page;
    }

    private JSONObject dropboxMetadata(File file) throws JSONException {
        String display = "/" + relative(file);
        JSONObject meta = new JSONObject();
        meta.put(".tag", file.isDirectory() ? "folder" : "file");
        meta.put("name", file.getName());
        // The id is the path under the root in URL-safe base64, so it names a path rather than a
        // file: it changes on any rename, and a new file at a deleted file's path gets the old id,
        // whereas a Dropbox id stays with its file across moves and renames.
        meta.put("id", "id:" + encodeBase64Url(relative(file).getBytes(UTF8)));
        meta.put("path_lower", display.toLowerCase(Locale.ROOT));
        meta.put("path_display", display);
        if (!file.isDirectory()) {
            String time = dropboxDateFormat().format(new Date(file.lastModified()));
            meta.put("client_modified", time);
            meta.put("server_modified", time);
            meta.put("rev", dropboxRev(file));
            meta.put("size", file.length());
            meta.put("is_downloadable", true);
            meta.put("content_hash", dropboxContentHash(file));
        }
        return meta;
    }

    /** A revision that changes whenever the file's time or size does (hex, 9+ chars as the SDK checks). */
    private static String dropboxRev(File file) {
        // The modification time as 12 hex digits and the size as 8, e.g. 0x18f0000000 ms and 10
        // bytes give "0018f0000000" + "0000000a". Two versions with equal time and size share a
        // rev here, whereas Dropbox gives every revision its own.
        return String.format(Locale.ROOT, "%012x%08x", file.lastModified(), file.length());
    }

    /** Dropbox's content hash: SHA-256 over the SHA-256 of each 4 MiB block. */
    private static String dropboxContentHash(File file) {
        try {
            MessageDigest overall = MessageDigest.getInstance("SHA-256");
            InputStream in = new FileInputStream(file);
            try {
                byte[] block = new byte[4 * 1024 * 1024];
                while (true) {
                    int filled = 0;
                    int n;
                    while (filled < block.length && (n = in.read(block, filled, block.length - filled)) > 0) {
                        filled += n;
                    }
                    if (filled == 0) {
                        break;
                    }
                    MessageDigest blockDigest = MessageDigest.getInstance("SHA-256");
                    blockDigest.update(block, 0, filled);
                    overall.update(blockDigest.digest());
                    if (filled < block.length) {
                        break;
                    }
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : overall.digest()) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /** The JSON argument of a content endpoint: the Dropbox-API-Arg header or the "arg" query parameter. */
    private JSONObject dropboxArg(HttpExchange ex) throws JSONException {
        String arg = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
        if (arg == null) {
            arg = parseQuery(ex.getRequestURI().getRawQuery()).get("arg");
        }
        return new JSONObject(arg == null ? "{}" : arg);
    }

    /**
     * A Dropbox path ("" is the root, otherwise "/a/b"; "id:..." as returned in metadata) to a
     * file under the root; null when malformed.
     */
    private File dropboxResolve(String path) {
        if (path.length() == 0) {
            return root;
        }
        if (path.startsWith("id:")) {
            try {
                return resolve(new String(decodeBase64Url(path.substring(3)), UTF8));
            } catch (RuntimeException e) {
                return null;
            }
        }
        if (!path.startsWith("/") || path.endsWith("/")) {
            return null;
        }
        return resolve(path.substring(1));
    }

    private static JSONObject pathError(String tag) throws JSONException {
        return new JSONObject().put(".tag", "path").put("path", new JSONObject().put(".tag", tag));
    }

    private static JSONObject uploadError(JSONObject reason) throws JSONException {
        return new JSONObject().put(".tag", "path").put("reason", reason).put("upload_session_id", "");
    }

    private static JSONObject dropboxError(String summary, JSONObject error) throws JSONException {
        return new JSONObject().put("error_summary", summary + "..").put("error", error);
    }

    private static SimpleDateFormat dropboxDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    // ------------------------------------------------------------------ Google Drive v2

    private void drive(HttpExchange ex, String method, String path, Map<String, String> query)
            throws IOException, JSONException {
        byte[] body = readBody(ex);
        if ("/drive/v2/about".equals(path) && "GET".equals(method)) {
            JSONObject user = new JSONObject().put("kind", "drive#user").put("displayName", DISPLAY_NAME)
                    .put("emailAddress", EMAIL).put("isAuthenticatedUser", true);
            JSONObject about = new JSONObject().put("kind", "drive#about").put("name", DISPLAY_NAME)
                    .put("user", user).put("rootFolderId", "root");
            sendJson(ex, 200, about);
        } else if ("/drive/v2/files".equals(path) && "GET".equals(method)) {
            driveList(ex, query);
        } else if ("/drive/v2/files".equals(path) && "POST".equals(method)) {
            JSONObject arg = new JSONObject(new String(body, UTF8));
            String parentId = "root";
            JSONArray parents = arg.optJSONArray("parents");
            if (parents != null && parents.length() > 0) {
                // Only the first parent is used; a Drive file may list several parents, but a file
                // here lives in exactly one folder.
                parentId = parents.getJSONObject(0).getString("id");
            }
            File parent = driveResolve(parentId);
            if (parent == null || !parent.isDirectory()) {
                sendJson(ex, 404, driveError(404, "notFound", "File not found: " + parentId));
                return;
            }
            String title = arg.optString("title", "Untitled");
            File file = resolve(relative(parent).length() == 0 ? title : relative(parent) + "/" + title);
            if (file == null) {
                sendJson(ex, 400, driveError(400, "invalid", "Invalid title: " + title));
            } else if (file.exists()) {
                // Drive allows two files of one title in a folder; a folder on disk can't.
                sendJson(ex, 409, driveError(409, "conflict", "A file titled " + title + " already exists"));
            } else {
                if (DRIVE_FOLDER_MIME_TYPE.equals(arg.optString("mimeType"))) {
                    file.mkdir();
                } else {
                    writeFile(file, new byte[0]);
                }
                sendJson(ex, 200, driveResource(file));
            }
        } else if (path.startsWith("/drive/v2/files/") && "GET".equals(method)) {
            String id = path.substring("/drive/v2/files/".length());
            File file = driveResolve(id);
            if (file == null || !file.exists()) {
                sendJson(ex, 404, driveError(404, "notFound", "File not found: " + id));
            } else if ("media".equals(query.get("alt"))) {
                if (file.isDirectory()) {
                    sendJson(ex, 400, driveError(400, "invalid", "A folder has no content: " + id));
                } else {
                    sendFile(ex, file);
                }
            } else {
                sendJson(ex, 200, driveResource(file));
            }
        } else if (path.startsWith("/upload/drive/v2/files/") && "PUT".equals(method)) {
            String id = path.substring("/upload/drive/v2/files/".length());
            File file = driveResolve(id);
            if (file == null || !file.exists()) {
                sendJson(ex, 404, driveError(404, "notFound", "File not found: " + id));
            } else if (file.isDirectory()) {
                sendJson(ex, 400, driveError(400, "invalid", "A folder has no content: " + id));
            } else {
                writeFile(file, body);
                sendJson(ex, 200, driveResource(file));
            }
        } else {
            // Only about, files.list, metadata-only files.insert, files.get (content with
            // alt=media) and the media PUT of an existing file are served; PATCH, DELETE and the
            // POST to /upload/drive/v2/files that Drive uses to create a file with content all get
            // 404 here.
            sendJson(ex, 404, driveError(404, "notFound", "Unknown Drive call " + method + " " + path));
        }
    }

    /** files.list: the q forms "'<id>' in parents" and "trashed = false|true"; maxResults and pageToken. */
    private void driveList(HttpExchange ex, Map<String, String> query) throws IOException, JSONException {
        String q = query.get("q");
        List<File> all = new ArrayList<File>();
        boolean trashed = false;
        if (q != null) {
            Matcher trashedMatch = Pattern.compile("trashed\\s*=\\s*(true|false)").matcher(q);
            trashed = trashedMatch.find() && "true".equals(trashedMatch.group(1));
        }
        // Apart from the trashed test and the "'<id>' in parents" clause, q is ignored rather than
        // applied, so a title or mimeType condition still lists everything under the parent (or,
        // with no parent clause, the whole tree), where Drive would filter.
        Matcher parentMatch = q == null ? null : Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents").matcher(q);
        if (parentMatch != null && parentMatch.find()) {
            String parentId = parentMatch.group(1).replaceAll("\\\\(.)", "$1");
            File parent = driveResolve(parentId);
            if (parent == null || !parent.isDirectory()) {
                sendJson(ex, 404, driveError(404, "notFound", "File not found: " + parentId));
                return;
            }
            collect(parent, false, all);
        } else {
            collect(root, true, all);
        }
        if (trashed) {
            // nothing is ever in the trash here
            all.clear();
        }
        int limit = PAGE_SIZE;
        if (query.containsKey("maxResults")) {
            // maxResults is clamped to 1..PAGE_SIZE, so maxResults=100 still gives pages of 3,
            // while Drive honours far larger pages; clients must follow nextPageToken, which here
            // is just the next offset as text.
            limit = Math.max(1, Math.min(PAGE_SIZE, Integer.parseInt(query.get("maxResults"))));
        }
        int offset = 0;
        if (query.containsKey("pageToken")) {
            try {
                offset = Integer.parseInt(query.get("pageToken"));
            } catch (NumberFormatException e) {
                sendJson(ex, 400, driveError(400, "invalid", "Invalid page token"));
                return;
            }
        }
        JSONArray items = new JSONArray();
        int end = Math.min(all.size(), offset + limit);
        for (int i = offset; i < end; i++) {
            items.put(driveResource(all.get(i)));
        }
        JSONObject list = new JSONObject().put("kind", "drive#fileList").put("items", items);
        if (end < all.size()) {
            list.put("nextPageToken", String.valueOf(end));
        }
        sendJson(ex, 200, list);
    }

    private JSONObject driveResource(File file) throws JSONException {
        String id = driveId(file);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = format.format(new Date(file.lastModified()));
        JSONObject res = new JSONObject();
        res.put("kind", "drive#file");
        res.put("id", id);
        res.put("title", file.equals(root) ? "My Drive" : file.getName());
        res.put("modifiedDate", time);
        // The creation time is reported as the modification time, unlike Drive, which keeps the
        // time the file was created.
        res.put("createdDate", time);
        res.put("labels", new JSONObject().put("trashed", false));
        if (!file.equals(root)) {
            File parent = file.getParentFile();
            res.put("parents", new JSONArray().put(new JSONObject().put("kind", "drive#parentReference")
                    .put("id", driveId(parent)).put("isRoot", parent.equals(root))));
        } else {
            res.put("parents", new JSONArray());
        }
        if (file.isDirectory()) {
            res.put("mimeType", DRIVE_FOLDER_MIME_TYPE);
        } else {
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            res.put("mimeType", mime == null ? "application/octet-stream" : mime);
            res.put("fileSize", String.valueOf(file.length()));
            res.put("downloadUrl", baseUrl + "/drive/v2/files/" + id + "?alt=media");
        }
        return res;
    }

    /** Drive ids: "root" for the root, otherwise the path under the root in URL-safe base64. */
    private String driveId(File file) {
        String rel = relative(file);
        return rel.length() == 0 ? "root" : encodeBase64Url(rel.getBytes(UTF8));
    }

    private File driveResolve(String id) {
        if ("root".equals(id)) {
            return root;
        }
        try {
            return resolve(new String(decodeBase64Url(id), UTF8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject driveError(int code, String reason, String message) throws JSONException {
        JSONObject item = new JSONObject().put("domain", "global").put("reason", reason).put("message", message);
        JSONObject error = new JSONObject().put("errors", new JSONArray().put(item)).put("code", code)
                .put("message", message);
        return new JSONObject().put("error", error);
    }

    // ------------------------------------------------------------------ Live Connect v5 (OneDrive)

    private void live(HttpExchange ex, String method, String path, Map<String, String> query)
            throws IOException, JSONException {
        byte[] body = readBody(ex);
        if ("me".equals(path) && "GET".equals(method)) {
            int space = DISPLAY_NAME.indexOf(' ');
            JSONObject me = new JSONObject();
            me.put("id", LIVE_USER_ID);
            me.put("name", DISPLAY_NAME);
            me.put("first_name", space < 0 ? DISPLAY_NAME : DISPLAY_NAME.substring(0, space));
            me.put("last_name", space < 0 ? JSONObject.NULL : DISPLAY_NAME.substring(space + 1));
            me.put("link", "https://profile.live.com/");
            me.put("gender", JSONObject.NULL);
            me.put("locale", "en_US");
            me.put("updated_time", liveDate(root.lastModified()));
            sendJson(ex, 200, me);
            return;
        }
        if ("PUT".equals(method)) {
            // <folderId>/files/<name>
            int files = path.indexOf("/files/");
            File folder = files < 0 ? null : liveResolve(path.substring(0, files));
            if (folder == null || !folder.isDirectory()) {
                sendJson(ex, 404, liveError("resource_not_found", "The resource '" + path + "' doesn't exist."));
                return;
            }
            String name = path.substring(files + "/files/".length());
            File file = resolve(relative(folder).length() == 0 ? name : relative(folder) + "/" + name);
            if (file == null) {
                sendJson(ex, 400, liveError("request_parameter_invalid", "The file name '" + name + "' isn't valid."));
                return;
            }
            String overwrite = query.get("overwrite");
            if (file.exists() && "choosenewname".equalsIgnoreCase(overwrite)) {
                file = freeName(file);
            } else if (file.exists() && ("false".equalsIgnoreCase(overwrite) || file.isDirectory())) {
                sendJson(ex, 400, liveError("resource_already_exists", "The resource couldn't be created because a resource named '"
                        + name + "' already exists."));
                return;
            }
            writeFile(file, body);
            JSONObject result = new JSONObject().put("id", liveId(file)).put("name", file.getName())
                    .put("source", baseUrl + "/v5.0/" + liveId(file) + "/content");
            sendJson(ex, 201, result);
            return;
        }
        if (!"GET".equals(method)) {
            // Live also takes POST to create folders and DELETE to remove items; here every method
            // other than GET and PUT gets 405.
            sendJson(ex, 405, liveError("request_method_invalid", "The method " + method + " isn't supported here."));
            return;
        }
        if (path.endsWith("/files")) {
            String id = path.substring(0, path.length() - "/files".length());
            File folder = liveResolve(id);
            if (folder == null || !folder.exists()) {
                sendJson(ex, 404, liveError("resource_not_found", "The resource '" + id + "' doesn't exist."));
                return;
            }
            if (!folder.isDirectory()) {
                sendJson(ex, 400, liveError("request_url_invalid", "The resource '" + id + "' isn't a folder."));
                return;
            }
            List<File> all = new ArrayList<File>();
            collect(folder, false, all);
            int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : all.size();
            int end = Math.min(all.size(), offset + limit);
            JSONArray data = new JSONArray();
            for (int i = offset; i < end; i++) {
                data.put(liveObject(all.get(i)));
            }
            JSONObject result = new JSONObject().put("data", data);
            if (end < all.size()) {
                result.put("paging", new JSONObject().put("next",
                        baseUrl + "/v5.0/" + id + "/files?offset=" + end + "&limit=" + limit));
            }
            sendJson(ex, 200, result);
        } else if (path.endsWith("/content")) {
            String id = path.substring(0, path.length() - "/content".length());
            File file = liveResolve(id);
            if (file == null || !file.isFile()) {
                sendJson(ex, 404, liveError("resource_not_found", "The resource '" + id + "' doesn't exist."));
            } else {
                sendFile(ex, file);
            }
        } else {
            File file = liveResolve(path);
            if (file == null || !file.exists()) {
                sendJson(ex, 404, liveError("resource_not_found", "The resource '" + path + "' doesn't exist."));
            } else {
                sendJson(ex, 200, liveObject(file));
            }
        }
    }

    private JSONObject liveObject(File file) throws JSONException {
        String id = liveId(file);
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("from", new JSONObject().put("name", DISPLAY_NAME).put("id", LIVE_USER_ID));
        obj.put("name", file.equals(root) ? "SkyDrive" : file.getName());
        obj.put("description", JSONObject.NULL);
        obj.put("parent_id", file.equals(root) ? JSONObject.NULL : (Object) liveId(file.getParentFile()));
        obj.put("link", baseUrl + "/v5.0/" + id);
        // created_time is the modification time too, not the time the item was created as Live
        // reports it.
        obj.put("created_time", liveDate(file.lastModified()));
        obj.put("updated_time", liveDate(file.lastModified()));
        obj.put("client_updated_time", liveDate(file.lastModified()));
        if (file.isDirectory()) {
            String[] names = file.list();
            obj.put("type", "folder");
            obj.put("size", folderSize(file));
            obj.put("count", names == null ? 0 : names.length);
            obj.put("upload_location", baseUrl + "/v5.0/" + id + "/files/");
        } else {
            obj.put("type", "file");
            obj.put("size", file.length());
            obj.put("source", baseUrl + "/v5.0/" + id + "/content");
            obj.put("upload_location", baseUrl + "/v5.0/" + id + "/content/");
        }
        return obj;
    }

    /**
     * Live ids: "folder.&lt;user&gt;" for the root, otherwise "folder.&lt;user&gt;.&lt;path&gt;" or
     * "file.&lt;user&gt;.&lt;path&gt;" with the path under the root in URL-safe base64.
     */
    private String liveId(File file) {
        String rel = relative(file);
        String prefix = file.isDirectory() ? "folder." : "file.";
        return rel.length() == 0 ? prefix + LIVE_USER_ID : prefix + LIVE_USER_ID + "." + encodeBase64Url(rel.getBytes(UTF8));
    }

    private File liveResolve(String id) {
        if ("me/skydrive".equals(id)) {
            return root;
        }
        String rest;
        if (id.startsWith("folder.")) {
            rest = id.substring("folder.".length());
        } else if (id.startsWith("file.")) {
            rest = id.substring("file.".length());
        } else {
            return null;
        }
        if (rest.equals(LIVE_USER_ID)) {
            return root;
        }
        if (!rest.startsWith(LIVE_USER_ID + ".")) {
            return null;
        }
        try {
            return resolve(new String(decodeBase64Url(rest.substring(LIVE_USER_ID.length() + 1)), UTF8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String liveDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static JSONObject liveError(String code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    // ------------------------------------------------------------------ the folder

    /** A path under the root ("" is the root, "a/b"), or null when it leaves the root or has empty parts. */
    private File resolve(String rel) {
        if (rel.length() == 0) {
            return root;
        }
        File file = root;
        for (String part : rel.split("/", -1)) {
            if (part.length() == 0 || ".".equals(part) || "..".equals(part) || part.indexOf('\\') >= 0) {
                return null;
            }
            file = new File(file, part);
        }
        return file;
    }

    /** The path of a file under the root, "" for the root, "a/b" below it. */
    private String relative(File file) {
        String rootPath = root.getPath();
        String path = file.getAbsolutePath();
        if (path.equals(rootPath)) {
            return "";
        }
        return path.substring(rootPath.length() + 1).replace(File.separatorChar, '/');
    }

    /** The children of a folder sorted by name, folders' contents after them when recursive. */
    private void collect(File dir, boolean recursive, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        for (File child : children) {
            out.add(child);
            if (recursive && child.isDirectory()) {
                collect(child, true, out);
            }
        }
    }

    private static long folderSize(File dir) {
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? folderSize(child) : child.length();
            }
        }
        return size;
    }

    /** "name (1).ext", "name (2).ext", ... the first that doesn't exist. */
    private static File freeName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            File candidate = new File(file.getParentFile(), stem + " (" + i + ")" + ext);
            if (!candidate.exists()) {
                return candidate;
            }
        }
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Can not create folder " + parent);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (rawQuery == null || rawQuery.length() == 0) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return params;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String readBodyText(HttpExchange ex) throws IOException {
        return new String(readBody(ex), UTF8);
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
        send(ex, status, "application/json", json.toString().getBytes(UTF8));
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text.getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        Headers headers = ex.getResponseHeaders();
        headers.set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        long length = file.length();
        ex.sendResponseHeaders(200, length == 0 ? -1 : length);
        OutputStream out = ex.getResponseBody();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** JSON with every non-ASCII character escaped, as HTTP headers need. */
    private static String asciiJson(JSONObject json) {
        String text = json.toString();
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static Date parseDate(SimpleDateFormat format, String text) {
        try {
            return format.parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private static String initials(String name) {
        StringBuilder out = new StringBuilder();
        for (String part : name.split(" ")) {
            if (part.length() > 0) {
                out.append(part.charAt(0));
            }
        }
        return out.toString();
    }

    private static final String BASE64_URL = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    /** URL-safe base64 without padding (java.util.Base64 needs Android API 26). */
    static String encodeBase64Url(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            int bits = (b0 << 16) | (b1 << 8) | b2;
            out.append(BASE64_URL.charAt((bits >> 18) & 63));
            out.append(BASE64_URL.charAt((bits >> 12) & 63));
            if (i + 1 < data.length) {
                out.append(BASE64_URL.charAt((bits >> 6) & 63));
            }
            if (i + 2 < data.length) {
                out.append(BASE64_URL.charAt(bits & 63));
            }
        }
        return out.toString();
    }

    /** The reverse of {@link #encodeBase64Url}; IllegalArgumentException on a bad character. */
    static byte[] decodeBase64Url(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            int value = BASE64_URL.indexOf(text.charAt(i));
            if (value < 0) {
                throw new IllegalArgumentException("Bad id " + text);
            }
            bits = (bits << 6) | value;
            count += 6;
            if (count >= 8) {
                count -= 8;
                out.write((bits >> count) & 0xff);
            }
        }
        return out.toByteArray();
    }
}
