/*
 * Stand-in for the JSR-205 Wireless Messaging API exception of the same name.
 */
package javax.wireless.messaging;

import java.io.IOException;

public class SizeExceededException extends IOException {

	public SizeExceededException(String message) {
		super(message);
	}
}
