package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.Server;

/** First run, the welcome screen with its gauge while the start page (with the IMEI as sn) loads, then the page rendered. */
public class StartupTest {
	/** The welcome screen, once seen shown with its gauge moving. */
	static volatile ScreenManager sawWelcome = null;

	@BeforeClass
	public static void start() throws Exception {
		// Delays the start page so the watcher can see the welcome screen first.
		Server.delay = 300;
		// A 20-digit IMEI; the request below carries only its first 15 digits as sn.
		System.setProperty("com.sonyericsson.imei", "35123456789012345678");
		Thread watch = new Thread() {
			public void run() {
				while (AppConfig.state != 2) {
					try {
						ScreenManager welcome = AppConfig.screenManager;
						// Records it only while it is shown in state 4 with its gauge running.
						if (AppConfig.display != null && AppConfig.display.getCurrent() == welcome && AppConfig.state == 4
								&& ((Integer) ClientRun.get(ClientRun.get(welcome, "gauge"), "totalTime")).intValue() > 0)
							sawWelcome = welcome;
						Thread.sleep(5);
					} catch (Exception e) {
						// not there yet
					}
				}
			}
		};
		// Daemon, so it cannot keep the JVM alive if state 2 never comes.
		watch.setDaemon(true);
		watch.start();
		ClientRun.start();
	}

	@Test
	public void welcomeThenStartPage() throws Exception {
		assertTrue(ClientRun.waitPage("城市服务", 10000));
		assertNotNull(sawWelcome);
		assertNotNull(MapRmsManager.getInstance().loadData("homepage"));
		assertEquals("北京", new String(MapRmsManager.getInstance().loadData("cyName"), "UTF-8"));

		PageCanvas page = AppConfig.pageCanvas;
		assertEquals("GET /homepage.xml {sn=35123456789012345} gw=", ClientRun.request("/homepage.xml"));
		assertTrue(page.getItems().size() > 10);
		assertEquals("进入主菜单", ((FormItem) page.getItems().elementAt(0)).getText());
		assertNotNull(ClientRun.get(page, "currentPage"));
		assertEquals("回菜单", page.getActiveMenu().backItem.title);
		assertNull(AppConfig.screenManager);
		assertTrue(sawWelcome.stopped);
	}
}
