package data;

/**
 * Abstract class of text item
 */
public abstract class TextItem
{
	/**
	 * Get the string of the text item
	 * @return the string
	 */
	public String getText()
	{
		// Subclasses that do not override this report empty text.
		return "";
	}
}
