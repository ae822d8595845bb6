/*
 * A keypad input method for a SearchWindow. Keys 2 to 9 multi-tap letters; in English mode each
 * letter goes straight into the owner's text. In pinyin mode the letters build a pending syllable
 * prefix instead. Every table syllable that starts with that prefix adds its characters to a
 * candidate row; LEFT and RIGHT move along the row and FIRE commits one character to the owner.
 * inputMode is static, so '#' flips it for every instance, and while no pinyin is pending the
 * navigation and soft keys pass through to the owner.
 */
package inputCN;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import norvoNix.SearchWindow;
import window.ControlListener;

/**
 键盘输入法：英文多击输入字母，拼音输入汉字
 */
public final class InputSettings
{
	/** 输入语言：1 英文（英汉页面），0 拼音（汉英页面） */
	public static int inputMode = 1;

	/** 同一键再次按下时切换字母的时限（毫秒） */
	private static final int TAP_TIMEOUT = 1000;

	/**
	 * Indexed by keyCode - KEY_NUM0; the empty entries for 0 and 1 are never read because pressKey
	 * returns early for keys below 2.
	 */
	private static final String[] KEY_LETTERS = { "", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };

	/** 拼音表：音节及其汉字 */
	private static String[] syllables;
	/**
	 * syllableChars[i] holds the characters of syllables[i]; both are filled once, on the first
	 * findCandidates, and shared by all instances.
	 */
	private static String[] syllableChars;

	private SearchWindow owner;
	private ControlListener listener;

	/** 正在输入的拼音 */
	private StringBuffer pinyin = new StringBuffer();
	/** 候选汉字 */
	private String candidates = "";
	/** 选中的候选字、第一个显示的候选字 */
	private int focus, first;

	/**
	 * lastKey -1 means the next digit starts a new letter instead of cycling the previous one.
	 */
	private int lastKey = -1, tapCount;
	private long lastTime;

	private int candX, candY, indicatorX, indicatorY, modeX, modeY;

	public InputSettings(SearchWindow owner, ControlListener listener)
	{
		this.owner = owner;
		this.listener = listener;
	}

	public void setCandidatesPosition(int x, int y)
	{
		candX = x;
		candY = y;
	}

	public void setIndicatorPosition(int x, int y)
	{
		indicatorX = x;
		indicatorY = y;
	}

	public void setModePosition(int x, int y)
	{
		modeX = x;
		modeY = y;
	}

	/** 正在输入拼音时为真 */
	public boolean isShown()
	{
		return pinyin.length() > 0;
	}

	public void pressKey(int keyCode)
	{
		if (keyCode == Canvas.KEY_POUND)
		{ // "#"切换输入语言
			inputMode = 1 - inputMode;
			return;
		}
		// Any other key ends the multi-tap run, so pressing the same digit again starts a fresh
		// letter.
		if (keyCode < Canvas.KEY_NUM2 || keyCode > Canvas.KEY_NUM9)
		{
			lastKey = -1;
			return;
		}
		String letters = KEY_LETTERS[keyCode - Canvas.KEY_NUM0];
		long now = System.currentTimeMillis();
		boolean again = keyCode == lastKey && now - lastTime < TAP_TIMEOUT;
		// Example: '7' pressed within 1000 ms each time gives tapCount 0, 1, 2, 3 (p, q, r, s),
		// and a fifth press wraps to 4 % 4 = 0, back to p.
		tapCount = again ? (tapCount + 1) % letters.length() : 0;
		lastKey = keyCode;
		lastTime = now;
		String letter = letters.substring(tapCount, tapCount + 1);
		if (inputMode == 1)
		{
			if (again)
			{
				// A repeat tap replaces the letter the previous tap typed rather than adding a
				// second one.
				owner.deleteLastChar();
			}
			owner.appendChar(letter);
			return;
		}
		if (again)
		{
			pinyin.setLength(pinyin.length() - 1);
		}
		pinyin.append(letter);
		findCandidates();
	}

	public void pressSoftKey(int keyCode)
	{
		lastKey = -1;
		// Only key code -8 deletes; every other soft key just ends the multi-tap run.
		if (keyCode != -8)
		{
			return;
		}
		if (isShown())
		{
			// Removing the last letter leaves an empty prefix, for which findCandidates finds
			// nothing and isShown turns false.
			pinyin.setLength(pinyin.length() - 1);
			findCandidates();
			listener.refresh();
		}
		else
		{
			owner.deleteLastChar();
		}
	}

	public void moveCursor(int gameAction)
	{
		lastKey = -1;
		if (!isShown())
		{
			owner.handleKey(gameAction);
			return;
		}
		switch (gameAction)
		{
			case Canvas.LEFT:
				if (focus > 0)
				{
					focus--;
				}
				break;
			case Canvas.RIGHT:
				// With no candidates, length - 1 is -1, so focus stays at 0.
				if (focus < candidates.length() - 1)
				{
					focus++;
				}
				break;
			case Canvas.FIRE:
				if (candidates.length() > 0)
				{
					// The character is taken before clear() empties candidates.
					String s = candidates.substring(focus, focus + 1);
					clear();
					owner.appendChar(s);
				}
				break;
		}
		listener.refresh();
	}

	public void pressLeftSoftKey()
	{
		if (!isShown())
		{
			owner.openMenu();
		}
	}

	public void pressRightSoftKey()
	{
		if (isShown())
		{ // 放弃正在输入的拼音
			clear();
			listener.refresh();
		}
		else
		{
			owner.handleBack();
		}
	}

	/** 放弃正在输入的拼音 */
	public void clear()
	{
		pinyin.setLength(0);
		candidates = "";
		focus = 0;
		first = 0;
		lastKey = -1;
	}

	/** "#"之后页面据此选择词典：0 汉英，否则英汉 */
	public int getInputMode()
	{
		return inputMode;
	}

	public void paint(Graphics g)
	{
		Font font = Font.getDefaultFont();
		g.setFont(font);
		g.setColor(0x000000);
		g.drawString(inputMode == 1 ? "英文" : "拼音", modeX, modeY, Graphics.TOP | Graphics.LEFT);
		if (!isShown())
		{
			return;
		}
		g.drawString(pinyin.toString(), indicatorX, indicatorY, Graphics.TOP | Graphics.LEFT);

		// Example: cell 16 and 240 pixels from candX give 15 cells; with focus 20 and first 0,
		// first becomes 6, so cells 6 to 20 show and focus sits in the last one.
		int cell = font.charWidth('\u4e2d') + 4;
		int count = (owner.getWidth() - candX) / cell;
		if (focus < first)
		{
			first = focus;
		}
		if (focus >= first + count)
		{
			first = focus - count + 1;
		}
		g.setColor(0xffffff);
		g.fillRect(candX, candY, count * cell, font.getHeight());
		for (int i = first; i < candidates.length() && i < first + count; i++)
		{
			int x = candX + (i - first) * cell;
			if (i == focus)
			{
				g.setColor(0x286bf0);
				g.fillRect(x, candY, cell, font.getHeight());
				g.setColor(0xffffff);
			}
			else
			{
				g.setColor(0x000000);
			}
			g.drawChar(candidates.charAt(i), x + 2, candY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** 所有以已输入拼音开头的音节的汉字 */
	private void findCandidates()
	{
		if (syllables == null)
		{
			loadTable();
		}
		StringBuffer sb = new StringBuffer();
		String prefix = pinyin.toString();
		// An empty prefix skips the loop and yields no candidates; matches are concatenated in
		// table order, so prefix "xi" would collect the characters of every syllable line
		// beginning with "xi".
		for (int i = 0; prefix.length() > 0 && i < syllables.length; i++)
		{
			if (syllables[i].startsWith(prefix))
			{
				sb.append(syllableChars[i]);
			}
		}
		candidates = sb.toString();
		focus = 0;
		first = 0;
	}

	/** 读取拼音表 /res/pinyin.txt：每行“音节 汉字” */
	private static void loadTable()
	{
		Vector lines = new Vector();
		try
		{
			InputStream in = InputSettings.class.getResourceAsStream("/res/pinyin.txt");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			in.close();
			// The whole resource is decoded at once so multi-byte UTF-8 characters are never split
			// at a 1024-byte buffer boundary.
			String text = new String(out.toByteArray(), "UTF-8");
			int start = 0, end;
			while ((end = text.indexOf('\n', start)) >= 0)
			{
				lines.addElement(text.substring(start, end));
				start = end + 1;
			}
			if (start < text.length())
			{
				lines.addElement(text.substring(start));
			}
		}
		catch (Exception e)
		{
		}
		// A failed read leaves lines empty, so the table has no rows and every lookup finds
		// nothing.
		syllables = new String[lines.size()];
		syllableChars = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++)
		{
			String line = (String) lines.elementAt(i);
			// The text before the first space is the syllable; everything after it is candidates,
			// one per character.
			int space = line.indexOf(' ');
			syllables[i] = line.substring(0, space);
			syllableChars[i] = line.substring(space + 1);
		}
	}
}
