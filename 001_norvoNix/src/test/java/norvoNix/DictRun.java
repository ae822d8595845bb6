package norvoNix;

import javax.microedition.lcdui.Display;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import dictData.DictionaryIndex;

/** Starts main.Dict once in MicroEmulator (headless) and drives its DictScreen with key presses. */
public class DictRun {
	static DictScreen screen;
	/** What the MIDlet showed first. */
	static Object first;

	static DictScreen start() throws Exception {
		if (screen == null) {
			// Runs headless on a 240 x 320 resizable device.
			Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "main.Dict"});
			Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
			// Captures the first displayable shown, before waiting for DictScreen.
			while ((first = display.getCurrent()) == null)
				Thread.sleep(10);
			// Waits up to 200 x 100 ms, which is 20 s.
			for (int i = 0; i < 200 && !(display.getCurrent() instanceof DictScreen); i++)
				Thread.sleep(100);
			screen = (DictScreen) display.getCurrent();
		}
		return screen;
	}

	/**
	 * Navigation keys are negative codes. Digits and '#' are sent as their character codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, BACK = -7, CLEAR = -8;

	static void keys(int[] codes) {
		for (int i = 0; i < codes.length; i++)
			screen.keyPressed(codes[i]);
	}

	/** Types letters with multi-tap, pressing RIGHT between two letters on the same key. */
	static int last = -1;

	/** Back to the empty English search page with the keys a user would press. */
	static void home() throws Exception {
		for (int i = 0; i < 5 && screen.getCurrent() != screen.wordPage; i++)
			keys(new int[] {screen.getCurrent() == screen.queryPage ? '#' : BACK});
		if (Boolean.TRUE.equals(get(screen.wordPage, "menuOpen")) || Boolean.TRUE.equals(get(screen.wordPage, "exitPending")))
			keys(new int[] {BACK});
		// Sends one CLEAR per typed character.
		for (int i = screen.wordPage.queryText.getText().length(); i > 0; i--)
			keys(new int[] {CLEAR});
	}

	static void type(String letters) {
		String[] pad = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
		for (int i = 0; i < letters.length(); i++)
			for (int k = 0; k < pad.length; k++) {
				int n = pad[k].indexOf(letters.charAt(i));
				if (n < 0)
					continue;
				// last is static and not reset by home(), so a call whose first letter shares a
				// key with the previous call's last letter also presses RIGHT first.
				if (k == last)
					screen.keyPressed(RIGHT);
				// A letter at offset n takes n + 1 presses. For example, "c" is three presses of
				// '2'.
				for (int j = 0; j <= n; j++)
					screen.keyPressed('2' + k);
				last = k;
			}
	}

	/** Types a pinyin syllable and commits the character c from the candidate row of the shipped table. */
	static void pinyin(String syllable, char c) throws Exception {
		// The leading "\n" lets the first line match "\n" + syllable + " " as well.
		String table = "\n" + new java.util.Scanner(DictRun.class.getResourceAsStream("/res/pinyin.txt"), "UTF-8").useDelimiter("\\A").next();
		type(syllable);
		// Skips the newline, the syllable and the space. If "\nda " is found at 10, the characters
		// start at 14.
		int line = table.indexOf("\n" + syllable + " ") + syllable.length() + 2;
		// c's offset in its syllable's own line matches the candidate row only while that line is
		// the first table entry starting with the syllable.
		for (int i = table.indexOf(c, line) - line; i > 0; i--)
			screen.keyPressed(RIGHT);
		screen.keyPressed(FIRE);
	}

	/** Reads a field, private or static too, for checks of what a screen shows. */
	static Object get(Object o, String name) throws Exception {
		// Walks up the superclasses. A Class argument reads a static field.
		for (Class c = o instanceof Class ? (Class) o : o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
		}
	}

	/** The headwords the result list shows, one per row. */
	static String listed(SearchWindow page) {
		DictionaryIndex index = page.dictQuery;
		StringBuffer sb = new StringBuffer();
		// Lists at most 9 rows from the window start and marks the cursor row with "*".
		for (int i = index.getWindowStart(); i < index.getWindowStart() + 9 && index.entryAt(i) != null; i++)
			sb.append(index.entryAt(i).getText()).append(i == index.getCursor() ? "*" : "").append('\n');
		return sb.toString();
	}
}
