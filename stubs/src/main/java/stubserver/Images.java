// Stand-in for the map/portal client's real servers: generates the PNGs they hand out, a 200x200
// map tile (flat colour by zoom, a grid, the tile's zoom/column/row and key written on it) and the
// plugin icons (a flat colour by name, framed when it is the "_select" variant). Text is drawn with
// a built-in digit font, so no system font is needed.
package stubserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Images {

	/** 3x5 glyphs of "0123456789/", one row per 3 bits. */
	private static final String CHARS = "0123456789/";
	private static final int[][] GLYPHS = {
		{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
		{7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7},
		{1, 1, 2, 4, 4}};

	private Images() {
	}

	static byte[] tile(int zoom, int column, int row, String key) throws IOException {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		float brightness = ((column + row) & 1) == 0 ? 0.96f : 0.88f;
		Color ground = Color.getHSBColor(zoom / 15f, 0.25f, brightness);
		g.setColor(ground);
		g.fillRect(0, 0, 200, 200);
		g.setColor(ground.darker());
		for (int i = 50; i < 200; i += 50) {
			g.drawLine(i, 0, i, 199);
			g.drawLine(0, i, 199, i);
		}
		g.setColor(ground.darker().darker());
		g.drawRect(0, 0, 199, 199);
		g.setColor(Color.BLACK);
		String name = zoom + "/" + column + "/" + row;
		write(g, name, (200 - name.length() * 12) / 2, 72, 3);
		write(g, key, (200 - key.length() * 8) / 2, 110, 2);
		g.dispose();
		return png(img);
	}

	static byte[] icon(String name) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		String base = name.indexOf("_select") != -1 ? name.substring(0, name.indexOf("_select")) : name;
		Color c = Color.getHSBColor((base.hashCode() & 0xff) / 256f, 0.5f, 0.85f);
		g.setColor(c);
		g.fillRect(0, 0, 48, 48);
		g.setColor(c.darker());
		g.drawRect(0, 0, 47, 47);
		if (base != name) {
			g.setColor(Color.YELLOW);
			g.fillRect(0, 0, 48, 4);
			g.fillRect(0, 44, 48, 4);
			g.fillRect(0, 0, 4, 48);
			g.fillRect(44, 0, 4, 48);
		}
		g.dispose();
		return png(img);
	}

	private static void write(Graphics g, String text, int x, int y, int scale) {
		for (int i = 0; i < text.length(); i++) {
			int k = CHARS.indexOf(text.charAt(i));
			for (int r = 0; k != -1 && r < 5; r++) {
				for (int c = 0; c < 3; c++) {
					if ((GLYPHS[k][r] & (4 >> c)) != 0) {
						g.fillRect(x + (i * 4 + c) * scale, y + r * scale, scale, scale);
					}
				}
			}
		}
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
