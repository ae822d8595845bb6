package unnamed;

import java.util.Vector;

/**
 * 地图上的折线 (map-line)
 */
public final class MapLine {

	/** 折线节点, GeoPoint */
	public Vector points = new Vector();

	/** 线型: "real" 实线, "broken" 虚线 */
	public String style = "real";
}
