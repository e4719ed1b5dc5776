/*
 * Describes one event layout, set once by the constructor. addBlobEntry matches it to events by id
 * and version, and Event.decodeEventUntil reads its field list.
 */
package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

/**
 * Descriptor of one event layout: its identity, model tag, control field and list of FieldDescriptors.
 */
public class DescriptorElement {

	/**
	 * Together with blobVersion, compared with an event's id and version in addBlobEntry. The
	 * first matching element in the caller's list gives the event its name.
	 */
	private int blobId;
	private int blobVersion;
	private String eventName;
	private int modelTag;
	private boolean controlFieldActive;
	private String controlFieldName;
	private String controlFieldCompare;
	/**
	 * FieldDescriptors, decoded in list order by decodeEventUntil. When this is null, that method
	 * adds no elements.
	 */
	private LinkedList valuesList;

	public DescriptorElement(int blobId, int blobVersion, String eventName, int modelTag, boolean controlFieldActive, String controlFieldName, String controlFieldCompare, LinkedList valuesList) {
		this.blobId = blobId;
		this.blobVersion = blobVersion;
		this.eventName = eventName;
		this.modelTag = modelTag;
		this.controlFieldActive = controlFieldActive;
		this.controlFieldName = controlFieldName;
		this.controlFieldCompare = controlFieldCompare;
		this.valuesList = valuesList;
	}

	public int getBlobId() {
		return blobId;
	}

	public int getBlobVersion() {
		return blobVersion;
	}

	public String getEventName() {
		return eventName;
	}

	public int getModelTag() {
		return modelTag;
	}

	public boolean getControlFieldActive() {
		return controlFieldActive;
	}

	public String getControlFieldName() {
		return controlFieldName;
	}

	public String getControlFieldCompare() {
		return controlFieldCompare;
	}

	public LinkedList getValuesList() {
		return valuesList;
	}
}
