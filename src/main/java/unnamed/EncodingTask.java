/*
 * Rereads the active file in the encoding chosen in the dialog. loadEncoding runs in the
 * background: it switches the file's charset, reads the text through TextFileIo, highlights it
 * with the current highlighter and wraps it in a new LineTrackingText. applyResult then installs
 * that text in the active editor and logs the change, or shows a failure message.
 */
package unnamed;

import android.content.Context;

import com.draravel.edit.view.TextEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw task type; the background result is always a LineTrackingText or null.
 */
class EncodingTask extends LoadingAsyncTask {
    /**
     * The listener links back to the menu item, the menu and its activity, and carries the chosen
     * encoding.
     */
    final EncodingConfirmListener listener;

    EncodingTask(EncodingConfirmListener listener, Context activity, boolean modal) {
        super(activity, modal);
        this.listener = listener;
    }

    @Override
    protected void onResult(Object result) {
        applyResult((LineTrackingText) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadEncoding((Void[]) params);
    }

    protected void applyResult(LineTrackingText content) {
        TextEditor editor = listener.menuItem.menu.activity.getEditorStack().getActiveEditor();
        // A null result or a closed editor both end in a generic failure message without exception
        // details.
        if (content != null && editor != null) {
            editor.setText(content);
            // The analytics event records the name of the newly selected encoding.
            AnalyticsTracker.logEvent(listener.menuItem.menu.activity, "encoding", "change encoding", listener.menuItem.selectedEncoding);
        } else {
            FileUtils.showErrorResource(listener.menuItem.menu.activity, R.string.operation_failed, null, false);
        }
    }

    protected LineTrackingText loadEncoding(Void... voids) {
        TextEditor editor = listener.menuItem.menu.activity.getEditorStack().getActiveEditor();
        FileDocument file = listener.menuItem.menu.activity.getEditorStack().getActiveFile();
        if (editor == null || editor.getText() == null || file == null) {
            return null;
        }
        LineTrackingText edit = editor.getText();
        // The previous charset is kept so that it can be restored on failure.
        String original = file.getCharset();
        try {
            // The charset is set on the file before reading so that readText decodes with it. If
            // no text is read or an exception occurs, it is restored.
            file.setCharset(listener.menuItem.selectedEncoding);
            String text = TextFileIo.readText(listener.menuItem.menu.activity, file, this, false);
            if (text == null) {
                file.setCharset(original);
                return null;
            }
            LanguageSupport highlighter = edit.getHighlighter();
            // When the text has no highlighter, the new text gets an empty span list.
            List<TokenSpan> spans = highlighter != null ? highlighter.getHighlightSpans(text) : new ArrayList<TokenSpan>();
            LineTrackingText result = new LineTrackingText(text, spans);
            // The highlighter is carried over so that the reloaded text keeps the same language.
            result.setHighlighter(highlighter);
            return result;
        } catch (Throwable e) {
            file.setCharset(original);
        }
        // This is reached only after an exception, and the charset has already been restored by
        // then.
        return null;
    }
}
