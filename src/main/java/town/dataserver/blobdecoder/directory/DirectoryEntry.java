package town.dataserver.blobdecoder.directory;

/**
 * One entry of a record's directory: type, subtype, and where its data lies.
 */
public class DirectoryEntry {

	private int type;
	private int subtype;
	private int offset;
	private int length;

	DirectoryEntry(int type, int subtype, int offset, int length) {
		this.type = type;
		this.subtype = subtype;
		this.offset = offset;
		this.length = length;
	}

	public int getType() {
		return type;
	}

	public int getSubtype() {
		return subtype;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
}
