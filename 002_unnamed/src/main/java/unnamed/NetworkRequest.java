/*
 * Runs one HTTP request and reports its outcome. A subclass is built with a URL, a method and
 * parallel name and value vectors, builds its query with buildQuery and then calls
 * waitForResponse. That method polls every 20 ms until a connection object is set, submits the URL
 * through it, then watches the connection's state until success, failure or 60 seconds from
 * startTime. Results reach the subclass through onComplete or onError, with onProgress on each
 * poll while a canvas is set. cancel can end the wait by setting state 3.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * 网络请求基类。<br>
 * 其它请求类应继承自该类。<br>
 */
public abstract class NetworkRequest {

	/**
	 * 网络连接对象。<br>
	 */
	protected HttpConnection connection = null;
	/**
	 * Session参数对。<br>
	 */
	protected static String[][] sessionParams = null;
	/**
	 * HTTP响应代码。<br>
	 */
	protected int responseCode = 0;
	/**
	 * HTTP最后修改时间。<br>
	 */
	protected String lastModified = null;
	/**
	 * 响应数据。<br>
	 */
	protected byte[] responseData = null;
	/**
	 * 请求状态。<br>
	 * -1或0时可以取消请求，3表示请求已被取消。<br>
	 */
	protected byte state = -1;
	/**
	 * 访问地址。<br>
	 */
	protected String url = null;
	/**
	 * 查询字符窜缓冲区。初始容量为128。<br>
	 */
	private StringBuffer queryBuffer = new StringBuffer(128);
	/**
	 * 查询参数名数组。<br>
	 */
	private Vector paramNames = null;
	/**
	 * 查询参数值数组。<br>
	 */
	private Vector paramValues = null;
	/**
	 * 请求类型。<br>
	 */
	protected byte requestType = 1;
	/**
	 * 请求方法，POST或GET。<br>
	 */
	protected String method = "POST";
	/**
	 * GPRS网络超时时间。单位毫秒。<br>
	 */
	private static final long TIME_OUT = 60000L;
	/**
	 * 回显画布。<br>
	 * 不为空时报告请求进度。<br>
	 */
	protected Canvas canvas = null;
	/**
	 * 请求是否已结束。<br>
	 */
	private boolean done = false;
	/**
	 * 请求开始时间。<br>
	 */
	protected long startTime = 0;

	/**
	 * 构造通用请求实例。<br>
	 *
	 * @param url String
	 * @param method String
	 * @param paramNames Vector
	 * @param paramValues Vector
	 * @param startTime long，为0时取当前时间
	 */
	public NetworkRequest(String url, String method, Vector paramNames,
			Vector paramValues, long startTime) {

		// A null method keeps the default POST; any other value is stored upper-cased, so "get"
		// becomes "GET".
		this.url = url;
		if (method != null) {
			this.method = method.toUpperCase();
		}
		this.paramNames = paramNames;
		this.paramValues = paramValues;

		// A startTime of 0 starts the timeout clock now; a nonzero value makes the 60-second limit
		// count from that earlier moment.
		if (startTime != 0){
			this.startTime = startTime;
		} else {
			this.startTime = System.currentTimeMillis();
		}
	}

	/**
	 * 在网络请求完成后调用。<br>
	 */
	protected abstract void onComplete();

	/**
	 * 在网络请求超时或出现异常时调用。<br>
	 *
	 * @param error String
	 */
	protected abstract void onError(String error);

	/**
	 * 在等待过程中调用，报告已用时间和超时时间。<br>
	 *
	 * @param progress int
	 * @param total int
	 */
	protected abstract void onProgress(int progress, int total);

	/**
	 * 在轮询中调用。<br>
	 */
	protected abstract void onPoll();

	/**
	 * 获得网络请求状态。<br>
	 *
	 * @return byte
	 */
	public final byte getState() {
		return state;
	}

	/**
	 * 设置网络请求状态。<br>
	 *
	 * @param state byte
	 */
	protected final void setState(byte state) {
		this.state = state;
	}

	/**
	 * 保存回显画布。<br>
	 *
	 * @param canvas Canvas
	 */
	public final void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * 解析查询字符串。<br>
	 *
	 * @param url String
	 * @return Hashtable
	 */
	protected static Hashtable parseQuery(String url) {

		// Returns null, not an empty table, when the URL has no '?', so callers must check for
		// null.
		if (url.indexOf("?") == -1) {
			return null;
		}
		// Everything after the first '?' is parsed; for example "a?x=1&y=2" yields x=1 and y=2.
		String query = url.substring(url.indexOf("?") + 1);
		Hashtable table = new Hashtable(2);
		String field = null;
		String paramname = null;
		String paramvalue = null;
		// Each pass cuts off the text up to the next '&' as one field. Fields without '=' are
		// skipped, an empty value such as "x=" is stored as "", and a repeated name overwrites the
		// earlier value.
		while (query.indexOf("=") != -1) {
			if (query.indexOf("&") != -1) {
				field = query.substring(0, query.indexOf("&"));
				query = query.substring(query.indexOf("&") + 1);
			} else {
				field = query;
				query = null;
			}
			if (field.indexOf("=") == -1) {
				continue;
			}
			paramname = field.substring(0, field.indexOf("="));
			paramvalue = field.substring(field.indexOf("=") + 1);
			table.put(paramname, paramvalue);
			// The last field sets query to null, so the loop must stop here before the while
			// condition calls indexOf on it.
			if (query == null) {
				break;
			}
		}
		return table;
	}

	/**
	 * 保存数据到RMS中，采用UTF-8编码。<br>
	 *
	 * @param key String
	 * @param value String
	 * @throws UnsupportedEncodingException
	 */
	protected static void saveSetting(String key, String value)
			throws UnsupportedEncodingException {
		// Stored as UTF-8 bytes and read back in buildQuery with the same charset.
		MapRmsManager.getInstance().saveData(key, value.getBytes("utf-8"));
	}

	/**
	 * 生成查询字符串，并对参数值进行URL编码。<br>
	 *
	 * @return String
	 */
	protected final String buildQuery() {
		//清空缓存
		if (queryBuffer.length() != 0) {
			// queryBuffer is reused by each call, so it is emptied first; calling buildQuery twice
			// gives the same string, not a doubled one.
			queryBuffer.delete(0, queryBuffer.length());
		}

		FormItem item = null;
		String paramvalue = null;
		int i = 0;
		// paramNames is indexed by the same position as paramValues, so it must be at least as
		// long.
		if (paramValues == null) {
			return "";
		}
		int length = paramValues.size();

		for (; i < length; ++i) {

			try {
				// The cast fails for a String value, and the catch then reads the value as a
				// String. A null element leaves both item and paramvalue null and is skipped. Each
				// is reset after use so it does not carry over to the next element.
				item = (FormItem) paramValues.elementAt(i);
			} catch (Exception e) {
				paramvalue = (String) paramValues.elementAt(i);
			}

			if (paramvalue != null) {

				//请求带updatecache时保存地区名到RMS，否则使用RMS中保存的地区名
				if ("cyName".equals(paramNames.elementAt(i))) {
					if (paramNames.contains("updatecache")) {
						try {
							saveSetting("cyName", paramvalue);
						} catch (Exception e) {
						}
					} else {
						byte[] tempByte = null;
						tempByte = MapRmsManager.getInstance()
								.loadData("cyName");
						if (tempByte != null) {
							try {
								paramvalue = new String(tempByte, "utf-8");
							} catch (Exception e) {
							}
						}
					}
				}

				// Each pair is appended as name=value&, so a non-empty result always ends with
				// '&'; for names [a, b] and values ["1", "2"] the result is "a=1&b=2&".
				queryBuffer.append((String) paramNames.elementAt(i));
				queryBuffer.append("=");
				queryBuffer.append(UrlEncoder.encode(paramvalue,
						"utf-8"));
				queryBuffer.append("&");
				paramvalue = null;
			} else if (item != null) {
				queryBuffer.append((String) paramNames.elementAt(i));
				queryBuffer.append("=");
				queryBuffer.append(UrlEncoder.encode(item.getValue(), "utf-8"));
				queryBuffer.append("&");
				item = null;
			}
		}
		return queryBuffer.toString();
	}

	/**
	 * 停止网络请求。<br>
	 */
	protected void cancel() {
		// Only an unstarted (-1) or in-progress (0) request can be cancelled. State 3 makes both
		// loops in waitForResponse return without calling onComplete or onError.
		if (state == 0 || state == -1) {
			if (connection != null) {
				connection.cancel();
			}
			state = 3;
		}
	}

	/**
	 * 保存响应数据。<br>
	 *
	 * @param responseData byte[]
	 */
	public final void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

	/**
	 * 返回请求是否已结束。<br>
	 *
	 * @return boolean
	 */
	public final boolean isDone() {
		return done;
	}

	/**
	 * 等待网络请求响应。<br>
	 */
	public void waitForResponse() {

		//等待连接对象创建...
		while (connection == null) {
			// The connection is not created here; this loop waits for it to be assigned, calling
			// onPoll and sleeping 20 ms on each pass.
			try {
				if (state == 3) {
					return;
				}

				onPoll();
				long currentTime = System.currentTimeMillis();
				if (canvas != null) {
					// Reports elapsed and limit in milliseconds; after 15 s that is 15000 of
					// 60000.
					onProgress((int) (currentTime - startTime),
							((int) (NetworkRequest.TIME_OUT)));
				}

				if ((currentTime - startTime) <= NetworkRequest.TIME_OUT) {
					Thread.sleep(20);
					continue;
				}
				if (connection != null) {
					connection.cancel();
					connection = null;
				}
				onError("GPRS信号弱，请稍后再试！");
				return;
			} catch (Exception e) {
				// Any exception here, including an interrupted sleep, ends the request with an
				// error report.
				onError("GPRS信号弱，可能无法正常使用程序，请稍后再试！");
				return;
			}
		}

		//打开Http/Https连接
		connection.submit(url, this);
		// Connection states are polled: 2 keeps waiting, 3 fails unless the code is 200, 4
		// succeeds and 5 fails; any other value keeps waiting. The timeout still counts from
		// startTime, so time spent waiting for the connection counts too.
		try {
			while (state != 3) {
				long currentTime = System.currentTimeMillis();
				if (canvas != null) {
					onProgress((int) (currentTime - startTime),
							((int) (NetworkRequest.TIME_OUT)));
				}
				if ((currentTime - startTime) > NetworkRequest.TIME_OUT) {
					connection.cancel();
					connection = null;
					onError("GPRS信号弱，请稍后再试！");
					return;
				}
				if (2 != connection.getState()) {
					if (3 == connection.getState()) {
						responseCode = connection.getResponseCode();
						//如果status code不是200，就直接关闭连接
						if (responseCode != 200) {
							connection.cancel();
							connection = null;
							onError("GPRS信号弱，请稍后再试！");
							return;
						}
					} else {
						if (4 == connection.getState()) {
							responseCode = connection.getResponseCode();
							lastModified = connection
									.getHeader("Last-Modified");
							// done is set before onComplete, so isDone() is already true inside
							// the callback.
							done = true;
							connection = null;
							onComplete();
							return;
						}
						if (5 == connection.getState()) {
							responseCode = connection
									.getResponseCode();
							// State 5 also sets done, so isDone() alone does not tell success from
							// failure; responseCode is kept for inspection.
							done = true;
							connection = null;
							onError("GPRS信号弱，请稍后再试！");
							return;
						}
					}
				}
				Thread.sleep(20);
			}
			return;
		} catch (Exception e) {
			// Handles exceptions from the connection calls or the sleep.
			onError("GPRS信号弱，请稍后再试！");
			return;
		}
	}
}
