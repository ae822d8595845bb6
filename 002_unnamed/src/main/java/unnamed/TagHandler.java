/*
 * Walks a pull-parser event stream and forwards each start tag, non-blank text node and end tag to
 * subclass hooks, so a subclass only decides what each tag does to the canvas. render begins with
 * the parser's current event, so the parser must already be assigned and positioned, and it stops
 * at end of document. The last start tag name is remembered and passed along with text, so text is
 * attributed to the most recently opened tag. parseFontAttr maps MIDP font constant names to Font
 * values.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base class for a script tag handler.
 */
public abstract class TagHandler {
	/**
	 * Must be assigned before render is called; the event it is already on is handled first, and
	 * events consumed earlier are not replayed.
	 */
	protected KXmlParser parser = null;
	
	/**
	 * Holds the name of the latest start tag and is not cleared on end tags, so text after a
	 * nested end tag still carries the inner tag's name.
	 */
	private String tagName = null;
	
    protected final void render(Canvas page) throws IOException, XmlPullParserException {    	
        int opcode = parser.getEventType();
        do {
            switch(opcode) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    int attributeCount = parser.getAttributeCount();                    
                    // A fresh table is built for each start tag, with names and values trimmed; a
                    // repeated attribute name keeps its last value.
                    Hashtable map = new Hashtable(10);

                    // Extract all key/value pair nodes
                    for(int i = 0; i < attributeCount; i++) {
                        String name = parser.getAttributeName(i).trim();
                        String value = parser.getAttributeValue(i).trim();

                        map.put(name, value);
                    }
                    
                    handleStartTag(page, tagName, map);
                    break;
                case XmlPullParser.END_TAG:
                	handleEndTag(parser.getName());
                    break;
                case XmlPullParser.TEXT:
                    String text = parser.getText();

                	// Text that is only whitespace between tags is skipped.
                	if((text != null) && !text.trim().equals("")) {
                        handleTagText(page, tagName, text);
                	}
                    break;
            }
        } while((opcode = parser.next()) != XmlPullParser.END_DOCUMENT);
	}
	
	protected static int parseFontAttr(String name) {
		// 255 is returned when no name matches and equals none of the Font constants below. Face,
		// style and size share one return value, so FACE_SYSTEM, TYPE_PLAIN and SIZE_MEDIUM all
		// yield 0.
		int style = 255;

		// Check on font face
		if(name.equalsIgnoreCase("FACE_MONOSPACE")) {
			style = Font.FACE_MONOSPACE;
		}
		else if(name.equalsIgnoreCase("FACE_PROPORTIONAL")) {
			style = Font.FACE_PROPORTIONAL;
		}
		else if(name.equalsIgnoreCase("FACE_SYSTEM")) {
			style = Font.FACE_SYSTEM;
		}
		
		// Check font style
		else if(name.equalsIgnoreCase("TYPE_BOLD")) {
			style = Font.STYLE_BOLD;
		}
		else if(name.equalsIgnoreCase("TYPE_ITALIC")) {
			style = Font.STYLE_ITALIC;
		}
		else if(name.equalsIgnoreCase("TYPE_PLAIN")) {
			style = Font.STYLE_PLAIN;
		}
		else if(name.equalsIgnoreCase("TYPE_UNDERLINED")) {
			style = Font.STYLE_UNDERLINED;
		}		
		else if(name.equalsIgnoreCase("TYPE_BOLD|TYPE_ITALIC")) {
			style = Font.STYLE_BOLD | Font.STYLE_ITALIC;
		}
		else if(name.equalsIgnoreCase("TYPE_UNDERLINED|TYPE_BOLD")) {
			style = Font.STYLE_UNDERLINED | Font.STYLE_BOLD;
		}
		else if(name.equalsIgnoreCase("TYPE_UNDERLINED|TYPE_ITALIC")) {
			style = Font.STYLE_UNDERLINED | Font.STYLE_ITALIC;
		}
		else if(name.equalsIgnoreCase("TYPE_UNDERLINED|TYPE_ITALIC|TYPE_BOLD")) {
			style = Font.STYLE_UNDERLINED | Font.STYLE_ITALIC | Font.STYLE_BOLD;
		}
		
		// Size
		else if(name.equalsIgnoreCase("SIZE_SMALL")) {
			style = Font.SIZE_SMALL;
		}
		else if(name.equalsIgnoreCase("SIZE_MEDIUM")) {
			style = Font.SIZE_MEDIUM;
		}
		else if(name.equalsIgnoreCase("SIZE_LARGE")) {
			style = Font.SIZE_LARGE;
		}

		return style;
	}
	
	/**
	 * Receives the trimmed attribute table of the tag just opened.
	 */
	protected abstract void handleStartTag(Canvas page, String tagName, Hashtable attributes);
	
	protected abstract void handleTagText(Canvas page, String tagName, String text);
	
	protected abstract void handleEndTag(String tagName);	
}
