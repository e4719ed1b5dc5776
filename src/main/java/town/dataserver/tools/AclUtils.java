package town.dataserver.tools;

/**
 * Checks of a user's access keys.
 */
public class AclUtils {

	/**
	 * True when keys holds acl; false for null keys.
	 */
	public static boolean hasAcl(int acl, int[] keys) {
		if (keys == null)
			return false;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == acl)
				return true;
		}
		return false;
	}

	/**
	 * True when some key is at least level; false for null keys.
	 */
	public static boolean hasLevel(int level, int[] keys) {
		if (keys == null)
			return false;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] >= level)
				return true;
		}
		return false;
	}
}
