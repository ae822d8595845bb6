/*
 * Draws a phonetic string between two delimiter glyphs by copying slices of one glyph-strip image,
 * then, when soundId is positive, a speaker icon; it returns the x where that icon goes.
 */
package norvoNix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 音标绘制工具
 */
public final class PhoneticRenderer {
	/** 音标字符图片 */
	public static Image phoneticImage;
	/** 喇叭图标 */
	public static Image speakerImage;
	/** 离线字典音标字库字符映射字符串 */
	static private String phoneticMap = ":?[\\57abcdefghijklmnoprstuvwxyzABCEFIJNPQTVWZ";
	/** 离线字典音标字库字符偏移量 */
	static private final int[] phoneticOffsets = { 0, 5, 17, 27, 37, 42, 46, 56,
			67, 77, 87, 97, 105, 116, 126, 129, 136, 146, 149, 162, 172, 183,
			194, 201, 210, 217, 227, 238, 254, 264, 275, 284, 298, 308, 318,
			328, 337, 340, 351, 361, 372, 383, 394, 404, 414, 424, 429, 434 };

	/*
	 * 绘制单词音标，格式：/.../
	 * 
	 * @param g 绘图对象
	 * 
	 * @param phonetic 音标字符串
	 * 
	 * @param x, y 绘制位置
	 */
	static public final int drawPhonetic(Graphics g, String phonetic, int x,
			int y, int soundId) {
		// 加载音标字形图片
		if (phoneticImage == null) {
			// Both images load on first use and stay cached in the static fields.
			try {
				phoneticImage = Image.createImage("/res/phonetic.png");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// 不含有音标符号，返回
		if (phonetic.length() <= 2)
			return 0;
		// 绘制左音标分隔符
		g.drawRegion(phoneticImage, 424, 0, 5, phoneticImage.getHeight(), 0, x,
				y, 20);
		x += 5;

		int index;
		for (int i = 1; i < phonetic.length() - 1; ++i) {
			char ch = phonetic.charAt(i);
			if (ch == ',')
				break;
			// The character's position in phoneticMap picks slice i, spanning offsets[i] to
			// offsets[i+1]; position 1 is 17 - 5 = 12 pixels wide. Characters not in the map are
			// skipped, and the first and last characters, and everything from a comma on, are
			// never drawn.
			index = phoneticMap.indexOf(ch);
			// 绘制音标符号
			if (index >= 0 && index < phoneticOffsets.length - 1) {
				int width = phoneticOffsets[index + 1] - phoneticOffsets[index];
				g.drawRegion(phoneticImage, phoneticOffsets[index], 0, width,
						phoneticImage.getHeight(), 0, x, y, Graphics.LEFT
								| Graphics.TOP);
				x += width;
			}
		}

		// 绘制右音标分隔符
		g.drawRegion(phoneticImage, 429, 0, 5, phoneticImage.getHeight(), 0, x,
				y, Graphics.LEFT | Graphics.TOP);
		// Example: x 10 puts the left delimiter at 10 and a 12-pixel glyph at 15. The right
		// delimiter lands at 27, and the call returns 35. A string of two characters or fewer
		// returns 0 and draws nothing.
		x += 8;

		// 绘制喇叭图标
		if (soundId > 0) {
			if (speakerImage == null) {
				try {
					speakerImage = Image.createImage("/res/laba.png");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			g.drawRegion(speakerImage, 0, 0, speakerImage.getWidth(),
					speakerImage.getHeight(), 0, x, y, Graphics.LEFT
							| Graphics.TOP);
		}
		return x;
	}
}
