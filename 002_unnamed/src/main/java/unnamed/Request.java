package unnamed;

/**
 * A network worker slot: its own thread runs one NetworkRequest at a time.
 */
public final class Request implements Runnable {
	/** 0 idle, 1 busy. */
	public byte state = 0;
	public final Object lock = new Object();
	/** The request handed to this slot. */
	public NetworkRequest request = null;

	public Request() {
		new Thread(this).start();
	}

	public final void run() {
		while (true) {
			NetworkRequest current;
			synchronized (lock) {
				while (request == null) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
					}
				}
				current = request;
			}
			try {
				current.waitForResponse();
			} catch (Exception e) {
				e.printStackTrace();
			}
			request = null;
			state = 0;
		}
	}
}
