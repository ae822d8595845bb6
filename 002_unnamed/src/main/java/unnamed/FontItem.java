/*
 * Lays out and paints static text that may wrap. updateBounds wraps the text so the first line
 * starts at the item's x and later lines start at the margin. It then stores the total height and
 * sets textX/textY to the start of the last line, which getBottom returns. getWidth likewise
 * reports the last line's width. paint draws each line, realigning it for CENTER or RIGHT.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static text in a given font, wrapped over several lines, flowing inline.
 */
public final class FontItem extends FormItem {
	/** Paint the background colour behind the text. */
	public boolean coverBackground = false;
	private String[] lines = null;

	public FontItem(int width, String text, Font font, String align) {
		super(width, 0, 0);
		this.text = text;
		if (font != null) {
			setFont(font);
		}
		if (align != null) {
			this.align = align;
		}
	}

	protected final void updateBounds() {
		// The right limit is screen width minus margin, 228 px on a 240 px screen with margin 12.
		lines = StringUtil.wrap(font, text == null ? "" : text, bounds[0], AppConfig.screenWidth - AppConfig.margin);
		bounds[3] = getHeight();
		textX = bounds[0];
		// For example, three lines of height 16 starting at y 40 give textY 72.
		textY = bounds[1] + (lines.length - 1) * lineHeight;
	}

	public final int getWidth() {
		// Before updateBounds has run, the width is that of the unwrapped text.
		if (lines == null || lines.length == 0) {
			return font.stringWidth(text == null ? "" : text);
		}
		return font.stringWidth(lines[lines.length - 1]);
	}

	public final int getHeight() {
		if (lines == null || lines.length == 0) {
			return lineHeight;
		}
		return lineHeight * lines.length;
	}

	public final int getBottom() {
		return textY;
	}

	public final void paint(Graphics g) {
		if (lines == null) {
			return;
		}
		g.setFont(font);
		int y = bounds[1];
		for (int i = 0; i < lines.length; i++) {
			// CENTER and RIGHT override this start for every line, the first included.
			int x = i == 0 ? bounds[0] : AppConfig.margin;
			int w = font.stringWidth(lines[i]);
			if ("CENTER".equalsIgnoreCase(align)) {
				x = (AppConfig.screenWidth - w) / 2;
			} else if ("RIGHT".equalsIgnoreCase(align)) {
				x = AppConfig.screenWidth - AppConfig.margin - w;
			}
			// Fills only each line's text width, not the whole row.
			if (coverBackground) {
				g.setColor(bgColor);
				g.fillRect(x, y, w, lineHeight);
			}
			g.setColor(color);
			g.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
			y += lineHeight;
		}
	}
}
