/*
 * Shows one dictionary entry in a panel with three labelled tabs: the explanation (tab 0, or 1,
 * which draws the same list), synonyms (tab 2) and antonyms (tab 3). setup() splits the entry's
 * texts into the static vectors lines, tags, synonyms and antonyms, which all instances share, and
 * paint() draws from them. handleGameAction() moves the scroll and selection state and switches
 * tabs. FIRE on the explanation plays a numbered AMR clip through a Player, which is freed at its
 * end-of-media event; FIRE on a listed word reopens the view for it through owner.setMenu(). A
 * background thread scrolls a title that is too wide.
 */
package norvoNix;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import ctrl.Widget;
import valviZa.AddWordPanel;
import dictData.DictionaryIndex;
import localres.Resources;
import window.ControlListener;
import window.Host;
import window.Panel;

/*释义窗口*/
public final class ResultWnd extends Panel implements Runnable, PlayerListener, ControlListener {
	/**
	 * Static, so every ResultWnd shares these lists; setup() clears and refills each of them.
	 */
	private static Vector antonyms;
	private static Vector lines, tags;
	private static Vector synonyms;
	public int line;
	public String word;
	public int page;				//当前单词所在的页
	/**
	 * -1 means no sound: playSound() returns at once and paintInfo() draws no sound icon.
	 * parseSoundId() sets it from the number between '@' signs.
	 */
	public int soundId = -1;
	/**
	 * Character index where the visible part of the title starts; -1 tells paintTitle() to start
	 * the scrolling thread. It is volatile because run() advances it on that thread while paint
	 * reads it.
	 */
	volatile int scrollPos;
	/**
	 * Selected row of the three-item pop-up menu, 0 to 2.
	 */
	private int menuIndex;
	/**
	 * The tab now shown. LEFT and RIGHT change it, while mode keeps the value setup() was given
	 * and chooses how wrapText() splits the text.
	 */
	private int tabIndex;
	private int mode; //当前显示的模式
	private int initialMode; //显示速查、详解、同义词或反义词等各种的那一种，它是不变的
	protected AddWordPanel wordFinder;
	protected DictionaryIndex dictionary;

	public boolean soundPlaying;
	private Font font = Font.getDefaultFont();
	/**
	 * Row pitch is the font height plus one pixel; lineScroll is the first visible row of the
	 * explanation list.
	 */
	private int lineHeight = font.getHeight() + 1, lineScroll;
	/**
	 * selectedItem and scrollOffset are the selected row and the first visible row of the synonym
	 * or antonym list.
	 */
	private int padding = 6, selectedItem, scrollOffset;
	private Player player;
	protected boolean menuOpen;

	/**
	 * Opens the menu with its first item selected; a press while the menu is already open only
	 * resets menuIndex.
	 */
	public final void onLeftSoftKey() {
		menuIndex = 0;
		if (!this.menuOpen) {
			this.menuOpen = true;
			this.refresh();
			return;
		} else
			return;
	}

	/**
	 * Closes the menu if it is open; otherwise sends the "return" command.
	 */
	public final void onRightSoftKey() {
		if (this.menuOpen) {
			this.menuOpen = false;
			this.refresh();
			return;
		} else {
			handleInput("return");
			return;
		}
	}

	/**
	 * Reports the control event as handled only while this panel is the owner's current one.
	 */
	public final boolean handleControl(Widget sender) {
		if (owner.isCurrent(this))
			return true;
		else
			return false;
	}

	public final void refresh() {
		owner.refresh();
	}

	/**
	 * soundId is reset before wrapText() because in mode 0 wrapText() calls parseTags(), which
	 * sets soundId from the text before the body start is chosen. initialMode keeps the starting
	 * mode so LEFT and RIGHT can refuse to switch tabs in mode 1.
	 */
	public final void setup(int mode, int page, int line,
			String word, String meanText, String synonymText, String antonymText) {
		this.title = word.replace('_', ' ');
		this.tabIndex = mode;
		this.mode = mode;
		this.word = word;
		this.page = page;
		this.line = line;
		this.lineScroll = 0;
		this.soundId = -1;
		this.soundPlaying = false;
		scrollOffset = 0;
		this.wrapText(meanText);
		parseSynonyms(synonymText);
		parseAntonyms(antonymText);
		// A title at least as wide as the screen minus four paddings gets scrollPos -1, so the
		// first paintTitle() starts the scrolling thread.
		if (titleFont.stringWidth(title) >= getWidth()
				- (padding * 4))
			scrollPos = -1;
		else
			scrollPos = 0;
		this.initialMode = mode;
	}

	public final int getMode() {
		return mode;
	}

	/**
	 * Rebuilds lines from the entry text and returns how many rows it holds; null or empty text
	 * leaves lines empty and returns 0.
	 */
	private final int wrapText(String text) {
		ResultWnd.lines.removeAllElements();
		if (text == null || text.length() == 0)
			return 0;
		else {
			text = text.replace('_', ' ');
			int beginPos = 0, index = 0;

			// Mode 0 parses the bracketed tags and the sound number first and wraps only the text
			// after them: after the last ']' when no sound number was found, otherwise after the
			// last '@'. For example "[x]@12@body" gives tag "[x]", soundId 12 and the wrapped text
			// "body".
			if (this.mode == 0) {
				/* 发音、词类、又作*/
				parseTags(text);

				// 确定词根部分开始处
				if (soundId <= 0)

					index = text.lastIndexOf(']');
				else
					index = text.lastIndexOf('@');
				if (index < 0)
					beginPos = 0;
				else
					beginPos = index + 1;
				
				wrapLines(text.substring(beginPos), getWidth() - padding * 4);
				return lines.size();
			} else {
				// Other modes have no tags. Each ';'-separated part is wrapped on its own so that
				// it starts a new row, and text with no ';' (or only one, at index 0) is wrapped
				// whole. For "a;b;c" the loop wraps "a" and "b", and the line after the loop wraps
				// "c".
				tags.removeAllElements();

				int nextPos = 0;
				int lastPos = 0;
				if ((lastPos = text.lastIndexOf(';')) <= 0) {
					wrapLines(text, getWidth() - padding * 4);
					return lines.size();
				}

				while ((nextPos = text.indexOf(';', beginPos)) <= lastPos
						&& nextPos >= 0) {
					wrapLines(text.substring(beginPos == 0 ? 0 : beginPos,
							nextPos), getWidth() - padding * 4);
					beginPos = nextPos + 1;
				} // end while
				wrapLines(text.substring(lastPos + 1), getWidth() - padding * 4);
				return lines.size();

			}
		}
	} // end wrapText

	/**
	 * Reads the number between the first two '@' characters, stores it in soundId and returns it.
	 * With fewer than two '@', or nothing between them, it returns 0 and leaves soundId unchanged;
	 * non-digits there make Integer.parseInt throw NumberFormatException.
	 */
	private int parseSoundId(String text) {
		int i = text.indexOf('@');
		if (i < 0)
			return 0;
		int j = text.indexOf('@', i+1);
		if (j < 0)
			return 0;
		String id = text.substring(i+1, j);
		if (id.length() == 0)
			return 0;
		else
			return soundId = Integer.parseInt(id);
	}

	/**
	 * Takes the first [...] group, splits its content on ';' and stores each non-empty part
	 * wrapped in brackets, so "[x;y]" yields "[x]" and "[y]"; it then parses the sound number.
	 * With no complete, non-empty group it returns 0 before soundId is read.
	 */
	private int parseTags(String text) {
		tags.removeAllElements();
		int begin = text.indexOf('[');
		if(begin<0)
			return 0;
		int end = text.indexOf(']', begin + 1);
		if (end < 0)
			return 0;
		String tagText = text.substring(begin + 1, end);
		if (tagText.length() == 0)
			return 0;
		String leftText = null;
		int beginPos = 0, nextPos = tagText.indexOf(';');

		while (nextPos > 0) {
			leftText = tagText.substring(beginPos, nextPos);
			if (leftText != null && leftText.length() > 0)
				tags.addElement("[" + leftText + "]");
			beginPos = nextPos + 1;
			nextPos = tagText.indexOf(';', beginPos);
		}
		// The part after the last ';', or the whole content when there is none, is added here,
		// because the loop adds only parts that end in ';'.
		int i = tagText.lastIndexOf(';');
		if (i < 0)
			leftText = tagText.substring(0);
		else
			leftText = tagText.substring(i + 1);

		if (leftText != null && leftText.length() > 0)
			tags.addElement("[" + leftText + "]");
		parseSoundId(text);
		return tags.size();

	}

	/**
	 * Splits a comma-separated list into synonyms the same way wrapText() splits on ';': "a,b,c"
	 * gives "a", "b" and "c", and text with no comma (or only one, at index 0) stays one item.
	 * Null or empty text leaves the list empty.
	 */
	public final void parseSynonyms(String text) {
		ResultWnd.synonyms.removeAllElements();

		if (text == null || text.length() == 0)
			return;
		text.replace('_', ' ');

		int i = 0, j = 0,k=0;
		if ((k = text.lastIndexOf(',')) <= 0) {
			synonyms.addElement(text);
			return;
		}
		while ((j = text.indexOf(',', i)) <= k && j >= 0) {
			synonyms.addElement(text.substring(i == 0 ? 0 : i, j));
			i = j + 1;
		}
		synonyms.addElement(text.substring(k + 1));
	}

	/**
	 * Same splitting as parseSynonyms(), into antonyms.
	 */
	public final void parseAntonyms(String text) {
		ResultWnd.antonyms.removeAllElements();
		if (text == null || text.length() == 0)
			return;
		text.replace('_', ' ');
		 
		int i = 0, j = 0,k=0;
		if ((k = text.lastIndexOf(',')) <= 0) {
			antonyms.addElement(text);
			return;
		}
		while ((j = text.indexOf(',', i)) <= k && j >= 0) {
			antonyms.addElement(text.substring(i == 0 ? 0 : i, j));
			i = j + 1;
		}
		antonyms.addElement(text.substring(k + 1));
	}

	/**
	 * Appends text to lines as rows no wider than lineWidth, cutting at the count measureLines()
	 * returns and dropping a trailing newline from each cut row. Once measureLines() returns 0,
	 * the remainder is added as the last row.
	 */
	public final void wrapLines(String text, int lineWidth) {

		while (true) {
			int i = 0;
			if ((i = ResultWnd.measureLines(text, font, lineWidth, true)) != 0) {
				String s = null;
				if (text.charAt(i - 1) == '\n')
					s = text.substring(0, i-1);
				else
					s = text.substring(0, i );
				ResultWnd.lines.addElement(s);//截取下来
				text = text.substring(i, text.length());//除去这部分
			} else {
				ResultWnd.lines.addElement(text);
				return;
			}
		}
	}

	/**
	 * Returns how many leading characters fit on one row, or 0 when the whole text fits; k trails
	 * i as the index of the last character that fit. A newline at index i returns i+1, so the cut
	 * includes it. On overflow with needPunc, the cut moves back to the last character below '0'
	 * or at or above 0x80, so a run of ASCII letters and digits is not split; if none is found, it
	 * cuts after k. With 10-pixel characters and width 30, "ab cd" overflows at 'c' and the cut
	 * goes back to the space, returning 3.
	 */
	public final static int measureLines(String text, Font font, int width, boolean needPunc) {
		int i = 0, k =0, m = 0;
		for (i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			/* 遇到换行符，则返回换行符的下一个位置*/
			if (ch == '\n') {
				if (i == 0)
					return (k + 1);
				else
					return (k + 2);
			}
			m += font.charWidth(ch);
			if(m>width) {
				if (needPunc == true)
					for (int j = k; j >= 0; j--) {
						ch = text.charAt(j);
						if (ch < '0' || ch >= 0x0080) {
							k = j;
							break;
						}
					}
				return k + 1;
			}
			k = i;
		}
		return 0;

	}

	// -----------------------------------------------------
	protected final void paintTitle(Graphics g) {
		// Draws, in black at (8, 30), the part of the title from scrollPos that fits in the width
		// less 8 pixels, then restores the caller's colour and font. The first paint after setup()
		// flagged a long title resets scrollPos and starts run() on a new thread.
		if ((this.title != null) && (this.title.length() != 0)) {
			if (this.scrollPos == -1) {
				this.scrollPos = 0;
				new Thread(this).start();
			}
			int oldColor = g.getColor();
			Font currentFont = g.getFont();
			int offset = 0;
			g.setFont(titleFont);
			g.setColor(0);
			int start = this.scrollPos;
			offset = measureLinesAlt(this.title.substring(start),
					titleFont, getWidth() - 8, false);
			DigitTextRenderer.drawText(g, titleFont, title
					.substring(start, start + offset), 8, 30);
			g.setColor(oldColor);
			g.setFont(currentFont);
		}
	}

	/**
	 * Measures the same way as measureLines(), but when the whole text fits it returns its length
	 * instead of 0, so paintTitle() can use the result directly as a substring end; here the
	 * non-ASCII test is above 0x80.
	 */
	public final static int measureLinesAlt(String text, Font font, int width, boolean needPunc) {
		int i , j=0, k = 0;
		for (i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			/* 遇到换行符，则返回换行符的下一个位置*/
			if (ch == '\n') {
				if (i == 0)
					return (j + 1);
				else
					return (j + 2);
			}

			k += font.charWidth(ch);
			if (k > width) {
				if (needPunc == true)
					for (int j1 = j; j1 >= 0; j1--) {
						char ch2 = text.charAt(j1);

						if (ch2 < '0' || ch2 > 0x80) {
							j = j1;
							break;
						}
					}
				return (j + 1);
			} // end if
			j = i;
		} // end for
		if (text.length() > 0)
			return text.length();
		else
			return 0;

	}

	/**
	 * Draws the background, title and tab labels, then the list of the current tab, then either
	 * the soft-key icons or the open menu on top.
	 */
	protected final void paint(Graphics g) {
		super.paint(g);
		paintContent(g);
		paintTitle(g);
		int screenWidth = getWidth();
		int left = padding + 4;
		int rectStartY = titleHeight + 40;
		paintTabs(g, left, rectStartY, screenWidth, lineHeight);
		
		int listStartY = rectStartY + (this.titleHeight + 4);

		// Tabs 0 and 1 draw the same tag-and-text list.
		if (tabIndex==1) {
			paintTagList(g, left, listStartY, screenWidth);
		} else if (tabIndex==0) {
			paintTagList(g, left, listStartY, screenWidth);
		} else if (tabIndex==2) {
			paintSynonyms(g, left, listStartY, screenWidth);
		} else if (tabIndex==3) {
			paintAntonyms(g, left, listStartY, screenWidth);
		}

		if (!menuOpen)
			paintInfo(g);
		if (menuOpen)
			paintMenu(g);
		System.gc();
	}

	public final void paintContent(Graphics g) {
		UiImages.drawDetailBack(g);
	}

	/**
	 * The sound icon appears on the explanation tab only when the entry has a sound number.
	 */
	public final void paintInfo(Graphics g) {
		UiImages.drawMoreIcon(g);
		if (tabIndex==1) {
			// 不显示图标
		} else if (tabIndex==0) {//解释Tab
			if (this.soundId >= 0) {
				UiImages.drawSoundIcon(g);
			}
		} else if (tabIndex==2) {//同义Tab
			UiImages.drawSubmitIcon(g);

		} else if (tabIndex==3) {//反义Tab
			UiImages.drawSubmitIcon(g);
		}
		UiImages.drawReturnIcon(g);
	}

	public final void paintMenu(Graphics g) {
		UiImages.drawMenuBox(g, getWidth(), getHeight(), menuIndex);
		UiImages.drawSubmitIcon(g);
		UiImages.drawReturnIcon(g);
	}

	/**
	 * The first label is highlighted for tab 0 or 1. A synonym or antonym label keeps the grey
	 * normal colour while its list is empty, matching how LEFT and RIGHT skip empty tabs.
	 */
	private final void paintTabs(Graphics g, int left, int rectStartY, int screenWidth, int lineHeight) {
		int highlightColor = 0xf00000;
		int defaultColor = 0x286bf0;
		int normalColor = 0xc8c8c8;
		int oldWindowsColor = g.getColor();
		
		Font currentFont = g.getFont();
		Font cFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_MEDIUM); 
		g.setFont(cFont);
		
		g.setColor(highlightColor);
		if (tabIndex!=0 && tabIndex!=1) {
			g.setColor(defaultColor);
		} else {
			g.setColor(highlightColor);
			UiImages.drawTriangle(g, 0);
			UiImages.drawLine(g, 0);
		}
		left += 12;
		g.drawString("解释", left, rectStartY, 20);

		g.setColor(normalColor);
		if (this.synonyms.size() > 0) {
			if (tabIndex==2) {
				g.setColor(highlightColor);
				UiImages.drawTriangle(g, 1);
				UiImages.drawLine(g, 1);
			} else {
				g.setColor(defaultColor);
			}
		}
		g.drawString("同义词", getWidth() / 2, rectStartY, Graphics.TOP|Graphics.HCENTER);

		g.setColor(normalColor);
		if (this.antonyms.size() > 0) {
			if (tabIndex==3) {
				g.setColor(highlightColor);
				UiImages.drawTriangle(g, 2);
				UiImages.drawLine(g, 2);
			} else {
				g.setColor(defaultColor);
			}
		}
		g.drawString("反义词", getWidth() - left + 10, rectStartY, Graphics.TOP|Graphics.RIGHT);

		g.setColor(oldWindowsColor);
		g.setFont(currentFont);
	}

	/**
	 * Tags and text lines share one row counter i, so lineScroll skips tags first and then lines.
	 * Tags are drawn while i is at most lineScroll+8. Lines are drawn while i is below
	 * lineScroll+8, or lineScroll+7 when there are no tags, because a blank row is then left at
	 * the top.
	 */
	private final void paintTagList(Graphics g, int left, int listStartY, int screenWidth) {
		int i = -1, n = 0;
		for (n = 0; n < tags.size(); n++) {
			i++;
			if (i < this.lineScroll)
				continue;
			if (i > lineScroll + 8)
				break;
			PhoneticRenderer.drawPhonetic(g, tags.elementAt(n)
					.toString(), left, listStartY, this.soundId);
			listStartY += lineHeight;
		}

		int totalRows = 8;
		int currentMaxRows = this.lineScroll + totalRows;
		// 没有音标等标签时空出一行
		if (n == 0) {
			listStartY += lineHeight;
			currentMaxRows -=1;
			totalRows= 7;
		}

		for (int k = 0; k < lines.size(); k++) {
			i++;
			if (i < lineScroll)
				continue;
			if (i >= currentMaxRows)
				break;
			g.drawString((String) lines.elementAt(k),
					left, listStartY, 20);
			listStartY += lineHeight;
		}

		// The scrollbar gets the number of scroll positions: with 12 rows and 8 shown that is
		// 12-8+1 = 5, for lineScroll 0 to 4.
		n = tags.size() + lines.size();
		if (n > totalRows)
			paintTagScrollbar(g, n - totalRows + 1);
	}

	/**
	 * Draws up to 8 synonyms starting at scrollOffset. Words the dictionary contains use a
	 * different colour from the rest, and the selected word gets a filled highlight, with text in
	 * Resources.COLOR_WHITE_INDEX, only when it is in the dictionary.
	 */
	private final void paintSynonyms(Graphics g, int left, int startY,int screenWidth) {
		Font defaultFont = g.getFont();
		int originalColor = g.getColor();
		int blue = 0x0000ff;
		g.setColor(blue);
		g.setFont(Resources.smallFont);

		for (int i =this.scrollOffset ; i < this.synonyms.size(); i++) {
			blue = 0x0000ff;
			g.setColor(blue);
			g.setFont(Resources.smallFont);
			this.wordFinder.findWord(this.synonyms.elementAt(i).toString());

			// 词典中收录的词用不同颜色显示
			if (this.dictionary.containsWord(this.synonyms.elementAt(i)
					.toString())) {
				g.setColor(0x286bf0);
				g.setFont(Resources.defaultFont);
			} else {
				g.setColor(0x5f5f5f);
				g.setFont(Resources.defaultFont);
			}


			if (selectedItem == i)
			{
				if( this.dictionary.containsWord( synonyms.elementAt(this.selectedItem).toString() ) )
				{
				this.paintHighlight( g, left, startY,
						this.synonyms.elementAt( this.selectedItem ).toString() );
				g.setColor(Resources.getColor( Resources.COLOR_WHITE_INDEX
						));
			}
		}
			g.drawString(this.synonyms.elementAt(i).toString(), left,
					startY, 20);
			startY += lineHeight;
			// Stops after the eighth row counted from scrollOffset.
			if (i - this.scrollOffset + 1 >= 8) {
				break;
			}
		}
		g.setFont( defaultFont );
		g.setColor( originalColor );
		
		// The scrollbar appears only for more than 8 items, and its thumb follows selectedItem
		// rather than scrollOffset.
		int nListSize = this.synonyms.size();
		if( nListSize <= 8 )
			return;
		paintListScrollbar( g, nListSize ); 
	}

	/**
	 * Same drawing as paintSynonyms(), for the antonym list.
	 */
	private final void paintAntonyms(Graphics g, int left, int startY,int screenWidth) {
		Font defaultFont = g.getFont();
		int originalColor = g.getColor();

		for (int i =this.scrollOffset ; i < this.antonyms.size(); i++) {
			this.wordFinder.findWord(this.antonyms.elementAt(i).toString());

			// 词典中收录的词用不同颜色显示
			if (this.dictionary.containsWord(this.antonyms.elementAt(i)
					.toString())) {
				g.setColor(0x286bf0);
				g.setFont(Resources.defaultFont);

			} else {

				g.setColor(0x5f5f5f);
				g.setFont(Resources.defaultFont);

			}


			if (selectedItem == i)
			{
				if( this.dictionary.containsWord( this.antonyms.elementAt(this.selectedItem).toString() ) )
				{
					this.paintHighlight(g, left, startY,
							this.antonyms.elementAt(this.selectedItem).toString());
				g.setColor(Resources.getColor( Resources.COLOR_WHITE_INDEX
						));	
			}
		}
			g.drawString(this.antonyms.elementAt(i).toString(), left,
					startY, 20);
			startY += lineHeight;

			if (i - this.scrollOffset + 1 >= 8) {
				break;
			}
		}
		g.setFont( defaultFont );
		g.setColor( originalColor );
		
		int nListSize = this.antonyms.size();
		if( nListSize <= 8 )
			return;
		paintListScrollbar( g, nListSize ); 
	}

	/**
	 * Fills a 20-pixel-high box, two pixels wider than the text in the default font, at the spot
	 * where the row will be drawn.
	 */
	public final void paintHighlight(Graphics g, int left, int top, String text) {
		int oldColor = g.getColor();
		g.setColor(0x2283);
		int numOfWidth = Resources.defaultFont.stringWidth(text);
		g.fillRect(left, top, numOfWidth + 2, 20);
		g.setColor(oldColor);

	}

   /**
    * Places the thumb in proportion to lineScroll: offset = lineScroll × (back height − thumb
    * height − 20) / itemCount, pinned to a fixed offset at the last position. itemCount is at
    * least 2 here, so the division never sees zero.
    */
   public final void paintTagScrollbar(Graphics g, int itemCount)
   {
      UiImages.drawScrollBack( g );

      int scrollTopY = lineScroll
            * ( UiImages.getScrollBackHeight() - UiImages.getScrollTopHeight() - 20 ) / itemCount;
      if( this.lineScroll == itemCount  - 1)
      {
         scrollTopY = 151;
      }

      UiImages.drawScrollTopAt( g, 233, 99 + scrollTopY );
   }

   /**
    * Same placement for the list tabs, driven by selectedItem; itemCount is above 8 here.
    */
   public final void paintListScrollbar(Graphics g, int itemCount)
   {
      UiImages.drawScrollBack( g );

      int scrollTopY = selectedItem
            * ( UiImages.getScrollBackHeight() - UiImages.getScrollTopHeight() - 20 ) / itemCount;
      if( selectedItem == itemCount  - 1)
      {
         scrollTopY = 151;
      }

      UiImages.drawScrollTopAt( g, 233, 99 + scrollTopY );
   }

	/**
	 * rowCount is the number of scrollable rows in the current tab and is used only by DOWN.
	 */
	public final boolean handleGameAction(int keyCode) {
		int rowCount = 0;
		
		switch (tabIndex) {
		case 0:
			rowCount = tags.size() + lines.size();
			break;
		case 1:
			rowCount = lines.size();
			break;
		case 2:
			rowCount = synonyms.size();
			break;
		case 3:
			rowCount = antonyms.size();
			break;
		default:
			rowCount = lines.size();
			break;
		}

		// While the menu is open, UP and DOWN cycle menuIndex through 0, 1 and 2 with wrap-around.
		// FIRE closes the menu and sends "addBM", "BM" or "histroy" for the chosen row.
		if (menuOpen) {
			switch (keyCode) {
			case Canvas.UP: // 上
				menuIndex--;
				if (menuIndex < 0)
					menuIndex = 2;
				refresh();
				return true;
			case Canvas.DOWN: // 下
				menuIndex++;
				if (menuIndex > 2)
					menuIndex = 0;
				refresh();
				return true;
			case Canvas.FIRE: // 确定
				menuOpen = false;
				switch (menuIndex) {
				case 0:
					handleInput("addBM");
					break;
				case 1:
					handleInput("BM");
					break;
				case 2:
					handleInput("histroy");
					break;
				default:
					return true;
				}
				refresh();
				break;
			default:
				break;
			}
			return false;
		}

			// On the list tabs, UP moves the selection up, stopping at 0 and pulling scrollOffset
			// along; lineScroll is then also decreased if it is above 0.
			switch (keyCode) {
			case Canvas.UP: {// 上
					if (tabIndex == 2 || tabIndex == 3) {
						selectedItem--;
						if (selectedItem < 0) {
							selectedItem = 0;
							this.scrollOffset = 0;
						}
						if (this.scrollOffset > this.selectedItem) {
							this.scrollOffset = this.selectedItem;
						}
						owner.refresh();
					}
				if (this.lineScroll == 0)
					return true;
				lineScroll--;
				if (lineScroll < 0) {
					lineScroll = 0;
					return true;
				} else
					owner.refresh();
				break;
			}
			// LEFT and RIGHT reset the selection and, except when the initial mode is 1, step
			// through the tabs, skipping synonym or antonym tabs whose lists are empty. From tab
			// 0, LEFT tries antonyms first and RIGHT tries synonyms first; if both are empty, the
			// tab stays.
			case Canvas.LEFT: {// 左
				selectedItem = 0;
				this.scrollOffset = 0;

				if (initialMode == 1)//模式1下不切换标签
					return false;

				if (tabIndex==0) {
					if (antonyms.size() > 0)
						tabIndex = 3;
					else if (synonyms.size() > 0)
						tabIndex = 2;
					else 
						return true;
				} else if (tabIndex==2) {
					tabIndex = 0;
				} else {
					if (synonyms.size() > 0)
						tabIndex = 2;
					else
						tabIndex = 0;
				}
				lineScroll = 0;
				owner.refresh();
				return true;

			}
			case Canvas.RIGHT: {// 右
				selectedItem = 0;
				this.scrollOffset = 0;
				if (initialMode == 1)
					return false;
				if (tabIndex==0) {
					if (synonyms.size() > 0)
						tabIndex = 2;
					else if (antonyms.size() > 0)
						tabIndex = 3;
					else 
						return false;
				} else if (tabIndex==2) {
					if (antonyms.size() > 0)
						tabIndex = 3;
					else
						tabIndex = 0;
				} else if (tabIndex==3) {
						tabIndex = 0;
				} else {
					tabIndex = 0;
				}
				lineScroll = 0;
				owner.refresh();
				return true;
			}
			// On the list tabs the selection moves down, stopping at the last item, and
			// scrollOffset follows to keep it among the 8 visible rows: selecting item 8 with
			// scrollOffset 0 gives 0+7 < 8, so scrollOffset becomes 1.
			case Canvas.DOWN: {// 下
				if (tabIndex==2) {
					this.selectedItem++;
					if (selectedItem > this.synonyms.size() - 1) {
						selectedItem = this.synonyms.size() - 1;
					}
					if (this.scrollOffset + 8 - 1 < this.selectedItem)
						this.scrollOffset++;

					if (this.scrollOffset > this.selectedItem)
						this.scrollOffset = this.selectedItem;
					owner.refresh();
				} else if (tabIndex==3) {
					this.selectedItem++;
					if (selectedItem > this.antonyms.size() - 1) {
						selectedItem = this.antonyms.size() - 1;
					}
					if (this.scrollOffset + 8 - 1 < this.selectedItem)
						this.scrollOffset++;

					if (this.scrollOffset > this.selectedItem)
						this.scrollOffset = this.selectedItem;
					owner.refresh();
				}
				
				// num is the number of visible text rows, 7 when tags is empty and a blank row is
				// drawn. lineScroll can then reach rowCount − num: with 10 rows and num 8 it stops
				// at 2, because the step to 3 gives 11 > 10 and is undone.
				int num = 8;
				if (initialMode == 1)
					num = 7;
				else if (initialMode == 0) {
					if (tags.size() == 0)
						num = 7;
				}
				if (lineScroll+rowCount <= num)
					return true;

				lineScroll++;
				if ((num + lineScroll) > rowCount) {
					lineScroll--;
					return true;
				} else
					owner.refresh();
				break;
			}
			// On the explanation tab FIRE plays the sound. On a list tab it looks up the selected
			// word with wordFinder and, if the dictionary contains the word, reopens the view
			// through commitSelection(); otherwise it returns false.
			case Canvas.FIRE:// 确定
				if (tabIndex==1) {
				} else if (tabIndex==0) {//解释Tab
					playSound();
				} else if (tabIndex==2) {//同义Tab
					this.wordFinder.findWord(synonyms.elementAt(selectedItem)
							.toString());

					if (this.dictionary.containsWord(synonyms.elementAt(
							this.selectedItem).toString()))
						commitSelection(0);
					else
						return false;
				} else if (tabIndex==3) {//反义Tab
					this.wordFinder.findWord(antonyms.elementAt(selectedItem)
							.toString());

					if (this.dictionary.containsWord(antonyms.elementAt(
							this.selectedItem).toString()))
						commitSelection(0);
					else
						return false;
				}
				break;
			default:
			break;
			}
		return true;
	}

	/**
	 * Builds the clip path from soundId with 200 clips per directory, padding the directory number
	 * to 3 digits and the id to 5: soundId 1234 is in directory 6, giving /sound/006/01234.amr.
	 * Nothing happens when there is no sound or one is already playing.
	 */
	public final void playSound() {
		if (this.soundId < 0)
			return;
		if (this.soundPlaying)
			return;
		else
			this.soundPlaying = true;
		StringBuffer buffer = new StringBuffer(256);
		// 每200个声音文件放在一个目录中
		int dir = this.soundId / 200;

		buffer.append("/sound/");

		if (dir >= 10 && dir < 100)
			buffer.append("0");
		else if (dir < 10)
			buffer.append("00");
		else if (dir >= 100)
			buffer.append("");
		buffer.append(dir);
		buffer.append("/");

		if (this.soundId >= 10000)
			;
		else if (this.soundId >= 1000)
			buffer.append("0");
		else if (this.soundId >= 100)
			buffer.append("00");
		else if (this.soundId >= 10)
			buffer.append("000");
		else
			buffer.append("0000");
		buffer.append(this.soundId);

		buffer.append(".amr");

		String name = buffer.toString();

		if (name == null)
			return;
		String type = "audio/amr";
		try {
			

			// Any previous player is closed before a new one is created from the bundled resource.
			if (player != null) {
				player.close();
			}
			player = Manager.createPlayer(getClass().getResourceAsStream(name), type);
				if (player == null) {
					soundPlaying = false;
					return;
				}
			/* 播放器句柄*/
			player.addPlayerListener(this);
				// Steps the player through realize, prefetch and start; if any of these throws,
				// soundPlaying is cleared so that FIRE can try again.
				try {
					player.realize();
					player.prefetch();
					player.start();
					new Thread(this).start();
				} catch (Exception exception) {
					soundPlaying = false;
				}
		} catch (Exception exception) {
			// On any other failure the player is closed and dropped, and soundPlaying is cleared.
			if (player != null) {
				player.close();
				player = null;
			}
			soundPlaying = false;
			System.out.println("异常");
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		// Events from a player other than the current one are ignored, so a closed earlier player
		// cannot change the state of a newer one.
		if (player == this.player)
			onPlayerEvent(event, eventData);
	}

	public final void onPlayerEvent(String event, Object eventData) {
		// At endOfMedia the player is closed and released and soundPlaying is cleared, which lets
		// the next FIRE play again.
		if (event.equals("endOfMedia")) {
			if (this.player == null)
				return;
			this.player.close();
			this.player = null;
			this.soundPlaying = false;
		}
	}

	/**
	 * Advances scrollPos by one character every 500 ms while the word is at least as wide as the
	 * screen and this panel is current. It wraps to 0 when scrollPos reaches the word's length
	 * minus 2, so a 12-character word cycles through 0 to 9.
	 */
	public final void run() {
		// 标题过长时滚动显示
		while (titleFont.stringWidth(this.word) >= getWidth()
				&& owner.isCurrent(this)) {
			try {
				Thread.sleep(500L);
				scrollPos++;
				if (scrollPos >= this.word.length() - 2)
					scrollPos = 0;
				owner.refresh();

			} catch (Exception exception) {
			}
		}// end while
	}// end run
	
	/**
	 * 以词典当前条目打开释义
	 * @param type
	 */
	protected final void commitSelection(int type) {
		owner.setMenu(type, dictionary.getPage(), dictionary.getCursor(), dictionary.current().getText(), dictionary.fetch(0, 0), dictionary.fetch(1, 0), dictionary.fetch(2, 0));
	}

	 
	static {
		// Creates the shared vectors once, at class load, before any instance can parse into them.
		antonyms = new Vector();
		synonyms = new Vector();
		lines = new Vector();
		tags = new Vector();
	}
	public ResultWnd(String title, Host owner) {
		// wordFinder is given this panel as its listener and the same DictionaryIndex, so its
		// lookups and the containsWord() checks in this class use one dictionary object.
		super(title, owner);
				
		/*一级菜单*/
		wordFinder = new AddWordPanel ("查询结果", this);
		
		dictionary = new DictionaryIndex("ec");
		
		wordFinder.setDictionary(dictionary);
	}
}
