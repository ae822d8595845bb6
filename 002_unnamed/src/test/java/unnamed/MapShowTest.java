package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The map from the home menu's plugin and from pages' map menus: points, labels, lines, routes, fitting zoom. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapShowTest {
	/**
	 * Cases run in name order: b reuses the map a left, and c starts from home.
	 */
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitPage("城市服务", 15000));
	}

	/** The start page's 查看地图 centres its "中心点" poi with label and marker; a detail page adds a second point and line. */
	@Test
	public void aPageMenusCentrePoiAndJoinSecondPoint() throws Exception {
		MapRun.showFromPage("查看地图");
		MapParams p = MapRun.map().params;
		assertEquals("北京（中心点）", p.mapOrigin.label);
		assertEquals(11629861, p.center.x);
		assertEquals(4004694, p.center.y);
		assertFalse(p.hideLabels);
		assertNull(p.targetPoint);
		assertLabelAndMarker(p.mapOrigin);

		// Move the cursor off the centre so 详细信息 asks for another point.
		ClientRun.deviceKeys(new int[] {ClientRun.RIGHT, ClientRun.RIGHT});
		MapRun.menu("详细信息");
		assertTrue(ClientRun.waitPage("详细信息", 10000));
		MapRun.showFromPage("在地图上显示");
		p = MapRun.map().params;
		assertTrue(p.mapOrigin.label.endsWith("（中心点）"));
		assertEquals(p.mapOrigin.x, p.center.x);
		assertEquals(p.mapOrigin.y, p.center.y);
		assertEquals("所选位置", p.targetPoint.label);
		assertLabelAndMarker(p.mapOrigin);
		assertLabelAndMarker(p.targetPoint);
		GeoPoint a = MapRun.map().toScreenPoint(p.mapOrigin), b = MapRun.map().toScreenPoint(p.targetPoint);
		// The blue joining line passes within 1 px of the midpoint.
		assertTrue(MapRun.near((a.x + b.x) / 2, (a.y + b.y) / 2, 1, 0x0000FF));
		assertTrue(MapRun.onScreen(p.targetPoint, p.zoom));
		// Fitted: one zoom finer would lose the target, unless zoom 1 is reached.
		assertTrue(p.zoom == 1 || !MapRun.onScreen(p.targetPoint, p.zoom - 1));
	}

	/** The home menu's map plugin: the view the last map was left at, its tiles from the map server, no labels. */
	@Test
	public void bHomeMenuPluginShowsLastView() throws Exception {
		// Opened only when a left some other screen in front.
		if (AppConfig.state != 3)
			MapRun.openFromHome();
		final MapParams left = MapRun.map().params;
		final int before = left.zoom;
		// Change the view so the stored one differs from how it opened.
		ClientRun.deviceKeys(new int[] {'3'});
		assertTrue(ClientRun.waitFor(3000, new ClientRun.Check() {
			public boolean ok() {
				return left.zoom == before + 1;
			}
		}));
		final int x = left.center.x, y = left.center.y, zoom = left.zoom;
		MapRun.home();
		// Leaving the map writes centre and zoom to the RMS header; wait until it holds the
		// changed view.
		assertTrue(ClientRun.waitFor(5000, new ClientRun.Check() {
			public boolean ok() {
				int[] view = MapRmsManager.getInstance().readHeader();
				return view[0] == x && view[1] == y && view[2] == zoom;
			}
		}));
		MapRun.openFromHome();
		assertSame(MapRun.map(), ClientRun.current());
		MapParams p = MapRun.map().params;
		assertEquals(x, p.center.x);
		assertEquals(y, p.center.y);
		assertEquals(zoom, p.zoom);
		assertTrue(p.hideLabels);
		int[] tile = GeoUtil.parseCoords(GeoUtil.tileKey(x, y, zoom));
		int s = GeoUtil.scaleFor(zoom);
		// The tile key gives the west and north edges in units, and dividing by scale gives the
		// column. The path row is one below the north edge's: north edge 0 is row -1.
		assertNotNull(ClientRun.request("GET /tile/" + zoom + "/" + tile[0] / s + "/" + (tile[1] / s - 1) + ".png"));
		// The picture there must be a tile, not background, and the screen must show the same
		// colour.
		int c = MapRun.mapPixel(p.width / 2 + 30, p.height / 2 + 30);
		assertTrue(c != (AppConfig.backgroundColor & 0xFFFFFF));
		assertEquals(c, MapRun.screenPixel(AppConfig.screenWidth / 2 + 30, AppConfig.screenHeight / 2 + 30));
		assertEquals("地图浏览", ClientRun.get(ClientRun.get(MapRun.map(), "mapBrowser"), "title"));
	}

	/** A bus line's 地图 menu (the search form done once its results come): its stops as a solid map-line, the zoom the largest that still shows them all. */
	@Test
	public void cBusLineRouteSolidAndFitted() throws Exception {
		MapRun.home();
		int focus = ((Integer) ClientRun.get(AppConfig.dialogManager, "focusIndex")).intValue();
		// The bus line entry is home icon 3.
		for (; focus < 3; focus++)
			ClientRun.keys(new int[] {ClientRun.RIGHT});
		ClientRun.keys(new int[] {ClientRun.FIRE});
		assertTrue(ClientRun.waitPage("公交线路", 10000));
		final SearchForm form = (SearchForm) ClientRun.current();
		form.keywordField.setString("1路");
		ClientRun.command("搜索");
		assertTrue(ClientRun.waitFor(10000, new ClientRun.Check() {
			public boolean ok() {
				return ClientRun.current() == AppConfig.pageCanvas && AppConfig.pageCanvas.getActiveMenu().itemList.size() > 0;
			}
		}));
		// The results can show while searching is still set; wait for both.
		assertTrue(ClientRun.waitFor(1000, new ClientRun.Check() {
			public boolean ok() {
				return !form.searching;
			}
		}));
		MapRun.showFromPage("地图：1路");
		MapParams p = MapRun.map().params;
		assertEquals("real", p.route.style);
		assertEquals(11, p.route.points.size());
		boolean allShown = true, allAtFinerZoom = true;
		for (int i = 0; i < p.route.points.size(); i++) {
			allShown &= MapRun.onScreen((GeoPoint) p.route.points.elementAt(i), p.zoom);
			allAtFinerZoom &= MapRun.onScreen((GeoPoint) p.route.points.elementAt(i), p.zoom - 1);
		}
		assertTrue(allShown);
		// Fitted: at one zoom finer, at least one stop falls off screen.
		assertFalse(allAtFinerZoom);
		GeoPoint a = MapRun.map().toScreenPoint((GeoPoint) p.route.points.elementAt(5));
		GeoPoint b = MapRun.map().toScreenPoint((GeoPoint) p.route.points.elementAt(6));
		// Stops 5 and 6 are joined by blue through their midpoint.
		assertTrue(MapRun.near((a.x + b.x) / 2, (a.y + b.y) / 2, 1, 0x0000FF));
	}

	/** The /target.png marker left of the point and the label box right of it, drawn into the map picture. */
	static void assertLabelAndMarker(GeoPoint point) throws Exception {
		Image target = Image.createImage("/target.png");
		GeoPoint s = MapRun.map().toScreenPoint(point);
		// The marker sits bottom-centred on the point: its pixel (w/2-1, h/2) lands at (x-1,
		// y-h/2).
		assertEquals(MapRun.pixel(target, target.getWidth() / 2 - 1, target.getHeight() / 2),
				MapRun.mapPixel(s.x - 1, s.y - target.getHeight() / 2));
		// The label box colour must appear just right of the marker, near its top.
		assertTrue(MapRun.near(s.x + target.getWidth() / 2 + 3, s.y - target.getHeight() + 3, 2, 0xB6D0ED));
	}
}
