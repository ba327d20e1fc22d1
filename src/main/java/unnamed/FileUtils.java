package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers shared by the activities, dialogs and editor views: background tasks, messages,
 * file names and types, screen configuration, storage volumes and the store.
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";

    /** The ad-free edition; the remove-ad row points to it. */
    private static final String AD_FREE_PACKAGE = "com.draravel.editt";

    /**
     * The syntax labels offered in the syntax dialog, each with the language key that
     * SyntaxLanguage and the highlighting engines take. The key is also a usual file extension,
     * since an untitled document is saved under it.
     */
    private static final Map<String, String> languages = new LinkedHashMap<String, String>();

    /** Extensions of text files beyond the language keys. */
    private static final Set<String> textExtensions = new HashSet<String>();

    /** Extensions of source and markup files, shown with the code icon. */
    private static final Set<String> codeExtensions = new HashSet<String>();

    /** The indentation unit, reloaded by loadIndentation. A tab until then. */
    private static String indentString = "\t";

    static {
        languages.put("Bash", "sh");
        languages.put("C", "c");
        languages.put("C#", "cs");
        languages.put("C++", "cpp");
        languages.put("Clojure", "clj");
        languages.put("CoffeeScript", "coffee");
        languages.put("CSS", "css");
        languages.put("Dart", "dart");
        languages.put("Erlang", "erl");
        languages.put("F#", "fs");
        languages.put("Go", "go");
        languages.put("Haskell", "hs");
        languages.put("HTML", "html");
        languages.put("Java", "java");
        languages.put("JavaScript", "js");
        languages.put("JSON", "json");
        languages.put("LaTeX", "tex");
        languages.put("Lisp", "lisp");
        languages.put("LLVM", "ll");
        languages.put("Logcat", "logcat");
        languages.put("Lua", "lua");
        languages.put("Markdown", "md");
        languages.put("MATLAB", "matlab");
        languages.put("Objective-C", "m");
        languages.put("OCaml", "ml");
        languages.put("Pascal", "pascal");
        languages.put("Perl", "pl");
        languages.put("Protocol Buffers", "proto");
        languages.put("Python", "py");
        languages.put("R", "r");
        languages.put("Ruby", "rb");
        languages.put("Rust", "rs");
        languages.put("Scala", "scala");
        languages.put("SQL", "sql");
        languages.put("Tcl", "tcl");
        languages.put("Visual Basic", "vb");
        languages.put("VHDL", "vhdl");
        languages.put("XML", "xml");
        languages.put("XQuery", "xq");
        languages.put("YAML", "yaml");

        codeExtensions.addAll(languages.values());
        Collections.addAll(codeExtensions, "bas", "basic", "bash", "bat", "cc", "cmd", "cxx", "cyc",
                "el", "erlang", "gradle", "groovy", "h", "hpp", "htm", "htmls", "javascript", "kt",
                "latex", "lsp", "markdown", "mdown", "mkd", "mkdn", "mxml", "n", "ncx", "nemerle",
                "opf", "pas", "php", "pm", "ps1", "python", "rc", "rd", "ruby", "rust", "s", "scm",
                "svg", "swift", "ts", "uhtml", "vbs", "vhd", "xaml", "xhtml", "xquery", "xsl", "yml");
        Collections.addAll(textExtensions, "cfg", "conf", "config", "csv", "ini", "inf", "log",
                "lst", "nfo", "prop", "properties", "srt", "text", "tsv", "txt");
        textExtensions.addAll(codeExtensions);
    }

    private FileUtils() {
    }

    /**
     * Runs the task on its own thread. The params array is handed to doInBackground as is.
     */
    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(PerTaskExecutor.PER_TASK, params);
    }

    /**
     * Shows the string resource as a toast. With withDetails set, the error's message is added
     * on the next line and the error is logged.
     */
    public static void showErrorResource(Context context, int messageRes, Throwable error, boolean withDetails) {
        String message = context.getString(messageRes);
        if (withDetails && error != null) {
            message = message + "\n" + describe(error);
        }
        show(context, message, error, withDetails);
    }

    /**
     * Shows the message as a toast. With withDetails set, the error's message is appended to it
     * (callers end the message with ": ") and the error is logged.
     */
    public static void showErrorMessage(Context context, String message, Throwable error, boolean withDetails) {
        if (withDetails && error != null) {
            message = message + describe(error);
        }
        show(context, message, error, withDetails);
    }

    private static void show(Context context, String message, Throwable error, boolean withDetails) {
        if (withDetails && error != null) {
            Log.w(TAG, message, error);
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** The error's message, or its class name when it has none. */
    private static String describe(Throwable error) {
        String text = error.getLocalizedMessage();
        return TextUtils.isEmpty(text) ? error.getClass().getSimpleName() : text;
    }

    /**
     * Dismisses a dialog, shown or hidden (EditorStack hides its save wheel while Save As is up).
     * A dialog whose window is already gone (its activity finished) is left alone instead of throwing.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "dialog already detached", ex);
            }
        }
    }

    /**
     * Enables or disables a dialog button; a button not created yet (null) is skipped.
     */
    public static void setButtonEnabled(Button button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * The text after the last '.' of the name, as written (not lower-cased), or "" when the
     * name has no dot.
     */
    public static String getFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * The language key (also its file extension) for a syntax label of getKnownExtensions, for
     * example "Java" gives "java" and "Markdown" gives "md"; null for an unknown label.
     */
    public static String getMimeType(String label) {
        return languages.get(label);
    }

    /**
     * A new, modifiable list of the syntax labels, in display order.
     */
    public static List<String> getKnownExtensions() {
        return new ArrayList<String>(languages.keySet());
    }

    /**
     * Whether the entry passes the text-file filter.
     */
    public static boolean isEditableEntry(FileEntry entry) {
        return isEditablePath(entry.getName());
    }

    /**
     * Whether a file name or path looks like a text file: a known text or source extension, a
     * "text/" MIME type, or no extension at all (README, Makefile).
     */
    public static boolean isEditablePath(String path) {
        String name = new File(path).getName();
        String ext = getFileExtension(name).toLowerCase(Locale.US);
        if (ext.length() == 0 || textExtensions.contains(ext)) {
            return true;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null && mime.startsWith("text/");
    }

    /**
     * Whether the file is a TrueType or OpenType font.
     */
    public static boolean isFontFile(File file) {
        String ext = getFileExtension(file.getName()).toLowerCase(Locale.US);
        return "ttf".equals(ext) || "otf".equals(ext);
    }

    /**
     * The drawable for a file of that name, chosen by its extension.
     */
    public static int getIconForName(String name) {
        String ext = getFileExtension(name).toLowerCase(Locale.US);
        if (codeExtensions.contains(ext)) {
            return R.drawable.ic_file_code_24dp;
        }
        if (ext.length() == 0 || textExtensions.contains(ext)) {
            return R.drawable.ic_file_text_24dp;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime != null) {
            if (mime.startsWith("text/")) {
                return R.drawable.ic_file_text_24dp;
            }
            if (mime.startsWith("image/")) {
                return R.drawable.ic_file_image_24dp;
            }
            if (mime.startsWith("audio/") || mime.startsWith("video/")) {
                return R.drawable.ic_file_media_24dp;
            }
        }
        if (Arrays.asList("zip", "rar", "7z", "gz", "tgz", "bz2", "xz", "tar", "jar", "apk").contains(ext)) {
            return R.drawable.ic_file_archive_24dp;
        }
        return R.drawable.ic_file_24dp;
    }

    public static int getIconForFile(File file) {
        return getIconForName(file.getName());
    }

    public static int getIconForEntry(FileEntry entry) {
        return getIconForName(entry.getName());
    }

    /**
     * A byte count as "512 B", "1.5 KB", "12.3 MB" or "2 GB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = { "KB", "MB", "GB", "TB" };
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#,##0.#").format(value) + " " + units[unit];
    }

    /**
     * The date format the user picked in the system settings, or the locale's short date format
     * when none is set.
     */
    @SuppressWarnings("deprecation")
    public static DateFormat getDateFormat(ContentResolver resolver) {
        String pattern = Settings.System.getString(resolver, Settings.System.DATE_FORMAT);
        if (!TextUtils.isEmpty(pattern)) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault());
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "bad date format " + pattern, ex);
            }
        }
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
    }

    /**
     * Tells the media store about a new or changed file, so it shows up over MTP and in the
     * recently added list.
     */
    public static void scanMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
    }

    /**
     * Reads the "indentation" preference (0 = tab, n = n spaces) into getIndentString.
     */
    public static void loadIndentation(Context context) {
        int indent = PreferenceManager.getDefaultSharedPreferences(context).getInt("indentation", 0);
        if (indent <= 0) {
            indentString = "\t";
        } else {
            StringBuilder sb = new StringBuilder(indent);
            for (int i = 0; i < indent; i++) {
                sb.append(' ');
            }
            indentString = sb.toString();
        }
    }

    /**
     * One indentation unit: "\t" or the configured number of spaces.
     */
    public static String getIndentString() {
        return indentString;
    }

    /**
     * The soft-input mode for the configuration (despite the name): pan on a phone in landscape,
     * where resizing would leave almost no room for the text, and resize otherwise.
     */
    public static int getToolbarHeight(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !isTablet(configuration)) {
            return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        }
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    public static boolean isPortraitTablet(Configuration configuration) {
        return isTablet(configuration) && configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** A screen whose smallest width is at least 600 dp. */
    public static boolean isTablet(Configuration configuration) {
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static int getScreenHeightDp(Configuration configuration) {
        return configuration.screenHeightDp;
    }

    /**
     * The activity behind a context, unwrapping ContextWrappers (a dialog's theme wrapper), or
     * null.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The centre of the view, relative to the view itself. */
    public static PointF getFabCenter(View view) {
        return new PointF(view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * The root of the removable storage (SD card) when one is mounted, or "". It is the part of
     * the app's files directory on that volume before "/Android/".
     */
    public static String getExternalStoragePath(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/");
                if (end > 0) {
                    return path.substring(0, end);
                }
            }
        }
        return "";
    }

    /**
     * The name of the removable storage: the volume's description on API 24+, otherwise its
     * folder name.
     */
    public static String getExternalStorageLabel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageVolume volume = getExternalStorageVolume(context);
            if (volume != null) {
                return volume.getDescription(context);
            }
        }
        return new File(getExternalStoragePath(context)).getName();
    }

    /**
     * The StorageVolume of the removable storage, or null when there is none.
     */
    @TargetApi(24)
    public static StorageVolume getExternalStorageVolume(Context context) {
        String path = getExternalStoragePath(context);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        return manager.getStorageVolume(new File(path));
    }

    /**
     * Keeps a granted document-tree permission across restarts (API 19+). A grant that cannot be
     * persisted is logged.
     */
    public static void persistUriPermission(Context context, Uri uri, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                context.getContentResolver().takePersistableUriPermission(uri, flags);
            } catch (SecurityException ex) {
                Log.w(TAG, "cannot persist permission for " + uri, ex);
            }
        }
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Equality where two nulls are equal. */
    public static boolean isEqualNullable(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The application's label. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Opens the store page of a package, in the store app or else in the browser.
     */
    public static void openMarket(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Whether this app is another package than the ad-free edition, so the remove-ad offer
     * applies.
     */
    public static boolean isOtherAppPackage(Context context) {
        return !AD_FREE_PACKAGE.equals(context.getPackageName());
    }
}
