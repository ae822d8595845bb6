package norvoNix;

import static norvoNix.DictRun.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import main.SplashScreen;

/** J1-J6: splash, the two search pages, typing on the keypad, moving through results, the clear key. */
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
		assertTrue(first instanceof SplashScreen);
		assertSame(screen.wordPage, screen.getCurrent());
	}

	@Test
	public void typedLettersListHeadwords() {
		type("bo");
		assertEquals("bo", screen.wordPage.queryText.getText());
		assertTrue(listed(screen.wordPage).startsWith("book*\nbrave\nbright\ncold\n"));
		type("ok");
		assertEquals("book", screen.wordPage.queryText.getText());
	}

	@Test
	public void poundSwitchesToPinyinAndBack() throws Exception {
		keys(new int[] {'#'});
		assertSame(screen.queryPage, screen.getCurrent());
		pinyin("xiao", '小');
		assertEquals("小", screen.queryPage.queryText.getText());
		assertTrue(listed(screen.queryPage).startsWith("小*\n快\n"));
		keys(new int[] {'#'});
		assertSame(screen.wordPage, screen.getCurrent());
		assertEquals("", screen.wordPage.queryText.getText());
	}

	@Test
	public void upDownCrossPageBoundaries() {
		type("c");
		assertTrue(listed(screen.wordPage).endsWith("cold*\n"));
		keys(new int[] {DOWN});
		assertEquals(1, screen.wordPage.dictQuery.getPage());
		assertTrue(listed(screen.wordPage).startsWith("coward*\n"));
		keys(new int[] {DOWN, DOWN, DOWN, DOWN, UP});
		assertEquals(1, screen.wordPage.dictQuery.getPage());
		assertEquals("coward\ndark\nfast\nglad*\n", listed(screen.wordPage));
	}

	@Test
	public void staleScrollOffsetStillPaintsTheNextLongWord() throws Exception {
		type("acc");
		screen.wordPage.resultView.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		java.lang.reflect.Field f = ctrl.DictTextPanel.class.getDeclaredField("scrollOffset");
		f.setAccessible(true);
		f.setInt(screen.wordPage.resultView, 50); // as the scroll thread leaves it on the 61-letter headword
		keys(new int[] {DOWN});
		screen.wordPage.resultView.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		assertTrue(listed(screen.wordPage).contains("\naccording_to_the_most_recent_information*\n"));
	}

	@Test
	public void clearKeyDeletesLastCharacter() throws Exception {
		type("bo");
		keys(new int[] {CLEAR});
		assertEquals("b", screen.wordPage.queryText.getText());
		assertTrue(listed(screen.wordPage).startsWith("bank1*\n"));
		keys(new int[] {CLEAR, CLEAR});
		assertEquals("", screen.wordPage.queryText.getText());
		assertEquals(Boolean.TRUE, get(screen.wordPage.resultView, "marked"));
	}
}
