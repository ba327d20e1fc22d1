package unnamed;

/**
 * end is exclusive, since SyntaxLanguage builds spans from start to start + length.
 */
public class TokenSpan implements Comparable<TokenSpan>
{
	public int start;
	public int end;
	public SpanStyle style;

	/**
	 * Initializes a new instance of the TokenSpan object.
	 * @param style
	 * @param start
	 * @param end
	 */
	public TokenSpan(SpanStyle style, int start, int end)
	{
	  this.style = style;
	  this.start = start;
	  this.end = end;
	}

	/**
	 * Compares this instance with a specified TokenSpan object and indicates whether this instance precedes, follows, or appears in the same position in the sort order as the specified TokenSpan.
	 * @param other An TokenSpan object to compare to this instance.
	 * @return A signed number indicating the relative values of this instance and TokenSpan.
	 */
	public int compareByStart(TokenSpan other)
	{
		// Explicit comparison avoids the overflow of subtraction. Spans with equal starts compare
		// as 0, whatever their end or style.
		return (start < other.start) ? -1 : (start == other.start ? 0 : 1);
	}

	@Override
	public int compareTo(TokenSpan other)
	{
		return compareByStart(other);
	}
}
