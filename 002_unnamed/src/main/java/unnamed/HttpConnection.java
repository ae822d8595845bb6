/*
 * Base class for an HTTP client that owns one worker thread. The thread waits for a submitted
 * request, then runs the subclass steps prepare, sendRequest, readStatus and readResponse in that
 * order. Callers set state to 1, set the method, headers and post data as needed, then call
 * submit, which wakes the thread through a shared lock. After each request, whether it succeeded
 * or failed, the thread waits for the NetworkRequest to finish and then clears the per-request
 * fields.
 */
package unnamed;

import java.io.IOException;

/**
 *	HTTP连接类：在独立线程中处理提交的网络请求。
 */
public abstract class HttpConnection implements Runnable {

	/**服务器（或cmwap网关）的地址*/
	protected String host = null;
	/**服务器（或cmwap网关）的端口*/
	protected String port = null;
	/**当前的网络数据请求*/
	protected NetworkRequest request = null;
	/**状态管理位数据：1为启用，网络异常后为5*/
	protected byte state = 0;
	/**当前的网络请求地址*/
	protected String url = null;
	/**状态：停止*/
	protected boolean stopped = false;
	/**供锁定的数据*/
	private byte [] lock = new byte [0];
	/**线程是否会自动重试*/
	private boolean autoRetry = true;
	/**线程对象*/
	private Thread thread = null;
	/**请求方式：GET或者POST*/
	protected String httpMethod = "GET";
	/**最后一次请求的状态码*/
	protected int responseCode = 0;
	/**POST数据*/
	protected byte[] postData = null;
	/**请求头*/
	protected String[][] headers = null;

	/**
	 *	HTTP连接构造函数
	 *	@param  host: 服务器（或cmwap网关）的地址
	 *        port: 服务器（或cmwap网关）的端口
	 *        url: 实际网络请求的地址
	 */
	protected HttpConnection(String host, String port, String url) {
		this.host = host;
		this.port = port;
		this.url = url;
		// The thread starts at once but blocks in run until a submit supplies a URL and a request.
		thread = new Thread(this);
		thread.start();
	}

	/**处理请求之前的准备工作*/
	protected abstract void prepare() throws IOException;

	/**向服务器发送请求（含POST数据）*/
	protected abstract void sendRequest() throws IOException;

	/**接收响应状态（和响应头）*/
	protected abstract void readStatus() throws IOException;

	/**接收响应*/
	protected abstract void readResponse()throws IOException;

	/**
	 *	取得响应头的值
	 *	@param  name: 响应头的名称
	 *	@return 响应头的值，没有时为null
	 */
	public abstract String getHeader(String name);

	/**取消请求*/
	public abstract void cancel();

	/**
	 *	向HTTP请求提交一个网络请求
	 *	@param  url: 需要发送网络请求的URL地址
	 *        request: 网络请求
	 */
	public final void submit(String url, NetworkRequest request) {
		this.url = url;
		this.request = request;
		synchronized(lock){
			lock.notify();
		}
	}

	/**
	 * Clears only per-request fields; state and autoRetry persist, so a failure state of 5 stays
	 * until setState is called.
	 */
	protected void reset(){
		request = null;
		headers = null;
		postData = null;
		url = null;
		httpMethod = "GET";
		responseCode = 0;
		stopped = false;
	}

	public void run() {

		while(true){

			try {
				// 未启用或没有请求地址时等待提交
				synchronized(lock){
					if (state != 1 || url == null || request == null){
						lock.wait();
					}
				}
				// The continue still runs the finally block, so a stopped request is waited on and
				// then reset.
				if(stopped){
					continue;
				}
				prepare();
				if(stopped){
					continue;
				}
				sendRequest();
				readStatus();
				readResponse();
				// With auto retry off, the thread ends after one completed request, once the
				// finally block has run.
				if (!autoRetry) {
					return;
				}

			} catch(IOException ioe) {
				state = 5;
				ioe.printStackTrace();
			} catch (Exception e) {
				state = 5;
				e.printStackTrace();
			} finally{
				// 	等待请求结束后重置
				try {
					// Polls every 20 ms until the request is done or in state 2 or 3; a null
					// request throws here and skips reset.
					while(!request.isDone() && 3 != request.getState()&& 2 != request.getState()){
						try {
							Thread.sleep(20);
						} catch (Exception ex) {

						}
					}

					reset();
				} catch (Exception e) {

				}
			}

		}

	}

	public final void setPostData(byte[] data){
		postData = data;
	}

	protected final byte getState() {
		return state;
	}

	public final void setState(byte s) {
		state=s;
	}

	public final void setHttpMethod(String method){
		httpMethod = method;
	}

	public final int getResponseCode(){
		return responseCode;
	}

	public final void setHeaders(String [][] heads) {
		headers = heads;
	}

	/**
	 *	关闭本次线程请求的自动重试
	 *	@param  isOff: 未使用，调用即关闭
	 */
	public void disableAutoRetry(boolean isOff) {
		autoRetry = false;
	}

}
