/*
 * Holds one match list entry: the constructor sets every field and the getters return the values
 * unchanged, with no setters and no checks on the values.
 */
package town.dataserver.blobdecoder.descriptor;

/**
 * One entry of a match list: its type, value and mask, description, ACL and field formatting tag.
 */
public class MatchListValues {

	private byte entryType;
	private int value;
	private int valueMask;
	private String valueDescription;
	private int acl;
	private int fieldFormattingTag;

	/**
	 * Arguments are stored as given, so a null description or any mask value is kept as it is.
	 */
	public MatchListValues(byte entryType, int value, int valueMask, String valueDescription, int acl, int fieldFormattingTag) {
		this.entryType = entryType;
		this.value = value;
		this.valueMask = valueMask;
		this.valueDescription = valueDescription;
		this.acl = acl;
		this.fieldFormattingTag = fieldFormattingTag;
	}

	public byte getEntryType() {
		return entryType;
	}

	public int getValue() {
		return value;
	}

	public int getValueMask() {
		return valueMask;
	}

	public String getValueDescription() {
		return valueDescription;
	}

	public int getAcl() {
		return acl;
	}

	public int getFieldFormattingTag() {
		return fieldFormattingTag;
	}
}
