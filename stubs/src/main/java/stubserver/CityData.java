// Stand-in for the map/portal client's real server: the data its searches run over, read from the
// data file (stubs/city.txt, format described at its top), with distances, nearest places, bus
// routes over the bus lines' stops and road crossings computed from the road polylines.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

final class CityData {

	static final class City {
		String name;
		String province;
		int lon;
		int lat;
	}

	static final class Place {
		String city;
		String name;
		String kind;
		int lon;
		int lat;
		String address;
	}

	static final class Line {
		String city;
		String name;
		Vector stops = new Vector(); // Place
	}

	static final class Road {
		String city;
		String name;
		int[] lon;
		int[] lat;
	}

	/** A planned route: its vertices (Place, named or not), the steps in words, by bus or on foot. */
	static final class Route {
		Vector points = new Vector();
		Vector steps = new Vector();
		boolean byBus;
		int meters;
	}

	String version = "";
	String downloadPath = "";
	int[] bounds = {0, 0, 0, 0};
	Vector cities = new Vector();
	Vector places = new Vector();
	Vector lines = new Vector();
	Vector roads = new Vector();

	CityData(File file) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String s;
			while ((s = in.readLine()) != null) {
				s = s.trim();
				if (s.length() == 0 || s.charAt(0) == '#') {
					continue;
				}
				String[] f = split(s, '|');
				if ("version".equals(f[0])) {
					version = f[1];
					downloadPath = f[2];
				} else if ("bounds".equals(f[0])) {
					for (int i = 0; i < 4; i++) {
						bounds[i] = Integer.parseInt(f[i + 1]);
					}
				} else if ("city".equals(f[0])) {
					City c = new City();
					c.name = f[1];
					c.province = f[2];
					c.lon = Integer.parseInt(f[3]);
					c.lat = Integer.parseInt(f[4]);
					cities.addElement(c);
				} else if ("place".equals(f[0])) {
					Place p = new Place();
					p.city = f[1];
					p.name = f[2];
					p.kind = f[3];
					p.lon = Integer.parseInt(f[4]);
					p.lat = Integer.parseInt(f[5]);
					p.address = f[6];
					places.addElement(p);
				} else if ("line".equals(f[0])) {
					Line l = new Line();
					l.city = f[1];
					l.name = f[2];
					String[] stops = split(f[3], ',');
					for (int i = 0; i < stops.length; i++) {
						Place p = place(l.city, stops[i]);
						if (p == null) {
							throw new IOException("line " + l.name + ": no place " + stops[i]);
						}
						l.stops.addElement(p);
					}
					lines.addElement(l);
				} else if ("road".equals(f[0])) {
					Road r = new Road();
					r.city = f[1];
					r.name = f[2];
					String[] pts = split(f[3], ' ');
					r.lon = new int[pts.length];
					r.lat = new int[pts.length];
					for (int i = 0; i < pts.length; i++) {
						String[] xy = split(pts[i], ',');
						r.lon[i] = Integer.parseInt(xy[0]);
						r.lat[i] = Integer.parseInt(xy[1]);
					}
					roads.addElement(r);
				}
			}
		} finally {
			in.close();
		}
	}

	static String[] split(String s, char c) {
		Vector v = new Vector();
		int from = 0;
		int i;
		while ((i = s.indexOf(c, from)) != -1) {
			if (i > from || c != ' ') {
				v.addElement(s.substring(from, i).trim());
			}
			from = i + 1;
		}
		v.addElement(s.substring(from).trim());
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	City city(String name) {
		for (int i = 0; i < cities.size(); i++) {
			City c = (City) cities.elementAt(i);
			if (c.name.equals(name)) {
				return c;
			}
		}
		return (City) cities.elementAt(0);
	}

	Place place(String city, String name) {
		for (int i = 0; i < places.size(); i++) {
			Place p = (Place) places.elementAt(i);
			if (p.city.equals(city) && p.name.equals(name)) {
				return p;
			}
		}
		return null;
	}

	/** The place of the city named exactly so, else the first whose name contains the text. */
	Place findPlace(String city, String text) {
		Place p = place(city, text);
		for (int i = 0; p == null && i < places.size(); i++) {
			Place q = (Place) places.elementAt(i);
			if (q.city.equals(city) && q.name.indexOf(text) != -1) {
				p = q;
			}
		}
		return p;
	}

	/** Distance in metres between two points in 1e-5 degrees. */
	static int meters(int lon1, int lat1, int lon2, int lat2) {
		double k = Math.cos((lat1 + lat2) / 2 / 100000.0 * Math.PI / 180);
		double dx = (lon2 - lon1) * k;
		double dy = lat2 - lat1;
		return (int) (Math.sqrt(dx * dx + dy * dy) * 1.11195);
	}

	/** The place nearest the point, in any city. */
	Place nearest(int lon, int lat) {
		Place best = null;
		int bestD = Integer.MAX_VALUE;
		for (int i = 0; i < places.size(); i++) {
			Place p = (Place) places.elementAt(i);
			int d = meters(lon, lat, p.lon, p.lat);
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}

	/** The city whose centre is nearest the point. */
	City cityAt(int lon, int lat) {
		City best = null;
		int bestD = Integer.MAX_VALUE;
		for (int i = 0; i < cities.size(); i++) {
			City c = (City) cities.elementAt(i);
			int d = meters(lon, lat, c.lon, c.lat);
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		return best;
	}

	/**
	 * Places of the city whose name or kind contains the keyword ("" matches all) within radius
	 * metres of the point (radius 0: no limit), nearest first.
	 */
	Vector search(String city, String keyword, int lon, int lat, int radius) {
		Vector found = new Vector();
		Vector dist = new Vector();
		for (int i = 0; i < places.size(); i++) {
			Place p = (Place) places.elementAt(i);
			if (!p.city.equals(city) || (p.name.indexOf(keyword) == -1 && p.kind.indexOf(keyword) == -1)) {
				continue;
			}
			int d = meters(lon, lat, p.lon, p.lat);
			if (radius > 0 && d > radius) {
				continue;
			}
			int j = 0;
			while (j < dist.size() && ((Integer) dist.elementAt(j)).intValue() <= d) {
				j++;
			}
			found.insertElementAt(p, j);
			dist.insertElementAt(new Integer(d), j);
		}
		return found;
	}

	Vector linesNamed(String city, String text) {
		Vector v = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			Line l = (Line) lines.elementAt(i);
			if (l.city.equals(city) && l.name.indexOf(text) != -1) {
				v.addElement(l);
			}
		}
		return v;
	}

	Vector linesAt(Place stop) {
		Vector v = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			Line l = (Line) lines.elementAt(i);
			if (l.stops.contains(stop)) {
				v.addElement(l);
			}
		}
		return v;
	}

	/** Bus stops of the city whose name contains the text. */
	Vector stopsNamed(String city, String text) {
		Vector v = new Vector();
		for (int i = 0; i < places.size(); i++) {
			Place p = (Place) places.elementAt(i);
			if (p.city.equals(city) && p.name.indexOf(text) != -1 && linesAt(p).size() > 0) {
				v.addElement(p);
			}
		}
		return v;
	}

	private Place nearestStop(String city, int lon, int lat) {
		Place best = null;
		int bestD = Integer.MAX_VALUE;
		for (int i = 0; i < lines.size(); i++) {
			Line l = (Line) lines.elementAt(i);
			for (int j = 0; l.city.equals(city) && j < l.stops.size(); j++) {
				Place p = (Place) l.stops.elementAt(j);
				int d = meters(lon, lat, p.lon, p.lat);
				if (d < bestD) {
					bestD = d;
					best = p;
				}
			}
		}
		return best;
	}

	/**
	 * The route from one point to another in the city: on foot to the nearest stop, by bus over the
	 * lines' stops (shortest in metres), on foot to the end; on foot all the way when no bus fits.
	 */
	Route route(String city, Place from, Place to) {
		Route r = new Route();
		Place a = nearestStop(city, from.lon, from.lat);
		Place b = nearestStop(city, to.lon, to.lat);
		Vector path = (a == null || b == null || a == b) ? null : shortestPath(city, a, b);
		int direct = meters(from.lon, from.lat, to.lon, to.lat);
		if (path == null || meters(from.lon, from.lat, a.lon, a.lat) + meters(b.lon, b.lat, to.lon, to.lat) > direct) {
			r.points.addElement(from);
			r.points.addElement(to);
			r.steps.addElement("从" + from.name + "步行" + direct + "米到" + to.name);
			r.meters = direct;
			return r;
		}
		r.byBus = true;
		if (from != a) {
			r.points.addElement(from);
			r.steps.addElement("从" + from.name + "步行" + meters(from.lon, from.lat, a.lon, a.lat) + "米到" + a.name + "站");
		}
		int i = 0;
		while (i < path.size() - 1) {
			// the line that rides the most stops from here on
			Line best = null;
			int bestN = 0;
			for (int k = 0; k < lines.size(); k++) {
				Line l = (Line) lines.elementAt(k);
				int n = 0;
				while (i + n < path.size() - 1 && adjacent(l, (Place) path.elementAt(i + n), (Place) path.elementAt(i + n + 1))) {
					n++;
				}
				if (n > bestN) {
					bestN = n;
					best = l;
				}
			}
			Place on = (Place) path.elementAt(i);
			Place off = (Place) path.elementAt(i + bestN);
			r.steps.addElement((i == 0 ? "在" : "换乘，在") + on.name + "站乘" + best.name + "，坐" + bestN + "站到" + off.name + "站");
			i += bestN;
		}
		for (int k = 0; k < path.size(); k++) {
			r.points.addElement(path.elementAt(k));
		}
		if (to != b) {
			r.steps.addElement("下车后步行" + meters(b.lon, b.lat, to.lon, to.lat) + "米到" + to.name);
			r.points.addElement(to);
		}
		for (int k = 1; k < r.points.size(); k++) {
			Place p = (Place) r.points.elementAt(k - 1);
			Place q = (Place) r.points.elementAt(k);
			r.meters += meters(p.lon, p.lat, q.lon, q.lat);
		}
		return r;
	}

	private static boolean adjacent(Line l, Place p, Place q) {
		int i = l.stops.indexOf(p);
		int j = l.stops.indexOf(q);
		return i != -1 && j != -1 && (i - j == 1 || j - i == 1);
	}

	/** Dijkstra over the city's stops, neighbours being consecutive stops of a line. */
	private Vector shortestPath(String city, Place from, Place to) {
		Hashtable dist = new Hashtable();
		Hashtable prev = new Hashtable();
		Vector open = new Vector();
		dist.put(from, new Integer(0));
		open.addElement(from);
		while (!open.isEmpty()) {
			Place u = null;
			int du = Integer.MAX_VALUE;
			for (int i = 0; i < open.size(); i++) {
				Place p = (Place) open.elementAt(i);
				int d = ((Integer) dist.get(p)).intValue();
				if (d < du) {
					du = d;
					u = p;
				}
			}
			open.removeElement(u);
			if (u == to) {
				break;
			}
			for (int i = 0; i < lines.size(); i++) {
				Line l = (Line) lines.elementAt(i);
				int k = l.stops.indexOf(u);
				if (!l.city.equals(city) || k == -1) {
					continue;
				}
				for (int n = k - 1; n <= k + 1; n += 2) {
					if (n < 0 || n >= l.stops.size()) {
						continue;
					}
					Place v = (Place) l.stops.elementAt(n);
					int dv = du + meters(u.lon, u.lat, v.lon, v.lat);
					Integer old = (Integer) dist.get(v);
					if (old == null || dv < old.intValue()) {
						if (old == null) {
							open.addElement(v);
						}
						dist.put(v, new Integer(dv));
						prev.put(v, u);
					}
				}
			}
		}
		if (!prev.containsKey(to)) {
			return null;
		}
		Vector path = new Vector();
		for (Place p = to; p != null; p = (Place) prev.get(p)) {
			path.insertElementAt(p, 0);
		}
		return path;
	}

	/** Crossings of the city's roads named with text1 and text2: unnamed Places at the crossing points. */
	Vector crossings(String city, String text1, String text2) {
		Vector v = new Vector();
		for (int i = 0; i < roads.size(); i++) {
			Road r = (Road) roads.elementAt(i);
			for (int j = 0; j < roads.size(); j++) {
				Road s = (Road) roads.elementAt(j);
				if (r == s || !r.city.equals(city) || !s.city.equals(city)
						|| r.name.indexOf(text1) == -1 || s.name.indexOf(text2) == -1) {
					continue;
				}
				for (int a = 0; a < r.lon.length - 1; a++) {
					for (int b = 0; b < s.lon.length - 1; b++) {
						Place p = intersect(r, a, s, b);
						if (p != null && !contains(v, p)) {
							p.city = city;
							p.name = r.name + "与" + s.name + "交叉口";
							p.kind = "路口";
							Place near = nearest(p.lon, p.lat);
							p.address = near == null ? "" : near.name + "附近";
							v.addElement(p);
						}
					}
				}
			}
		}
		return v;
	}

	private static boolean contains(Vector v, Place p) {
		for (int i = 0; i < v.size(); i++) {
			Place q = (Place) v.elementAt(i);
			if (q.lon == p.lon && q.lat == p.lat) {
				return true;
			}
		}
		return false;
	}

	private static Place intersect(Road r, int a, Road s, int b) {
		double x1 = r.lon[a], y1 = r.lat[a], x2 = r.lon[a + 1], y2 = r.lat[a + 1];
		double x3 = s.lon[b], y3 = s.lat[b], x4 = s.lon[b + 1], y4 = s.lat[b + 1];
		double den = (x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3);
		if (den == 0) {
			return null;
		}
		double t = ((x3 - x1) * (y4 - y3) - (y3 - y1) * (x4 - x3)) / den;
		double u = ((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1)) / den;
		if (t < 0 || t > 1 || u < 0 || u > 1) {
			return null;
		}
		Place p = new Place();
		p.lon = (int) Math.round(x1 + t * (x2 - x1));
		p.lat = (int) Math.round(y1 + t * (y2 - y1));
		return p;
	}
}
