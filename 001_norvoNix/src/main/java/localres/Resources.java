/*
 * Holds the application's shared fonts, image path table, colours and screen dimensions as static
 * state. Each resource kind uses a counter that is post-incremented to give its named indices
 * consecutive values from 0, and the backing array is then sized from that counter. initialize
 * must run before the getters return real values: it reads the canvas size and fills the colour
 * and path arrays. Each getter bounds-checks its index and falls back to a default instead of
 * throwing.
 */
package localres;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

public final class Resources
{
	public static Font smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_ITALIC | Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
	public static Font defaultFont = Font.getDefaultFont();
	
	public static final String[] buttonPaths =
	{
		"/res/btns/return.png",
		"/res/btns/submit.png",
		"/res/btns/more.png",
		"/res/btns/del.png",
		"/res/btns/cancel.png",
		"/res/btns/exit.png",
		"/res/btns/sound.png",
	};
	
	public static final String[] splashPaths =
	{
		"/res/splash/dict2.png",
		"/res/splash/dict1.png",
	};

	/**
	 * Static initializers run in textual order, so each constant below takes the next value
	 * (MAIN_BACK 0, HELP 1, up to MARK_SCROLL_BACK 15), and the counter ends at 16.
	 */
	private static int pathCount = 0;
	
	/**
	 * 主界面背景
	 */
	public static final int MAIN_BACK = pathCount++;
	
	/**
	 * 帮助文字图标
	 */
	public static final int HELP = pathCount++;
	
	/**
	 * 'ABC'图标
	 */
	public static final int ABC = pathCount++;
	
	/**
	 * 大头图钉
	 */
	public static final int PIN = pathCount++;
	
	/**
	 * 选中列表项的基图
	 */
	public static final int SELECTED = pathCount++;
	
	/**
	 * 详细查词界面背景
	 */
	public static final int DETAIL_BACK = pathCount++;
	
	/**
	 * 历史查询图标
	 */
	public static final int HISTORY = pathCount++;
	
	/**
	 * 书签图标
	 */
	public static final int BOOKMARK = pathCount++;
	
	/**
	 * 箭头图标
	 */
	public static final int TRIANGLE = pathCount++;
	
	/**
	 * 点划线，分隔图标
	 */
	public static final int LINE = pathCount++;
	
	/**
	 * 帮助面板滚动条上顶部
	 */
	public static final int HELP_SCROLL_TOP = pathCount++;

	/**
	 * 帮助面板滚动条背景
	 */
	public static final int HELP_SCROLL_BACK = pathCount++;

	/**
	 * 滚动条顶部图标
	 */
	public static final int SCROLL_TOP = pathCount++;
	
	/**
	 * 滚动条背景图标
	 */
	public static final int SCROLL_BACK = pathCount++;
	
	/**
	 * 书签滚动条顶部图标
	 */
	public static final int MARK_SCROLL_TOP = pathCount++;
	
	/**
	 * 书签滚动条背景图标
	 */
	public static final int MARK_SCROLL_BACK = pathCount++;
	
	/**
	 * Sized from the counter at this point, so a new path constant must be declared above this
	 * line and given a path in initPaths; one declared below would index past the end of this
	 * array.
	 */
	private static String[] paths = new String[pathCount];
	
	// --- Color---
	private static int colorCount = 0;
	
	/**
	 * 黑色
	 */
	public static final int COLOR_BLACK_INDEX = colorCount++;
	
	/**
	 * 白色
	 */
	public static final int COLOR_WHITE_INDEX = colorCount++;
	
	private static int[] colors = new int[colorCount];
	
	// --- Dimension ---
	private static int dimCount = 0;
	
	/**
	 * 应用程序主窗口宽度
	 */
	public static final int WIDTH_INDEX = dimCount++;
	
	/**
	 * 应用程序主窗口高度
	 */
	public static final int HEIGHT_INDEX = dimCount++;
	
	private static int[] dimensions = new int[dimCount];
	
	// --- Methods ---
	public static final void initialize( Canvas canvas)
	{
		initScreenSize( canvas);
		initColors();
		initPaths();
	}
	
	/**
	 * Fills each slot by its constant; until this runs every entry is null.
	 */
	protected static final void initPaths()
	{
		paths[MAIN_BACK] = "/res/mainback.png";
		paths[HELP] = "/res/help.png";
		paths[ABC] = "/res/abc.png";
		paths[PIN] = "/res/pin.png";
		paths[SELECTED] = "/res/selected.png";
		paths[DETAIL_BACK] = "/res/detailback.png";
		paths[HISTORY] = "/res/history.png";
		paths[BOOKMARK] = "/res/bookmark.png";
		paths[TRIANGLE] = "/res/triangle.png";
		paths[LINE] = "/res/line.png";
		paths[HELP_SCROLL_TOP] = "/res/help/helpscrolltop.png";
		paths[HELP_SCROLL_BACK] = "/res/help/helpscrollback.png";
		paths[SCROLL_TOP] = "/res/scrolltop.png";
		paths[SCROLL_BACK] = "/res/scrollback.png";
		paths[MARK_SCROLL_TOP] = "/res/markscrolltop.png";
		paths[MARK_SCROLL_BACK] = "/res/markscrollback.png";
	}
	
	/**
	 * Out-of-range indices such as -1 or 16 yield the empty string; an in-range index read before
	 * initPaths yields null.
	 */
	public static final String getPath( int index)
	{
		String path = "";
		if ( index >= 0 && index < pathCount) {
			path = paths[ index];
		}
		return path;
	}
	
	protected static final void initColors()
	{
		colors[COLOR_BLACK_INDEX] = 0x00000000;	// Black
		colors[COLOR_WHITE_INDEX] = 0x00ffffff;	// White
	}
	
	/**
	 * An out-of-range index returns 0, the same value as black.
	 */
	public static final int getColor( int index)
	{
		int color = 0;
		if ( index >= 0 && index < colorCount) {
			color = colors[ index];
		}
		
		return color;
	}
	
	/**
	 * Reads the canvas's current size; Window calls initialize again from sizeChanged so these
	 * values follow screen changes.
	 */
	protected static final void initScreenSize( Canvas canvas)
	{
		// Puts in the width and height
		dimensions[WIDTH_INDEX] = canvas.getWidth();
		dimensions[HEIGHT_INDEX] = canvas.getHeight();
	}
	
	/**
	 * Returns 0 for an out-of-range index, or for any index before initialize has run.
	 */
	public static final int getDimension( int index)
	{
		int dim = 0;
		if ( index >= 0 && index < dimCount) {
			dim = dimensions[ index];
		}
		return dim;
	}
}
