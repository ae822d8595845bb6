/*
 * Names the four GPS tags and turns a latitude or longitude held as three fractions into one
 * signed integer.
 */
package unnamed;

/**
 * EXIF的GPS目录. 纬度(2)与经度(4)的描述为整数: 度 x 100000, 南纬西经为负
 */
public final class GpsSection extends Directory {

	public static final int TAG_LATITUDE_REF = 1;
	public static final int TAG_LATITUDE = 2;
	public static final int TAG_LONGITUDE_REF = 3;
	public static final int TAG_LONGITUDE = 4;

	public GpsSection() {
	}

	public final String getName() {
		return "GPS";
	}

	public final String getTagName(int tagType) {
		switch (tagType) {
		case TAG_LATITUDE_REF:
			return "GPS Latitude Ref";
		case TAG_LATITUDE:
			return "GPS Latitude";
		case TAG_LONGITUDE_REF:
			return "GPS Longitude Ref";
		case TAG_LONGITUDE:
			return "GPS Longitude";
		default:
			return super.getTagName(tagType);
		}
	}

	public final String getDescription(int tagType) {
		if (tagType == TAG_LATITUDE || tagType == TAG_LONGITUDE) {
			Object o = getObject(tagType);
			if (o instanceof Fraction[] && ((Fraction[]) o).length == 3) {
				Fraction[] dms = (Fraction[]) o;
				// Degrees, minutes and seconds are combined, so 30°30'0" gives 30.5 and then
				// 3050000; the added 0.5 rounds to nearest.
				double degrees = dms[0].toDouble() + dms[1].toDouble() / 60 + dms[2].toDouble() / 3600;
				int value = (int) (degrees * 100000 + 0.5);
				// The reference tag is numbered one below its value tag (1 for 2, 3 for 4).
				Object ref = getObject(tagType - 1);
				if (ref != null && ("S".equals(ref.toString()) || "W".equals(ref.toString()))) {
					value = -value;
				}
				return String.valueOf(value);
			}
		}
		// Other tags, and values not held as three fractions, use the generic text.
		return super.getDescription(tagType);
	}
}
