/*
 * Opens the browser's selected photo on the map off the calling thread, reading path and
 * selectedName when the thread runs.
 */
package unnamed;

/**
 * 在后台线程中打开所选照片并在地图上显示
 */
final class DirectoryLoader extends Thread {

	private final PhotoBrowser browser;

	DirectoryLoader(PhotoBrowser browser) {
		this.browser = browser;
	}

	public final void run() {
		PhotoBrowser.openPhotoOnMap(browser, browser.path, browser.selectedName);
	}
}
