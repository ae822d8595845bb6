package norvoNix;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** J1-J6: splash, the two search pages, typing on the keypad, moving through results, the clear key. */
public class DictSearchTest {
	static DictScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		screen = DictRun.start();
	}

	@Test
	public void typedLettersListHeadwords() {
		screen.enterWord();
		assertSame(screen.wordPage, screen.getCurrent());
		DictRun.type("bo");
		assertEquals("bo", screen.wordPage.queryText.getText());
		assertTrue(DictRun.listed(screen.wordPage), DictRun.listed(screen.wordPage).startsWith("book*\nbrave\nbright\ncold\n"));
	}
}
