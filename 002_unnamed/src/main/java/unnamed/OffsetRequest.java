/*
 * Sends an encoded coordinate pair to the offset service and hands Projection the pair it sent
 * together with the corrected one. onPoll picks the connection from AppConfig.connMode and
 * attaches the shared header table. Completion and error always end in
 * Projection.setReferenceCoords, and cancellation does when it takes effect.
 */
package unnamed;

import java.util.Vector;

/**
 * 坐标纠偏请求: 向纠偏服务发送坐标对, 把应答中纠偏后的坐标对交给Projection.
 * 失败时也通知Projection, 使其结束等待.
 */
public final class OffsetRequest extends NetworkRequest {

	/**
	 * Static: each constructor replaces it, so all instances share the newest table, which onPoll
	 * then edits.
	 */
	private static String[][] requestHeaders = null;

	/** 发送的编码坐标对 */
	private final String sent;

	public OffsetRequest(String url, String method, Vector names, Vector values, long startTime, String sent) {
		super(url, method, names, values, startTime);
		this.sent = sent;
		requestHeaders = new String[][]{
			{"User-Agent", AppConfig.userAgent},
			{"Content-type", "application/x-www-form-urlencoded"},
			{"Connection", "Keep-Alive"},
			{"Content-Length", "0"},
			{"X-Online-Host", ""}
		};
	}

	protected final void onComplete() {
		connection = null;
		super.setState((byte) 1);
		String corrected = null;
		try {
			corrected = new String(responseData, "UTF-8").trim();
			// The result is discarded; decoding only checks the reply, and any exception here, as
			// from null responseData, makes corrected null.
			CoordinateCodec.decode(corrected);
		} catch (Exception e) {
			corrected = null;
		}
		// sent goes along only with a valid reply, so Projection gets either both values or two
		// nulls.
		Projection.getInstance().setReferenceCoords(corrected == null ? null : sent, corrected);
	}

	protected final void onError(String why) {
		connection = null;
		super.setState((byte) 2);
		Projection.getInstance().setReferenceCoords(null, null);
	}

	/** 被取消(如地图瓦片请求清空队列)时也通知Projection, 使其结束等待并可再次请求 */
	protected final void cancel() {
		super.cancel();
		// Projection is told only if the base cancel left the state at 3.
		if (state == 3) {
			Projection.getInstance().setReferenceCoords(null, null);
		}
	}

	protected final void onProgress(int current, int total) {
	}

	protected final void onPoll() {
		if (0 == AppConfig.connMode) {
			if (super.requestType == 0) {
				connection = new MidpHttpClient(AppConfig.mainUrl, AppConfig.mainPort, url);
			} else if (super.requestType == 1) {
				connection = ConnectionManager.getInstance().create((byte) 1);
			}
		} else if (1 == AppConfig.connMode) {
			connection = new MidpHttpClient(AppConfig.gatewayHost, AppConfig.gatewayPort, url);
			requestHeaders[4][1] = AppConfig.mainUrl + ":" + AppConfig.mainPort;
		}

		if (connection != null) {
			connection.setHttpMethod(method);
			connection.setHeaders(requestHeaders);
			connection.setState((byte) 1);
			if (method.equalsIgnoreCase("POST")) {
				byte[] req = super.buildQuery().getBytes();
				connection.setPostData(req);
				requestHeaders[3][1] = String.valueOf(req.length);
			}
		}
	}
}
