package town.dataserver.blobdecoder;

import java.util.LinkedList;
import java.util.Vector;

import town.dataserver.tools.DataFormat;

/**
 * Splits the chunk list of a device or nested record into entries. From byte 40 each chunk holds
 * its length at +0, its id at +4 and the step to the next chunk at +12.
 */
public class BlobChunkDecoder extends AbstractDumpDecoder {

	/**
	 * The entries added here join the caller's sub entries.
	 */
	BlobChunkDecoder(Blob blob, Vector entries) {
		super(blob);
		decodedEntries = entries;
	}

	@Override
	void addDeviceRecords(LinkedList list, byte[] record) {
		addChunks(list, record, 40, 0xd0040101);
	}

	@Override
	void addNestedEntries(LinkedList list, byte[] record, int listOffset) {
		addChunks(list, record, listOffset + 40, 0xc0030101);
	}

	/**
	 * Each chunk becomes an entry of the given id with the chunk id as its version. A chunk is
	 * clamped to the end of the record, and a zero length or zero step ends the walk.
	 */
	private void addChunks(LinkedList list, byte[] record, int offset, int id) {
		int length = 1;
		int step = 1;
		while (offset <= record.length - 14 && length != 0 && step != 0) {
			length = DataFormat.getValueAsShortMoto(record, offset);
			int chunkId = DataFormat.getValueAsShortMoto(record, offset + 4);
			step = DataFormat.getValueAsShortMoto(record, offset + 12);

			if (offset + length > record.length)
				length = record.length - offset;
			addBlobEntry(list, record, offset, length, id, chunkId);
			offset += step;
		}
	}
}
