/*
 * Builds a GET whose onPoll picks either a gateway client, carrying the main server's host and
 * port in X-Online-Host, or a keep-alive socket from ConnectionManager. onComplete decodes the
 * body, saves it under the full path, caches it under the file name and repaints the home screen.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Downloads an icon from the main server, stores it in RMS under its path
 * and puts the image into the image cache under its file name.
 */
public final class ImageRequest extends SignalMessage {
	private String src = null;
	private String[][] requestHeaders = null;

	public ImageRequest(String basePath, String src) {
		super(basePath + src, "GET", null, null, 0);
		this.src = src;
		requestHeaders = new String[][]{
			{"Accept", "image/png, */*"},
			{"User-Agent", AppConfig.userAgent},
			{"Connection", "Keep-Alive"},
			{"X-Online-Host", ""}
		};
	}

	protected final void onPoll() {
		if (AppConfig.connMode == 1) {
			connection = new MidpHttpClient(AppConfig.gatewayHost, AppConfig.gatewayPort, url);
			requestHeaders[3][1] = AppConfig.mainUrl + ":" + AppConfig.mainPort;
		} else {
			connection = ConnectionManager.getInstance().create((byte) 1);
		}
		connection.setHttpMethod(method);
		connection.setHeaders(requestHeaders);
		connection.setState((byte) 1);
	}

	protected final void onComplete() {
		connection = null;
		setState((byte) 1);
		if (responseData == null) {
			return;
		}
		try {
			// Decoding comes first, so bytes that fail to decode throw before being saved or
			// cached, and the exception is dropped.
			Image image = Image.createImage(responseData, 0, responseData.length);
			MapRmsManager.getInstance().saveData(src, responseData);
			// The key keeps the leading slash, such as "/a.png", to match DialogManager.iconAt.
			AppConfig.imageCache.put(src.substring(src.lastIndexOf('/')), image);
			if (AppConfig.dialogManager != null) {
				AppConfig.dialogManager.repaint();
			}
		} catch (Exception e) {
		}
	}

	protected final void onError(String error) {
		connection = null;
		setState((byte) 2);
	}

	protected final void onProgress(int progress, int total) {
	}
}
