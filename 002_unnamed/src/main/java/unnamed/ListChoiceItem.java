/*
 * A form field that draws a label, the chosen value and a drop-down arrow, and keeps an exclusive
 * list of options to pick from. paint rebuilds that list from optionTexts on every call and
 * registers this item as its listener. commandAction copies the confirmed string into the drawn
 * characters and returns the display to the page canvas. The item's x position follows the align
 * text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 列表型表单控件
 */
public final class ListChoiceItem
        extends FormItem implements CommandListener {
    /**
     * Only the first charCount entries of chars are drawn; both stay unset until an option is
     * confirmed, so no value text is drawn before that.
     */
    private int charCount;//显示的字符数

    private char[] chars;//值字符

    private int itemWidth;//该组件的像素宽度，包括其子组件的宽度

    private String[] items;//列表项的值

    private ChoiceList choiceList;//列表选择

    public ListChoiceItem(int width, String label, String align) {
        super(width, 0, 0);
        if (label != null) {
            this.label = label;
        }
        if (align != null) {
            this.align = align;
        }
    }

    public final int getWidth() {
        return computeItemWidth();
    }

    //组件的像素高度：字体高度加2像素
    public final int getHeight() {
        return super.font.getHeight() + 2;
    }

    /**
     * 计算列表的宽度
     *
     * @return 宽
     */
    public final int computeItemWidth() {
        Image image = arrow();
        // The bounds[0] terms cancel, so the width is label width + arrow width + 10; e.g. a
        // 40-pixel label and a 9-pixel arrow give 59, and the method returns 63.
        itemWidth = super.bounds[0] + super.font.stringWidth(super.label) + image.getWidth() - super.bounds[0] + 10;
        return itemWidth + 4;
    }

    /**
     * 绘制列表控件
     *
     * @param g 缓冲区
     */
    public final void paint(Graphics g) {
        Vector vector = optionTexts != null ? optionTexts : new Vector();
        items = new String[vector.size()];
        vector.copyInto(items);
        choiceList = new ChoiceList(this, "列表选择", items);
        choiceList.setCommandListener(this);
        if (super.align.equalsIgnoreCase("LEFT")) {
            super.bounds[0] = super.bounds[0];
        } else if (super.align.equalsIgnoreCase("CENTER")) {
            // CENTER example: bounds[0] = 10, screenWidth 240 and width 63 give 10 + 115 - 31 =
            // 94.
            super.bounds[0] = (super.bounds[0] + (AppConfig.screenWidth - super.bounds[0]) / 2) - computeItemWidth
                    () / 2;
        } else if (super.align.equalsIgnoreCase("RIGHT")) {
            super.bounds[0] = AppConfig.screenWidth - computeItemWidth();
        } else {
            super.bounds[0] = super.bounds[0];
        }
        if (super.label != null && !super.label.equals("")) {
            g.setColor(super.color);
            g.drawString(super.label, super.bounds[0], super.bounds[1] + 1, 20);
        }
        int x = super.bounds[0] + super.font.stringWidth(super.label);
        int startX = x;
        int y = super.bounds[1];
        g.setColor(super.color);
        for (int i = 0; i < charCount; i++) {
            // Each character starts 4 pixels right of the label end and advances x by its own
            // width, so x ends at the value's right edge.
            g.drawChar(chars[i], x + 4, y + 1, 20);
            x += super.font.charWidth(chars[i]);
        }
        Image image = arrow();
        g.drawImage(image, x + 9, y + 5, 20);
        // The box spans the value text, the arrow and 10 pixels; the black rectangle is drawn only
        // while selected, and the separator line uses the full item width instead.
        int boxWidth = (x - startX) + image.getWidth() + 10;
        if (selected) {
            g.setColor(0);
            g.drawRect(startX, super.bounds[1], boxWidth, super.font.getHeight());
        }
        g.drawLine((super.bounds[0] + computeItemWidth()) - image.getWidth() - 5, super.bounds[1] +
                2, (super.bounds[0] + computeItemWidth()) - image.getWidth() - 5, super
                .bounds[1] + super.font.getHeight());
        g.drawRect(startX + 1, super.bounds[1] + 1, boxWidth, super.font.getHeight());
    }

    /** The drop-down arrow drawn right of the value. */
    private static Image arrow() {
        // The image is loaded again on each call; if loading fails, a blank 9x5 image is used so
        // callers never get null.
        try {
            return Image.createImage("/indicator_below.png");
        } catch (Exception e) {
            return Image.createImage(9, 5);
        }
    }

    protected final void updateBounds() {
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            // Reads the choice from the list built by the latest paint; only OK changes the value,
            // while any command returns to the page canvas.
            super.value = choiceList.getString(choiceList.getSelectedIndex());
            if (super.value == null)
                super.value = "";
            chars = super.value.toCharArray();
            if (chars.length <= 0)
                charCount = 0;
            else
                charCount = chars.length;
            cache.equals("yes");
        }
        AppConfig.display.setCurrent(AppConfig.pageCanvas);
    }
}
