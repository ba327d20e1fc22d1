/*
 * Colors logcat output line by line. Each newline-separated line gets a level guessed from tags
 * such as "D/" or " E ", and a recognized level adds a TokenSpan in a theme-dependent color.
 * Unknown lines right after a colored line extend that span, so multi-line entries share its
 * color. Verbose lines get no color and end that chain. After 100 unknown lines that have no span
 * to extend and are outside verbose runs, the whole spans list is cleared and parsing stops.
 */
package unnamed;

import android.graphics.Color;

import java.util.List;

class LogcatParser implements LogParser {
	
	static int lightDebugColor = Color.parseColor("#00007F");
	static int lightInfoColor = Color.parseColor("#007F00");
	static int lightWarningColor = Color.parseColor("#FF7F00");
	static int lightErrorColor = Color.parseColor("#FF0000");
	static int lightFatalColor = Color.parseColor("#FF0000");
	static int darkDebugColor = Color.parseColor("#00BCD4");
	static int darkInfoColor = Color.parseColor("#8BC34A");
	static int darkWarningColor = Color.parseColor("#CDDC39");
	static int darkErrorColor = Color.parseColor("#FF5722");
	static int darkFatalColor = Color.parseColor("#FF5722");
	
	@Override
	public void parse(String text, Theme theme, List<TokenSpan> spans) {
		// Null or empty text adds no spans.
		if (text == null || text.length() == 0) return;
		int length = text.length();
		int start = 0;
		// With no newline at all, the whole text is treated as one line.
		int end = text.indexOf('\n', start);
		if (end == -1) end = length;
		TokenSpan span = null;
		boolean inVerbose = false;
		int unknowns = 0;
		while(true) {
			String line = text.substring(start, end);
			LogLevel level = detectLevel(line);
			if (level == LogLevel.Verbose) {
				inVerbose = true;
				span = null;
			} else if (level == LogLevel.Unknown) {
				// if this unknown line directly follows a colored line, 
				// we extend that color to cover the unknown line.
				// this gets us nice colors in the output for multiline logs.
				if (span != null) {
					// The span stays referenced, so each further unknown line keeps pushing its
					// end forward.
					span.end = end;
				} else if (!inVerbose) {
					// Never reset, so this is a running total over the whole text, not a count of
					// consecutive lines.
					unknowns++;
					if (unknowns >= 100) {
						spans.clear();
						return;
					}
				}
			} else {
				int c = colorFor(theme, level);
				// A level with no palette entry returns -1 and gets no span, and the previous span
				// is not extended either.
				if (c != -1) {
					SpanStyle style = new SpanStyle(c);
					span = new TokenSpan(style, start, end);
					spans.add(span);
				}
				inVerbose = false;
			}
			// Steps past the newline. A trailing newline ends the loop without an empty final
			// line: for "a\n", end is 1, start becomes 2, which equals the length, so the loop
			// stops.
			start = end + 1;
			if (start >= length) break;
			end = text.indexOf('\n', start);
			if (end == -1) end = length;
		}
	}
	
	enum LogLevel { 
		Verbose, 
		Debug, 
		Info, 
		Warning, 
		Error, 
		Fatal,
		Unknown 
	};
	
	/**
	 * The checks run in a fixed order, so the first matching level wins. "I/Tag: x E y" is Info
	 * because the Info test comes before Error. The " D "-style tests can also match inside the
	 * message text.
	 */
	private LogLevel detectLevel(String line) {
		if(line == null || line.length() == 0) return LogLevel.Unknown;
		// example: D/dalvikvm( 1553): GC_FOR_MALLOC freed 4049 objects / 206520 bytes in 89ms 
		if (line.startsWith("D/") || 
			line.startsWith("D(") || 
			line.contains(" D/") || 
			line.contains(" D ")) return LogLevel.Debug;
		if (line.startsWith("I/") || 
			line.startsWith("I(") || 
			line.contains(" I/") || 
			line.contains(" I ")) return LogLevel.Info;
		if (line.startsWith("E/") || 
			line.startsWith("E(") || 
			line.contains(" E/") || 
			line.contains(" E ")) return LogLevel.Error;
		if (line.startsWith("W/") || 
			line.startsWith("W(") || 
			line.contains(" W/") || 
			line.contains(" W ")) return LogLevel.Warning;
		if (line.startsWith("V/") || 
			line.startsWith("V(") || 
			line.contains(" V/") || 
			line.contains(" V ")) return LogLevel.Verbose;
		if (line.startsWith("F/") || 
			line.startsWith("F(") || 
			line.contains(" F/") || 
			line.contains(" F ")) return LogLevel.Fatal;
		return LogLevel.Unknown;
	}
	
	/**
	 * Any theme other than LIGHT, including null, uses the dark palette.
	 */
	private int colorFor(Theme theme, LogLevel level) {
		if (theme == Theme.LIGHT) {
			switch(level) {
			case Debug: return lightDebugColor;
			case Info: return lightInfoColor;
			case Warning: return lightWarningColor;
			case Error: return lightErrorColor;
			case Fatal: return lightFatalColor;
			default: break;
			}
		} else {
			switch(level) {
			case Debug: return darkDebugColor;
			case Info: return darkInfoColor;
			case Warning: return darkWarningColor;
			case Error: return darkErrorColor;
			case Fatal: return darkFatalColor;
			default: break;
			}
		}
		return -1;
	}
	
	@Override
	public boolean accepts(String syntax) {
		// Exact, case-sensitive match; null is not accepted.
		return "logcat".equals(syntax);
	}
	
}
