package au.com.nordario.digital.virginaust.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class VersionTest {
	@Test
	public void ordersPartByPart() {
		assertTrue(new Version(1, 7).compareTo(new Version(1, 7, 1)) < 0);
		assertTrue(new Version(1, 9).compareTo(new Version(1, 10)) < 0);
		assertTrue(new Version(2, 0).compareTo(new Version(1, 10, 9)) > 0);
		assertEquals(0, new Version(1, 7).compareTo(new Version(1, 7, 0)));
		assertEquals(new Version(1, 7), Version.fromString("1.7.0"));
	}

	@Test
	public void parsesAndPrints() {
		assertEquals(new Version(2, 0, 0), Version.fromString("2"));
		assertEquals(new Version(3, 12, 4), Version.fromString(" 3.12.4 "));
		assertEquals("32.5.6", new Version(32, 5, 6).toString());
		assertEquals("1.7", new Version(1, 7).toCompactString());
		assertEquals("32.5.6", new Version(32, 5, 6).toCompactString());
	}

	@Test
	public void rejectsWhatIsNotAVersion() {
		for (String text : new String[] { "", "1.x", "1.2.3.4", "1..2", "-1.0", null }) {
			try {
				Version.fromString(text);
				fail("accepted " + text);
			}
			catch (IllegalArgumentException expected) {
				// NumberFormatException included
			}
		}
	}
}
