/*
 * Converts a longitude/latitude pair to and from comma text; decode splits at the first comma and
 * trims each side before parsing.
 */
package unnamed;

/**
 * 与坐标纠偏服务交换的坐标对文本: "经度,纬度", 单位为度 x 100000
 */
public final class CoordinateCodec {

	private CoordinateCodec() {
	}

	public static String encode(int lng, int lat) {
		return String.valueOf(lng) + "," + String.valueOf(lat);
	}

	/**
	 * @return {经度, 纬度}
	 * @throws NumberFormatException 文本不是坐标对
	 */
	public static int[] decode(String text) {
		int comma = text.indexOf(',');
		// A missing comma raises the same NumberFormatException as a non-numeric side.
		if (comma == -1) {
			throw new NumberFormatException(text);
		}
		return new int[] {Integer.parseInt(text.substring(0, comma).trim()),
				Integer.parseInt(text.substring(comma + 1).trim())};
	}
}
