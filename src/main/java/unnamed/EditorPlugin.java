package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import com.draravel.edit.view.TextEditor;

/**
 * Optional hooks the main screen hands its save, save-as and exit steps to. The application
 * returns one from BaseApplication.getStorage(); when it returns null the screen does the work
 * itself.
 */
public interface EditorPlugin {

    /**
     * True when the plugin is ready, so onInit need not run again on the next resume.
     */
    boolean isEnabled();

    /**
     * Prepares the plugin; called on each resume of the main screen while isEnabled is false.
     */
    void onInit(Context context);

    /**
     * Passes the main screen's configuration change on to whatever the plugin shows.
     */
    void onConfigChanged(Context context, Configuration newConfig);

    /**
     * Saves the editor's text to the file's own source, then reports success to the callback.
     */
    void onEditorCreated(Context context, FileDocument file, TextEditor editor, BooleanCallback callback);

    /**
     * Saves the editor's text as a new file (folder source, file name, charset), then reports
     * success to the callback.
     */
    void onFileOpened(Context context, FileDocument file, TextEditor editor, String source, String fileName,
            String encoding, BooleanCallback callback);

    /**
     * Asks the user to confirm the exit; the confirmation finishes the activity.
     */
    void onDestroy(Context context);
}
