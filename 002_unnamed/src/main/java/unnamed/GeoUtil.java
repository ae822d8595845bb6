/*
 * Converts map coordinates to decimal tile keys and back, and derives request paths, in-tile pixel
 * offsets, neighbour keys and screen positions, all by splitting or rebuilding the key.
 */
package unnamed;

/**
 * 地图瓦片计算. 坐标单位为度 x 100000, 瓦片边长200像素.
 * 瓦片键 = zoom * 10^12 + (列号 + 500000) * 10^6 + (行号 + 500000), 列号 = x / S, 行号 = y / S (向下取整)
 * (加500000使地图边缘外的负行列号也能编码),
 * S 为该级别一块瓦片覆盖的坐标单位 (比例尺40像素 = DistanceTable标注).
 */
public final class GeoUtil {

	private static final int[] SCALES = {500, 1000, 1250, 2500, 5000, 10000, 25000, 50000, 100000,
			250000, 500000, 1000000, 1250000, 2500000, 5000000};

	private static final long ZOOM_FACTOR = 1000000000000L;
	private static final long COLUMN_FACTOR = 1000000L;
	private static final int INDEX_OFFSET = 500000;

	private GeoUtil() {
	}

	/** 一块200像素瓦片覆盖的坐标单位 */
	public static int scaleFor(int z) {
		return SCALES[z];
	}

	/** 包含点(x, y)的瓦片键 */
	public static String tileKey(int x, int y, int z) {
		return key(z, floor(x, SCALES[z]), floor(y, SCALES[z]));
	}

	/** 向下取整的 a / s (s > 0), 负坐标也落在所在的瓦片 */
	private static int floor(int a, int s) {
		// Java division truncates toward zero, so negatives subtract s - 1 first: floor(-1, 500) =
		// -500 / 500 = -1, not 0.
		return (a < 0 ? a - s + 1 : a) / s;
	}

	private static String key(int z, int tx, int ty) {
		// The long factors keep the sum from overflowing int. For z 2, column 3 and row -1 the key
		// is 2000000000000 + 500003000000 + 499999 = 2500003499999.
		return String.valueOf(z * ZOOM_FACTOR + (tx + INDEX_OFFSET) * COLUMN_FACTOR + ty + INDEX_OFFSET);
	}

	/** 瓦片的 {西边x, 北边y, zoom} */
	public static int[] parseCoords(String key) {
		int[] t = split(key);
		int s = SCALES[t[0]];
		// Rows count northward, so a tile's north edge is (row + 1) * s.
		return new int[] {t[1] * s, (t[2] + 1) * s, t[0]};
	}

	/** {zoom, 列号, 行号} */
	private static int[] split(String key) {
		long k = Long.parseLong(key);
		int z = (int) (k / ZOOM_FACTOR);
		k -= z * ZOOM_FACTOR;
		// Removes the zoom part, then takes the column by division and the row by remainder,
		// subtracting the offset from each.
		return new int[] {z, (int) (k / COLUMN_FACTOR) - INDEX_OFFSET, (int) (k % COLUMN_FACTOR) - INDEX_OFFSET};
	}

	/** 瓦片西边到x的像素数 */
	public static int offsetInTileX(int x, int z) {
		int s = SCALES[z];
		// Uses the tile's fraction times 200, in long. With s 500 and x 1250, the tile starts at
		// 1000, so 250 * 200 / 500 = 100 px.
		return (int) ((long) (x - floor(x, s) * s) * 200 / s);
	}

	/** 瓦片北边向下到y的像素数 */
	public static int offsetInTileY(int y, int z) {
		int s = SCALES[z];
		// Measured down from the north edge: with y 1250 and s 500, (3 * 500 - 1250) * 200 / 500 =
		// 100 px.
		return (int) ((long) ((floor(y, s) + 1) * s - y) * 200 / s);
	}

	/** 相隔n块的瓦片键, 方向 0北 1南 2西 3东 */
	public static String neighbor(String key, byte dir, int n) {
		int[] t = split(key);
		if (dir == 0) {
			// North raises the row number because y grows northward.
			t[2] += n;
		} else if (dir == 1) {
			t[2] -= n;
		} else if (dir == 2) {
			t[1] -= n;
		} else {
			t[1] += n;
		}
		return key(t[0], t[1], t[2]);
	}

	/** 瓦片的请求路径 /tile/zoom/列号/行号.png */
	public static String normalize(String key) {
		int[] t = split(key);
		return "/tile/" + t[0] + "/" + t[1] + "/" + t[2] + ".png";
	}

	/** 点p在以centre为中心、半宽halfW半高halfH的屏幕上的位置, y向下 */
	public static GeoPoint projectPoint(GeoPoint centre, int halfW, int halfH, GeoPoint p, int z) {
		GeoPoint ret = new GeoPoint();
		ret.x = halfW + (int) ((long) (p.x - centre.x) * 200 / SCALES[z]);
		// The sign is flipped because map y grows north while screen y grows down.
		ret.y = halfH - (int) ((long) (p.y - centre.y) * 200 / SCALES[z]);
		ret.label = p.label;
		return ret;
	}
}
