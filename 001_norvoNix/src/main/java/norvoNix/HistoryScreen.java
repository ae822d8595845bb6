/*
 * Word list page that sets storeName before loadRecords, so loading reads the "his0530" store; it
 * paints the history background.
 */
package norvoNix;

import javax.microedition.lcdui.Graphics;

import window.Host;

/**
 * 单词列表框
 */
public final class HistoryScreen extends WordListWindow {

	public HistoryScreen(String title, Host master) {
		super(title, master);
		storeName = "his0530";
		loadRecords();
	}

	public final void paintContent(Graphics g) {
		// 绘制背景
		UiImages.drawHistoryBack(g);
	}
}
