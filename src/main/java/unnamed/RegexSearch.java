package unnamed;

import android.graphics.Point;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexSearch
{
	public static Point findMatch(LineTrackingText text, String pattern, int start, boolean matchCase, boolean regex, boolean wrap)
	{
		// Locks the text while searching. The returned offsets refer to the toString() snapshot
		// taken under this lock.
		synchronized (text)
		{
			int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE;
			// a valid regex pattern only if the Regex option is not turned off
			if (!regex)
				flags |= Pattern.LITERAL;
			Pattern expr = Pattern.compile(pattern, flags);
			String inputText = text.toString();
			Matcher matcher = expr.matcher(inputText);

			// start searching from the selected position
			if (start > 0)
				matcher.region(start, inputText.length());
			if (matcher.find())
				return new Point(matcher.start(), matcher.end());
			else if (wrap && start > 0)
			{
				// search document from the top for a match
				matcher.region(0, start);
				if (matcher.find())
					return new Point(matcher.start(), matcher.end());
			}

		}
		return null;
	}
	
	/**
	 * Returns the rightmost match between the start and end indices.
	 */
	public static Point findLastMatch(LineTrackingText text, String pattern, int start, int end, boolean matchCase, boolean regex)
	{
		synchronized (text)
		{
			int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE;
			// a valid regex pattern only if the Regex option is not turned off
			if (!regex)
				flags |= Pattern.LITERAL;
			Pattern expr = Pattern.compile(pattern, flags);
			Matcher matcher = expr.matcher(text.toString());
			// find() returns non-overlapping matches left to right, so the last one is kept. For
			// example, "aa" in "aaa" gives 0 to 2.
			matcher.region(start, end);

			Point result = null;
			while (matcher.find())
			{
				result = new Point(matcher.start(), matcher.end());
			}
			return result;
		}
	}
	
	public static Pair<String, List<Match>> replaceMatches(LineTrackingText text, String pattern, String replacement, boolean matchCase, boolean regex)
	{
		synchronized (text)
		{
			int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE;
			// a valid regex pattern only if the Regex option is not turned off
			if (!regex)
				flags |= Pattern.LITERAL;
			Pattern expr = Pattern.compile(pattern, flags);
			String originalText = text.toString();
			Matcher matcher = expr.matcher(originalText);
			StringBuffer result = new StringBuffer(originalText.length());
			// Capture expansion is needed only for a regex replacement that contains a backslash
			// or a dollar sign.
			boolean expandMatch = regex && (replacement.contains("\\") || replacement.contains("$"));
			StringBuilder replacementTemplate = new StringBuilder();
			List<Match> foundMatches = new ArrayList<Match>();
			// if not regex, the replacement is inserted literally
			String appendedReplacement = regex ? replacement : Matcher.quoteReplacement(replacement);

			while (matcher.find())
			{
				int matchStart = matcher.start();
				final String oldText = originalText.substring(matchStart, matcher.end());
				try
				{
					matcher.appendReplacement(result, appendedReplacement);
				}
				catch (ArrayIndexOutOfBoundsException ex)
				{
					throw new IllegalArgumentException("Replacement pattern [" + replacement + "] is not valid.", ex);
				}
				String replacementText = replacement;
				if (expandMatch)
				{
					// The expanded text is rebuilt for each match because appendReplacement writes
					// only into result.
					expandReplacement(replacementTemplate, replacement, matcher);
					replacementText = replacementTemplate.toString();
				}
				foundMatches.add(new Match(matchStart, oldText, replacementText));
			}
			// result is filled only when something matched; otherwise the original text is
			// returned as is.
			if (!foundMatches.isEmpty())
			{
				// add the tail part of the input sequence
				matcher.appendTail(result);
			}

			// Match offsets refer to the original text, not the replaced one.
			return new Pair<String, List<Match>>(foundMatches.isEmpty() ? originalText : result.toString(), foundMatches);
		}
	}
	
	/**
	 * Expands a regular expression capture group replacement template.
	 */
	private static void expandReplacement(StringBuilder template, String replacement, Matcher matcher)
	{
		// Only single-digit groups are expanded: "$12" gives group 1 followed by "2". A backslash
		// emits the next character literally, so "\$1" gives "$1". A dollar sign before a
		// non-digit is dropped.
		template.setLength(0);
		boolean slashPrefix = false;
		boolean dollarPrefix = false;
		for (int i = 0; i < replacement.length(); i++)
		{
			int c = replacement.charAt(i);
			if (c == '\\' && !slashPrefix)
			{
				slashPrefix = true;
			}
			else if (c == '$' && !slashPrefix)
			{
				dollarPrefix = true;
			}
			else if (c >= '0' && c <= '9' && dollarPrefix)
			{
				String group = matcher.group(c - '0');
				if (group != null)
					template.append(group);
				// clear flags for next token
				dollarPrefix = false;
			}
			else
			{
				template.append((char)c);
				// clear flags for next token
				slashPrefix = false;
				dollarPrefix = false;
			}
		}
	}
}
