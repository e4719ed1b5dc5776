package town.dataserver.tools;

import java.util.Arrays;

/**
 * Padding of text.
 */
public class StringTools {

	/**
	 * Puts pad in front of s until it is at least width characters long.
	 */
	public static String padLeft(String s, int width, String pad) {
		String r = s;
		while (r.length() < width)
			r = pad + r;
		return r;
	}

	/**
	 * n copies of the character with code c.
	 */
	public static String filler(int c, int n) {
		char[] chars = new char[n];
		Arrays.fill(chars, (char) c);
		return new String(chars);
	}

	/**
	 * A nanosecond count as a fraction of digits digits: padded on the left to 9 characters,
	 * then the first digits of them (500000000 gives "500000", 5000 gives "000005" for 6).
	 */
	public static String padFraction(String nanos, int digits, String pad) {
		return padLeft(nanos, 9, pad).substring(0, digits);
	}
}
