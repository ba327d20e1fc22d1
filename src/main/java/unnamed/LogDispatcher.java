/*
 * Sends a highlighting request to the first registered parser that accepts the syntax name, and
 * that parser appends spans; a syntax no parser accepts adds nothing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class LogDispatcher {
	private static List<LogParser> parsers = new ArrayList<>();
	
	static {
		parsers.add(new LogcatParser());
		parsers.add(new MarkdownHighlighter());
	}
	
	public void dispatch(String syntax, String text, Theme theme, List<TokenSpan> spans) {
		for (LogParser parser : parsers) {
			if (parser.accepts(syntax)) {
				parser.parse(text, theme, spans);
				break;
			}
		}
	}
}
