/*
 * Stand-in for the JSR-179 Location API interface of the same name: receives the fixes
 * and state changes of the stand-in LocationProvider.
 */
package javax.microedition.location;

public interface LocationListener {

	void locationUpdated(LocationProvider provider, Location location);

	void providerStateChanged(LocationProvider provider, int newState);
}
