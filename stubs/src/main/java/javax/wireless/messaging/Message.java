/*
 * Stand-in for the JSR-120/205 Wireless Messaging API interface of the same name: a message
 * with an address, sent through the stand-in MessageConnection.
 */
package javax.wireless.messaging;

import java.util.Date;

public interface Message {

	String getAddress();

	void setAddress(String address);

	Date getTimestamp();
}
