/*
 * Stand-in for the JSR-179 Location API class of the same name. It reports positions read
 * from a track file named by the system property "stub.location.track": one fix per line,
 * "longitude latitude [speed-m/s [course-degrees]]" in decimal degrees, blank lines and
 * lines starting with '#' skipped. The fixes are delivered to the listener one per interval
 * (1 s by default), in order, starting over at the end of the file. Without the property,
 * or when the file cannot be read, getInstance returns null (no location device).
 * The suite's GPS check also needs the system property "microedition.location.version".
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class LocationProvider {

	public static final int AVAILABLE = 1;
	public static final int TEMPORARILY_UNAVAILABLE = 2;
	public static final int OUT_OF_SERVICE = 3;

	public static final String TRACK_PROPERTY = "stub.location.track";

	/** double[] {longitude, latitude, speed, course} per fix */
	private final Vector fixes;

	private Thread reporter = null;

	protected LocationProvider(Vector fixes) {
		this.fixes = fixes;
	}

	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		String path = System.getProperty(TRACK_PROPERTY);
		if (path == null || path.length() == 0) {
			return null;
		}
		Vector fixes = new Vector();
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					StringTokenizer st = new StringTokenizer(line, " \t,;");
					double[] fix = new double[4];
					for (int i = 0; i < 4 && st.hasMoreTokens(); i++) {
						fix[i] = Double.parseDouble(st.nextToken());
					}
					fixes.addElement(fix);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} catch (NumberFormatException e) {
			throw new LocationException("bad track file line: " + e.getMessage());
		}
		if (fixes.isEmpty()) {
			return null;
		}
		return new LocationProvider(fixes);
	}

	/**
	 * Starts delivering the track's fixes to listener every interval seconds (-1 or 0: 1 s),
	 * replacing any earlier listener; a null listener stops the delivery.
	 */
	public synchronized void setLocationListener(final LocationListener listener, int interval, int timeout, int maxAge) {
		reporter = null;
		if (listener == null) {
			return;
		}
		final long period = (interval > 0 ? interval : 1) * 1000L;
		final LocationProvider provider = this;
		Thread t = new Thread() {
			public void run() {
				listener.providerStateChanged(provider, AVAILABLE);
				int next = 0;
				while (isCurrent(this)) {
					double[] fix = (double[]) fixes.elementAt(next);
					next = (next + 1) % fixes.size();
					QualifiedCoordinates c = new QualifiedCoordinates(fix[1], fix[0], 0, 10, 10);
					listener.locationUpdated(provider, new Location(c, (float) fix[2], (float) fix[3], System.currentTimeMillis()));
					try {
						Thread.sleep(period);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		reporter = t;
		t.start();
	}

	private synchronized boolean isCurrent(Thread t) {
		return reporter == t;
	}
}
