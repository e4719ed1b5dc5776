/*
 * Places one field within an event's bytes and names the match list, formatter key and acl used
 * while decoding it.
 */
package town.dataserver.blobdecoder.descriptor;

/**
 * Descriptor of one field of an event; its number is the FieldFormatter key.
 */
public class FieldDescriptor {

	private String name;
	/**
	 * Together with length, checked against the event's byte count; a field ending past it stops
	 * decoding there.
	 */
	private int offset;
	private int length;
	private int dataType;
	private int matchListId;
	private int number;
	/**
	 * Checked against the user's keys by AclUtils.hasAcl when the element is built.
	 */
	private int acl;

	public FieldDescriptor(String name, int offset, int length, int dataType, int matchListId, int number, int acl) {
		this.name = name;
		this.offset = offset;
		this.length = length;
		this.dataType = dataType;
		this.matchListId = matchListId;
		this.number = number;
		this.acl = acl;
	}

	public String getName() {
		return name;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public int getDataType() {
		return dataType;
	}

	public int getMatchListId() {
		return matchListId;
	}

	public int getNumber() {
		return number;
	}

	public int getAcl() {
		return acl;
	}
}
