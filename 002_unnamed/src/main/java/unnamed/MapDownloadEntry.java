package unnamed;

import javax.microedition.lcdui.Image;

public final class MapDownloadEntry {
		public String label = null;
		public Image icon = null;
		public MapDownloadEntry(String label) {
		this.label = label;
		this.icon = (Image) AppConfig.imageCache.get("/mapdownload.png");
	}
}
