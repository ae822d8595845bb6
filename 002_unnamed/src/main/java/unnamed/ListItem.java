/*
 * Represents a radio-style option: a circle three quarters of the font height wide, followed by
 * its text. When selected, it draws a filled dot inside the circle and a box around the item.
 * Entries added through addItem are stored in a Vector and exposed by getItems. The horizontal
 * position is adjusted from the align value on every paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 在界面中显示一个单选项（圆圈和文字），可附带条目列表
 * 被选中时显示边框
 */
public final class ListItem extends FormItem {
    public static String noText = "no";
    /**列表条目内容*/
    private Vector items = null;

    public ListItem(int width, String text, String namelabel, String align) {
        super(width, 0, 0);
        this.text = text;
        this.name = namelabel;
        if (align != null) {
            this.align = align;
        }
    }

    /**
     * 添加条目项
     * @param item 条目项
     */
    public final void addItem(String item) {
        // The Vector is created on the first addItem with room for 3 entries, so getItems returns
        // null until an entry has been added.
        if (items == null) {
            items = new Vector(3);
        }
        items.addElement(item);
    }

    public final Vector getItems() {
        return items;
    }

    public final int getHeight() {
        return getFont().getHeight() + 2;
    }

    public final int getWidth() {
        // The width is the circle plus the text plus 2; with a font height of 16 and text 50
        // pixels wide this gives 12 + 50 + 2 = 64.
        return getFont().getHeight() * 3 / 4 + getFont().stringWidth(text) + 2;
    }

    protected final void updateBounds() {
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        if (!align.equalsIgnoreCase("LEFT")) {
            if (align.equalsIgnoreCase("CENTER")) {
                // This adds half of the space right of x, minus half the item width, to x; with x
                // 10, screen width 240 and width 64 it gives 10 + 115 - 32 = 93.
                bounds[0] += (AppConfig.screenWidth - bounds[0]) / 2 - getWidth() / 2;
            } else if (align.equalsIgnoreCase("RIGHT")) {
                bounds[0] = AppConfig.screenWidth - getWidth();
            } else {
                bounds[0] = bounds[0];
            }
        } else {
            bounds[0] = bounds[0];
        }
        if (selected) {
            // The dot is 4 pixels smaller than the circle and sits 2 pixels in from its left and
            // top; with font height 16 the circle is 12 and the dot 8.
            g.fillArc(bounds[0] + 2, bounds[1] + 4, getFont().getHeight() * 3 / 4 - 4, getFont().getHeight() * 3 / 4 - 4, 0, 360);
        }
        if (selected) {
            g.drawRect(bounds[0] - 1, bounds[1] - 1, getWidth(), getHeight());
        }
        g.drawArc(bounds[0], bounds[1] + 2, getFont().getHeight() * 3 / 4, getFont().getHeight() * 3 / 4, 0, 360);
        // The text starts one font height plus 1 to the right of x, and anchor 20 is Graphics.TOP
        // | Graphics.LEFT.
        g.drawString(text, bounds[0] + getFont().getHeight() + 1, bounds[1], 20);
    }
}
