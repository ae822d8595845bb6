/*
 * A fixed-width numeric entry field, drawn as the label followed by a box sized for maxDigits
 * zeros. Digit keys append to the text and key code -8 removes the last character. Each change
 * passes through updateText, which refreshes the char array and the count that paint draws. In
 * password mode each character is drawn as an asterisk.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class GridItem extends FormItem {
    public int maxDigits;
    private int visibleChars;
    private char[] chars;
    private int passwordMode;

    public GridItem(int width, String align, String label, String text, int maxDigits, int password) {
        super(width, 0, 0);
        this.maxDigits = maxDigits;
        if (label != null) this.label = label;
        if (align != null) this.align = align;
        updateText(text);
		passwordMode = password;
        bounds[3] = font.getHeight();
    }

    /**
     * A null value keeps the current text, or "" if there is none yet, so text is never null.
     * visibleChars is capped at maxDigits: 8 chars with maxDigits 6 shows 6.
     */
    public final void updateText(String value) {
        if (value != null) text = value;
        else if (text == null) text = "";
        chars = text.toCharArray();

        if (chars.length >= maxDigits) {
            visibleChars = maxDigits;
        } else {
            visibleChars = chars.length;
        }
    }


    public final int getHeight() {
        return font.getHeight() + 2;
    }

    public final int getWidth() {
        // The label width, one "0" width per digit, and 4 pixels of padding; paint draws the box
        // with the same digit width plus padding.
        return font.stringWidth(label) + maxDigits * font.stringWidth("0") + 4;
    }
    
    public final void paint(Graphics g) {
        if (align.equalsIgnoreCase("LEFT")) {
            bounds[0] = bounds[0];
        } else if (align.equalsIgnoreCase("CENTER")) {
            // Places the field's middle halfway between the current left edge and the screen's
            // right edge.
            bounds[0] = bounds[0] + (AppConfig.screenWidth - bounds[0])/2 - getWidth()/2;
		} else if (align.equalsIgnoreCase("RIGHT")) {
            bounds[0] = AppConfig.screenWidth - getWidth();
		} else {
			bounds[0] = bounds[0];
		}
        /**
         * 绘制文本域的文字信息
         */

        drawText(g);

        int x = bounds[0] + font.stringWidth(label);
        int fieldX = bounds[0] + font.stringWidth(label);
        int y = bounds[1];
        g.setColor(0x000000);
        /**
         * 数据在上，框在下。
         */
         
        for (int i = 0; i < visibleChars; i++) {
            if (passwordMode == TextField.PASSWORD) {
                g.drawChar('*', x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawChar(chars[i], x + 4, y + 1, Graphics.TOP | Graphics.LEFT);
            }

            x += font.charWidth(chars[i]);
        }

        int w = maxDigits * font.stringWidth("0") + 4;
        if (selected) {
            g.setColor(0x000000);
            g.drawRect(fieldX - 1, y - 1, w + 2, font.getHeight() + 2);
        } else {
            g.setColor(0x000000);
        }
        g.drawRect(fieldX, y, w, font.getHeight());
    }

    protected final void updateBounds() {
    }

    /**
     * 数字键盘处理
     */
    public final void handleKeyInput(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {      //数字键盘输入
            // Input stops once text reaches maxDigits. keyCode - '0' gives the digit, so key '7'
            // appends "7".
            if (text.toCharArray().length < maxDigits) {
                text += String.valueOf(keyCode - '0');
                updateText(text);    //输入框显示的信息, 对text进行处理。
            } 
        }
        else if (keyCode == -8) {
            //退格键--C
            text = text.substring(0, text.length() > 1 ? text.length() - 1 : 0);      //按一次删除键就删除一个字符，而不是全删。
            updateText(text);
        }
    }
}
