/*
 * Reads the header segments of a JPEG stream in the constructor, stopping at start-of-scan or
 * end-of-image. Each segment's payload is stored under its marker in sectionIndex, so repeated
 * markers such as several APP segments keep their file order in one Vector. A stream that ends
 * early keeps the segments read so far. Other I/O failures become IllegalArgumentException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 读取JPEG文件头部的各段 (到图像数据SOS为止)
 */
public final class BufferedStreamReader {

	/** 各段内容: 标记字节(Byte) 到 段数据(byte[])的Vector */
	public static final class SegmentIndex {
		/**
		 * Keys are markers boxed as signed bytes, e.g. 0xE1 is stored as Byte -31.
		 */
		public final Hashtable sections = new Hashtable();
	}

	public final SegmentIndex sectionIndex = new SegmentIndex();

	/**
	 * @throws IllegalArgumentException 不是JPEG文件
	 */
	public BufferedStreamReader(InputStream in) {
		DataInputStream din = new DataInputStream(in);
		try {
			if (din.readUnsignedByte() != 0xFF || din.readUnsignedByte() != 0xD8) {
				throw new IllegalArgumentException("not a JPEG file");
			}
			while (true) {
				int marker = din.readUnsignedByte();
				if (marker != 0xFF) {
					throw new IllegalArgumentException("JPEG marker expected");
				}
				// Any run of 0xFF fill bytes before the marker code is skipped.
				while (marker == 0xFF) {
					marker = din.readUnsignedByte();
				}
				if (marker == 0xDA || marker == 0xD9) {
					return;
				}
				// Marker 0x01 and RST0 to RST7 (0xD0 to 0xD7) have no length field, so nothing is
				// read for them.
				if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
					continue;
				}
				// The length field counts its own two bytes, so a field of 18 gives a 16-byte
				// payload. A field below 2 is rejected.
				int length = din.readUnsignedShort() - 2;
				if (length < 0) {
					throw new IllegalArgumentException("bad JPEG segment length");
				}
				byte[] data = new byte[length];
				din.readFully(data);
				Byte key = new Byte((byte) marker);
				Vector list = (Vector) sectionIndex.sections.get(key);
				if (list == null) {
					list = new Vector(1);
					sectionIndex.sections.put(key, list);
				}
				list.addElement(data);
			}
		} catch (EOFException e) {
			// 截断的文件: 保留已读到的段
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}
}
