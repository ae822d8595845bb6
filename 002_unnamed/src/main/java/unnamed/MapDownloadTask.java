/*
 * Fetches one map tile. waitForResponse first tries the image cache and goes to the network only
 * on a miss, and onPoll builds the connection for the current connection mode. onComplete and
 * onError report to the tile callback and set the request state. A 200 response stores the current
 * map host and port through MapRmsManager as defaults, which onError loads back into AppConfig
 * after a failure.
 */
package unnamed;

public final class MapDownloadTask extends NetworkRequest {

	private static String[][] requestHeaders = null;
	private TileResponseHandler mapCallback = null;
	private String tileKey = null;

	public MapDownloadTask(TileResponseHandler mapCallback, String tileKey) {
		super(null, "GET", null, null, 0);
		this.tileKey = tileKey;
		this.url = GeoUtil.normalize(tileKey);
		this.mapCallback = mapCallback;
		// The table is static, so each new task replaces the one all tasks share. The empty
		// X-Online-Host value is filled by onPoll in gateway mode.
		requestHeaders = new String[][]{
			{"User-Agent", AppConfig.userAgent},
			{"Connection", "Keep-Alive"},
			{"X-Online-Host", ""}  //待请求时赋值
		};

	}

	public final void waitForResponse() {		
		ImageCache imageCache = ImageCache.getInstance();
		byte[] imageBytes =	imageCache.loadBytes(tileKey);
		// A null or zero-length cache entry counts as a miss. A hit skips the network and calls
		// onComplete directly with the cached bytes.
		if (imageBytes == null || (imageBytes != null && imageBytes.length == 0)) {
			super.waitForResponse();
		} else {
			super.responseData = imageBytes;
			onComplete();
		}
		
	}

	protected final void onError(String why) {
		try {
			// The callback hears of the failure first. A default that was never saved leaves the
			// current setting unchanged.
			this.mapCallback.onTileLoaded(null, false, responseCode);
			
			//读取默认地图地址
			byte[] defaultUrl = MapRmsManager.getInstance().loadData("defaultMapUrl");
			if (defaultUrl != null) {
				AppConfig.mapUrl = new String(defaultUrl);
			}
			
			//读取默认地图端口
			byte[] defaultPort = MapRmsManager.getInstance().loadData("defaultMapPort");
			if (defaultPort != null) {
				AppConfig.mapPort = new String(defaultPort);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		connection = null;
		// State 2 follows a failure; onComplete sets state 1 after handling a response.
		super.setState((byte) 2);
	}

	protected final void onComplete() {

		// A response with no data is handled as an error.
		if (responseData == null) {
			onError(null);
			return;
		}

		if (responseCode == 200) {
			this.mapCallback.onTileLoaded(this.responseData, true, responseCode);
			
			//如果当前的mapUrl、mapPort和默认的不同(或尚无默认)，就替换defaultMapUrl、defaultMapPort为当前的
			byte[] urlBytes = AppConfig.mapUrl.getBytes();
			byte[] defaultUrl = MapRmsManager.getInstance().loadData("defaultMapUrl");
			byte[] defaultPort = MapRmsManager.getInstance().loadData("defaultMapPort");
			
			// Both defaults are rewritten when either is missing or differs from the current
			// setting, so after a 200 they match the host and port just used.
			if (defaultUrl == null || defaultPort == null || !AppConfig.mapUrl.equals(new String(defaultUrl)) || !AppConfig.mapPort.equals(new String(defaultPort))) {
				MapRmsManager.getInstance().saveData("defaultMapUrl", urlBytes);
				
				//保存默认地图端口
				MapRmsManager.getInstance().saveData("defaultMapPort", AppConfig.mapPort.getBytes());
			}
		} else {
			this.mapCallback.onTileLoaded(this.responseData, false, 200);
		}
		connection = null;
		super.setState((byte) 1);
	}

	protected final void onPoll() {
		// In mode 0, request type 0 connects straight to the map host, and type 1 takes a
		// connection from ConnectionManager. Mode 1 goes through the gateway and puts the map
		// host:port into X-Online-Host.
		if (0 == AppConfig.connMode) {
			if (super.requestType == 0) {
				connection = new MidpHttpClient(AppConfig.mapUrl, AppConfig.mapPort, url);
			} else if (super.requestType == 1) {				
				 super.connection = ConnectionManager.getInstance().create((byte) 0);
			}
		} else if (1 == AppConfig.connMode) {					
			connection = new MidpHttpClient(AppConfig.gatewayHost, AppConfig.gatewayPort, url);			
			requestHeaders[2][1] = AppConfig.mapUrl + ":" + AppConfig.mapPort;
		}

		// With any other mode or request type no connection is created here.
		if (connection != null) {
			connection.setHttpMethod(method);
			connection.setHeaders(requestHeaders);    //headers头部
			connection.setState((byte) 1);
		}
	}

	protected final void onProgress(int current, int total) {
	}

	public final String getTileKey() {
		return tileKey;

	}

}
