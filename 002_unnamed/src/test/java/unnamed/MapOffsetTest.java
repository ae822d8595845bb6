package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.Test;

/** The offset correction's error path: a fix far from the stored reference waits for the offset service; while it fails nothing is drawn. */
public class MapOffsetTest {
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitPage("城市服务", 15000));
		MapRun.openFromHome();
	}

	/** Fixes keep coming while the offset service is unreachable, and the first answer places the position. */
	@Test
	public void trackedOnceOffsetServiceAnswers() throws Exception {
		File track = File.createTempFile("track", ".txt");
		track.deleteOnExit();
		FileWriter w = new FileWriter(track);
		// A track of its own, so the first fix lies away from the stored reference.
		w.write("116.5000 39.9500 10 0\n116.5000 39.9510 10 0\n");
		w.close();
		System.setProperty("microedition.location.version", "1.0");
		System.setProperty("stub.location.track", track.getPath());
		final String port = AppConfig.mainPort;
		// Nothing answers on port 1, so the offset request fails until the port is restored below.
		AppConfig.mainPort = "1";
		final MapCanvas m = MapRun.map();
		ClientRun.deviceKeys(new int[] {'0'});
		assertTrue(ClientRun.waitFor(3000, new ClientRun.Check() {
			public boolean ok() {
				return m.gpsStatus == 1;
			}
		}));
		// Fixes arrive meanwhile; none may place the position.
		Thread.sleep(2200);
		assertEquals(0, m.guiderPoint.x);
		AppConfig.mainPort = port;
		assertTrue(ClientRun.waitFor(4000, new ClientRun.Check() {
			public boolean ok() {
				return m.guiderPoint.x > 0;
			}
		}));
		String req = ClientRun.request("POST /servlet/Coords");
		// The fix is sent in hundred-thousandths: 116.5000 gives 11650000.
		assertTrue(req, req.indexOf("lc=11650000,") > 0);
		// The placed x is the fix plus an offset smaller than 2000.
		assertTrue(Math.abs(m.guiderPoint.x - 11650000) < 2000);
		ClientRun.deviceKeys(new int[] {'0'});
	}
}
