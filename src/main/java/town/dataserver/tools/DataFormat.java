package town.dataserver.tools;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Arrays;

import town.dataserver.blobdecoder.directory.TimeFormat;

/**
 * Reads values from and writes values into byte arrays. All multi-byte values are big-endian
 * ("Moto"). The get* methods that return String give the value as text.
 */
public class DataFormat {

	/**
	 * The unsigned 16-bit value at off.
	 */
	public static int getValueAsShortMoto(byte[] b, int off) {
		return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
	}

	/**
	 * The signed 32-bit value at off.
	 */
	public static int getValueAsIntMoto(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
				| ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	/**
	 * The signed 64-bit value at off.
	 */
	public static long getValueAsLongMoto(byte[] b, int off) {
		return ((long) getValueAsIntMoto(b, off) << 32) | (getValueAsIntMoto(b, off + 4) & 0xffffffffL);
	}

	/**
	 * The int at off plus add, as seconds since 1970 in TimeFormat text.
	 */
	public static String getValueAsTimeSince1970(byte[] b, int off, int add) {
		return TimeFormat.format(getValueAsIntMoto(b, off) + add);
	}

	/** The unsigned byte at off as decimal text. */
	public static String getUCHAR(byte[] b, int off) {
		return Integer.toString(b[off] & 0xff);
	}

	/** The unsigned 16-bit value at off as decimal text. */
	public static String getSHORTMoto(byte[] b, int off) {
		return Integer.toString(getValueAsShortMoto(b, off));
	}

	/** The unsigned 32-bit value at off as decimal text. */
	public static String getLONGMoto(byte[] b, int off) {
		return Long.toString(getValueAsIntMoto(b, off) & 0xffffffffL);
	}

	/**
	 * The unsigned value of the len bytes at off as decimal text.
	 */
	public static String getUnsignedLONGMoto(byte[] b, int off, int len) {
		return new BigInteger(1, Arrays.copyOfRange(b, off, off + len)).toString();
	}

	/** The 4 bytes at off as hex text, e.g. "0x0000001a". */
	public static String getLONGMotoHEX(byte[] b, int off) {
		return getMOTOVARHEX(b, off, 4);
	}

	/**
	 * The len bytes at off as hex text: "0x", then two lower-case digits per byte.
	 */
	public static String getMOTOVARHEX(byte[] b, int off, int len) {
		return "0x" + getBINARY(b, off, len);
	}

	/**
	 * The len bytes at off as lower-case hex pairs with no separator.
	 */
	public static String getBINARY(byte[] b, int off, int len) {
		StringBuffer sb = new StringBuffer();
		for (int i = off; i < off + len; i++) {
			sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b[i] & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * Text of at most len bytes at off, cut at the first zero byte or where b ends, trimmed.
	 */
	public static String getVARSTR(byte[] b, int off, int len) {
		int end = Math.min(off + len, b.length);
		int i = off;
		while (i < end && b[i] != 0)
			i++;
		return new String(b, off, i - off).trim();
	}

	/**
	 * Copies len bytes from src at srcOff to dst at dstOff; fewer where src or dst ends.
	 */
	public static void setFixedBinaryData(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		int n = Math.min(len, Math.min(src.length - srcOff, dst.length - dstOff));
		if (n > 0)
			System.arraycopy(src, srcOff, dst, dstOff, n);
	}

	/**
	 * Writes the low 32 bits of v big-endian at off.
	 */
	public static void setUnsignedLONGMoto(long v, byte[] dst, int off) {
		dst[off] = (byte) (v >> 24);
		dst[off + 1] = (byte) (v >> 16);
		dst[off + 2] = (byte) (v >> 8);
		dst[off + 3] = (byte) v;
	}

	/**
	 * The 4-character firmware level: bytes 4-7 of the 12-byte link level text. The flag is not
	 * used.
	 */
	public static String getFirmwareFromLinkLevel(byte[] level, boolean flag) {
		return new String(level, 4, 4);
	}

	/**
	 * Radix 10 parses a decimal number; any other radix parses a whole number in that radix.
	 */
	public static double convertStringToDouble(String text, int radix) {
		if (radix == 10)
			return Double.parseDouble(text.trim());
		return Long.parseLong(text.trim(), radix);
	}

	/**
	 * Rounds a number given as text half-up to decimals places ("3.14159", 2 gives "3.14").
	 * Text that is no number is returned as it is.
	 */
	public static String round(String text, int decimals) {
		try {
			return new BigDecimal(text.trim()).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return text;
		}
	}
}
