/*
 * Implements a search panel with a query label and a result list, with an input-method object
 * handling digit, soft and direction keys. Each change of the query through setQueryText, or a
 * removal that leaves text, reruns a prefix search in the result list. Painting shows one of three
 * states: the exit confirmation, the pop-up menu, or the main icons. handleKey picks its behavior
 * from menuOpen and exitPending in that order. Commands go to the host through setMenu with data
 * read from dictQuery, which a subclass must assign before navigation or commands are used.
 */
package norvoNix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ctrl.TextLabel;
import ctrl.Widget;
import valviZa.AddWordPanel;
import dictData.DictionaryIndex;
import inputCN.InputSettings;
import window.ControlListener;
import window.Host;
import window.Panel;

/**
 查询窗口
 */
public class SearchWindow extends Panel implements ControlListener, Runnable
{
	/**
	 单词列表，用于显示查询到的结果
	 */
	protected AddWordPanel resultView;

	/**
	 当前查询的词典数据
	 */
	protected DictionaryIndex dictQuery;

	/**
	 * 菜单是否打开
	 */
	protected boolean menuOpen = false;

	/** 输入的单词 */
	protected TextLabel queryText;

	/**
	 命令标志，确认查询时传给setMenu
	 */
	private int modeId = 0;

	/** 界面按钮位置 */
	private int buttonIndex = 0;

	/** 退出询问 */
	private boolean exitPending = false;

	/**
	 * Only the flag changes; the next paint draws the exit confirmation in place of the main or
	 * menu icons.
	 */
	public final void setExitPending(boolean b)
	{
		exitPending = b;
	}

	/** 光标闪烁线程 */
	private Thread blinkThread;

	/** 输入法 */
	private InputSettings inputMethod = null;

	/**
	 * The mode is kept as modeId and sent as the host command when FIRE is pressed on the main
	 * screen.
	 */
	public SearchWindow(String title, Host owner, int mode)
	{
		super(title, owner);

		queryText = new TextLabel("查询");
		resultView = new AddWordPanel("查询结果", this);
		modeId = mode;

		addControl(queryText);
		addControl(resultView);

		inputMethod = new InputSettings(this, this);

		inputMethod.setCandidatesPosition(98, 220);
		inputMethod.setIndicatorPosition(15, 260);
		inputMethod.setModePosition(125, 260);
	}

	/** 绘制 */
	public final void paint(Graphics g)
	{
		super.paint(g);

		// 启动输入指针闪烁
		if (blinkThread == null)
		{
			// The blink thread is created only on the first paint, since blinkThread is never
			// cleared afterwards.
			blinkThread = new Thread(this);
			blinkThread.start();
		}
		if (cursorOn)
		{
			drawInputTag(g);
		}

		if (exitPending)
		{
			drawExitInfo(g);
		}
		else
		{
			if (!menuOpen)
			{
				drawMain(g);
			}
			if (menuOpen)
			{
				drawMenu(g);
			}
		}

		inputMethod.paint(g);
	}

	private void drawInputTag(Graphics g)
	{
		try
		{
			int xPos = 0;
			// The caret goes just after the measured query text, clamped at x 215 so that a long
			// query leaves it fixed at the right edge.
			xPos = g.getFont().stringWidth(queryText.getText()) + queryText.textX();
			if (xPos < 215)
			{
				g.drawImage(Image.createImage("/res/inputTag.png"), xPos, 30, 0);
			}
			else
			{
				g.drawImage(Image.createImage("/res/inputTag.png"), 215, 30, 0);
			}

		}
		catch (Exception e)
		{
		}
	}

	private void drawExitInfo(Graphics g)
	{
		try
		{
			Image image = Image.createImage("/res/exitInfo.png");

			// 绘制退出窗口对应的图像
			int xPos = (getWidth() - image.getWidth()) / 2;
			int yPos = 80;
			g.drawImage(image, xPos, yPos, 0);

			UiImages.drawSubmitIcon(g);
			UiImages.drawCancelIcon(g);
		}
		catch (Exception e)
		{
		}
	}

	/** 绘制界面 */
	public final void paintContent(Graphics g)
	{
		UiImages.drawMainBack(g);
	}

	public final void drawMain(Graphics g)
	{
		// While the input method is shown, the more and exit icons are left out and only the
		// submit icon is drawn.
		if (!inputMethod.isShown())
		{
			UiImages.drawMoreIcon(g);
		}
		UiImages.drawSubmitIcon(g);

		if (!inputMethod.isShown())
		{
			UiImages.drawExitIcon(g);
		}
	}

	public final void drawMenu(Graphics g)
	{
		UiImages.drawMenuTitles(g, getWidth(), getHeight(), buttonIndex, modeId);
		UiImages.drawSubmitIcon(g);
		UiImages.drawReturnIcon(g);
	}

	public final boolean handleDigit(int keyCode)
	{
		// In menu mode, digit keys are consumed without reaching the input method.
		if (menuOpen) // 菜单模式不接收输入
			return true;
		
		menuOpen = false;
		
		inputMethod.pressKey(keyCode);

		refresh();		

		switch (keyCode)
		{
			// '#' clears the input method and then posts "ce" when its input mode is 0, or "ec"
			// otherwise.
			case Canvas.KEY_POUND: // "#"清除
				inputMethod.clear();
				if (inputMethod.getInputMode() == 0)
				{
					handleInput("ce");
				}
				else
				{
					handleInput("ec");
				}
				refresh();
				return true;
			case Canvas.KEY_STAR:
				return true;
		}
		refresh();
		return true;
	}

	public final boolean handleSoftKey(int keyCode)
	{
		inputMethod.pressSoftKey(keyCode);
		refresh();
		return true;
	}

	public final boolean handleGameAction(int keyCode)
	{
		inputMethod.moveCursor(keyCode);
		refresh();
		return true;
	}

	public final void setQueryText(String str)
	{
		queryText.setText(str);
		// Going through onAction makes every call start a fresh prefix search; applyQueryText only
		// replaces the text.
		onAction(queryText); // 调用提示搜索
	}

	public final void applyQueryText(String str)
	{
		queryText.setText(str);
	}

	/**
	 查询以queryText为前缀的所有单词
	 */
	protected final void runSearch()
	{
		// The marked flag, set whenever the query is empty, is cleared before searching with the
		// current text as the prefix.
		resultView.setMarked(false);
		resultView.findWord(queryText.getText());

		owner.refresh();
	}

	/**
	 显示下一个提示内容
	 */
	protected final void showNextEntry()
	{
		dictQuery.next();

		owner.refresh();
	}

	/**
	 显示上一个提示内容
	 */
	protected final void showPreviousEntry()
	{
		dictQuery.previous();

		owner.refresh();
	}

	/**
	 根据指定命令，启动相应界面的数据
	 */
	protected final void sendCommand(int command)
	{
		// All values are read from dictQuery at call time: page, cursor, current entry text, and
		// fetch for columns 0 to 2 of row 0.
		owner.setMenu(command, dictQuery.getPage(), dictQuery.getCursor(), dictQuery.current().getText(), 
			dictQuery.fetch(0, 0), dictQuery.fetch(1, 0), dictQuery.fetch(2, 0));
	}

	/**
	 定位到指定词条后，根据指定命令启动相应界面的数据
	 */
	public final void handlePointer(int type, int page, int line)
	{
		// Seeking first makes getPage, getCursor and current reflect the requested entry before
		// they are read.
		dictQuery.seek(page, line);

		owner.setMenu(type, dictQuery.getPage(), dictQuery.getCursor(), dictQuery.current().getText(),dictQuery.fetch(0, 0),dictQuery.fetch(1, 0), dictQuery.fetch(2, 0));
	}

	public final void clearQuery()
	{
		// Empties the query without searching and returns the view and the menu index to their
		// starting state.
		buttonIndex = 0;
		resultView.setMarked(true);
		menuOpen = false;
		queryText.setText("");

		owner.refresh();
	}

	/**
	 使用键入条件查询
	 @param source 事件源
	 */
	public void onAction(Widget source)
	{
		if (source == queryText)
		{
			runSearch();
		}
	}

	public final boolean handleControl(Widget source)
	{
		// Controls act only while this panel is the host's current panel.
		return owner.isCurrent(SearchWindow.this);
	}

	public final void sendModeCommand()
	{
		sendCommand(modeId);
	}

	/**
	 左软键交给输入法
	 */
	public final void onLeftSoftKey()
	{
		inputMethod.pressLeftSoftKey();
	}

	public final void openMenu()
	{
		buttonIndex = 0;
		// The menu index is reset even when the menu is already open, but a repaint happens only
		// when it opens.
		if (!menuOpen)
		{
			menuOpen = true;
			refresh();
			return;
		}
	}

	/**
	 右软键交给输入法
	 */
	public final void onRightSoftKey()
	{
		inputMethod.pressRightSoftKey();
	}

	/** 是否绘制输入法的光标 */
	private boolean cursorOn;

	public final void handleBack()
	{
		// Back closes the menu first; otherwise it posts "exitCancel" or "exit", depending on
		// whether the confirmation is showing.
		if (menuOpen)
		{
			menuOpen = false;
			refresh();
			return;
		}
		if (exitPending)
		{// 关闭退出窗口
			handleInput("exitCancel");
		}
		else
		{// 弹出退出窗口
			handleInput("exit");
		}
	}

	public final void appendChar(String s)
	{
		// The query is capped at 25 characters, and further characters are dropped without a
		// search.
		if (queryText.getText().length() >= 25)
		{
			return;
		}

		StringBuffer query = new StringBuffer(64);
		query.append(queryText.getText());
		query.append(s);

		setQueryText(query.toString()); // 点查处理
	}

	public final boolean handleKey(int keyCode)
	{
		if (menuOpen)
		{
			switch (keyCode)
			{
				// UP and DOWN wrap over the four entries 0 to 3, so UP from 0 gives 3 and DOWN
				// from 3 gives 0.
				case Canvas.UP:
					if (menuOpen)
					{
						buttonIndex--;
						if (buttonIndex < 0)
						{
							buttonIndex = 3;
						}
						refresh();
						return true;
					}

					return true;
				case Canvas.DOWN:
					if (menuOpen)
					{
						buttonIndex++;
						if (buttonIndex > 3)
						{
							buttonIndex = 0;
						}
						refresh();
						return true;
					}
					return true;
				case Canvas.FIRE:
					if (menuOpen)
					{
						// FIRE closes the menu and then posts the input name for the highlighted
						// entry.
						menuOpen = false;
						switch (buttonIndex)
						{
							case 0:
								handleInput("BM");
								break;
							case 1: // 选中"备忘录"
								handleInput("histroy");
								break;
							case 2: // 选中"使用帮助"
								handleInput("help");
								break;
							case 3: // 选中"关于"
								handleInput("about");
								break;
							default:
								return true;
						}
					}

					refresh();
					return true;
			}

			refresh();
			// Other keys in menu mode are reported as not handled.
			return false;
		}

		if (exitPending)
		{// 等待用户选择是否退出
			// During the exit confirmation only FIRE acts, posting "exitOk"; every other key is
			// consumed.
			switch (keyCode)
			{
				case Canvas.FIRE: // 退出词典
					handleInput("exitOk");
					refresh();
					return true;
			}
			return true;
		}

		switch (keyCode)
		{
			// On the main screen, UP and DOWN step through dictionary entries and FIRE sends the
			// window's mode command.
			case Canvas.UP:
				showPreviousEntry();
				return true;
			case Canvas.DOWN:
				showNextEntry();
				return true;
			case Canvas.FIRE:
				sendModeCommand();
				refresh();
				return true;
		}

		refresh();
		return false;
	}

	/** 删除查询文字的最后一个字符 */
	public final void deleteLastChar()
	{
		if (queryText.getText().length() <= 0)
		{
			return;
		}

		StringBuffer query = new StringBuffer(64);

		query.append(queryText.getText());

		if (query.length() == 0)
		{ // 查询文字为空，不做删除动作

			resultView.setMarked(true);
			owner.refresh();
			return;
		}

		query.deleteCharAt(query.length() - 1);

		queryText.setText(query.toString());
		// When the last character is removed, the view returns to marked state and no search runs
		// with an empty prefix.
		if (query.length() == 0)
		{ // 查询文字已删空
			resultView.setMarked(true);
			owner.refresh();
			return;
		}

		onAction(queryText); // 点查处理
	}

	/** 定时切换光标显示状态并刷新 */
	public void run()
	{
		// Toggles cursorOn every 600 ms and repaints; the loop ends only if sleeping or refreshing
		// throws.
		while (true)
		{
			try
			{
				Thread.sleep(600);
				if (cursorOn)
				{
					cursorOn = false;
				}
				else
				{
					cursorOn = true;
				}
				refresh();
				continue;
			}
			catch (Exception e)
			{
			}
			break;
		}
	}
}
