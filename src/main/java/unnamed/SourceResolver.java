package unnamed;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SourceResolver {

    /**
     * Filled once by the static block; list order decides which handler wins when more than one
     * accepts.
     */
    private static List<SourceHandler> handlers = new ArrayList<SourceHandler>();

    /**
     * Returns the icon of the first accepting handler. A null path, or one no handler accepts,
     * gets the folder icon, which the content handler also returns.
     */
    public static int iconFor(Context context, String path) {
        if (path == null) return R.drawable.ic_folder_24dp;
        for (SourceHandler h : handlers) if (h.accepts(context, path)) return h.iconRes();
        return R.drawable.ic_folder_24dp;
    }

    /**
     * One kind of location: accepts tests the string, create builds its FileEntry and iconRes
     * gives its icon.
     */
    interface SourceHandler {
        boolean accepts(Context context, String uriString);
        FileEntry create(Context context, String uriString);
        int iconRes();
    }

    static {
        // Content URIs are checked first, then remote URLs, then the three account schemes.
        handlers.add(new ContentHandler());
        handlers.add(new NetHandler());
        handlers.add(new DriveHandler());
        handlers.add(new DropboxHandler());
        handlers.add(new OneDriveHandler());
    }

    static class ContentHandler implements SourceHandler {
        private ContentHandler() {}
        public boolean accepts(Context context, String uriString) { return uriString != null && uriString.startsWith("content://"); }
        public FileEntry create(Context context, String uriString) { return new ContentSource(context, Uri.parse(uriString)); }
        public int iconRes() { return R.drawable.ic_folder_24dp; }
    }

    static abstract class PathHandler implements SourceHandler {
        /**
         * The private constructor lets only classes nested in SourceResolver extend this parser.
         */
        private PathHandler() {}
        // parses scheme://user%3Apass/path
        public final FileEntry create(Context context, String uriString) {
            String uri = uriString;
            int schemeEnd = uri.indexOf("://");
            if (schemeEnd >= 0) {
                uri = uri.substring(schemeEnd + "://".length());
                while (uri.startsWith("/")) uri = uri.substring(1);
            }
            // With no slash after the host, the path is the root "/".
            String path = "/";
            int slashIdx = uri.indexOf("/");
            if (slashIdx >= 0) {
                String host = uri.substring(0, slashIdx);
                path = uri.substring(slashIdx);
                uri = host;
            }
            String user = null, pass = null;
            int colon = uri.indexOf("%3A");
            if (colon >= 0) {
                user = uri.substring(0, colon);
                pass = uri.substring(colon + "%3A".length());
            } else user = uri;
            return createFromParts(context, user, pass, path);
        }
        protected abstract FileEntry createFromParts(Context context, String user, String pass, String path);
    }

    static abstract class PrefixedHandler implements SourceHandler {
        private PrefixedHandler() {}
        public abstract boolean needsHostPrefix();
        // parses scheme://user%3Apass%40rest, optionally keeping the scheme on the rest
        public final FileEntry create(Context context, String uriString) {
            String prefix = null;
            int s = uriString.indexOf("://");
            String uri = uriString;
            if (s >= 0) {
                prefix = uri.substring(0, s + "://".length());
                uri = uri.substring(prefix.length());
                while (uri.startsWith("/")) uri = uri.substring(1);
            }
            String user = null, pass = null;
            int at = uri.indexOf("%40");
            if (at >= 0) {
                user = uri.substring(0, at);
                uri = uri.substring(at + "%40".length());
                int colon = user.indexOf("%3A");
                if (colon >= 0) {
                    pass = user.substring(colon + "%3A".length());
                    user = user.substring(0, colon);
                }
            }
            if (needsHostPrefix() && prefix != null) uri = prefix + uri;
            return createFromParts(context, user, pass, uri);
        }
        public abstract FileEntry createFromParts(Context context, String user, String pass, String pathOrUri);
    }

    static class NetHandler extends PrefixedHandler {
        private NetHandler() { super(); }
        /**
         * RemoteConnectionManager decides which strings count as remote, and the entry is resolved
         * from the user name and the URI with its scheme restored.
         */
        public boolean accepts(Context context, String uriString) { return RemoteConnectionManager.INSTANCE.isRemoteUrl(uriString); }
        public boolean needsHostPrefix() { return true; }
        public FileEntry createFromParts(Context context, String user, String pass, String uri) {
            return RemoteConnectionManager.INSTANCE.resolveFile(context, user, uri);
        }
        public int iconRes() { return R.drawable.ic_net_24dp; }
    }

    static class DriveHandler extends PathHandler {
        private DriveHandler() { super(); }
        public boolean accepts(Context context, String uriString) { return uriString != null && uriString.startsWith("drive://"); }
        protected FileEntry createFromParts(Context context, String user, String pass, String path) { return new DriveFile(context, user, pass, path); }
        public int iconRes() { return R.drawable.ic_drive_24dp; }
    }

    static class DropboxHandler extends PathHandler {
        private DropboxHandler() { super(); }
        public boolean accepts(Context context, String uriString) { return uriString != null && uriString.startsWith("dropbox://"); }
        protected FileEntry createFromParts(Context context, String user, String pass, String path) { return new DropboxFile(user, path); }
        public int iconRes() { return R.drawable.ic_dropbox_24dp; }
    }

    static class OneDriveHandler extends PathHandler {
        private OneDriveHandler() { super(); }
        public boolean accepts(Context context, String uriString) { return uriString != null && uriString.startsWith("onedrive://"); }
        protected FileEntry createFromParts(Context context, String user, String pass, String path) {
            // A database helper is opened only for this lookup and closed before the client is
            // built.
            SQLiteOpenHelper dbHelper = new EditDatabaseHelper(context);
            // quote the account name as an SQL string literal
            String account = DatabaseUtils.sqlEscapeString(String.valueOf(user));
            // The account row is chosen by the OneDrive type code and an extra3 column equal to
            // the quoted user name.
            NetworkAccount networkAccount = new NetworkDao(dbHelper).getNetwork("type=" + NetworkType.ONEDRIVE.getCode() + " and extra3=" + account);
            dbHelper.close();
            return new OneDriveFile(new SkyDriveClientProvider(context, (OneDriveAccount) networkAccount), pass, path);
        }
        public int iconRes() { return R.drawable.ic_onedrive_24dp; }
    }

    public static FileEntry resolve(Context context, String path) {
        // A null path resolves to null, while iconFor still returns an icon for it.
        if (path == null) return null;
        FileEntry file = null;
        for (SourceHandler h : handlers) {
            if (h.accepts(context, path)) {
                file = h.create(context, path);
                break;
            }
        }

        if (file == null) {
            String pathStr = path;
            if (pathStr.startsWith("file://"))
                pathStr = pathStr.replace("file://", "");
            pathStr = pathStr.replaceAll("//", "/");
            file = new LocalFile(new File(pathStr));
        }

        return file;
    }
}
