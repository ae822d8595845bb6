package norvoNix;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import dictData.DictionaryIndex;

/** Starts main.Dict once in MicroEmulator (headless) and drives its DictScreen with key presses. */
public class DictRun {
	static DictScreen screen;

	static DictScreen start() throws Exception {
		if (screen == null) {
			Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "main.Dict"});
			Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
			for (int i = 0; i < 200 && !(display.getCurrent() instanceof DictScreen); i++)
				Thread.sleep(100);
			screen = (DictScreen) display.getCurrent();
		}
		return screen;
	}

	/** Presses keys given as codes; a letter string is typed with multi-tap, moving RIGHT between letters. */
	static void keys(int[] codes) {
		for (int i = 0; i < codes.length; i++)
			screen.keyPressed(codes[i]);
	}

	static void type(String letters) {
		String[] pad = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
		for (int i = 0; i < letters.length(); i++) {
			for (int k = 0; k < pad.length; k++) {
				int n = pad[k].indexOf(letters.charAt(i));
				for (int j = 0; j <= n; j++)
					screen.keyPressed('2' + k);
			}
			screen.keyPressed(screen.getKeyCode(javax.microedition.lcdui.Canvas.RIGHT));
		}
	}

	/** The headwords the result list shows, one per row. */
	static String listed(SearchWindow page) {
		DictionaryIndex index = page.dictQuery;
		StringBuffer sb = new StringBuffer();
		for (int i = index.getWindowStart(); i < index.getWindowStart() + 9 && index.entryAt(i) != null; i++)
			sb.append(index.entryAt(i).getText()).append(i == index.getCursor() ? "*" : "").append('\n');
		return sb.toString();
	}
}
