package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Markup rules the stand-in's pages do not use: a page keeps rendering past them. */
public class MarkupTest {
	/**
	 * The start page must be loaded before a page is fed in by hand. Its 帮助 menu showing means the
	 * client and the server have answered.
	 */
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitMenu("帮助", 15000));
	}

	/** A poi before any menu, an image named without "/", a radio group on a canvas page. */
	@Test
	public void pageRendersPastPoiImageAndRadio() throws Exception {
		String page = "<?xml version=\"1.0\" encoding=\"utf-8\"?><page><title>版式</title><body>"
				+ "<poi lon=\"11639750\" lat=\"3990850\" name=\"天安门\"/>"
				+ "<img id=\"i1\" src=\"title.png\"/>"
				+ "<radio id=\"r1\"><option value=\"1000\">1公里</option><option value=\"2000\">2公里</option></radio>"
				+ "<a id=\"a1\" title=\"帮助\" href=\"http::/servlet/Help\" focus=\"yes\"/>"
				+ "<leftmenu name=\"后退\" action=\"inner::return top\"/></body></page>";
		HtmlRenderer.getInstance().loadPage(page.getBytes("UTF-8"));
		Vector items = AppConfig.pageCanvas.getItems();
		// There are exactly three items: the picture, the radio group and the link. The poi and
		// the leftmenu add no item of their own.
		assertEquals(3, items.size());
		PictureItem picture = (PictureItem) items.elementAt(0);
		assertNotNull(picture.image);
		assertEquals(26, picture.image.getHeight());
		ListItem radio = (ListItem) items.elementAt(1);
		// Entry 2 of the radio group's position is 90% of the screen width. A 240 px screen, for
		// example, gives 216.
		assertEquals(90 * AppConfig.screenWidth / 100, radio.getPosition()[2]);
		assertTrue(radio.getWidth() > 0);
		assertEquals(2, radio.getItems().size());
		assertEquals("帮助", ((FormItem) items.elementAt(2)).getText());
	}

	/** Font text with the %v placeholder and a percent sign after it: the text is kept whole, the page goes on. */
	@Test
	public void placeholderWithPercentSign() throws Exception {
		String page = "<?xml version=\"1.0\" encoding=\"utf-8\"?><page><title>版式</title><body>"
				+ "<font>版本 %v，已下载 50%</font>"
				+ "<a id=\"a1\" title=\"帮助\" href=\"http::/servlet/Help\" focus=\"yes\"/></body></page>";
		HtmlRenderer.getInstance().loadPage(page.getBytes("UTF-8"));
		Vector items = AppConfig.pageCanvas.getItems();
		assertEquals(2, items.size());
		String text = ((FormItem) items.elementAt(0)).getText();
		// The text is the assert's message, so a failure shows what was rendered. Only %v goes;
		// the trailing 50% stays.
		assertTrue(text, text.startsWith("版本 ") && text.endsWith("，已下载 50%") && text.indexOf("%v") < 0);
	}
}
