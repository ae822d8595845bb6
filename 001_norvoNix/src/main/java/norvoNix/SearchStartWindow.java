/*
 * Sets up the starting search window in mode 1, showing help text and binding the result list to a
 * new dictionary index.
 */
package norvoNix;

import dictData.DictionaryIndex;
import window.Host;

/**
 初始查询窗口
 */
public final class SearchStartWindow extends SearchWindow
{
	public SearchStartWindow(String title, Host owner)
	{
		super(title, owner, 1);

		// 初始界面使用的用于显示帮助文字的label
		resultView.setText("请在上面的输\n入框中输入您\n要查询的单词");
		resultView.setMarked(true);

		dictQuery = new DictionaryIndex("ce");
		resultView.setDictionary(dictQuery);
	}
}
