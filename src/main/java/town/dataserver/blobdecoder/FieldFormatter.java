/*
 * Looks up a field's formatting rules by blob element number and applies them to decoded values.
 * findMatchingValue picks the first value rule that matches a value; applyFormat adjusts decimals,
 * adds prefix and suffix, then caps length. A null map, element number 0 or no entry for the
 * number gives an empty FormatterValues or the unchanged value.
 */
package town.dataserver.blobdecoder;

import java.util.HashMap;
import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.FieldFormat;
import town.dataserver.blobdecoder.descriptor.FormatterValues;

public class FieldFormatter {
	
	public static String MODULE_NAME = "FieldFormatter";

	/**
	 * Rule type codes compared with FormatterValues.getType().
	 */
	public static final int MATCH_EQUAL = 0;
	public static final int MATCH_BETWEEN = 1;
	public static final int MATCH_ANY = 2;
	public static final int MATCH_LESS = 3;
	public static final int MATCH_GREATER = 4;

	public static FormatterValues findMatchingValue(int blobElementNumber, String elementValue, HashMap fieldFormatters) {

		if (fieldFormatters == null || blobElementNumber == 0){
			return new FormatterValues();
		}

		
		FieldFormat ff = (FieldFormat) fieldFormatters.get(new Integer(blobElementNumber));
		
		if (ff == null){
			return new FormatterValues();
		}
		
		try {
			// A trailing h marks hex: "1Fh" becomes "31"; text that fails to parse is kept as
			// given.
			if (elementValue.toLowerCase().endsWith("h")) {
				elementValue = Long.toString(Long.parseLong(elementValue.substring(0, elementValue.toLowerCase().indexOf("h")), 16));
			}
		} catch (NumberFormatException e) {
			// NO_OP Don't change the value if not a valid hex
		}

		LinkedList fvl = ff.getValuesList();
		if (fvl != null) {
			for (int i = 0; i < fvl.size(); i++) {
				FormatterValues fv = (FormatterValues) fvl.get(i);
				switch (fv.getType()) {
				case MATCH_EQUAL:
					// Comparisons are on trimmed strings in lexicographic order, so "9" ranks
					// above "10".
					if (elementValue.trim().compareTo(fv.getValue().trim()) == 0)
						return fv;
					break;
				case MATCH_BETWEEN:
					// Both bounds are exclusive.
					if (elementValue.trim().compareTo(fv.getValue().trim()) > 0 && elementValue.trim().compareTo(fv.getValue2().trim()) < 0)
						return fv;
					break;
				case MATCH_ANY:
					// Returns at once, so rules after a MATCH_ANY are never tried.
					return fv;
				case MATCH_LESS:
					if (elementValue.trim().compareTo(fv.getValue().trim()) < 0)
						return fv;
					break;
				case MATCH_GREATER:
					if (elementValue.trim().compareTo(fv.getValue().trim()) > 0)
						return fv;
					break;
				default:
					break;
				}
			}
		}

		return new FormatterValues();
	}

	public static String applyFormat(int blobElementNumber, int elementDataType, String value, HashMap fieldFormatters) {

		if (fieldFormatters == null || blobElementNumber == 0)
			return value;

		FieldFormat ff = (FieldFormat) fieldFormatters.get(new Integer(blobElementNumber));

		if (ff == null)
			return value;

		// special formatting for float values
		if (elementDataType == DecoderConstants.TYPE_FLOAT || elementDataType == DecoderConstants.TYPE_DOUBLE) {
			int	periodPos = value.lastIndexOf(".");
			
			if (ff.getDecimalPlaces() > 0){
				// a whole number gets a point before its decimals are padded
				if (periodPos < 0 && value.matches("-?[0-9]+")){
					periodPos = value.length();
					value += ".";
				}
				if (periodPos > 0){
					// Truncates, never rounds: "3.14159" with 2 places becomes "3.14".
					if (value.length() - periodPos>ff.getDecimalPlaces()){
						value = value.substring(0, periodPos + 1 + ff.getDecimalPlaces());
					}
				}
				
				// Pads with zeros until the point is followed by the required digits, so "5." with
				// 2 places becomes "5.00".
				while (value.length()- periodPos <= ff.getDecimalPlaces()){
					value += "0";
				}
			}else if (periodPos > 0){
				value = value.substring(0, periodPos);
			}
		}
		
		
		if (ff.getPrefix().length() > 0) {
			value = ff.getPrefix() + value;
		}

		if (ff.getSuffix().length() > 0) {
			// The value is trimmed before the suffix, but the prefix is kept.
			value = value.trim() + ff.getSuffix();
		}
		
		// The cap is applied last, so it can cut into the prefix or suffix.
		if (ff.isMaxLengthActive() && value.length() > ff.getMaxLength()){
			value = value.substring(0, ff.getMaxLength());
		}
		
		return value;
	}
}
