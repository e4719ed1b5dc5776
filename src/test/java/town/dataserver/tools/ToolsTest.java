/*
 * Checks small helpers: value matching as text or as a number, access-key checks, UTC time text
 * and text padding.
 */
package town.dataserver.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import town.dataserver.blobdecoder.directory.TimeFormat;

public class ToolsTest {

	@Test
	public void comparesAsTextOrNumber() {
		// Matching ignores case and surrounding spaces, reads an h suffix as hex (1Fh is 31), and
		// compares numbers by value, so 10 equals 10.0.
		assertTrue(ValueComparator.matches(" Abc ", "aBC"));
		assertTrue(ValueComparator.matches("1Fh", "31"));
		assertTrue(ValueComparator.matches("10", "10.0"));
		assertFalse(ValueComparator.matches("10", "11"));
		assertFalse(ValueComparator.matches("abc", "abd"));
	}

	@Test
	public void checksAclAndLevel() {
		int[] keys = { 10, 20 };
		// hasAcl needs an exact key match, while hasLevel passes when a key is at or above the
		// level; null keys fail both.
		assertTrue(AclUtils.hasAcl(20, keys));
		assertFalse(AclUtils.hasAcl(15, keys));
		assertTrue(AclUtils.hasLevel(15, keys));
		assertFalse(AclUtils.hasLevel(21, keys));
		assertFalse(AclUtils.hasAcl(0, null));
		assertFalse(AclUtils.hasLevel(0, null));
	}

	@Test
	public void formatsSecondsSince1970InUtc() {
		assertEquals("1970-01-01 00:00:00", TimeFormat.format(0));
		assertEquals("2009-02-13 23:31:30", TimeFormat.format(1234567890));
	}

	@Test
	public void padsText() {
		assertEquals("007", StringTools.padLeft("7", 3, "0"));
		assertEquals("1234", StringTools.padLeft("1234", 3, "0"));
		// The fraction keeps six of nine digits: 5000 reads as 000005000 and becomes 000005.
		assertEquals("500000", StringTools.padFraction("500000000", 6, "0"));
		assertEquals("000005", StringTools.padFraction("5000", 6, "0"));
		assertEquals("\0\0\0", StringTools.filler(0, 3));
	}
}
