package ctrl;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Widget TextLabel displays a single line of text
 */
public final class TextLabel extends Widget
{
	protected int padding = 2;
	protected String text = "";
	protected Font labelFont;
	/**
	 * The line height is the font height plus 4 px.
	 */
	public TextLabel(String name)
	{
		super(name);
		labelFont = Font.getDefaultFont();
		setLineHeight(labelFont.getHeight() + 4);
	}
	
	/**
	 * Set the text label
	 * @param text label to display
         *@return the label
	 */
	public final String setText(String text)
	{
          // Keeps at most 20 characters. text must not be null.
          if (text.length()>20)
            this.text = text.substring(0, 20);
          else this.text = text;
          
          return this.text;
	}
	
	/**
	 * Get the text label
	 * @return the string label
	 */
	public final String getText()
	{
		return text;
	}
	
	/**
	 * Paint the component
	 * @param g graphics object
	 */
	public final void paint(Graphics g)
	{
		int oldColor = g.getColor();
		Font oldFont = g.getFont();

		int labelX = textX();

		g.setColor(textColor);
		g.setFont(font);
		// 170 px is the width limit for the label text.
		if (labelFont.stringWidth(text)>170)
		{
                  int i;
                  int len = text.length();
                  // draw the longest tail of the text that fits
                  for (i=0;i<len;i++)
                  {
                    if (labelFont.substringWidth(text, i, len-i) < 170)
                    {
                      // Centred vertically, then shifted 5 px down.
                      int labelY = y + (getHeight() - labelFont.getHeight()) / 2 + 5;
                      g.drawString(text.substring(i), labelX, labelY, Graphics.TOP | Graphics.LEFT);
                      break;
                    }
                  }
                  
		}
		else
                {
		int labelY = y + (getHeight() - labelFont.getHeight()) / 2 + 5;
		g.drawString(text, labelX, labelY, Graphics.TOP | Graphics.LEFT);
                }

		g.setColor(oldColor);
		g.setFont(oldFont);
	}

	/**
	 * Get the x-coordinate of label text
	 * @return the x-coordinate of the left of the text label
	 */
	public final int textX()
	{
		// With padding 2 this gives x + 48.
		int textX = x + padding + 4;
		
		textX += padding;
		textX += 40;
		
		return textX;
	}
}
