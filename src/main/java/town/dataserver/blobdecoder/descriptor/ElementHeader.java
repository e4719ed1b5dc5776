package town.dataserver.blobdecoder.descriptor;

/**
 * Header of an element group, holding the tag of the model entry it selects.
 */
public class ElementHeader {

	private int entryTag;

	public ElementHeader(int entryTag) {
		this.entryTag = entryTag;
	}

	public int getEntryTag() {
		return entryTag;
	}
}
