package town.dataserver.blobdecoder.directory;

import town.dataserver.tools.DataFormat;

/**
 * The table of contents at the start of a record's data: a big-endian int count, then 12 bytes
 * per entry (short type, short subtype, int offset, int length). Entry 0 describes the directory
 * itself.
 */
public class BlobDirectory {

	private DirectoryEntry[] entries;

	/**
	 * Reads the directory at offset. Only the entries that fit inside data are kept; a negative
	 * count gives none.
	 */
	public BlobDirectory(byte[] data, int offset) {
		int count = 0;
		if (offset + 4 <= data.length)
			count = Math.min(DataFormat.getValueAsIntMoto(data, offset), (data.length - offset - 4) / 12);
		if (count < 0)
			count = 0;
		entries = new DirectoryEntry[count];
		for (int i = 0; i < count; i++) {
			int p = offset + 4 + 12 * i;
			entries[i] = new DirectoryEntry(DataFormat.getValueAsShortMoto(data, p), DataFormat.getValueAsShortMoto(data, p + 2),
					DataFormat.getValueAsIntMoto(data, p + 4), DataFormat.getValueAsIntMoto(data, p + 8));
		}
	}

	public int getEntryCount() {
		return entries.length;
	}

	/**
	 * Entry i, null outside the table.
	 */
	public DirectoryEntry getEntry(int i) {
		if (i < 0 || i >= entries.length)
			return null;
		return entries[i];
	}
}
