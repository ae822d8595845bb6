package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.junit.Test;

/** The EXIF chain J13 rests on: DataLoader → DirectoryRegistry → the GPS directory and the thumbnail. */
public class ExifTest {
	static DirectoryRegistry load(String photo) throws Exception {
		return DataLoader.load(new FileInputStream("../002_unnamed/src/test/resources/photos/root1/" + photo));
	}

	static String value(g directory, int tag) {
		for (int i = 0; i < directory.entries().size(); i++)
			if (((Tag) directory.entries().elementAt(i)).tagType == tag)
				return ((Tag) directory.entries().elementAt(i)).getDescription();
		return null;
	}

	/** Latitude (2) and longitude (4) read as whole degrees × 100000, as PhotoBrowser parses them; the thumbnail as JPEG bytes. */
	@Test
	public void gpsAndThumbnail() throws Exception {
		DirectoryRegistry exif = load("gps.jpg");
		assertEquals(2, exif.directoryList.size());
		g gps = exif.getDirectory(GpsSection.class);
		assertEquals("4000000", value(gps, 2));
		assertEquals("11630000", value(gps, 4));
		byte[] thumbnail = ((ImageSection) exif.getDirectory(ImageSection.class)).getImageBytes();
		assertEquals(0xFFD8, ((thumbnail[0] & 0xFF) << 8) | (thumbnail[1] & 0xFF));

		// south and west are negative; minutes and seconds count
		GpsSection south = new GpsSection();
		south.setObject(1, "S");
		south.setObject(2, new Fraction[] {new Fraction(33, 1), new Fraction(52, 1), new Fraction(1230, 100)});
		assertEquals("-3387008", south.getDescription(2));
	}

	/** A photo without a GPS directory, and a JPEG without EXIF at all, give no GPS section (the "非GPS照片" alert). */
	@Test
	public void noGps() throws Exception {
		DirectoryRegistry exif = load("nogps.jpg");
		assertEquals(1, exif.directoryList.size());
		assertTrue(exif.directoryList.elementAt(0) instanceof ImageSection);
		byte[] plain = ((ImageSection) exif.directoryList.elementAt(0)).getImageBytes();
		assertEquals(0, DataLoader.load(new ByteArrayInputStream(plain)).directoryList.size());
	}
}
