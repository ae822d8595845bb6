/*
 * Checks how the home menu gets plugin icons when the client starts once and the tests run in name
 * order. Each test writes a homepage document into RMS under "homepage", clears
 * AppConfig.dialogManager, returns to the home menu (state 1), then inspects the rebuilt
 * DialogManager. The first test waits for downloaded icons to reach RMS. It then drops them from
 * the memory cache and rebuilds the menu, comparing the stub server's request count before and
 * after.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.veltebex.isomap.Main;

/** A plugin icon the suite does not carry is downloaded, stored in RMS and used from there next time. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IconTest {
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		// The client must have finished starting before any test writes to RMS or presses keys.
		assertTrue(ClientRun.waitMenu("帮助", 15000));
	}

	@Test
	public void downloadedAndCached() throws Exception {
		String home = "<?xml version=\"1.0\" encoding=\"utf-8\"?><homepage version=\"1\">"
				+ "<plugin id=\"1\" host=\"127.0.0.1\"><title>公交线路</title><go href=\"http::/servlet/Bus\"/>"
				+ "<img type=\"unchecked\" src=\"/Bus.png\"/><img type=\"checked\" src=\"/Bus_select.png\"/></plugin>"
				+ "<plugin id=\"2\" host=\"127.0.0.1\"><title>天气</title><go href=\"http::/servlet/Weather\"/>"
				+ "<img type=\"unchecked\" src=\"/icons/Weather.png\"/><img type=\"checked\" src=\"/icons/Weather_select.png\"/></plugin>"
				+ "<help url=\"/servlet/Help\"/><about url=\"/servlet/About\"/></homepage>";
		MapRmsManager.getInstance().saveData("homepage", home.getBytes("UTF-8"));
		// Cleared so that the DialogManager read afterwards is the one built from the homepage
		// just saved.
		AppConfig.dialogManager = null;
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(ClientRun.waitState(1, 5000));
		final DialogManager d = AppConfig.dialogManager;
		assertEquals(2, d.itemCount);
		// Waits only for the last icon of the second plugin; the unchecked one is then asserted
		// present without waiting.
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return MapRmsManager.getInstance().loadData("/icons/Weather_select.png") != null;
			}
		}));
		assertNotNull(ClientRun.request("GET /icons/Weather.png"));
		assertNotNull(MapRmsManager.getInstance().loadData("/icons/Weather.png"));
		// The memory cache is keyed without the /icons directory, while RMS keeps the full src
		// path; the removals below use the same short keys.
		assertTrue(AppConfig.imageCache.get("/Weather.png") instanceof Image);
		ClientRun.keys(new int[] {ClientRun.RIGHT});
		assertTrue(d.pluginIcons.elementAt(1) instanceof Image || d.checkedIcons.elementAt(1) instanceof Image);

		// built again (memory cache gone): the icons come from RMS, without a download
		int requests = stubserver.Server.log.size();
		AppConfig.imageCache.remove("/Weather.png");
		AppConfig.imageCache.remove("/Weather_select.png");
		AppConfig.dialogManager = null;
		Main.showHomeMenu(null);
		assertTrue(AppConfig.dialogManager.pluginIcons.elementAt(1) instanceof Image);
		assertTrue(AppConfig.dialogManager.checkedIcons.elementAt(1) instanceof Image);
		Thread.sleep(500);
		// The pause gives any download started by the rebuild time to reach the stub log; an
		// unchanged count means both icons came from RMS.
		assertEquals(requests, stubserver.Server.log.size());
	}

	/** The first plugin's icon is neither in the suite nor in RMS yet: the home menu is still built and shown. */
	@Test
	public void firstIconNotThereYet() throws Exception {
		String home = "<?xml version=\"1.0\" encoding=\"utf-8\"?><homepage version=\"1\">"
				+ "<plugin id=\"1\" host=\"127.0.0.1\"><title>出租车</title><go href=\"http::/servlet/Taxi\"/>"
				+ "<img type=\"unchecked\" src=\"/icons/Taxi.png\"/><img type=\"checked\" src=\"/icons/Taxi_select.png\"/></plugin>"
				+ "<plugin id=\"2\" host=\"127.0.0.1\"><title>公交线路</title><go href=\"http::/servlet/Bus\"/>"
				+ "<img type=\"unchecked\" src=\"/Bus.png\"/><img type=\"checked\" src=\"/Bus_select.png\"/></plugin>"
				+ "<help url=\"/servlet/Help\"/><about url=\"/servlet/About\"/></homepage>";
		MapRmsManager.getInstance().saveData("homepage", home.getBytes("UTF-8"));
		AppConfig.dialogManager = null;
		// Dispatches the same 回菜单 request MapRun.home uses, so the menu is rebuilt without key
		// presses.
		CommandDispatcher.getInstance().handleRequest(new FormData("回菜单", 1, 1, 2, "inner::return homepage", "GET"));
		assertTrue(ClientRun.waitState(1, 5000));
		// Both plugins are counted although the first one's icons exist nowhere yet, and its title
		// keeps first place.
		assertEquals(2, AppConfig.dialogManager.itemCount);
		assertEquals("出租车", AppConfig.dialogManager.pluginTitles.elementAt(0));
	}
}
