package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 界面条目工厂。<br>
 *
 */
public final class WidgetFactory {

	/**
	 * All factory methods are static, so they work without this instance.
	 */
	private static WidgetFactory instance = null;

	/**
	 * 私有构造函数。<br>
	 * 保证实例的唯一性。<br>
	 */
	private WidgetFactory() {
	}

	/**
	 * 获得唯一实例。<br>
	 *
	 * @return WidgetFactory
	 */
	public static synchronized WidgetFactory getInstance() {

		// getInstance is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new WidgetFactory();

		}
		return instance;
	}

	/**
	 * 创建多行文本框。<br>
	 *
	 * @param width int
	 * @param text String
	 * @param url String
	 * @param method String
	 * @param font Font
	 * @param align String
	 * @param color int
	 * @param bgColor int
	 * @return FormItem
	 */
	public static FormItem createLinkItem(int width, String text, String url, String method, Font font, String align, int color, int bgColor) {

		// Any exception during construction returns null, so callers must check for it.
		FormItem obj = null;
		try {
			obj = new MultiLineTextItem(width, text, url, method, font, align);
			// If setColor or setBackground throws, the item that was already built is returned
			// with only part of its styling.
			obj.setColor(color);
			obj.setBackground(bgColor);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 创建强大的图片条目对象。<br>
	 *
	 * @param width int
	 * @param url String
	 * @param picture Image
	 * @param method String
	 * @param align String
	 * @return FormItem
	 */
	public static FormItem createPictureItem(int width, String url, Image picture, String method, String align) {
		// Returns null if the PictureItem constructor throws.
		PictureItem obj = null;
		try {
			obj = new PictureItem(width, url, picture, method, align);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 创建图片条目对象（短格式）。<br>
	 *
	 * @param width int
	 * @param picture Image
	 * @param align String
	 * @return FormItem
	 */
	public static FormItem createPictureItemShort(int width, Image picture, String align) {
		PictureItem obj = null;
		try {
			obj = new PictureItem(width, picture, align);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 创建按字号和对齐方式显示的文本。<br>
	 *
	 * @param width int
	 * @param text String
	 * @param font Font
	 * @param align String
	 * @param bgColor int
	 * @param color int
	 * @return FormItem
	 */
	public static FormItem createFontItem(int width, String text, Font font, String align, int bgColor, int color) {
		// Here the background color comes before the text color, the opposite order from
		// createLinkItem and createGridItem.
		FormItem obj = null;
		try {
			obj = new FontItem(width, text, font, align);
			obj.setBackground(bgColor);
			obj.setColor(color);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 创建网格文本。<br>
	 *
	 * @param width int
	 * @param align String
	 * @param label String
	 * @param text String
	 * @param maxDigits int
	 * @param constraints int
	 * @param color int
	 * @param bgColor int
	 * @return FormItem
	 */
	public static FormItem createGridItem(int width, String align, String label, String text, int maxDigits, int constraints, int color, int bgColor) {
		FormItem obj = null;
		try {
			// If construction fails, null is returned. If styling fails, the item is returned
			// unstyled.
			obj = new GridItem(width, align, label, text, maxDigits, constraints);
			obj.setColor(color);
			obj.setBackground(bgColor);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 创建分隔条。<br>
	 *
	 * @param heightPercent int
	 * @param line boolean
	 * @param bgColor int
	 * @return FormItem
	 */
	public static FormItem createDividerItem(int heightPercent, boolean line, int bgColor) {
		DividerItem obj = null;
		try {
			obj = new DividerItem(heightPercent, line, bgColor);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 创建空白行。<br>
	 *
	 * @return FormItem
	 */
	public static FormItem createBlankItem() {
		BlankItem obj = null;
		try {
			obj = new BlankItem();
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 创建基本图标项。<br>
	 *
	 * @param picture Image
	 * @param title String
	 * @return FormItem
	 */
	public static FormItem createIconItem(Image picture, String title) {
		IconItem obj = null;
		try {
			obj = new IconItem(picture, title);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 创建列表条目对象。<br>
	 *
	 * @param width int
	 * @param text String
	 * @param name String
	 * @param align String
	 * @return FormItem
	 */
	public static FormItem createListItem(int width, String text, String name, String align) {
		ListItem obj = null;
		try {
			obj = new ListItem(width, text, name, align);
		} catch (Exception e) {
		}
		return obj;
	}
}
