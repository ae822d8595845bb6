package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubserver.Server;

/** Page menus with a sub-menu, the info box, stopping a running request. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Started once for the class. The methods run in name order because c_stopService begins on
	 * the 帮助 page that b_infoBox leaves.
	 */
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitMenu("帮助", 15000));
	}

	/** A place's details: 查找附近设施 › 2公里内 sets the radius of its main entry and sends it. */
	@Test
	public void a_subMenu() throws Exception {
		// Two DOWNs and FIRE take the start page's third link, which opens the native search form.
		ClientRun.keys(new int[] {ClientRun.DOWN, ClientRun.DOWN, ClientRun.FIRE});
		assertTrue(ClientRun.waitPage("本地搜索", 10000));
		SearchForm form = (SearchForm) ClientRun.current();
		form.keywordField.setString("银行");
		ClientRun.command("搜索");
		assertTrue(ClientRun.waitMenu("地图：建设银行软件园支行", 10000));
		ClientRun.keys(new int[] {ClientRun.DOWN, ClientRun.FIRE});
		assertTrue(ClientRun.waitMenu("查找附近设施", 10000));
		assertEquals("详细信息", AppConfig.pageCanvas.getTitle());
		// LSOFT opens the page menu, and DOWN and FIRE open its sub-menu, whose first entry is
		// then selected.
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.DOWN, ClientRun.FIRE});
		BlankItem menu = AppConfig.pageCanvas.getActiveMenu();
		assertTrue(menu.menuOpen);
		assertEquals("1公里内", menu.selectedItem.title);
		// One more DOWN reaches 2公里内, whose radius of 2000 must reach the request.
		ClientRun.keys(new int[] {ClientRun.DOWN, ClientRun.FIRE});
		// The request goes out in the background, so this polls the server's record of it.
		assertTrue(ClientRun.waitFor(10000, new ClientRun.Check() {
			public boolean ok() {
				return ClientRun.request("/servlet/LocalSearchAreaHomeServlet") != null;
			}
		}));
		String sent = ClientRun.request("/servlet/LocalSearchAreaHomeServlet");
		// The check is > 0 and not >= 0 because the fields always follow the path.
		assertTrue(sent, sent.indexOf("radius=2000") > 0 && sent.indexOf("gcLngLat=11629700,4004500") > 0);
	}

	/** 帮助's menu entry "按键提示" shows its message in the page's box; 确定 closes it. */
	@Test
	public void b_infoBox() throws Exception {
		HomeMenuTest.home();
		// LSOFT and four DOWNs reach the fifth entry of 帮助's menu.
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.DOWN, ClientRun.DOWN, ClientRun.DOWN, ClientRun.DOWN, ClientRun.FIRE});
		assertTrue(ClientRun.waitMenu("按键提示", 10000));
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.FIRE});
		final OverlayPanel box = AppConfig.pageCanvas.getPopup();
		assertTrue(ClientRun.waitFor(2000, new ClientRun.Check() {
			public boolean ok() {
				return box.isVisible();
			}
		}));
		assertEquals("提示信息", ClientRun.get(box, "title"));
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertFalse(box.isVisible());
		assertEquals("帮助", AppConfig.pageCanvas.getTitle());
	}

	/** 停止 while a page loads: the request is dropped and the page stays usable. */
	@Test
	public void c_stopService() throws Exception {
		// The server holds each answer 2 s, so the request is still running when 停止 is chosen. It
		// is reset at the end so later tests get prompt answers.
		Server.delay = 2000;
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(ClientRun.waitState(1, 5000));
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.UP, ClientRun.FIRE});
		assertTrue(AppConfig.dialogManager.busy);
		ClientRun.keys(new int[] {ClientRun.RSOFT});
		assertFalse(AppConfig.dialogManager.busy);
		// This sleeps past the 2 s delay. If the dropped answer were still handled, the state or
		// the screen would have changed by now.
		Thread.sleep(2500);
		assertEquals(1, AppConfig.state);
		assertSame(AppConfig.dialogManager, ClientRun.current());
		Server.delay = 0;
	}

	/** 停止 on the right soft key while a page loads with its menu kept usable (forceMenu): the request stops, 后退 does not run. */
	@Test
	public void d_stopWithMenuKept() throws Exception {
		HomeMenuTest.home();
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.DOWN, ClientRun.DOWN, ClientRun.DOWN, ClientRun.DOWN, ClientRun.FIRE});
		assertTrue(ClientRun.waitMenu("按键提示", 10000));
		Server.delay = 2000;
		CommandDispatcher.getInstance().handleRequest(new FormData("关于", 1, 1, 2, "http::/servlet/About", "GET"));
		assertTrue(ClientRun.waitFor(2000, new ClientRun.Check() {
			public boolean ok() {
				return PageCanvas.busyOf(AppConfig.pageCanvas);
			}
		}));
		// This is set after the load has started, so RSOFT reaches the kept menu's 停止 and not 後退.
		AppConfig.pageCanvas.getActiveMenu().forceMenu = true;
		ClientRun.keys(new int[] {ClientRun.RSOFT});
		Thread.sleep(2500);
		Server.delay = 0;
		// The About answer arrives after 2 s and is ignored, and the old page stays shown and
		// idle.
		assertEquals(2, AppConfig.state);
		assertEquals("帮助", AppConfig.pageCanvas.getTitle());
		assertFalse(PageCanvas.busyOf(AppConfig.pageCanvas));
	}
}
