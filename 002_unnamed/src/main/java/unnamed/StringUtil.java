package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * String helpers: decoding, number and colour extraction, styles and line wrapping.
 */
public final class StringUtil {

	private StringUtil() {}

	/** Decodes bytes in the charset, or in the platform charset if it is not supported. */
	public static String decode(byte[] data, int off, int len, String charset) {
		try {
			return new String(data, off, len, charset);
		} catch (Exception e) {
			return new String(data, off, len);
		}
	}

	/** The digits of s, e.g. "5px" gives "5". */
	public static String extractNumber(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** s cut to at most max characters; null stays null. */
	public static String limit(String s, int max) {
		if (s != null && s.length() > max) {
			return s.substring(0, max);
		}
		return s;
	}

	/** s without a leading "#" or "0x". */
	public static String stripColorPrefix(String s) {
		s = s.trim();
		if (s.startsWith("#")) {
			return s.substring(1);
		}
		if (s.startsWith("0x") || s.startsWith("0X")) {
			return s.substring(2);
		}
		return s;
	}

	/**
	 * Parses a style such as "width:50%;color:#FF0000;bgcolor:#FFFFFF" into
	 * {width %, foreground hex, background hex}; missing parts keep AppConfig.defaultStyle.
	 */
	public static String[] parseStyle(String style) {
		String[] result = {AppConfig.defaultStyle[0], AppConfig.defaultStyle[1], AppConfig.defaultStyle[2]};
		int start = 0;
		while (start < style.length()) {
			int end = style.indexOf(';', start);
			if (end == -1) {
				end = style.length();
			}
			String part = style.substring(start, end);
			int colon = part.indexOf(':');
			if (colon != -1) {
				String key = part.substring(0, colon).trim().toLowerCase();
				String value = part.substring(colon + 1).trim();
				if (key.equals("width")) {
					result[0] = extractNumber(value);
				} else if (key.equals("color")) {
					result[1] = stripColorPrefix(value);
				} else if (key.equals("bgcolor") || key.equals("background") || key.equals("background-color")) {
					result[2] = stripColorPrefix(value);
				}
			}
			start = end + 1;
		}
		return result;
	}

	/**
	 * Breaks text into lines: the first starts at x, the others at the left
	 * margin; no line passes width.
	 */
	public static String[] wrap(Font font, String text, int x, int width) {
		Vector lines = new Vector(4);
		if (text == null) {
			text = "";
		}
		int avail = width - x;
		int nextAvail = width - Math.min(x, AppConfig.margin);
		int start = 0;
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				lineWidth = 0;
				avail = nextAvail;
				continue;
			}
			int cw = font.charWidth(c);
			if (lineWidth + cw > avail && i > start) {
				lines.addElement(text.substring(start, i));
				start = i;
				lineWidth = 0;
				avail = nextAvail;
			}
			lineWidth += cw;
		}
		lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
