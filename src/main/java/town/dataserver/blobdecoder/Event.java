package town.dataserver.blobdecoder;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.blobdecoder.descriptor.FieldDescriptor;
import town.dataserver.blobdecoder.descriptor.FormatterValues;
import town.dataserver.tools.AclUtils;
import town.dataserver.tools.DataFormat;

/**
 * One event of a dump: its name, blob id and version, its bytes and its named elements. A raw
 * event gets its elements from decodeEventUntil, with the descriptor element it was given.
 */
public class Event {

	/** The caller's access keys */
	public int[] userAcls;

	/** Set to FALSE by a match list whose entry these keys may not see */
	public Boolean relevant = Boolean.TRUE;

	/** Formatting tag that a match list sets for all columns */
	public int fieldFormattingTag;

	/** The decoder that made this event */
	AbstractDumpDecoder decoder;

	private String eventName;
	private int blobID;
	private int blobVersion;
	private int eventTreeIndex;
	private int repeatOffset;
	private byte[] eventData;
	private LinkedList eventDataList;

	/** What decoding needs: the descriptor elements of this id and version, match lists, formatters */
	LinkedList descElements;
	private HashMap matchLists;
	private HashMap fieldFormatters;
	private DescriptorElement descElement;

	public Event(AbstractDumpDecoder decoder) {
		this.decoder = decoder;
		this.userAcls = AbstractDumpDecoder.ACLKeyList;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventName() {
		return eventName;
	}

	void setBlobID(int blobID) {
		this.blobID = blobID;
	}

	public int getBlobID() {
		return blobID;
	}

	void setBlobVersion(int blobVersion) {
		this.blobVersion = blobVersion;
	}

	public int getBlobVersion() {
		return blobVersion;
	}

	public void setEventTreeIndex(int eventTreeIndex) {
		this.eventTreeIndex = eventTreeIndex;
	}

	public int getEventTreeIndex() {
		return eventTreeIndex;
	}

	public void setRepeatOffset(int repeatOffset) {
		this.repeatOffset = repeatOffset;
	}

	/**
	 * Replaces the event's bytes with those of data from offset on, and drops the decoded fields.
	 */
	public void storeEvent(byte[] data, int offset) {
		eventData = Arrays.copyOfRange(data, offset, data.length);
		eventDataList = null;
	}

	public byte[] getEventDataByteArray() {
		return eventData;
	}

	public void addEventElement(EventElement element) {
		if (eventDataList == null)
			eventDataList = new LinkedList();
		eventDataList.add(element);
	}

	/**
	 * The first element of that name, trimmed and case ignored; null where none.
	 */
	public EventElement getEventElementByName(String name) {
		if (eventDataList == null)
			return null;
		for (int i = 0; i < eventDataList.size(); i++) {
			EventElement element = (EventElement) eventDataList.get(i);
			if (element.getName().trim().equalsIgnoreCase(name.trim()))
				return element;
		}
		return null;
	}

	/**
	 * The elements, null until the first one is added.
	 */
	public LinkedList getEventDataList() {
		return eventDataList;
	}

	public void setDescElement(DescriptorElement descElement) {
		this.descElement = descElement;
	}

	public void setReferences(LinkedList descElements, HashMap matchLists, HashMap fieldFormatters) {
		this.descElements = descElements;
		this.matchLists = matchLists;
		this.fieldFormatters = fieldFormatters;
	}

	/**
	 * Decodes the fields of the descriptor element afresh, in order, up to and including the
	 * named one (null: all). A field's text is looked up in its match list, styled and formatted
	 * by FieldFormatter; decoding stops at the first field that runs past the event's bytes.
	 */
	public void decodeEventUntil(String fieldName, int[] acls) {
		eventDataList = null;
		if (descElement == null || descElement.getValuesList() == null)
			return;

		LinkedList fields = descElement.getValuesList();
		for (int i = 0; i < fields.size(); i++) {
			FieldDescriptor field = (FieldDescriptor) fields.get(i);
			if (field.getOffset() + field.getLength() > eventData.length)
				break;

			String text = readField(field);
			String matched = MatchList.getMatchListEntry(field.getMatchListId(), text, matchLists, acls, this, new int[1]);
			if (matched != null)
				text = matched;
			FormatterValues style = FieldFormatter.findMatchingValue(field.getNumber(), text, fieldFormatters);
			text = FieldFormatter.applyFormat(field.getNumber(), field.getDataType(), text, fieldFormatters);

			EventElement element = new EventElement(field.getName(), AclUtils.hasAcl(field.getAcl(), acls));
			element.setDataSize(field.getLength());
			element.addToList(text, text.length(), style);
			addEventElement(element);

			if (fieldName != null && field.getName().trim().equalsIgnoreCase(fieldName.trim()))
				break;
		}
	}

	/**
	 * The field's bytes as text of its data type; hex is written with a trailing h, as MatchList
	 * and FieldFormatter read it. Times are formatted by the blob's decoder, which knows the dump's
	 * time offset.
	 */
	private String readField(FieldDescriptor field) {
		int offset = field.getOffset();
		int length = field.getLength();
		switch (field.getDataType()) {
		case DecoderConstants.TYPE_UNSIGNED:
			return DataFormat.getUnsignedLONGMoto(eventData, offset, length);
		case DecoderConstants.TYPE_HEX:
			return DataFormat.getMOTOVARHEX(eventData, offset, length).substring(2).toUpperCase() + "h";
		case DecoderConstants.TYPE_BINARY:
			return DataFormat.getBINARY(eventData, offset, length);
		case DecoderConstants.TYPE_TIME:
			return decoder.blob.decoder.formatEntryTime(eventData, offset);
		case DecoderConstants.TYPE_FLOAT:
			return plainDecimal(Float.toString(Float.intBitsToFloat(DataFormat.getValueAsIntMoto(eventData, offset))));
		case DecoderConstants.TYPE_DOUBLE:
			return plainDecimal(Double.toString(Double.longBitsToDouble(DataFormat.getValueAsLongMoto(eventData, offset))));
		default:
			return DataFormat.getVARSTR(eventData, offset, length);
		}
	}

	/**
	 * Java's text of a float or double with E-notation written out, always with a decimal point,
	 * as FieldFormatter cuts and pads the digits after it. NaN and Infinity stay as they are.
	 */
	private static String plainDecimal(String text) {
		if (text.indexOf('E') < 0)
			return text;
		String plain = new BigDecimal(text).toPlainString();
		return plain.indexOf('.') < 0 ? plain + ".0" : plain;
	}

	/**
	 * Reorders the rows of every element by the values of the named elements, the first name
	 * first. Only elements with as many rows as the first named one are reordered.
	 */
	public void sort(final LinkedList fieldNames) {
		EventElement first = getEventElementByName((String) fieldNames.getFirst());
		if (first == null || first.getValuesListSize() == 0)
			return;
		final int rows = first.getValuesListSize();

		Integer[] order = new Integer[rows];
		for (int i = 0; i < rows; i++)
			order[i] = Integer.valueOf(i);
		Arrays.sort(order, new Comparator() {
			public int compare(Object a, Object b) {
				for (int k = 0; k < fieldNames.size(); k++) {
					EventElement key = getEventElementByName((String) fieldNames.get(k));
					if (key == null || key.getValuesListSize() != rows)
						continue;
					int result = key.getValue(((Integer) a).intValue()).compareTo(key.getValue(((Integer) b).intValue()));
					if (result != 0)
						return result;
				}
				return 0;
			}
		});

		for (int i = 0; i < eventDataList.size(); i++) {
			EventElement element = (EventElement) eventDataList.get(i);
			if (element.getValuesListSize() != rows)
				continue;
			LinkedList values = new LinkedList(element.getValuesList());
			for (int row = 0; row < rows; row++)
				element.setValueAt(row, (EventElementData) values.get(order[row].intValue()));
		}
	}
}
