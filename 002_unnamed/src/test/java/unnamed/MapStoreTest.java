package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import stubserver.Server;

/** Tiles kept in RMS and shown again with the map server stopped; the map server of the system settings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapStoreTest {
	/**
	 * Cases run in name order. aTilesFromRmsWithServerStopped stops the first server, so
	 * bMapServerFromSettings brings up a second one.
	 */
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitPage("城市服务", 15000));
		MapRun.openFromHome();
	}

	/** Eight taps of the right arrow: the cursor reaches the edge and the map scrolls a new column in. */
	static final int[] RIGHT8 = {ClientRun.RIGHT, ClientRun.RIGHT, ClientRun.RIGHT, ClientRun.RIGHT, ClientRun.RIGHT, ClientRun.RIGHT, ClientRun.RIGHT, ClientRun.RIGHT};

	/** Waits until the stand-in has answered no new request for half a second. */
	static void serverIdle() throws InterruptedException {
		// n starts at -1, so the body runs and sleeps at least once; the loop ends when half a
		// second adds no log entry.
		for (int n = -1; n != Server.log.size(); Thread.sleep(500))
			n = Server.log.size();
	}

	/** A tile answered with 200 but no picture (a gateway's page) is not kept in RMS, so it is not read back broken ever after. */
	@Test
	public void aBrokenTileNotKept() throws Exception {
		String key = GeoUtil.tileKey(1, 1, 0);
		// A 200 answer whose bytes are not a picture.
		new TileResponseHandler(MapRun.map(), new MapDownloadEntry(key)).onTileLoaded("<html>".getBytes(), true, 200);
		// Give the store time before RMS is read.
		Thread.sleep(1000);
		assertNull(ImageCache.loadBytes(key));
	}

	/** A tile served while no default map server is stored yet (the settings' server is) makes its server the default. */
	@Test
	public void aDefaultServerStoredOnFirstTile() throws Exception {
		((java.util.Hashtable) ClientRun.get(MapRmsManager.getInstance(), "nameIndex")).remove("defaultMapUrl");
		// Only the settings' server is stored, so the first tile must copy it to defaultMapUrl.
		MapRmsManager.getInstance().saveData("mapUrl", AppConfig.mapUrl.getBytes());
		ClientRun.deviceKeys(RIGHT8);
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return AppConfig.mapUrl.equals(new String(MapRmsManager.getInstance().loadData("defaultMapUrl")));
			}
		}));
	}

	/** A map server from 系统设置 where nothing answers: a failed tile falls back to the default server with its own port, which stays the default. */
	@Test
	public void aFailingServerFallsBackToDefault() throws Exception {
		String port = AppConfig.mapPort;
		// A port just closed, so nothing listens on it.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		// as the settings and the next start would set them (see bMapServerFromSettings)
		AppConfig.mapUrl = "localhost";
		AppConfig.mapPort = String.valueOf(closed.getLocalPort());
		MapRmsManager.getInstance().saveData("mapUrl", AppConfig.mapUrl.getBytes());
		MapRmsManager.getInstance().saveData("mapPort", AppConfig.mapPort.getBytes());
		try {
			ClientRun.deviceKeys(RIGHT8);
			assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
				public boolean ok() {
					return "127.0.0.1".equals(AppConfig.mapUrl);
				}
			}));
			assertEquals(port, AppConfig.mapPort);
			// More tiles after the fallback must leave the default server as it is.
			ClientRun.deviceKeys(RIGHT8);
			assertTrue(MapRun.tilesShown(5000));
			// Let tile writes finish before RMS is read.
			serverIdle();
			MapRmsManager rms = MapRmsManager.getInstance();
			assertEquals("127.0.0.1:" + port, new String(rms.loadData("defaultMapUrl")) + ":" + new String(rms.loadData("defaultMapPort")));
		} finally {
			// Restore server and port in memory and in RMS for the later cases.
			AppConfig.mapUrl = "127.0.0.1";
			AppConfig.mapPort = port;
			MapRmsManager.getInstance().saveData("mapUrl", AppConfig.mapUrl.getBytes());
			MapRmsManager.getInstance().saveData("mapPort", port.getBytes());
		}
	}

	/** A tile seen once comes back from RMS, after the memory cache let it go, while the server is down. */
	@Test
	public void aTilesFromRmsWithServerStopped() throws Exception {
		final MapParams p = MapRun.map().params;
		final String key = GeoUtil.tileKey(p.center.x, p.center.y, p.zoom);
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return ImageCache.loadBytes(key) != null;
			}
		}));
		// The centre pixel at this zoom, to compare after it comes back from RMS.
		int zoom = p.zoom, c = MapRun.mapPixel(p.width / 2, p.height / 2);
		// Three steps out, each loading its tiles, push the first centre tile out of the memory
		// cache.
		for (int i = 0; i < 3; i++) {
			ClientRun.deviceKeys(new int[] {'3'});
			assertTrue(MapRun.tilesShown(5000));
			serverIdle();
		}
		assertNull(ImageCache.getCachedImage(key));
		ClientRun.server.stop();
		// With the server stopped, back at the first zoom the tile can only come from RMS.
		ClientRun.deviceKeys(new int[] {'1', '1', '1'});
		assertEquals(zoom, p.zoom);
		assertTrue(MapRun.tilesShown(5000));
		assertEquals(c, MapRun.mapPixel(p.width / 2, p.height / 2));
	}

	/** The map (and page) server set in 系统设置 is where the next start fetches new tiles, after a 404 too (the first server is down). */
	@Test
	public void bMapServerFromSettings() throws Exception {
		Server second = Server.start(0, 0, null);
		try {
			MapRun.home();
			BlankItem menu = AppConfig.dialogManager.menu;
			ClientRun.keys(new int[] {ClientRun.LSOFT});
			for (int i = 0; !((FormData) menu.itemList.elementAt(i)).title.equals("系统设置"); i++)
				ClientRun.keys(new int[] {ClientRun.DOWN});
			ClientRun.keys(new int[] {ClientRun.FIRE});
			SettingsForm form = (SettingsForm) ClientRun.current();
			((TextField) ClientRun.get(form, "mainPortField")).setString(String.valueOf(second.mainPort()));
			((TextField) ClientRun.get(form, "mapPortField")).setString(String.valueOf(second.mapPort()));
			ClientRun.command("设置");
			assertTrue(ClientRun.waitState(1, 5000));
			ClientRun.keys(new int[] {ClientRun.FIRE});

			// the next start, as SettingsTest makes it
			AppConfig.screenManager = new ScreenManager();
			// The screen manager, state and loadingStarted are reset so startApp loads again as on
			// a new start.
			AppConfig.state = 4;
			java.lang.reflect.Field started = ClientRun.midlet.getClass().getDeclaredField("loadingStarted");
			started.setAccessible(true);
			started.setBoolean(ClientRun.midlet, false);
			MIDletBridge.getMIDletAccess(ClientRun.midlet).startApp();
			assertTrue(ClientRun.waitPage("城市服务", 10000));
			// The new start read back the port set in the settings.
			assertEquals(String.valueOf(second.mapPort()), AppConfig.mapPort);
			MapRun.openFromHome();
			// out to zoom 14 a step at a time, past the first 404 at the map's edge, still from the changed port
			while (MapRun.map().params.zoom < 14) {
				ClientRun.deviceKeys(new int[] {'3'});
				serverIdle();
			}
			assertTrue(MapRun.tilesShown(5000));
			assertNotNull(ClientRun.request("GET /tile/14/"));
		} finally {
			second.stop();
		}
	}
}
