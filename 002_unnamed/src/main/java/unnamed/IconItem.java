/*
 * Paints a header bar: the cached title background image, an optional icon at the left, and the
 * title text to its right, centred vertically in the top bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * User interface item for presenting a simple label/icon header.
 */
public final class IconItem extends FormItem {
	private Image icon = null;
	private Image titleImage = null; // Title background, loaded once in the constructor

	/**
	 * Replaced only when the constructor receives a non-null header.
	 */
	private String title = "掌上灵图";
	
	public IconItem(Image icon, String header) {
        super(0, 0, 0);
		this.icon = icon;
		
		if(header != null) {
			this.title = header;
		}
		
        titleImage = (Image)AppConfig.imageCache.get("/title.png");
	}

	public final int getWidth() {
		return 0;
	}

	public final int getHeight() {
		return 0;
	}

	public final void paint(Graphics g) {
        g.setColor(0xFF0123);

		if(title == null) {
			g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.topBarHeight);			
		}
		else {
			g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		if(icon != null) {
			g.drawImage(icon, 2, 1, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0x000000);
		paintTitle(g);
	}
	
	private void paintTitle(Graphics g) {
		g.setColor(0xFFFFFF);
		g.setFont(super.getFont());
		// Text starts 4 pixels in, shifted right by the icon width plus 2 when an icon is present;
		// for example, a 16-pixel icon puts the text at x=22. The y value centres the font height
		// within the top bar height.
		g.drawString(title, 4 + ((icon != null) ? (icon.getWidth() + 2) : 0), (AppConfig.topBarHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}	

	protected final void updateBounds() {}
}
