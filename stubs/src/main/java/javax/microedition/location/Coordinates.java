/*
 * Stand-in for the JSR-179 Location API class of the same name, for compiling and running
 * the suite on a host without JSR-179. Holds a latitude and longitude in degrees.
 */
package javax.microedition.location;

public class Coordinates {

	private double latitude;
	private double longitude;
	private float altitude;

	public Coordinates(double latitude, double longitude, float altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAltitude() {
		return altitude;
	}
}
