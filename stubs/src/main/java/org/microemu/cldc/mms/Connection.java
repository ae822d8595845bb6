/*
 * Stand-in for a device's MMS transport (JSR-205), found by MicroEmulator's Connector for
 * "mms://" URLs. Connector.open("mms://<number>[:<application id>]") gives a
 * MessageConnection whose send() writes the message into a new folder under the folder
 * named by the system property "stub.mms.outbox" (default: "mms-outbox" in the working
 * directory): message.txt with the address, subject and parts, and each part's contents
 * in a file named by its content location (else its content id).
 */
package org.microemu.cldc.mms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {

	public static final String OUTBOX_PROPERTY = "stub.mms.outbox";

	private static int sent = 0;

	public javax.microedition.io.Connection open(String name) throws IOException {
		return new Outbox(name);
	}

	static synchronized File nextFolder() throws IOException {
		String base = System.getProperty(OUTBOX_PROPERTY, "mms-outbox");
		File dir;
		do {
			sent++;
			dir = new File(base, System.currentTimeMillis() + "-" + sent);
		} while (dir.exists());
		if (!dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return dir;
	}

	private static final class Outbox implements MessageConnection {
		private final String address;
		private boolean closed = false;

		Outbox(String address) {
			this.address = address;
		}

		public Message newMessage(String type) {
			return newMessage(type, address);
		}

		public Message newMessage(String type, String address) {
			if (!MULTIPART_MESSAGE.equals(type)) {
				throw new IllegalArgumentException("the stand-in sends multipart messages only");
			}
			Mms m = new Mms();
			m.setAddress(address);
			return m;
		}

		public void send(Message message) throws IOException {
			if (closed) {
				throw new IOException("connection closed");
			}
			if (message == null || message.getAddress() == null) {
				throw new IllegalArgumentException("no address");
			}
			MultipartMessage mms = (MultipartMessage) message;
			File dir = nextFolder();
			StringBuffer text = new StringBuffer();
			text.append("To: ").append(mms.getAddress()).append('\n');
			text.append("Subject: ").append(mms.getSubject() == null ? "" : mms.getSubject()).append('\n');
			MessagePart[] parts = mms.getMessageParts();
			for (int i = 0; i < parts.length; i++) {
				String file = parts[i].getContentLocation() != null ? parts[i].getContentLocation() : parts[i].getContentID();
				text.append("Part: ").append(file).append(' ').append(parts[i].getMIMEType())
						.append(' ').append(parts[i].getLength()).append(" bytes\n");
				// Unlike a real device, nothing is transmitted: only the file name of each part's
				// location is kept, so parts with equal names overwrite each other in the folder.
				write(new File(dir, new File(file).getName()), parts[i].getContent());
			}
			write(new File(dir, "message.txt"), text.toString().getBytes("UTF-8"));
		}

		public void close() {
			closed = true;
		}

		private static void write(File f, byte[] bytes) throws IOException {
			OutputStream out = new FileOutputStream(f);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		}
	}

	private static final class Mms implements MultipartMessage {
		private String address;
		private String subject;
		private final Vector parts = new Vector();

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		/**
		 * This stub accepts every part and always returns true, with no size limit; under JSR-205
		 * an oversized message makes addMessagePart throw SizeExceededException.
		 */
		public boolean addMessagePart(MessagePart part) {
			parts.addElement(part);
			return true;
		}

		public MessagePart[] getMessageParts() {
			MessagePart[] a = new MessagePart[parts.size()];
			parts.copyInto(a);
			return a;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getSubject() {
			return subject;
		}
	}
}
