/*
 * Full-screen splash canvas that draws a welcome image, a version label, a soft-key label, a
 * progress gauge and, when visible, an overlay dialog. The constructor loads images, writes shared
 * layout sizes into AppConfig and starts a thread that repaints the gauge band every 20 ms until
 * stopped is set. Key presses go to the dialog while it is visible; otherwise the right soft key
 * clears the network queue and shows the home menu.
 */
package unnamed;

import com.veltebex.isomap.Main;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenManager
  extends Canvas
  implements Runnable
{
  public Image welcomeImage = null;
  private ProgressBar gauge = null;
  public boolean stopped = false;
  public OverlayPanel dialog = null;
  public boolean gaugeVisible = true;
  
  public ScreenManager()
  {
    setFullScreenMode(true);
    try
    {
      welcomeImage = Image.createImage("/welcome.png");
      Image localImage = Image.createImage("/guage.png");
      AppConfig.imageCache.put("/guage.png", localImage);
      localImage = Image.createImage("/guage_border.png");
      // The border is stored after ImageUtil.adjustShade with 65, while gaugeWidth is measured on
      // the unadjusted border image.
      AppConfig.imageCache.put("/guage_border.png", ImageUtil.adjustShade(localImage, 65));
      AppConfig.gaugeWidth = localImage.getWidth();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    AppConfig.screenHeight = getHeight();
    AppConfig.margin = (AppConfig.screenWidth = getWidth()) * 5 / 100;
    AppConfig.topPadding = AppConfig.screenHeight / 100;
    // The gauge is centred horizontally plus 5 px, placed at 82% of the height and 5% tall; on
    // 240x320 with gaugeWidth 200 that gives x 25, y 262, height 16.
    gauge = new ProgressBar((AppConfig.screenWidth - AppConfig.gaugeWidth) / 2 + 5, AppConfig.screenHeight * 82 / 100, AppConfig.gaugeWidth, AppConfig.screenHeight * 5 / 100);
    dialog = new OverlayPanel();
    dialog.setListener(new FormData("", 1, 1, 1, "inner::exit system", ""));
    new Thread(this).start();
  }
  
  protected final void paint(Graphics paramGraphics)
  {
    // Anchor 20 is TOP|LEFT; the labels below use 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT), placing
    // them in the bottom corners.
    paramGraphics.drawImage(welcomeImage, 0, 0, 20);
    paramGraphics.setColor(16777215);
    Font localFont = paramGraphics.getFont();
    paramGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    paramGraphics.drawString(new StringBuffer().append("\u7248\u672c\uff1a").append(AppConfig.version).toString(), AppConfig.screenWidth * 5 / 100, AppConfig.screenHeight * 99 / 100, 36);
    paramGraphics.drawString("\u505c\u6b62", AppConfig.screenWidth * 95 / 100, AppConfig.screenHeight * 99 / 100, 40);
    paramGraphics.setFont(localFont);
    if (gaugeVisible) {
      gauge.paint(paramGraphics);
    }
    if (dialog.isVisible())
    {
      paramGraphics.setClip(dialog.getX(), dialog.getY(), dialog.getWidth(), dialog.getHeight());
      dialog.paint(paramGraphics);
    }
  }
  
  public final void updateProgress(int elapsed, int total)
  {
    gauge.setTiming(elapsed, total);
    // Repaints only the band from 75% to 90% of the height, which holds the gauge.
    repaint(0, AppConfig.screenHeight * 75 / 100, AppConfig.screenWidth, AppConfig.screenHeight * 15 / 100);
  }
  
  public final void run()
  {
    while (!stopped) {
      try
      {
        updateProgress(0, 60000);
        Thread.sleep(20L);
      }
      catch (InterruptedException localInterruptedException) {}
    }
  }
  
  protected final void keyPressed(int paramInt)
  {
    if (dialog.isVisible())
    {
      dialog.handleKey(paramInt);
      repaint();
      return;
    }
    // right soft key
    if (paramInt == -7)
    {
      NetworkManager.getInstance().clearQueue();
      Main.showHomeMenu(null);
    }
  }
}
