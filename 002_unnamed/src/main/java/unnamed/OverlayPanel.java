/*
 * Shows a popup over the screen: the info.png background, a white title, wrapped black message
 * lines, and either one confirm label (mode 0) or confirm and cancel labels (mode 1). show fills
 * in the content and makes the popup visible, handleKey hides it and dispatches the listener on
 * confirm, and paint draws nothing while hidden. The size is that of the image, and the
 * constructor centers the popup on the screen. show raises the dirty flag, and only setDirty
 * clears it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 用来显示一个信息提示窗口，或带有确定/取消按钮的警告窗口
 *
 * 窗口中带有标题（白字）和文字（黑字）
 */
public final class OverlayPanel extends FormItem {
    /**
     * The background image is shared by all instances and loaded by the first constructor call.
     */
    private static Image infoIcon = null;
    /**此面板是消息内容型还是警告/提示型，0为消息显示型，1为警告提示型*/
    private byte buttonMode = 0;
    /**Popup title*/
    private String title;
    /**
     * This holds the message wrapped to the panel width; show sets it before making the popup
     * visible, which is the only time paint reads it.
     */
    private String[] lines;
    /**Action dispatched on confirm*/
    private FormData listener = null;
    /**Overlay visibility*/
    private boolean visible = false;
    private boolean dirty = false;
    /**文字开始位置的y坐标*/
    private int textY = 0;

    public OverlayPanel() {
        super(0, 0, 0, 0);

        if (infoIcon == null) {
            try {
                infoIcon = Image.createImage("/info.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        //居中显示
        bounds[0] = (AppConfig.screenWidth - infoIcon.getWidth()) / 2;
        // Centering example: on a 240x320 screen with a 200x150 image, the popup is placed at (20,
        // 85).
        bounds[1] = (AppConfig.screenHeight - infoIcon.getHeight()) / 2;
        bounds[2] = infoIcon.getWidth();
        bounds[3] = infoIcon.getHeight();
    }

    /**
     * 对面板的按键处理, 确定/取消等分发事件
     * @param keyCode 按键码
     */
    public final void handleKey(int keyCode) {
        // The OK key or key code -6 dispatches the listener, if one is set, and hides the popup;
        // -7 only hides it; any other key leaves it as it is.
        if (keyCode == AppConfig.okKeyCode || keyCode == -6 /*KEY_SOFTKEY_LEFT*/) {
            //如果是确定按钮被触发，或者按下软件左键
            if (listener != null) {
                CommandDispatcher.getInstance().handleRequest(listener);
            }
            visible = false;
        } else if (keyCode == -7) {
            //rightkey, just canceldlg
            visible = false;
        }
        // In mode 1 the listener is dropped once the popup is hidden, so each confirm dialog needs
        // a new setListener; mode 0 keeps it.
        if (buttonMode == 1 && !visible) {
            listener = null;
        }
    }

    /**
     * 显示界面提示内容，按钮类型
     * @param title 标题
     * @param text 提示内容
     * @param buttonMode 按钮类型
     */
    public final void show(String title, String text, byte buttonMode) {
        this.title = title;
        this.buttonMode = buttonMode;
        // The text is wrapped to the panel width bounds[2] using the panel's font.
        this.lines = StringUtil.wrap(font, text, 0, bounds[2]);
        dirty = true;
        visible = true;
    }

    public final void paint(Graphics g) {
        if (visible) {
            // The caller's font is saved here and restored at the end, so painting the popup
            // leaves the Graphics font unchanged.
            Font oldFont = g.getFont();

            g.setFont(getFont());
            //对话框背景图
            g.drawImage(infoIcon, bounds[0], bounds[1], Graphics.LEFT | Graphics.TOP);
            //画白字的标题
            g.setColor(0xffffff);
            // The title is centered vertically in a 26-pixel header band; with a font height of 16
            // it is drawn 5 pixels below the top.
            g.drawString(title, bounds[0] + 4, bounds[1] + (26 - font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
            //画提示文字
            g.setColor(0);
            // The message starts 4 pixels below the header, and each line moves down by the font
            // height plus 1.
            textY = bounds[1] + 26 + 4;
            int x = bounds[0] + 6;
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], x, textY, Graphics.LEFT | Graphics.TOP);
                textY += font.getHeight() + 1;
            }
            //按钮
            int posY = bounds[1] + infoIcon.getHeight() - 26;
            g.setColor(0xffffff);
            if (buttonMode == 0) {
                //消息型，仅用来显示信息
                g.drawString("\u786e\u5b9a", AppConfig.screenWidth / 2, posY + (26 - font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
            } else if (buttonMode == 1) {
                g.setColor(0xffffff);
                // In mode 1, a 2-pixel divider is drawn at the panel's middle, with the labels
                // centered at one quarter and three quarters of its width; for x 20 and width 200
                // these are 118, 70 and 170.
                g.fillRect(bounds[2] / 2 + bounds[0] - 2, posY, 2, font.getHeight() + 1);
                g.setColor(0xffffff);
                g.drawString("\u786e\u5b9a", bounds[2] / 4 + bounds[0], posY + (26 - font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);//确认
                g.drawString("\u53d6\u6d88", bounds[2] / 4 * 3 + bounds[0], posY + (26 - font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);//取消
            }

            g.setFont(oldFont);
        }
    }

    protected final void updateBounds() {
        //无需更新
    }

    public final int getHeight() {
        return bounds[3];
    }

    public final int getWidth() {
        return bounds[2];
    }

    public final int getX() {
        return bounds[0];
    }

    public final int getY() {
        return bounds[1];
    }

    public final void setX(int x) {
        bounds[0] = x;
    }

    public final void setY(int y) {
        bounds[1] = y;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setListener(FormData l) {
        this.listener = l;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
