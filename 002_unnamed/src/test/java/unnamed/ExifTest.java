package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The EXIF rule photo browsing rests on beyond PhotoTest's photos: the GPS directory's signs. */
public class ExifTest {
	/** South and west are negative; minutes and seconds count (whole degrees × 100000, as PhotoBrowser parses them). */
	@Test
	public void southIsNegative() throws Exception {
		GpsSection south = new GpsSection();
		south.setObject(1, "S");
		south.setObject(2, new Fraction[] {new Fraction(33, 1), new Fraction(52, 1), new Fraction(1230, 100)});
		// 33 + 52/60 + 12.30/3600 = 33.870083°; ×100000 truncates to 3387008, negated for S.
		assertEquals("-3387008", south.getDescription(2));
	}
}
