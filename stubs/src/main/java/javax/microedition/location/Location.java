/*
 * Stand-in for the JSR-179 Location API class of the same name: one position fix
 * (coordinates, speed in m/s, course in degrees) read from the stand-in's track file.
 */
package javax.microedition.location;

public class Location {

	private final QualifiedCoordinates coordinates;
	private final float speed;
	private final float course;
	private final long timestamp;

	protected Location(QualifiedCoordinates coordinates, float speed, float course, long timestamp) {
		this.coordinates = coordinates;
		this.speed = speed;
		this.course = course;
		this.timestamp = timestamp;
	}

	public boolean isValid() {
		return coordinates != null;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}

	public float getSpeed() {
		return speed;
	}

	public float getCourse() {
		return course;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
