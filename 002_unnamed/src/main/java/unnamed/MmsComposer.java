package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZOutputStream;

/**
 * 地图彩信: 把当前地图画面作为彩信发送到用户输入的号码
 */
public final class MmsComposer extends Form implements CommandListener, Runnable {

	private final MapCanvas map;
	private final Image picture;
	private final TextField numberField;
	private final Command sendCommand;
	private final Command backCommand;

	public MmsComposer(MapCanvas map) {
		super("\u53d1\u9001\u5730\u56fe\u5f69\u4fe1");
		this.map = map;
		// 不可变的副本供ImageItem显示
		Image view = map.captureView();
		int[] rgb = new int[view.getWidth() * view.getHeight()];
		view.getRGB(rgb, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
		// The false argument means any alpha in the captured pixels is ignored.
		picture = Image.createRGBImage(rgb, view.getWidth(), view.getHeight(), false);
		append(new ImageItem(null, picture, ImageItem.LAYOUT_CENTER, "\u5730\u56fe"));
		numberField = new TextField("\u5bf9\u65b9\u53f7\u7801", "", 20, TextField.PHONENUMBER);
		append(numberField);
		sendCommand = new Command("\u53d1\u9001", Command.OK, 1);
		backCommand = new Command("\u540e\u9000", Command.BACK, 1);
		addCommand(sendCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			AppConfig.display.setCurrent(map);
		} else if (c == sendCommand) {
			if (numberField.getString().trim().length() == 0) {
				showAlert("\u8bf7\u8f93\u5165\u5bf9\u65b9\u53f7\u7801", AlertType.WARNING, this);
				return;
			}
			// This stops a second press from starting another sending thread; run adds Send back
			// only on failure.
			removeCommand(sendCommand);
			Alert wait = new Alert("\u63d0\u793a\u4fe1\u606f", "\u6b63\u5728\u53d1\u9001...", null, AlertType.INFO);
			// The wait alert stays up until run replaces it with a result alert.
			wait.setTimeout(Alert.FOREVER);
			AppConfig.display.setCurrent(wait);
			new Thread(this).start();
		}
	}

	/** 发送线程 */
	public final void run() {
		MessageConnection conn = null;
		try {
			// The number is read on the sending thread and trimmed, as it was when checked.
			String address = "mms://" + numberField.getString().trim();
			conn = (MessageConnection) Connector.open(address);
			MultipartMessage mms = (MultipartMessage) conn.newMessage(MessageConnection.MULTIPART_MESSAGE);
			mms.setSubject("\u5730\u56fe");
			mms.addMessagePart(new MessagePart(encodePng(picture), "image/png", "map", "map.png", null));
			conn.send(mms);
			showAlert("\u5f69\u4fe1\u5df2\u53d1\u9001", AlertType.CONFIRMATION, map);
		} catch (Exception e) {
			addCommand(sendCommand);
			showAlert("\u5f69\u4fe1\u53d1\u9001\u5931\u8d25: " + e.getMessage(), AlertType.ERROR, this);
		} finally {
			// conn stays null if open failed; errors on close are ignored.
			if (conn != null) {
				try {
					conn.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static void showAlert(String text, AlertType type, Displayable next) {
		Alert alert = new Alert("\u63d0\u793a\u4fe1\u606f", text, null, type);
		// Shows for two seconds, then next is displayed.
		alert.setTimeout(2000);
		AppConfig.display.setCurrent(alert, next);
	}

	/** 图像编码为PNG (RGB, 8位, zlib压缩) */
	static byte[] encodePng(Image img) throws IOException {
		int w = img.getWidth();
		int h = img.getHeight();
		int[] row = new int[w];
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		ZOutputStream z = new ZOutputStream(raw, JZlib.Z_BEST_COMPRESSION);
		// Each scanline is a filter byte plus 3 bytes per pixel, so a 240 px row takes 721 bytes.
		byte[] line = new byte[1 + w * 3];
		for (int y = 0; y < h; y++) {
			img.getRGB(row, 0, w, 0, y, w, 1);
			// Filter type 0 stores the row's bytes unchanged.
			line[0] = 0;
			for (int x = 0; x < w; x++) {
				// getRGB gives 0xAARRGGBB; the shifts and casts keep red, green and blue and drop
				// alpha.
				line[1 + x * 3] = (byte) (row[x] >> 16);
				line[2 + x * 3] = (byte) (row[x] >> 8);
				line[3 + x * 3] = (byte) row[x];
			}
			z.write(line, 0, line.length);
		}
		// finish completes the deflate stream, so raw holds whole zlib data for IDAT.
		z.finish();
		z.close();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		// Bytes 10 to 12 stay 0: deflate compression, standard filtering, no interlace.
		byte[] header = new byte[13];
		putInt(header, 0, w);
		putInt(header, 4, h);
		header[8] = 8; // 位深
		header[9] = 2; // RGB
		writeChunk(png, "IHDR", header);
		writeChunk(png, "IDAT", raw.toByteArray());
		writeChunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] head = new byte[8];
		putInt(head, 0, data.length);
		for (int i = 0; i < 4; i++) {
			head[4 + i] = (byte) type.charAt(i);
		}
		out.write(head, 0, 8);
		out.write(data, 0, data.length);
		// The CRC covers type and data but not the length. It starts at all ones and is inverted
		// at the end, as PNG requires.
		int crc = crc(0xFFFFFFFF, head, 4, 4);
		crc = crc(crc, data, 0, data.length) ^ 0xFFFFFFFF;
		byte[] tail = new byte[4];
		putInt(tail, 0, crc);
		out.write(tail, 0, 4);
	}

	private static int[] crcTable = null;

	private static int crc(int crc, byte[] b, int off, int len) {
		// The table is built on first use; concurrent first calls would build identical tables.
		if (crcTable == null) {
			int[] table = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					// 0xEDB88320 is the bit-reversed CRC-32 polynomial.
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				}
				table[n] = c;
			}
			crcTable = table;
		}
		for (int i = off; i < off + len; i++) {
			// b[i] is sign-extended, but masking with 0xFF keeps the index in 0..255.
			crc = crcTable[(crc ^ b[i]) & 0xFF] ^ (crc >>> 8);
		}
		return crc;
	}

	private static void putInt(byte[] b, int off, int v) {
		// Big-endian, most significant byte first, as PNG lengths and sizes require.
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
