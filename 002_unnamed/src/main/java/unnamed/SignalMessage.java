package unnamed;

import java.util.Vector;

/**
 * A request queued in order behind others of its kind, without flushing them.
 */
public abstract class SignalMessage extends NetworkRequest {

	public SignalMessage(String url, String method, Vector paramNames, Vector paramValues, long startTime) {
		super(url, method, paramNames, paramValues, startTime);
	}
}
