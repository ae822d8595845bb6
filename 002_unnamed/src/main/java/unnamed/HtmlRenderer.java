/*
 * Builds the page screen from an XML page description and records navigation history. loadPage
 * decodes the bytes, clears the per-page tables and resets the shared PageCanvas, then parses the
 * input and hands tags to handleStartTag, handleTagText and handleEndTag, which add widgets to the
 * canvas and fill menu forms. State carried between tags (the open radio group, the open map line
 * and the menu form collecting fields) lives in instance fields, so tag order matters. Widget and
 * map-line tables are static and are cleared before and after each parse; startMapPage and
 * startPhotoPage push history the same way loadPage does.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Single shared instance; the per-tag state fields assume only one page is parsed at a time.
 */
public final class HtmlRenderer extends TagHandler {
	private static HtmlRenderer instance;
	/**
	 * Decoded bytes being parsed; cleared by reset once loading ends.
	 */
	private static byte[] pagedata = null;
	/**
	 * Raw bytes of the shown page, or the "map"/"photo" markers; pushed to history on the next
	 * navigation. Null means nothing is pushed.
	 */
	private static byte[] currentpage = null;
	/**
	 * Values are FormItem for visible inputs and String for hidden fields, which postfield relies
	 * on to tell them apart.
	 */
	private static Hashtable widgetsById = new Hashtable(32);// 由id索引的组件（输入框和隐藏字段）
	/**
	 * Lines opened by map-line, looked up later by line tags and by poi tags inside the line.
	 */
	private static Hashtable mapLines = new Hashtable(5);// 由id索引的线
	
	/**
	 * Set by a map-line start tag and cleared by its end tag, so poi tags in between join that
	 * line.
	 */
	private String currentMapLineId; // 当前map-line的id
	/**
	 * Set by radio and cleared by its end tag; option tags add to it when the last canvas item is
	 * not a drop-down.
	 */
	private FormItem radioGroup; // 当前的单选组
	/**
	 * Most recent main menu form; postfield, poi, map-line and line tags attach their data to it,
	 * and sub menus hang under it.
	 */
	private FormData pendingForm; // 标记当前正在收集参数的表单
	private boolean historyEnabled;

	private HtmlRenderer() {
		currentMapLineId = null;
		radioGroup = null;
		pendingForm = null;
		historyEnabled = false;
	}

	/**
	 * Synchronized so two threads cannot each create an instance on first use.
	 */
	public static synchronized HtmlRenderer getInstance() {
		if (instance == null) {
			instance = new HtmlRenderer();
		}
		return instance;
	}
	public final void setHistoryEnabled(boolean val) {
		historyEnabled = val;
	}

	/*********************************
	 * 地图显示页面开始
	 *********************************/
	public final void startMapPage() {
		// History entries depend on the marker length: 3 bytes is the "map" marker, so the map's
		// params are saved instead; 5 bytes is "photo"; anything else is stored as raw page bytes.
		// The oldest entry is dropped once the vector holds 30.
		if (currentpage != null && historyEnabled) {
			if (AppConfig.history.size() == 30) {
				AppConfig.history.removeElementAt(0);
			}
			if (currentpage.length == 3) {
				AppConfig.history.addElement(AppState.mapCanvas.params);
			} else if (currentpage.length == 5) {
				AppConfig.history.addElement("photo");
			} else {
				AppConfig.history.addElement(currentpage);
			}
		}

		currentpage = null;
		// Three-byte marker; the next push saves AppState.mapCanvas.params in its place.
		currentpage = "map".getBytes();
	}

	/*********************************
	 * 地图显示页面结束
	 *********************************/

	/*********************************
	 * 照片显示页面开始
	 *********************************/
	public final void startPhotoPage() {
		// Same history push as startMapPage, so the page left behind can be returned to.
		if (currentpage != null && historyEnabled) {
			if (AppConfig.history.size() == 30) {
				AppConfig.history.removeElementAt(0);
			}
			if (currentpage.length == 3) {
				AppConfig.history.addElement(AppState.mapCanvas.params);
			} else if (currentpage.length == 5) {
				AppConfig.history.addElement("photo");
			} else {
				AppConfig.history.addElement(currentpage);
			}
		}

		currentpage = null;
		// Five-byte marker; the next push saves the string "photo" in its place.
		currentpage = "photo".getBytes();
	}

	/*********************************
	 * 照片显示页面结束
	 *********************************/

	
	/**
	 * 装载并显示页面内容
	 */
	public final void loadPage(byte[] pagedata0) {
		// The base class reads from super.parser, so a fresh parser must exist before render runs;
		// it is dropped again in the finally block.
		super.parser = new KXmlParser();
		if (currentpage != null && historyEnabled) {
			if (AppConfig.history.size() == 30) {
				AppConfig.history.removeElementAt(0);
			}
			if (currentpage.length == 3) {
				AppConfig.history.addElement(AppState.mapCanvas.params);
			} else if (currentpage.length == 5) {
				AppConfig.history.addElement("photo");
			} else {
				AppConfig.history.addElement(currentpage);
			}
		}
		try {
			// currentpage keeps the undecoded bytes, so history stores what was passed in, not the
			// decoded text.
			currentpage = null;
			currentpage = pagedata0;			
			// If decoding throws, the bytes are parsed as they are.
			pagedata = DataCodec.decode(pagedata0);
		} catch (Exception e) {
			pagedata = pagedata0;
		}		
		if (AppConfig.pageCanvas == null) {
			AppConfig.pageCanvas = new PageCanvas();
		}
		ByteArrayInputStream bais = null;
		try {
			// Cleared before parsing so ids from the previous page cannot be matched by this
			// page's postfield or line tags.
			widgetsById.clear();
			mapLines.clear();
			bais = new ByteArrayInputStream(pagedata);
			super.parser.setInput(bais, "utf-8");
			// The canvas is reset before render so new items are not added after the old page's
			// items.
			AppConfig.pageCanvas.reset();
			render(AppConfig.pageCanvas);
			// Runs after all items exist, since focus attributes are set on items during the
			// parse.
			AppConfig.pageCanvas.findSelected();
			AppConfig.pageCanvas.loadPage();
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			// Runs even after a failure, so the next load starts with empty tables and no pending
			// form.
			reset();
			super.parser = null;
		}
	}

	protected final void handleStartTag(Canvas c, String tagName, Hashtable att) {
		if (tagName.equalsIgnoreCase("body")) {
			// Start from the current global margins, so a missing or unparsable attribute keeps
			// the previous value.
			int mw = AppConfig.marginWidth;
			int mh = AppConfig.marginHeight;
			String value;
			int bgcolor;
			boolean flag = false;
			String strurl = null;

			try {
				String tempMw;
				String tempMh;
				value = (String) att.get("marginwidth");
				if (value != null) {
					tempMw = StringUtil.extractNumber(value);
					if (tempMw != null) {
						mw = Integer.parseInt(tempMw);
					}
				}
				value = (String) att.get("marginheight");
				if (value != null) {
					tempMh = StringUtil.extractNumber(value);
					if (tempMh != null) {
						mh = Integer.parseInt(tempMh);
					}
				}

				value = (String) att.get("bgcolor");
				if (value != null) {
					try {
						bgcolor = Integer.parseInt(StringUtil.stripColorPrefix(value), 16);
					} catch (NumberFormatException e) {
					}
				}
				value = (String) att.get("isForm");
				if (value != null) {
					// Only the exact value "yes" sets the flag; a missing attribute leaves it
					// false, so skip-layout is switched off on every page that does not ask for
					// it.
					flag = "yes".equals(value);
				}
				// 设置页面是否为form
				AppConfig.pageCanvas.setSkipLayout(flag);

				value = (String) att.get("redirect");
				if (value != null) {
					strurl = value;
				}
				// Called even without a redirect attribute, passing null, which clears any URL
				// left from the previous page.
				AppConfig.pageCanvas.setCurrentUrl(strurl);
			} catch (Exception e) {
			}

			// Written after the try block, so margins parsed before a failing attribute are still
			// applied.
			AppConfig.marginWidth = mw;
			AppConfig.marginHeight = mh;

			
		} else if (tagName.equalsIgnoreCase("input")) {
			PageCanvas u2 = (PageCanvas) c;
			// 类型
			String type;

			// at_id
			String at_id;

			// 默认文本
			String at_value = "按钮";

			// 提交方式
			String at_method = "GET";

			// 是否居中
			String align = "LEFT";

			// 静态显示字符串
			String label = null;

			// 宽度
			int at_size = 10;

			// 显示模式
			String mode = "wrap";

			// 页内缓存
			String cache = "no";

			// 行属性
			String styleStr[] = AppConfig.defaultStyle;

			boolean focus = false;

			// Inputs without an id or type are ignored, since fields are found by id when a form
			// is submitted.
			at_id = (String) att.get("id");
			if (at_id != null) {
				type = (String) att.get("type");
				if (type != null) {

					String tempVal = null;
					// 预置值
					tempVal = (String) att.get("value");
					if (tempVal != null) {
						at_value = tempVal;
					}
					// 图片路径
					String imgStr = (String) att.get("src");

					// 是否居中
					tempVal = null;
					if ((tempVal = (String) att.get("align")) != null) {
						align = tempVal;
					}

					// 标签
					tempVal = null;
					if ((tempVal = (String) att.get("label")) != null) {
						label = tempVal;
					}

					// 宽度
					tempVal = null;
					if ((tempVal = (String) att.get("length")) != null) {
						try {
							at_size = Integer.parseInt(tempVal);
						} catch (Exception e) {
						}
					}

					// 显示模式
					tempVal = null;
					if ((tempVal = (String) att.get("mode")) != null) {
						mode = tempVal;
					}

					// 缓存
					tempVal = null;
					if ((tempVal = (String) att.get("cache")) != null) {
						cache = tempVal;
					}

					// 行属性
					tempVal = null;
					// styleStr holds width percent, foreground hex and background hex; if parsing
					// fails the default style is kept.
					if ((tempVal = (String) att.get("style")) != null) {
						try {
							styleStr = StringUtil.parseStyle(tempVal);
						} catch (Exception e) {
						}

					}
					tempVal = null;
					if ((tempVal = (String) att.get("method")) != null) {
						at_method = tempVal;
					}
					String url = (String) att.get("href");
					// 图片组件和按钮一定要带href属性，其它的可以没有
					if ((type.equals("button") || type.equals("img"))
							&& (url == null)) {
						return;
					}

					// 获取focus属性
					tempVal = null;
					// Values other than "yes" or "no" leave focus false.
					if ((tempVal = (String) att.get("focus")) != null) {
						if (tempVal.equalsIgnoreCase("yes")) {
							focus = true;
						} else if (tempVal.equalsIgnoreCase("no")) {
							focus = false;
						}
					}

					// Width is a percent of the screen: 50 on a 240-pixel screen gives 50 * 240 /
					// 100 = 120 pixels.
					int width = Integer.parseInt(styleStr[0]);
					int fgcolor = Integer.parseInt(styleStr[1], 16);
					int bgcolor = Integer.parseInt(styleStr[2], 16);

					if (type.equalsIgnoreCase("img")) {
						Image image = null;
						// A src of "img/a.png" becomes "/a.png" for Image.createImage; if loading
						// fails the item is built with a null image.
						imgStr = stripPath(imgStr);
						try {
							image = Image.createImage(imgStr);
						} catch (Exception e) {
						}
						
						FormItem item = WidgetFactory.getInstance()
								.createPictureItem(width * AppConfig.screenWidth / 100,
										url, image, at_method, align);
						item.setId(at_id);
						applyWrapMode(item, mode);
						item.setSelected(focus);

						u2.addItem(item);
					} else if (type.equalsIgnoreCase("text")) {
						FormItem item = WidgetFactory
								.getInstance()
								.createGridItem(width * AppConfig.screenWidth / 100,
										align, label, at_value, at_size, 0,
										fgcolor, bgcolor);
						item.setId(at_id);
						item.setCache(cache);
						applyWrapMode(item, mode);
						item.setSelected(focus);

						u2.addItem(item);
						// Stored by id so a later postfield can send the field's value.
						widgetsById.put(at_id, item);
					} else if (type.equalsIgnoreCase("password")) {
						FormItem item = WidgetFactory
								.getInstance()
								.createGridItem(width * AppConfig.screenWidth / 100,
										align, label, at_value, at_size,
										TextField.PASSWORD, fgcolor, bgcolor);
						applyWrapMode(item, mode);
						item.setSelected(focus);

						u2.addItem(item);
						widgetsById.put(at_id, item);
					} else if (type.equalsIgnoreCase("emailaddr")) {
						FormItem item = WidgetFactory.getInstance()
								.createGridItem(
										width * AppConfig.screenWidth / 100, align,
										label, at_value, at_size,
										TextField.EMAILADDR, fgcolor, bgcolor);
						applyWrapMode(item, mode);
						item.setSelected(focus);

						u2.addItem(item);
						widgetsById.put(at_id, item);
					} else if (type.equalsIgnoreCase("numeric")) {
						FormItem item = WidgetFactory.getInstance()
								.createGridItem(
										width * AppConfig.screenWidth / 100, align,
										label, at_value, at_size,
										TextField.NUMERIC, fgcolor, bgcolor);
						applyWrapMode(item, mode);
						item.setSelected(focus);

						u2.addItem(item);
						widgetsById.put(at_id, item);
					} else if (type.equalsIgnoreCase("url")) {
						FormItem item = WidgetFactory.getInstance()
								.createGridItem(
										width * AppConfig.screenWidth / 100, align,
										label, at_value, at_size,
										TextField.URL, fgcolor, bgcolor);
						applyWrapMode(item, mode);
						item.setSelected(focus);

						u2.addItem(item);
						widgetsById.put(at_id, item);
					} else if (type.equalsIgnoreCase("hidden")) {
						// 保存隐藏字段
						widgetsById.put(at_id, at_value);
					}
				}
			}
		} else if (tagName.equalsIgnoreCase("a")) {
			PageCanvas u2 = (PageCanvas) c;

			String at_id;

			String url = "";

			String title = "";

			String method = "GET";

			String align = "LEFT";

			int style = Font.STYLE_PLAIN;

			int face = Font.FACE_SYSTEM;

			int size = Font.SIZE_SMALL;

			String mode = "wrap";

			String styleStr[] = AppConfig.defaultStyle;

			boolean focus = false;

			at_id = (String) att.get("id");
			// Links without an id are skipped; href, title and method keep their defaults when
			// absent.
			if (at_id != null) {

				String tempVal = null;
				tempVal = (String) att.get("href");
				if (tempVal != null) {
					url = tempVal;
				}
				tempVal = (String) att.get("title");
				if (tempVal != null) {
					title = tempVal;
				}

				tempVal = (String) att.get("method");
				if (tempVal != null) {
					method = tempVal;
				}
				tempVal = (String) att.get("style");
				if (tempVal != null) {

					try {
						styleStr = StringUtil.parseStyle(tempVal);
					} catch (Exception e) {
					}
				}
				// 获取focus属性
				tempVal = null;
				if ((tempVal = (String) att.get("focus")) != null) {
					if (tempVal.equalsIgnoreCase("yes")) {
						focus = true;
					} else if (tempVal.equalsIgnoreCase("no")) {
						focus = false;
					}
				}

				// 显示模式
				tempVal = null;
				if ((tempVal = (String) att.get("mode")) != null) {
					mode = tempVal;
				}

				tempVal = null;
				if ((tempVal = (String) att.get("face")) != null) {
					// face, type and size each go through parseFontAttr, so any of the three
					// attributes may carry any font constant.
					face = TagHandler.parseFontAttr(tempVal.trim());
				}

				tempVal = null;
				if ((tempVal = (String) att.get("type")) != null) {
					style = TagHandler.parseFontAttr(tempVal.trim());
				}

				tempVal = null;
				if ((tempVal = (String) att.get("size")) != null) {
					size = parseFontAttr(tempVal.trim());
				}
				tempVal = null;

				int width = Integer.parseInt(styleStr[0]);
				int fgcolor = Integer.parseInt(styleStr[1], 16);
				int bgcolor = Integer.parseInt(styleStr[2], 16);
				Font current = null;
				try {
					// If getFont throws, the link is created with a null font.
					current = Font.getFont(face, style, size);
				} catch (Exception e) {
				}

				FormItem item = WidgetFactory.getInstance()
						.createLinkItem(width * AppConfig.screenWidth / 100, title,
								url, method, current, align, fgcolor, bgcolor);
				item.setId(at_id);
				applyWrapMode(item, mode);
				item.setSelected(focus);

				u2.addItem(item);
			}

		}

		else if (tagName.equalsIgnoreCase("img")) {
			PageCanvas u2 = (PageCanvas) c;
			// at_id
			String at_id;

			// 图片路径
			String src = "";

			// 是否居中
			String align = "LEFT";

			// 显示模式
			String mode = "wrap";
			String styleStr[] = AppConfig.defaultStyle;

			at_id = (String) att.get("id");
			// Images without an id are skipped, yet the id is not stored on the item; it only
			// gates creation.
			if (at_id != null) {

				String tempVal = null;
				tempVal = (String) att.get("src");
				if (tempVal != null) {
					src = tempVal;
				}

				tempVal = (String) att.get("align");
				if (tempVal != null) {
					align = tempVal;
				}

				tempVal = null;
				if ((tempVal = (String) att.get("mode")) != null) {
					mode = tempVal;
				}

				tempVal = (String) att.get("style");
				if (tempVal != null) {

					try {
						styleStr = StringUtil.parseStyle(tempVal);
					} catch (Exception e) {
					}

				}

				int width = Integer.parseInt(styleStr[0]);
				int fgcolor = Integer.parseInt(styleStr[1], 16);
				int bgcolor = Integer.parseInt(styleStr[2], 16);

				// Only the file name after the last '/' is used, looked up from the resource root.
				String imgStr = stripPath(src);
				Image image = null;
				try {
					image = Image.createImage(imgStr);
				} catch (Exception e) {
				}
				
				FormItem item = WidgetFactory.getInstance()
						.createPictureItemShort(width * AppConfig.screenWidth / 100,
								image, align);
				applyWrapMode(item, mode);
				u2.addItem(item);
			}
		}

		else if (tagName.equalsIgnoreCase("option")) {
			PageCanvas u2 = (PageCanvas) c;

			// 默认文本
			String value = "";

			// 宽度
			int width = Integer.parseInt(AppConfig.defaultStyle[0]);

			String tempVal = (String) att.get("value");
			if (tempVal != null) {
				value = tempVal;
			}

			String checkTemp = (String) att.get("checked");

			String mode = (String) att.get("mode");

			// 挂到最后一个单选列表
			Vector items = u2.getItems();
			// Options attach to the last canvas item: a drop-down takes the value directly,
			// otherwise it goes to the open radio group, if any.
			FormItem item = (FormItem) items.elementAt(items.size() - 1);
			if (item instanceof ListChoiceItem) {
				ListChoiceItem select = (ListChoiceItem) item;
				Vector options = null;
				select.addOptionText(value);
			} else {
				if (radioGroup != null) {
					ListItem list = (ListItem) radioGroup;
					list.addItem(value);
				}

			}

		} else if (tagName.equalsIgnoreCase("font")) {
			PageCanvas u2 = (PageCanvas) c;
			int style = Font.STYLE_PLAIN;

			int face = Font.FACE_SYSTEM;

			int size = Font.SIZE_SMALL;

			String text;

			// 行属性
			String styleStr[] = AppConfig.defaultStyle;

			// 显示模式
			String mode = "wrap";

			// 遮盖
			String cover = "";

			// Creates an empty text item; handleTagText later fills in the tag's text on this last
			// item.
			String tempVal = null;
			tempVal = (String) att.get("face");
			if (tempVal != null) {
				face = TagHandler.parseFontAttr(tempVal.trim());
			}
			tempVal = null;
			tempVal = (String) att.get("type");
			if (tempVal != null) {
				style = TagHandler.parseFontAttr(tempVal.trim());
			}
			tempVal = null;
			tempVal = (String) att.get("size");
			if (tempVal != null) {
				size = parseFontAttr(tempVal.trim());
			}

			tempVal = null;
			tempVal = (String) att.get("style");
			if (tempVal != null) {

				try {
					styleStr = StringUtil.parseStyle(tempVal);
				} catch (Exception e) {
				}
			}
			tempVal = null;
			tempVal = (String) att.get("mode");
			if (tempVal != null) {
				mode = tempVal;
			}

			tempVal = null;
			tempVal = (String) att.get("background");
			if (tempVal != null) {
				// 遮盖属性，若为yes，则和前一组件同背景，其它的可以没有
				cover = tempVal;
			}
			int width = Integer.parseInt(styleStr[0]);
			int fgcolor = Integer.parseInt(styleStr[1], 16);
			int bgcolor = Integer.parseInt(styleStr[2], 16);
			text = "";

			Font current = null;
			try {
				current = Font.getFont(face, style, size);
			} catch (Exception e) {
			}
			FormItem item = WidgetFactory.getInstance().createFontItem(
					width * AppConfig.screenWidth / 100, text, current, null, bgcolor,
					fgcolor);

			applyWrapMode(item, mode);

			// With background "yes" the item shares the background of the item before it.
			if ("yes".equals(cover)) {
				((FontItem) item).coverBackground = true;
			}

			u2.addItem(item);
		} else if (tagName.equalsIgnoreCase("br")) {
			PageCanvas u2 = (PageCanvas) c;

			// Defaults give a 2-pixel blank gap in black; type "line" draws a line instead.
			String height = "2";
			boolean line = false;
			int bgColor = 0x000000;
			String temp = (String) att.get("height");
			if (temp != null) {
				// A height or bgcolor that cannot be parsed throws out of this handler and ends
				// the whole parse through loadPage's catch.
				height = StringUtil.extractNumber(temp);
			}
			temp = (String) att.get("type");
			if (temp != null) {
				if (temp.equals("blank")) {
					line = false;
				} else if (temp.equals("line")) {
					line = true;
				}
			}
			temp = (String) att.get("bgcolor");
			if (temp != null) {
				bgColor = Integer.parseInt(StringUtil.stripColorPrefix(temp), 16);
			}
			FormItem item = WidgetFactory.getInstance().createDividerItem(
					Integer.parseInt(height), line, bgColor);
			u2.addItem(item);
		} else if (tagName.equalsIgnoreCase("postfield")) {
			String at_id;

			String at_name = "";

			at_id = (String) att.get("id");
			// Records a submit field: the name goes to keys and the widget or hidden string to
			// values at the same index.
			if (at_id != null) {

				String tempVal = null;
				tempVal = (String) att.get("name");
				if (tempVal != null) {
					at_name = tempVal;
				}

				if (pendingForm != null) {
					pendingForm.keys().addElement(at_name);
					FormItem le = null;
					try {
						// A hidden entry is a String, so the cast throws ClassCastException and
						// the catch stores the string instead. An id not in the table adds null.
						le = (FormItem) widgetsById.get(at_id);
						pendingForm.values().addElement(le);
					} catch (Exception e) {
						String lt = (String) widgetsById.get(at_id);
						pendingForm.values().addElement(lt);
					}
				}
			}
		}

		else if (tagName.equalsIgnoreCase("poi")) {
			
			
				int lon = 0;
				 
				int lat = 0;

				String name = "";

				String focus = "no";

				// A missing or non-numeric lon or lat leaves 0.
				try {
					lon = Integer.parseInt((String) att.get("lon"));
				} catch (Exception e) {
				}
				
				try {
					lat = Integer.parseInt((String) att.get("lat"));
				} catch (Exception e) {
				}
				
				String tempVal = (String) att.get("name");
				if (tempVal != null) {
					name = tempVal;
				}
				
				tempVal = (String) att.get("focus");
				if (tempVal != null) {
					focus = tempVal;
				}
				

				GeoPoint p = new GeoPoint();
				p.x = lon;
				p.y = lat;
				p.label = name;
				p.focus = focus;
				// Inside a map-line the point joins that line; otherwise it goes to the pending
				// form, and a later point of the same kind replaces an earlier one.
				if (currentMapLineId != null) {// 属于线节点，将其加入线中
					MapLine line = (MapLine) mapLines.get(currentMapLineId);
					line.points.addElement(p);
				} else if (pendingForm != null) {
					// 判断是否为中心点
					if (name.indexOf("中心点") == -1) {// 不是中心点则设为路线点
						pendingForm.anchorPoint = p;
					} else {// 中心点
						pendingForm.position = p;
					}
				}

		} else if (tagName.equalsIgnoreCase("map-line")) {//

			String style = "real";

			int lineColor = 0x0000ff00;

			// A map-line without an id is stored under a null key in a Hashtable, which throws and
			// ends the parse.
			currentMapLineId = (String) att.get("id");
			String tempVal = null;
			tempVal = (String) att.get("line-style");
			if (tempVal != null) {
				style = tempVal;
			}
			tempVal = (String) att.get("line-color");
			if (tempVal != null) {
				lineColor = Integer.parseInt(StringUtil.stripColorPrefix(tempVal), 16);
			}
			MapLine line = new MapLine();
			line.style = style;
			// The new line becomes the pending form's route, and poi tags up to the end tag fill
			// its points.
			if (pendingForm != null) {
				pendingForm.routeLine = line;
			}
			// 加入到列表中
			mapLines.put(currentMapLineId, line);
		} else if (tagName.equalsIgnoreCase("line")) {
			String id = (String) att.get("id");
		
			Object obj;
			// Reuses a line defined earlier on the same page; an unknown id is ignored.
			if ((obj = mapLines.get(id)) != null) {// 线已经存在，加入系统
				MapLine line = (MapLine) obj;
				if (pendingForm != null) {
					// 当前正收集数据的表单
					pendingForm.routeLine = line;
				}
			}
		}

		else if (tagName.equalsIgnoreCase("radio")) {
			PageCanvas u2 = (PageCanvas) c;

			// radioGroup
			String radioGroup_id = (String) att.get("id");

			// 显示模式
			String mode = (String) att.get("mode");
			// 行属性
			String lineAtt = (String) att.get("style");

			// Only the width part of the style is used for a radio group; mode and align are read
			// but not applied.
			String styleStr[] = AppConfig.defaultStyle;

			if (lineAtt != null) {

				try {
					styleStr = StringUtil.parseStyle(lineAtt);
				} catch (Exception e) {
				}
			}

			String align = (String) att.get("align");

			FormItem item = WidgetFactory.getInstance().createListItem(
					Integer.parseInt(styleStr[0]) * AppConfig.screenWidth / 100, radioGroup_id, null, null);
			u2.addItem(item);

			// Kept open until the radio end tag so option tags can add entries.
			radioGroup = item;
		} else if (tagName.equals("rightmenu")) {
			PageCanvas ct2 = (PageCanvas) c;
			String action;
			String name;
			String groupBtn = null;
			String menuType = "main";
			String alias = null;
			String strMethod = "GET";
			Object obj = null;

			obj = att.get("itemId");
			if (obj != null) {
				groupBtn = (String) obj;
			}
			// A menu entry needs both name and action; without either nothing is added and
			// pendingForm keeps its old value.
			if ((obj = att.get("name")) != null) {
				name = (String) obj;
			} else {
				return;
			}
			if ((obj = att.get("action")) != null) {
				action = (String) obj;
			} else {
				return;
			}
			if ((obj = att.get("type")) != null) {
				menuType = (String) obj;
			}
			if ((obj = att.get("alias")) != null) {
				alias = (String) obj;
			}
			if ((obj = att.get("method")) != null) {
				strMethod = (String) obj;
			}

			// A main entry becomes the new pending form and is grouped in a BlankItem under its
			// itemId, or under "pageMenu" when there is none; the group is created on first use.
			if (menuType.equals("main")) {
				pendingForm = new FormData(name, alias,
						3, 1,
						2, action, strMethod);
				if (groupBtn != null) {
					if (ct2.getMenus().containsKey(groupBtn)) {
						((BlankItem) ct2.getMenus().get(groupBtn))
								.addItem(pendingForm);
					} else {
						BlankItem blank = (BlankItem) WidgetFactory
								.getInstance().createBlankItem();
						blank.addItem(pendingForm);
						ct2.getMenus().put(groupBtn, blank);
					}
				} else {
					if (ct2.getMenus().containsKey("pageMenu")) {
						((BlankItem) ct2.getMenus().get("pageMenu"))
								.addItem(pendingForm);
					} else {
						BlankItem blank = (BlankItem) WidgetFactory
								.getInstance().createBlankItem();
						blank.addItem(pendingForm);
						ct2.getMenus().put("pageMenu", blank);
					}
				}
			} else if (menuType.equals("sub")) {
				// sub menu
				FormData subMenu = new FormData(name, alias,
						3, 1,
						2, action, strMethod);
				// Sub entries hang under the current pending form and keep a link back to it;
				// pendingForm itself is not replaced, so following sub entries go to the same
				// parent.
				if (pendingForm.subMenus == null) {
					pendingForm.subMenus = new Vector(4);
				}
				subMenu.previousForm = pendingForm;
				pendingForm.subMenus.addElement(subMenu);
			}
		} else if (tagName.equals("leftmenu")) {
			PageCanvas ct2 = (PageCanvas) c;
			String name;
			String action;
			String groupBtn = null;
			String strMethod = "GET";
			Object obj = null;

			obj = att.get("itemId");
			if (obj != null) {
				groupBtn = (String) obj;
			}
			if ((obj = att.get("name")) != null) {
				name = (String) obj;
			} else {
				return;
			}
			if ((obj = att.get("action")) != null) {
				action = (String) obj;
			} else {
				return;
			}
			if ((obj = att.get("method")) != null) {
				strMethod = (String) obj;
			}

			// Left menu entries also become the pending form and are grouped the same way as main
			// right menu entries.
			pendingForm = new FormData(name, 1,
					1, 2, action,
					strMethod);

			if (groupBtn != null) {
				if (ct2.getMenus().containsKey(groupBtn)) {
					((BlankItem) ct2.getMenus().get(groupBtn))
							.addItem(pendingForm);
				} else {
					BlankItem blank = (BlankItem) WidgetFactory
							.getInstance().createBlankItem();
					blank.addItem(pendingForm);
					ct2.getMenus().put(groupBtn, blank);
				}
			} else {
				if (ct2.getMenus().containsKey("pageMenu")) {
					((BlankItem) ct2.getMenus().get("pageMenu"))
							.addItem(pendingForm);
				} else {
					BlankItem blank = (BlankItem) WidgetFactory
							.getInstance().createBlankItem();
					blank.addItem(pendingForm);
					ct2.getMenus().put("pageMenu", blank);
				}
			}
		}
	}

	/**
	 * 根据wrap信息设置组件换行方式
	 */
	private static void applyWrapMode(FormItem v, String wrap) {
		// Values other than "wrap" and "nowrap" leave the item as the factory built it; "nowrap"
		// also forces left alignment.
		if (wrap.equals("wrap")) {
			// 换行
			v.setWrap(true);
		} else if (wrap.equals("nowrap")) {
			v.setAlign("LEFT");
			// 不换行
			v.setWrap(false);
		}
	}

	/**
	 * Text is applied to items made by the matching start tag, which are always the last item on
	 * the canvas.
	 */
	protected final void handleTagText(Canvas c, String tagName, String text) {
		if (tagName.equals("title")) {
			PageCanvas ct2 = (PageCanvas) c;
			// 设置内容界面的标题
			ct2.setTitle(text);

			// Clearing currentpage keeps this page out of history on the next navigation.
			if ((text.indexOf("注册") != -1)) {
				// 注册页面不记入历史
				currentpage = null;
			}
		} else if (tagName.equals("font")) {
			FormItem item = (FormItem) ((PageCanvas) c).getItems().lastElement();
			String str = text;

			String startHolder = null;
			String value = null;
			// Replaces the first "%v" with AppConfig.placeholderValue: "Hi %v!" becomes "Hi " +
			// value + "!", skipping the two marker characters.
			if (str.indexOf("%v") != -1) {
				startHolder = "%v";
				value = AppConfig.placeholderValue;
			}

			if (startHolder == null) {
				str = text;
			} else {
				int fromIndex = str.indexOf(startHolder);
				int endIndex = fromIndex;
				String first = str.substring(0, fromIndex);
				String second = str.substring(endIndex + 2);
				str = first + value + second;
			}
			item.setText(str);
		} else if (tagName.equals("option")) {
			// 获取最后一个组件
			FormItem item = (FormItem) ((PageCanvas) c).getItems().lastElement();
			item.addOptionText(text);
		}
	}

	/**
	 * Closing these tags stops later option or poi tags from joining the finished group or line.
	 */
	protected final void handleEndTag(String tagName) {
		if (tagName.equals("radio")) {
			radioGroup = null;
		} else if (tagName.equals("map-line")) {
			currentMapLineId = null;
		}
	}

	/**
	 * Clears per-page data after loading; radioGroup, currentMapLineId and history settings are
	 * left as they are.
	 */
	private void reset() {
		pagedata = null;
		widgetsById.clear();
		mapLines.clear();
		pendingForm = null;

	}

	private static String stripPath(String src) {
		// "a/b/c.png" gives "/c.png" and "c.png" gives "/c.png", so the result always starts with
		// '/'.
		int pos = src.lastIndexOf('/');
		src = pos < 0 ? "/" + src : src.substring(pos);
		return src;
	}

	/**
	 * With currentpage null, the next page change pushes nothing to history.
	 */
	public static void clearPending() {
		currentpage = null;
	}
}
