package unnamed;

import java.util.Vector;

/**
 * A page request sent over a one-shot MIDP HTTP connection instead of the keep-alive socket.
 */
public final class StreamRequest extends SearchTask {

	public StreamRequest(String url, String method, Vector paramNames, Vector paramValues, long startTime) {
		super(url, method, paramNames, paramValues, startTime);
		requestType = 0;
	}
}
