/*
 * Stand-in for the JSR-179 Location API class of the same name: holds the requested
 * accuracy and features. The stand-in LocationProvider serves any criteria.
 */
package javax.microedition.location;

/**
 * JSR-179 Criteria also has getters for each setting; this stub only stores the values and offers
 * no way to read them back.
 */
public class Criteria {

	public static final int NO_REQUIREMENT = 0;
	public static final int POWER_USAGE_LOW = 1;
	public static final int POWER_USAGE_MEDIUM = 2;
	public static final int POWER_USAGE_HIGH = 3;

	private int horizontalAccuracy = NO_REQUIREMENT;
	private int verticalAccuracy = NO_REQUIREMENT;
	private int preferredResponseTime = NO_REQUIREMENT;
	private int preferredPowerConsumption = NO_REQUIREMENT;
	private boolean costAllowed = true;
	private boolean speedAndCourseRequired = false;
	private boolean altitudeRequired = false;
	private boolean addressInfoRequired = false;

	public Criteria() {
	}

	public void setHorizontalAccuracy(int accuracy) {
		horizontalAccuracy = accuracy;
	}

	public void setVerticalAccuracy(int accuracy) {
		verticalAccuracy = accuracy;
	}

	public void setPreferredResponseTime(int time) {
		preferredResponseTime = time;
	}

	public void setPreferredPowerConsumption(int level) {
		preferredPowerConsumption = level;
	}

	public void setCostAllowed(boolean costAllowed) {
		this.costAllowed = costAllowed;
	}

	public void setSpeedAndCourseRequired(boolean required) {
		speedAndCourseRequired = required;
	}

	public void setAltitudeRequired(boolean required) {
		altitudeRequired = required;
	}

	public void setAddressInfoRequired(boolean required) {
		addressInfoRequired = required;
	}
}
