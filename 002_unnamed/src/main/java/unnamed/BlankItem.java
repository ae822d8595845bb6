package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The soft-key bar at the bottom of a screen with its options menu.
 * The left soft key opens the menu of options entries (kind 3), the right
 * soft key runs the direct command (kind 1), or "stop" while a request runs.
 */
public final class BlankItem extends FormItem {
	/** Options-menu entries. */
	public Vector itemList = new Vector(8);
	/** Entry selected in the open menu. */
	public FormData selectedItem = null;
	/** Direct command of the right soft key. */
	public FormData backItem = null;
	/** Command of the right soft key while a request runs. */
	public FormData stopItem = null;
	/** A request runs: the right soft key stops it. */
	public boolean busy = false;
	/** The options menu is open. */
	public boolean menuOpen = false;
	/** Keep the menu usable while a request runs. */
	public boolean forceMenu = false;
	/** Entries shown in the open menu: itemList or a sub-menu. */
	private Vector shown = itemList;
	/**
	 * Index into shown; it is reset to 0 whenever shown changes, so it never points past the list
	 * on display.
	 */
	private int selectedIndex = 0;
	private int menuX = 0;
	private int menuY = 0;
	private int menuW = 0;
	private int menuH = 0;

	public BlankItem() {
		super(0, 0, 0, 0);
		color = 0xFFFFFF;
	}

	/** Adds a command: kind 1 to the right soft key, others to the menu. */
	public final void addItem(FormData item) {
		if (item.kind == 1) {
			backItem = item;
		} else {
			itemList.addElement(item);
		}
	}

	/** Puts a command at the top of the menu. */
	public final void insertItem(FormData item) {
		itemList.insertElementAt(item, 0);
	}

	/** Measures the open menu. */
	public final void layout() {
		int w = 0;
		for (int i = 0; i < shown.size(); i++) {
			String t = ((FormData) shown.elementAt(i)).title;
			if (t != null && font.stringWidth(t) > w) {
				w = font.stringWidth(t);
			}
		}
		// Widest title plus 8 px on each side, since titles are drawn at menuX + 8. A widest title
		// of 60 px gives a 76 px menu.
		menuW = w + 16;
		// Each row is font height + 4, plus 4 px of border. Three entries with a 16 px font give 3
		// * 20 + 4 = 64 px.
		menuH = shown.size() * (font.getHeight() + 4) + 4;
		menuX = 2;
		// The menu's bottom edge touches the top of the bar, so it grows upwards as entries are
		// added.
		menuY = AppConfig.screenHeight - AppConfig.bottomBarHeight - menuH;
		bounds[0] = 0;
		bounds[1] = AppConfig.screenHeight - AppConfig.bottomBarHeight;
		bounds[2] = AppConfig.screenWidth;
		bounds[3] = AppConfig.bottomBarHeight;
	}

	/** Makes this the bar of the shown screen, with its menu closed. */
	public final void activate() {
		closeMenu();
		layout();
	}

	/** Marks a request as running. */
	public final void markBusy() {
		busy = true;
	}

	private void closeMenu() {
		menuOpen = false;
		shown = itemList;
		selectedIndex = 0;
		selectedItem = null;
	}

	private void openMenu(Vector entries) {
		shown = entries;
		selectedIndex = 0;
		// The entries must not be empty, or elementAt(0) throws. Callers check the size before
		// opening.
		selectedItem = (FormData) shown.elementAt(0);
		menuOpen = true;
		layout();
	}

	/**
	 * Handles a key; returns true if the bar used it.
	 */
	public final boolean handleKey(int keyCode) {
		// While a request runs, only the right key acts, and only to stop it. Both soft keys are
		// reported as used so the screen does not also act on them; other keys pass through.
		if (busy && !forceMenu) {
			if (keyCode == -7 && stopItem != null) {
				CommandDispatcher.getInstance().handleRequest(stopItem);
			}
			return keyCode == -6 || keyCode == -7;
		}
		if (menuOpen) {
			if (keyCode == -1) {
				// Adding size before subtracting keeps the index non-negative. With 4 entries,
				// index 0 goes to 3.
				selectedIndex = (selectedIndex + shown.size() - 1) % shown.size();
				selectedItem = (FormData) shown.elementAt(selectedIndex);
			} else if (keyCode == -2) {
				selectedIndex = (selectedIndex + 1) % shown.size();
				selectedItem = (FormData) shown.elementAt(selectedIndex);
			} else if (keyCode == -6 || keyCode == AppConfig.okKeyCode) {
				FormData item = selectedItem;
				if (item.subMenus != null && item.subMenus.size() > 0) {
					openMenu(item.subMenus);
				} else {
					// Closing clears selectedItem, so the entry is held in item for the dispatch
					// below.
					closeMenu();
					CommandDispatcher.getInstance().handleRequest(item);
					if (item.previousForm != null) {
						// a sub-menu entry edited its main entry's params: run the main entry
						CommandDispatcher.getInstance().handleRequest(item.previousForm);
					}
				}
			} else if (keyCode == -7) {
				// In a sub-menu the right key returns to the top-level menu; only at the top level
				// does it close the menu.
				if (shown != itemList) {
					openMenu(itemList);
				} else {
					closeMenu();
				}
			}
			return true;
		}
		if (keyCode == -6) {
			if (itemList.size() > 0) {
				openMenu(itemList);
			}
			return true;
		}
		if (keyCode == -7) {
			// With forceMenu set while busy, this is reached with busy true, so the right key
			// still stops.
			FormData right = busy ? stopItem : backItem;
			if (right != null) {
				CommandDispatcher.getInstance().handleRequest(right);
			}
			return true;
		}
		return false;
	}

	public final int getWidth() {
		return AppConfig.screenWidth;
	}

	public final int getHeight() {
		return AppConfig.bottomBarHeight;
	}

	protected final void updateBounds() {
		layout();
	}

	public final void paint(Graphics g) {
		int top = AppConfig.screenHeight - AppConfig.bottomBarHeight;
		Image bar = (Image) AppConfig.imageCache.get("/menu.png");
		if (bar != null) {
			g.drawImage(bar, 0, top, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(0x333333);
			g.fillRect(0, top, AppConfig.screenWidth, AppConfig.bottomBarHeight);
		}
		g.setFont(font);
		g.setColor(color);
		int textY = top + (AppConfig.bottomBarHeight - font.getHeight()) / 2;
		if (menuOpen) {
			g.drawString("选择", 4, textY, Graphics.TOP | Graphics.LEFT);
			// The right label follows the sub-menu check in handleKey.
			g.drawString(shown != itemList ? "返回" : "取消", AppConfig.screenWidth - 4, textY, Graphics.TOP | Graphics.RIGHT);
			paintMenu(g);
			return;
		}
		// The left label is drawn only when the left key would actually open the menu.
		if (itemList.size() > 0 && (!busy || forceMenu)) {
			g.drawString("菜单", 4, textY, Graphics.TOP | Graphics.LEFT);
		}
		FormData right = busy ? stopItem : backItem;
		if (right != null && right.title != null) {
			g.drawString(right.title, AppConfig.screenWidth - 4, textY, Graphics.TOP | Graphics.RIGHT);
		}
	}

	private void paintMenu(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(menuX, menuY, menuW, menuH);
		g.setColor(0x386DB3);
		g.drawRect(menuX, menuY, menuW - 1, menuH - 1);
		int y = menuY + 2;
		for (int i = 0; i < shown.size(); i++) {
			FormData item = (FormData) shown.elementAt(i);
			if (i == selectedIndex) {
				g.setColor(0x386DB3);
				g.fillRect(menuX + 2, y, menuW - 4, font.getHeight() + 4);
				g.setColor(0xFFFFFF);
			} else {
				g.setColor(0);
			}
			g.drawString(item.title == null ? "" : item.title, menuX + 8, y + 2, Graphics.TOP | Graphics.LEFT);
			y += font.getHeight() + 4;
		}
	}
}
