/*
 * Stand-in for the JSR-120/205 Wireless Messaging API interface of the same name. The
 * stand-in connection (opened as "mms://<number>" through org.microemu.cldc.mms.Connection)
 * creates multipart messages and writes each sent message to a folder, see there.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";
	String BINARY_MESSAGE = "binary";
	String MULTIPART_MESSAGE = "multipart";

	Message newMessage(String type);

	Message newMessage(String type, String address);

	void send(Message message) throws IOException;
}
