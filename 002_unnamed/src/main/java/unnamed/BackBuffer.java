/*
 * Decodes a baseline JPEG into pixels for a PhotoBrowser. decode reads the whole stream into
 * memory and walks its markers, storing quantization and Huffman tables and the frame geometry (a
 * LayoutBox with Tile components) as they appear. Each scan's 8x8 blocks are Huffman-decoded,
 * dequantized and inverse-transformed into one byte plane per component. When the end marker is
 * reached, output converts YCbCr to ARGB, stretching subsampled chroma, and hands each pixel to
 * setPixel. The data and pos cursor and the bit buffer are shared by all readers, so the tables
 * and frame must come before the scan that uses them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 基线JPEG解码器 (顺序哈夫曼编码, 8位精度, 灰度或YCbCr).
 * 解码结果通过PhotoBrowser.setPixelSize/setPixel逐点输出.
 */
public final class BackBuffer {

	/**
	 * ZIGZAG[k] is the natural row-major index of the k-th coefficient in stream order; readers
	 * store through it so quant and coef stay in natural order.
	 */
	private static final int[] ZIGZAG = {0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
			12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
			35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
			58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63};

	/** COS[x][u] = C(u)/2 * cos((2x+1)u*pi/16) */
	private static final double[][] COS = new double[8][8];

	static {
		for (int x = 0; x < 8; x++) {
			for (int u = 0; u < 8; u++) {
				double c = u == 0 ? 1 / Math.sqrt(2) : 1;
				// For u = 0 the factor is 1/sqrt(2), so COS[x][0] is about 0.3536 for every x.
				COS[x][u] = c * Math.cos((2 * x + 1) * u * Math.PI / 16) / 2;
			}
		}
	}

	private byte[] data;
	private int pos;

	/** 量化表, 自然顺序 */
	private final int[][] quant = new int[4][];

	/** 哈夫曼表, 下标 = 类别(0 DC, 1 AC) * 4 + 表号 */
	private final int[][] maxCode = new int[8][];
	private final int[][] minCode = new int[8][];
	private final int[][] valPtr = new int[8][];
	private final int[][] huffVal = new int[8][];

	private LayoutBox frame = null;
	private int restartInterval = 0;

	private int bitBuffer = 0;
	private int bitCount = 0;

	private final int[] coef = new int[64];
	private final double[] tmp = new double[64];

	public BackBuffer() {
	}

	/**
	 * 解码JPEG流并把像素交给target
	 * @throws IllegalArgumentException 数据不是可解码的基线JPEG
	 */
	public final void decode(InputStream in, PhotoBrowser target) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		}
		pos = 0;
		// Anything not starting with bytes FF D8 is rejected before any marker is parsed.
		if (readByte() != 0xFF || readByte() != 0xD8) {
			throw new IllegalArgumentException("not a JPEG file");
		}
		while (true) {
			int marker = nextMarker();
			if (marker == 0xD9 || marker == -1) {
				break;
			}
			// These markers carry no length field, so parsing goes straight on to the next marker.
			if (marker == 0xD8 || (marker >= 0xD0 && marker <= 0xD7) || marker == 0x01) {
				continue;
			}
			int length = readWord() - 2;
			int end = pos + length;
			if (marker == 0xDB) {
				readQuantTables(end);
			} else if (marker == 0xC4) {
				readHuffmanTables(end);
			} else if (marker == 0xC0 || marker == 0xC1) {
				readFrame();
			} else if (marker == 0xDD) {
				restartInterval = readWord();
			} else if (marker == 0xDA) {
				// Entropy-coded data runs past the header length, so pos = end is skipped and
				// nextMarker resumes from where the block decoding stopped.
				readScan();
				continue;
			} else if (marker >= 0xC2 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
				throw new IllegalArgumentException("unsupported JPEG type");
			}
			pos = end;
		}
		if (frame == null) {
			throw new IllegalArgumentException("no JPEG frame");
		}
		output(target);
		data = null;
	}

	private int readByte() {
		if (pos >= data.length) {
			throw new IllegalArgumentException("JPEG data truncated");
		}
		return data[pos++] & 0xFF;
	}

	private int readWord() {
		return (readByte() << 8) | readByte();
	}

	/** 跳到下一个标记, 返回标记字节; 数据结束时返回-1 */
	private int nextMarker() {
		// An FF followed by 00 (stuffing) or by another FF (fill) is not a marker, so the scan
		// moves on one byte.
		while (pos + 1 < data.length) {
			if ((data[pos] & 0xFF) == 0xFF) {
				int m = data[pos + 1] & 0xFF;
				if (m != 0 && m != 0xFF) {
					pos += 2;
					return m;
				}
			}
			pos++;
		}
		return -1;
	}

	private void readQuantTables(int end) {
		while (pos < end) {
			int pq = readByte();
			int[] table = new int[64];
			for (int k = 0; k < 64; k++) {
				// A high nibble of 0 means 8-bit entries, anything else 16-bit; the low two bits
				// pick one of four table slots.
				table[ZIGZAG[k]] = (pq >> 4) == 0 ? readByte() : readWord();
			}
			quant[pq & 3] = table;
		}
	}

	private void readHuffmanTables(int end) {
		while (pos < end) {
			int tc = readByte();
			// Example: tc 0x11 gives class 1 (AC), table 1, so index 1 * 4 + 1 = 5.
			int index = ((tc >> 4) & 1) * 4 + (tc & 3);
			int[] counts = new int[17];
			int total = 0;
			for (int l = 1; l <= 16; l++) {
				counts[l] = readByte();
				total += counts[l];
			}
			int[] values = new int[total];
			for (int i = 0; i < total; i++) {
				values[i] = readByte();
			}
			int[] max = new int[18];
			int[] min = new int[17];
			int[] ptr = new int[17];
			int code = 0;
			int k = 0;
			// Canonical code assignment: with no 1-bit codes and two 2-bit codes, length 1 gets
			// max -1, and length 2 gets min 0, max 1 and ptr 0, so codes 00 and 01 map to
			// values[0] and values[1].
			for (int l = 1; l <= 16; l++) {
				ptr[l] = k;
				min[l] = code;
				code += counts[l];
				k += counts[l];
				max[l] = counts[l] == 0 ? -1 : code - 1;
				code <<= 1;
			}
			max[17] = Integer.MAX_VALUE;
			maxCode[index] = max;
			minCode[index] = min;
			valPtr[index] = ptr;
			huffVal[index] = values;
		}
	}

	private void readFrame() {
		frame = new LayoutBox(this);
		// Only 8-bit samples are accepted; height is read before width, and both are stored as
		// bottom and right of the frame.
		if (readByte() != 8) {
			throw new IllegalArgumentException("unsupported JPEG precision");
		}
		frame.bottom = readWord();
		frame.right = readWord();
		int count = readByte();
		if (count != 1 && count != 3) {
			throw new IllegalArgumentException("unsupported JPEG colour components");
		}
		frame.components = new Tile[count];
		for (int i = 0; i < count; i++) {
			Tile c = new Tile(this);
			c.id = readByte();
			int hv = readByte();
			c.hSampling = hv >> 4;
			c.vSampling = hv & 15;
			c.quantTable = readByte() & 3;
			frame.maxH = Math.max(frame.maxH, c.hSampling);
			frame.maxV = Math.max(frame.maxV, c.vSampling);
			frame.components[i] = c;
		}
		// Rounds up to whole MCUs: width 100 with maxH 2 gives (100 + 15) / 16 = 7 MCUs across.
		frame.mcusX = (frame.right - frame.left + 8 * frame.maxH - 1) / (8 * frame.maxH);
		frame.mcusY = (frame.bottom - frame.top + 8 * frame.maxV - 1) / (8 * frame.maxV);
		for (int i = 0; i < count; i++) {
			Tile c = frame.components[i];
			c.planeWidth = frame.mcusX * c.hSampling * 8;
			// Planes are padded to whole MCUs, so decodeBlock never writes outside them even for
			// partial edge blocks.
			c.plane = new byte[c.planeWidth * frame.mcusY * c.vSampling * 8];
		}
	}

	private void readScan() {
		if (frame == null) {
			throw new IllegalArgumentException("JPEG scan before frame");
		}
		int count = readByte();
		Tile[] comps = new Tile[count];
		for (int i = 0; i < count; i++) {
			int id = readByte();
			int tables = readByte();
			for (int j = 0; j < frame.components.length; j++) {
				if (frame.components[j].id == id) {
					comps[i] = frame.components[j];
				}
			}
			if (comps[i] == null) {
				throw new IllegalArgumentException("bad JPEG scan component");
			}
			// The high nibble selects the DC table and the low bits select the AC table, offset by
			// 4 into the AC half; each component's DC prediction restarts at 0 in every scan.
			comps[i].dcTable = tables >> 4;
			comps[i].acTable = 4 + (tables & 3);
			comps[i].pred = 0;
		}
		// Skips the three bytes after the component list, which baseline decoding does not use.
		pos += 3;
		bitCount = 0;

		int blocksX;
		int blocksY;
		if (count == 1) {
			Tile c = comps[0];
			// A single-component scan is not interleaved and covers just that component's blocks:
			// width 100, maxH 2 and h 1 give 50 samples, so 7 blocks.
			blocksX = ((frame.right - frame.left) * c.hSampling / frame.maxH + 7) / 8;
			blocksY = ((frame.bottom - frame.top) * c.vSampling / frame.maxV + 7) / 8;
		} else {
			blocksX = frame.mcusX;
			blocksY = frame.mcusY;
		}
		int mcu = 0;
		int total = blocksX * blocksY;
		for (int my = 0; my < blocksY; my++) {
			for (int mx = 0; mx < blocksX; mx++) {
				// With an interval of 4, a restart is handled before MCUs 4, 8, 12 and so on,
				// never before the first.
				if (restartInterval > 0 && mcu > 0 && mcu % restartInterval == 0 && mcu < total) {
					restart(comps);
				}
				if (count == 1) {
					decodeBlock(comps[0], mx * 8, my * 8);
				} else {
					for (int i = 0; i < count; i++) {
						Tile c = comps[i];
						for (int v = 0; v < c.vSampling; v++) {
							for (int h = 0; h < c.hSampling; h++) {
								decodeBlock(c, (mx * c.hSampling + h) * 8, (my * c.vSampling + v) * 8);
							}
						}
					}
				}
				mcu++;
			}
		}
	}

	/** 复位间隔: 丢弃剩余位, 跳过RST标记, 清零DC预测 */
	private void restart(Tile[] comps) {
		bitCount = 0;
		// Any bits left in the segment are dropped, and pos advances to the next RSTn marker (FF
		// D0 to D7) and then past it.
		while (pos + 1 < data.length && !((data[pos] & 0xFF) == 0xFF && (data[pos + 1] & 0xF8) == 0xD0)) {
			pos++;
		}
		pos += 2;
		for (int i = 0; i < comps.length; i++) {
			comps[i].pred = 0;
		}
	}

	private int readBit() {
		if (bitCount == 0) {
			if (pos >= data.length) {
				bitBuffer = 0;
			} else {
				bitBuffer = data[pos] & 0xFF;
				if (bitBuffer == 0xFF) {
					int next = pos + 1 < data.length ? data[pos + 1] & 0xFF : 0;
					if (next == 0) {
						pos += 2;
					} else {
						// On a marker, zeros are supplied without advancing pos, so the marker
						// stays in place for nextMarker.
						bitBuffer = 0; // 标记: 数据不足, 以0补位
					}
				} else {
					pos++;
				}
			}
			bitCount = 8;
		}
		bitCount--;
		return (bitBuffer >> bitCount) & 1;
	}

	private int receive(int length) {
		int v = 0;
		for (int i = 0; i < length; i++) {
			v = (v << 1) | readBit();
		}
		return v;
	}

	private static int extend(int v, int length) {
		if (length == 0) {
			return 0;
		}
		if (v < (1 << (length - 1))) {
			// Negative values are coded as ones' complement: length 3 with v = 2 gives 2 - 8 + 1 =
			// -5, while v = 5 stays 5.
			return v - (1 << length) + 1;
		}
		return v;
	}

	private int decodeHuffman(int index) {
		int[] max = maxCode[index];
		if (max == null) {
			throw new IllegalArgumentException("missing JPEG Huffman table");
		}
		int code = readBit();
		int l = 1;
		// The code is lengthened one bit at a time until it fits under the largest code of that
		// length; its value is then found at valPtr + (code - minCode).
		while (code > max[l]) {
			code = (code << 1) | readBit();
			l++;
			if (l > 16) {
				throw new IllegalArgumentException("bad JPEG Huffman code");
			}
		}
		return huffVal[index][valPtr[index][l] + code - minCode[index][l]];
	}

	/** 解码一个8x8块, 反量化, 反DCT, 写入分量平面(ox, oy)处 */
	private void decodeBlock(Tile c, int ox, int oy) {
		int[] q = quant[c.quantTable];
		if (q == null) {
			throw new IllegalArgumentException("missing JPEG quantization table");
		}
		for (int i = 0; i < 64; i++) {
			coef[i] = 0;
		}
		int t = decodeHuffman(c.dcTable);
		// DC values are coded as differences, so pred accumulates them per component.
		c.pred += extend(receive(t), t);
		coef[0] = c.pred * q[0];
		int k = 1;
		while (k < 64) {
			int rs = decodeHuffman(c.acTable);
			int r = rs >> 4;
			int s = rs & 15;
			// A symbol with size 0 is end-of-block unless r is 15, which skips 16 zero
			// coefficients.
			if (s == 0) {
				if (r != 15) {
					break;
				}
				k += 16;
				continue;
			}
			k += r;
			if (k > 63) {
				break;
			}
			coef[ZIGZAG[k]] = extend(receive(s), s) * q[ZIGZAG[k]];
			k++;
		}

		// A separable inverse DCT: the first pass transforms columns into tmp, the second
		// transforms rows into the plane.
		for (int y = 0; y < 8; y++) {
			for (int u = 0; u < 8; u++) {
				double sum = 0;
				for (int v = 0; v < 8; v++) {
					sum += COS[y][v] * coef[v * 8 + u];
				}
				tmp[y * 8 + u] = sum;
			}
		}
		for (int y = 0; y < 8; y++) {
			int row = (oy + y) * c.planeWidth + ox;
			for (int x = 0; x < 8; x++) {
				double sum = 0;
				for (int u = 0; u < 8; u++) {
					sum += COS[x][u] * tmp[y * 8 + u];
				}
				// 128 undoes the level shift and 0.5 rounds: a sum of -130 gives floor(-1.5) = -2,
				// which is clamped to 0.
				int value = (int) Math.floor(sum + 128.5);
				c.plane[row + x] = (byte) (value < 0 ? 0 : (value > 255 ? 255 : value));
			}
		}
	}

	/** 颜色转换 (YCbCr到RGB, 按采样因子放大色度) 并输出像素 */
	private void output(PhotoBrowser target) {
		int width = frame.right - frame.left;
		int height = frame.bottom - frame.top;
		target.setPixelSize(width, height);
		Tile[] c = frame.components;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int luma = sample(c[0], x, y);
				int argb;
				if (c.length == 1) {
					argb = 0xFF000000 | (luma << 16) | (luma << 8) | luma;
				} else {
					int cb = sample(c[1], x, y) - 128;
					int cr = sample(c[2], x, y) - 128;
					// Standard JFIF YCbCr to RGB conversion; with cb and cr both 0, each channel
					// equals the luma.
					int r = clamp(luma + 1.402 * cr);
					int gr = clamp(luma - 0.344136 * cb - 0.714136 * cr);
					int b = clamp(luma + 1.772 * cb);
					argb = 0xFF000000 | (r << 16) | (gr << 8) | b;
				}
				target.setPixel(x, y, argb);
			}
		}
	}

	private int sample(Tile c, int x, int y) {
		// Nearest-sample upsampling: with maxH 2 and chroma h 1, pixel x 5 reads chroma column 5 *
		// 1 / 2 = 2.
		return c.plane[(y * c.vSampling / frame.maxV) * c.planeWidth + x * c.hSampling / frame.maxH] & 0xFF;
	}

	private static int clamp(double v) {
		// Rounds half up and clamps: 255.6 becomes 256, then 255.
		int i = (int) Math.floor(v + 0.5);
		return i < 0 ? 0 : (i > 255 ? 255 : i);
	}
}
