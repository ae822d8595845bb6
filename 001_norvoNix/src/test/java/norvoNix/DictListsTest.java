/*
 * Drives the search page's menu and the bookmark, history, help and about pages, then exit.
 * Methods run in name order and share one emulator and its stored lists, so each test depends on
 * the state the earlier ones leave: '2' sorts before '_', so a2_ runs before a_, c_ stores the
 * bookmark that d_ deletes, and e_ runs last because it ends the MIDlet.
 */
package norvoNix;

import static norvoNix.DictRun.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

import dictData.DictEntry;

/** The search page's menu, bookmarks and history, help, about, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DictListsTest {
	static DictScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		screen = DictRun.start();
	}

	@Before
	public void englishPage() throws Exception {
		home();
	}

	/**
	 * Opens the word and backs out again, which records it in the history.
	 */
	static void open(String word) {
		type(word);
		keys(new int[] {FIRE, BACK});
	}

	/**
	 * Each headword is followed by a space, so an empty list gives "".
	 */
	static String words(WordListWindow list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.words.size(); i++)
			sb.append(((DictEntry) list.words.elementAt(i)).getText()).append(' ');
		return sb.toString();
	}

	@Test
	public void a_menuOpensBookmarksHistoryHelpAbout() throws Exception {
		keys(new int[] {MENU, FIRE});
		assertSame(screen.bookmarkPage, screen.getCurrent());
		keys(new int[] {FIRE}); // an empty list: nothing to open
		assertSame(screen.bookmarkPage, screen.getCurrent());
		keys(new int[] {BACK, MENU, DOWN, FIRE});
		assertSame(screen.historyPage, screen.getCurrent());
		// MENU then UP twice reaches the help item, and four DOWNs on help stop at pageIndex 3.
		keys(new int[] {BACK, MENU, UP, UP, FIRE});
		assertSame(screen.helpPage, screen.getCurrent());
		keys(new int[] {DOWN, DOWN, DOWN, DOWN});
		assertEquals(new Integer(3), get(screen.helpPage, "pageIndex"));
		keys(new int[] {UP, BACK, MENU, UP, FIRE});
		assertSame(screen.aboutPage, screen.getCurrent());
		keys(new int[] {BACK});
		assertSame(screen.wordPage, screen.getCurrent());
	}

	@Test
	public void b_historyKeepsTwentyReordersAndSurvivesARestart() throws Exception {
		// Twenty-one words overflow the twenty-entry history, dropping "abandon"; reopening "able"
		// then moves it from second place to the end, so the list starts "bank1 beautiful" and
		// ends "quick sad able".
		String[] w = {"abandon", "able", "bank", "beautiful", "big", "book", "brave", "bright", "cold", "coward", "dark",
			"fast", "glad", "good", "happy", "hot", "large", "light", "pretty", "quick", "sad"};
		for (int i = 0; i < w.length; i++)
			open(w[i]);
		open("able");
		assertEquals(20, screen.historyPage.getCount());
		assertTrue(words(screen.historyPage).startsWith("bank1 beautiful "));
		assertTrue(words(screen.historyPage).endsWith("quick sad able "));
		// A new HistoryScreen reads the stored records back, so the list must match the one on
		// screen.
		HistoryScreen restarted = new HistoryScreen("历史", screen);
		assertEquals(words(screen.historyPage), words(restarted));
	}

	@Test
	public void c_aListEntryOpensItsOwnWord() throws Exception {
		keys(new int[] {'#'});
		// On the Chinese page, 大 is committed from the pinyin "da"; FIRE opens it and MENU FIRE
		// bookmarks it.
		pinyin("da", '大');
		keys(new int[] {FIRE, MENU, FIRE}); // 大 into the bookmarks, from the Chinese page
		keys(new int[] {BACK});
		home();
		keys(new int[] {MENU, FIRE});
		assertEquals("大 ", words(screen.bookmarkPage));
		keys(new int[] {FIRE});
		assertSame(screen.detailPage, screen.getCurrent());
		assertEquals("大", screen.detailPage.word);
		assertEquals(1, screen.detailPage.getMode());
		keys(new int[] {BACK});
		assertSame(screen.queryPage, screen.getCurrent());
	}

	@Test
	public void d_deleteAsksAndCancelKeeps() throws Exception {
		// MENU on the bookmark list enters deleteMode; BACK cancels and keeps 大, while MENU FIRE
		// confirms, and a freshly loaded list shows the deletion was stored.
		keys(new int[] {MENU, FIRE, MENU});
		assertEquals(Boolean.TRUE, get(screen.bookmarkPage, "deleteMode"));
		keys(new int[] {BACK});
		assertEquals("大 ", words(screen.bookmarkPage));
		keys(new int[] {MENU, FIRE});
		assertEquals("", words(screen.bookmarkPage));
		assertEquals("", words(new HistoryWnd("书签", screen)));
	}

	@Test
	public void e_exitAsksAndCancelStays() throws Exception {
		// The first BACK asks to exit, the second cancels, and BACK then FIRE confirms, after
		// which main.Dict is no longer the current MIDlet.
		keys(new int[] {BACK});
		assertEquals(Boolean.TRUE, get(screen.wordPage, "exitPending"));
		keys(new int[] {BACK});
		assertEquals(Boolean.FALSE, get(screen.wordPage, "exitPending"));
		keys(new int[] {BACK, FIRE});
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof main.Dict);
	}

	@Test
	public void a2_aCutShortRecordIsNotLoaded() throws Exception {
		HistoryWnd list = new HistoryWnd("书签", screen);
		byte[] cut = new byte[8]; // "book" and half of its first number
		System.arraycopy(new DictEntry("book", 0, 0, 8).toBytes(), 0, cut, 0, cut.length);
		// loadRecord rejects the short record and adds nothing.
		assertFalse(list.loadRecord(0, cut));
		assertEquals(0, list.getCount());
	}
}
