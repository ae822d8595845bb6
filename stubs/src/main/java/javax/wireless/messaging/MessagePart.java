/*
 * Stand-in for the JSR-205 Wireless Messaging API class of the same name: one part of an
 * MMS (contents, MIME type, content id, content location, encoding).
 */
package javax.wireless.messaging;

public class MessagePart {

	private final byte[] contents;
	private final String mimeType;
	private final String contentId;
	private final String contentLocation;
	private final String encoding;

	public MessagePart(byte[] contents, String mimeType, String contentId, String contentLocation, String encoding)
			throws SizeExceededException {
		if (contents == null || mimeType == null || contentId == null) {
			throw new IllegalArgumentException("contents, MIME type and content id are required");
		}
		this.contents = contents;
		this.mimeType = mimeType;
		this.contentId = contentId;
		this.contentLocation = contentLocation;
		this.encoding = encoding;
	}

	public byte[] getContent() {
		return contents;
	}

	public int getLength() {
		return contents.length;
	}

	public String getMIMEType() {
		return mimeType;
	}

	public String getContentID() {
		return contentId;
	}

	public String getContentLocation() {
		return contentLocation;
	}

	public String getEncoding() {
		return encoding;
	}
}
