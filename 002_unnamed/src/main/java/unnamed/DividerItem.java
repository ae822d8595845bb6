/*
 * A form item that only takes vertical space, a percentage of the screen height, and can draw a
 * horizontal line at its top edge spanning 5% to 95% of the screen width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DividerItem extends FormItem {
  private boolean showLine = false;
  private int heightPercent = 0;

  public DividerItem(int percent, boolean showLine, int type) {
    super(0, 0, 0);
    // height defaults to 3% of the screen height
    heightPercent = percent == 0 ? 3 : percent;
    this.showLine = showLine;
    this.type = type;
  }

  public final int getHeight() {
    // Integer division, e.g. a 320-pixel screen at the default 3% gives 9.
    return AppConfig.screenHeight * heightPercent / 100;
  }

  public final int getWidth() {
    return 0;
  }

  public final void paint(Graphics g) {
    if (showLine) {
      g.setColor(14203);
      g.drawLine(AppConfig.screenWidth * 5 / 100, bounds[1], AppConfig.screenWidth * 95 / 100, bounds[1]);
    }
  }

  protected final void updateBounds() {}
}
