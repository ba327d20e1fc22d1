/*
 * Reads and writes text documents for an editor. readText opens the document's stream, remembers
 * and skips any byte-order mark, can guess the charset, and joins lines with "\n" while recording
 * the file's own line break on the document. writeText encodes the text back, writing the saved
 * BOM bytes first and turning each "\n" into the chosen line break. It sends the result to a chunk
 * listener or the document's output stream, and on failure tries a root-shell copy or a Storage
 * Access Framework write. The SAF path coordinates with an activity through the shared
 * storageLock: it resets the flag, calls FlagSetter.setFlag and blocks until another thread
 * notifies the lock.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public class TextFileIo
{

    /**
     * Monitor and flag shared with the FlagSetter context. writeByDocument sets value to false,
     * then waits on this object. The wait ends only when another thread calls notify on it, which
     * Java allows only while holding this monitor, or when the thread is interrupted. A true value
     * read after waking makes the manual-grant path give up.
     */
    public final static FlagSetter.FlagHolder storageLock = new FlagSetter.FlagHolder();

    /**
     * Closes each non-null argument in order and swallows IOException, so one failing close does
     * not stop the rest or hide the exception that is already propagating from a finally block.
     */
    public static void closeAll(Closeable... closeables)
    {
        for (Closeable c : closeables)
        {
            try
            {
                if (null != c)
                {
                    c.close();
                }
            } catch (IOException e)
            {
                // skip
            }
        }
    }


    /**
     * "\r\n" is tested first because CRLF text also contains both "\n" and "\r". For example
     * "a\r\nb" gives "\r\n", "a\nb" gives "\n" and "a\rb" gives "\r". Null, empty or single-line
     * text defaults to "\r\n".
     */
    public static String detectLineBreak(String text) {
        if (TextUtils.isEmpty(text)) {
            return "\r\n";
        }

        if (text.contains("\r\n")) {
            return "\r\n";
        } else if (text.contains("\n")) {
            return "\n";
        } else if (text.contains("\r")) {
            return "\r";
        }

        return "\r\n";
    }

    /**
     * Returns null when asyncTask is cancelled, and otherwise the text with every line break
     * normalised to "\n". When detect is false the document's existing charset is used, but BOM
     * detection still runs and updates the document's stored BOM bytes.
     */
    public static String readText(Context context, FileDocument fileDocument, AsyncTask<?, ?, ?> asyncTask, boolean detect) throws IOException {
        BufferedInputStream input = null;
        LineReader lineReader = null;
        StringBuilderWriter writer = null;
        String result = null;
        String lineSeparator = null;
        try {
            // BufferedInputStream supports mark/reset, which detectBomCharset and detectCharset
            // need in order to peek; on a stream without mark both would return null.
            input = new BufferedInputStream(fileDocument.openInputStream(context), BUFFER_SIZE);

            // This also skips the BOM bytes, so they are neither decoded as text nor seen by
            // detectCharset, and stores them on the document for writeContent to write back.
            String charset = detectBomCharset(input, fileDocument);

            // A BOM takes priority over statistical detection. If both give null, the document
            // keeps the charset it already had.
            if (detect) {
                // detect content charset
                if (charset != null) {
                    fileDocument.setCharset(charset);
                } else {
                    charset = detectCharset(input);
                    if (charset != null) {
                        fileDocument.setCharset(charset);
                    }
                }
            }

            writer = new StringBuilderWriter();

            lineReader = new LineReader(new InputStreamReader(input, fileDocument.getCharset()), BUFFER_SIZE);
            // The first line is written without a separator and each later line gets "\n" before
            // it, so "a\r\nb" becomes "a\nb". Cancellation is checked between lines.
            String s = lineReader.readLine();
            if (null != s) {
                writer.write(s);
            }
            while (null != (s = lineReader.readLine()) && (asyncTask == null || !asyncTask.isCancelled())) {
                writer.write("\n");
                writer.write(s);
            }

            // On cancel no partial text is returned and the document's line separator is left
            // unchanged.
            if (asyncTask != null && asyncTask.isCancelled()) {
                return null;
            }

            //处理当文件最后一行有\n但是没有其它文本内容的情况
            int i = lineReader.read();
            if (i == 13/*CR*/ || i == 10/*LF*/) {
                writer.write("\n");
            }

            result = writer.toString();
            // The lines were joined with "\n", so the file's own break is the one the reader met.
            lineSeparator = lineReader.getFirstLineBreak() != null ? lineReader.getFirstLineBreak() : detectLineBreak(result);

            fileDocument.setLineSeparator(lineSeparator);

            return result;
        } catch (IOException | SecurityException ioException) {
            if (AppLog.debugMode) {
                AppLog.logException("Error when reading file by Java IO: ", ioException);
            }

            // Fall back to use root shell to read
            String rootPath = fileDocument.getRootPath();
            if (rootPath != null && RootShell.INSTANCE.isRoot()) {
                result = RootShell.readFile(rootPath, fileDocument.getCharset());

                if (result == null) {
                    throw ioException;
                } else {
                    fileDocument.setLineSeparator(detectLineBreak(result));
                }
            } else {
                throw ioException;
            }
        } finally {
            // Only one of the two is closed: the line reader when it was created, otherwise the
            // raw buffered input.
            closeAll(lineReader == null ? input : lineReader);
            closeAll(writer);
        }
        // Reached only after a successful root-shell read in the catch block.
        return result;
    }

    /**
     * The document is marked saved for the duration of the write. Both success and failure end in
     * the finally block, which clears the document's source and resets the saved flag.
     */
    public static void writeText(Context context, FileDocument fileDocument, LineTrackingText content, String charset)
            throws IOException {
        fileDocument.setSaved(true);

        String path = fileDocument.getRootPath();
        OutputStream output = null;

        try {
            // A source that is a ChunkListener gets the whole encoded content at once, from
            // memory, instead of through openOutputStream.
            if (fileDocument.getSource() instanceof ChunkListener) {
                ChunkListener listener = (ChunkListener) fileDocument.getSource();

                ByteArrayBuilder builder = encodeContent(context, fileDocument, content, charset);

                // Both the stream and the reported length are bounded by builder.size().
                listener.onChunk(new ByteArrayInputStream(builder.toByteArray(), 0, builder.size()), builder.size());
            } else {
                // Create an empty file at first if not exists
                if (path != null) {
                    // Failures here are ignored, so only the later open and write decide whether
                    // the save fails.
                    try {
                        File file = new File(path);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }

                output = fileDocument.openOutputStream(context);

                writeContent(context, fileDocument, output, content, charset);
            }

            // Only documents with a filesystem path are passed to the media scanner.
            if (context != null && path != null) {
                FileUtils.scanMediaFile(context, new File(path));
            }
        } catch (IOException | SecurityException exception) {
            if (AppLog.debugMode) {
                AppLog.logException("Error when writing file by Java IO: ", exception);
            }

            // Stays true unless an alternative write succeeds. When neither branch below applies,
            // the original exception is rethrown at the end.
            boolean fallback = true;

            // Fall back to use root shell to write
            if (path != null && context != null && RootShell.INSTANCE.isRoot()) {
                try {
                    // A false result rethrows the original exception. The catch below sees e ==
                    // exception and rethrows it without reporting. Any other error is logged and
                    // reported, but the caller still receives the original exception.
                    if (!writeByShell(context, fileDocument, content, charset)) {
                        throw exception;
                    }
                    fallback = false;
                    FileUtils.scanMediaFile(context, new File(path));
                } catch (Throwable e) {
                    if (e != exception) {
                        String message = "Error when write file by shell " + fileDocument.getRootPath() + " with temp file: ";
                        Log.e("com.example.notepad", message, e);
                        AppLog.reportException(new IllegalStateException(message, e));
                    }
                    throw exception;
                }
            } else if (path != null) {
                // For example a message containing "EACCES (Permission denied)" becomes lowercase
                // and matches, so a SAF write is tried; a message about a missing file does not
                // match and is rethrown.
                String msg = null;
                if (exception.getMessage() != null) {
                    msg = exception.getMessage().toLowerCase(Locale.ENGLISH);
                }

                // Only fall back to use SAF while the exception is related to permissions.
                if (msg == null || (!msg.contains("eacces") && !msg.contains("permission denied") && !msg.contains("android.permission.write_media_storage"))) {
                    throw exception;
                }
                if (!writeByDocument(context, fileDocument, content, charset)) {
                    throw exception;
                }
                fallback = false;
                FileUtils.scanMediaFile(context, new File(path));
            }

            if (fallback) {
                throw exception;
            }

        } finally {
            // Closes only the stream opened on the non-listener path; it is still null if the
            // listener path was taken.
            closeAll(output);

            fileDocument.setSource(null);
            fileDocument.setSaved(false);
        }

    }

    /**
     * Looks for an existing child of parent whose name matches case-insensitively, otherwise
     * creates one and lists parent again to obtain its FileEntry. The text is written through a
     * fresh FileDocument for the target, with charset defaulting to "UTF-8". Any null argument
     * gives an IOException.
     */
    public static FileEntry saveAs(Context context, FileDocument fileDocument, LineTrackingText content, FileEntry parent,
                                   String name, String charset) throws IOException
    {
        if (context != null && fileDocument != null && content != null && parent != null && name != null)
        {

            List<FileEntry> list = parent.listFiles();
            FileEntry targetFile = null;
            if (list != null)
            {
                for (FileEntry file : list)
                {
                    // Case-insensitive matching means saving as "notes.txt" overwrites an existing
                    // "Notes.txt".
                    if (file.getName().equalsIgnoreCase(name))
                    {
                        targetFile = file;
                        break;
                    }
                }
            }

            if (targetFile == null)
            {
                // createFile throws when creation fails; a second listing is needed because it
                // returns only a boolean.
                createFile(context, parent, name);
                list = parent.listFiles();
                if (list != null)
                {
                    for (FileEntry file : list)
                    {
                        if (file.getName().equalsIgnoreCase(name))
                        {
                            targetFile = file;
                            break;
                        }
                    }
                }
            }

            if (targetFile == null)
            {
                throw new IOException("File can not be created: " + name);
            }

            if (TextUtils.isEmpty(charset))
            {
                charset = "UTF-8";
            }

            FileDocument newDocument = new FileDocument(context, targetFile);
            // The source document's stored BOM bytes and line separator are carried over, so
            // writeContent writes them into the new file.
            newDocument.setData(fileDocument.getData());
            newDocument.setCharset(charset);

            newDocument.setLineSeparator(fileDocument.getLineSeparator());
            writeText(context, newDocument, content, charset);

            // The source and charset switch to the target's only after writeText succeeded.
            fileDocument.setSource(targetFile);
            fileDocument.setCharset(charset);

            return targetFile;
        } else {
            throw new IOException("Augments are invalid when save as.");
        }
    }

    /**
     * Returns false below Lollipop, for paths outside the external storage path, or when the
     * context is not a FlagSetter. On N and later with a resolvable volume access intent, it
     * writes a temp file and moves it over the target, falling back to a direct stream write.
     * Otherwise it uses the "extSdUri" tree grant, asking the activity again when the document
     * can't be found.
     */
    private static boolean writeByDocument(Context context, FileDocument fileDocument, LineTrackingText content, String charset) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        boolean ret = false;
        String path = fileDocument.getRootPath();
        OutputStream output = null;
        String extPath = FileUtils.getExternalStoragePath(context);
        if (!TextUtils.isEmpty(extPath) && path != null && path.startsWith(extPath) && context instanceof FlagSetter) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isAccessIntentResolvable(context)) {
                try {
                    /**
                     * Firstly, notify the activity using FlagSetter and wait for it.
                     */
                    // reset the flag
                    storageLock.value = false;
                    // setFlag is called while holding the monitor. Because a notifier must acquire
                    // the same monitor, a notification cannot be lost between setFlag and wait().
                    synchronized (storageLock) {
                        ((FlagSetter) context).setFlag(true);

                        // wait for the activity
                        try {
                            // An interrupt ends the wait and the write proceeds as if access had
                            // been granted.
                            storageLock.wait();
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                    /*
                     * then access the storage and the file using document file APIs
                     */
                    DocumentFile documentFile = findDocumentFile(context, extPath, path, true, true);
                    if (documentFile != null) {
                        // generate a temp file using file API
                        File[] caches = context.getExternalCacheDirs();
                        File cache = null;
                        if (caches != null) {
                            for (File f : caches) {
                                if (f.getPath().startsWith(extPath)) {
                                    cache = f;
                                    break;
                                }
                            }
                        }

                        if (cache != null) {
                            File tempFile = new File(cache, new File(path).getName());

                            if (!tempFile.exists()) {
                                tempFile.createNewFile();
                            }
                            if (AppLog.debugMode) {
                                AppLog.logInfo("@writeByDocument generate temp file: " + tempFile.getPath());
                            }

                            FileOutputStream out = null;
                            boolean written = false;
                            try {
                                out = new FileOutputStream(tempFile);
                                // write file content
                                writeContent(context, fileDocument, out, content, charset);
                                written = true;
                            } catch (Exception e) {
                                AppLog.reportException(e);
                            } finally {
                                closeAll(out);
                            }

                            // move to the target
                            DocumentFile tempDocFile = findDocumentFile(context, extPath, tempFile.getPath(), false, true);

                            DocumentFile parentDocFile = documentFile.getParentFile();
                            if (written && tempDocFile != null && parentDocFile != null) {
                                String orgName = documentFile.getName();
                                // Picks an unused backup name by adding prefixes: "a.txt" becomes
                                // "bak_a.txt", or "bak_bak_a.txt" if that name is taken.
                                String newName = "bak_" + orgName;
                                while (parentDocFile.findFile(newName) != null) {
                                    newName = "bak_" + newName;
                                }
                                // The rename result is only logged; the move is attempted either
                                // way.
                                boolean result = documentFile.renameTo(newName);
                                if (AppLog.debugMode) {
                                    AppLog.logInfo("@writeByDocument document rename to " + newName + " result: " + result);
                                }
                                // Moves the temp document from its own parent directory into the
                                // target's parent directory.
                                Uri docUri = DocumentsContract.moveDocument(context.getContentResolver(), tempDocFile.getUri(), tempDocFile.getParentFile().getUri(), parentDocFile.getUri());
                                if (AppLog.debugMode) {
                                    AppLog.logInfo("@writeByDocument document move result: " + (docUri == null ? "failed" : "success"));
                                }

                                // When the move succeeds, the renamed original is deleted. When it
                                // fails, the original gets its name back and ret stays false,
                                // which leads to the stream write below.
                                if (docUri != null) {
                                    documentFile.delete();
                                    ret = true;
                                } else {
                                    documentFile.renameTo(orgName);
                                }
                            }

                            // A failure while deleting the temp file returns ret at once and skips
                            // the stream fallback.
                            try {
                                if (tempFile.exists()) {
                                    tempFile.delete();
                                }
                            } catch (Throwable e) {
                                AppLog.reportException(e);
                                return ret;
                            }
                        }
                    }

                    /**
                     * Use stream to save the content if the previous method didn't work.
                     */
                    if (documentFile != null && !Boolean.TRUE.equals(ret)) {
                        // Used when no move happened or it failed, for example with no matching
                        // cache dir or a failed temp write: the text is written directly into the
                        // target document's stream.
                        try {
                            output = context.getContentResolver().openOutputStream(documentFile.getUri());
                            writeContent(context, fileDocument, output, content, charset);

                            ret = true;
                        } catch (Throwable e) {
                            AppLog.reportException(e);
                        }
                    }

                } catch (Throwable e) {
                    AppLog.reportException(e);
                } finally {
                    closeAll(output);
                }
            } else {
                // Manually grant the permission to access the storage directory
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // null on the first pass. It is set to FALSE before each attempt, so a pass that
                // cannot find the document asks for access again even if "extSdUri" is already
                // stored.
                Boolean previousResult = null;
                while (true) {
                    try {
                        // Access is requested when no tree URI is stored yet, or when a previous
                        // pass could not resolve the document.
                        if (sp.getString("extSdUri", null) == null || Boolean.FALSE.equals(previousResult)) {
                            storageLock.value = false;
                            // Same handshake as the volume path, but setFlag receives false
                            // instead of true.
                            synchronized (storageLock) {
                                ((FlagSetter) context).setFlag(false);

                                try {
                                    storageLock.wait();
                                } catch (InterruptedException ignore) {
                                }
                            }

                            // give up when the flag was set while waiting
                            if (storageLock.value) {
                                break;
                            }
                        }
                        previousResult = Boolean.FALSE;

                        /*
                         * then access the storage and the file using document file APIs
                         */
                        DocumentFile documentFile = findDocumentFile(context, extPath, path, true, false);
                        // Loops back to request access again. The loop ends only when the activity
                        // leaves the flag set, or when a write attempt succeeds or throws.
                        if (documentFile == null) {
                            // request the access again
                            continue;
                        }
                        output = context.getContentResolver().openOutputStream(documentFile.getUri());
                        writeContent(context, fileDocument, output, content, charset);

                        ret = true;
                    } catch (Throwable e) {
                        AppLog.reportException(e);
                    } finally {
                        closeAll(output);
                    }
                    // Reached after any attempt that resolved the document, whether the write
                    // succeeded or threw.
                    break;
                }
            }
        }

        return Boolean.TRUE.equals(ret);
    }

    /**
     * Returns true only when an external storage volume exists and some activity can handle its
     * createAccessIntent(null) intent, which asks for the whole volume.
     */
    private static boolean isAccessIntentResolvable(Context context) {
        StorageVolume volume = FileUtils.getExternalStorageVolume(context);
        if (volume != null) {
            Intent intent = volume.createAccessIntent(null);
            if (intent != null) {
                return intent.resolveActivity(context.getPackageManager()) != null;
            }
        }

        return false;
    }


    /**
     * Writes the encoded text to the app-private file "shell_save.temporary", then has the root
     * shell copy it to the target path. The result is copyFile's boolean. The temp file is deleted
     * in finally whether or not the copy worked.
     */
    private static boolean writeByShell(Context context, FileDocument fileDocument, LineTrackingText content, String charset) throws IOException
    {
        String path = fileDocument.getRootPath();
        FileOutputStream fos = null;
        try
        {
            fos = context.openFileOutput("shell_save.temporary", Context.MODE_PRIVATE);
            writeContent(context, fileDocument, fos, content, charset);
            return RootShell.INSTANCE.copyFile(context.getFileStreamPath("shell_save.temporary").getPath(), path);
        } finally
        {
            closeAll(fos);
            try
            {
                context.deleteFile("shell_save.temporary");
            } catch (Throwable e)
            {
                AppLog.reportException(e);
            }
        }
    }

    /**
     * Writes with the document's charset to any path, creating the file if needed. Returns false
     * on any failure: IOException silently, other Throwables after reporting them.
     */
    public static boolean writeToFile(Context context, FileDocument fileDocument, String path, LineTrackingText content)
    {
        FileOutputStream os = null;
        try
        {
            String charset = fileDocument.getCharset();
            File file = new File(path);
            if (!file.exists())
            {
                file.createNewFile();
            }
            os = new FileOutputStream(file);
            writeContent(context, fileDocument, os, content, charset);
            return true;
        } catch (IOException e)
        {
            // skip
        } catch (Throwable e)
        {
            AppLog.reportException(e);
        } finally
        {
            closeAll(os);
        }

        return false;
    }

    /**
     * Returns false only when parent is null or name is empty. A false result from createChildFile
     * is turned into an IOException so that the same catch tries the SAF fallback. That fallback
     * writes empty UTF-8 content through writeByDocument, which creates the document.
     */
    public static boolean createFile(Context context, FileEntry parent, String name) throws IOException
    {
        if (parent != null && !TextUtils.isEmpty(name))
        {
            try
            {
                boolean ret = parent.createChildFile(name);
                if (!ret)
                {
                    throw new IOException("File creation failed for " + name);
                }
                return true;
            } catch (IOException e)
            {
                String path = parent.getRootPath();
                if (!TextUtils.isEmpty(path))
                {
                    // try using LOLLIPOP API to create
                    String extPath = FileUtils.getExternalStoragePath(context);
                    if (!TextUtils.isEmpty(extPath) && path.startsWith(extPath))
                    {
                        File f = new File(path + "/" + name);
                        if (!writeByDocument(context, new FileDocument(context, new LocalFile(f)), new LineTrackingText(), "UTF-8"))
                        {
                            throw e;
                        }
                        return true;
                    }
                }
                throw e;

            }
        }
        return false;
    }

    /**
     * Writes the stored BOM bytes first, then the text in 8192-char chunks, converting and
     * encoding each chunk separately. Replacing per chunk works because "\n" is one char and
     * cannot straddle a boundary. The stream is flushed, not closed; the caller owns it.
     */
    private static void writeContent(Context context, FileDocument document, OutputStream output, LineTrackingText content, String charset) throws IOException
    {
        byte[] data = document.getData();
        if (data != null)
        {
            output.write(data);
        }

        String lineSeparator = getLineBreak(context, document);

        int lineSize = 8192;
        char[] buffer = new char[lineSize];
        int length = content.length();

        int off = 0;
        // The strict < leaves the last chunk to the tail. For length 20000 the loop writes 0-8192
        // and 8192-16384, and the tail writes 16384-20000 (3616 chars). For length 8192 the loop
        // does nothing, and for length 0 the tail writes nothing.
        for (; off + lineSize < length; off += lineSize)
        {
            content.getChars(off, off + lineSize, buffer, 0);
            // The whole buffer is used because every loop chunk fills all 8192 chars; the tail
            // below uses only length - off.
            String s = new String(buffer);
            // A null separator, from a null context or an unknown preference value, keeps "\n" as
            // it is.
            if (lineSeparator != null)
            {
                s = s.replace("\n", lineSeparator);
            }
            output.write(s.getBytes(charset));
        }

        content.getChars(off, length, buffer, 0);
        String s = new String(buffer, 0, length - off);
        if (lineSeparator != null)
        {
            s = s.replace("\n", lineSeparator);
        }
        output.write(s.getBytes(charset));
        output.flush();
    }

    /**
     * Same encoding as writeContent but into memory for a ChunkListener. Replacement is skipped
     * when the separator is already "\n". The text length, clamped at 0, is used as the initial
     * capacity.
     */
    private static ByteArrayBuilder encodeContent(Context context, FileDocument document, LineTrackingText content, String charset)
            throws UnsupportedEncodingException {
        int length = content.length();
        if (length < 0) {
            length = 0;
        }
        ByteArrayBuilder output = new ByteArrayBuilder(length);

        byte[] data = document.getData();
        if (data != null) {
            output.append(data);
        }

        int lineSize = 8192;
        char[] buffer = new char[lineSize];
        String lineSeparator = getLineBreak(context, document);
        boolean changeSeparator = lineSeparator != null && !lineSeparator.equals("\n");

        int off = 0;
        for (; off + lineSize < length; off += lineSize) {
            content.getChars(off, off + lineSize, buffer, 0);
            String s = new String(buffer);
            if (changeSeparator) {
                s = s.replace("\n", lineSeparator);
            }
            output.append(s.getBytes(charset));
        }

        content.getChars(off, length, buffer, 0);
        String s = new String(buffer, 0, length - off);
        if (changeSeparator) {
            s = s.replace("\n", lineSeparator);
        }
        output.append(s.getBytes(charset));

        return output;
    }

    /**
     * Reads the "lineBreak" preference, defaulting to "AUTO". AUTO uses the separator readText
     * stored on the document, or "\r\n" without a document. LF, CR and CRLF map to fixed strings.
     * A null context or any other value returns null, which writers treat as "keep \n".
     */
    private static String getLineBreak(Context context, FileDocument fileDocument)
    {
        if (context != null)
        {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String lineBreak = sp.getString("lineBreak", "AUTO");

            if ("AUTO".equals(lineBreak))
            {
                return fileDocument == null ? "\r\n" : fileDocument.getLineSeparator();
            } else if ("LF".equals(lineBreak))
            {
                return "\n";
            } else if ("CR".equals(lineBreak))
            {
                return "\r";
            } else if ("CRLF".equals(lineBreak))
            {
                return "\r\n";
            }
        }

        return null;
    }

    /**
     * Maps a filesystem path under root to a DocumentFile in a stored tree grant. volume=true
     * picks "extVolumeUri" on N and later; otherwise "extSdUri" is used on Lollipop and later. For
     * root "/mnt/sd" and "/mnt/sd/docs/a.txt", the parent part "/docs" resolves to the "docs"
     * document, then "a.txt" is looked up, and created as octet-stream when create is set.
     */
    private static DocumentFile findDocumentFile(Context context, String root, String fullPath, boolean create, boolean volume) {
        if (context == null || TextUtils.isEmpty(root) || TextUtils.isEmpty(fullPath) || !fullPath.startsWith(root)) {
            return null;
        }

        // Check if the root can get permission to write
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String uriStr = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && volume) {
            uriStr = sp.getString("extVolumeUri", null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            uriStr = sp.getString("extSdUri", null);
        }

        if (uriStr == null) {
            return null;
        }

        // Then try to get the target document file
        DocumentFile rootFile = DocumentFile.fromTreeUri(context, Uri.parse(uriStr));

        if (rootFile == null) {
            return null;
        }

        // The root path itself maps straight to the tree's root document.
        if (root.equals(fullPath)) {
            return rootFile;
        }

        DocumentFile targetFile = null;

        File file = new File(fullPath);
        DocumentFile parentDocFile = findDocumentByPath(rootFile, file.getParent().substring(root.length()));
        if (parentDocFile != null) {
            targetFile = parentDocFile.findFile(file.getName());
            if (targetFile == null && create) {
                targetFile = parentDocFile.createFile("application/octet-stream", file.getName());
            }
        }

        return targetFile;
    }

    /**
     * Walks the tree one segment at a time, recursively. "docs/sub/a" does findFile("docs"), then
     * recurses with "/sub/a", whose leading slash is stripped, and so on until "a" is found with
     * no slash left. A missing segment makes findFile return null, and the next call returns null.
     * An empty path returns parent.
     */
    private static DocumentFile findDocumentByPath(DocumentFile parent, String path) {
        if (parent == null || path == null) {
            return null;
        }

        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        if (path.length() == 0) {
            return parent;
        }

        int index = path.indexOf("/");
        if (index == -1) {
            return parent.findFile(path);
        } else {
            String level = path.substring(0, index);
            DocumentFile child = parent.findFile(level);
            return findDocumentByPath(child, path.substring(index));
        }
    }

    /**
     * Used as the stream buffer size, the LineReader buffer size, and the number of bytes
     * detectCharset sniffs. That byte count also equals its mark limit, so reset stays valid.
     */
    private final static int BUFFER_SIZE = 8192;

    /**
     * Peeks up to four bytes and compares them with BOM patterns. UTF-32LE is tested before
     * UTF-16LE because FF FE starts both: FF FE 00 00 gives UTF-32LE, while FF FE 41 00 gives
     * UTF-16LE. The count >= 4 test stops a two-byte FF FE file, whose unread buffer bytes stay 0,
     * from matching UTF-32LE.
     */
    private static String detectBomCharset(InputStream input, FileDocument document) {
        if (!input.markSupported()) {
            return null;
        }

        String charset = null;
        byte[] buffer = new byte[4];

        try {
            int headerLength = 0;

            // mark, read, then reset puts the stream back at the start; the skip below then
            // consumes exactly the BOM length.
            input.mark(buffer.length);
            int count = input.read(buffer, 0, buffer.length);
            input.reset();

            // BOM markers

            // 00 00 FE FF     UTF-32, big-endian
            // FF FE 00 00     UTF-32, little-endian
            // EF BB BF        UTF-8
            // FE FF           UTF-16, big-endian
            // FF FE           UTF-16, little-endian
            if (buffer[0] == 0x00 && buffer[1] == 0x00 && buffer[2] == (byte) 0xFE &&
                    buffer[3] == (byte) 0xFF) {
                charset = "UTF-32BE";
                headerLength = 4;
            } else if (count >= 4 && buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE && buffer[2] == 0x00 &&
                    buffer[3] == 0x00) {
                charset = "UTF-32LE";
                headerLength = 4;
            } else if (buffer[0] == (byte) 0xEF && buffer[1] == (byte) 0xBB && buffer[2] == (byte) 0xBF) {
                charset = "UTF-8";
                headerLength = 3;
            } else if (buffer[0] == (byte) 0xFE && buffer[1] == (byte) 0xFF) {
                charset = "UTF-16BE";
                headerLength = 2;
            } else if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE) {
                charset = "UTF-16LE";
                headerLength = 2;
            }

            if (headerLength > 0) {
                byte[] data = new byte[headerLength];
                System.arraycopy(buffer, 0, data, 0, data.length);
                document.setData(data);
                input.skip(headerLength);
            } else {
                // Without a BOM, any bytes stored by an earlier read are cleared, so writeContent
                // won't prefix stale bytes.
                document.setData((byte[]) null);
            }

        } catch (Throwable e) {
            Log.i("com.example.notepad", "Error when detect BOM: " + e.getMessage());
            AppLog.reportException(e);
            return null;
        }

        return charset;
    }

    /**
     * Sniffs up to BUFFER_SIZE bytes under a mark and resets, so reading resumes at the same
     * position, after any BOM. ICU's detectAll returns candidates ordered by confidence; the first
     * one EncodingList accepts is returned. No accepted candidate, an empty stream or an error
     * gives null.
     */
    private static String detectCharset(InputStream input) {

        if (!input.markSupported()) {
            return null;
        }

        String charset = null;

        try {
            input.mark(BUFFER_SIZE);

            int len = BUFFER_SIZE;
            int offset = 0;
            int read = 0;
            int gotTotal = 0;

            byte[] chars = new byte[len];

            // read may return fewer bytes than requested, so the loop runs until the buffer is
            // full or the stream ends. A 3000-byte file gives one read of 3000 bytes and then -1,
            // so gotTotal is 3000.
            while (len > 0 && (read = input.read(chars, offset, len)) > 0) {
                offset += read;
                len -= read;
                gotTotal += read;
            }

            input.reset();

            if (gotTotal == 0) {
                return null;
            }

            // The array is trimmed so the detector sees only bytes actually read, not trailing
            // zeros.
            if (gotTotal != BUFFER_SIZE) {
                byte[] temp = new byte[gotTotal];
                System.arraycopy(chars, 0, temp, 0, temp.length);
                chars = temp;
            }

            CharsetDetector detector = new CharsetDetector();
            detector.setText(chars);
            CharsetMatch[] matches = detector.detectAll();
            if (matches != null) {
                for (CharsetMatch match : matches) {
                    String m = match.getName();
                    if (EncodingList.containsEncoding(m)) {
                        return m;
                    }
                }
            }
        } catch (Throwable e) {
            Log.i("com.example.notepad", "Error when detect encoding: " + e.getMessage());
            AppLog.reportException(e);
        }

        return charset;
    }

}
