package town.dataserver.blobdecoder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.blobdecoder.directory.TimeFormat;
import town.dataserver.tools.DataFormat;

/**
 * Base of every dump decoder. decodeDump walks the records of a dump and hands each record kind
 * to its hook; a decoder overrides the hooks of the records it decodes, and every other entry is
 * kept as a raw event.
 */
public abstract class AbstractDumpDecoder {

	/** Access keys of the caller, set by Blob before a dump is decoded */
	static int[] ACLKeyList;

	/** The blob this decoder works for */
	Blob blob;

	/** Offset of the product name in the dump, returned by findHeaderOffset */
	int nameOffset = 0;

	int countOffset = 0;

	int baseOffset = 0;

	/** Seconds since 1970 added to the entry times */
	int timeOffset = 0;

	/** Lookup table of the dump; decoders that need it fetch it with getLookupTable */
	BlobDirectory lookupTable = null;

	/** Every entry added by addBlobEntry */
	Vector decodedEntries = new Vector();

	/** Dump field names and the lookup table entry that decodes each */
	HashMap fieldMap;

	AbstractDumpDecoder(Blob blob) {
		this.blob = blob;
		initFieldMap();
	}

	protected void initFieldMap() {
		fieldMap = new HashMap();
	}

	/**
	 * Records follow each other from byte 0: a 20-byte header (kind at +4, payload length at +8,
	 * id at +12, version at +16), then the payload. Each hook gets its own copy of the record; the
	 * walk ends at the end record, and the dump header is built last.
	 */
	void decodeDump(LinkedList events, byte[] data) {
		preprocessDump(data);

		int offset = 0;
		while (offset <= data.length - 20) {
			int kind = DataFormat.getValueAsShortMoto(data, offset + 4);
			int length = DataFormat.getValueAsIntMoto(data, offset + 8);

			// a negative length cannot be walked past
			if (kind == DecoderConstants.RECORD_END || length < 0)
				break;

			byte[] record = Arrays.copyOfRange(data, offset, offset + 20 + length);
			switch (kind) {
			case DecoderConstants.RECORD_ENTRY:
				// the hook gets the record from its byte 8, so the entry data starts at 12
				addDecodedEntry(events, Arrays.copyOfRange(record, 8, record.length), 12, length,
						DataFormat.getValueAsIntMoto(data, offset + 12),
						DataFormat.getValueAsIntMoto(data, offset + 16));
				break;
			case DecoderConstants.RECORD_DEVICE:
				addDeviceRecords(events, record);
				break;
			case DecoderConstants.RECORD_NESTED:
				addNestedEntries(events, record, 0);
				addVpdEntries(events, record, 0);
				break;
			case DecoderConstants.RECORD_TLV:
				addTlvRecords(events, record);
				break;
			default:
				// the dump header and the lookup table are read where they are needed
				break;
			}
			offset += 20 + length;
		}

		buildDumpHeader(events, data);
	}

	/**
	 * Puts the dump time, the word at 0xfc, into the blob's log.
	 */
	void preprocessDump(byte[] data) {
		recordEvent(LogEntry.DUMP_TIME_LABEL, DecoderConstants.SEVERITY_INFO,
				DataFormat.getValueAsTimeSince1970(data, 0xfc, 0));
	}

	/**
	 * Keeps the data of an entry record as a raw event.
	 */
	void addDecodedEntry(LinkedList list, byte[] buf, int dataOffset, int dataLen, int id, int version) {
		addBlobEntry(list, buf, dataOffset, dataLen, id, version);
	}

	void addDeviceRecords(LinkedList list, byte[] record) {
	}

	void addNestedEntries(LinkedList list, byte[] record, int offset) {
	}

	void addVpdEntries(LinkedList list, byte[] record, int offset) {
	}

	/**
	 * Each TLV from byte 40, a 16-bit tag and a 16-bit length before its value, becomes an entry
	 * 0xd0060101 with the tag as its version.
	 */
	public void addTlvRecords(LinkedList list, byte[] record) {
		int offset = 40;
		while (offset <= record.length - 4) {
			int tag = DataFormat.getValueAsShortMoto(record, offset);
			int length = 4 + DataFormat.getValueAsShortMoto(record, offset + 2);
			addBlobEntry(list, record, offset, length, 0xd0060101, tag);
			offset += length;
		}
	}

	protected void buildDumpHeader(LinkedList list, byte[] data) {
	}

	/**
	 * The int at offset plus timeOffset, as seconds since 1970.
	 */
	public String formatEntryTime(byte[] data, int offset) {
		return TimeFormat.format(DataFormat.getValueAsIntMoto(data, offset) + timeOffset);
	}

	/**
	 * Appends an event holding len bytes of data from off. It takes its name from the caller's
	 * descriptors for its id and version (else "0x<id> <version>"), and its tree index counts the
	 * events of the same id and version already in the list.
	 */
	void addBlobEntry(LinkedList list, byte[] data, int off, int len, int id, int version) {
		Event event = new Event(this);
		event.storeEvent(Arrays.copyOfRange(data, off, off + len), 0);
		event.setBlobID(id);
		event.setBlobVersion(version);

		String name = "0x" + Integer.toHexString(id) + " " + version;
		LinkedList elements = null;
		if (blob.descriptorElements != null) {
			for (int i = 0; i < blob.descriptorElements.size(); i++) {
				DescriptorElement element = (DescriptorElement) blob.descriptorElements.get(i);
				if (element.getBlobId() == id && element.getBlobVersion() == version) {
					if (elements == null) {
						elements = new LinkedList();
						name = element.getEventName();
					}
					elements.add(element);
				}
			}
		}
		event.setEventName(name);

		int treeIndex = 0;
		for (int i = 0; i < list.size(); i++) {
			Event e = (Event) list.get(i);
			if (e.getBlobID() == id && e.getBlobVersion() == version)
				treeIndex++;
		}
		event.setEventTreeIndex(treeIndex);
		event.setReferences(elements, blob.matchLists, blob.fieldFormatters);

		list.add(event);
		decodedEntries.add(event);
	}

	/**
	 * Each mode page from byte 40, its length byte at +1 plus two header bytes long, becomes an
	 * entry 0xd0050101 with the page code as its version.
	 */
	void addModePageEntries(LinkedList list, byte[] record) {
		int offset = 40;
		while (offset <= record.length - 2) {
			int length = (record[offset + 1] & 0xff) + 2;
			addBlobEntry(list, record, offset, length, 0xd0050101, record[offset] & 0x3F);
			offset += length;
		}
	}

	/**
	 * A lookup table parsed from the whole dump.
	 */
	BlobDirectory getLookupTable() {
		BlobDirectory table = new BlobDirectory();
		table.parse(blob.data);
		return table;
	}

	Vector getSubEntries() {
		return decodedEntries;
	}

	int findHeaderOffset(byte[] data) {
		return nameOffset;
	}

	/**
	 * Index of the first record of that kind and version, -1 where none.
	 */
	int findRecordIndex(byte[] data, int kind, int version) {
		int offset;
		for (int index = 0; (offset = findEntryOffset(data, index)) != -1; index++) {
			if (DataFormat.getValueAsShortMoto(data, offset + 4) == kind
					&& DataFormat.getValueAsIntMoto(data, offset + 16) == version)
				return index;
		}
		return -1;
	}

	/**
	 * Byte offset of the record with that index, -1 where the dump has no such record.
	 */
	int findEntryOffset(byte[] data, int index) {
		int offset = 0;
		for (int i = 0; offset <= data.length - 20; i++) {
			if (i == index)
				return offset;
			int length = DataFormat.getValueAsIntMoto(data, offset + 8);
			if (length < 0 || DataFormat.getValueAsShortMoto(data, offset + 4) == DecoderConstants.RECORD_END)
				break;
			offset += 20 + length;
		}
		return -1;
	}

	/**
	 * Adds a line to the blob's decode log.
	 */
	void recordEvent(String category, String severity, String text) {
		blob.log.add(new LogEntry(category, severity, text));
	}

	/**
	 * Decodes the fields of a raw event with the descriptor element that ModelSelector picks for
	 * it, else its default element. An event without descriptors is left as it is.
	 */
	public void decodeEvent(Event event) {
		if (event.descElements == null)
			return;

		ModelSelector selector = new ModelSelector(blob.events, blob.valueGroups, event.descElements, ACLKeyList);
		DescriptorElement element = selector.selectElement(event);
		if (element == null)
			element = selector.getDefaultElement();
		if (element == null)
			return;

		event.setDescElement(element);
		event.decodeEventUntil(null, ACLKeyList);
	}
}
