/*
 * Maps the string keys "0" to "14" to fixed distance labels from 100m to 1000km, and steps an
 * index up or down without leaving that range.
 */
package unnamed;

import java.util.Hashtable;

public final class DistanceTable {
	
	private static Hashtable distanceLabels = null;

	private DistanceTable() {
	}

	
	static {
distanceLabels = new Hashtable(15);

		distanceLabels.put("0", "100m");
		distanceLabels.put("1", "200m");
		distanceLabels.put("2", "250m");
		distanceLabels.put("3", "500m");
		distanceLabels.put("4", "1km");
		distanceLabels.put("5", "2km");
		distanceLabels.put("6", "5km");
		distanceLabels.put("7", "10km");
		distanceLabels.put("8", "20km");
		distanceLabels.put("9", "50km");
		distanceLabels.put("10", "100km");
		distanceLabels.put("11", "200km");
		distanceLabels.put("12", "250km");
		distanceLabels.put("13", "500km");
		distanceLabels.put("14", "1000km");
		int[] distances = new int[] {20000, 25000, 50000, 100000, 200000, 500000, 1000000,
				2000000, 5000000, 10000000, 20000000, 25000000, 50000000, 100000000};
	}
	
	/**
	 * Keys are decimal strings, so index 4 must be passed as "4" to get "1km"; any key outside "0"
	 * to "14" yields "NAN".
	 */
	public static String getDistanceLabel(final String distanceKey) {
		String label = "NAN";
		if (distanceLabels.containsKey(distanceKey)) {
			label = (String)distanceLabels.get(distanceKey);
		}
		return label;
	}
	
/**
 * Clamps at 14, the highest key: 13 gives 14, while 14 or more comes back unchanged.
 */
public static int nextIndex(final int currentIndex) {
		if (currentIndex >= 14) {
			return currentIndex;
		} 
		return currentIndex + 1;
	}
	/**
	 * Clamps at 0: 1 gives 0, while 0 or less comes back unchanged.
	 */
	public static int previousIndex(final int currentIndex) {
	if (currentIndex <= 0) {
			return currentIndex;
	}
		return currentIndex - 1;
	}
	
}
