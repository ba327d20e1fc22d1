package unnamed;

/**
 * An option item that is shown in an options dialog
 */
public abstract class OptionItem {

	public final String label;
	/**
	 * A drawable resource id. OptionsDialog tints the icon with textColor2.
	 */
	public final int iconRes;

	public OptionItem(String label, int iconRes) {
		this.label = label;
		this.iconRes = iconRes;
	}

	/**
	 * Called when the item is tapped. The dialog is dismissed after this returns.
	 */
	public abstract void onSelected();
}
