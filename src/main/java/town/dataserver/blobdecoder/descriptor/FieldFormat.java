/*
 * Holds the formatting of one field, looked up by field number in the caller's formatter map and
 * set once by the constructor.
 */
package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

/**
 * Formatting of one field: its list of FormatterValues, decimal places, prefix, suffix and maximum length.
 */
public class FieldFormat {

	/**
	 * FormatterValues, the kind FieldFormatter.findMatchingValue returns as a field's style.
	 */
	private LinkedList valuesList;
	/**
	 * Float and double text always carries a decimal point, so there are digits here to cut or
	 * pad.
	 */
	private int decimalPlaces;
	private String prefix;
	private String suffix;
	private boolean maxLengthActive;
	private int maxLength;

	public FieldFormat(LinkedList valuesList, int decimalPlaces, String prefix, String suffix, boolean maxLengthActive, int maxLength) {
		this.valuesList = valuesList;
		this.decimalPlaces = decimalPlaces;
		this.prefix = prefix;
		this.suffix = suffix;
		this.maxLengthActive = maxLengthActive;
		this.maxLength = maxLength;
	}

	public LinkedList getValuesList() {
		return valuesList;
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public boolean isMaxLengthActive() {
		return maxLengthActive;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
