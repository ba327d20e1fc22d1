package unnamed;

import prettify.parser.Prettify;

/**
 * The Prettify engine of java-prettify, which also tells whether it has a lexer of its own for a
 * language.
 */
public class PrettifyParser extends Prettify {

    /**
     * @param language the language (file extension) to ask for
     * @return {@code true} if a lexer is registered under that name, {@code false} when Prettify
     *         would only fall back to its default lexers
     */
    public boolean accepts(String language) {
        return langHandlerRegistry.containsKey(language);
    }

}
