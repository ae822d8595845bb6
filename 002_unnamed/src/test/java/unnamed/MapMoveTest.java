package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Panning with the arrows and 2/4/6/8 within the map's bounds, zooming with 1/3 and the menu, the scale bar. */
public class MapMoveTest {
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitPage("城市服务", 15000));
		MapRun.openFromHome();
	}

	/** A tap moves the cursor 40 px and the point under it; at the edge the map scrolls and the new tiles come. */
	@Test
	public void panWithArrowsAndDigits() throws Exception {
		MapCanvas m = MapRun.map();
		int x = m.params.center.x, y = m.params.center.y, cx = m.cursorX, cy = m.cursorY;
		// A 40 px tap moves scale/200 units per pixel; at scale 1000 that is 200 units.
		int step = 40 * GeoUtil.scaleFor(m.params.zoom) / 200;
		ClientRun.deviceKeys(new int[] {ClientRun.RIGHT});
		assertEquals(cx + 40, m.cursorX);
		assertEquals(x + step, AppConfig.targetX);
		// 4 undoes the RIGHT; 2 moves the cursor up 40 px and raises y by one step.
		ClientRun.deviceKeys(new int[] {'4', '2'});
		assertEquals(cx, m.cursorX);
		assertEquals(cy - 40, m.cursorY);
		assertEquals(x, AppConfig.targetX);
		assertEquals(y + step, AppConfig.targetY);
		// DOWN and 8 cancel out; the cursor stayed on screen, so the centre never moved.
		ClientRun.deviceKeys(new int[] {ClientRun.DOWN, '8'});
		assertEquals(cy + 40, m.cursorY);
		assertEquals(y, m.params.center.y);

		// Eight taps push the cursor to the right edge. It stops half its width in, and the map
		// scrolls.
		ClientRun.deviceKeys(new int[] {'6', '6', '6', '6', '6', '6', '6', '6'});
		assertEquals(AppConfig.screenWidth - AppConfig.cursorWidth / 2, m.cursorX);
		assertTrue(m.params.center.x > x + 4 * step);
		// Tile column of the map's right edge is (centre + half the width in units) / scale. With
		// centre 10000, width 240 and scale 1000 it is 10600 / 1000 = 10.
		final int column = (m.params.center.x + (m.params.width / 2) * GeoUtil.scaleFor(m.params.zoom) / 200) / GeoUtil.scaleFor(m.params.zoom);
		final int zoom = m.params.zoom;
		assertTrue(column > (x + (m.params.width / 2) * GeoUtil.scaleFor(zoom) / 200) / GeoUtil.scaleFor(zoom));
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return ClientRun.request("GET /tile/" + zoom + "/" + column + "/") != null;
			}
		}));
	}

	/** At the largest scale the map stops scrolling once the cursor point passes the east or west bound. */
	@Test
	public void panStopsAtBounds() throws Exception {
		MapCanvas m = MapRun.map();
		// 3 zooms out; 14 is the largest scale.
		while (m.params.zoom < 14)
			ClientRun.deviceKeys(new int[] {'3'});
		int scroll = 40 * GeoUtil.scaleFor(14) / 200;
		// Twelve taps reach the edge and scroll until the centre stops at the east bound.
		for (int i = 0; i < 12; i++)
			ClientRun.deviceKeys(new int[] {ClientRun.RIGHT});
		int east = m.params.center.x;
		ClientRun.deviceKeys(new int[] {ClientRun.RIGHT, ClientRun.RIGHT});
		assertEquals(east, m.params.center.x);
		// The cursor point may pass the bound by at most one scroll step.
		assertTrue(AppConfig.targetX > 14145858 && AppConfig.targetX <= 14145858 + scroll);
		for (int i = 0; i < 20; i++)
			ClientRun.deviceKeys(new int[] {ClientRun.LEFT});
		int west = m.params.center.x;
		ClientRun.deviceKeys(new int[] {ClientRun.LEFT});
		assertEquals(west, m.params.center.x);
		assertTrue(AppConfig.targetX < 6763888 && AppConfig.targetX >= 6763888 - scroll);
	}

	/**
	 * Taps as the device gives them, press and release queued on MicroEmulator's display, the test holding no lock of
	 * the map's, while the key loop flushes its cursor. With GPS on a tap sends the loop straight back to that flush
	 * (any other tap makes it flush first, behind the queued next tap); a callSerially keeps the event thread busy
	 * meanwhile, so the next tap, queued before the flush, reaches keyPressed while the flush waits for the event
	 * thread. The map must still answer then: the event thread runs a callSerially, a last tap moves the cursor.
	 * The taps around them are ClientRun's, whole before the loop wakes, so a tap moves the cursor once.
	 */
	@Test
	public void tapsWhileTheLoopFlushes() throws Exception {
		final MapCanvas m = MapRun.map();
		System.setProperty("microedition.location.version", "1.0");
		System.setProperty("stub.location.track", new File("../stubs/track.txt").exists() ? "../stubs/track.txt" : "stubs/track.txt");
		ClientRun.deviceKeys(new int[] {'0'});
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return m.gpsStatus == 1 && !m.overlay.isVisible();
			}
		}));
		DisplayAccess d = MIDletBridge.getMIDletAccess(ClientRun.midlet).getDisplayAccess();
		final CountDownLatch held = new CountDownLatch(1), queued = new CountDownLatch(1), answered = new CountDownLatch(1);
		AppConfig.display.callSerially(new Runnable() { // holds the event thread until both taps are queued
			public void run() {
				held.countDown();
				try {
					queued.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		// Both taps are queued only after the event thread is held, so they wait together.
		assertTrue(held.await(5, TimeUnit.SECONDS));
		d.keyPressed('#'); // no game action: no key state is left latched for the '0' below
		d.keyReleased('#');
		AppConfig.display.callSerially(new Runnable() { // busy while the woken loop flushes
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
		});
		d.keyPressed('#');
		d.keyReleased('#');
		// Releasing the first callSerially lets the queued taps reach the map.
		queued.countDown();
		// Runs only after everything queued before it; its latch shows the event thread did not
		// stall behind the flush.
		AppConfig.display.callSerially(new Runnable() {
			public void run() {
				answered.countDown();
			}
		});
		assertTrue(answered.await(3, TimeUnit.SECONDS));

		ClientRun.deviceKeys(new int[] {'0'});
		assertTrue(ClientRun.waitFor(3000, new ClientRun.Check() {
			public boolean ok() {
				return !m.gpsEnabled && m.lastKey == 0;
			}
		}));
		final int cx = m.cursorX;
		// Tap toward the middle so the cursor moves 40 px instead of scrolling at an edge.
		int key = cx > AppConfig.screenWidth / 2 ? ClientRun.LEFT : ClientRun.RIGHT;
		ClientRun.deviceKeys(new int[] {key});
		assertTrue(ClientRun.waitFor(3000, new ClientRun.Check() {
			public boolean ok() {
				// As in the other waits, lastKey back at 0 marks the tap handled.
				return Math.abs(m.cursorX - cx) == 40 && m.lastKey == 0;
			}
		}));
		ClientRun.deviceKeys(new int[] {key == ClientRun.LEFT ? ClientRun.RIGHT : ClientRun.LEFT}); // back where the other cases expect it
		assertTrue(ClientRun.waitFor(3000, new ClientRun.Check() {
			public boolean ok() {
				return m.cursorX == cx && m.lastKey == 0;
			}
		}));
	}

	/** West of 0 and south of 0 (the south bound lets the centre pass it) a point lies in its own tile, 0 to 200 px from its west and north edges. */
	@Test
	public void negativeCoordinatesInTheirTile() {
		// At zoom 1 a tile spans 1000 units (200 px). x -250 falls in the tile from -1000, 750
		// units or 150 px in. y -500 falls in the tile whose north edge is 0, 100 px down.
		// Rounding toward 0 would pick the wrong tile.
		int[] tile = GeoUtil.parseCoords(GeoUtil.tileKey(-250, -500, 1));
		assertEquals(-1000, tile[0]);
		assertEquals(0, tile[1]);
		assertEquals(150, GeoUtil.offsetInTileX(-250, 1));
		assertEquals(100, GeoUtil.offsetInTileY(-500, 1));
	}

	/** 放大(1) and 1 zoom in to the cursor point down to 100m, 3 and 缩小(3) out; each new zoom fetches its tiles and relabels the scale bar. */
	@Test
	public void zoomWithKeysAndMenu() throws Exception {
		MapCanvas m = MapRun.map();
		// '1' zooms in; stop at 1 so the menu step reaches 0.
		while (m.params.zoom > 1)
			ClientRun.deviceKeys(new int[] {'1'});
		String bar1 = scaleBar();
		ClientRun.deviceKeys(new int[] {ClientRun.RIGHT});
		int tx = AppConfig.targetX;
		MapRun.menu("放大(1)");
		assertEquals(0, m.params.zoom);
		// Zooming in centres on the point the cursor was over.
		assertEquals(tx, m.params.center.x);
		assertTrue(MapRun.tilesShown(5000));
		assertNotNull(ClientRun.request("GET /tile/0/"));
		String bar0 = scaleBar();
		assertFalse(bar0.equals(bar1));
		// Zoom 0 is the finest; another 1 leaves it.
		ClientRun.deviceKeys(new int[] {'1'});
		assertEquals(0, m.params.zoom);

		ClientRun.deviceKeys(new int[] {'3'});
		assertEquals(1, m.params.zoom);
		assertEquals(bar1, scaleBar());
		ClientRun.deviceKeys(new int[] {'3'});
		MapRun.menu("缩小(3)");
		assertEquals(3, m.params.zoom);
		assertTrue(MapRun.tilesShown(5000));
		assertNotNull(ClientRun.request("GET /tile/3/"));
		assertFalse(scaleBar().equals(bar1));
	}

	/** The scale bar's corner of the map's controls drawn over a blank picture, as text of its black pixels. */
	static String scaleBar() throws Exception {
		// A new mutable image starts white, so only the drawn controls are black.
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight);
		// drawControls is not public, so it is reached by reflection.
		java.lang.reflect.Method draw = MapCanvas.class.getDeclaredMethod("drawControls", new Class[] {javax.microedition.lcdui.Graphics.class});
		draw.setAccessible(true);
		draw.invoke(MapRun.map(), new Object[] {img.getGraphics()});
		StringBuffer b = new StringBuffer();
		// The scale bar lies in the 50×28 px box, 55 px in from the right and 30 px above the
		// bottom bar.
		int x0 = AppConfig.screenWidth - 55, y0 = AppConfig.screenHeight - AppConfig.bottomBarHeight - 30;
		for (int y = y0; y < y0 + 28; y++)
			for (int x = x0; x < x0 + 50; x++)
				b.append(MapRun.pixel(img, x, y) == 0 ? '#' : '.');
		return b.toString();
	}
}
