/*
 * Full-screen tabbed host for the dictionary. One shared instance builds seven pages and keeps the
 * tab index that addPanel returns for each. Keys go to whichever page is current. String event
 * codes arrive at handleInput, which switches tabs, edits bookmark or history lists, or drives the
 * exit and delete confirmations. Before the detail, bookmark, history, help or about page is
 * shown, the tab to come back to is stored on it with setIndex. goBack later switches to the index
 * held by the current page.
 */
package norvoNix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import inputCN.InputSettings;
import main.Dict;
import window.Window;

/**
 * 查询界面
 */
public final class DictScreen extends Window {
	// 确定命令
	protected Command okCommand = new Command("确定", Command.BACK, 2);
	/**
	 * Static, so one text box holds at most 20 characters with constraint 0; commandAction reads
	 * it when okCommand comes from it.
	 */
	protected static TextBox inputBox = new TextBox("请输入单词：", "", 20, 0);
	protected ResultWnd detailPage;
	protected AboutWnd aboutPage;
	protected HelpScreen helpPage;
	protected WordInputScreen wordPage;
	protected SearchStartWindow queryPage;
	protected HistoryWnd bookmarkPage;
	protected HistoryScreen historyPage;
	// 单例，保持查询界面的全局唯一性
	static private DictScreen instance;

	public DictScreen(Dict dictApp) {
		super(dictApp);
	}

	public final void registerListeners() {
	}

	/**
	 * Tab positions filled by addPanel in initContent; until then all are 0, so comparisons with
	 * currentIndex only mean something afterwards.
	 */
	private int wordTabIndex, queryTabIndex, helpTabIndex, aboutTabIndex,
			detailTabIndex, bookmarkTabIndex, historyTabIndex;

	/** 创建单例对象实例 */
	static public final void init(Dict dictApp) {
		if (instance == null)
			instance = new DictScreen(dictApp);
	}

	/*
	 * 初始化查询界面
	 */
	protected final void initContent() {
		// 加载图片资源
		initImages();

		setFullScreenMode(true);

		// 创建各页面
		aboutPage = new AboutWnd("关于", this);
		detailPage = new ResultWnd("详情", this);
		helpPage = new HelpScreen("帮助", this);
		wordPage = new WordInputScreen("词典", this);
		queryPage = new SearchStartWindow("词典", this);
		bookmarkPage = new HistoryWnd("书签", this);
		historyPage = new HistoryScreen("历史", this);
		// 添加页面，默认显示词典页面
		wordTabIndex = addPanel(wordPage);
		// The order of addPanel calls fixes each page's tab index; every later check compares
		// against these stored fields, never literal numbers.
		queryTabIndex = addPanel(queryPage);
		helpTabIndex = addPanel(helpPage);
		aboutTabIndex = addPanel(aboutPage);
		detailTabIndex = addPanel(detailPage);
		bookmarkTabIndex = addPanel(bookmarkPage);
		historyTabIndex = addPanel(historyPage);
		setCurrentIndex(wordTabIndex);

	}

	/*
	 * 加载图片资源
	 */
	public final void initImages() {
		UiImages.loadMainBack();
		// 预加载详情主界面背景图片
		UiImages.loadDetailBack();
	}

	/**
	 * pending is emptied after every switch, whatever the target tab.
	 */
	public final void setCurrentIndex(int index) {
		int lastIndex = currentIndex;
		super.setCurrentIndex(index);
		if (index == wordTabIndex) {
			pending.removeAllElements();
		} else {
			pending.removeAllElements();
		}
		if (lastIndex == -1)
			return;
	}

	/*
	 * 重复的#键当作按下处理
	 */
	protected final void keyRepeated(int key) {
		// Only a held # key repeats as a press; repeats of other keys are dropped.
		if (key == Canvas.KEY_POUND)
			keyPressed(key);
	}

	/*
	 * 按键消息处理
	 * 
	 * @param key 键值
	 */
	protected final void keyPressed(int key) {
		// 转发按键消息到当前页面
		if (getCurrent() == null)
			return;

		// Digits, * and # go to handleDigit; -6 and -7 go to the soft-key handlers, -8 to
		// handleSoftKey, and any other key is mapped by getGameAction first, so arrows and fire
		// arrive as game actions.
		switch (key) {
		case Canvas.KEY_STAR:
		case Canvas.KEY_POUND:
		case Canvas.KEY_NUM0:
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:
			getCurrent().handleDigit(key);
			break;
		// 左软键
		case -6:
			getCurrent().onLeftSoftKey();
			break;
		// 右软键
		case -7:
			getCurrent().onRightSoftKey();
			break;
		case -8:
			getCurrent().handleSoftKey(key);
			break;
		default: {
			getCurrent().handleGameAction(getGameAction(key));
			break;
		}
		}
	}

	/*
	 * 按键响应
	 * 
	 * @param c 命令
	 * 
	 * @param s 附带的可显示对象
	 */
	public final void commandAction(Command c, Displayable s) {
		// 确定按钮，查询
		if (c == okCommand && s == inputBox) {
			setCurrentIndex(queryTabIndex);
			((SearchStartWindow) getPanel(queryTabIndex)).setQueryText(inputBox
					.getString());
			dict.getDisplay().setCurrent(this);
		}
	}

	/**
	 * Type 0 opens the detail page returning to the word tab, type 1 returning to the query tab,
	 * and both write history; any other type returns before the tab switch, so nothing changes.
	 */
	public final void setMenu(int type, int page, int line, String word,
			String definition, String synonyms, String antonyms) {
		if (type == 0) {
			detailPage.setup(0, page, line,
					word, definition, synonyms, antonyms);
			detailPage.setIndex(wordTabIndex);
			addHistoryEntry(type, word, page, line);
		} else if (type == 1) {
			detailPage.setup(1, page, line,
					word, definition, synonyms, antonyms);
			detailPage.setIndex(queryTabIndex);
			addHistoryEntry(type, word, page, line);
		} else {
			return;
		}
		setCurrentIndex(detailTabIndex);
	}

	/*
	 * 点击处理
	 * 
	 * @param type 对象类型
	 * 
	 * @param page 对象所在页号(在各自索引文件中的序号)
	 * 
	 * @param line 对象在页中的行号
	 */
	public final void handlePointer(int type, int page, int line) {
		// Unlike setMenu, this writes no history entry; the word or query page handles the tap,
		// then detail is shown with that page as return target.
		if (type == 0) {
			wordPage.handlePointer(type, page, line);
			detailPage.setIndex(wordTabIndex);
			setCurrentIndex(detailTabIndex);
		}
		else if (type == 1) {
			queryPage.handlePointer(type, page, line);
			detailPage.setIndex(queryTabIndex);
			setCurrentIndex(detailTabIndex);
		}
	}

	/*
	 * 记录历史记录
	 * 
	 * @param type 对象类型
	 * 
	 * @param word 对象内容
	 * 
	 * @param page 对象所在页号(在各自索引文件中的序号)
	 * 
	 * @param line 对象在页中的行号
	 */
	public final void addHistoryEntry(int type, String word, int page,
			int line) {
		historyPage.addWord(type, word, page, line);
	}

	/*
	 * 添加书签
	 * 
	 * @param type 对象类型
	 * 
	 * @param word 对象内容
	 * 
	 * @param page 对象所在页号(在各自索引文件中的序号)
	 * 
	 * @param line 对象在页中的行号
	 */
	public final void showBookmarkEntry(int type, String word, int page,
			int line) {
		// The entry is added before the switch so the page shows it at once; type 0 returns to the
		// word tab, any other type to the query tab.
		bookmarkPage.addWord(type, word, page, line);
		if (type == 0)
			bookmarkPage.setIndex(wordTabIndex);
		else
			bookmarkPage.setIndex(queryTabIndex);
		setCurrentIndex(bookmarkTabIndex);
		dict.getDisplay().setCurrent(this);
	}

	/*
	 * 处理各种事件
	 * 
	 * @param eventCode 事件编码，查看所有事件编码显示具体事件内容，并调用事件响应函数。
	 * 
	 * @return 是否处理成功
	 */
	public final boolean handleInput(String eventCode) {
		// Codes match case-insensitively, in order, until one hits; an unknown code returns false.
		// eventCode must not be null, since equalsIgnoreCase is called on it. The history code is
		// matched as "histroy".
		if (eventCode.equalsIgnoreCase("exit")) {
			exitApp();
			return true;
		}
		if (eventCode.equalsIgnoreCase("exitOk")) {
			confirmExit();
			return true;
		}
		if (eventCode.equalsIgnoreCase("exitCancel")) {
			cancelExit();
			return true;
		}
		if (eventCode.equalsIgnoreCase("addBM")) {
			addBookmark();
			return true;
		}
		if (eventCode.equalsIgnoreCase("BM")) {
			showBookmarks();
			return true;
		}
		if (eventCode.equalsIgnoreCase("histroy")) {
			showHistory();
			return true;
		}
		if (eventCode.equalsIgnoreCase("del")) {
			deleteEntry();
			return true;
		}
		if (eventCode.equalsIgnoreCase("clear")) {
			clearEntries();
			return true;
		}
		if (eventCode.equalsIgnoreCase("ce")) {
			showQueryPage();
			return true;
		}
		if (eventCode.equalsIgnoreCase("ec")) {
			showWordPage();
			return true;
		}
		if (eventCode.equalsIgnoreCase("help")) {
			showHelp();
			return true;
		}
		if (eventCode.equalsIgnoreCase("about")) {
			showAbout();
			return true;
		}
		if (eventCode.equalsIgnoreCase("return")) {
			goBack();
			return true;
		}
		if (eventCode.equalsIgnoreCase("delok")) {
			confirmDelete();
			return true;
		}
		if (eventCode.equalsIgnoreCase("delcancel")) {
			cancelDelete();
			return true;
		}
		return false;
	}

	/*
	 * 退出程序
	 */
	public final void exitApp() {
		// 显示退出确认对话框
		wordPage.setExitPending(true);
		// Exit is two-step: this only flags both input pages and repaints; the program ends only
		// when "exitOk" reaches confirmExit, and "exitCancel" clears the flags.
		queryPage.setExitPending(true);
		refresh();
	}

	// 添加书签
	public final void addBookmark() {
		// Bookmarks whatever entry the detail page last held, with its mode as the type, so it
		// depends on setMenu having filled that page.
		showBookmarkEntry(detailPage.getMode(), detailPage.word,
				detailPage.page, detailPage.line);
	}

	/* 显示书签页面 */
	public final void showBookmarks() {
		// 获取当前页面索引
		if (currentIndex == historyTabIndex)
			bookmarkPage.setIndex(historyPage.getIndex());
		else if (currentIndex == detailTabIndex) {
			// From detail, mode 0 returns to the word tab and other modes to the query tab; from
			// history, the history page's own target is copied, so going back skips history.
			if (detailPage.getMode() == 0)
				bookmarkPage.setIndex(wordTabIndex);
			else
				bookmarkPage.setIndex(queryTabIndex);
		} else {
			bookmarkPage.resetPosition();
			bookmarkPage.setIndex(currentIndex);
		}
		// 显示书签页面
		setCurrentIndex(bookmarkTabIndex);
		dict.getDisplay().setCurrent(this);
	}

	/* 显示历史页面 */
	public final void showHistory() {
		// 获取当前页面索引
		if (currentIndex == bookmarkTabIndex)
			historyPage.setIndex(bookmarkPage.getIndex());
		else if (currentIndex == detailTabIndex) {
			// Mirrors showBookmarks, with the bookmark and history roles swapped.
			if (detailPage.getMode() == 0)
				historyPage.setIndex(wordTabIndex);
			else
				historyPage.setIndex(queryTabIndex);
		} else {
			historyPage.resetPosition();
			historyPage.setIndex(currentIndex);
		}
		// 显示历史页面
		setCurrentIndex(historyTabIndex);
		dict.getDisplay().setCurrent(this);
	}

	/* 删除操作 */
	public final void deleteEntry() {
		// Delete mode starts only on the bookmark or history tab and only if that list has at
		// least one entry; elsewhere the call just repaints.
		if (currentIndex == bookmarkTabIndex) {
			if (bookmarkPage.getCount() > 0)
				bookmarkPage.setDeleteMode(true);
		} else if (currentIndex == historyTabIndex) {
			if (historyPage.getCount() > 0)
				historyPage.setDeleteMode(true);
		}
		refresh();
	}

	/* 清除当前页面内容 */
	public final void clearEntries() {
		// Acts only on the word or query tab and does not repaint.
		if (currentIndex == wordTabIndex)
			wordPage.clearQuery();
		else if (currentIndex == queryTabIndex)
			queryPage.clearQuery();
	}

	/* 清空搜索框 */
	public final void showQueryPage() {
		// 显示查询页面
		queryPage.clearQuery();
		setCurrentIndex(queryTabIndex);
		dict.getDisplay().setCurrent(this);
	}

	public final void showWordPage() {
		wordPage.clearQuery();
		setCurrentIndex(wordTabIndex);
		dict.getDisplay().setCurrent(this);
	}

	/* 显示帮助页面 */
	public final void showHelp() {
		helpPage.resetPage();
		helpPage.setIndex(currentIndex);
		setCurrentIndex(helpTabIndex);
		dict.getDisplay().setCurrent(this);
	}

	// 显示关于页面
	public final void showAbout() {
		aboutPage.setIndex(currentIndex);
		setCurrentIndex(aboutTabIndex);
		dict.getDisplay().setCurrent(this);
	}

	/* 返回 */
	public final void goBack() {
		// 返回查询页面
		// 处理从列表打开详情页面时的情况
		if (WordListWindow.isOpenedFromList()) {
			// The flag is cleared once used; detail mode 0 sets inputMode 1, any other mode sets
			// 0.
			WordListWindow.setOpenedFromList(false);
			if (detailPage.getMode() == 0)
				InputSettings.inputMode = 1;
			else
				InputSettings.inputMode = 0;
		}
		// 清空输入
		wordPage.applyQueryText("");
		// Both query texts are emptied, then the switch goes to the return index stored on the
		// page being left. Example: after setMenu with type 0 the detail page holds wordTabIndex,
		// so goBack lands on the word tab.
		queryPage.applyQueryText("");
		setCurrentIndex(getCurrent().getIndex());
		dict.getDisplay().setCurrent(this);
	}

	/* 退出确认 */
	public final void confirmExit() {
		dict.exit();
	}

	/* 退出取消 */
	public final void cancelExit() {
		// 不退出程序，继续
		wordPage.setExitPending(false);
		queryPage.setExitPending(false);
		refresh();
	}

	// 确定删除
	public final void confirmDelete() {
		// The selected entry is deleted before delete mode ends; on other tabs only the repaint
		// happens.
		if (currentIndex == bookmarkTabIndex) {
			bookmarkPage.deleteSelected();
			bookmarkPage.setDeleteMode(false);
		} else if (currentIndex == historyTabIndex) {
			historyPage.deleteSelected();
			historyPage.setDeleteMode(false);
		}
		refresh();
	}

	// 取消删除
	public final void cancelDelete() {
		if (currentIndex == bookmarkTabIndex) {
			if (bookmarkPage.getCount() > 0) {
				bookmarkPage.setDeleteMode(false);
			}
		} else if (currentIndex == historyTabIndex) {
			if (historyPage.getCount() > 0) {
				historyPage.setDeleteMode(false);
			}
		}
		refresh();
	}
}
