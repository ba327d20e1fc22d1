package unnamed;

import java.util.List;

/**
 * What the editor asks of a file's language: its highlight spans and how new lines are indented.
 */
public interface LanguageSupport {

    /**
     * The language label, e.g. "HTML" or "Markdown"; null when none was resolved.
     */
    String getLanguageName();

    /**
     * Parses the whole text into highlight spans.
     */
    List<TokenSpan> getHighlightSpans(String input);

    ContentType getContentType();

    /**
     * Whether a new line takes the indentation of the line before.
     */
    boolean isAutoIndent();

    /**
     * Whether the language has blocks, so that auto-indent applies to it.
     */
    boolean isStructured();

    /**
     * Whether a line ending in this character opens a block, so the next line is indented.
     */
    boolean isIndentTrigger(char ch);
}
