package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** GPS tracking on the map from the track stand-in, and the offset correction asked and kept in RMS. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapGpsTest {
	/**
	 * Cases run in name order: b re-enables the Location API that a removed, and c reads the
	 * offset request that b's fixes sent.
	 */
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitPage("城市服务", 15000));
		MapRun.openFromHome();
	}

	/** Without the Location API (no microedition.location.version) key 0 says the phone has no GPS. */
	@Test
	public void aNoLocationApi() throws Exception {
		// Key 0 reports no GPS because this property is gone.
		System.getProperties().remove("microedition.location.version");
		ClientRun.deviceKeys(new int[] {'0'});
		MapCanvas m = MapRun.map();
		assertTrue(ClientRun.waitFor(3000, new ClientRun.Check() {
			public boolean ok() {
				return MapRun.map().overlay.isVisible();
			}
		}));
		assertEquals("对不起，您的手机不支持GPS定位！", ((String[]) ClientRun.get(m.overlay, "lines"))[0]);
		assertFalse(m.gpsEnabled);
		ClientRun.deviceKeys(new int[] {ClientRun.FIRE});
		assertFalse(m.overlay.isVisible());
	}

	/** Key 0 tracks the track file: the position drawn with its heading, followed, its speed; 0 stops; the menu starts it again. */
	@Test
	public void bTrackingStartFollowStop() throws Exception {
		final MapCanvas m = MapRun.map();
		System.setProperty("microedition.location.version", "1.0");
		// The path depends on whether the run starts in the module folder or its parent.
		System.setProperty("stub.location.track", new File("../stubs/track.txt").exists() ? "../stubs/track.txt" : "stubs/track.txt");
		ClientRun.deviceKeys(new int[] {'0'});
		assertTrue(m.gpsEnabled);
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				// guiderPoint.x stays 0 until a corrected fix is placed, so x > 0 means a position
				// was drawn.
				return m.gpsStatus == 1 && m.guiderPoint.x > 0;
			}
		}));
		final int x = m.guiderPoint.x;
		assertTrue(ClientRun.waitFor(3000, new ClientRun.Check() {
			public boolean ok() {
				return m.guiderPoint.x > x;
			}
		}));
		assertEquals(90, (int) m.gpsSpeed);
		GeoPoint s = m.toScreenPoint(m.guiderPoint);
		// Following keeps the position at least 60 px inside the map's left, top and bottom.
		assertTrue(s.x > 60 && s.x < AppConfig.screenWidth + 20 && s.y > 60 && s.y < m.params.height - 60);
		boolean arrow = false;
		for (int i = -25; i <= 25 && !arrow; i++)
			for (int j = -25; j <= 25 && !arrow; j++)
				arrow = MapRun.screenPixel(s.x - 40 + i, s.y - 40 + AppConfig.topBarHeight + j) == 0xF00000;
		assertTrue(arrow);

		ClientRun.deviceKeys(new int[] {'0'});
		assertFalse(m.gpsEnabled);
		int stopped = m.guiderPoint.x;
		// Long enough for later fixes to have moved the point if tracking still ran.
		Thread.sleep(1500);
		assertEquals(stopped, m.guiderPoint.x);

		MapRun.menu("开启GPS定位(0)");
		assertTrue(m.gpsEnabled);
		assertTrue(ClientRun.waitFor(3000, new ClientRun.Check() {
			public boolean ok() {
				return m.guiderPoint.x != x;
			}
		}));
		ClientRun.deviceKeys(new int[] {'0'});
		assertFalse(m.gpsEnabled);
	}

	/** The first fix away from the stored reference asks the offset service; its answer is kept in RMS and corrects later fixes. */
	@Test
	public void cOffsetAskedAndStored() throws Exception {
		String req = ClientRun.request("POST /servlet/Coords");
		assertNotNull(req);
		// lc runs from "lc=" to the first '}' and must equal the stored reference x,y.
		String lc = req.substring(req.indexOf("lc=") + 3, req.indexOf('}'));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(MapRmsManager.getInstance().loadData("coordsEncrypt")));
		// The record holds four ints: reference x, y, then offset x, y.
		int[] stored = {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
		assertEquals(lc, stored[0] + "," + stored[1]);
		assertTrue(stored[2] != 583 || stored[3] != 86);
		assertTrue(Math.abs(stored[2]) < 2000 && Math.abs(stored[3]) < 2000);
		final MapCanvas m = MapRun.map();
		ClientRun.deviceKeys(new int[] {'0'});
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return m.gpsStatus == 1;
			}
		}));
		// Wait past at least one more fix before stopping.
		Thread.sleep(1200);
		ClientRun.deviceKeys(new int[] {'0'});
		// The drawn y is the stored reference y plus the stored offset y.
		assertEquals(stored[1] + stored[3], m.guiderPoint.y);
	}

	/** Arrows tapped while tracking are thrown away: afterwards one 0 stops GPS and the cursor has not moved. */
	@Test
	public void dArrowsWhileTrackingThenZeroStops() throws Exception {
		final MapCanvas m = MapRun.map();
		ClientRun.deviceKeys(new int[] {'0'});
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return m.gpsStatus == 1;
			}
		}));
		int x = m.cursorX, y = m.cursorY;
		// The 0 is queued behind the arrows; lastKey back at 0 shows all four were handled.
		ClientRun.deviceKeys(new int[] {ClientRun.LEFT, ClientRun.LEFT, ClientRun.UP, '0'});
		assertTrue(ClientRun.waitFor(3000, new ClientRun.Check() {
			public boolean ok() {
				return m.lastKey == 0;
			}
		}));
		assertFalse(m.gpsEnabled);
		assertEquals(x, m.cursorX);
		assertEquals(y, m.cursorY);
	}
}
