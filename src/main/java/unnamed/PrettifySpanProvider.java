/*
 * Adapts the Prettify parser to SpanProvider. It picks a language handler for the language, lets
 * it decorate a Job over the code, and turns the flat decoration list into ParseResult spans, each
 * holding an offset, a length and one style key.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prettify.parser.Job;
import syntaxhighlight.ParseResult;

public class PrettifySpanProvider implements SpanProvider {

    private final PrettifyParser parser;

    public PrettifySpanProvider() {
        this.parser = new PrettifyParser();
    }

    @Override
    public List<ParseResult> spansFor(String language, String code) {
        final Job collector = new Job(0, code);
        this.parser.langHandlerForExtension(language, code).decorate(collector);

        // Alternating entries: start offset, then style key
        List parsedCollector = collector.getDecorations();
        List<ParseResult> regexMatches = new ArrayList<ParseResult>();

        for (int i = 0, size = parsedCollector.size(); i < size; i++) {
            // Each span ends where the next decoration starts, two entries on, and the last one
            // ends at the code's end. For [0,"kwd",6,"pln"] with 10 chars this gives (0,6,kwd) and
            // (6,4,pln); ++i below skips past the key.
            int end = ((i + 2) < size ? (Integer) parsedCollector.get(i + 2) : code.length());
            final int start = (Integer) parsedCollector.get(i);
            regexMatches.add(new ParseResult(start, end - start, Collections.singletonList((String) parsedCollector.get(++i))));
        }

        return regexMatches;
    }

    @Override
    public boolean accepts(String language) {
        return this.parser.accepts(language);
    }

}
