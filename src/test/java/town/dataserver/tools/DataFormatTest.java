/*
 * Checks DataFormat's static helpers on small byte arrays: big-endian (Moto) reads as numbers and
 * as unsigned decimal or hex text, text cut at a zero byte or the array end, fixed-field writes,
 * and half-up rounding. Each call takes the array and a start offset, plus a length where the
 * width varies.
 */
package town.dataserver.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataFormatTest {

	/**
	 * 0xff and 0xfe at the front make signed and unsigned reads differ.
	 */
	private static final byte[] B = { (byte) 0xff, (byte) 0xfe, 0, 0x1a, 1, 2, 3, 4 };

	@Test
	public void readsBigEndianSignedAndUnsigned() {
		assertEquals(0xfffe, DataFormat.getValueAsShortMoto(B, 0));
		assertEquals(0xfffe001a, DataFormat.getValueAsIntMoto(B, 0));
		assertEquals(0xfffe001a01020304L, DataFormat.getValueAsLongMoto(B, 0));
		assertEquals("255", DataFormat.getUCHAR(B, 0));
		assertEquals("65534", DataFormat.getSHORTMoto(B, 0));
		// getLONGMoto reads 4 bytes, so 0xfffe001a read unsigned is 4294836250.
		assertEquals("4294836250", DataFormat.getLONGMoto(B, 0));
		assertEquals(Long.toUnsignedString(0xfffe001a01020304L), DataFormat.getUnsignedLONGMoto(B, 0, 8));
		assertEquals("1970-01-01 00:00:30", DataFormat.getValueAsTimeSince1970(new byte[] { 0, 0, 0, 0x1a }, 0, 4));
	}

	@Test
	public void writesHexAndBinaryText() {
		assertEquals("0x0000001a", DataFormat.getLONGMotoHEX(new byte[] { 0, 0, 0, 0x1a }, 0));
		assertEquals("0xfffe", DataFormat.getMOTOVARHEX(B, 0, 2));
		// Bytes 1 to 3 print as bare lowercase hex with no prefix.
		assertEquals("fe001a", DataFormat.getBINARY(B, 1, 3));
		assertEquals(31.0, DataFormat.convertStringToDouble("1f", 16), 0);
		assertEquals(2.5, DataFormat.convertStringToDouble("2.5", 10), 0);
	}

	@Test
	public void readsTextCutAtZeroOrEnd() {
		byte[] b = " AB \0CD".getBytes();
		// Surrounding spaces are trimmed and reading stops at the NUL; a length past the end stops
		// at byte 7.
		assertEquals("AB", DataFormat.getVARSTR(b, 0, 7));
		assertEquals("CD", DataFormat.getVARSTR(b, 5, 10));
		assertEquals("D3I1", DataFormat.getFirmwareFromLinkLevel("LVL_D3I1_123".getBytes(), false));
	}

	@Test
	public void writesIntoFixedFields() {
		byte[] dst = "xxxxxxxx".getBytes();
		// A short source leaves the rest of the field untouched, and a field past the array end is
		// clipped, so F is dropped.
		DataFormat.setFixedBinaryData("AB".getBytes(), 0, dst, 0, 4);
		DataFormat.setFixedBinaryData("CDEF".getBytes(), 1, dst, 6, 3);
		assertEquals("ABxxxxDE", new String(dst));
		// Only the low 32 bits, 0x23456789, land at bytes 1 to 4.
		DataFormat.setUnsignedLONGMoto(0x123456789L, dst, 1);
		assertArrayEquals(new byte[] { 'A', 0x23, 0x45, 0x67, (byte) 0x89, 'x', 'D', 'E' }, dst);
	}

	@Test
	public void roundsHalfUpOrKeepsText() {
		assertEquals("3.14", DataFormat.round("3.14159", 2));
		assertEquals("3", DataFormat.round("2.5", 0));
		// Text that is not a number comes back unchanged.
		assertEquals("n/a", DataFormat.round("n/a", 2));
	}
}
