package unnamed;

/**
 * Built in SyntaxLanguage from PrettifyPalette.colorFor, so styleId holds that value.
 */
public class SpanStyle
{
	public int styleId;

	/**
	 * Initializes a new instance of the SpanStyle object.
	 */
	public SpanStyle(int styleId)
	{
	  this.styleId = styleId;
	}
}
