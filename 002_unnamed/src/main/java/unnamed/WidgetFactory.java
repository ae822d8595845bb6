package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 界面条目工厂。<br>
 *
 */
public final class WidgetFactory {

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

		if (instance == null) {
			instance = new WidgetFactory();

		}
		return instance;
	}

	/**
	 * 创建多行文本框。<br>
	 *
	 * @param id int
	 * @param title String
	 * @param leftIconSrc String
	 * @param rightIconSrc String
	 * @param font Font
	 * @param note String
	 * @param leftPadding int
	 * @param topPadding int
	 * @return FormItem
	 */
	public static FormItem createLinkItem(int id, String title, String leftIconSrc, String rightIconSrc, Font font, String note, int leftPadding, int topPadding) {

		FormItem obj = null;
		try {
			obj = new MultiLineTextItem(id, title, leftIconSrc, rightIconSrc, font, note);
			obj.setColor(leftPadding);
			obj.setBackground(topPadding);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 创建强大的图片条目对象。<br>
	 *
	 * @param id int
	 * @param title String
	 * @param picture Image
	 * @param leftIconSrc String
	 * @param rightIconSrc String
	 * @return FormItem
	 */
	public static FormItem createPictureItem(int id, String title, Image picture, String leftIconSrc, String rightIconSrc) {
		PictureItem obj = null;
		try {
			obj = new PictureItem(id, title, picture, leftIconSrc, rightIconSrc);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 创建图片条目对象（短格式）。<br>
	 *
	 * @param id int
	 * @param picture Image
	 * @param title String
	 * @return FormItem
	 */
	public static FormItem createPictureItemShort(int id, Image picture, String title) {
		PictureItem obj = null;
		try {
			obj = new PictureItem(id, picture, title);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 创建按字号和对齐方式显示的文本。<br>
	 *
	 * @param id int
	 * @param title String
	 * @param font Font
	 * @param align String
	 * @param topPadding int
	 * @param leftPadding int
	 * @return FormItem
	 */
	public static FormItem createFontItem(int id, String title, Font font, String align, int topPadding, int leftPadding) {
		FormItem obj = null;
		try {
			obj = new FontItem(id, title, font, align);
			obj.setBackground(topPadding);
			obj.setColor(leftPadding);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 创建网格文本。<br>
	 *
	 * @param id int
	 * @param title String
	 * @param leftIconSrc String
	 * @param rightIconSrc String
	 * @param gridRowNum int
	 * @param gridColumnNum int
	 * @param leftPadding int
	 * @param topPadding int
	 * @return FormItem
	 */
	public static FormItem createGridItem(int id, String title, String leftIconSrc, String rightIconSrc, int gridRowNum, int gridColumnNum, int leftPadding, int topPadding) {
		FormItem obj = null;
		try {
			obj = new GridItem(id, title, leftIconSrc, rightIconSrc, gridRowNum, gridColumnNum);
			obj.setColor(leftPadding);
			obj.setBackground(topPadding);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 创建压缩条。<br>
	 *
	 * @param id int
	 * @param toggleType boolean
	 * @param height int
	 * @return FormItem
	 */
	public static FormItem createToggleItem(int id, boolean toggleType, int height) {
		DividerItem obj = null;
		try {
			obj = new DividerItem(id, toggleType, height);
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
	 * @param id int
	 * @param title String
	 * @param leftIconSrc String
	 * @param rightIconSrc String
	 * @return FormItem
	 */
	public static FormItem createListItem(int id, String title, String leftIconSrc, String rightIconSrc) {
		ListItem obj = null;
		try {
			obj = new ListItem(id, title, leftIconSrc, rightIconSrc);
		} catch (Exception e) {
		}
		return obj;
	}
}
