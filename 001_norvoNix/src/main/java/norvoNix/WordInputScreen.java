/*
 * Input page in mode 0 that shows prompt text, binds a DictionaryIndex built with "ec" to its
 * result view, and runs a search when queryText fires.
 */
package norvoNix;

import ctrl.Widget;
import dictData.DictionaryIndex;
import window.Host;

public final class WordInputScreen extends SearchWindow {

	public WordInputScreen(String title, Host master) {
		super(title, master, 0);
		
		resultView.setText("请在上面的输\n入框中输入您\n要查询的单词");
		resultView.setMarked(true);
		dictQuery = new DictionaryIndex("ec");
		resultView.setDictionary(dictQuery);
	}

	public final void onAction(Widget c) {
		// 确定按钮事件
		if (c == queryText)
			runSearch();
	}
}
