package town.dataserver.tools;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Compares a condition value with a decoded value.
 */
public class ValueComparator {

	/**
	 * True when both are equal after trim, ignoring case, or when both are numbers of equal
	 * value. A number is decimal, or hex with a trailing h ("1Fh" is 31).
	 */
	public static boolean matches(String conditionValue, String value) {
		String a = conditionValue.trim();
		String b = value.trim();
		if (a.equalsIgnoreCase(b))
			return true;
		BigDecimal x = toNumber(a);
		BigDecimal y = toNumber(b);
		return x != null && y != null && x.compareTo(y) == 0;
	}

	/**
	 * The number the text stands for, null if it is none.
	 */
	private static BigDecimal toNumber(String s) {
		try {
			if (s.toLowerCase().endsWith("h"))
				return new BigDecimal(new BigInteger(s.substring(0, s.length() - 1), 16));
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
