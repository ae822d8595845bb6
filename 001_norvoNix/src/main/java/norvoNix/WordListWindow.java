/*
 * Holds a list of recently used dictionary entries, shown nine rows per page with a selected index
 * and a top index, and stores them in a record store named storeName. Record i+1 holds entry i,
 * and slots past the list end are filled with blank 100-byte records. When the selected word is
 * too wide, a background thread advances scrollOffset so paint draws it as a marquee. Delete mode
 * swaps the soft-key icons, and FIRE then posts "delok" instead of opening the entry through the
 * host.
 */
package norvoNix;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import dictData.DictEntry;
import window.Host;
import window.Panel;

/**
 复习备忘录窗口
 */
public class WordListWindow extends Panel implements Runnable
{
	/**
	 * The images are shared by all instances and loaded by the first constructor; a failed load
	 * leaves the field null.
	 */
	private static Image selectedImage;
	private static Image deleteHintImage;

	public static final boolean isOpenedFromList()
	{
		return openedFromList;
	}

	public static final void setOpenedFromList(boolean isOpenedFromList)
	{
		openedFromList = isOpenedFromList;
	}

	public final void setDeleteMode(boolean isDeleteMode)
	{
		deleteMode = isDeleteMode;
	}

	/** 一页9行 */
	final static int WORD_LINES = 9;

	/**
	 * A null or empty name makes loadRecords and saveRecords return without touching storage.
	 */
	protected String storeName;

	/**
	 * Index of the first visible row, kept so that selectedIndex stays within the nine rows
	 * starting here.
	 */
	protected int topIndex;

	public final int getCount()
	{
		return words.size();
	}

	/** 词条 */
	protected Vector words = new Vector(20);

	public WordListWindow(String title, Host owner)
	{
		super(title, owner);

		if (selectedImage == null)
		{
			try
			{
				selectedImage = Image.createImage("/res/selected.png");
			}
			catch (Exception e)
			{
			}
		}

		if (deleteHintImage == null)
		{
			try
			{
				deleteHintImage = Image.createImage("/res/delinfo.png");
			}
			catch (Exception e)
			{
			}
		}
	}

	/** 当前选中项的索引 */
	protected int selectedIndex = 0;

	/** 标签的高度 */
	private int footerHeight = 25;

	/** 绘制 */
	protected final void paint(Graphics g)
	{
		paintContent(g);

		if (deleteMode)
		{
			drawDeleteKeys(g);
		}
		else
		{
			drawSoftKeys(g);
		}

		// Row height example: with height 320, titleHeight 30 and footerHeight 25, (320 - 30 - 25)
		// / 9 - 1 = 28 pixels.
		int pixPerLine = (getHeight() - titleHeight - footerHeight) / (WORD_LINES) - 1;
		int yOffset = 0;

		int yPos = titleHeight + 6;
		for (int i = topIndex; i < words.size(); ++i)
		{
			String word = ((DictEntry) (words.elementAt(i))).getText();
			word = word.replace('_', ' ');

			if (i == selectedIndex)
			{
				if (selectedImage != null)
				{
					// 用于显示词条词意的光标图像
					g.drawRegion(selectedImage, 0, 0, selectedImage.getWidth(), selectedImage.getHeight(), 0, 0, yPos, 0);
				}

				// Only the selected row scrolls; the scrolling flag allows just one scroll thread,
				// and short words reset the offset.
				if (Font.getDefaultFont().stringWidth(word) > (getWidth() - padding * 2))
				{
					if (!scrolling)
					{// 只允许一个线程启动
						Thread t = new Thread(this);
						scrolling = true;
						t.start();
					}
				}
				else
				{
					scrollOffset = 0;
				}

				int start = scrollOffset;
				// The offset can outlast a move to a shorter word, so it is reset when past the
				// end to keep substring in range.
				if (start >= word.length())
				{
					scrollOffset = start = 0;
				}
				int aLen = measureLine(word.substring(start), Font.getDefaultFont(), getWidth() - padding * 2, false);
				if (scrolling)
				{
					g.drawString(word.substring(start, start + aLen), 6, yPos, Graphics.LEFT | Graphics.TOP);
				}
				else
				{
					g.drawString(word.substring(0, aLen), 6, yPos, Graphics.LEFT | Graphics.TOP);
				}
			}
			else
			{
				int aLen = measureLine(word, Font.getDefaultFont(), getWidth() - padding * 2, false);
				g.drawString(word.substring(0, aLen), 6, yPos, Graphics.LEFT | Graphics.TOP);
			}

			yPos += pixPerLine;

			// Drawing stops after nine rows.
			if ((i - topIndex + 1) >= WORD_LINES)
			{
				break;
			}
		}
		if (deleteMode)
		{
			drawDeleteHint(g);
		}

		// 超过一页时显示个滚动条
		if (words.size() <= WORD_LINES)
		{
			return;
		}
		drawScrollbar(g);
		if (deleteMode)
		{
			drawDeleteHint(g);
		}
	}

	public final void drawDeleteHint(Graphics g)
	{
		int saved = g.getColor();
		g.drawImage(deleteHintImage, (getWidth() - deleteHintImage.getWidth()) / 2, 80, 0);
		g.setColor(saved);
	}

	public final void drawSoftKeys(Graphics g)
	{
		UiImages.drawDeleteIcon(g);
		UiImages.drawSubmitIcon(g);
		UiImages.drawReturnIcon(g);
	}

	public final void drawDeleteKeys(Graphics g)
	{
		UiImages.drawSubmitIcon(g);
		UiImages.drawCancelIcon(g);
	}

	public final void drawScrollbar(Graphics g)
	{
		UiImages.drawMarkScrollBack(g);

		// 滑块相对滚动条顶部的y偏移
		int yPos = this.selectedIndex * (UiImages.getMarkScrollBackHeight() - UiImages.getMarkScrollTopHeight() - 20) / words.size();
		if (selectedIndex == words.size() - 1)
			yPos = 211;

		UiImages.drawMarkScrollTopAt(g, 233, 40 + yPos);
	}

	public void addWord(int type, String text, int page, int line)
	{
		boolean isItemExisted = false;
		DictEntry entry = null;
		// An existing text is moved to the end as most recent, which changes every later slot, so
		// all slots are rewritten from 0.
		for (int i = 0; i < words.size(); i++)
		{
			entry = (DictEntry) words.elementAt(i);
			if (entry.getText().equals(text))
			{
				// 单词已经被记录
				isItemExisted = true;
				words.removeElement(entry);
				words.addElement(entry);
			}
		}

		if (!isItemExisted)
		{
			// When full, the oldest entry is dropped so every slot shifts; otherwise only the new
			// slot needs writing.
			if (words.size() == words.capacity())
			{
				words.removeElementAt(0);
				words.addElement(new DictEntry(text, type, page, line));
				selectedIndex = words.size() - 1;
				saveRecords(0, selectedIndex);
			}
			else
			{
				words.addElement(new DictEntry(text, type, page, line));
				selectedIndex = words.size() - 1;
				saveRecords(selectedIndex, selectedIndex);
			}
		}
		else
		{
			selectedIndex = words.size() - 1;
			saveRecords(0, selectedIndex);
		}

		// Scrolls so the selected last entry sits on the bottom row: 12 words give selectedIndex
		// 11 and topIndex 3.
		topIndex = selectedIndex - WORD_LINES + 1;
		if (topIndex < 0)
		{
			topIndex = 0;
		}
	}

	/** 水平边距 */
	protected int padding = 2;

	/**
	 处理按键：上下移动选中词条，确认键查看或删除词条
	 @param keystroke 输入的按键，这里处理UP、DOWN和FIRE
	 */
	public final boolean handleGameAction(int keystroke)
	{
		// With an empty list every key is consumed.
		if (words.size() == 0)
		{
			return true;
		}

		switch (keystroke)
		{
			case Canvas.UP:
				if (!deleteMode) // UP
				{
					// UP stops at index 0 and pulls topIndex up when the selection leaves the
					// page.
					selectedIndex--;
					if (selectedIndex < 0)
					{
						selectedIndex = 0;
						topIndex = 0;
						return true;
					}
					if (topIndex > selectedIndex)
					{
						topIndex = selectedIndex;
					}

					owner.refresh();
				}
				return true;
			case Canvas.DOWN:
				if (!deleteMode)
				{
					selectedIndex++;
					if (selectedIndex >= words.size())
					{
						selectedIndex--;
						return true;
					}
					// DOWN scrolls one row once the selection passes the bottom row: top 0 with
					// selection 9 gives top 1.
					if ((topIndex + WORD_LINES - 1) < selectedIndex)
					{
						topIndex++;
					}

					owner.refresh();
				}
				return true;
			case Canvas.FIRE:
				if (!deleteMode)
				{
					openSelected();
				}
				else
				{
					handleInput("delok");
				}
				return true;
		}

		return true;
	}

	/** 删除当前选中的词条 */
	public final void deleteSelected()
	{
		if (words.size() > 0)
		{
			// 删除选中的词条
			words.removeElementAt(selectedIndex);
			// 保存到RecordStore中去
			saveRecords(0, 20);

			selectedIndex--;
			if (selectedIndex < 0)
			{
				selectedIndex = 0;
				topIndex = 0;
				owner.refresh();
				return;
			}
			if (topIndex > selectedIndex)
			{
				topIndex = selectedIndex;
			}

			owner.refresh();
		}
		else
		{// 列表已经删除完毕，退出删除状态
			// An empty list leaves delete mode.
			deleteMode = false;
		}
	}

	public final void loadRecords()
	{
		if (storeName == null || storeName.length() == 0)
		{
			return;
		}

		RecordStore rs = null;
		try
		{
			// Opening with create set to true makes a new store; a new store gets 20 blank
			// 100-byte records and nothing is loaded.
			rs = RecordStore.openRecordStore(storeName, true);
			int num = rs.getNumRecords();
			if (num == 0)
			{
				byte[] rec = new byte[100];
				for (int i = 0; i < 20; i++)
				{
					rec = new byte[100];
					rs.addRecord(rec, 0, rec.length);
				}
				rs.closeRecordStore();
				return;
			}
			byte[] data = null;
			// Records 1 to 20 are read in order and appended to words; entries whose read fails
			// are not added.
			for (int i = 1; i <= 20; i++)
			{
				data = new byte[100];
				rs.getRecord(i, data, 0);

				loadRecord(0, data);
			}

			rs.closeRecordStore();
		}
		catch (RecordStoreNotOpenException ex)
		{
			// Any storage exception ends loading, keeping the entries read so far.
			return;
		}
		catch (InvalidRecordIDException ex)
		{
			return;
		}
		catch (RecordStoreException ex)
		{
			return;
		}
	}

	public final boolean loadRecord(int fileIndex, byte[] data)
	{
		ByteArrayInputStream bIn = new ByteArrayInputStream(data);
		DataInputStream din = new DataInputStream(bIn);

		DictEntry entry = new DictEntry(null);
		if (entry.read(din))
		{
			words.addElement(entry);
			return true;
		}
		return false;
	}

	public final boolean saveRecords(int first, int last)
	{
		if (storeName == null || storeName.length() == 0)
		{
			return false;
		}

		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(storeName, true);
			int num = rs.getNumRecords();
			byte[] data = null;
			// An empty store gets 20 blank slots first, so that setRecord ids 1 to 20 exist.
			if (num == 0)
			{
				data = new byte[100];
				for (int i = 0; i < 20; i++)
				{
					rs.addRecord(data, 0, data.length);
				}
			}

			// Slot i+1 holds entry i; slots before first are left untouched, so callers that
			// reorder entries pass 0.
			for (int i = first; i < words.size(); i++)
			{
				data = ((DictEntry) words.elementAt(i)).toBytes();
				rs.setRecord(i + 1, data, 0, data.length);
			}

			// Slots past the end of the list are overwritten with blank 100-byte records.
			for (int i = words.size(); i < 20; i++)
			{
				data = new byte[100];
				rs.setRecord(i + 1, data, 0, data.length);
			}
			rs.closeRecordStore();
			return true;
		}
		catch (RecordStoreNotOpenException ex)
		{
			return false;
		}
		catch (InvalidRecordIDException ex)
		{
			return false;
		}
		catch (RecordStoreException ex)
		{
			return false;
		}
	}

	public final void resetPosition()
	{
		this.topIndex = 0;
		this.selectedIndex = 0;
		scrollOffset = 0;
	}

	/** 滚动控制 */
	volatile int scrollOffset = 0;

	/** 滚动线程是否在运行 */
	volatile boolean scrolling = false;

	/** 删除模式 */
	private boolean deleteMode = false;

	public void run()
	{
		// Runs while this panel is current and the selection is valid, and stops once the selected
		// word fits.
		while (owner.isCurrent(WordListWindow.this) && selectedIndex < words.size())
		{
			String word = ((DictEntry) (words.elementAt(selectedIndex))).getText();

			word = word.replace('_', ' ');

			if (Font.getDefaultFont().stringWidth(word) < (getWidth() - padding * 2))
			{// 太短不需滚动
				break;
			}

			try
			{
				Thread.sleep(500);
				scrollOffset++;
				// The offset wraps before the last two characters, so a 12-character word cycles
				// through offsets 0 to 9.
				if (scrollOffset >= (word.length() - 2))
				{
					scrollOffset = 0;
				}
				owner.refresh();
			}
			catch (Exception e)
			{
			}
		}

		// Clearing the flag lets paint start a new thread later.
		scrolling = false;
	}

	/** 计算字符串在给定宽度内能显示的字符数，遇到换行符时截止 */
	public static final int measureLine(String fullText, Font font, int maxPixels, boolean breakByWords)
	{
		// Sums charWidth per character and returns how many fit. On overflow at index i it returns
		// i, or 1 when i is 0: with 6-pixel characters and 20 pixels, "abcdef" gives 3. A newline
		// at index i is counted, giving i+1. With breakByWords, it backs up to just after the last
		// character below '0' or above 128. An empty string gives 0.
		int reqSize = fullText.length();
		int extent = 0;
		int lastDelimiter = 0;

		for (int i = 0; i < reqSize; i += 1)
		{
			if (fullText.charAt(i) == '\n')
			{
				if (i == 0)
				{
					return (lastDelimiter + 1);
				}
				else
				{
					return (lastDelimiter + 2);
				}
			}
			else
			{
				extent += font.charWidth(fullText.charAt(i));
				if (extent > maxPixels)
				{
					if (breakByWords)
					{
						for (int j = lastDelimiter; j >= 0; j--)
						{
							char next = fullText.charAt(j);
							if (next < '0' || next > 128)
							{
								return j + 1;
							}
						}
					}

					return lastDelimiter + 1;
				}
			}

			lastDelimiter = i;
		}

		if (fullText.length() > 0)
		{
			return fullText.length();
		}
		else
		{
			return 0;
		}
	}

	/** 查看选中词条的详细内容 */
	public void openSelected()
	{
		// The static flag is set before the host is asked to open the entry's type, page and line.
		openedFromList = true;
		DictEntry entry = (DictEntry) words.elementAt(selectedIndex);
		owner.handlePointer(entry.getType(), entry.getPage(), entry.getLine());
	}

	/**
	 * Static, so the value is shared by every instance.
	 */
	public static boolean openedFromList = false;

	public final void onLeftSoftKey()
	{
		// The left soft key posts "del" only outside delete mode.
		if (!deleteMode)
		{
			// 切换到删除模式
			handleInput("del");
		}
	}

	public final void onRightSoftKey()
	{
		// The right soft key cancels delete mode; otherwise it posts "return".
		if (deleteMode)
		{
			handleInput("delcancel");
			return;
		}

		handleInput("return");
	}
}
