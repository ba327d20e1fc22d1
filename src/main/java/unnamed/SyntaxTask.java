/*
 * Switches the active text to the syntax chosen in the dialog. computeSyntax, running in the
 * background, builds a SyntaxLanguage from the file name and the chosen syntax, installs it on the
 * existing LineTrackingText and rebuilds that text's spans. onResult fires an update on success or
 * shows a failure message. Unlike EncodingTask, this keeps the same text object rather than
 * replacing it.
 */
package unnamed;

import android.content.Context;

import com.draravel.edit.view.TextEditor;

import java.util.List;

class SyntaxTask extends LoadingAsyncTask<Void, Object> {
    final SyntaxConfirmListener listener;

    SyntaxTask(SyntaxConfirmListener listener, Context activity, boolean modal) {
        super(activity, modal);
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        return computeSyntax(voids);
    }

    @Override
    protected void onResult(Object result) {
        // LineTrackingText means success; a Throwable carries the failure; null means no editor or
        // file was active.
        if (result instanceof LineTrackingText) {
            ((LineTrackingText) result).fireUpdate();
        } else if (result instanceof Throwable) {
            // After an OutOfMemoryError, a collection is requested before the message is shown.
            if (result instanceof OutOfMemoryError) {
                System.gc();
            }
            FileUtils.showErrorResource(listener.menuItem.menu.activity, R.string.operation_failed, (Throwable) result, true);
        } else {
            FileUtils.showErrorResource(listener.menuItem.menu.activity, R.string.operation_failed, null, false);
        }
    }

    protected Object computeSyntax(Void... voids) {
        TextEditor editor = listener.menuItem.menu.activity.getEditorStack().getActiveEditor();
        FileDocument file = listener.menuItem.menu.activity.getEditorStack().getActiveFile();
        if (editor == null || editor.getText() == null || file == null) {
            return null;
        }
        try {
            String auto = listener.menuItem.menu.activity.getResources().getString(R.string.auto);
            LineTrackingText edit = editor.getText();
            // The auto label is passed as null, and any other choice is passed as given, together
            // with the file name.
            LanguageSupport highlighter = new SyntaxLanguage(listener.menuItem.menu.activity, file.getName(), !auto.equals(listener.menuItem.selectedSyntax) ? listener.menuItem.selectedSyntax : null);
            edit.setHighlighter(highlighter);
            // Spans are computed over the entire current text.
            List<TokenSpan> spans = highlighter.getHighlightSpans(edit.toString());
            edit.clearText();
            edit.insertSpans(spans, false);
            // The same text object is returned so that onResult can fire its update.
            return edit;
        } catch (Throwable e1) {
            // Failures are returned rather than thrown, so onResult shows them with their details.
            return e1;
        }
    }
}
