package ctrl;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import data.TextItem;
import dictData.DictionaryIndex;
import localres.Resources;
import window.ControlListener;
import norvoNix.DigitTextRenderer;

/**
 * Widget DictTextPanel enable the scrolling text display
 */
public class DictTextPanel extends Widget implements Runnable
{
  protected Font defaultFont = Font.getDefaultFont();
  protected int padding = 2;
  protected int topMargin = 7;
  /**
   * Shared between the painting thread and the scroll thread started in paintEntry, hence
   * volatile.
   */
  volatile int scrollOffset = 0;
  volatile boolean scrolling = false;
  protected String text;
  protected Vector lines;
  protected Font wrapFont = Font.getDefaultFont();
  protected Font textFont = Font.getDefaultFont();
  protected boolean marked = false;
  protected DictionaryIndex dictionary = null;
  private static Image indicatorImage;
  private ControlListener host; // listen to the refresh request from this text panel
  /**
    *  The constructor of the the dictionary text panel
    *  @param name the text panel's name
    *  @param host the listener of the refresh requests
    */
  public DictTextPanel (String name, ControlListener host)
  {
    super(name);
    this.host = host;        
    // The image is static and loaded once. If loading fails it stays null, and the selection
    // marker is simply not drawn.
    if (indicatorImage == null)
    {
      try 
      {
        indicatorImage = Image.createImage(Resources.getPath(Resources.SELECTED));
      }
      catch (Exception ex)
      {
      }
    }
    
  }
  
  /**
   * settle the key word to display in the text panel
   * @param dictionary
   */
  public final void setDictionary(DictionaryIndex dictionary)
  {
    this.dictionary = dictionary;    
  }
  
  /**
    * Paint the graphic object
    * @param g graphics object
    */
  public final void paint(Graphics g)
  {
    if (marked)
    {
      paintLines(g);
    }
    else
    {
      paintEntry(g);
    }
  }
  
  /**
    * Paint the lines of the text
    * @param g graphics object
    */
  public final void paintLines(Graphics g)
  {
    // Wrapping on every paint keeps the lines in step with the current width. When text is null or
    // empty, the return below comes before lines is used.
    wrapText();
    if (text == null || text.length() == 0)
    {
      return;
    }
    int oldColor = g.getColor();
    Font oldFont = g.getFont();
    
    int cx = x + width / 2;
    // Centres the block vertically: height 100, font height 12 and 3 lines give cy = y + 32.
    int cy = y + (height - wrapFont.getHeight() * lines.size()) / 2;
    
    for (int i = 0; i < lines.size(); i++)
    {
      g.drawString((String) lines.elementAt(i), cx, cy, Graphics.TOP | Graphics.HCENTER);
      cy += wrapFont.getHeight();
    }
    
    g.setColor(oldColor);
    g.setFont(oldFont);
  }
  
  public final void paintEntry(Graphics g)
  {
    if (dictionary == null)
    {
      return;
    }
    // Any exception while reading the current entry is ignored, so the list below still paints.
    try
    {
      int tw = textFont.stringWidth(dictionary.current().getText());
      // The text fits within the width less four paddings (8 px at padding 2), so there is no
      // scrolling and the offset goes back to the start.
      if (tw < this.getWidth() - padding * 4)
      {
        scrollOffset = 0;
      } 
      else
      {
        // start the scrolling thread
        if (!scrolling && (scrollOffset == 0))
        {
          Thread thread = new Thread(this);
          // Set before start so that a repaint arriving before run begins cannot start a second
          // thread.
          scrolling = true;
          thread.start();
        }
      }
    }
    catch (Exception ex)
    {    
    }

    int oldColor = g.getColor();
    Font oldFont = g.getFont();
    
    g.setFont(textFont);
    
    // Leaves room on the left for the indicator, which is drawn at x + padding.
    int cursorX = x + padding * 2 + 2;
    int cursorY = y + padding * 2 + topMargin;
    int lineHeight = textFont.getHeight() + 2;
    
    String str;
    int offset, idx;
    int count = 0;
    TextItem item;
    String text;
    
    idx = dictionary.getWindowStart();
    // Draws from the window start until entryAt returns null or nine rows are drawn.
    while ((item = dictionary.entryAt(idx)) != null)
    {
      text = item.getText();
      str = text.replace('_', ' ');
      if (dictionary.isCursor(idx))
      {
        g.setColor(Resources.getColor(Resources.COLOR_WHITE_INDEX));
        if (indicatorImage != null)
        {
          g.drawRegion(indicatorImage, 0, 0, indicatorImage.getWidth(), indicatorImage.getHeight(), 0, x + padding, cursorY, 0);
        }
        int start = scrollOffset;
        // The offset may be past the end of a shorter entry now under the cursor, so restart from
        // its first character.
        if (start >= str.length())
        {
          scrollOffset = start = 0;
        }
        // Number of characters, counted from start, that fit in the width less four paddings.
        offset = measureFit(str.substring(start), textFont, getWidth() - padding * 4, false);        
        if (scrolling)
        {        
          DigitTextRenderer.drawText(g, textFont, str.substring(start, start + offset), cursorX, cursorY);
        }
        else
        {
          DigitTextRenderer.drawText(g, textFont, str.substring(0, offset), cursorX, cursorY);
        }
      }
      else
      {
        g.setColor(Resources.getColor(Resources.COLOR_BLACK_INDEX));        
        offset = measureFit(str, textFont, getWidth() - padding * 4, false);
        DigitTextRenderer.drawText(g, textFont, str.substring(0, offset), cursorX, cursorY);
      }

      cursorY += lineHeight;
      
      count++;
      if (count >= 9)
      {
        break;
      }

      idx++;
    }
    
    g.setColor(oldColor);
    g.setFont(oldFont);
  }
  
  /**
    * Set the text as marked list
    */
  public final void setMarked(boolean marked)
  {
    this.marked = marked;
  }
  
  /**
    * Set the text
    * @param text will displayed in this text panel
    */
  public final void setText(String text)
  {
    this.text = text;
    wrapText();
  }
  
  /**
    * Wrap the text to the widget
    */
  public final void wrapText()
  {
    // Null or empty text leaves any earlier lines untouched.
    if (text == null)
    {
      return;
    }
    
    if (text.length() == 0)
    {
      return;
    }
    
    if (lines == null)
    {
      lines = new Vector();
    }
    else
    {
      lines.removeAllElements();
    }
    
    int w;
    String str = text;
    String line;
    
    while (true)
    {
      w = measureFit(str, wrapFont, getWidth(), false);
      
      // measureFit returns 0 only for an empty string, so the loop always ends by adding an empty
      // last line, which paintLines counts when centring.
      if (w == 0)
      {
        lines.addElement(str);
        break;
      }
      
      // A break at a newline includes the newline in w, and it is dropped from the line. For
      // "ab\ncd", w is 3, the line is "ab" and "cd" remains.
      if (str.charAt(w - 1) == '\n')
      {
        line = str.substring(0, w - 1);
      }
      else
      {
        line = str.substring(0, w);
      }
      
      lines.addElement(line);
      
      str = str.substring(w, str.length());
    }
  }
  
  /**
    * Measure the position of the non-fitting character
    * of the width
    * @param str the string
    * @param font the font of the display string
    * @param width the width of the line
    * @param wordBreak whether break word
    * @return the position of the non-fitting character of the width
    */
  public static final int measureFit(String str, Font font, int width, boolean wordBreak)
  {
    int w = 0;
    int idx = 0;
    int p;

    // Returns the count of characters that fit, never 0 for a non-empty string, so callers always
    // advance. With 6 px per char and width 20, "abcdef" returns 3.
    for (int i = 0; i < str.length(); i++)
    {
      if (str.charAt(i) == '\n')
      {
        // A leading newline returns 1, so it is consumed as an empty line; otherwise the count
        // includes the newline.
        if (i == 0)
        {
          return idx + 1;
        }
        return idx + 2;
      }


      w += font.charWidth(str.charAt(i));
      if (w > width)
      {
        if (wordBreak)
        {
          // back up to the last character outside '0'..'\u0080' and break there
          for (p = idx; p >= 0; p--)
          {
            if ( (str.charAt(p) < '0') || (str.charAt(p) > '\u0080'))
            {
              idx = p;
              break;
            }
          }
        }

        // idx is the last fitting character, or the break character found above, which stays on
        // this line. An overflow at the first character still returns 1.
        return idx + 1;
      }

      idx = i;
    }

    if (str.length() > 0)
    {
      return str.length();
    }

    return 0;
  }
 
  /**
    * The running of the scrolling text
    */
  public final void run()
  {
    // Advances one character every 500 ms while the current entry is too wide and the host accepts
    // the panel. Any other outcome ends the thread.
    while (true)
    {
      int tw = textFont.stringWidth(dictionary.current().getText());
      if (tw >= this.getWidth() - padding * 4)
      {
        if (host.handleControl(this))
        {
          try
          {
            Thread.sleep(500);
            scrollOffset++;
            // For a 10-character word the offset runs 0 to 8, then wraps to 0.
            if (scrollOffset >= dictionary.current().getText().length() - 1)
            {
              scrollOffset = 0;
            }
            host.refresh();
          }
          catch (Exception ex)
          {
          }
        }
        else
        {
          break;
        }
      }
      else
      {
        break;
      }
    }
    // Cleared on exit so the next paint can start a new thread.
    scrolling = false;
    scrollOffset = 0;
  }
}
