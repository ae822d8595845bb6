package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Photo browsing from the home menu's 浏览照片, on the sample photos (002_unnamed/src/test/resources/photos:
 * root1/gps.jpg 40°N 116°18'E, root1/nogps.jpg, root1/trip/odd.jpg 39°59'24"N 116°18'36"E with a thumbnail
 * the platform cannot decode) as MicroEmulator's file system root.
 */
public class PhotoTest {
	@BeforeClass
	public static void start() throws Exception {
		// MicroEmulator's FileConnection (headless) serves ${user.home}/.microemulator/filesystem; each folder in it is a root
		File home = Files.createTempDirectory("photos").toFile();
		new File(home, ".microemulator").mkdir();
		// The symlink makes the sample folder the emulator's file system without copying. The
		// relative path resolves against the working directory, so the tests run from a folder
		// beside 002_unnamed.
		Files.createSymbolicLink(new File(home, ".microemulator/filesystem").toPath(),
				new File("../002_unnamed/src/test/resources/photos").getAbsoluteFile().toPath());
		// user.home must be set before the client starts.
		System.setProperty("user.home", home.getPath());
		ClientRun.start();
		assertTrue(ClientRun.waitPage("城市服务", 15000));
	}

	/** Home menu, its 浏览照片 plugin (the second icon): the photo list, at the folder last left; then up to root1/. */
	static List photoList() throws Exception {
		// 回菜单 goes straight to the dispatcher, so home is reached from whatever screen the last
		// test left.
		CommandDispatcher.getInstance().handleRequest(new FormData("回菜单", 1, 1, 2, "inner::return homepage", "GET"));
		assertTrue(ClientRun.waitState(1, 5000));
		// LEFT is pressed until the second icon, at index 1, has focus.
		while (((Integer) ClientRun.get(AppConfig.dialogManager, "focusIndex")).intValue() != 1)
			ClientRun.keys(new int[] {ClientRun.LEFT});
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(ClientRun.waitState(5, 5000));
		List list = (List) ClientRun.current();
		// The list opens at the folder last left. At the roots the first entry is root1/; anywhere
		// else this goes up until root1's listing with gps.jpg shows.
		while (entries(list).indexOf("gps.jpg") < 0)
			choose(entries(list).startsWith("root1/") ? "root1/" : "返回上一级目录");
		return list;
	}

	static String entries(List list) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			b.append(i == 0 ? "" : " ").append(list.getString(i));
		return b.toString();
	}

	/** Selects the entry named name in the shown list, as FIRE on it does. */
	static void choose(String name) throws Exception {
		List list = (List) ClientRun.current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(name)) {
				// Selecting and then pressing FIRE acts as the user's choice would.
				list.setSelectedIndex(i, true);
				ClientRun.keys(new int[] {ClientRun.FIRE});
				return;
			}
		}
		fail("no " + name + " in " + entries(list));
	}

	/** Opens the map's menu (left soft key) and selects the entry titled title. */
	static void mapMenu(final MapCanvas map, String title) throws Exception {
		// This waits until the command bar is idle and the map is not paused before any key is
		// sent.
		assertTrue("map idle", ClientRun.waitFor(10000, new ClientRun.Check() {
			public boolean ok() throws Exception {
				return !map.commandBar.busy && !((Boolean) ClientRun.get(map, "paused")).booleanValue();
			}
		}));
		ClientRun.keys(new int[] {ClientRun.LSOFT});
		while (!title.equals(map.commandBar.selectedItem.title))
			ClientRun.keys(new int[] {ClientRun.DOWN});
		// The second LSOFT takes the selected entry.
		ClientRun.keys(new int[] {ClientRun.LSOFT});
	}

	static MapCanvas openOnMap(String folder, String photo) throws Exception {
		photoList();
		if (folder != null)
			choose(folder);
		choose(photo);
		assertTrue(ClientRun.waitFor(10000, new ClientRun.Check() {
			public boolean ok() {
				return AppConfig.state == 3 && ClientRun.current() == AppState.mapCanvas;
			}
		}));
		return AppState.mapCanvas;
	}

	/** The job: a geotagged photo opens the map centred on it, its thumbnail in the frame by its marker; '*' toggles the full view. */
	@Test
	public void geotaggedPhotoOpensTheMapOnIt() throws Exception {
		final MapCanvas map = openOnMap(null, "gps.jpg");
		// 40.00000N 116.30000E plus the bundled offset (583, 86) near the reference point
		assertEquals(11630583, map.params.center.x);
		assertEquals(4000086, map.params.center.y);
		final Image photo = map.params.photo.image;
		Image icon = map.params.photo.icon;
		assertEquals(160, photo.getWidth());
		assertEquals(120, photo.getHeight());
		assertEquals(53, icon.getWidth());
		// the photo sits at the view's centre; the icon's top-left is 17 px right of and 21 px above it
		Image view = map.captureView();
		int[] shown = new int[1], expected = new int[1];
		// One pixel at (26, 20) inside the icon is compared, taken from the view at the icon's
		// top-left, which is the centre + (17, -21).
		view.getRGB(shown, 0, 1, view.getWidth() / 2 + 17 + 26, view.getHeight() / 2 - 21 + 20, 1, 1);
		icon.getRGB(expected, 0, 1, 26, 20, 1, 1);
		// Hex strings make a mismatch readable in the failure message.
		assertEquals(Integer.toHexString(expected[0]), Integer.toHexString(shown[0]));

		ClientRun.keys(new int[] {AppConfig.photoKey});
		// In full view the photo's centre pixel, (80, 60) of 160×120, is drawn at the screen's
		// centre.
		assertTrue("full photo in the screen's middle", ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() throws Exception {
				int[] screen = new int[1], full = new int[1];
				((Image) ClientRun.get(map, "offscreenBuffer")).getRGB(screen, 0, 1, AppConfig.screenWidth / 2, AppConfig.screenHeight / 2, 1, 1);
				photo.getRGB(full, 0, 1, 80, 60, 1, 1);
				return map.photoMode && screen[0] == full[0];
			}
		}));
		ClientRun.keys(new int[] {AppConfig.photoKey});
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return !map.photoMode;
			}
		}));
	}

	@Test
	public void photoWithoutGpsGivesItsAlert() throws Exception {
		photoList();
		choose("nogps.jpg");
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return ClientRun.current() instanceof Alert;
			}
		}));
		assertEquals("非GPS照片，不能在地图上显示，请重新选择！", ((Alert) ClientRun.current()).getString());
		assertEquals(5, AppConfig.state);
	}

	/** Folders, up one folder, the roots above the top; the folder left with 回菜单 is kept in RMS. */
	@Test
	public void listGoesThroughFoldersAndKeepsThePath() throws Exception {
		List list = photoList();
		choose("trip/");
		// trip/ holds only odd.jpg, after the up entry.
		assertEquals("返回上一级目录 odd.jpg", entries(list));
		choose("返回上一级目录");
		// photoPath follows each move through the folders.
		assertEquals("root1/", AppConfig.photoPath);
		assertTrue(entries(list).indexOf("trip/") > 0 && entries(list).indexOf("gps.jpg") > 0);
		choose("返回上一级目录");
		// Above root1/ the list shows the roots, and root1/ is the only one.
		assertEquals("root1/", entries(list));
		choose("root1/");
		choose("trip/");
		ClientRun.command("回菜单");
		assertTrue(ClientRun.waitState(1, 5000));
		// Leaving with 回菜单 stores the folder under photopath as UTF-8.
		assertEquals("root1/trip/", new String(MapRmsManager.getInstance().loadData("photopath"), "utf-8"));
	}

	/** A thumbnail Image.createImage rejects is decoded by BackBuffer; the map's 浏览照片 opens its path:, the photo's folder. */
	@Test
	public void ownDecoderAndPhotoFolderFromTheMap() throws Exception {
		openOnMap(null, "gps.jpg");
		MapCanvas map = openOnMap("trip/", "odd.jpg");
		int[] sky = new int[1];
		map.params.photo.image.getRGB(sky, 0, 1, 4, 4, 1, 1);
		assertEquals(160, map.params.photo.image.getWidth());
		assertTrue(Integer.toHexString(sky[0]), Math.abs((sky[0] >> 16 & 0xFF) - 0x30) < 12 && Math.abs((sky[0] & 0xFF) - 0x60) < 12); // its dark blue sky
		assertEquals(40, map.params.photo.icon.getHeight());
		// name holds the photo's folder, not its file name, and 浏览照片 from the map opens there.
		assertEquals("root1/trip/", map.params.photo.name);
		mapMenu(map, "浏览照片");
		assertTrue(ClientRun.waitState(5, 5000));
		// Going up and then 后退 sets photoPath to root1/. Even so, the next 浏览照片 from the map opens
		// the photo's own folder again.
		choose("返回上一级目录");
		ClientRun.command("后退");
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return ClientRun.current() == AppState.mapCanvas;
			}
		}));
		assertEquals("root1/", AppConfig.photoPath);
		mapMenu(map, "浏览照片");
		assertTrue(ClientRun.waitState(5, 5000));
		assertEquals("返回上一级目录 odd.jpg", entries((List) ClientRun.current()));
	}

	/** Going into a folder and up again leaves no file connection open. */
	@Test
	public void listingClosesItsConnection() throws Exception {
		photoList();
		// The count is taken once the list is up, so only what the folder moves open or close is
		// measured.
		int open = openFiles();
		choose("trip/");
		choose("返回上一级目录");
		assertEquals(open, openFiles());
	}

	/** The file connections the emulator holds open, besides the one this asks through. */
	static int openFiles() throws Exception {
		FileConnection fc = (FileConnection) Connector.open("file://localhost/root1/");
		// This reads MicroEmulator's own list of open connections by field name.
		int n = ((java.util.List) ClientRun.get(ClientRun.get(fc, "notifyClosed"), "openConnection")).size();
		fc.close();
		// One is subtracted for fc itself, which is still open while counting.
		return n - 1;
	}
}
