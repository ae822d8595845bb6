/*
 * Full-screen page that lays out form items in rows below a title bar and draws a context menu, a
 * busy progress bar, a popup and scroll arrows, and moves the selection between multi-line text
 * items. Callers fill it through reset, addItem, getMenus, setTitle and loadPage, since paint
 * reads the title item, the item list and a menu. Key presses outside the popup are stored in
 * lastKey and signalled on a private monitor. The static helpers give package code that monitor
 * and other private state, and moveSelection, scrollByKey and paint all share scrollOffset and the
 * arrow flags.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PageCanvas extends Canvas

{
	/**
	 * Ordered page items; only the first itemCount of them are laid out, painted and searched.
	 */
	private Vector items = null;
	/**
	 * Index into items of the selected entry; its id picks the menu shown.
	 */
	private int selectedIndex = 0;
	private IconItem currentPage = null;
	/**
	 * Menus keyed by item id, with the key "pageMenu" as the page-wide fallback.
	 */
	private Hashtable menus = null;
	private String title = null;
	private BlankItem activeMenu = null;
	private boolean busy = false;
	private Image topIndicator = null;
	private Image bottomIndicator = null;
	
	//加载背景
	private Image background = null;
	private boolean showTopArrow = false;
	private boolean showBottomArrow = false;
	
	/**
	 * Y coordinate of the first row; scrolling down lowers it so content moves up.
	 */
	private int scrollOffset = 0;
	/**
	 * When true, paint neither lays out nor draws the items.
	 */
	private boolean skipLayout = false;
	
	private static final int fontHeight = Font.getDefaultFont().getHeight();
	/**
	 * Stop entry handed to every menu that updateActiveMenu activates.
	 */
	private FormData stopItem = null;
	private boolean forceMenu = false;
	private SearchForm form = null;
	/**
	 * Counts addItem calls only, so elements added straight to the vector from getItems are not
	 * laid out.
	 */
	private int itemCount = 0;
	/**
	 * Set once moveSelection finds a text item; after that a search may pass the list end a second
	 * time.
	 */
	private boolean wrapped = false;
	private RefreshThread refreshThread = null;
	public int lastKey = 0;
	private ProgressBar progressBar = null;
	/**
	 * Zero-length array used only as a monitor for key notification.
	 */
	private byte[] lock = new byte[0];
	private OverlayPanel popup = null;
	private String currentUrl = null;

	
	public PageCanvas() {
		super();
		this.setFullScreenMode(true);
		this.stopItem = new FormData("停止", 1, 1, 2, "inner::stop service");
		try {
			this.topIndicator = Image.createImage("/indicator_top.png");
			this.bottomIndicator = Image.createImage("/indicator_below.png");
			this.background=(Image)AppConfig.imageCache.get("/bg.png");
			this.popup = new OverlayPanel();
		} catch (Exception e) {
			
		}
		
		this.items = new Vector(32);
		this.menus = new Hashtable(15);
		// Refresh thread is bound to this canvas and started as soon as the canvas exists.
		this.refreshThread = new RefreshThread(this);
		this.refreshThread.start();
		// Centres the gauge horizontally at half the screen height, 5% tall: on a 240x320 screen
		// with gauge width 200 it sits at x 20, y 160, height 16.
		this.progressBar = new ProgressBar((AppConfig.screenWidth - AppConfig.gaugeWidth) / 2,
				(AppConfig.screenHeight * 50) / 100, AppConfig.gaugeWidth, (AppConfig.screenHeight * 5) / 100);
	}
	public final void reset() {
		this.items.removeAllElements();
		this.selectedIndex = 0;
		this.currentPage = null;
		this.menus.clear();
		this.title = null;
		this.activeMenu = null;
		this.showTopArrow = false;
		this.showBottomArrow = false;
		this.scrollOffset = 0;
		this.skipLayout = false;
		this.forceMenu = false;
		this.form = null;
		this.itemCount = 0;
		this.wrapped = false;
		// First row starts 3 pixels below the top bar and its padding, replacing the zero set
		// above.
		this.scrollOffset = AppConfig.topBarHeight + AppConfig.topPadding + 3;
		this.currentUrl = null;
	}
	
	public final Vector getItems() {
		return this.items;
	}
	public final BlankItem getActiveMenu() {
		return this.activeMenu;
	}
	public final String getTitle() {
		return this.title;
	}
	
	public final void setTitle(final String title) {
		this.title = title;
	}
	
	public final Hashtable getMenus() {
		return this.menus;
	}
	
	public final boolean getSkipLayout() {
		return this.skipLayout;
	}

	public final void setSkipLayout(final boolean skipLayout) {
		this.skipLayout = skipLayout;
	}
	
	public final void setBusy(final boolean busy) {
		this.busy = busy;
	}
	
	public final void setForceMenu(final boolean forceMenu) {
		this.forceMenu = forceMenu;
	}
	
	public final String getCurrentUrl() {
		return this.currentUrl;
	}
	
	public final void setCurrentUrl(final String url) {
		this.currentUrl = url;
	}

	public final void addItem(FormItem item) {
		this.items.addElement(item);
		this.itemCount++;
	}
	
	/**
	 * Content is clipped to the band between the top and bottom bars before items are laid out and
	 * drawn.
	 */
	protected final void paint(final Graphics g) {
		try {
		g.setClip(0, AppConfig.topBarHeight,AppConfig.screenWidth,
				AppConfig.screenHeight - AppConfig.bottomBarHeight- AppConfig.topBarHeight);
		
		g.drawImage(background, 0, 0,Graphics.LEFT | Graphics.TOP);
		
		
		int offset = this.scrollOffset;
		if (!this.skipLayout) {
			int startY = offset;
			int margin = AppConfig.margin;
			int startX = margin;
			if (this.items != null) {
				FormItem curr = null;
				FormItem prev = null;
			for (int i = 0; i < this.itemCount; i++) {
						curr = (FormItem)this.items.elementAt(i);
					// A row-starting item goes to its fixedX, or the margin, at startY, and startY
					// then moves down by its height plus a 2 pixel gap.
					if (curr.startsRow()) {
				if (curr.fixedX != 0) {
			startX = curr.fixedX;
					} else {
				startX = margin;
									}
								curr.layout(startX, startY, 0, 0);
									startY = startY + curr.getHeight() + 2;
							} else {
								prev = (FormItem)this.items.elementAt(i - 1);
								if (curr.fixedX != 0) {
									startX = curr.fixedX;
									// When the previous item runs past this fixed x, the item
									// drops one font line below the previous one and the next item
									// starts a new line at the margin.
									if (prev.getPosition()[0] + prev.getWidth() > startX) {
										curr.layout(startX, prev.getPosition()[1] + prev.getFont().getHeight(), 0, 0);
										startY = curr.getPosition()[1] + curr.getHeight();
										startX = margin;
									} else {
										curr.layout(startX, prev.getPosition()[1], 0, 0);
									}
								} else {
									int textWidth = 0;
								// Items without a fixed x follow the previous item; text items
								// wrap the next item when the text passes screenWidth minus twice
								// the margin.
								startX = startX + prev.getWidth();
											if ((curr instanceof FontItem) || (curr instanceof MultiLineTextItem)) {
					textWidth = curr.getFont().stringWidth(curr.getText());
											curr.layout(startX, prev.getBottom(), 0, 0);
										if (startX + textWidth > AppConfig.screenWidth - (margin << 1)) {
										startY = curr.getPosition()[1] + curr.getHeight();
									startX = margin;
								}
							} else {
// Other items wrap to the margin below the previous one: with margin 4 on a 240 screen, a 100 wide
// item after one at x 4 of width 150 would end at 254, past 232, so it wraps.
if (startX + curr.getWidth() > AppConfig.screenWidth - (margin << 1)) {
			startX = margin;
										int j = prev.getPosition()[1];
												startY = prev.getHeight() + j;
										curr.layout(startX, startY, 0, 0);
										startY = curr.getPosition()[1] + curr.getHeight();
									} else {
										curr.layout(startX, prev.getPosition()[1], 0, 0);
								}
				}
						}
			}
				curr.paint(g);
				}
	}
}
		
		g.setClip(0, 0, AppConfig.screenWidth, AppConfig.topBarHeight);
currentPage.paint(g);
		
		// Progress bar may overlap the bottom bar, so its clip runs from the top bar down to the
		// screen end.
		if (this.busy) {
			g.setClip(0, AppConfig.topBarHeight, AppConfig.screenWidth,
					AppConfig.screenHeight-AppConfig.topBarHeight);
		progressBar.paint(g);
	}
	if (this.activeMenu == null) {
			this.updateActiveMenu();
		}
		// An open menu may draw over the whole screen, so its clip reaches 5 pixels past each
		// edge; a closed menu draws only in the bottom bar.
		if (this.activeMenu.menuOpen) {
			g.setClip(0, 0 - 5, AppConfig.screenWidth, AppConfig.screenHeight + 10);
		} else {
			g.setClip(0, AppConfig.screenHeight - AppConfig.bottomBarHeight, AppConfig.screenWidth,
					AppConfig.bottomBarHeight);
		}

		activeMenu.paint(g);
		
		// Popup is drawn after the menu so it lies on top.
		if (popup.isVisible()) {
			g.setClip(popup.getX(), popup.getY(), popup.getWidth(), popup.getHeight());
			popup.paint(g);
		}

// Arrow flags come from the positions just laid out, so an offset of 0 is used.
this.updateScrollFlags(0);
		if (showTopArrow) {
			g.drawImage(topIndicator, AppConfig.screenWidth / 2 - (topIndicator.getWidth() / 2), AppConfig.screenHeight
					- AppConfig.bottomBarHeight + 1, Graphics.LEFT | Graphics.TOP);
		}
		if (showBottomArrow) {
			g.drawImage(bottomIndicator, AppConfig.screenWidth / 2 - (bottomIndicator.getWidth() / 2),
					AppConfig.screenHeight - AppConfig.bottomBarHeight + 14, Graphics.LEFT | Graphics.TOP);
		}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected final void keyPressed(final int keyCode) {
		// While the popup is visible it takes every key and nothing is recorded in lastKey.
		if (popup.isVisible()) {
			popup.handleKey(keyCode);
			this.repaint();
			return;
		}
// Stores the key and wakes one thread waiting on the monitor that lockOf exposes; the key is not
// handled here.
this.lastKey = keyCode;
		synchronized (lock) {
			lock.notify();
		}
	}
	
	protected final void keyRepeated(final int keyCode) {
		keyPressed(keyCode);
	}
	
	public final void hideNotify() {
		super.hideNotify();
	}
	
	/**
	 * Chooses the menu keyed by the selected item's id, else the "pageMenu" entry, activates it
	 * and passes it forceMenu and the stop entry; any exception is swallowed.
	 */
	private void updateActiveMenu() {
		try {
			FormItem item = (FormItem)this.items.elementAt(this.selectedIndex);
String key = item.getId();
			if (this.menus.containsKey(key)) {
		this.activeMenu = (BlankItem)this.menus.get(key);
this.activeMenu.activate();
			} else if (this.menus.containsKey("pageMenu")) {
				this.activeMenu = (BlankItem)this.menus.get("pageMenu");
this.activeMenu.activate();
			}
this.activeMenu.forceMenu = this.forceMenu;
			this.activeMenu.stopItem = this.stopItem;
		} catch (Exception ex) {
		}
	}

	/**
	 * True when newIndex is not ahead of currentIndex in the key direction, which is the case
	 * after the search wrapped or found nothing: current 5 with UP gives true for 7 or 5 and false
	 * for 3; other actions give false.
	 */
	private static boolean canMove(final int currentIndex, final int action, final int newIndex) {
		boolean move = false;
		if ((action == UP) || (action == LEFT)) {
move = newIndex >= currentIndex;
		} else if ((action == DOWN) || (action == RIGHT)) {
			move = newIndex <= currentIndex;
		}
		return move;
	}
	
	private void deselectItem(final int index) {
		FormItem item = (FormItem)this.items.elementAt(index);
		item.setSelected(false);
	}
	
/**
 * Leaves selectedIndex unchanged when no counted item is selected.
 */
public final void findSelected() {
		FormItem item = null;
		for (int i = 0; i < this.itemCount; i++) {
			item = (FormItem)this.items.elementAt(i);
			if (item.isSelected()) {
this.selectedIndex = i;
	return;
		}
	}
	}
	
	/**
	 * Offset is added to the laid-out positions to test a shift before it is painted: the top
	 * arrow shows when the first item begins above the top bar, and the bottom arrow when the last
	 * non-divider item ends below the bottom bar.
	 */
	private void updateScrollFlags(final int offset) {
		FormItem firstItem = (FormItem)this.items.firstElement();
		FormItem lastItem = (FormItem)this.items.lastElement();
lastItem = (FormItem)this.items.elementAt(this.items.size() - 1);
		FormItem item = null;
		int size = this.items.size();
		item = lastItem;
		// the last item that is not a divider decides whether the page overflows at the bottom
		while (item instanceof DividerItem) {
			size--;
			item = (FormItem)this.items.elementAt(size - 1);
		}
		if (firstItem.getPosition()[1] + offset >= AppConfig.topBarHeight) {

			if ((item.getPosition()[1] + item.getHeight() + offset) > (AppConfig.screenHeight
					- AppConfig.bottomBarHeight)) {
				this.showTopArrow = false;
				this.showBottomArrow = true;
			} else {
				this.showTopArrow = false;
				this.showBottomArrow = false;
			}
		} else {
			this.showTopArrow = true;
			if ((item.getPosition()[1] + item.getHeight() + offset) > (AppConfig.screenHeight
					- AppConfig.bottomBarHeight)) {
				this.showTopArrow = true;
				this.showBottomArrow = true;
			} else {
				this.showTopArrow = true;
				this.showBottomArrow = false;
			}
		}
	}
	
	/**
	 * Scrolls by one default font height and clamps so the content never moves past its end in
	 * either direction.
	 */
	private void scrollByKey(final int action) {
		Object currentItem = this.items.elementAt(this.selectedIndex);
		FormItem item = null;
	int scrollSteps = PageCanvas.fontHeight;
	if ((action == DOWN) || (action == RIGHT)) {
			this.scrollOffset -= scrollSteps;
			this.updateScrollFlags(-scrollSteps);
			int lastItemT = this.items.size() - 1;
			item = (FormItem)this.items.lastElement();
	lastItemT = item.getPosition()[1] - scrollSteps;
			int bottomContentY = item.getHeight();
	// If the last item would end above the bottom bar, the offset moves back so its bottom meets
	// the bar: with bar edge 300, item y 250 and height 30 and a step of 16, lastItemT is 234, and
	// 300 - 234 - 30 = 36 is added.
	if (lastItemT + bottomContentY < AppConfig.screenHeight - AppConfig.bottomBarHeight) {
				this.updateScrollFlags((AppConfig.screenHeight - AppConfig.bottomBarHeight) - lastItemT
						- item.getHeight());
				this.scrollOffset += (AppConfig.screenHeight - AppConfig.bottomBarHeight) - lastItemT
						- item.getHeight();
		}
	} else if ((action == UP) || (action == LEFT)) {
			this.scrollOffset += scrollSteps;
		this.updateScrollFlags(scrollSteps);
		int i = 0;
			item = (FormItem)this.items.firstElement();
			item = (FormItem)this.items.firstElement();
	i = item.getPosition()[1] + scrollSteps;
			// If the first item would sit below the top bar plus padding, the offset is set to
			// that line plus scrollStep instead.
			if (i > AppConfig.topBarHeight + AppConfig.topPadding) {
				this.updateScrollFlags(AppConfig.topBarHeight + AppConfig.topPadding + AppConfig.scrollStep);
				this.scrollOffset = AppConfig.topBarHeight + AppConfig.topPadding + AppConfig.scrollStep;
		}
	}
	}
	
	/**
	 * Builds the title bar item from the current title, so setTitle must come first and paint
	 * needs this before it runs.
	 */
	public final void loadPage() {
		this.currentPage = (IconItem)WidgetFactory.getInstance().createIconItem(null, this.title);
	}
	
	/**
	 * Rebuilds the page as an LCDUI form: dividers become blank strings, grid items become text
	 * fields with their label and maxDigits, font items become their text, and a list item becomes
	 * a popup choice titled as a search radius prompt.
	 */
	public final void buildForm() {
		BlankItem pageMenu = (BlankItem)this.menus.get("pageMenu");
this.form = new SearchForm(this.title, this.items, pageMenu);
SearchForm tempForm = this.form;
		Object formItem = null;
	for (int i = 0; i < tempForm.results.size(); i++) {
			formItem = tempForm.results.elementAt(i);
			if (formItem instanceof DividerItem) {
		tempForm.stringItem = new StringItem(" ", "");
		tempForm.append(tempForm.stringItem);
		} else if (formItem instanceof GridItem) {
		String label = ((GridItem)formItem).getLabel();
int maxSize = ((GridItem)formItem).maxDigits;
		tempForm.keywordField = new TextField(label, tempForm.keyword, maxSize, 0);
			tempForm.append(tempForm.keywordField);
	} else if (formItem instanceof FontItem) {
		FontItem text = (FontItem)formItem;
		tempForm.stringItem = new StringItem(text.getText(), "");
				tempForm.append(tempForm.stringItem);

			} else if (formItem instanceof ListItem) {
					tempForm.choiceGroup = new ChoiceGroup("请选择搜索半径", Choice.POPUP);
						tempForm.sourceCatalog = (ListItem)formItem;
		Vector options = tempForm.sourceCatalog.getItems();
		for (int j = 0; j < options.size(); j++) {
					String optionStr = (String)options.elementAt(j);
						// Option values 1000, 2000 and 3000 are shown as 1, 2 and 3 kilometres;
						// other values appear as they are.
						if (optionStr.equals("1000")) {
							optionStr = "1公里";
				} else if (optionStr.equals("2000")) {
						optionStr = "2公里";
					} else if (optionStr.equals("3000")) {
		optionStr = "3公里";
					}
					tempForm.choiceGroup.append(optionStr, null);
							}
						tempForm.append(tempForm.choiceGroup);
				}
			}
		if (tempForm.menu != null) {
				FormData backItem = null;
			FormData searchItem = null;
		backItem = tempForm.menu.backItem;
			// The menu's back entry becomes a BACK command titled either back or back-to-menu,
			// depending on its title.
			if (backItem != null && "后退".equals(backItem.title)) {
				if (tempForm.backCommand == null) {
						tempForm.backCommand = new Command("后退", Command.BACK, 1);
						tempForm.addCommand(tempForm.backCommand);
					}
			} else if (backItem != null && "回菜单".equals(backItem.title)) {
				if (tempForm.menuCommand == null) {
		tempForm.menuCommand = new Command("回菜单", Command.BACK, 1);
		tempForm.addCommand(tempForm.menuCommand);
	}
									}
			// The first menu entry must be the search entry for the OK command; its URL is baseUrl
			// plus the text after "http::", so "http::find?q" gives baseUrl + "find?q".
			searchItem = (FormData)tempForm.menu.itemList.elementAt(0);
				if ("搜索".equals(searchItem.title)) {
					if (tempForm.searchCommand == null) {
									tempForm.searchCommand = new Command("搜索", Command.OK, 1);
										tempForm.addCommand(tempForm.searchCommand);
					tempForm.url = AppConfig.baseUrl + searchItem.url.substring(searchItem.url.indexOf("http::")
					+ "http::".length());
		tempForm.paramNames = searchItem.keys();
	tempForm.params = searchItem.values();
					// Preselection assumes the radius options are listed as 1000, 2000, 3000 in
					// that order.
					if (tempForm.params.contains("1000")) {
					tempForm.choiceGroup.setSelectedIndex(0, true);
					} else if (tempForm.params.contains("2000")) {
					tempForm.choiceGroup.setSelectedIndex(1, true);
					} else if (tempForm.params.contains("3000")) {
			tempForm.choiceGroup.setSelectedIndex(2, true);
					}
						}
				}
		}
	
			this.form.show();
}
	
	/**
	 * Updates the gauge timing and repaints so the bar moves even when nothing else changed.
	 */
	public final void updateProgress(final int elapsed, final int total) {
	progressBar.setTiming(elapsed, total);
		this.repaint();
}
	
public final void resetProgress() {
progressBar.resetPosition();
}
	
public final OverlayPanel getPopup() {
	return this.popup;
	}

	/**
	 * Package helpers for other classes that share this canvas; lockOf gives the monitor that
	 * keyPressed notifies.
	 */
	static byte[] lockOf(final PageCanvas canvas) {
		return canvas.lock;
	}
	
	static BlankItem activeMenuOf(final PageCanvas canvas) {
return canvas.activeMenu;
	}
	
	static Vector itemsOf(final PageCanvas canvas) {
	return canvas.items;
	}
	
	static int itemCountOf(final PageCanvas canvas) {
return canvas.itemCount;
	}
	
	static int selectedIndexOf(final PageCanvas canvas) {
		return canvas.selectedIndex;
	}
	
	static boolean busyOf(final PageCanvas canvas) {
	return canvas.busy;
	}

	static void moveSelection(final PageCanvas canvas, final int action) {
		int currentIndex = canvas.selectedIndex;
		int targetIndex = -1;
		FormItem currentItem = null;
FormItem nextItem = null;
	// search the next multi-line text item in key direction, wrapping around once
	if ((action == UP) || (action == LEFT)) {
			boolean first = true;
			for (int j = currentIndex - 1; j >= -1; j--) {
				if (j == -1) {
			j = canvas.itemCount - 1;
	if (!first && !canvas.wrapped) {
						break;
		}
					first = false;
			}
				nextItem = (FormItem)canvas.items.elementAt(j);
		if (nextItem instanceof MultiLineTextItem) {
							targetIndex = j;
			canvas.wrapped = true;
					break;
				}
		}
		} else if ((action == DOWN) || (action == RIGHT)) {
			boolean first = true;
			for (int i = currentIndex + 1; i <= canvas.itemCount; i++) {
		if (i == canvas.itemCount) {
					i = 0;
					if (!first && !canvas.wrapped) {
	break;
	}
					first = false;
				}
		nextItem = (FormItem)canvas.items.elementAt(i);
				if (nextItem instanceof MultiLineTextItem) {
	targetIndex = i;
	canvas.wrapped = true;
					break;
				}
	}
		}
		// With no text item found the target stays on the current index.
		if (targetIndex == -1) {
			targetIndex = currentIndex;
		}
currentIndex = canvas.selectedIndex;
		int newIndex = targetIndex;
		// True here means the search wrapped or stayed put rather than moving forward.
		boolean isCurrentTextItem = PageCanvas.canMove(currentIndex, action, newIndex);
		currentItem = (FormItem)canvas.items.elementAt(newIndex);
		boolean isOverflow = false;
		FormItem firstItem = (FormItem)canvas.items.elementAt(0);
			FormItem lastItem = (FormItem)canvas.items.elementAt(canvas.items.size() - 1);
			lastItem = (FormItem)canvas.items.elementAt(canvas.items.size() - 1);
		FormItem item = null;
			int size = canvas.items.size();
			item = lastItem;
			while (item instanceof DividerItem) {
				size--;
			item = (FormItem)canvas.items.elementAt(size - 1);
			}
				// Content overflows when its last non-divider item ends below the bottom bar or
				// its first item starts above the top bar plus padding.
				if ((item.getPosition()[1] + item.getHeight() > AppConfig.screenHeight - AppConfig.bottomBarHeight)
				|| (firstItem.getPosition()[1] < AppConfig.topBarHeight + AppConfig.topPadding)) {
				isOverflow = true;
		}
			// A forward move scrolls one step only when the target is not fully visible; a wrapped
			// move that still has content in the key direction scrolls instead and is then treated
			// as not wrapped.
			if (!isCurrentTextItem) {
				if (currentItem.getPosition()[1] + currentItem.getHeight() > AppConfig.screenHeight
		- AppConfig.bottomBarHeight
				|| currentItem.getPosition()[1] < AppConfig.topBarHeight + AppConfig.topPadding) {
		canvas.scrollByKey(action);
						}
			} else if (item.getPosition()[1] + item.getHeight() > AppConfig.screenHeight - AppConfig.bottomBarHeight
			&& ((action == DOWN) || (action == RIGHT))
					|| ((firstItem.getPosition()[1] < AppConfig.topBarHeight + AppConfig.topPadding)
			&& ((action == UP) || (action == LEFT)))) {
		canvas.scrollByKey(action);
				isCurrentTextItem = false;
			}
// A wrap on overflowing content jumps the view: a DOWN wrap returns to the top, and an UP wrap
// scrolls so the last item ends at the bottom bar.
if (isCurrentTextItem && isOverflow) {
				if ((action == DOWN) || (action == RIGHT)) {
	canvas.scrollOffset = AppConfig.topBarHeight + AppConfig.topPadding + AppConfig.scrollStep;
	} else if ((action == UP) || (action == LEFT)) {
		FormItem item_1 = (FormItem)canvas.items.lastElement();
		canvas.scrollOffset = canvas.scrollOffset + AppConfig.screenHeight - AppConfig.bottomBarHeight
		- item_1.getPosition()[1] - item_1.getHeight();
		}
				canvas.updateScrollFlags(canvas.scrollOffset);
	}
				canvas.updateScrollFlags(canvas.scrollOffset);
			// canMove is evaluated again here, so clearing isCurrentTextItem above does not change
			// this test; a forward target is selected once it lies within one font line of the
			// visible area, so with bar edge 300 and font 16 a 30 tall target at y 290 gives 304
			// and waits for more scrolling.
			if ((!(PageCanvas.canMove(currentIndex, action, newIndex)))
					&& ((((action == UP) || (action == LEFT))
					&& (currentItem.getPosition()[1] + PageCanvas.fontHeight >= AppConfig.topBarHeight) && (currentItem
	.getPosition()[1] <= AppConfig.screenHeight
							- AppConfig.bottomBarHeight))

	|| (((action == DOWN) || (action == RIGHT)) && (currentItem.getPosition()[1] + currentItem.getHeight()
							- PageCanvas.fontHeight <= AppConfig.screenHeight - AppConfig.bottomBarHeight)))) {
			canvas.selectedIndex = newIndex;
					canvas.deselectItem(currentIndex);
			currentItem.setSelected(true);
				}
		// A wrapped DOWN move selects the target only when the last item fits above the bottom
		// bar.
		if ((PageCanvas.canMove(currentIndex, action, newIndex))
			&& ((action == DOWN) || (action == RIGHT))) {
				if (item.getPosition()[1] + item.getHeight() <= AppConfig.screenHeight - AppConfig.bottomBarHeight) {
					canvas.deselectItem(canvas.selectedIndex);
		canvas.selectedIndex = newIndex;
					currentItem.setSelected(true);
			}
		} else if ((PageCanvas.canMove(currentIndex, action, newIndex))
			&& ((action == UP) || (action == LEFT))) {
			if (firstItem.getPosition()[1] >= AppConfig.topBarHeight + AppConfig.topPadding) {
					canvas.deselectItem(canvas.selectedIndex);
								canvas.selectedIndex = newIndex;
					currentItem.setSelected(true);
			}
	}
// Menu is refreshed for the new selection before the repaint.
canvas.updateActiveMenu();
		canvas.repaint();
}
	
	/**
	 * Turns busy on so the next paint draws the progress bar; it returns true.
	 */
	static boolean enableBusy(final PageCanvas canvas, final boolean value) {
			canvas.busy = true;
		return true;
	}
	
/**
 * Turns forceMenu on for the next menu activation; it returns true.
 */
static boolean enableForceMenu(final PageCanvas canvas, final boolean value) {
	canvas.forceMenu = true;
	return true;
	}
	
}
