/*
 * Sets up and runs the MIDlet. The constructor creates the screen manager, records the display and
 * state 4 in the shared AppConfig, and writes default records (bundled home page, map URL and
 * port, city name, photo path) to RMS only where each is missing. startApp runs its body once: it
 * shows the screen manager, caches images, copies saved settings from RMS into AppConfig and
 * enqueues the home page request. AppConfig.state marks the current screen (1 dialog manager, 2
 * page canvas, 3 map canvas, 4 screen manager); showHomeMenu switches to state 1 and then calls
 * releaseScreens, which drops or resets another screen according to that state.
 */
package com.veltebex.isomap;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;
import unnamed.AppInit;
import unnamed.AppState;
import unnamed.ConfigHandler;
import unnamed.GpsLocator;
import unnamed.HtmlRenderer;
import unnamed.SearchTask;
import unnamed.MapRmsManager;
import unnamed.NetworkManager;
import unnamed.ScreenManager;
import unnamed.StringUtil;

public class Main extends MIDlet {
  /**
   * Set at the end of the first startApp, so a later startApp after pauseApp does not reload
   * images or send the home request again.
   */
  private boolean loadingStarted = false;

  public Main() {
    try {
      AppConfig.screenManager = new ScreenManager();
      AppConfig.display = Display.getDisplay(this);
      AppConfig.state = 4;
      AppConfig.midlet = this;
      // The singletons are created before the RMS checks below, which all go through
      // MapRmsManager.
      AppInit.getInstance();
      MapRmsManager.getInstance();
      NetworkManager.getInstance();

      // copy the bundled home page into RMS if not stored yet
      if (MapRmsManager.getInstance().loadData("homepage") == null) {
        // Any exception from reading or saving is swallowed here, so the constructor carries on
        // with the remaining defaults.
        try {
          byte[] data = loadResource(AppConfig.homePath);
          MapRmsManager.getInstance().saveData("homepage", data);
        }
        catch (Exception e2) {
          // ignore
        }
      }

      // store default map url and port in RMS if not exists
      if (MapRmsManager.getInstance().loadData("defaultMapUrl") == null) {
        // The port record is written only when the URL record is missing, so the pair is seeded
        // together, keyed on defaultMapUrl.
        String url = AppConfig.defaultMapUrl;
        String port = AppConfig.defaultMapPort;
        try {
          MapRmsManager.getInstance().saveData("defaultMapUrl",
                                               url.getBytes("utf-8"));
          MapRmsManager.getInstance().saveData("defaultMapPort",
                                               port.getBytes("utf-8"));
        }
        catch (Exception e3) {
          e3.printStackTrace();
        }
      }

      // store city name in RMS if not exists
      if (MapRmsManager.getInstance().loadData("cyName") == null) {
        String cy = AppConfig.cyName;
        try {
          MapRmsManager.getInstance().saveData("cyName", cy.getBytes("utf-8"));
        }
        catch (Exception e4) {
          e4.printStackTrace();
        }
      }

      // store photo path in RMS if not exists
      if (MapRmsManager.getInstance().loadData("photopath") == null) {
        // There is no inner try here, so an encoding failure goes to the outer catch at the end of
        // the constructor.
        MapRmsManager.getInstance().saveData("photopath",
                                             AppConfig.photoPath.getBytes("utf-8"));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes the session's photoPath back so startApp picks it up on the next launch; an IOException
   * from the save is ignored so the store is still closed.
   */
  protected void destroyApp(boolean flag) {
   try {
   MapRmsManager.getInstance().saveData("photopath",
                                         AppConfig.photoPath.getBytes("utf-8"));
   }
   catch (IOException e) {
   }
   MapRmsManager.getInstance().close();
  }

  /** Leaves the application as the platform would: destroyApp, then notifyDestroyed. */
  public void exit() {
    // Runs the same cleanup the platform would run, then tells the platform the MIDlet has ended.
    destroyApp(true);
    notifyDestroyed();
  }

  protected void pauseApp() {}

  protected void startApp() {
    if (!loadingStarted) {
      // The screen manager is shown before the image loading below.
      AppConfig.display.setCurrent(AppConfig.screenManager);
      try {
         // load images
         Image img;

         // Each image is cached under its resource path as the key. The first failure ends this
         // try silently, so images listed after it are missing from imageCache.
         img = Image.createImage("/BusChange.png");
         AppConfig.imageCache.put("/BusChange.png", img);
         img = Image.createImage("/BusChange_select.png");
         AppConfig.imageCache.put("/BusChange_select.png", img);
         img = Image.createImage("/Bus.png");
         AppConfig.imageCache.put("/Bus.png", img);
         img = Image.createImage("/Bus_select.png");
         AppConfig.imageCache.put("/Bus_select.png", img);
         img = Image.createImage("/Crossing.png");
         AppConfig.imageCache.put("/Crossing.png", img);
         img = Image.createImage("/Crossing_select.png");
         AppConfig.imageCache.put("/Crossing_select.png", img);
         img = Image.createImage("/Guider.png");
         AppConfig.imageCache.put("/Guider.png", img);
         img = Image.createImage("/Guider_select.png");
         AppConfig.imageCache.put("/Guider_select.png", img);
         img = Image.createImage("/LocalSearch.png");
         AppConfig.imageCache.put("/LocalSearch.png", img);
         img = Image.createImage("/LocalSearch_select.png");
         AppConfig.imageCache.put("/LocalSearch_select.png", img);
         img = Image.createImage("/MapDisplay.png");
         AppConfig.imageCache.put("/MapDisplay.png", img);
         img = Image.createImage("/MapDisplay_select.png");
         AppConfig.imageCache.put("/MapDisplay_select.png", img);
         img = Image.createImage("/Station.png");
         AppConfig.imageCache.put("/Station.png", img);
         img = Image.createImage("/Station_select.png");
         AppConfig.imageCache.put("/Station_select.png", img);

         img = Image.createImage("/Crossing.png");
         AppConfig.imageCache.put("/Crossing.png", img);
         img = Image.createImage("/Crossing_select.png");
         AppConfig.imageCache.put("/Crossing_select.png", img);
         img = Image.createImage("/viewphoto.png");
         AppConfig.imageCache.put("/viewphoto.png", img);
         img = Image.createImage("/viewphoto_select.png");
         AppConfig.imageCache.put("/viewphoto_select.png", img);
         img = Image.createImage("/photoframe_d.png");
         AppConfig.imageCache.put("/photoframe_d.png", img);
         img = Image.createImage("/photoframe_x.png");
         AppConfig.imageCache.put("/photoframe_x.png", img);

         img = Image.createImage("/title.png");
         AppConfig.imageCache.put("/title.png", img);
         // The top bar height comes from the title image's height.
         AppConfig.topBarHeight = img.getHeight();

         img = Image.createImage("/bg.png");
         AppConfig.imageCache.put("/bg.png", img);

         img = Image.createImage("/menu.png");
         AppConfig.imageCache.put("/menu.png", img);
         AppConfig.bottomBarHeight = img.getHeight();
         // The command bar takes 60% of the menu image's width; e.g., a 240-pixel menu image gives
         // 144.
         AppConfig.commandBarWidth = img.getWidth()*60/100;
         img = Image.createImage("/nomap.png");
         AppConfig.imageCache.put("/nomap.png", img);
         img = Image.createImage("/mapdownload.png");
         AppConfig.imageCache.put("/mapdownload.png", img);
      }
      catch (Exception e0) {
      }
      try {
        byte[] b;

        // Saved records override the built-in defaults. These are decoded with the platform's
        // default charset; only photopath is decoded as UTF-8.
        b = MapRmsManager.getInstance().loadData("mainUrl");
        if (b != null) {
          AppConfig.mainUrl = new String(b);
        }

        b = MapRmsManager.getInstance().loadData("mainPort");
        if (b != null) {
          AppConfig.mainPort = new String(b);
        }

        b = MapRmsManager.getInstance().loadData("mapUrl");
        if (b != null) {
          AppConfig.mapUrl = new String(b);
        }

        b = MapRmsManager.getInstance().loadData("mapPort");
        if (b != null) {
          AppConfig.mapPort = new String(b);
        }

        b = MapRmsManager.getInstance().loadData("connMode");
        if (b != null) {
          // connMode is stored as decimal text, e.g. the bytes "2" give 2. Text that is not a
          // number throws, which skips the rest of this try, including the home request.
          AppConfig.connMode = Byte.parseByte(new String(b));
        }

        b = MapRmsManager.getInstance().loadData("photopath");
        if (b != null) {
          try {
            AppConfig.photoPath = new String(b, "utf-8");
          }
          catch (Exception ex1) {
          }
        }

        //cmwap网关地址（host:port），缺省为10.0.0.172:80
        String gateway = System.getProperty("isomap.gateway");
        if (gateway != null) {
          // The value is split at its first colon, e.g. "host:8080" gives host "host" and port
          // "8080". Without a colon, substring throws and the rest of this block is skipped.
          AppConfig.gatewayHost = gateway.substring(0, gateway.indexOf(':'));
          AppConfig.gatewayPort = gateway.substring(gateway.indexOf(':') + 1);
        }

       //获取手机设备的IMEI标识码
        AppConfig.imeiKey = "com.sonyericsson.imei";
        // The device identifier is read from a system property named by the key stored in
        // AppConfig.imeiKey.
        String imei = System.getProperty(AppConfig.imeiKey);
        imei = StringUtil.limit(imei, 17);

        SearchTask rq = null;

        // When an identifier is available, it is sent as the sn query parameter; otherwise the
        // home path is requested with no query.
        if (imei != null) {
          rq = new SearchTask(AppConfig.baseUrl + AppConfig.homePath + "?sn=" + imei, "GET",
                               null, null, 0);
        }
        else {
          rq = new SearchTask(AppConfig.baseUrl + AppConfig.homePath, "GET",
              null, null, 0);
        }

        rq.setCanvas(AppConfig.screenManager);
        NetworkManager.getInstance().enqueue(rq);

        Thread.sleep(1000);
      }
      catch (Exception e) {
      }

      // Set even when the block above threw, so startup is not retried on a later startApp.
      loadingStarted = true;
    }
  }

  /**
   * Reads a resource made of a text header line, whose first three bytes are skipped and whose
   * remainder is a decimal length, followed by that many data bytes. E.g. header bytes
   * "abc1024\r\n": the loop stores eight bytes ending with '\r' and then stops on '\n', and
   * "1024\r" trims to 1024. Returns null on any failure, including a header longer than 16 bytes.
   */
  private byte[] loadResource(String filename) {
    byte[] buffer = null;
    DataInputStream ins = null;
    try {
      ins = new DataInputStream(this.getClass().getResourceAsStream(filename));
      byte[] header = new byte[16];
      String str;
      int i = 0;
      int last = 0;
      // header line ends at '\n' or right after a stored '\r'
      int intc = ins.read();
      while (intc != 10 && last != 13) {
        last = intc;
        header[i++] = (byte) last;
        intc = ins.read();
      }
      str = new String(header, 3, i - 3);
      buffer = new byte[Integer.parseInt(str.trim())];
      ins.readFully(buffer);

    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      if (ins != null) {
        try {
          ins.close();
        }
        catch (IOException ex) {
        }
      }
    }
    return buffer;
  }

  // releases the first screen found that is not the current one
  public static void releaseScreens() {
    // The checks run in order and only the first match acts. A screen manager that is not current
    // is dropped outright: its image is cleared, it is stopped and the reference is nulled. The
    // other screens are only reset.
    if (AppConfig.state != 4 && AppConfig.screenManager != null) {
      AppConfig.screenManager.welcomeImage = null;
      AppConfig.screenManager.stopped = true;
      AppConfig.screenManager = null;
      return;
    }

    if (AppConfig.state != 1 && AppConfig.dialogManager != null) {
      AppConfig.dialogManager.busy = false;
      AppConfig.dialogManager.menu.busy = false;
      return;
    }
    if (AppConfig.state != 2 && AppConfig.pageCanvas != null) {
      AppConfig.pageCanvas.setBusy(false);
      return;
    }
    if (AppConfig.state != 3 && AppState.mapCanvas != null) {
      AppState.mapCanvas.paused = false;
    }
  }

  /**
   * Shows the home dialog. When no dialog manager exists yet, the stored home page XML is loaded
   * through ConfigHandler; dialogManager must be set once that returns, because it is used below
   * without a null check.
   */
  public static void showHomeMenu(String message) {
    if (AppConfig.dialogManager == null) {
      byte[] xml = MapRmsManager.getInstance().loadData("homepage");
      ConfigHandler.getInstance().load(xml);
    }

    if (message != null ) {

	    AppConfig.dialogManager.dialog.show("提示信息", message, (byte) 0);

    }

    // stop GPS before dialog
    if (AppConfig.state == 3) {
      if(AppState.mapCanvas != null && AppState.mapCanvas.gpsEnabled)
        GpsLocator.getInstance().stopTracking();
      MapRmsManager.getInstance().requestFlush();
    }

    // Ten steps of 20 ms, each reporting i*20 out of 2000 to the current screen: 0, 20, ... up to
    // 180.
    for (int i = 0; i < 10; i++) {
      try {
        Thread.sleep(20);
      }
      catch (InterruptedException ex) {
        ex.printStackTrace();
      }
      if (AppConfig.state == 2) {
        AppConfig.pageCanvas.updateProgress(i * 20, 2000);
      }
      else if (AppConfig.state == 3) {
        AppState.mapCanvas.updateProgress(i * 20, 2000);
      }
    }
    // The state is changed to 1 before releaseScreens, so releaseScreens sees the dialog manager
    // as current.
    AppConfig.display.setCurrent(AppConfig.dialogManager);
    AppConfig.state = 1;
    HtmlRenderer.getInstance();
    HtmlRenderer.clearPending();
    // Clears pending rendering work and the history list, so navigation starts fresh from the home
    // menu.
    AppConfig.history.removeAllElements();
    releaseScreens();
    // Asks the VM to collect the screens released just above.
    System.gc();
  }
}
