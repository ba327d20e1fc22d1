/*
 * Highlighter contract: accepts selects by syntax name, and parse appends TokenSpans for the text.
 */
package unnamed;

import java.util.List;

interface LogParser {
	boolean accepts(String syntax);
	void parse(String text, Theme theme, List<TokenSpan> spans);
}
