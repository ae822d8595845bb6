/*
 * Reads a buffer that starts with "Exif" and has a TIFF header at offset 6. It copies the GPS
 * directory's tags into the registry's GpsSection and the IFD1 thumbnail bytes into its
 * ImageSection. parse sets the byte order from the header before any other read, and getInt16 and
 * getInt32 follow it. Stored offsets count from the TIFF header, so TIFF is added to each.
 */
package unnamed;

/**
 * EXIF (APP1段) 的TIFF结构读取: GPS目录与IFD1中的缩略图
 */
public final class ResultParser {

	private static final int TAG_EXIF_OFFSET = 0x8769;
	private static final int TAG_GPS_INFO = 0x8825;
	private static final int TAG_THUMBNAIL_OFFSET = 0x0201;
	private static final int TAG_THUMBNAIL_LENGTH = 0x0202;

	/** 各格式一个分量的字节数, 下标为格式号 */
	private static final int[] FORMAT_SIZES = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};

	private final byte[] data;

	/** TIFF头在data中的位置 */
	private static final int TIFF = 6;

	private boolean motorola = true;

	public ResultParser(byte[] data) {
		this.data = data;
	}

	public final void parse(DirectoryRegistry registry) {
		// Needs the 8-byte TIFF header after the 6-byte prefix, so at least 14 bytes.
		if (data == null || data.length < TIFF + 8 || data[0] != 'E' || data[1] != 'x' || data[2] != 'i' || data[3] != 'f') {
			return;
		}
		if (data[TIFF] == 'I' && data[TIFF + 1] == 'I') {
			motorola = false;
		} else if (data[TIFF] != 'M' || data[TIFF + 1] != 'M') {
			return;
		}
		int ifd0 = getInt32(TIFF + 4);

		// IFD0: 找GPS目录
		int count = getInt16(TIFF + ifd0);
		for (int i = 0; i < count; i++) {
			// Each entry is 12 bytes after the 2-byte count: tag, format, component count, then
			// value or offset at +8; with ifd0 = 8, entry 1 starts at 6+8+2+12 = 28.
			int entry = TIFF + ifd0 + 2 + i * 12;
			if (getInt16(entry) == TAG_GPS_INFO) {
				readDirectory(getInt32(entry + 8), registry.getDirectory(GpsSection.class));
			}
		}

		// IFD1: 缩略图
		int ifd1 = getInt32(TIFF + ifd0 + 2 + count * 12);
		// An offset of 0 means there is no IFD1; the check keeps its count inside data.
		if (ifd1 <= 0 || TIFF + ifd1 + 2 > data.length) {
			return;
		}
		int offset = -1;
		int length = -1;
		count = getInt16(TIFF + ifd1);
		for (int i = 0; i < count; i++) {
			int entry = TIFF + ifd1 + 2 + i * 12;
			int tag = getInt16(entry);
			if (tag == TAG_THUMBNAIL_OFFSET) {
				offset = getInt32(entry + 8);
			} else if (tag == TAG_THUMBNAIL_LENGTH) {
				length = getInt32(entry + 8);
			}
		}
		if (offset > 0 && length > 0 && TIFF + offset + length <= data.length) {
			byte[] thumbnail = new byte[length];
			System.arraycopy(data, TIFF + offset, thumbnail, 0, length);
			registry.getDirectory(ImageSection.class).setObject(ImageSection.TAG_THUMBNAIL_DATA, thumbnail);
		}
	}

	/** 把一个IFD的全部标签读入目录 */
	private void readDirectory(int ifd, Directory directory) {
		int count = getInt16(TIFF + ifd);
		for (int i = 0; i < count; i++) {
			int entry = TIFF + ifd + 2 + i * 12;
			int tag = getInt16(entry);
			int format = getInt16(entry + 2);
			int components = getInt32(entry + 4);
			// Unknown format numbers are skipped, as is the Exif pointer tag, whose value is an
			// offset and not data.
			if (format < 1 || format >= FORMAT_SIZES.length || tag == TAG_EXIF_OFFSET) {
				continue;
			}
			int size = FORMAT_SIZES[format] * components;
			// Values of at most 4 bytes sit in the entry itself; larger ones are elsewhere: 3
			// rationals are 3 × 8 = 24 bytes, so they are read at TIFF plus the stored offset.
			int value = size > 4 ? TIFF + getInt32(entry + 8) : entry + 8;
			if (value < 0 || value + size > data.length) {
				continue;
			}
			directory.setObject(tag, readValue(format, components, value));
		}
	}

	private Object readValue(int format, int components, int pos) {
		switch (format) {
		case 2: { // ASCII
			int end = pos;
			while (end < pos + components && data[end] != 0) {
				end++;
			}
			return new String(data, pos, end - pos);
		}
		case 5: // 无符号分数
		case 10: { // 有符号分数
			Fraction[] fractions = new Fraction[components];
			for (int i = 0; i < components; i++) {
				fractions[i] = new Fraction(getInt32(pos + i * 8), getInt32(pos + i * 8 + 4));
			}
			return fractions;
		}
		case 3: // 无符号短整数
		case 4: // 无符号长整数
		case 8: // 有符号短整数
		case 9: { // 有符号长整数
			int[] ints = new int[components];
			for (int i = 0; i < components; i++) {
				if (format == 3) {
					ints[i] = getInt16(pos + i * 2);
				} else if (format == 8) {
					// Format 8 is sign-extended by the short cast, so 0xFFFF becomes -1, while
					// format 3 keeps 65535.
					ints[i] = (short) getInt16(pos + i * 2);
				} else {
					ints[i] = getInt32(pos + i * 4);
				}
			}
			// One component comes back as an Integer and more as an int array, so readers must
			// handle both.
			if (components == 1) {
				return new Integer(ints[0]);
			}
			return ints;
		}
		default: { // 字节, 未定义, 浮点
			byte[] bytes = new byte[components * FORMAT_SIZES[format]];
			System.arraycopy(data, pos, bytes, 0, bytes.length);
			return bytes;
		}
		}
	}

	private int getInt16(int pos) {
		if (motorola) {
			// Big-endian: bytes 0x12 0x34 give 0x1234, and the little-endian branch gives 0x3412;
			// results lie in 0..65535.
			return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
		}
		return ((data[pos + 1] & 0xFF) << 8) | (data[pos] & 0xFF);
	}

	private int getInt32(int pos) {
		if (motorola) {
			return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
		}
		return ((data[pos + 3] & 0xFF) << 24) | ((data[pos + 2] & 0xFF) << 16) | ((data[pos + 1] & 0xFF) << 8) | (data[pos] & 0xFF);
	}
}
