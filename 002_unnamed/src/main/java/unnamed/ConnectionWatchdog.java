/*
 * Runs as a background thread that times out or tears down a search on a SearchForm, sharing that
 * form's searching and stopped flags and its lock object. It sleeps on the lock until a search
 * starts, then ticks the progress gauge every 100 ms. It ends the search when the request reaches
 * state 1, when the gauge reaches maxProgress, or when stopped is set.
 */
package unnamed;

final class ConnectionWatchdog extends Thread {

	private final SearchForm screen;

	ConnectionWatchdog(SearchForm screen) {
		this.screen = screen;
	}

	public final void run() {
		//未在搜索时锁定等待
		if(!screen.searching){
			try {
				synchronized (screen.lock) {
					if (!screen.searching) {
						screen.lock.wait();
					}
				}
			} catch (Exception ex) {
			}
		}
		while (screen.searching) {
			try {
				if (screen.request != null && screen.request.getState() == 1) {
					screen.searching = false;
					break;
				}
				Thread.sleep(100);
				// One tick follows each 100 ms sleep, so a maxProgress of 300 gives roughly a 30
				// second timeout.
				screen.progressGauge.setValue(screen.progressGauge.getValue() + 1);
				if (screen.progressGauge.getValue() >= screen.maxProgress) {
					screen.removeStatusMessages();
					if (screen.request.getState() != 1) {
						screen.append("GPRS\u4fe1\u53f7\u5f31\uff0c\u7f51\u7edc\u94fe\u63a5\u8d85\u65f6\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5");
						AppConfig.display.setCurrentItem(screen.get(screen.size() - 1));

						NetworkManager.getInstance().clearQueue();

						screen.removeCommand(screen.stopCommand);
						screen.progressGauge.setValue(0);
						if (screen.menuCommand != null) {
							screen.addCommand(screen.menuCommand);
						} else if (screen.searchCommand != null) {
							screen.addCommand(screen.searchCommand);
						}

						screen.focusKeyword();

						screen.searching = false;
						// After a notify with searching set true again, the loop resumes and
						// watches the next search.
						synchronized (screen.lock) {
							if (!screen.searching) {
								screen.lock.wait();
							}
						}
					}
				} else if (screen.stopped) {
					NetworkManager.getInstance().clearQueue();
					screen.removeStatusMessages();
					screen.progressGauge.setValue(0);
					screen.removeCommand(screen.stopCommand);

					if (screen.menuCommand != null) {
						screen.addCommand(screen.menuCommand);
					} else if (screen.searchCommand != null) {
						screen.addCommand(screen.searchCommand);
					}

					screen.focusKeyword();

					screen.searching = false;
					screen.stopped = false;
					synchronized (screen.lock) {
						if (!screen.searching) {
							screen.lock.wait();
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// searchWorker is cleared only when the loop ended because the request reached state 1.
		if (screen.request.getState() == 1) {
			screen.searchWorker = null;
		}
	}
}
