/*
 * Holds the UI images in static fields and loads each on first use. A draw method checks its
 * field, calls the matching loader if it is null, then draws at fixed coordinates. Loaders build
 * the image from a path given by Resources and signal failure only by printing and returning
 * false; the draw methods ignore that result. Height getters use the same check-then-load pattern.
 * Two menu painters centre a background box on a given width and height and write one label per
 * row, highlighting the selected row.
 */
package norvoNix;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import localres.Resources;

/*
 * 用于加载图片资源
 */
public final class UiImages {
	// 更多菜单背景
	static private Image menuBack = null;
	// 更多菜单焦点
	static private Image menuFocus = null;

	// 背景
	static private Image mainBack = null;
	// 标题
	static private Image mainTitle = null;
	// 侧标题
	static private Image mainSide = null;

	// 详情背景
	static private Image detailBack = null;

	// 历史背景
	static private Image historyBack = null;
	// 书签背景
	static private Image bookmarkBack = null;

	// 帮助滚动条上三角
	static private Image helpTriangle = null;
	// 帮助滚动条下三角
	static private Image helpLine = null;
	// 滚动条下三角
	static private Image scrollLine = null;
	// 滚动条
	static private Image scroll = null;
	// 标记滚动条下三角
	static private Image markLine = null;
	// 标记滚动条
	static private Image markScroll = null;

	// 主面板中间按钮
	static private Image submitIcon = null;
	// 主面板左下角按钮
	static private Image moreIcon = null;

	/**
	 * Back button image from buttonPaths[0], drawn in the right slot Button_3.
	 */
	static private Image returnIcon = null;
	// 删除按钮
	static private Image deleteIcon = null;
	// 取消按钮
	static private Image cancelIcon = null;
	// 退出按钮
	static private Image exitIcon = null;

	/**
	 * Labels for drawMenuTitles, one per row at menuy[0] to menuy[3].
	 */
	public static String menuTxt[] = { "书签", "历史", "帮助", "关于" };
	/**
	 * Labels for drawMenuBox, at rows menuy[0] to menuy[2].
	 */
	public static String menuTxt1[] = { "加入书签", "书签", "历史" };

	// 按钮索引
	private static int buttonIndex = 0;
	// 第一个按钮索引
	private static final int Button_1 = buttonIndex++;
	// 第二个按钮索引
	private static final int Button_2 = buttonIndex++;
	// 第三个按钮索引
	private static final int Button_3 = buttonIndex++;

	// 按钮横坐标
	public static int[] buttonx = { 0, 92, 184 };
	// 按钮纵坐标
	public static int[] buttony = { 295, 295, 295 };

	// 按钮背景坐标
	private static int[] backx = { 90, 100, 100 };
	// 按钮背景坐标
	private static int[] backy = { 100, 120, 140 };

	// 菜单纵坐标
	private static int[] menuy = { 7, 32, 56, 79, 103 };

	// 三角形横坐标
	public static int mainTriangleX[] = { 10, 82, 160 };
	// 三角形竖坐标
	public static int mainTriangleY = 65;
	// 线条横坐标
	public static int mainLineX[] = { 65, 152, 233 };
	// 线条竖坐标
	public static int mainLineY = 60;
	// 滚动条竖坐标
	public static int helpScrollTopY[] = { 43, 101, 169, 214 };
	// 帮助滚动条竖坐标
	public static int helpScrollBackY = 27;

	/**
	 * Button_1, Button_2 and Button_3 get 0, 1 and 2 from buttonIndex++. That works only because
	 * buttonIndex is declared above them and set to 0 first in static initialisation order. With
	 * buttonx and buttony this places the icon at (0, 295).
	 */
	public static final void drawMoreIcon(Graphics g) {
		if (moreIcon == null) {
			loadMoreIcon();
		}
		g.drawImage(moreIcon, buttonx[Button_1], buttony[Button_1], 0);
	}

	// 加载按钮图片
	private static boolean loadMoreIcon() {
		// Each loader drops any old image first, so calling it again reloads from the resource;
		// this one reads buttonPaths[2].
		if (moreIcon != null) {
			moreIcon = null;
		}
		try {
			moreIcon = Image.createImage(Resources.buttonPaths[2]);
			return true;
		} catch (Exception e) {
			System.out.print("Load Return image error");
			return false;
		}
	}

	/* 加载主页面背景 */
	public static final void drawMainBack(Graphics g) {
		// Only the first call loads; while the field stays null, each call tries again.
		if (mainBack == null) {
			loadMainBack();
		}
		g.drawImage(mainBack, 0, 0, 0);
	}

	/* 加载主页面背景 */
	public static final boolean loadMainBack() {
		// Public so DictScreen.initImages can preload the background before the first paint; the
		// result tells whether createImage succeeded.
		if (mainBack != null)
			mainBack = null;
		try {
			mainBack = Image.createImage(Resources
					.getPath(Resources.MAIN_BACK));
			return true;
		} catch (Exception e) {
			System.out.print("Load MainBack image error");
			return false;
		}
	}

	/* 加载主页面标题 */
	public static final void drawMainTitle(Graphics g) {
		if (mainTitle == null) {
			loadMainTitle();
		}
		// Anchor 0 is taken as top-left by drawImage, so the title's corner sits at (5, 33).
		g.drawImage(mainTitle, 5, 33, 0);
	}

	private static boolean loadMainTitle() {
		if (mainTitle != null) {
			mainTitle = null;
		}
		try {
			mainTitle = Image.createImage(Resources
					.getPath(Resources.ABC));
			return true;
		} catch (Exception e) {
			System.out.print("Load MainBack image error");
			return false;
		}
	}

	/* 加载主页面标题 */
	public static final void drawMainSide(Graphics g) {
		if (mainSide == null) {
			loadMainSide();
		}
		// Side image at (7, 33), two pixels right of the title.
		g.drawImage(mainSide, 7, 33, 0);
	}

	private static boolean loadMainSide() {
		if (mainSide != null) {
			mainSide = null;
		}
		try {
			mainSide = Image.createImage(Resources.getPath(Resources.PIN));
			return true;
		} catch (Exception e) {
			System.out.print("Load MainBack image error");
			return false;
		}
	}

	/* 加载详情页面背景 */
	public static final void drawDetailBack(Graphics g) {
		if (detailBack == null) {
			loadDetailBack();
		}
		g.drawImage(detailBack, 0, 0, 0);
	}

	/* 加载详情页面背景 */
	public static final boolean loadDetailBack() {
		// Public like loadMainBack so initImages can preload it.
		if (detailBack != null) {
			detailBack = null;
		}
		try {
			detailBack = Image.createImage(Resources
					.getPath(Resources.DETAIL_BACK));
			return true;
		} catch (Exception e) {
			System.out.print("Load detailback image error");
			return false;
		}
	}

	/* 加载历史背景 */
	public static final void drawHistoryBack(Graphics g) {
		if (historyBack == null) {
			loadHistoryBack();
		}
		g.drawImage(historyBack, 0, 0, 0);
	}

	private static boolean loadHistoryBack() {
		if (historyBack != null) {
			historyBack = null;
		}
		try {
			historyBack = Image.createImage(Resources
					.getPath(Resources.HISTORY));
			return true;
		} catch (Exception e) {
			System.out.print("Load history image error");
			return false;
		}
	}

	/* 加载书签背景 */
	public static final void drawBookmarkBack(Graphics g) {
		if (bookmarkBack == null) {
			loadBookmarkBack();
		}
		g.drawImage(bookmarkBack, 0, 0, 0);
	}

	private static boolean loadBookmarkBack() {
		if (bookmarkBack != null) {
			bookmarkBack = null;
		}
		try {
			bookmarkBack = Image.createImage(Resources
					.getPath(Resources.BOOKMARK));
			return true;
		} catch (Exception e) {
			System.out.print("Load bookmark image error");
			return false;
		}
	}

	/* 加载滑动条上三角 */
	public static final void drawTriangle(Graphics g, int i) {
		if (triangleImage == null) {
			loadTriangle();
		}
		// i picks x 10, 82 or 160 at y 65; i outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		g.drawImage(triangleImage, mainTriangleX[i], mainTriangleY, 0);
	}

	/* 加载滑动条上三角 */
	private static boolean loadTriangle() {
		if (triangleImage != null) {
			triangleImage = null;
		}
		try {
			triangleImage = Image.createImage(Resources
					.getPath(Resources.TRIANGLE));
			return true;
		} catch (Exception e) {
			System.out.print("Load Triangle image error");
			return false;
		}
	}

	/* 滑动条上三角 */
	private static Image triangleImage = null;

	/* 加载滑动条线 */
	public static final void drawLine(Graphics g, int i) {
		if (lineImage == null) {
			loadLine();
		}
		// Line i is drawn at x 65, 152 or 233, y 60.
		g.drawImage(lineImage, mainLineX[i], mainLineY, 0);
	}

	/* 加载滑动条线 */
	private static boolean loadLine() {
		if (lineImage != null) {
			lineImage = null;
		}
		try {
			lineImage = Image.createImage(Resources.getPath(Resources.LINE));
			return true;
		} catch (Exception e) {
			System.out.print("Load Line image error");
			return false;
		}
	}

	/* 滑动条线 */
	private static Image lineImage = null;

	/* 加载帮助页面上三角 */
	public static final void drawHelpScrollTop(Graphics g, int i) {
		if (helpTriangle == null) {
			loadHelpTriangle();
		}
		// Right-aligned to the screen width from Resources: width 240 and a 6-pixel image give x
		// 234. i picks y 43, 101, 169 or 214.
		g.drawImage(helpTriangle, Resources.getDimension(Resources.WIDTH_INDEX)
				- helpTriangle.getWidth(), helpScrollTopY[i], 0);
	}

	private static boolean loadHelpTriangle() {
		if (helpTriangle != null) {
			helpTriangle = null;
		}
		try {
			helpTriangle = Image.createImage(Resources
					.getPath(Resources.HELP_SCROLL_TOP));
			return true;
		} catch (Exception e) {
			System.out.print("Load HelpScrollTop image error");
			return false;
		}
	}

	/* 加载帮助页面下三角 */
	public static final void drawHelpScrollBack(Graphics g) {
		if (helpLine == null) {
			loadHelpLine();
		}
		// Right-aligned the same way, at y 27.
		g.drawImage(helpLine, Resources.getDimension(Resources.WIDTH_INDEX)
				- helpLine.getWidth(), helpScrollBackY, 0);
	}

	private static boolean loadHelpLine() {
		if (helpLine != null) {
			helpLine = null;
		}
		try {
			helpLine = Image.createImage(Resources
					.getPath(Resources.HELP_SCROLL_BACK));
			return true;
		} catch (Exception e) {
			System.out.print("Load HelpScrollBack image error");
			return false;
		}
	}

	/* 加载主页面滚动条 */
	public static final void drawScrollBack(Graphics g) {
		if (scroll == null) {
			loadScroll();
		}
		// Right-aligned at y 84.
		g.drawImage(scroll, Resources.getDimension(Resources.WIDTH_INDEX)
				- scroll.getWidth(), 84, 0);
	}

	/* 加载主页面滚动条 */
	private static boolean loadScroll() {
		if (scroll != null) {
			scroll = null;
		}
		try {
			scroll = Image.createImage(Resources.getPath(Resources.SCROLL_BACK));
			return true;
		} catch (Exception e) {
			System.out.print("Load ScrollBack image error");
			return false;
		}
	}

	/* 加载主页面滚动条 */
	public static final int getScrollBackHeight() {
		// Returns the cached height, loading the image first if needed, so callers may ask before
		// any draw.
		if (scroll != null)
			return scroll.getHeight();
		loadScroll();
		return scroll.getHeight();
	}

	/* 加载主页面滚动条 */
	public static final void drawScrollTopAt(Graphics g, int x, int y) {
		// Unlike the bar behind it, this piece is placed at the caller's x and y.
		if (scrollLine == null) {
			loadScrollLine();
		}
		g.drawImage(scrollLine, x, y, 0);
	}

	/* 加载主页面滚动条 */
	private static boolean loadScrollLine() {
		if (scrollLine != null) {
			scrollLine = null;
		}
		try {
			scrollLine = Image.createImage(Resources
					.getPath(Resources.SCROLL_TOP));
			return true;
		} catch (Exception e) {
			System.out.print("Load ScrollTop image error");

			return false;
		}
	}

	/* 加载主页面滚动条高度 */
	public static final int getScrollTopHeight() {
		if (scrollLine != null)
			return scrollLine.getHeight();
		loadScrollLine();
		return scrollLine.getHeight();
	}

	/* 加载标记页面滚动条 */
	public static final void drawMarkScrollBack(Graphics g) {
		if (markScroll == null) {
			loadMarkScroll();
		}
		// Right-aligned at y 25.
		g.drawImage(markScroll, Resources.getDimension(Resources.WIDTH_INDEX)
				- markScroll.getWidth(), 25, 0);
	}

	/* 加载标记页面滚动条 */
	private static boolean loadMarkScroll() {
		if (markScroll != null) {
			markScroll = null;
		}
		try {
			markScroll = Image.createImage(Resources
					.getPath(Resources.MARK_SCROLL_BACK));
			return true;
		} catch (Exception e) {
			System.out.print("Load markScrollBack image error");
			return false;
		}
	}

	/* 加载标记页面滚动条 */
	public static final int getMarkScrollBackHeight() {
		if (markScroll != null)
			return markScroll.getHeight();
		loadMarkScroll();
		return markScroll.getHeight();
	}

	/* 加载标记页面滚动条 */
	public static final void drawMarkScrollTopAt(Graphics g, int x, int y) {
		if (markLine == null) {
			loadMarkScrollLine();
		}
		g.drawImage(markLine, x, y, 0);
	}

	/* 加载标记页面滚动条 */
	private static boolean loadMarkScrollLine() {
		if (markLine != null) {
			markLine = null;
		}
		try {
			markLine = Image.createImage(Resources
					.getPath(Resources.MARK_SCROLL_TOP));
			return true;
		} catch (Exception e) {
			System.out.print("Load markScrollTop image error");
			return false;
		}
	}

	/* 加载标记页面滚动条 */
	public static final int getMarkScrollTopHeight() {
		if (markLine != null)
			return markLine.getHeight();
		loadMarkScrollLine();
		return markLine.getHeight();
	}

	/* 加载主页面左下显示按钮 */
	public static final void drawSubmitIcon(Graphics g) {
		if (submitIcon == null) {
			loadSubmitIcon();
		}
		// Middle slot (92, 295), shared with the sound icon.
		g.drawImage(submitIcon, buttonx[Button_2], buttony[Button_2], 0);
	}

	private static boolean loadSubmitIcon() {
		if (submitIcon != null) {
			submitIcon = null;
		}
		try {
			submitIcon = Image.createImage(Resources.buttonPaths[1]);
			return true;
		} catch (Exception e) {
			System.out.print("Load Submit image error");
			return false;
		}
	}

	public static final void drawReturnIcon(Graphics g) {
		if (returnIcon == null) {
			loadReturnIcon();
		}
		// Right slot (184, 295), shared with the cancel and exit icons.
		g.drawImage(returnIcon, buttonx[Button_3], buttony[Button_3], 0);
	}

	private static boolean loadReturnIcon() {
		if (returnIcon != null) {
			returnIcon = null;
		}
		try {
			// buttonPaths indices used here: return 0, submit 1, more 2, delete 3, cancel 4, exit
			// 5, sound 6.
			returnIcon = Image.createImage(Resources.buttonPaths[0]);
			return true;
		} catch (Exception e) {
			System.out.print("Load Return image error");
			return false;
		}
	}

	public static final void drawDeleteIcon(Graphics g) {
		if (deleteIcon == null) {
			loadDeleteIcon();
		}
		// Left slot, the same as the more icon.
		g.drawImage(deleteIcon, buttonx[Button_1], buttony[Button_1], 0);
	}

	private static boolean loadDeleteIcon() {
		if (deleteIcon != null) {
			deleteIcon = null;
		}
		try {
			deleteIcon = Image.createImage(Resources.buttonPaths[3]);
			return true;
		} catch (Exception e) {
			System.out.print("Load Return image error");
			return false;
		}
	}

	public static final void drawCancelIcon(Graphics g) {
		if (cancelIcon == null) {
			loadCancelIcon();
		}
		g.drawImage(cancelIcon, buttonx[Button_3], buttony[Button_3], 0);
	}

	private static boolean loadCancelIcon() {
		if (cancelIcon != null) {
			cancelIcon = null;
		}
		try {
			cancelIcon = Image.createImage(Resources.buttonPaths[4]);
			return true;
		} catch (Exception e) {
			System.out.print("Load Return image error");
			return false;
		}
	}

	public static final void drawExitIcon(Graphics g) {
		if (exitIcon == null) {
			loadExitIcon();
		}
		g.drawImage(exitIcon, buttonx[Button_3], buttony[Button_3], 0);
	}

	private static boolean loadExitIcon() {
		if (exitIcon != null) {
			exitIcon = null;
		}
		try {
			exitIcon = Image.createImage(Resources.buttonPaths[5]);
			return true;
		} catch (Exception e) {
			System.out.print("Load Return image error");
			return false;
		}
	}

	public static final void drawSoundIcon(Graphics g) {
		if (soundIcon == null) {
			loadSoundIcon();
		}
		g.drawImage(soundIcon, buttonx[Button_2], buttony[Button_2], 0);
	}

	private static boolean loadSoundIcon() {
		if (soundIcon != null) {
			soundIcon = null;
		}
		try {
			soundIcon = Image.createImage(Resources.buttonPaths[6]);
			return true;
		} catch (Exception e) {
			System.out.print("Load Sound image error");
			return false;
		}
	}

	/**
	 * Sound button image from buttonPaths[6], drawn in the middle slot.
	 */
	private static Image soundIcon = null;

	/* 绘制更多菜单背景 */
	public static final void drawMenuBox(Graphics g, int w, int h,
			int index) {

		if (menuBack == null) {
			loadMoreMenuImage();
		}
		// The colour is saved here and restored at the end, so the caller's drawing colour is
		// unchanged.
		int oldColor = g.getColor();
		// 背景起点横坐标
		int backx = (w - menuBack.getWidth()) / 2;
		// 背景起点纵坐标
		int backy = (h - menuBack.getHeight()) / 2;
		// The box is centred: with w 240 and a 200-pixel background, backx is (240 - 200) / 2 =
		// 20; backy comes from h the same way. These locals hide the static backx and backy
		// arrays.
		g.drawImage(menuBack, backx, backy, 0);

		Font f = Font.getDefaultFont();
		g.setColor(0xffbb04);

		int txtx;
		for (int i = 0; i < menuTxt1.length; i++) {
			// Each label is centred in the box by its string width in the default font.
			txtx = backx + (menuBack.getWidth() - f.stringWidth(menuTxt1[i]))
					/ 2;
			// Only the selected row gets the focus image, centred in the box at that row's menuy
			// offset; an index outside 0 to 2 highlights nothing.
			if (i == index) {
				int backx1 = backx + (menuBack.getWidth() - menuFocus.getWidth()) / 2;

				g.drawImage(menuFocus, backx1, backy + menuy[i], 0);
			}

			// Text is centred vertically in the focus bar's height, so menuFocus is needed even
			// when no row is selected.
			g.drawString(menuTxt1[i], txtx, backy + menuy[i]
					+ (menuFocus.getHeight() - f.getHeight()) / 2, 0);
		}
		g.setColor(oldColor);
	}

	/* 绘制更多菜单文字 */
	public static final void drawMenuTitles(Graphics g, int w, int h,
			int index, int n) {
		// Same layout as drawMenuBox, using the four menuTxt labels.
		if (menuBack == null) {
			loadMoreMenuImage();
		}
		int oldColor = g.getColor();
		// 背景起点横坐标
		int backx = (w - menuBack.getWidth()) / 2;
		// 背景起点纵坐标
		int backy = (h - menuBack.getHeight()) / 2;
		g.drawImage(menuBack, backx, backy, 0);

		Font f = Font.getDefaultFont();
		g.setColor(0xffbb04);

		// 文字横坐标
		int txtx;
		for (int i = 0; i < menuTxt.length; i++) {
			txtx = backx + (menuBack.getWidth() - f.stringWidth(menuTxt[i]))
					/ 2;
			if (i == index) {
				int backx1 = backx + (menuBack.getWidth() - menuFocus.getWidth()) / 2;

				g.drawImage(menuFocus, backx1, backy + menuy[i], 0);
			}

			g.drawString(menuTxt[i], txtx, backy + menuy[i]
					+ (menuFocus.getHeight() - f.getHeight()) / 2, 0);
		}
		g.setColor(oldColor);
	}

	/* 加载更多菜单图片 */
	private static boolean loadMoreMenuImage() {
		// Loads background and focus together, so the painters' single menuBack check covers both;
		// only IOException is caught.
		if (menuBack != null) {
			menuBack = null;
		}
		if (menuFocus != null) {
			menuFocus = null;
		}
		try {
			menuBack = Image.createImage("/res/moremenu.png");
			menuFocus = Image.createImage("/res/moremenufocus.png");
			return true;
		} catch (IOException e) {
			System.out.print("Load More menu image error");
			return false;
		}
	}
}
