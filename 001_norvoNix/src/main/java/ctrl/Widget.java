package ctrl;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base class of user interface components
 */
public class Widget
{
	/**
	 * Bounds stay zero until setBounds is called, so width-based layout in subclasses sees 0
	 * before then.
	 */
	protected int x = 0;
	protected int y = 0;
	protected int width = 0;
	protected int height = 0;
	protected int lineHeight = Font.getDefaultFont().getHeight();
	protected int textColor = 0;
	protected Font font = Font.getDefaultFont();
	
	/**
	 * The name is not stored.
	 */
	public Widget(String name)
	{
	}
	
	/**
	 * Set the boundary of the widget
	 * @param x the x-coordinate of the top-left point
	 * @param y the y-coordinate of the top-left point 
	 * @param width the width of the widget
	 * @param height the height of the widget
	 */
	public final void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	* Set the line height of the widget
	* @param lineHeight the height of a line
	* @return the new line height
	*/
	public final int setLineHeight(int lineHeight)
	{
		// Returns the value just stored, so the call can be used in an expression.
		return this.lineHeight = lineHeight;
	}

	/**
	 * Get the width of the widget
	 * @return width of the widget
	 */
	public final int getWidth()
	{
		return width;
	}
	
	/**
	 * Get the height of the widget
	 * @return the height of the widget
	 */
	public final int getHeight()
	{
		return height;
	}
	
	/**
	 * Get the line height of the widget
	 * @return the line height of the widget
	 */
	public final int getLineHeight()
	{
		return lineHeight;
	}
	
	/**
	 * Paint the graphic object
	 * @param g graphics object
	 */
	public void paint(Graphics g)
	{
	}
}
