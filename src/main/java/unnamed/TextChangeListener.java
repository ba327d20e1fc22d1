package unnamed;

/**
 * Listener for the text change.
 * 
 */
public interface TextChangeListener {

	/**
	 * Called after an edit: oldText was removed at start and newText inserted there, and either
	 * may be empty.
	 */
	void onChanged(int start, String oldText, String newText);	

}
