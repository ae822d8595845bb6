package unnamed;

import com.veltebex.isomap.Main;

import java.util.Vector;

public final class SearchTask extends NetworkRequest {

	private static String[][] requestHeaders = null;

	public SearchTask(String url, String request_type, Vector body, Vector queries, long startTime) {

		super(url, request_type, body, queries, startTime);
		requestHeaders = new String[][]{
			{"Accept", "application/xml, */*"},
			{"User-Agent", Globals.userAgent},
			{"Content-type", "application/x-www-form-urlencoded"},
			{"Accept-Encoding", "gzip,deflate"},
			{"Connection", "Keep-Alive"},
			{"Content-Length", "0"},
			{"X-Online-Host", ""}
		};
	}

	protected final void onError(String why) {
		connection = null;
		super.setState((byte) 2);
		if (why != null) {
			if(Globals.mode == 1){    //捕获错误，弹出dialog
				Globals.dialogs.showing = false;
				Globals.dialogs.blankItem.focused = false;
				Globals.dialogs.dialog.show("提示信息", why, (byte) 0);  
				Globals.dialogs.repaint();
			} else if(Globals.mode == 2){
				Globals.pageCanvas.setShowScrollBar(false);
				Globals.pageCanvas.setForceMenu(false);
				Globals.pageCanvas.getActiveMenu().focused = false;
				Globals.pageCanvas.getPopup().show("提示信息", why, (byte) 0);
				Globals.pageCanvas.repaint();
			} else if(Globals.mode == 3){
				MapCanvas mapCanvas = AppState.currentSession;
				mapCanvas.paused = false;
				mapCanvas.commandBar.focused = false;
				mapCanvas.overlay.show("提示信息", why, (byte) 0);
				mapCanvas.flushView((byte) 2);
			} else if (Globals.mode == 4) {
				Globals.screenManager.gaugeVisible = false;
				Globals.screenManager.dialog.show("提示信息", why, (byte) 0);
			}
		}
	}

	protected final void onComplete() {
		if (postData == null) {
			onError("GPRS信号弱，请稍后再试！");
			return;
		}
		PageLoader.getInstance().setHistoryEnabled(true);
		PageLoader.getInstance().loadPage(postData);
		connection = null;
		super.setState((byte) 1);

		String nextUrl = Globals.pageCanvas.getCurrentUrl();
		if (nextUrl == null) {
			Globals.pageCanvas.setShowScrollBar(false);
			if (Globals.pageCanvas.getSkipLayout()) {
				Globals.pageCanvas.buildForm();
			} else if (Globals.display.getCurrent() != Globals.pageCanvas) {
				
				Globals.display.setCurrent(Globals.pageCanvas);	
			} else {				
				Globals.pageCanvas.repaint();
			}
			Globals.mode = 2;
			
			Main.releaseScreens();
				
		} else {
			if (Globals.urlPrefixA.equals(nextUrl) || Globals.urlPrefixB.equals(nextUrl)) {
				String url = Globals.baseUrl + nextUrl;
				HttpRequest request = new HttpRequest(url, "GET", null, null, startTime);
				request.setCanvas(canvas);
				NetworkManager.getInstance().enqueue(request);
			} else {
				SearchTask request = new SearchTask(nextUrl, "GET", null, null, this.startTime);
				request.setCanvas(canvas);
				NetworkManager.getInstance().enqueue(request);
			}
		}
	}

	protected final void onPoll() {
		if (0 == Globals.networkMode) {
			if (super.requestType == 0) {
				connection = new HttpConnection2(Globals.proxyHost, Globals.proxyPort, url);
				
			} else if (super.requestType == 1) {
				 connection = ConnectionManager.getInstance().create((byte) 1);  
			}			
		} else if (1 == Globals.networkMode) {
			method = "GET";
			if (super.buildQuery().length() != 0) {
				url += "?" + super.buildQuery(); 
			}
			connection = new HttpConnection2("10.0.0.172","80",url); 
			requestHeaders[6][1] = Globals.proxyHost + ":" + Globals.proxyPort;
		}

		if (connection != null) {
			connection.setHttpMethod(method);
			connection.setHeaders(requestHeaders);
			connection.setState((byte) 1);

			if (method.equalsIgnoreCase("POST")) {
				byte[] req = super.buildQuery().getBytes();
				connection.setPostData(req);
				requestHeaders[5][1] = String.valueOf(req.length);
			}
		}
	}

	protected final void onProgress(int X, int Y) {
		if (this.canvas instanceof ScreenManager) {
			((ScreenManager) this.canvas).stopped = true;
		    ((ScreenManager) this.canvas).handlePointer(X, Y);
		} else if (this.canvas instanceof DialogManager) {
			((DialogManager) this.canvas).handlePointer(X, Y);
		} else if (this.canvas instanceof PageCanvas) {
			((PageCanvas) this.canvas).updateScroll(X, Y);
		} else if (this.canvas instanceof MapCanvas) {
			((MapCanvas) this.canvas).onPointerDragged(X, Y);
		}		
	}

}
