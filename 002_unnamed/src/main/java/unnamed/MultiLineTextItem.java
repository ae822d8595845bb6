/*
 * Draws text wrapped across several lines in a form, aligned LEFT, CENTER or RIGHT, with a
 * full-width highlight bar behind each line when selected. updateBounds wraps the text once into
 * lines. getHeight, getWidth and paint then work from those lines, and paint leaves textX and
 * textY at the end of the last line drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MultiLineTextItem extends FormItem {
		/**
		 * Filled only by updateBounds, so updateBounds must run before getHeight or paint read it.
		 */
		private String[] lines = null;
		public MultiLineTextItem(int width, String text, String url, String method, Font font, String align) {
			super(width, 0, 0);
			this.text = text;
			this.url = url;
			this.method = method;
			if(font != null) {
				super.setFont(font);
			}

			if(align != null) {
				this.align = align;
			}
		}

	public final int getHeight() {
		return lineHeight * lines.length;
	}

	/**
	 * Uses the last wrapped line when the text wraps, and the whole text otherwise, so the width
	 * ends where the text visibly ends.
	 */
	public final int getWidth() {
		int width = 0;
		if(lines != null && lines.length > 1) {
			width = font.stringWidth(lines[lines.length - 1]);
		}
		else {
			width = font.stringWidth(text);
		}
		return width;
	}

	public final void paint(Graphics g) {
		if(text == null) {
			return;
		}
		bounds[2] = font.stringWidth(text);
		bounds[3] = lineHeight;

		if(align.equalsIgnoreCase("LEFT")) {
			bounds[0] = bounds[0];
		}
		else if(align.equalsIgnoreCase("CENTER")) {
			// Centres in the span from the item's x to the screen edge: with x 10, screen 240 and
			// width 100, the result is 10 + 115 - 50 = 75.
			bounds[0] = (bounds[0] + (AppConfig.screenWidth - bounds[0]) / 2) - getWidth() / 2;
		}
		else if(align.equalsIgnoreCase("RIGHT")) {
			bounds[0] = AppConfig.screenWidth - getWidth();
		}
		else {
			bounds[0] = bounds[0];
		}

		textX = bounds[0];
		textY = bounds[1];

		Font oldFont = g.getFont();
		g.setFont(super.getFont());

		for(int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int x = textX;
			int y = textY;
			if(selected) {
				// Highlighted line: full-width bar behind white text
				g.setColor(3698099);
				g.fillRect(0, y, AppConfig.screenWidth, font.getHeight());
				g.setColor(16777215);
				g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
			}
			else {
				g.setColor(14203);
				g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
			}

			// Lines after the first restart at the margin; after the last line textX points just
			// past its end and textY stays at that line's top, which getBottom returns.
			if(i < lines.length - 1) {
				textY += font.getHeight();
				textX = AppConfig.margin;
			}
			else {
				textX = x + getWidth();
			}
		}

		g.setFont(oldFont);
	}

	protected final void updateBounds() {
		if(super.isMeasured()) {
			return;
		}

		// Wraps from the item's current x; the measured flag stops later calls from rewrapping, so
		// new text is not wrapped while the flag is set.
		lines = StringUtil.wrap(font, text, bounds[0], AppConfig.screenWidth);
		super.setMeasured(true);
	}

	public final int getBottom() {
		return textY;
	}
}
