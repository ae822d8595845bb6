package norvoNix;

import ctrl.Widget;
import dictData.DictionaryIndex;
import window.Host;

public final class WordInputScreen extends TextPage {

	public WordInputScreen(String title, Host master) {
		super(title, master, 0);
		
		view.setText("请在上面的输\n入框中输入您\n要查询的单词");
		view.setFlag(true);
		dictIndex = new DictionaryIndex("ec");
		view.setIndex(dictIndex);
	}

	public final void onAction(Widget c) {
		// 确定按钮事件
		if (c == okButton)
			submit();
	}
}
