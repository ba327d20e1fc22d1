package unnamed;

/**
 * 
 * Listener for spans change, i.e. the underline spans.
 * 
 */
public interface SpanChangeListener {

	/**
	 * Called after an UnderlineSpan is set on the text or removed from it.
	 */
	void onSpansChanged();

}
