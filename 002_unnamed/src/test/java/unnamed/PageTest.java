package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A link, a canvas form sent with its postfields (GET: in the query), back through the history, home. */
public class PageTest {
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitMenu("帮助", 15000));
	}

	@Test
	public void linkFormBackHome() throws Exception {
		// the start page's fifth link opens the bus change form
		ClientRun.keys(new int[] {ClientRun.DOWN, ClientRun.DOWN, ClientRun.DOWN, ClientRun.DOWN, ClientRun.FIRE});
		assertTrue(ClientRun.waitMenu("搜索", 10000));
		assertEquals("公交换乘", AppConfig.pageCanvas.getTitle());
		// The form page is fetched by GET with no fields.
		assertNotNull(ClientRun.request("GET /servlet/BusChange {}"));
		String from = ((FormItem) AppConfig.pageCanvas.getItems().elementAt(0)).getValue();
		String to = ((FormItem) AppConfig.pageCanvas.getItems().elementAt(1)).getValue();

		// 搜索 sends both inputs and the hidden city as its postfields
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.FIRE});
		assertTrue(ClientRun.waitMenu("在地图上显示", 10000));
		// Because it is a GET, the postfields travel in the query and show in the recorded request
		// line.
		String sent = ClientRun.request("GET /servlet/BusChange {");
		assertTrue(sent, sent.indexOf("start=" + from) > 0 && sent.indexOf("end=" + to) > 0 && sent.indexOf("cyName=北京") > 0);
		// The result's second item reads as both inputs joined by an arrow.
		assertEquals(from + " → " + to, ((FormItem) AppConfig.pageCanvas.getItems().elementAt(1)).getText());

		// 后退 twice: the form, then the start page, from the history
		assertEquals(2, AppConfig.history.size());
		ClientRun.keys(new int[] {ClientRun.RSOFT});
		assertTrue(ClientRun.waitMenu("搜索", 5000));
		ClientRun.keys(new int[] {ClientRun.RSOFT});
		assertTrue(ClientRun.waitMenu("帮助", 5000));
		assertEquals("城市服务", AppConfig.pageCanvas.getTitle());
		// Each 后退 pops the history, which is empty at the start page.
		assertEquals(0, AppConfig.history.size());

		// 回菜单 goes home
		ClientRun.keys(new int[] {ClientRun.RSOFT});
		assertTrue(ClientRun.waitState(1, 5000));
		assertEquals(0, AppConfig.history.size());
	}
}
