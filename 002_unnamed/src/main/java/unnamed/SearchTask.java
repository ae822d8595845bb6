/*
 * Runs a page request and loads the reply into the HTML renderer. If the page canvas then reports
 * a current URL, a StreamRequest or a new SearchTask for it is queued with the same canvas and
 * start time. Requests keep chaining until a loaded page leaves no URL, and that page is shown.
 * onPoll picks the endpoint by connection mode and sends the query in the URL for GET or as the
 * body for POST. Errors show a message on the screen selected by AppConfig.state, and onProgress
 * forwards progress to the canvas type that started the request.
 */
package unnamed;

import com.veltebex.isomap.Main;

import java.util.Vector;

public class SearchTask extends NetworkRequest {

	private static String[][] requestHeaders = null;
	/** The GET query was put on the url. */
	private boolean queryAdded = false;

	public SearchTask(String url, String request_type, Vector body, Vector queries, long startTime) {

		super(url, request_type, body, queries, startTime);
		// The table is static, so each task replaces the shared one. onPoll overwrites entries 5
		// (Content-Length) and 6 (X-Online-Host) by index, so their order must stay.
		requestHeaders = new String[][]{
			{"Accept", "application/xml, */*"},
			{"User-Agent", AppConfig.userAgent},
			{"Content-type", "application/x-www-form-urlencoded"},
			{"Accept-Encoding", "gzip,deflate"},
			{"Connection", "Keep-Alive"},
			{"Content-Length", "0"},
			{"X-Online-Host", ""}
		};
	}

	protected final void onError(String why) {
		connection = null;
		// The state is set before any message appears. A null reason ends the request silently.
		// Otherwise, for AppConfig.state 1 to 4, the matching screen's busy flags are cleared and
		// the reason appears in its popup.
		super.setState((byte) 2);
		if (why != null) {
			if(AppConfig.state == 1){    //捕获错误，弹出dialog
				AppConfig.dialogManager.busy = false;
				AppConfig.dialogManager.menu.busy = false;
				AppConfig.dialogManager.dialog.show("提示信息", why, (byte) 0);  
				AppConfig.dialogManager.repaint();
			} else if(AppConfig.state == 2){
				AppConfig.pageCanvas.setBusy(false);
				AppConfig.pageCanvas.setForceMenu(false);
				AppConfig.pageCanvas.getActiveMenu().busy = false;
				AppConfig.pageCanvas.getPopup().show("提示信息", why, (byte) 0);
				AppConfig.pageCanvas.repaint();
			} else if(AppConfig.state == 3){
				MapCanvas mapCanvas = AppState.mapCanvas;
				mapCanvas.paused = false;
				mapCanvas.commandBar.busy = false;
				mapCanvas.overlay.show("提示信息", why, (byte) 0);
				mapCanvas.flushView((byte) 2);
			} else if (AppConfig.state == 4) {
				AppConfig.screenManager.gaugeVisible = false;
				AppConfig.screenManager.dialog.show("提示信息", why, (byte) 0);
				AppConfig.screenManager.repaint();
			}
		}
	}

	protected final void onComplete() {
		if (responseData == null) {
			onError("GPRS信号弱，请稍后再试！");
			return;
		}
		// The reply is loaded before the current URL is checked below.
		HtmlRenderer.getInstance().setHistoryEnabled(true);
		HtmlRenderer.getInstance().loadPage(responseData);
		connection = null;
		super.setState((byte) 1);

		String nextUrl = AppConfig.pageCanvas.getCurrentUrl();
		if (nextUrl == null) {
			AppConfig.pageCanvas.setBusy(false);
			// With skip-layout set, the form is rebuilt. Otherwise the page canvas is made
			// current, or just repainted if it already is. The app state then becomes 2.
			if (AppConfig.pageCanvas.getSkipLayout()) {
				AppConfig.pageCanvas.buildForm();
			} else if (AppConfig.display.getCurrent() != AppConfig.pageCanvas) {
				
				AppConfig.display.setCurrent(AppConfig.pageCanvas);	
			} else {				
				AppConfig.pageCanvas.repaint();
			}
			AppConfig.state = 2;
			
			Main.releaseScreens();
				
		} else {
			// A URL containing either stream path goes to a StreamRequest, and any other URL
			// starts another SearchTask. Both get the baseUrl prefix.
			if (nextUrl.indexOf(AppConfig.streamPathA) != -1 || nextUrl.indexOf(AppConfig.streamPathB) != -1) {
				String url = AppConfig.baseUrl + nextUrl;
				StreamRequest request = new StreamRequest(url, "GET", null, null, startTime);
				request.setCanvas(canvas);
				NetworkManager.getInstance().enqueue(request);
			} else {
				SearchTask request = new SearchTask(AppConfig.baseUrl + nextUrl, "GET", null, null, this.startTime);
				request.setCanvas(canvas);
				NetworkManager.getInstance().enqueue(request);
			}
		}
	}

	protected final void onPoll() {
		if (1 == AppConfig.connMode) {
			// Gateway mode forces GET, so the query always travels on the URL there.
			method = "GET";
		}
		// queryAdded keeps a later poll from appending the query twice. The separator is "?"
		// unless the URL already has one, so "/s?a=1" plus "q=x" gives "/s?a=1&q=x".
		if (!queryAdded && "GET".equals(method) && buildQuery().length() != 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + buildQuery();
		}
		queryAdded = true;
		if (0 == AppConfig.connMode) {
			if (super.requestType == 0) {
				connection = new MidpHttpClient(AppConfig.mainUrl, AppConfig.mainPort, url);
				
			} else if (super.requestType == 1) {
				 connection = ConnectionManager.getInstance().create((byte) 1);  
			}			
		} else if (1 == AppConfig.connMode) {
			connection = new MidpHttpClient(AppConfig.gatewayHost, AppConfig.gatewayPort, url); 
			requestHeaders[6][1] = AppConfig.mainUrl + ":" + AppConfig.mainPort;
		}

		if (connection != null) {
			connection.setHttpMethod(method);
			connection.setHeaders(requestHeaders);
			connection.setState((byte) 1);

			// For POST the query becomes the body, and Content-Length is set to its byte count,
			// written after setHeaders was called.
			if (method.equalsIgnoreCase("POST")) {
				byte[] req = super.buildQuery().getBytes();
				connection.setPostData(req);
				requestHeaders[5][1] = String.valueOf(req.length);
			}
		}
	}

	protected final void onProgress(int elapsed, int total) {
		// A ScreenManager also gets its stopped flag set. Canvas types not listed here receive no
		// progress.
		if (this.canvas instanceof ScreenManager) {
			((ScreenManager) this.canvas).stopped = true;
		    ((ScreenManager) this.canvas).updateProgress(elapsed, total);
		} else if (this.canvas instanceof DialogManager) {
			((DialogManager) this.canvas).updateProgress(elapsed, total);
		} else if (this.canvas instanceof PageCanvas) {
			((PageCanvas) this.canvas).updateProgress(elapsed, total);
		} else if (this.canvas instanceof MapCanvas) {
			((MapCanvas) this.canvas).updateProgress(elapsed, total);
		}		
	}

}
