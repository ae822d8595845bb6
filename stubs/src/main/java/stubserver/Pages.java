// Stand-in for the map/portal client's real main server: answers each path the client asks for
// with a markup page computed from the request and the data file (start page, city list and choice,
// update, help, about, the plugins' search forms and results, the map menu's details, nearby places
// and route start/end), the coordinate offset service (China's GCJ-02 offset) and generated icons.
package stubserver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

final class Pages {

	/** Route state the map echoes back to the server (MapCanvas.addRouteItems). */
	private static final String[] ROUTE_PARAMS = {"car", "bus", "startFirst", "endFirst", "startGuider", "endGuider"};
	private static final String SHOW_MAP = "inner::show map";
	private static final String BACK = "inner::return top";
	private static final String HOME = "inner::return homepage";

	private final CityData data;

	Pages(CityData data) {
		this.data = data;
	}

	Server.Response answer(Server.Request r) throws IOException {
		String p = r.path;
		Markup m;
		if ("/homepage.xml".equals(p)) {
			m = start(r);
		} else if ("/servlet/ProvList".equals(p)) {
			m = cities(r);
		} else if ("/servlet/Update".equals(p)) {
			m = update(r);
		} else if ("/servlet/Help".equals(p)) {
			m = help();
		} else if ("/servlet/About".equals(p)) {
			m = about();
		} else if ("/servlet/LocalSearch".equals(p)) {
			m = localSearch(r);
		} else if ("/servlet/Bus".equals(p)) {
			m = busLine(r);
		} else if ("/servlet/Station".equals(p)) {
			m = station(r);
		} else if ("/servlet/BusChange".equals(p)) {
			m = busChange(r);
		} else if ("/servlet/Crossing".equals(p)) {
			m = crossing(r);
		} else if ("/servlet/Guider".equals(p)) {
			m = guider(r);
		} else if ("/servlet/POIGCDetailServlet".equals(p)) {
			m = detail(r);
		} else if ("/servlet/LocalSearchAreaHomeServlet".equals(p)) {
			m = nearby(r);
		} else if ("/servlet/GuiderMgrHome".equals(p)) {
			m = guiderPoints(r);
		} else if ("/servlet/Coords".equals(p)) {
			int[] c = point(r.param("lc"));
			if (c == null) {
				return new Server.Response(404, "text/plain", utf8("no lc"));
			}
			double[] g = gcj(c[0] / 100000.0, c[1] / 100000.0);
			return new Server.Response(200, "text/plain", utf8(Math.round(g[0] * 100000) + "," + Math.round(g[1] * 100000)));
		} else if (p.endsWith(".png")) {
			String name = p.substring(p.lastIndexOf('/') + 1, p.length() - 4);
			return new Server.Response(200, "image/png", Images.icon(name));
		} else {
			return new Server.Response(404, "text/plain", utf8("no page " + p));
		}
		return new Server.Response(200, "text/xml; charset=utf-8", m.bytes());
	}

	private static byte[] utf8(String s) throws UnsupportedEncodingException {
		return s.getBytes("UTF-8");
	}

	private static String enc(String s) throws UnsupportedEncodingException {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}

	/** "x,y" in 1e-5 degrees, or null. */
	private static int[] point(String s) {
		int comma = s.indexOf(',');
		try {
			return comma == -1 ? null : new int[] {Integer.parseInt(s.substring(0, comma).trim()),
					Integer.parseInt(s.substring(comma + 1).trim())};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private CityData.City city(Server.Request r) {
		return data.city(r.param("cyName"));
	}

	private static String entry(Server.Request r) {
		return r.param("entry").length() > 0 ? r.param("entry") : "homepage";
	}

	/** A menu showing the map: the entry and the route state go with it, the points are added after. */
	private static void mapMenu(Markup m, String name, Server.Request r) {
		m.rightMenu(name, SHOW_MAP, "GET");
		m.postfield(m.hidden(entry(r)), "entry");
		echoRoute(m, r, ROUTE_PARAMS);
	}

	private static void echoRoute(Markup m, Server.Request r, String[] names) {
		for (int i = 0; i < names.length; i++) {
			if (r.param(names[i]).length() > 0) {
				m.postfield(m.hidden(r.param(names[i])), names[i]);
			}
		}
	}

	private static void line(Markup m, CityData.Route route) {
		m.beginLine(route.byBus);
		for (int i = 0; i < route.points.size(); i++) {
			CityData.Place p = (CityData.Place) route.points.elementAt(i);
			m.poi(p.name, p.lon, p.lat);
		}
		m.endLine();
	}

	private static CityData.Place at(String name, int[] xy) {
		CityData.Place p = new CityData.Place();
		p.name = name;
		p.lon = xy[0];
		p.lat = xy[1];
		return p;
	}

	private Markup start(Server.Request r) {
		CityData.City c = (CityData.City) data.cities.elementAt(0);
		Markup m = new Markup("城市服务", false);
		m.link("进入主菜单", HOME);
		m.bold("欢迎使用城市服务");
		if (r.param("sn").length() > 0) {
			m.text("终端：" + r.param("sn"));
		}
		m.text("可查询" + data.cities.size() + "个城市的" + data.places.size() + "个地点、" + data.lines.size() + "条公交线路");
		m.rule();
		m.link("城市设定", "http::/servlet/ProvList");
		m.link("本地搜索", "http::/servlet/LocalSearch");
		m.link("公交线路", "http::/servlet/Bus");
		m.link("公交换乘", "http::/servlet/BusChange");
		m.link("车站查询", "http::/servlet/Station");
		m.link("路口查询", "http::/servlet/Crossing");
		m.link("路线规划", "http::/servlet/Guider");
		m.leftMenu("回菜单", HOME);
		mapMenu(m, "查看地图", r);
		m.centre(c.name, c.lon, c.lat);
		m.rightMenu("帮助", "http::/servlet/Help", "GET");
		m.rightMenu("关于", "http::/servlet/About", "GET");
		return m;
	}

	/**
	 * Provinces; a province's cities, each chosen with cyName and updatecache (the client then stores
	 * cyName), answered by a redirect to the chosen city's page (current=city).
	 */
	private Markup cities(Server.Request r) throws UnsupportedEncodingException {
		if (r.param("cyName").length() > 0 && r.params.containsKey("updatecache")) {
			return new Markup("城市设定", "/servlet/ProvList?current=" + enc(city(r).name));
		}
		Markup m = new Markup("城市设定", false);
		if (r.param("current").length() > 0) {
			CityData.City c = data.city(r.param("current"));
			m.link("进入主菜单", HOME);
			m.bold("当前城市：" + c.name);
			m.text("查询将在" + c.province + (c.province.equals(c.name) ? "" : c.name) + "进行");
			m.link("重新选择", "http::/servlet/ProvList");
			m.leftMenu("回菜单", HOME);
			mapMenu(m, "查看地图", r);
			m.centre(c.name, c.lon, c.lat);
		} else if (r.param("prov").length() > 0) {
			m.link("返回省份列表", "http::/servlet/ProvList");
			m.bold(r.param("prov") + "：请从菜单中选择城市");
			m.leftMenu("后退", BACK);
			for (int i = 0; i < data.cities.size(); i++) {
				CityData.City c = (CityData.City) data.cities.elementAt(i);
				if (c.province.equals(r.param("prov"))) {
					m.text(c.name);
					m.rightMenu(c.name, "http::/servlet/ProvList", "POST");
					m.postfield(m.hidden(c.name), "cyName");
					m.postfield(m.hidden("yes"), "updatecache");
				}
			}
		} else {
			m.link("返回主菜单", HOME);
			m.bold("请选择省份");
			Vector seen = new Vector();
			for (int i = 0; i < data.cities.size(); i++) {
				CityData.City c = (CityData.City) data.cities.elementAt(i);
				if (!seen.contains(c.province)) {
					seen.addElement(c.province);
					m.link(c.province, "http::/servlet/ProvList?prov=" + enc(c.province));
				}
			}
			m.leftMenu("回菜单", HOME);
		}
		return m;
	}

	/** Offers inner::update with the download path as "url" when the client's version is older. */
	private Markup update(Server.Request r) {
		Markup m = new Markup("在线更新", false);
		m.link("返回主菜单", HOME);
		String ver = r.param("ver");
		m.text("您的版本：" + (ver.length() > 0 ? ver : "未知") + "（" + r.param("vendor") + " " + r.param("name") + "）");
		m.leftMenu("后退", BACK);
		if (older(ver, data.version)) {
			m.bold("发现新版本 " + data.version);
			m.rightMenu("下载更新", "inner::update", "GET");
			m.postfield(m.hidden(data.downloadPath), "url");
		} else {
			m.bold("已是最新版本");
		}
		return m;
	}

	private static boolean older(String ver, String newest) {
		String[] a = CityData.split(ver, '.');
		String[] b = CityData.split(newest, '.');
		for (int i = 0; i < b.length; i++) {
			int x;
			try {
				x = i < a.length ? Integer.parseInt(a[i]) : 0;
			} catch (NumberFormatException e) {
				return true;
			}
			int y = Integer.parseInt(b[i]);
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	private Markup help() {
		Markup m = new Markup("帮助", false);
		m.link("返回主菜单", HOME);
		m.bold("首页");
		m.text("方向键选择服务，确认键进入；左软键打开菜单：城市设定、在线更新、系统设置。");
		m.rightMenu("按键提示", "inner::display dialog|type:0|msg:左软键打开菜单，右软键后退", "GET");
		m.bold("地图");
		m.text("方向键或2、4、6、8移动地图，1放大，3缩小，0开启或关闭GPS定位，*浏览照片。");
		m.text("菜单中可查看光标处的详细信息、查找附近设施、设为路线的起点或终点。");
		m.bold("查询");
		m.text("本地搜索、公交线路、车站、换乘、路口和路线规划的结果都可以在地图上显示。");
		m.leftMenu("后退", BACK);
		return m;
	}

	private Markup about() {
		Markup m = new Markup("关于", false);
		m.link("返回主菜单", HOME);
		m.bold("城市服务");
		m.text("最新版本：" + data.version);
		m.text("数据：" + data.cities.size() + "个城市，" + data.places.size() + "个地点，" + data.lines.size() + "条公交线路，"
				+ data.roads.size() + "条道路");
		m.leftMenu("后退", BACK);
		return m;
	}

	/** The client's native search form: one keyword, an optional radius choice, the city. */
	private static Markup searchForm(String title, String hint, String label, String path, boolean radius, CityData.City c) {
		Markup m = new Markup(title, true);
		m.text(hint);
		String kw = m.input(label, "");
		String rad = radius ? m.radius() : null;
		String cy = m.hidden(c.name);
		m.leftMenu("后退", BACK);
		m.rightMenu("搜索", "http::" + path, "POST");
		m.postfield(kw, "keyword");
		if (rad != null) {
			m.postfield(rad, "radius");
		}
		m.postfield(cy, "cyName");
		return m;
	}

	/** A page form with two text inputs, sent with their postfields (by GET for bus change, else POST). */
	private static Markup twoFieldForm(String title, String hint, String label1, String name1, String value1,
			String label2, String name2, String value2, String path, CityData.City c) {
		String method = "/servlet/BusChange".equals(path) ? "GET" : "POST";
		Markup m = new Markup(title, false);
		String a = m.input(label1, value1);
		String b = m.input(label2, value2);
		m.text(hint);
		String cy = m.hidden(c.name);
		m.leftMenu("后退", BACK);
		m.rightMenu("搜索", "http::" + path, method);
		m.postfield(a, name1);
		m.postfield(b, name2);
		m.postfield(cy, "cyName");
		return m;
	}

	private Markup localSearch(Server.Request r) throws UnsupportedEncodingException {
		CityData.City c = city(r);
		if (!r.params.containsKey("keyword")) {
			return searchForm("本地搜索", "在" + c.name + "搜索地点或类别，如 餐饮、银行、医院", "关键字：", "/servlet/LocalSearch", true, c);
		}
		int[] centre = point(r.param("gcLngLat"));
		if (centre == null) {
			centre = new int[] {c.lon, c.lat};
		}
		int radius = number(r.param("radius"), 0);
		Markup m = new Markup("搜索结果", false);
		m.link("重新搜索", "http::/servlet/LocalSearch");
		Vector found = data.search(c.name, r.param("keyword"), centre[0], centre[1], radius);
		m.bold((r.params.containsKey("gcLngLat") ? "所选位置" : c.name + "市中心") + (radius > 0 ? radius + "米内" : "") + "找到" + found.size() + "个“" + r.param("keyword") + "”");
		results(m, found, centre, r);
		return m;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The places as links to their details, each with a menu showing it on the map beside the centre. */
	private static void results(Markup m, Vector found, int[] centre, Server.Request r) throws UnsupportedEncodingException {
		int n = Math.min(found.size(), 10);
		for (int i = 0; i < n; i++) {
			CityData.Place p = (CityData.Place) found.elementAt(i);
			m.link((i + 1) + ". " + p.name + "（" + CityData.meters(centre[0], centre[1], p.lon, p.lat) + "米）",
					"http::/servlet/POIGCDetailServlet?gcLngLat=" + enc(p.lon + "," + p.lat) + "&entry=" + enc(entry(r)));
			m.text(p.kind + "，" + p.address);
		}
		if (n == 0) {
			m.text("没有找到，请换个关键字或扩大范围");
		}
		m.leftMenu("后退", BACK);
		for (int i = 0; i < n; i++) {
			CityData.Place p = (CityData.Place) found.elementAt(i);
			mapMenu(m, "地图：" + p.name, r);
			m.centre(p.name, p.lon, p.lat);
			m.poi("搜索位置", centre[0], centre[1]);
		}
	}

	private Markup busLine(Server.Request r) throws UnsupportedEncodingException {
		CityData.City c = city(r);
		if (!r.params.containsKey("keyword")) {
			return searchForm("公交线路", "输入" + c.name + "的线路名称，如 1、332", "线路：", "/servlet/Bus", false, c);
		}
		Vector found = data.linesNamed(c.name, r.param("keyword"));
		Markup m = new Markup("公交线路", false);
		m.link("重新查询", "http::/servlet/Bus");
		m.bold(c.name + "找到" + found.size() + "条线路");
		for (int i = 0; i < found.size(); i++) {
			CityData.Line l = (CityData.Line) found.elementAt(i);
			StringBuffer stops = new StringBuffer();
			for (int k = 0; k < l.stops.size(); k++) {
				stops.append(k == 0 ? "" : "—").append(((CityData.Place) l.stops.elementAt(k)).name);
			}
			m.bold(l.name + "（" + l.stops.size() + "站）");
			m.text(stops.toString());
		}
		m.leftMenu("后退", BACK);
		for (int i = 0; i < found.size(); i++) {
			CityData.Line l = (CityData.Line) found.elementAt(i);
			mapMenu(m, "地图：" + l.name, r);
			CityData.Route route = new CityData.Route();
			route.points = l.stops;
			route.byBus = true;
			line(m, route);
		}
		return m;
	}

	private Markup station(Server.Request r) throws UnsupportedEncodingException {
		CityData.City c = city(r);
		if (!r.params.containsKey("keyword")) {
			return searchForm("车站查询", "输入" + c.name + "的车站名称，如 中关村", "车站：", "/servlet/Station", false, c);
		}
		Vector found = data.stopsNamed(c.name, r.param("keyword"));
		Markup m = new Markup("车站查询", false);
		m.link("重新查询", "http::/servlet/Station");
		m.bold(c.name + "找到" + found.size() + "个车站");
		for (int i = 0; i < found.size(); i++) {
			CityData.Place p = (CityData.Place) found.elementAt(i);
			Vector lines = data.linesAt(p);
			m.bold(p.name + "（" + p.address + "）");
			for (int k = 0; k < lines.size(); k++) {
				String name = ((CityData.Line) lines.elementAt(k)).name;
				m.link("经过：" + name, "http::/servlet/Bus?keyword=" + enc(name) + "&cyName=" + enc(c.name));
			}
		}
		m.leftMenu("后退", BACK);
		for (int i = 0; i < found.size(); i++) {
			CityData.Place p = (CityData.Place) found.elementAt(i);
			mapMenu(m, "地图：" + p.name, r);
			m.centre(p.name, p.lon, p.lat);
		}
		return m;
	}

	private Markup busChange(Server.Request r) {
		CityData.City c = city(r);
		if (!r.params.containsKey("start") || !r.params.containsKey("end")) {
			Vector lines = data.linesNamed(c.name, "");
			String a = "";
			String b = "";
			if (lines.size() > 0) {
				Vector first = ((CityData.Line) lines.firstElement()).stops;
				Vector last = ((CityData.Line) lines.lastElement()).stops;
				a = ((CityData.Place) first.firstElement()).name;
				b = ((CityData.Place) last.lastElement()).name;
			}
			return twoFieldForm("公交换乘", "输入" + c.name + "的起点和终点站名", "起点：", "start", a, "终点：", "end", b,
					"/servlet/BusChange", c);
		}
		return routePage("公交换乘", c, r.param("start"), r.param("end"), "http::/servlet/BusChange", r);
	}

	private Markup guider(Server.Request r) {
		CityData.City c = city(r);
		if (!r.params.containsKey("start") || !r.params.containsKey("end")) {
			Vector all = data.search(c.name, "", c.lon, c.lat, 0);
			String a = all.size() > 0 ? ((CityData.Place) all.firstElement()).name : "";
			String b = all.size() > 0 ? ((CityData.Place) all.lastElement()).name : "";
			return twoFieldForm("路线规划", "输入" + c.name + "的出发地和目的地", "出发地：", "start", a, "目的地：", "end", b,
					"/servlet/Guider", c);
		}
		return routePage("路线规划", c, r.param("start"), r.param("end"), "http::/servlet/Guider", r);
	}

	/** The route between two named places, its steps, and a menu showing it as a map-line. */
	private Markup routePage(String title, CityData.City c, String start, String end, String again, Server.Request r) {
		Markup m = new Markup(title, false);
		m.link("重新查询", again);
		CityData.Place from = data.findPlace(c.name, start.trim());
		CityData.Place to = data.findPlace(c.name, end.trim());
		m.leftMenu("后退", BACK);
		if (from == null || to == null) {
			m.text(c.name + "没有找到“" + (from == null ? start : end) + "”");
			return m;
		}
		CityData.Route route = data.route(c.name, from, to);
		m.bold(from.name + " → " + to.name);
		for (int i = 0; i < route.steps.size(); i++) {
			m.text((i + 1) + ". " + route.steps.elementAt(i));
		}
		m.text("全程约" + route.meters + "米" + (route.byBus ? "" : "，步行"));
		m.rightMenu("在地图上显示", SHOW_MAP, "GET");
		m.postfield(m.hidden(entry(r)), "entry");
		m.postfield(m.hidden(from.lon + "," + from.lat), "startGuider");
		m.postfield(m.hidden(to.lon + "," + to.lat), "endGuider");
		line(m, route);
		return m;
	}

	private Markup crossing(Server.Request r) {
		CityData.City c = city(r);
		if (!r.params.containsKey("road1") || !r.params.containsKey("road2")) {
			String a = "";
			String b = "";
			for (int i = 0; a.length() == 0 && i < data.roads.size(); i++) {
				CityData.Road x = (CityData.Road) data.roads.elementAt(i);
				for (int k = i + 1; a.length() == 0 && k < data.roads.size(); k++) {
					CityData.Road y = (CityData.Road) data.roads.elementAt(k);
					if (x.city.equals(c.name) && data.crossings(c.name, x.name, y.name).size() > 0) {
						a = x.name;
						b = y.name;
					}
				}
			}
			return twoFieldForm("路口查询", "输入" + c.name + "相交的两条道路", "道路一：", "road1", a, "道路二：", "road2", b,
					"/servlet/Crossing", c);
		}
		Vector found = r.param("road1").trim().length() == 0 || r.param("road2").trim().length() == 0 ? new Vector()
				: data.crossings(c.name, r.param("road1").trim(), r.param("road2").trim());
		Markup m = new Markup("路口查询", false);
		m.link("重新查询", "http::/servlet/Crossing");
		m.bold(c.name + "找到" + found.size() + "个路口");
		for (int i = 0; i < found.size(); i++) {
			CityData.Place p = (CityData.Place) found.elementAt(i);
			m.text(p.name + "（" + p.address + "）");
		}
		m.leftMenu("后退", BACK);
		for (int i = 0; i < found.size(); i++) {
			CityData.Place p = (CityData.Place) found.elementAt(i);
			mapMenu(m, "地图：" + p.name, r);
			m.centre(p.name, p.lon, p.lat);
		}
		return m;
	}

	/** Map menu 详细信息: the place nearest gcLngLat, with map, nearby-search and route start/end menus. */
	private Markup detail(Server.Request r) {
		int[] gc = point(r.param("gcLngLat"));
		if (gc == null) {
			CityData.City c = city(r);
			gc = new int[] {c.lon, c.lat};
		}
		CityData.Place p = data.nearest(gc[0], gc[1]);
		Markup m = new Markup("详细信息", false);
		m.link("返回", BACK);
		m.bold(p.name);
		m.text(p.kind + "，" + p.city + p.address);
		m.text("距所选位置约" + CityData.meters(gc[0], gc[1], p.lon, p.lat) + "米");
		Vector lines = data.linesAt(p);
		for (int i = 0; i < lines.size(); i++) {
			m.text("经过公交：" + ((CityData.Line) lines.elementAt(i)).name);
		}
		m.leftMenu("后退", BACK);
		mapMenu(m, "在地图上显示", r);
		m.centre(p.name, p.lon, p.lat);
		if (gc[0] != p.lon || gc[1] != p.lat) {
			m.poi("所选位置", gc[0], gc[1]);
		}
		m.rightMenu("查找附近设施", "inner::search around|url:/servlet/LocalSearchAreaHomeServlet", "POST");
		m.postfield(m.hidden(p.lon + "," + p.lat), "gcLngLat");
		m.postfield(m.hidden(entry(r)), "entry");
		m.subMenu("1公里内", "inner::set param|radius:1000");
		m.subMenu("2公里内", "inner::set param|radius:2000");
		m.subMenu("3公里内", "inner::set param|radius:3000");
		m.rightMenu("设为起点", "inner::set startpoint|url:/servlet/GuiderMgrHome", "POST");
		m.centre(p.name, p.lon, p.lat);
		echoRoute(m, r, new String[] {"endGuider"});
		m.rightMenu("设为终点", "inner::set endpoint|url:/servlet/GuiderMgrHome", "POST");
		m.centre(p.name, p.lon, p.lat);
		echoRoute(m, r, new String[] {"startGuider"});
		return m;
	}

	/** Map menu 查找附近设施: places within radius of gcLngLat (keyword optional). */
	private Markup nearby(Server.Request r) throws UnsupportedEncodingException {
		int[] gc = point(r.param("gcLngLat"));
		CityData.City c = gc == null ? city(r) : data.cityAt(gc[0], gc[1]);
		if (gc == null) {
			gc = new int[] {c.lon, c.lat};
		}
		int radius = number(r.param("radius"), 1000);
		CityData.Place here = data.nearest(gc[0], gc[1]);
		Vector found = data.search(c.name, r.param("keyword"), gc[0], gc[1], radius);
		found.removeElement(here);
		Markup m = new Markup("周边设施", false);
		m.link("返回", BACK);
		m.bold(here.name + "附近" + radius + "米内有" + found.size() + "处设施");
		results(m, found, gc, r);
		return m;
	}

	/** Map menu 设为起点/设为终点: the points set so far and, when both are, the route between them. */
	private Markup guiderPoints(Server.Request r) {
		int[] start = point(r.param("startGcLngLat"));
		if (start == null) {
			start = point(r.param("startGuider"));
		}
		int[] end = point(r.param("endGcLngLat"));
		if (end == null) {
			end = point(r.param("endGuider"));
		}
		Markup m = new Markup("路线规划", false);
		m.link("返回", BACK);
		m.bold("起点：" + (start == null ? "未设定" : data.nearest(start[0], start[1]).name + "附近"));
		m.bold("终点：" + (end == null ? "未设定" : data.nearest(end[0], end[1]).name + "附近"));
		CityData.Route route = null;
		if (start != null && end != null) {
			route = data.route(data.cityAt(start[0], start[1]).name, at("起点", start), at("终点", end));
			for (int i = 0; i < route.steps.size(); i++) {
				m.text((i + 1) + ". " + route.steps.elementAt(i));
			}
			m.text("全程约" + route.meters + "米");
		} else {
			m.text("请在地图上再设定" + (start == null ? "起点" : "终点"));
		}
		m.leftMenu("后退", BACK);
		m.rightMenu("在地图上显示", SHOW_MAP, "GET");
		m.postfield(m.hidden(entry(r)), "entry");
		echoRoute(m, r, new String[] {"car", "bus", "startFirst", "endFirst"});
		if (start != null) {
			m.postfield(m.hidden(start[0] + "," + start[1]), "startGuider");
		}
		if (end != null) {
			m.postfield(m.hidden(end[0] + "," + end[1]), "endGuider");
		}
		if (route != null) {
			line(m, route);
		} else if (start != null) {
			m.poi("起点", start[0], start[1]); // a lone plain poi: the client centres the map on it
		} else if (end != null) {
			m.poi("终点", end[0], end[1]);
		}
		return m;
	}

	/** WGS-84 to China's GCJ-02 grid, in degrees {lon, lat}; unchanged outside China. */
	static double[] gcj(double lon, double lat) {
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] {lon, lat};
		}
		double a = 6378245.0;
		double ee = 0.00669342162296594323;
		double x = lon - 105.0;
		double y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] {lon + dLon, lat + dLat};
	}
}
