package dictData;

import static org.junit.Assert.*;

import org.junit.Test;

/** The index rules the search pages and lists rest on, on a dictionary that has loaded no page yet. */
public class DictionaryIndexTest {
	@Test
	public void aFreshIndexActsOnPageZero() {
		DictionaryIndex ec = new DictionaryIndex("ec");
		// seek must work on a fresh index before any search has loaded a page.
		ec.seek(0, 8); // a bookmark of page 0 opened before any search
		assertEquals("book", ec.current().getText());
		DictionaryIndex ce = new DictionaryIndex("ce");
		assertEquals("中国", ce.current().getText()); // FIRE before typing
		// DOWN with nothing typed stays on page 0 and moves to the second headword.
		ce.next(); // DOWN before typing
		assertEquals(0, ce.getPage());
		assertEquals("书", ce.current().getText());
	}
}
