/*
 * Checks the splash, both search pages, multi-tap and pinyin typing, result-list movement across
 * dictionary pages, painting edge cases and the clear key. Each test starts from home(), and
 * results are read through DictRun.listed, which writes one headword per row and marks the cursor
 * row with '*'.
 */
package norvoNix;

import static norvoNix.DictRun.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import main.SplashScreen;

/** Splash, the two search pages, typing on the keypad, moving through results, the clear key. */
public class DictSearchTest {
	static DictScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		screen = DictRun.start();
	}

	@Before
	public void englishPage() throws Exception {
		home();
	}

	@Test
	public void splashThenEnglishPage() {
		// first is whatever the MIDlet showed first, captured by DictRun.start.
		assertTrue(first instanceof SplashScreen);
		assertSame(screen.wordPage, screen.getCurrent());
	}

	@Test
	public void typedLettersListHeadwords() {
		type("bo");
		assertEquals("bo", screen.wordPage.queryText.getText());
		// "bo" has no exact headword, so the cursor lands on "book", the first headword after it.
		assertTrue(listed(screen.wordPage).startsWith("book*\nbrave\nbright\ncold\n"));
		type("ok");
		assertEquals("book", screen.wordPage.queryText.getText());
	}

	@Test
	public void poundSwitchesToPinyinAndBack() throws Exception {
		keys(new int[] {'#'});
		assertSame(screen.queryPage, screen.getCurrent());
		// Typing "xiao" and committing 小 puts it in the Chinese query and selects it at the top of
		// the list.
		pinyin("xiao", '小');
		assertEquals("小", screen.queryPage.queryText.getText());
		assertTrue(listed(screen.queryPage).startsWith("小*\n快\n"));
		keys(new int[] {'#'});
		assertSame(screen.wordPage, screen.getCurrent());
		// Returning to the English page shows an empty query.
		assertEquals("", screen.wordPage.queryText.getText());
	}

	@Test
	public void poundHeldInTheEmulatorStillSwitches() throws Exception {
		org.microemu.DisplayAccess d = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
		d.keyPressed('#');
		d.keyReleased('3'); // MicroEmulator's window reports the release of Shift+3 as key 51
		assertTrue(waitFor(screen.queryPage));
		d.keyRepeated('#'); // so it takes the next # as held
		assertTrue(waitFor(screen.wordPage));
	}

	/**
	 * Polls up to 100 times at 20 ms, about 2 s, because the page switch may land after the key
	 * call returns.
	 */
	static boolean waitFor(Object page) throws Exception {
		for (int i = 0; i < 100 && screen.getCurrent() != page; i++)
			Thread.sleep(20);
		return screen.getCurrent() == page;
	}

	@Test
	public void textBetweenTwoPagesFindsTheNextPagesFirstWord() {
		type("go"); // between glad, the last word of page 1, and good, the first of page 2
		assertTrue(listed(screen.wordPage).startsWith("good*\n"));
	}

	@Test
	public void pagesFollowTheCanvasSize() {
		assertEquals(screen.getWidth(), localres.Resources.getDimension(localres.Resources.WIDTH_INDEX));
		assertEquals(screen.getHeight(), localres.Resources.getDimension(localres.Resources.HEIGHT_INDEX));
		// Checks every panel up to the first index for which getPanel returns null.
		for (int i = 0; screen.getPanel(i) != null; i++) {
			assertEquals(screen.getWidth(), screen.getPanel(i).getWidth());
			assertEquals(screen.getHeight(), screen.getPanel(i).getHeight());
		}
	}

	@Test
	public void upDownCrossPageBoundaries() {
		type("c");
		// "c" places the cursor on "cold", the last row of page 0; DOWN then moves to "coward" at
		// the top of page 1.
		assertTrue(listed(screen.wordPage).endsWith("cold*\n"));
		keys(new int[] {DOWN});
		assertEquals(1, screen.wordPage.dictQuery.getPage());
		assertTrue(listed(screen.wordPage).startsWith("coward*\n"));
		// Four DOWNs and one UP stop on "glad", the fourth row, still on page 1.
		keys(new int[] {DOWN, DOWN, DOWN, DOWN, UP});
		assertEquals(1, screen.wordPage.dictQuery.getPage());
		assertEquals("coward\ndark\nfast\nglad*\n", listed(screen.wordPage));
	}

	@Test
	public void staleScrollOffsetStillPaintsTheNextLongWord() throws Exception {
		type("acc");
		// One paint first, so the panel has laid out its text before scrollOffset is forced to 50.
		screen.wordPage.resultView.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		java.lang.reflect.Field f = ctrl.DictTextPanel.class.getDeclaredField("scrollOffset");
		f.setAccessible(true);
		f.setInt(screen.wordPage.resultView, 50); // as the scroll thread leaves it on the 61-letter headword
		keys(new int[] {DOWN});
		screen.wordPage.resultView.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		assertTrue(listed(screen.wordPage).contains("\naccording_to_the_most_recent_information*\n"));
	}

	@Test
	public void aMarkedPanelWithEmptyTextPaints() throws Exception {
		valviZa.AddWordPanel view = new valviZa.AddWordPanel("查询结果", screen.wordPage);
		view.setText("");
		view.setMarked(true);
		// The test passes if painting a marked panel with empty text throws nothing.
		view.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
	}

	@Test
	public void clearKeyDeletesLastCharacter() throws Exception {
		type("bo");
		// Deleting "o" moves the cursor to "bank1", the first b-word.
		keys(new int[] {CLEAR});
		assertEquals("b", screen.wordPage.queryText.getText());
		assertTrue(listed(screen.wordPage).startsWith("bank1*\n"));
		// The second CLEAR empties the query and the third finds nothing to delete; the empty
		// query leaves resultView marked.
		keys(new int[] {CLEAR, CLEAR});
		assertEquals("", screen.wordPage.queryText.getText());
		assertEquals(Boolean.TRUE, get(screen.wordPage.resultView, "marked"));
	}
}
