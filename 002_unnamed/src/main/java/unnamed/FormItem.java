package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every screen item: bounds, font, text and the layout protocol.
 */
public abstract class FormItem {
	/** x, y, width, height. */
	protected int[] bounds = new int[4];
	/**
	 * Change the font through setFont, which keeps lineHeight in step with it.
	 */
	protected Font font = Font.getDefaultFont();
	protected String text = null;
	protected String label = "";
	protected String align = "LEFT";
	/** Submitted value. */
	protected String value = null;
	protected String name = null;
	/** Page cache flag ("yes"/"no"). */
	protected String cache = "no";
	protected boolean selected = false;
	protected Image image = null;
	/** Foreground and background colours. */
	protected int color = 0;
	protected int bgColor = 0xFFFFFF;
	protected int lineHeight = font.getHeight();
	protected int textX = 0;
	protected int textY = 0;
	protected int type = 0;
	/** Fixed x of the item, 0 when it flows. */
	public int fixedX = 0;
	/** Target and method of a link or image button. */
	protected String url = null;
	protected String method = null;
	/** Option labels given by option tags. */
	protected Vector optionTexts = null;
	private String id = "";
	private boolean measured = false;
	/** Whether the item starts a new row. */
	private boolean wrap = true;

	/**
	 * @param width item width in pixels
	 * @param x x position
	 * @param y y position
	 */
	protected FormItem(int width, int x, int y) {
		// This constructor takes width first and leaves the height at 0 for updateBounds to set.
		// The four-argument constructor takes x first.
		bounds[0] = x;
		bounds[1] = y;
		bounds[2] = width;
	}

	protected FormItem(int x, int y, int width, int height) {
		bounds[0] = x;
		bounds[1] = y;
		bounds[2] = width;
		bounds[3] = height;
	}

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void paint(Graphics g);

	/** Measures the item after it was placed. */
	protected abstract void updateBounds();

	/** Places the item at x, y and measures it. */
	public void layout(int x, int y, int width, int height) {
		// Width and height are ignored. Only the position is set here; the subclass measures
		// itself in updateBounds.
		bounds[0] = x;
		bounds[1] = y;
		updateBounds();
	}

	/**
	 * Returns the item's own array, so writing to it moves or resizes the item.
	 */
	public final int[] getPosition() {
		return bounds;
	}

	/** y where following inline text continues. */
	public int getBottom() {
		return bounds[1];
	}

	public int getOffsetX() {
		return bounds[0];
	}

	public int getOffsetY() {
		return bounds[1];
	}

	public final Font getFont() {
		return font;
	}

	public final void setFont(Font font) {
		this.font = font;
		lineHeight = font.getHeight();
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * Falls back to the text when no value is set.
	 */
	public String getValue() {
		return value != null ? value : text;
	}

	public final String getLabel() {
		return label;
	}

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setAlign(String align) {
		this.align = align;
	}

	public final void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	public final boolean startsRow() {
		return wrap;
	}

	public final void setCache(String cache) {
		this.cache = cache;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public final void setBackground(int color) {
		bgColor = color;
	}

	public final void addOptionText(String optionText) {
		if (optionTexts == null) {
			optionTexts = new Vector(3);
		}
		optionTexts.addElement(optionText);
	}

	public final boolean isMeasured() {
		return measured;
	}

	public final void setMeasured(boolean measured) {
		this.measured = measured;
	}

	/** Draws the label at the item's position. */
	protected final void drawText(Graphics g) {
		if (label != null && label.length() > 0) {
			g.setFont(font);
			g.setColor(color);
			// The label is drawn 1 px below the item's top. A null or empty label draws nothing.
			g.drawString(label, bounds[0], bounds[1] + 1, Graphics.TOP | Graphics.LEFT);
		}
	}
}
