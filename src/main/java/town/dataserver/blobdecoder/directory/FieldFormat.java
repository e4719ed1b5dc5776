package town.dataserver.blobdecoder.directory;

import town.dataserver.tools.DataFormat;

/**
 * Reads text fields of directory entries.
 */
public class FieldFormat {

	/**
	 * The 6-character volume serial at off, cut at a zero byte or where b ends, trimmed.
	 */
	public static String readVolser(byte[] b, int off) {
		return DataFormat.getVARSTR(b, off, 6);
	}
}
