/*
 * Draws the home screen and routes its keys. paint layers, in order, a background image or white
 * fill, the title bar, the icon grid with the focused plugin's title above it, the progress gauge
 * while busy, the soft-key bar and, last, the message box. keyPressed sends keys first to a
 * visible message box, then to the soft-key bar, then to grid navigation. The plugin vectors are
 * parallel lists indexed by the same focusIndex.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The home menu (state 1): a grid of plugin icons built from the home page,
 * its soft-key bar with the options menu, a message box and a progress gauge.
 */
public final class DialogManager extends Canvas {
	/** Set by ConfigHandler, one entry per plugin. */
	public Vector pluginTitles = null;
	public Vector pluginHosts = null;
	public Vector goHrefs = null;
	/** Normal and focused icons: an Image, or the icon path while it downloads. */
	public Vector pluginIcons = null;
	public Vector checkedIcons = null;
	public String aboutName = null;
	public String helpName = null;
	public String aboutUrl = null;
	public String helpUrl = null;
	/** Icon size and the grid area. */
	public int imageWidth = 0;
	public int imageHeight = 0;
	public int menuTop = 0;
	public int menuLeft = 0;
	public int menuWidth = 0;
	public int menuBottom = 0;
	public int menuY = 0;
	public int itemCount = 0;
	/** The soft-key bar. */
	public BlankItem menu = null;
	public FormData stopItem = null;
	/** The title bar. */
	public IconItem iconItem = null;
	/** Message box. */
	public OverlayPanel dialog = null;
	/** A request runs. */
	public boolean busy = false;
	private ProgressBar gauge = null;
	private int focusIndex = 0;
	private int firstRow = 0;

	public DialogManager() {
		setFullScreenMode(true);
		dialog = new OverlayPanel();
		// The gauge sits at half the screen height and is 5% of the screen height tall.
		gauge = new ProgressBar((AppConfig.screenWidth - AppConfig.gaugeWidth) / 2 + 5,
				AppConfig.screenHeight * 50 / 100, AppConfig.gaugeWidth, AppConfig.screenHeight * 5 / 100);
	}

	private int columns() {
		// This is how many icon widths fit between the left and right margins. Math.max guards
		// against dividing by zero before the icon size is set, and the result is at least one
		// column. For example, width 240, menuLeft 10 and imageWidth 50 give 220 / 50 = 4.
		int cols = (AppConfig.screenWidth - 2 * menuLeft) / Math.max(imageWidth, 1);
		return Math.max(cols, 1);
	}

	/** Shows request progress: elapsed and total time in ms. */
	public final void updateProgress(int elapsed, int total) {
		gauge.setTiming(elapsed, total);
		repaint();
	}

	/** Opens the focused plugin's target. */
	public final void open() {
		if (goHrefs == null || focusIndex >= goHrefs.size()) {
			return;
		}
		String href = (String) goHrefs.elementAt(focusIndex);
		if (href == null || href.length() == 0) {
			return;
		}
		// Builds a GET command of kind 1, level 1 and type 1, titled with the plugin title, and
		// hands it to the dispatcher.
		FormData target = new FormData((String) pluginTitles.elementAt(focusIndex), 1, 1, 1, href, "GET");
		CommandDispatcher.getInstance().handleRequest(target);
	}

	private Image iconAt(int index) {
		// The focused icon uses its checked variant when one exists at that index.
		Vector icons = (index == focusIndex && checkedIcons != null && index < checkedIcons.size()) ? checkedIcons : pluginIcons;
		Object icon = icons.elementAt(index);
		if (icon instanceof String) {
			String path = (String) icon;
			// Keeps the leading slash, so "/icons/a.png" looks up "/a.png", the key ImageRequest
			// caches under. Once found, the Image replaces the path so later paints skip the
			// lookup; on a miss null is returned and a grey box is drawn.
			icon = AppConfig.imageCache.get(path.substring(path.lastIndexOf('/')));
			if (icon != null) {
				icons.setElementAt(icon, index);
			}
		}
		return (Image) icon;
	}

	protected final void paint(Graphics g) {
		g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		Image bg = (Image) AppConfig.imageCache.get("/bg.png");
		if (bg != null) {
			g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		}
		if (iconItem != null) {
			iconItem.paint(g);
		}
		paintGrid(g);
		if (busy) {
			gauge.paint(g);
		}
		if (menu != null) {
			// A closed bar is clipped to the bottom strip, while an open menu extends above it, so
			// it is drawn unclipped.
			if (!menu.menuOpen) {
				g.setClip(0, AppConfig.screenHeight - AppConfig.bottomBarHeight, AppConfig.screenWidth, AppConfig.bottomBarHeight);
			}
			menu.paint(g);
			g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		}
		if (dialog.isVisible()) {
			g.setClip(dialog.getX(), dialog.getY(), dialog.getWidth(), dialog.getHeight());
			dialog.paint(g);
		}
	}

	private void paintGrid(Graphics g) {
		if (pluginIcons == null) {
			return;
		}
		int cols = columns();
		// Spare width is split into cols + 1 equal gaps around and between icons. With the numbers
		// above this gives (220 - 200) / 5 = 4.
		int gap = (AppConfig.screenWidth - 2 * menuLeft - cols * imageWidth) / (cols + 1);
		Font font = Font.getDefaultFont();
		g.setFont(font);
		if (focusIndex < pluginTitles.size()) {
			String title = (String) pluginTitles.elementAt(focusIndex);
			// Centres the title vertically in the band between the top bar and the grid.
			int titleY = AppConfig.topBarHeight + (menuTop - AppConfig.topBarHeight - font.getHeight()) / 2;
			g.setColor(0);
			g.drawString(title, AppConfig.screenWidth / 2, titleY, Graphics.TOP | Graphics.HCENTER);
		}
		// Only three rows, starting at firstRow, are drawn, with y relative to the first visible
		// row.
		for (int i = firstRow * cols; i < itemCount && i < (firstRow + 3) * cols; i++) {
			int x = menuLeft + gap + (i % cols) * (imageWidth + gap);
			int y = menuTop + (i / cols - firstRow) * imageHeight;
			Image icon = iconAt(i);
			if (icon != null) {
				g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setColor(0x808080);
				g.drawRect(x + 2, y + 2, imageWidth - 4, imageHeight - 4);
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		if (dialog.isVisible()) {
			dialog.handleKey(keyCode);
			repaint();
			return;
		}
		// The soft keys -6 and -7 always go to the bar, so they never move grid focus.
		if (menu != null && (menu.menuOpen || keyCode == -6 || keyCode == -7)) {
			menu.handleKey(keyCode);
			repaint();
			return;
		}
		// An empty grid would make the modulo below divide by zero.
		if (busy || itemCount == 0) {
			return;
		}
		int cols = columns();
		int action = 0;
		try {
			// getGameAction can throw for key codes it does not map; action then stays 0 and
			// matches no branch.
			action = getGameAction(keyCode);
		} catch (Exception e) {
		}
		if (action == LEFT) {
			// Left and right wrap across the whole list, so left from index 0 goes to itemCount -
			// 1.
			focusIndex = (focusIndex + itemCount - 1) % itemCount;
		} else if (action == RIGHT) {
			focusIndex = (focusIndex + 1) % itemCount;
		} else if (action == UP) {
			// Up and down move one row and stay put if that would leave the list.
			focusIndex = focusIndex - cols >= 0 ? focusIndex - cols : focusIndex;
		} else if (action == DOWN) {
			focusIndex = focusIndex + cols < itemCount ? focusIndex + cols : focusIndex;
		} else if (action == FIRE) {
			open();
		}
		// Scrolls so the focused row is among the three visible rows. For example, 4 columns and
		// focus 13 give row 3; with firstRow 0, firstRow becomes 1, showing rows 1 to 3.
		int row = focusIndex / cols;
		if (row < firstRow) {
			firstRow = row;
		} else if (row >= firstRow + 3) {
			firstRow = row - 2;
		}
		repaint();
	}

	protected final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}
}
