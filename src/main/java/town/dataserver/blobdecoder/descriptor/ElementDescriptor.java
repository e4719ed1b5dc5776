package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

/**
 * An element group: its header and its list of ConditionDescriptors.
 */
public class ElementDescriptor {

	private ElementHeader elementHeader;
	private LinkedList valuesList;

	public ElementDescriptor(ElementHeader elementHeader, LinkedList valuesList) {
		this.elementHeader = elementHeader;
		this.valuesList = valuesList;
	}

	public ElementHeader getElementHeader() {
		return elementHeader;
	}

	public LinkedList getValuesList() {
		return valuesList;
	}
}
