package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubserver.Server;

/** The map menu's details, nearby facilities and route start/end for the cursor point; back, stop and home. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapMenuTest {
	/**
	 * Cases run in name order. Each starts from the map the one before left, and d's 后退 returns to
	 * c's 路线规划 page.
	 */
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitPage("城市服务", 15000));
		MapRun.showFromPage("查看地图");
		// This source is what the details request sends as entry=homepage.
		assertEquals("homepage", MapRun.map().params.source);
	}

	/** The point under the cursor as the client sends it. */
	static String cursorPoint() {
		return AppConfig.targetX + "," + AppConfig.targetY;
	}

	/** 详细信息 asks for the cursor point's details; the page's 后退 returns to the same map view. */
	@Test
	public void aDetailsThenBack() throws Exception {
		MapParams p = MapRun.map().params;
		ClientRun.deviceKeys(new int[] {ClientRun.RIGHT, ClientRun.RIGHT, ClientRun.DOWN});
		// A 40 px tap spans scale/5 units. Two RIGHT and one DOWN therefore add 2·s to x and
		// subtract s from y; at scale 1000 that is +400 and -200.
		int s = GeoUtil.scaleFor(p.zoom) / 5;
		assertEquals((p.center.x + 80 * s / 40) + "," + (p.center.y - 40 * s / 40), cursorPoint());
		String point = cursorPoint();
		MapRun.menu("详细信息");
		assertTrue(ClientRun.waitPage("详细信息", 10000));
		String req = ClientRun.request("/servlet/POIGCDetailServlet");
		assertTrue(req, req.startsWith("POST") && req.indexOf("gcLngLat=" + point) > 0 && req.indexOf("entry=homepage") > 0);
		ClientRun.keys(new int[] {ClientRun.RSOFT});
		assertTrue(MapRun.shown());
		// Back restores the very same params object.
		assertSame(p, MapRun.map().params);
	}

	/** 查找附近设施 sends the cursor point with the default radius and shows the places around it. */
	@Test
	public void bNearbyFacilities() throws Exception {
		ClientRun.deviceKeys(new int[] {ClientRun.LEFT});
		String point = cursorPoint();
		MapRun.menu("查找附近设施");
		assertTrue(ClientRun.waitPage("周边设施", 10000));
		String req = ClientRun.request("/servlet/LocalSearchAreaHomeServlet");
		assertTrue(req, req.startsWith("POST") && req.indexOf("gcLngLat=" + point) > 0 && req.indexOf("radius=1000") > 0);
		ClientRun.keys(new int[] {ClientRun.RSOFT});
		assertTrue(MapRun.shown());
	}

	/** 设为起点 then, on the start's map, 设为终点: the guider answers the walk between them as a dotted line, fitted (zoom 1 unless that cuts it). */
	@Test
	public void cRouteStartAndEnd() throws Exception {
		ClientRun.deviceKeys(new int[] {ClientRun.UP});
		String start = cursorPoint();
		MapRun.menu("设为起点");
		assertTrue(ClientRun.waitPage("路线规划", 10000));
		assertTrue(ClientRun.request("/servlet/GuiderMgrHome").indexOf("startGcLngLat=" + start) > 0);
		MapRun.showFromPage("在地图上显示");
		assertEquals("起点", MapRun.map().params.mapOrigin.label);
		assertEquals(start, MapRun.map().params.center.x + "," + MapRun.map().params.center.y);

		ClientRun.deviceKeys(new int[] {ClientRun.RIGHT, ClientRun.RIGHT, ClientRun.RIGHT});
		String end = cursorPoint();
		MapRun.menu("设为终点");
		assertTrue(ClientRun.waitFor(10000, new ClientRun.Check() {
			public boolean ok() {
				// The end request must be logged and the client must have left the map for state
				// 2.
				return ClientRun.request("endGcLngLat") != null && AppConfig.state == 2;
			}
		}));
		String req = ClientRun.request("/servlet/GuiderMgrHome");
		// The end request carries the earlier start as startGuider.
		assertTrue(req, req.indexOf("endGcLngLat=" + end) > 0 && req.indexOf("startGuider=" + start) > 0);
		MapRun.showFromPage("在地图上显示");
		MapParams p = MapRun.map().params;
		assertEquals("broken", p.route.style);
		GeoPoint first = (GeoPoint) p.route.points.elementAt(0), last = (GeoPoint) p.route.points.lastElement();
		assertEquals(start, first.x + "," + first.y);
		assertEquals(end, last.x + "," + last.y);
		assertTrue(MapRun.onScreen(first, p.zoom) && MapRun.onScreen(last, p.zoom));
		// Fitted: one zoom finer would cut off an end, unless zoom 1 is reached.
		assertTrue(p.zoom == 1 || !(MapRun.onScreen(first, p.zoom - 1) && MapRun.onScreen(last, p.zoom - 1)));
	}

	/** 停止 (right soft key) while a map request runs cancels it and frees the map; then 后退 (right soft key) to the page before, 回菜单 home. */
	@Test
	public void dStopThenHome() throws Exception {
		// Each answer is held 2 s, so the request is still running when 停止 is pressed.
		Server.delay = 2000;
		try {
			MapRun.menu("详细信息");
			assertTrue(MapRun.map().paused);
			ClientRun.deviceKeys(new int[] {ClientRun.RSOFT});
			assertFalse(MapRun.map().paused);
			// Sleep past the delayed answer; it must not take the client off the map.
			Thread.sleep(2500);
			assertEquals(3, AppConfig.state);
			assertSame(MapRun.map(), ClientRun.current());
		} finally {
			// Reset in finally so a failure does not slow the later cases.
			Server.delay = 0;
		}
		ClientRun.deviceKeys(new int[] {ClientRun.RSOFT});
		assertTrue(ClientRun.waitPage("路线规划", 5000));
		MapRun.showFromPage("在地图上显示");
		MapRun.menu("回菜单");
		assertTrue(ClientRun.waitState(1, 5000));
	}
}
