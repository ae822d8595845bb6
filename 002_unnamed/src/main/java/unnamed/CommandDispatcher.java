/*
 * Routes user commands carried in a FormData to network requests or screen changes. handleRequest
 * reads the command string: "http::" commands become server requests against AppConfig.baseUrl,
 * and "inner::" commands are matched by substring against a fixed series of keywords. The numeric
 * FormData.type picks the screen involved throughout: 1 is the dialog manager, 2 the page canvas
 * and 3 the map canvas. setBusy marks that screen busy and sendRequest binds the queued task to
 * it. All shared state lives in static AppConfig and AppState fields, and goBack pops
 * AppConfig.history to restore an earlier screen.
 */
package unnamed;

import com.veltebex.isomap.Main;

import java.util.Vector;

/**
 * Singleton with no fields of its own; everything it reads or changes is global state.
 */
public final class CommandDispatcher 
{
    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static CommandDispatcher instance = null;
    
    private CommandDispatcher()
    {
    }
    
    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized CommandDispatcher getInstance()
    {
        if(instance == null)
        {
            instance = new CommandDispatcher();
        }
        
        return instance;
    }
    
    /**
     * Every path runs inside one try block, so an exception thrown by any command is only printed
     * and the call returns normally.
     */
    public final void handleRequest(FormData formData)
    {
        try
        {
          
          // Pending network tasks are discarded before any command runs, so a new command
          // supersedes requests still waiting in the queue.
          NetworkManager.getInstance().clearQueue();
          
          String url;
          // The "http::" check comes first, so a string containing both markers is treated as an
          // http command.
          if ((url = formData.url).indexOf("http::") != -1)
          {
            setBusy(formData);
            // Everything after the six characters of "http::" is appended to the base URL. For
            // example, "http::/search" with base "/app" gives "/app/search".
            url = AppConfig.baseUrl + url.substring(url.indexOf("http::") + 6);
            
            Vector keys = formData.keys();
            Vector values = formData.values();
            
            // A path containing either stream path goes out as a StreamRequest bound to the page
            // canvas, whatever the form type. It returns early, skipping the System.gc at the end.
            if((url.indexOf(AppConfig.streamPathA) != -1)||(url.indexOf(AppConfig.streamPathB) != -1))
            {
            	StreamRequest task = new StreamRequest(url, formData.method, keys, values, 0L);
            	task.setCanvas(AppConfig.pageCanvas);
            	NetworkManager.getInstance().enqueue(task);
            	return;
            }else
            {
            	sendRequest(formData.type, url, keys, values, formData.method);
            }
            
          }
          else if (url.indexOf("inner::") != -1)
          {
            if (url.indexOf("return homepage") != -1)
            {
              setBusy(formData);
              
              (new MainStarterThread(this)).start();
            }
            // This check is separate from the homepage one, so a homepage command still continues
            // into the keyword chain below. Passing null redisplays the current map canvas without
            // restarting it.
            if (url.indexOf("return map") != -1)
            {
              showMapPage(null);
            }
            else
            {
              GeoPoint point;
              String path;
              MapParams params;
              Vector keys;
              Vector values;
              
              // The first keyword found decides the branch, so a command containing several
              // keywords takes the earliest one listed.
              if (url.indexOf("set startpoint") != -1)
              {
                setBusy(formData);
                // When the form carries a position, it is sent as "x,y" under startGcLngLat; for
                // example, x 100 and y 200 give "100,200". The server path comes from the "url:"
                // part of the command.
                if ((point = formData.position) != null)
                {
                  formData.setParamName("startGcLngLat");
                  formData.setParamValue(String.valueOf(point.x) + "," + String.valueOf(point.y));
                }
                sendRequest(formData.type, buildUrl(url), formData.keys(), formData.values(), formData.method);
                
                // A MapRmsManager flush is requested only for map-screen forms.
                if (formData.type == 3) {
                  MapRmsManager.getInstance().requestFlush();
                }
              }
              else if (url.indexOf("set endpoint") != -1)
              {
                setBusy(formData);
                // Same as the start point, but the position goes under endGcLngLat.
                if ((point = formData.position) != null)
                {
                  formData.setParamName("endGcLngLat");
                  formData.setParamValue(String.valueOf(point.x) + "," + String.valueOf(point.y));
                }
                sendRequest(formData.type, buildUrl(url), formData.keys(), formData.values(), formData.method);
                
                if (formData.type == 3) {
                  MapRmsManager.getInstance().requestFlush();
                }
              }
              else if (url.indexOf("search around") != -1)
              {
                setBusy(formData);
                keys = formData.keys();
                values = formData.values();
                
                path = buildUrl(url);
                
                // A default radius of "1000" is appended only when the form has none; an existing
                // radius is kept.
                if (!keys.contains("radius"))
                {
                  keys.addElement("radius");
                  values.addElement("1000");
                }
                sendRequest(formData.type, path, keys, values, formData.method);
                
                if (formData.type == 3) {
                  MapRmsManager.getInstance().requestFlush();
                }
              }
              else if (url.indexOf("map") != -1)
              {
                setBusy(formData);
                path = buildUrl(url);
                keys = formData.keys();
                values = formData.values();
                
                showRouteResult(formData);
              }
              else if(url.indexOf("set param") != -1)
              {
              	// Copies a key:value pair from the command into the previous form; see setParam.
              	setParam(url,formData);
              }else if (url.indexOf("return top") != -1)
              {
                if (3 == formData.type) {
                  MapRmsManager.getInstance().requestFlush();
                }
                // goBack needs a non-empty history, so it is called only when entries exist;
                // otherwise the home menu is shown.
                if (!AppConfig.history.isEmpty()) {
                  goBack();
                } else {
                  Main.showHomeMenu(null);
                }
              }
              else if (url.indexOf("system setup") != -1)
              {
                AppConfig.display.setCurrent(new SettingsForm());
              }
              else if (url.indexOf("viewphoto") != -1)
              {
                // History is enabled before the photo page starts. The map canvas's current
                // parameters, when a map canvas exists, are handed to the browser.
                HtmlRenderer.getInstance().setHistoryEnabled(true);
                HtmlRenderer.getInstance().startPhotoPage();
                
                params = null;
                if (AppState.mapCanvas != null) {
                  params = AppState.mapCanvas.params;
                }
                if (url.indexOf("|path:") != -1) { // inner::viewphoto|path:<folder>
                  AppConfig.photoPath = url.substring(url.indexOf("|path:") + 6);
                }
                PhotoBrowser browser = new PhotoBrowser(params);
                browser.showFileList();
                
                Main.releaseScreens();
              }
              else if (url.indexOf("opengps") != -1)
              {
                // Both GPS commands require an existing map canvas. Its showNotify is called
                // before the locator starts or stops tracking.
                AppState.mapCanvas.showNotify();
                GpsLocator.getInstance().start();
              }
              else if (url.indexOf("closegps") != -1)
              {
                AppState.mapCanvas.showNotify();
                GpsLocator.getInstance().stopTracking();
              }
              else if (url.indexOf("describe info") != -1)
              {
                setBusy(formData);
                // Unlike the point commands, this always sends with type 3, binding the request to
                // the map canvas, and always flushes, whatever the form type.
                if ((point = formData.position) != null)
                {
                  formData.setParamName("gcLngLat");
                  formData.setParamValue(String.valueOf(point.x) + "," + String.valueOf(point.y));
                }
                keys = formData.keys();
                values = formData.values();
                sendRequest(3, buildUrl(url), keys, values, formData.method);
                
                MapRmsManager.getInstance().requestFlush();
              }
              else if (url.indexOf("zoom in") != -1)
              {
                formData.owner.zoomIn();
              }
              else if (url.indexOf("zoom out") != -1)
              {
                formData.owner.zoomOut();
              }
              else if (url.indexOf("stop service") != -1)
              {
                // Clears the queue again and undoes what setBusy set for the form's type, also
                // clearing related menu flags. Type 3 additionally calls flushView(2).
                NetworkManager.getInstance().clearQueue();
                if (1 == formData.type)
                {
                  AppConfig.dialogManager.busy = false;
                  AppConfig.dialogManager.menu.busy = false;
                }
                else if (2 == formData.type)
                {
                  AppConfig.pageCanvas.setBusy(false);
                  AppConfig.pageCanvas.setForceMenu(false);
                  AppConfig.pageCanvas.getActiveMenu().busy = false;
                }
                else if (3 == formData.type)
                {
                  AppState.mapCanvas.paused = false;
                  AppState.mapCanvas.commandBar.busy = false;
                  AppState.mapCanvas.flushView((byte)2);
                }
              }
              else if (url.indexOf("exit system") != -1)
              {
                ((Main) AppConfig.midlet).exit();
              }
              else if (url.indexOf("display dialog") != -1)
              {
                String typeStr = null;
                
                String type = null;
                
                String msg = null;
                int msgIndex = -1;
                // Reads exactly one character after "type:" and everything after "msg:". For
                // example, "inner::display dialog|type:1|msg:Hello" gives type "1" and msg
                // "Hello". Without "type:", the type stays null, parseInt throws, and the outer
                // catch prints it.
                if ((msgIndex = url.indexOf("type:")) != -1)
                {
                  int extractLength = 1;
                  typeStr = url.substring(msgIndex + 5, msgIndex + 5 + extractLength);
                }
                if ((msgIndex = url.indexOf("msg:")) != -1) {
                  msg = url.substring(msgIndex + 4);
                }
                type = typeStr;
                
                int typeInt = Integer.parseInt(type);
                // Type 0 shows the popup on the dialog manager when AppConfig.state is 1,
                // otherwise on the page canvas if one exists. Type 1 shows it on the dialog
                // manager with a listener form carrying "inner::exit system". Other types do
                // nothing.
                if (typeInt == 0)
                {
                  if (AppConfig.state == 1)
                  {
                    AppConfig.dialogManager.dialog.show("提示信息", msg, (byte)0);
                  }
                  else if (AppConfig.pageCanvas != null)
                  {
                    AppConfig.pageCanvas.getPopup().show("提示信息", msg, (byte)0);
                  }
                }
                else if (typeInt == 1)
                {
                  AppConfig.dialogManager.dialog.setListener(new FormData("", 1, 1, 1, "inner::exit system", ""));
                  AppConfig.dialogManager.dialog.show("提示信息", msg, (byte)1);
                }
              }
              else if (url.indexOf("module entry") != -1)
              {
                // Opens the dialog manager only for dialog-type forms.
                if (1 == formData.type) {
                  AppConfig.dialogManager.open();
                }
              }
              else if (url.indexOf("sendMMS") != -1)
              {
                MmsComposer composer = new MmsComposer(AppState.mapCanvas);
                AppConfig.display.setCurrent(composer);
              }
              else if (url.indexOf("update") != -1)
              {
                keys = formData.keys();
                values = formData.values();
                
                String apkUrl = (String)values.elementAt(keys.indexOf("url"));
                apkUrl = "http://" + AppConfig.mainUrl + ":" + String.valueOf(AppConfig.mainPort) + AppConfig.baseUrl + apkUrl;
                
                AppConfig.pageCanvas.hideNotify();
                AppConfig.midlet.platformRequest(apkUrl);
              }
            }
          }
         
          System.gc();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
    }
    
    /**
     * Appends everything after the first "url:" to the base URL; for example, "inner::set
     * startpoint|url:/route" with base "/app" gives "/app/route". Returns null when the command
     * has no "url:".
     */
    private static String buildUrl(String command)
    {
        String result = null;
        int urlIndex = -1;
        if ((urlIndex = command.indexOf("url:")) != -1) {
          result = AppConfig.baseUrl + command.substring(urlIndex + 4);
        }
        return result;
    }
    
    /**
     * Parses the text after the first "|" as key:value, split at the first colon; for example,
     * "inner::set param|city:abc:1" gives key "city" and value "abc:1". This applies only to page
     * forms (type 2) that have a previous form. An existing entry for the key is removed from both
     * parallel vectors and the pair is re-added at the end, so the key ends up with one value in
     * last position.
     */
    private static void setParam(String inner,FormData formData)
    {
    	String key = null;
    	String value = null;
    	inner = inner.substring(inner.indexOf("|")+1);
    	int i = inner.indexOf(":");
    	key = inner.substring(0, i);
    	value = inner.substring(i+1);
    	
    	FormData form = formData.previousForm;
    	if(formData.type == 2 && form != null)
    	{
    		if(form.keys().contains(key))
    		{
    			int index = 0;
    			for(int j=0;j<form.keys().size();j++)
    			{
    				if(((String)form.keys().elementAt(j)).equals(key))
    				{
    					index = j;
    					break;
    				}
    			}
    			form.keys().removeElementAt(index);
    			form.values().removeElementAt(index);
    		}
    		form.keys().addElement(key);
    		form.values().addElement(value);
    	}
    	
    }
    
    /**
     * Copies known route keys from the form's parallel key and value vectors into fresh map
     * parameters. "entry" overrides the default source "other", and a later duplicate key
     * overwrites an earlier one.
     */
    private void showRouteResult(FormData formData)
    {
      HtmlRenderer.getInstance().setHistoryEnabled(true);
      HtmlRenderer.getInstance().startMapPage();
      
      MapParams params = new MapParams();
      params.zoom = 1;
      params.height = (AppConfig.screenHeight - AppConfig.bottomBarHeight - AppConfig.topBarHeight + 80);
      params.width = (AppConfig.screenWidth + 80);
      params.source = "other";
      
      Vector keys = formData.keys();
      Vector values = formData.values();
      String key = null;
      for (int i = 0; i < keys.size(); i++)
      {
        key = (String)keys.elementAt(i);
        if ("car".equals(key)) {
          params.carRoute = ((String)values.elementAt(i));
        }
        if ("bus".equals(key)) {
          params.busRoute = ((String)values.elementAt(i));
        }
        if ("startFirst".equals(key)) {
          params.startFirst = ((String)values.elementAt(i));
        }
        if ("endFirst".equals(key)) {
          params.endFirst = ((String)values.elementAt(i));
        }
        if ("startGuider".equals(key)) {
          params.startGuider = ((String)values.elementAt(i));
        }
        if ("endGuider".equals(key)) {
          params.endGuider = ((String)values.elementAt(i));
        }
        if ("entry".equals(key)) {
          params.source = ((String)values.elementAt(i));
        }
      }
      
      // A lone anchor point is promoted to the position, so targetPoint is set only when the form
      // carries both.
      if (formData.position == null && formData.anchorPoint != null) {
        formData.position = formData.anchorPoint;
        formData.anchorPoint = null;
      }
      if (formData.anchorPoint != null) {
        params.targetPoint = formData.anchorPoint;
      }
      
      if (formData.position != null)
      {
        params.center = formData.position;
        
        // mapOrigin is a separate GeoPoint copying the center's coordinates, label and focus, not
        // the same object as center.
        params.mapOrigin = new GeoPoint();
        params.mapOrigin.x = params.center.x;
        params.mapOrigin.y = params.center.y;
        params.mapOrigin.label = params.center.label;
        params.mapOrigin.focus = params.center.focus;
        
        params.restoreView = false;
      }
      else
      {
        // With no position, a fixed default center is used, with labels hidden and restoreView
        // set.
        params.center = new GeoPoint();
        params.center.x = 11629861;
        params.center.y = 4004694;
        params.hideLabels = true;
        
        params.restoreView = true;
      }
      
      if ((formData.routeLine != null) && (formData.routeLine.points.size() > 0))
      {
        params.route = formData.routeLine;
        
        // Route fitting happens only without an explicit position; the center then becomes the
        // middle of the route's bounding box.
        if (formData.position == null)
        {
          int halfWidth = AppConfig.screenWidth / 2;
          int halfHeight = AppConfig.screenHeight / 2;
          GeoPoint p = null;
          GeoPoint leftTop = (GeoPoint)params.route.points.elementAt(0);
          GeoPoint rightBottom = (GeoPoint)params.route.points.elementAt(0);
          GeoPoint minPoint = (GeoPoint)params.route.points.elementAt(0);
          GeoPoint maxPoint = (GeoPoint)params.route.points.elementAt(0);
          // Finds the points with minimum and maximum x, plus the highest y (leftTop) and the
          // lowest y (rightBottom).
          for (int i = 0; i < params.route.points.size(); i++)
          {
            p = (GeoPoint)params.route.points.elementAt(i);
            if (p.x > maxPoint.x) {
              maxPoint = p;
            } else if (p.x < minPoint.x) {
              minPoint = p;
            }
            if (p.y > leftTop.y) {
              leftTop = p;
            } else if (p.y < rightBottom.y) {
              rightBottom = p;
            }
          }
          int mapLonSpan = maxPoint.x - minPoint.x;
          int mapLatSpan = leftTop.y - rightBottom.y;
          GeoPoint midPoint = new GeoPoint();
          // For example, y from 40 to 100 and x from 10 to 50 give spans 60 and 40 and a center of
          // x 30, y 70.
          midPoint.y = (leftTop.y - mapLatSpan / 2);
          midPoint.x = (minPoint.x + mapLonSpan / 2);
          params.center = midPoint;
          
          GeoPoint screenTL = null;
          GeoPoint screenBR = null;
          GeoPoint screenTR = null;
          GeoPoint screenBL = null;
          // Pick the largest zoom level at which the whole route still fits on screen
          for (int i = 9; i >= 0; i--)
          {
            screenTL = GeoUtil.projectPoint(midPoint, halfWidth, halfHeight, leftTop, i);
            screenBR = GeoUtil.projectPoint(midPoint, halfWidth, halfHeight, rightBottom, i);
            screenBL = GeoUtil.projectPoint(midPoint, halfWidth, halfHeight, minPoint, i);
            screenTR = GeoUtil.projectPoint(midPoint, halfWidth, halfHeight, maxPoint, i);
            // Scanning down from 9, the first level at which a corner projects past the screen
            // sides, top or bottom bar ends the scan, and zoom is set one above it. If 9 and 8 fit
            // but 7 does not, zoom is 8. If level 9 already overflows, zoom is 10. If every level
            // fits, zoom stays 1.
            if ((screenTL.y < 0) || (screenBR.y > AppConfig.screenHeight - AppConfig.bottomBarHeight) || 
              (screenBL.x < 0) || (screenTR.x > AppConfig.screenWidth))
            {
              params.zoom = (i + 1);
              break;
            }
          }
          params.restoreView = false;
        }
      }
      // This needs both points, so it never runs together with route fitting, which needs a null
      // position. It applies the same rule, with the position at screen center and the anchor as
      // the tested point.
      if ((formData.anchorPoint != null) && (formData.position != null)) {
        for (int i = 9; i >= 0; i--)
        {
          GeoPoint p = GeoUtil.projectPoint(formData.position, AppConfig.screenWidth / 2, AppConfig.screenHeight / 2, formData.anchorPoint, i);
          if ((p.x < 0) || (p.y < 0) || (p.y > AppConfig.screenHeight - AppConfig.bottomBarHeight) || (p.x > AppConfig.screenWidth))
          {
            params.zoom = (i + 1);
            break;
          }
        }
      }
      MapCanvas mapCanvas = null;
      // A new canvas is created and its browser loaded only when none exists; otherwise the
      // existing canvas gets the new parameters.
      if (null == AppState.mapCanvas)
      {
        mapCanvas = new MapCanvas(params);
        mapCanvas.loadMapBrowser();
      }
      else
      {
        mapCanvas = AppState.mapCanvas;
        mapCanvas.params = params;
      }
      AppConfig.state = 3;
      mapCanvas.start();
      
      AppConfig.display.setCurrent(mapCanvas);
      
      Main.releaseScreens();
    }
    
    /**
     * Marks the screen for the form's type busy, and type 3 also pauses the map canvas. Other
     * types change nothing. The "stop service" command reverses these flags.
     */
    private static void setBusy(FormData formData)
    {
      if (1 == formData.type)
      {
        AppConfig.dialogManager.busy = true;
      }
      else if (2 == formData.type)
      {
        AppConfig.pageCanvas.setBusy(true);
      }
      else if (3 == formData.type)
      {
        AppState.mapCanvas.paused = true;
        AppState.mapCanvas.commandBar.busy = true;
      }
    }
    
    /**
     * Requires an existing map canvas. With parameters, restoreView follows whether a center is
     * given and the canvas is restarted; with null, the canvas is shown as it is. Either way the
     * page canvas busy flag is cleared.
     */
    private static void showMapPage(MapParams mapParams)
    {
      HtmlRenderer.getInstance().startMapPage();
      
      MapCanvas canvas = AppState.mapCanvas;
      if (mapParams != null)
      {
        if (mapParams.center != null) {
          mapParams.restoreView = false;
        } else {
          mapParams.restoreView = true;
        }
        canvas.params = mapParams;
        canvas.start();
      }
      AppConfig.display.setCurrent(canvas);
      if (AppConfig.pageCanvas != null) {
        AppConfig.pageCanvas.setBusy(false);
      }
      AppConfig.state = 3;
    }
    
    /**
     * The caller must ensure history is non-empty, since lastElement throws otherwise. Entries are
     * page bytes, the string "photo", or map parameters, and the popped entry decides which screen
     * is restored. History recording is switched off here; the route and photo commands switch it
     * back on.
     */
    public final void goBack()
    {
      HtmlRenderer.getInstance().setHistoryEnabled(false);
      
      Object historyObject = AppConfig.history.lastElement();
      
      AppConfig.history.removeElementAt(AppConfig.history.size() - 1);
      if ((historyObject instanceof byte[]))
      {
        HtmlRenderer.getInstance().loadPage((byte[])historyObject);
        
        AppConfig.pageCanvas.setBusy(false);
        // The form is rebuilt when the page canvas reports skipped layout. Otherwise the canvas is
        // shown if not current, or just repainted.
        if (AppConfig.pageCanvas.getSkipLayout()) {
          AppConfig.pageCanvas.buildForm();
        } else if (AppConfig.display.getCurrent() != AppConfig.pageCanvas) {
          AppConfig.display.setCurrent(AppConfig.pageCanvas);
        } else {
          AppConfig.pageCanvas.repaint();
        }
        AppConfig.state = 2;
      }
      else if ((historyObject instanceof String) && "photo".equals(historyObject))
      {
        HtmlRenderer.getInstance().startPhotoPage();
        MapParams params = null;
        if (AppState.mapCanvas != null) {
          params = AppState.mapCanvas.params;
        }
        PhotoBrowser browser = new PhotoBrowser(params);
        browser.showFileList();
      }
      else
      {
        // Any other entry is cast to MapParams, so an entry of another type throws
        // ClassCastException.
        showMapPage((MapParams)historyObject);
      }
      System.gc();
    }
    
    /**
     * Resets the progress indicator of the screen chosen by type, binds the SearchTask to that
     * screen, then enqueues it. For any other type, the task is enqueued with no canvas set.
     */
    private static void sendRequest(int type, String url, Vector keys, Vector values, String method)
    {
      SearchTask httpRequest = new SearchTask(url, method, keys, values, 0L);
      if (type == 1)
      {
        AppConfig.dialogManager.menu.markBusy();
        httpRequest.setCanvas(AppConfig.dialogManager);
      }
      else if (type == 2)
      {
        AppConfig.pageCanvas.resetProgress();
        httpRequest.setCanvas(AppConfig.pageCanvas);
      }
      else if (type == 3)
      {
        AppState.mapCanvas.progressBar.resetPosition();
        httpRequest.setCanvas(AppState.mapCanvas);
      }
      NetworkManager.getInstance().enqueue(httpRequest);
    }
}
