package town.dataserver.blobdecoder;

import java.util.HashMap;
import java.util.LinkedList;

import town.dataserver.tools.DataFormat;

/**
 * A decoded dump. The constructor picks the decoder from the product name, decodes the dump into
 * events and keeps the decode log; decoder.decodeEvent then decodes an event's fields from the
 * caller's descriptors.
 */
public class Blob {

	/** The decoder picked for this dump, null for an unknown product */
	public AbstractDumpDecoder decoder;

	byte[] data;
	LinkedList events = new LinkedList();
	LinkedList log = new LinkedList();

	/** The caller's descriptors: DescriptorElements, value groups, match lists and formatters */
	LinkedList descriptorElements;
	LinkedList valueGroups;
	HashMap matchLists;
	HashMap fieldFormatters;

	/**
	 * The product name is read at byte 76, else at byte 112. userAcls become the access keys of
	 * every decoder and event.
	 */
	public Blob(byte[] data, LinkedList descriptorElements, LinkedList valueGroups, HashMap matchLists,
			HashMap fieldFormatters, int[] userAcls) {
		this.data = data;
		this.descriptorElements = descriptorElements;
		this.valueGroups = valueGroups;
		this.matchLists = matchLists;
		this.fieldFormatters = fieldFormatters;
		AbstractDumpDecoder.ACLKeyList = userAcls;

		String product = DataFormat.getVARSTR(data, 76, 16);
		decoder = createDecoder(product);
		if (decoder == null) {
			product = DataFormat.getVARSTR(data, 112, 16);
			decoder = createDecoder(product);
		}
		if (decoder == null) {
			log.add(new LogEntry(LogEntry.STEP_CHECK_STRUCTURE, LogEntry.STATUS_FAILED, "unknown product " + DataFormat.getVARSTR(data, 76, 16)));
			return;
		}
		log.add(new LogEntry(LogEntry.STEP_CHECK_STRUCTURE, LogEntry.STATUS_PASSED, product));

		// a decode that throws keeps the events found so far
		try {
			decoder.decodeDump(events, data);
			log.add(new LogEntry(LogEntry.STEP_DECODE_BINARY_DATA, LogEntry.STATUS_PASSED, ""));
		} catch (Exception e) {
			log.add(new LogEntry(LogEntry.STEP_DECODE_BINARY_DATA, LogEntry.STATUS_FAILED, e.toString()));
		}
		log.add(new LogEntry(LogEntry.STEP_ADD_TO_EVENTLIST, LogEntry.STATUS_PASSED, events.size() + " events"));
	}

	private AbstractDumpDecoder createDecoder(String product) {
		if (product.startsWith("03592J1A"))
			return new ModelAQDecoder(this);
		if (product.startsWith("03592E05"))
			return new ModelBQDecoder(this);
		if (product.startsWith("03592E06"))
			return new Dump3592Gen3Decoder(this);
		if (product.startsWith("03592E07"))
			return new VpdDecoder(this);
		if (product.startsWith("ULT3580-TD3"))
			return new Gen3LogDecoder(this);
		if (product.startsWith("ULT3580-TD4"))
			return new Gen4LogDecoder(this);
		if (product.startsWith("ULT3580-TD5"))
			return new Gen5LogDecoder(this);
		if (product.startsWith("ULT3580-TD6"))
			return new DumpDecoder3580(this);
		return null;
	}

	public LinkedList getEvents() {
		return events;
	}

	/**
	 * The decode log, a LogEntry a line.
	 */
	public LinkedList getLog() {
		return log;
	}

	/**
	 * The index-th (0-based) event named name, trimmed and case ignored, in list (null: this
	 * blob's events) from position start. Events are the only type of entry searched.
	 */
	public Event getEventByNameAndIndex(String name, int index, String type, int start, LinkedList list) {
		if (!"event".equals(type))
			return null;
		if (list == null)
			list = events;

		int found = 0;
		for (int i = start; i < list.size(); i++) {
			Event e = (Event) list.get(i);
			if (e.getEventName().trim().equalsIgnoreCase(name.trim())) {
				if (found == index)
					return e;
				found++;
			}
		}
		return null;
	}

	/**
	 * The event of that id and version whose tree index is tree - 1 (tree is 1-based).
	 */
	public Event getEventByIdAndVersion(int id, int version, int tree) {
		for (int i = 0; i < events.size(); i++) {
			Event e = (Event) events.get(i);
			if (e.getBlobID() == id && e.getBlobVersion() == version && e.getEventTreeIndex() == tree - 1)
				return e;
		}
		return null;
	}

	/**
	 * The first event whose trimmed name ends with end, decoded when it is still raw; null where
	 * none.
	 */
	public static Event getEventByEndOfName(LinkedList list, String end) {
		for (int i = 0; i < list.size(); i++) {
			Event e = (Event) list.get(i);
			if (e.getEventName().trim().endsWith(end)) {
				// Events are decoded lazily, the first time a caller needs their fields.
				if (e.getEventDataList() == null)
					e.decoder.decodeEvent(e);
				return e;
			}
		}
		return null;
	}
}
