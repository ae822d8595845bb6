package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The platform ends the MIDlet: destroyApp saves the photo folder and the map view. */
public class PlatformExitTest {
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitMenu("帮助", 15000));
	}

	@Test
	public void destroyAppSaves() throws Exception {
		// the start page's 查看地图 opens the map on the city centre
		ClientRun.keys(new int[] {ClientRun.LSOFT, ClientRun.FIRE});
		assertTrue(ClientRun.waitState(3, 10000));
		int x = AppState.mapCanvas.params.center.x;
		int y = AppState.mapCanvas.params.center.y;
		int zoom = AppState.mapCanvas.params.zoom;
		// A path with non-ASCII characters checks that the save uses UTF-8.
		AppConfig.photoPath = "root1/照片/";
		// destroyApp(true) is called as the platform calls it. Reopening the stores makes the
		// reads come from what was saved.
		MIDletBridge.getMIDletAccess(ClientRun.midlet).destroyApp(true);
		ClientRun.reopenStores();
		assertEquals("root1/照片/", new String(MapRmsManager.getInstance().loadData("photopath"), "UTF-8"));
		// The header holds x, y and zoom, in that order.
		int[] view = MapRmsManager.getInstance().readHeader();
		assertEquals(x, view[0]);
		assertEquals(y, view[1]);
		assertEquals(zoom, view[2]);
	}
}
