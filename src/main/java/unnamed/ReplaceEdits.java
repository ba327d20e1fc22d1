/*
 * An undoable edit that applies a list of matches to the editor text as one step. applyEdit
 * rebuilds the whole text with each match's replacement, and revertEdit rebuilds it with the
 * originals. Both run on a background task while holding the text's lock, re-highlight the new
 * content, and then, on the result side, fire an update, place the cursor and report to the
 * callback. Match starts refer to the unreplaced text, so the list must be in ascending order
 * without overlaps, or substring fails and the error is reported.
 */
package unnamed;

import android.text.Selection;

import com.draravel.edit.view.TextEditor;

import java.util.List;

public class ReplaceEdits extends EditCommand {
    /**
     * Each Match holds a start in the unreplaced text, its original string and its replacement.
     * The same list serves both directions.
     */
    private final List<Match> replacements;

    public ReplaceEdits(List<Match> replacements) {
        this.replacements = replacements;
    }

    /**
     * Replaces every original match with its replacement in the background.
     */
    @Override
    void applyEdit(final TextEditor editor, final EditCallback callback) {

        final LineTrackingText text = editor.getText();

        // Without text, an IllegalArgumentException goes to the callback and no task is started.
        if (text == null) {
            callback.onError(new IllegalArgumentException("Editor text can not be empty."));
            return;
        }

        new LoadingAsyncTask<Void, Object>(editor.getContext(), false) {
            @Override
            protected Object doInBackground(Void... params) {
                return computeEdits(params);
            }

            protected Object computeEdits(Void... params) {
                Object result;
                // Holding the text's monitor keeps other code that synchronizes on the same text
                // from interleaving between reading it and calling setContent.
                synchronized (text) {
                    try {
                        StringBuilder sb = new StringBuilder(text.length());
                        int index = 0;

                        for (Match m : replacements) {
                            // This copies the unchanged stretch from the end of the previous
                            // match. For "a cat sat down" with cat→dog at 2 and sat→ran at 6, it
                            // appends "a ", "dog" (index 5), then " ", "ran" (index 9).
                            sb.append(text.substring(index, m.start));
                            sb.append(m.replacement);
                            index = m.start + m.original.length();
                        }

                        // The result is the offset just after the last replacement, taken before
                        // the tail is appended: 9 in the example, which lands after "ran". With no
                        // matches it is 0.
                        result = sb.length();

                        sb.append(text.substring(index, text.length()));
                        String content = sb.toString();
                        LanguageSupport ls = text.getHighlighter();
                        if (ls != null) {
                            List<TokenSpan> tokens = ls.getHighlightSpans(content);
                            // The rebuilt content and its spans replace the text's content in
                            // place.
                            text.setContent(content, tokens);
                        } else {
                            text.setContent(content, null);
                        }
                    } catch (Throwable e) {
                        result = e;
                    }
                }
                return result;
            }

            @Override
            protected void onResult(Object res) {
                // An Integer means success, and the cursor goes to the offset computed in the
                // background.
                if (res instanceof Integer) {
                    text.fireUpdate();
                    Selection.setSelection(text, ((Integer) res));
                    callback.onSuccess();
                } else {
                    if (res instanceof OutOfMemoryError) {
                        // After an OutOfMemoryError, a collection is requested before the error is
                        // reported.
                        System.gc();
                    }
                    callback.onError(res instanceof Throwable ? ((Throwable) res) : null);
                }
            }
        }.executeOnExecutor(PerTaskExecutor.PER_TASK);
    }

    /**
     * Restores every original match in place of its replacement in the background.
     */
    @Override
    void revertEdit(final TextEditor editor, final EditCallback callback) {
        final LineTrackingText text = editor.getText();

        // Without text, an IllegalArgumentException goes to the callback and no task is started.
        if (text == null) {
            callback.onError(new IllegalArgumentException("Editor text can not be empty."));
            return;
        }

        new LoadingAsyncTask<Void, Object>(editor.getContext(), false) {
            @Override
            protected Object doInBackground(Void... params) {
                return computeReverts(params);
            }

            protected Object computeReverts(Void... params) {
                Object result;
                synchronized (text) {
                    try {
                        StringBuilder sb = new StringBuilder(text.length());
                        int index = 0;
                        // shift of later match positions caused by the replacements already undone
                        int offset = 0;
                        for (Match m : replacements) {
                            // Starts shift by the size change of the earlier replacements. For "a
                            // tiger ran down" (from cat→tiger at 2, sat→ran at 6): the first match
                            // appends "a ", "cat", so index 7 and offset 2; the second appends
                            // substring(7, 8) " ", then "sat", so index 11. The tail " down"
                            // follows.
                            sb.append(text.substring(index, m.start + offset));
                            sb.append(m.original);

                            index = m.start + offset + m.replacement.length();
                            // Each match adds its replacement length minus its original length: +2
                            // for tiger over cat, 0 for ran over sat.
                            offset += m.replacement.length() - m.original.length();
                        }

                        // The cursor lands after the last restored original: 9 in the example,
                        // after "sat".
                        result = sb.length();

                        sb.append(text.substring(index, text.length()));
                        String content = sb.toString();
                        LanguageSupport ls = text.getHighlighter();
                        if (ls != null) {
                            List<TokenSpan> tokens = ls.getHighlightSpans(content);
                            text.setContent(content, tokens);
                        } else {
                            text.setContent(content, null);
                        }
                    } catch (Throwable e) {
                        // Any Throwable becomes the result, so the UI side reports it through the
                        // callback.
                        result = e;
                    }
                }
                return result;
            }

            @Override
            protected void onResult(Object res) {
                if (res instanceof Integer) {
                    text.fireUpdate();
                    Selection.setSelection(text, ((Integer) res));
                    callback.onSuccess();
                } else {
                    if (res instanceof OutOfMemoryError) {
                        System.gc();
                    }
                    callback.onError(res instanceof Throwable ? ((Throwable) res) : null);
                }
            }
        }.executeOnExecutor(PerTaskExecutor.PER_TASK);
    }

}
