/*
 * Stand-in for the JSR-205 Wireless Messaging API interface of the same name: an MMS with
 * a subject and parts.
 */
package javax.wireless.messaging;

public interface MultipartMessage extends Message {

	boolean addMessagePart(MessagePart part) throws SizeExceededException;

	MessagePart[] getMessageParts();

	void setSubject(String subject);

	String getSubject();
}
