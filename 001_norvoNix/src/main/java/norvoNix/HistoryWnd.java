/*
 * Keeps a list of recently viewed words, stored under the name "mark0530" and loaded in the
 * constructor. addWord() appends an entry, saves it and scrolls the list so the new entry is the
 * last visible row.
 */
package norvoNix;

import dictData.DictEntry;
import javax.microedition.lcdui.Graphics;
import window.Host;

/*历史纪录*/
public final class HistoryWnd extends WordListWindow {
	public HistoryWnd(String title, Host owner) {
		super(title, owner);
		this.storeName = "mark0530";
		loadRecords();
	}
	
	/**
	 * A word already present with the same type, page and line is not added again; the text itself
	 * is not compared.
	 */
	public final void addWord(int type, String text, int page, int line) {
		//如果有重复就不再添加
		for (int i=0; i<words.size(); i++) {
			DictEntry entry = (DictEntry) words.elementAt(i);
			if (entry.getType() == type 
					&& entry.getPage() == page
					&& entry.getLine() == line) {
				return;
			}
		}
				
		// 如果记录满了，删除第一项
		if (words.size() == words.capacity()) {
			words.removeElementAt(0);
			words.addElement(new DictEntry(text, type, page, line));
			selectedIndex = words.size() - 1;
			saveRecords(0, selectedIndex);
		} else {
			words.addElement(new DictEntry(text, type, page, line));
			
			selectedIndex = words.size() - 1;
			saveRecords(selectedIndex, selectedIndex);	
		}
		
		// Makes the new entry the bottom visible row: with selectedIndex 12 and WORD_LINES 8,
		// topIndex is 5.
		topIndex = selectedIndex - WORD_LINES + 1;
		if (topIndex < 0) topIndex = 0;
	}
	
	// ////////////////////////////////// 布局 ////////////////////////////////////

	public final void paintContent(Graphics g) {
		UiImages.drawBookmarkBack(g);
	}
}
