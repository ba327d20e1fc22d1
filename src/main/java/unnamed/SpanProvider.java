package unnamed;

import java.util.List;

import syntaxhighlight.ParseResult;

/**
 * Parses a string and returns a list of regex matches for that string.
 *
 */
public interface SpanProvider {
    /**
     * Parse a string containing code for the given language.
     * @param language code for the language to parse for. Null if no language provided.
     * @param code string containing code to parse.
     * @return List containing regex matches for the code.
     */
    public List<ParseResult> spansFor(String language, String code);

    /**
     * Indicates if this code prettifier can parse the given language.
     * @param language code for the language to parse for. Null if no language provided.
     * @return {@code true} if this prettifier supports the given language, {@code false} otherwise.
     */
    public boolean accepts(String language);
}
