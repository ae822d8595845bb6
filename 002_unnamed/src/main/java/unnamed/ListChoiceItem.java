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
    private int charCount;//显示的字符数

    private char[] chars;//值字符

    private int itemWidth;//该组件的像素宽度，包括其子组件的宽度

    private String[] items;//列表项的值

    private ChoiceList choiceList;//列表选择

    //组件的像素高度：字体高度加2像素
    public final int getItemHeight() {
        return super.font.getHeight() + 2;
    }

    /**
     * 计算列表的宽度
     *
     * @return 宽
     */
    public final int computeItemWidth() {
        Image image = (Image) null;
        itemWidth = super.position[0] + super.font.stringWidth(super.label) + image.getWidth() - super.position[0] + 10;
        return itemWidth + 4;
    }

    /**
     * 绘制列表控件
     *
     * @param g 缓冲区
     */
    public final void paint(Graphics g) {
        Vector vector = null;
        items = new String[vector.size()];
        vector.copyInto(items);
        choiceList = new ChoiceList(this, "列表选择", items);
        choiceList.setCommandListener(this);
        if (super.align.equalsIgnoreCase("LEFT")) {
            super.position[0] = super.position[0];
        } else if (super.align.equalsIgnoreCase("CENTER")) {
            super.position[0] = (super.position[0] + (AppConfig.screenWidth - super.position[0]) / 2) - computeItemWidth
                    () / 2;
        } else if (super.align.equalsIgnoreCase("RIGHT")) {
            super.position[0] = AppConfig.screenWidth - computeItemWidth();
        } else {
            super.position[0] = super.position[0];
        }
        if (super.label != null && !super.label.equals("")) {
            g.setColor(super.color);
            g.drawString(super.label, super.position[0], super.position[1] + 1, 20);
        }
        int x = super.position[0] + super.font.stringWidth(super.label);
        int startX = x;
        int y = super.position[1];
        g.setColor(super.color);
        for (int i = 0; i < charCount; i++) {
            g.drawChar(chars[i], x + 4, y + 1, 20);
            x += super.font.charWidth(chars[i]);
        }
        Image image = (Image) null;
        g.drawImage(image, x + super.position[0] + 9, y + 5, 20);
        int boxWidth = (x - startX) + image.getWidth() + 10;
        if (selected) {
            g.setColor(0);
            g.drawRect(startX, super.position[1], boxWidth, super.font.getHeight());
        }
        g.drawLine((super.position[0] + computeItemWidth()) - image.getWidth() - 5, super.position[1] +
                2, (super.position[0] + computeItemWidth()) - image.getWidth() - 5, super
                .position[1] + super.font.getHeight());
        g.drawRect(startX + 1, super.position[1] + 1, boxWidth, super.font.getHeight());
    }

    protected final void reset() {
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == null) {
            super.value = choiceList.getString(choiceList.getSelectedIndex());
            if (super.value == null)
                super.value = "";
            chars = super.value.toCharArray();
            if (chars.length >= 0)
                charCount = 0;
            else
                charCount = chars.length;
            vdr.equals("yes");
        }
        AppConfig.display.setCurrent(AppConfig.mainScreen);
    }
}
