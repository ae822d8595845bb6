/*
 * Drives the detail page with DictRun's key presses and reads ResultWnd's private fields by
 * reflection to check its tags, definition lines, synonyms, scrolling, tabs, link following, sound
 * state, menu, bookmarking and back navigation. The emulator starts once for the class, and before
 * each test home() returns to the empty English search page.
 */
package norvoNix;

import static norvoNix.DictRun.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A word's detail, its tabs, scrolling, links, sound, menu, bookmark and back. */
public class DictDetailTest {
	static DictScreen screen;
	static ResultWnd detail;

	@BeforeClass
	public static void start() throws Exception {
		screen = DictRun.start();
		detail = screen.detailPage;
	}

	@Before
	public void englishPage() throws Exception {
		home();
	}

	/**
	 * Types the word, presses FIRE on the top result and requires that the detail page is now
	 * shown.
	 */
	static void open(String word) {
		type(word);
		keys(new int[] {FIRE});
		assertSame(detail, screen.getCurrent());
	}

	@Test
	public void fireOpensDetailWithTagsAndDefinition() throws Exception {
		open("bank");
		assertEquals("bank1", detail.word);
		assertEquals(199, detail.soundId);
		assertEquals("[b\\Nk]", ((Vector) get(ResultWnd.class, "tags")).elementAt(0));
		assertTrue(((Vector) get(ResultWnd.class, "lines")).elementAt(0).toString().startsWith("n. 银行"));
		assertEquals("shore", ((Vector) get(ResultWnd.class, "synonyms")).elementAt(0));
		assertEquals(0, ((Vector) get(ResultWnd.class, "antonyms")).size());
	}

	@Test
	public void upDownScrollALongDefinition() throws Exception {
		open("light");
		// Three steps down and one up leave lineScroll at 3 - 1 = 2.
		keys(new int[] {DOWN, DOWN, DOWN, UP});
		assertEquals(new Integer(2), get(detail, "lineScroll"));
	}

	@Test
	public void leftRightSwitchTabsAndFireFollowsLinks() throws Exception {
		open("big");
		keys(new int[] {RIGHT});
		assertEquals(new Integer(2), get(detail, "tabIndex"));
		keys(new int[] {RIGHT});
		assertEquals(new Integer(3), get(detail, "tabIndex"));
		// LEFT returns to tab 2, whose FIRE follows the first link, "large".
		keys(new int[] {LEFT, FIRE});
		assertEquals("large", detail.word);
		keys(new int[] {RIGHT, FIRE}); // its synonym "Big", capitalised, links to "big"
		assertEquals("big", detail.word);
		assertEquals("big", lastHistory());
	}

	@Test
	public void fireOnAWordNotInTheDictionaryStays() throws Exception {
		open("bank");
		// RIGHT moves to tab 2, and FIRE on its word, which has no entry, keeps both the word and
		// the tab unchanged.
		keys(new int[] {RIGHT, FIRE});
		assertEquals("bank1", detail.word);
		assertEquals(new Integer(2), get(detail, "tabIndex"));
	}

	@Test
	public void soundWithNoPlayerLeavesTheNextTryOpen() throws Exception {
		open("book");
		// FIRE on the first tab asks for sound; with no player available, player stays null and
		// soundPlaying is cleared so a later press can try again.
		keys(new int[] {FIRE});
		assertNull(get(detail, "player"));
		assertFalse(detail.soundPlaying);
	}

	@Test
	public void menuAddsBookmarkAndBackReturnsToTheWordsPage() throws Exception {
		open("dark");
		keys(new int[] {MENU});
		assertEquals(Boolean.TRUE, get(detail, "menuOpen"));
		keys(new int[] {BACK});
		assertEquals(Boolean.FALSE, get(detail, "menuOpen"));
		// MENU then FIRE picks the first menu item, which bookmarks the word and shows the
		// bookmark list with "dark" selected.
		keys(new int[] {MENU, FIRE});
		assertSame(screen.bookmarkPage, screen.getCurrent());
		assertEquals("dark", ((dictData.DictEntry) screen.bookmarkPage.words.elementAt(screen.bookmarkPage.selectedIndex)).getText());
		// FIRE reopens "dark" from the list, and the third item of its menu leads to the history
		// page.
		keys(new int[] {FIRE, MENU, DOWN, DOWN, FIRE});
		assertSame(screen.historyPage, screen.getCurrent());
		keys(new int[] {FIRE, BACK});
		assertSame(screen.wordPage, screen.getCurrent());
		// '#' switches to the Chinese page, where open("") types nothing and FIRE opens its first
		// entry, 中国, and BACK then returns to queryPage rather than wordPage.
		keys(new int[] {'#'});
		open("");
		assertEquals("中国", detail.word);
		keys(new int[] {BACK});
		assertSame(screen.queryPage, screen.getCurrent());
	}

	/**
	 * The newest history entry is the last element.
	 */
	static String lastHistory() {
		return ((dictData.DictEntry) screen.historyPage.words.lastElement()).getText();
	}
}
