package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Base class for a script tag handler.
 */
public abstract class TagHandler {
	protected ScriptReader script = null;
	
	private String pageName = null;
	
    protected final void run(Canvas page) throws IOException, ChainedException {    	
        int opcode = script.opcode;
        do {
            switch(opcode) {
                case 2:
                    pageName = script.param;
                    int params = script.count;                    
                    Hashtable map = new Hashtable(10);

                    // Extract all key/value pair nodes
                    for(int i = 0; i < params; i++) {
                        String name = script.tokens[((i << 2) + 2)].trim();
                        String value = script.tokens[((i << 2) + 3)].trim();

                        map.put(name, value);
                    }
                    
                    showPage(page, pageName, map);
                    break;
                case 3:
                	navigate(script.param);
                    break;
                case 4:
                    String align = script.param;
                    String text = script.readText();

                	if(align != null) {
                		align = align.trim();
                	}

                	if((text != null) && !text.trim().equals("")) {
                        showText(page, pageName, text);
                	}
                    break;
            }
        } while((opcode = script.next()) != 1);
	}
	
	protected static int parseFontStyle(String name) {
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
	
	protected abstract void showPage(Canvas page, String pageName, Hashtable properties);
	
	protected abstract void showText(Canvas page, String pageName, String text);
	
	protected abstract void navigate(String url);	
}
