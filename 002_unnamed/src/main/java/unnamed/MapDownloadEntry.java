/*
 * Pairs a key string with the map-download icon fetched from the application's shared image cache.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapDownloadEntry {
		public String key = null;
		public Image icon = null;
		public MapDownloadEntry(String key) {
		this.key = key;
		this.icon = (Image) AppConfig.imageCache.get("/mapdownload.png");
	}
}
