/*
 * Keeps one condition as values set once by the constructor and read back through getters; there
 * are no setters, so a condition never changes after it is built.
 */
package town.dataserver.blobdecoder.descriptor;

/**
 * One condition of an element group; its operator joins it to the next condition: 2 AND, 3 OR, 5 AND NOT.
 */
public class ConditionDescriptor {

	private String blobElementName;
	private int blobId;
	private int blobVersion;
	private int treeIndex;
	private String fieldName;
	private int valueIndex;
	private String compareValue;
	/**
	 * A Java byte is signed, so any code above 127 reads back negative from getOperator.
	 */
	private byte operator;

	/**
	 * Arguments are stored as given, with no checks; a null name or compare value is kept as null.
	 */
	public ConditionDescriptor(String blobElementName, int blobId, int blobVersion, int treeIndex, String fieldName, int valueIndex, String compareValue, byte operator) {
		this.blobElementName = blobElementName;
		this.blobId = blobId;
		this.blobVersion = blobVersion;
		this.treeIndex = treeIndex;
		this.fieldName = fieldName;
		this.valueIndex = valueIndex;
		this.compareValue = compareValue;
		this.operator = operator;
	}

	public String getBlobElementName() {
		return blobElementName;
	}

	public int getBlobId() {
		return blobId;
	}

	public int getBlobVersion() {
		return blobVersion;
	}

	public int getTreeIndex() {
		return treeIndex;
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getValueIndex() {
		return valueIndex;
	}

	public String getCompareValue() {
		return compareValue;
	}

	public byte getOperator() {
		return operator;
	}
}
