package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

/** Steps the map tests share: reaching the map, its menu, and reading its picture. */
class MapRun {
	static MapCanvas map() {
		return AppState.mapCanvas;
	}

	/** The home menu, as its 回菜单 command does. */
	static void home() throws Exception {
		if (AppConfig.state != 1)
			CommandDispatcher.getInstance().handleRequest(new FormData("回菜单", 1, 1, 2, "inner::return homepage", "GET"));
		assertTrue(ClientRun.waitState(1, 5000));
	}

	/** The home menu's map plugin (the first icon) opened with FIRE; waits for the centre tile. */
	static void openFromHome() throws Exception {
		home();
		// The plugin is icon 0, so step left from the current focus.
		int focus = ((Integer) ClientRun.get(AppConfig.dialogManager, "focusIndex")).intValue();
		for (; focus > 0; focus--)
			ClientRun.keys(new int[] {ClientRun.LEFT});
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(shown());
		assertTrue(tilesShown(10000));
	}

	/** Waits until the map is the shown screen. */
	static boolean shown() throws Exception {
		return ClientRun.waitFor(10000, new ClientRun.Check() {
			public boolean ok() {
				return AppConfig.state == 3 && map() != null && ClientRun.current() == map();
			}
		});
	}

	/** Waits until the tile under the map centre is drawn (kept in the image cache). */
	static boolean tilesShown(long ms) throws Exception {
		return ClientRun.waitFor(ms, new ClientRun.Check() {
			public boolean ok() {
				MapParams p = map().params;
				// Only the centre tile is checked; others may still be loading.
				return ImageCache.getCachedImage(GeoUtil.tileKey(p.center.x, p.center.y, p.zoom)) != null;
			}
		});
	}

	/** Chooses the entry titled title from the map's options menu with the keys. */
	static void menu(String title) throws Exception {
		ClientRun.deviceKeys(new int[] {ClientRun.LSOFT});
		BlankItem bar = map().commandBar;
		assertTrue(bar.menuOpen);
		int i = 0;
		// The title must exist, or elementAt throws past the list's end.
		while (!((FormData) bar.itemList.elementAt(i)).title.equals(title))
			i++;
		for (; i > 0; i--)
			ClientRun.deviceKeys(new int[] {ClientRun.DOWN});
		ClientRun.deviceKeys(new int[] {ClientRun.FIRE});
	}

	/** Chooses the entry titled title from the shown page's options menu. */
	static void pageMenu(String title) throws Exception {
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				return ClientRun.current() == AppConfig.pageCanvas && AppConfig.pageCanvas.getActiveMenu().itemList.size() > 0;
			}
		}));
		ClientRun.keys(new int[] {ClientRun.LSOFT});
		BlankItem bar = AppConfig.pageCanvas.getActiveMenu();
		int i = 0;
		while (!((FormData) bar.itemList.elementAt(i)).title.equals(title))
			i++;
		for (; i > 0; i--)
			ClientRun.keys(new int[] {ClientRun.DOWN});
		ClientRun.keys(new int[] {ClientRun.FIRE});
	}

	/** A map opened from a page's map menu (the page's 在地图上显示 or another title) and its tiles. */
	static void showFromPage(String title) throws Exception {
		pageMenu(title);
		assertTrue(shown());
		assertTrue(tilesShown(10000));
	}

	/** Colour (0xRRGGBB) of the map picture at x, y of the map buffer (the screen is drawn from it at -40). */
	static int mapPixel(int x, int y) {
		return pixel(map().mapImage, x, y);
	}

	/** Colour of the shown screen at x, y. */
	static int screenPixel(int x, int y) throws Exception {
		return pixel((Image) ClientRun.get(map(), "offscreenBuffer"), x, y);
	}

	static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off so colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	/** Whether the map picture has colour c within r pixels of x, y. */
	static boolean near(int x, int y, int r, int c) {
		for (int i = x - r; i <= x + r; i++)
			for (int j = y - r; j <= y + r; j++)
				if (i >= 0 && j >= 0 && i < map().mapImage.getWidth() && j < map().mapImage.getHeight() && mapPixel(i, j) == c)
					return true;
		return false;
	}

	/** Whether p lies on the screen above the menu bar at zoom z around the map's centre. */
	static boolean onScreen(GeoPoint p, int z) {
		// The map centre sits at the middle of the screen; the part under the bottom bar does not
		// count.
		GeoPoint s = GeoUtil.projectPoint(map().params.center, AppConfig.screenWidth / 2, AppConfig.screenHeight / 2, p, z);
		return s.x >= 0 && s.x <= AppConfig.screenWidth && s.y >= 0 && s.y <= AppConfig.screenHeight - AppConfig.bottomBarHeight;
	}
}
