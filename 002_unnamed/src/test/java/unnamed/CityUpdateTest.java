package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The city setting (with its redirect) and the online update from the home menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CityUpdateTest {
	/**
	 * One client serves the class; both tests rely on the state of the running client.
	 */
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitPage("城市服务", 15000));
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(ClientRun.waitState(1, 5000));
	}

	/** 城市设定 → province 天津 → its city from the menu: cyName stored, later requests carry it. */
	@Test
	public void a_citySetting() throws Exception {
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.DOWN, ClientRun.FIRE});
		assertTrue(ClientRun.waitPage("城市设定", 10000));
		// An empty gw= means no gateway host was sent in the default connection mode.
		assertEquals("POST /servlet/ProvList {cityPostUrl=/servlet/City} gw=", ClientRun.request("ProvList"));
		ClientRun.keys(new int[] {ClientRun.DOWN, ClientRun.DOWN, ClientRun.FIRE});
		assertTrue(ClientRun.waitMenu("天津", 10000));
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.FIRE});
		// the choice is answered with a redirect to the city's page
		assertTrue(ClientRun.waitMenu("查看地图", 10000));
		// Item 1 of the redirected page shows the chosen city.
		assertEquals("当前城市：天津", ((FormItem) AppConfig.pageCanvas.getItems().elementAt(1)).getText());
		assertNotNull(ClientRun.request("GET /servlet/ProvList {current=天津}"));
		// The stored-city request is marked so the server refreshes its cache; the parameter is
		// never first on the line.
		assertTrue(ClientRun.request("POST /servlet/ProvList").indexOf("updatecache=yes") > 0);
		assertEquals("天津", new String(MapRmsManager.getInstance().loadData("cyName"), "UTF-8"));

		// a form sends the stored city in place of the one it was given
		ClientRun.keys(new int[] {ClientRun.RSOFT});
		assertTrue(ClientRun.waitState(1, 5000));
		ClientRun.keys(new int[] {ClientRun.RIGHT, ClientRun.RIGHT, ClientRun.RIGHT, ClientRun.FIRE});
		assertTrue(ClientRun.waitPage("公交线路", 10000));
		((SearchForm) ClientRun.current()).keywordField.setString("1");
		ClientRun.command("搜索");
		// The search is sent in the background, so the log is polled until it appears.
		assertTrue(ClientRun.waitFor(10000, new ClientRun.Check() {
			public boolean ok() {
				return ClientRun.request("keyword=1") != null;
			}
		}));
		// The form carries the city stored by the setting above, not the one it was given.
		assertTrue(ClientRun.request("keyword=1").indexOf("cyName=天津") > 0);
	}

	/** 在线更新 sends the client's version; the offered download opens in the platform's browser. */
	@Test
	public void b_onlineUpdate() throws Exception {
		// Starts from the form a_ left open and goes home as the pages' 回菜单 does.
		CommandDispatcher.getInstance().handleRequest(new FormData("回菜单", 1, 1, 2, "inner::return homepage", "GET"));
		assertTrue(ClientRun.waitState(1, 5000));
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.DOWN, ClientRun.DOWN, ClientRun.FIRE});
		assertTrue(ClientRun.waitMenu("下载更新", 10000));
		String sent = ClientRun.request("POST /servlet/Update");
		// The update request must carry device vendor, model and client version.
		assertTrue(sent, sent.indexOf("vendor=Sony-Ericsson") > 0 && sent.indexOf("name=C702c") > 0 && sent.indexOf("ver=1.0.3") > 0);
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.FIRE});
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				// The download URL reaches the platform exactly once, recorded by ClientRun's
				// message listener.
				return ClientRun.platformRequests.size() == 1;
			}
		}));
		assertEquals("http://127.0.0.1:" + ClientRun.server.mainPort() + "/download/isomap.jad", ClientRun.platformRequests.elementAt(0));
	}
}
