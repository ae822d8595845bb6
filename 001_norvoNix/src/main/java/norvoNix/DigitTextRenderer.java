/*
 * Draws a string in the current font, except that a trailing decimal digit is drawn from a strip
 * image of ten equal-width glyph cells. The strip is loaded on the first call and cached in the
 * static fields for every later call.
 */
package norvoNix;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 数字图像支持封装
 */
public final class DigitTextRenderer
{
	/** 数字图像 */
	public static Image digitImage;

	public static int digitWidth;

	public static int digitHeight;

	public static final void drawText(Graphics g, Font font, String text, int left,
		int top)
	{
			if (digitImage == null)
			{
				try
				{
					digitImage = Image.createImage("/res/number.png");
					// The strip is split into ten equal cells, so a 100-pixel-wide image gives
					// digitWidth 10; if loading throws, digitImage stays null and the next call
					// tries again.
					digitWidth = digitImage.getWidth() / 10;
					digitHeight = digitImage.getHeight();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (text == null)
			{
				return;
			}
			
			int len = text.length();
			if (len <= 0)
			{
				return;
			}
			char c = text.charAt(len - 1);
			if (!Character.isDigit(c))
			{
				g.drawString(text, left, top, Graphics.LEFT | Graphics.TOP);
				return;
			}
			g.drawString(text.substring(0, len - 1), left, top, Graphics.LEFT | Graphics.TOP);

			// The width of the text before the digit places the digit cell right after it; digit 7
			// takes the source rectangle starting at x = 7 * digitWidth.
			int w = font.charsWidth((text.toCharArray()), 0, len - 1);
			int digit = Character.digit(c, 10);
			g.drawRegion(digitImage, digit * digitWidth, 0, digitWidth, digitHeight, 0, left + w, top, Graphics.LEFT | Graphics.TOP);
	}
}
