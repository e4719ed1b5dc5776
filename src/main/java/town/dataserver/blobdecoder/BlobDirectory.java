/*
 * Finds the lookup-table record in a raw dump, splits the NUL-terminated strings inside it into
 * named sections, and answers lookups against them. parse must succeed first; until then sections
 * stays null and every query returns null, 0 or a default. Each section maps to a Vector of byte
 * offsets into the shared data array: the start of each entry string plus, last, the start of the
 * following header, so consecutive offsets bracket one string. Getters rebuild strings from those
 * offsets on demand, and the function, FSC, FID and VPD helpers build on those getters.
 */
package town.dataserver.blobdecoder;

import java.util.Hashtable;
import java.util.Vector;

import town.dataserver.tools.DataFormat;

/**
 * The blob directory includes information about available sub-messages and
 * their data
 * 
 */

public class BlobDirectory {

	/**
	 * Maps a section name to its offset Vector; header names lose their brackets, and any name not
	 * starting KEY1= is stored as the current KEY1 header, a colon, then its own name.
	 */
	private Hashtable sections = null;
	/**
	 * Holds the same array reference parse received, so getters decode strings from the offsets
	 * recorded against it.
	 */
	private byte[] data;

	/**
	 * Returns false, leaving any earlier state untouched, when no lookup-table record is found.
	 */
	boolean parse(byte[] data) {
		int offset = findDirectoryStart(data);
		if (offset == -1)
			return false;

		this.data = data;
		this.sections = new Hashtable();

		int directoryLength = DataFormat.getValueAsIntMoto(data, offset + 8);
		// Strings begin 68 bytes after the record start, and the loop bound counts directoryLength
		// bytes from there.
		int dataIndex = 68 + offset;
		int sectionOffset = dataIndex;
		int lastTag = dataIndex;
		int sectionsFound = 0;
		String lastSection = "";
		String keyName = "";

		while (dataIndex < sectionOffset + directoryLength) {
			// Each 0x00 ends one string that began at lastTag.
			if (data[dataIndex] == 0x00) {
				sectionsFound++;
				String section = new String(data, lastTag, dataIndex - lastTag);

				// A key header starts a new section; sub-keys get the current
				// KEY1 name prepended
				if (section.startsWith("[KEY")) {
					// A header's start offset is appended to the previous section, giving that
					// section's last entry its end bound.
					recordOffset(lastSection, lastTag);

					if (section.startsWith("["))
						section = section.substring(1);
					if (section.endsWith("]"))
						section = section.substring(0, section.length() - 1);

					// Example: after [KEY1=_VPD], a header [KEY2=X] is stored as KEY1=_VPD:KEY2=X.
					if (section.startsWith("KEY1="))
						keyName = section;
					else
						section = keyName + ":" + section;

					lastSection = section;
					// A repeated header name replaces the earlier Vector and its offsets.
					sections.put(section, new Vector());
					sectionsFound++;
				} else
					recordOffset(lastSection, lastTag);

				lastTag = dataIndex + 1;
			}

			dataIndex += 1;
		}

		return true;
	}

	private void recordOffset(String lastSection, int lastTag) {
		if (sections == null)
			return;

		Vector offsetList = (Vector) sections.get(lastSection);
		if (offsetList != null)
			offsetList.add(new Integer(lastTag));
	}

	/**
	 * Skips the section's first string, so index 0 reads the second; offsets [100, 110, 125, 140]
	 * with index 0 give the 14 bytes from 110, the -1 dropping the terminator, and size must reach
	 * index+3 for the end offset to exist.
	 */
	public String getSectionValue(String sectionName, int index) {
		if (sections == null)
			return null;

		Vector offsetList = (Vector) sections.get(sectionName);
		if (offsetList == null || offsetList.size() < index + 3)
			return null;

		int sectionOffset = ((Integer) offsetList.get(index + 1)).intValue();
		int nextTag = ((Integer) offsetList.get(index + 2)).intValue();

		return new String(data, sectionOffset, nextTag - sectionOffset - 1);
	}

	public int getEntryCount(String sectionName) {
		if (sections == null) {
			return 0;
		}

		Vector offsetList = (Vector) sections.get(sectionName);
		if (offsetList == null)
			return 0;

		// The trailing end offset is not an entry, so n+1 offsets count n entries.
		return offsetList.size() - 1;
	}
	/**
	 * Unlike getSectionValue, starts at the first string; each entry is the bytes between
	 * consecutive offsets less the terminator.
	 */
	public String[] getEntries(String sectionName) {
		if (sections == null) {
			return null;
		}

		Vector offsetList = (Vector) sections.get(sectionName);

		if (offsetList == null)
			return null;

		String entries[] = new String[offsetList.size() - 1];

			for (int i = 0; i < offsetList.size() - 1; i++) {
				
				int sectionOffset = ((Integer) offsetList.get(i)).intValue();
				int nextTag = ((Integer) offsetList.get(i+1)).intValue();


				entries[i] = new String(data, sectionOffset, nextTag - sectionOffset - 1);
			}

		return entries;
	}

	/**
	 * Returns the section's entry index, counting from its first string as getEntries does; null
	 * past the end.
	 */
	public String getIndexedEntry(String sectionName, int index) {
		String[] entries = getEntries(sectionName);
		if (entries == null || index < 0 || index >= entries.length)
			return null;
		return entries[index];
	}

	public String getFieldValue(String sectionName, String fieldName) {
		if (sections == null)
			return null;

		Vector offsetList = (Vector) sections.get(sectionName);

		if (offsetList == null)
			return null;

		// Starts at 1, skipping the first string, and returns the first entry beginning with
		// fieldName upper-cased, minus that prefix and trimmed; fieldName 1a finds "1A 5 x" and
		// yields "5 x".
		for (int i = 1; i < offsetList.size() - 1; i++) {
			int sectionOffset = ((Integer) offsetList.get(i)).intValue();
			int nextTag = ((Integer) offsetList.get(i + 1)).intValue();

			String findField = new String(data, sectionOffset, nextTag
					- sectionOffset - 1);

			if (findField.startsWith(fieldName.toUpperCase()))
				return findField.substring(fieldName.length()).trim();
		}

		return null;
	}

	/**
	 * Reads fieldName as hex and each entry from the second as "hexaddr name"; the last entry
	 * whose address is not above the target wins, and the scan stops at the first higher one, so
	 * it relies on ascending order.
	 */
	public String getFunctionName(String sectionName, String fieldName) {
		if (sections == null)
			return null;

		Vector offsetList = (Vector) sections.get(sectionName);
		if (offsetList == null)
			return null;

		int foundIndex = 0;
		String funcName = new String();
		int addr = 0;
		int address;
		int entryIndex;

		try {
			address = Integer.parseInt(fieldName, 16);
			entryIndex = 1;
		} catch (NumberFormatException nfe) {
			return "Invalid address";
		}

		for (; entryIndex < offsetList.size() - 1; entryIndex++) {
			int sectionOffset = ((Integer) offsetList.get(entryIndex)).intValue();
			int nextTag = ((Integer) offsetList.get(entryIndex + 1)).intValue();

			String[] findField = new String(data, sectionOffset, nextTag
					- sectionOffset - 1).split(" ", 2);

			if (findField.length >= 2){
				try {
					int entryAddr = Integer.parseInt(findField[0], 16);
					if (address < entryAddr) {
						break;
					}
					funcName = findField[1];
					addr = entryAddr;
					foundIndex = entryIndex;
				} catch (NumberFormatException nfe) {
					// skip entries without a hex address
				}
			}
		}

		if (foundIndex > 0) {
			if (funcName.startsWith("_"))
				funcName = funcName.substring(1);
			// Example: entries "1000 init" and "1200 _work" with fieldName 1234 give "work (+
			// 0x34)".
			return funcName + " (+ 0x" + Integer.toHexString(address - addr) + ")";
		} else
			return "FUNCTION NOT FOUND (@0x" + Integer.toHexString(address);
	}
	
	public String getFscName(int code){
		if (sections == null)
			return null;
		
		String fscCode = null;
		String fscName = null;
		
		try{
			// toHexString yields lowercase and getFieldValue upper-cases it, so code 31 matches an
			// entry starting 1F.
			fscCode = getFieldValue("KEY1=_FSC_CODES", Integer.toHexString(code));
			if (fscCode == null)
				return null; 
			
			// The code entry's first token is a decimal index into _FSC, with getSectionValue's
			// first-string skip.
			fscName = getSectionValue("KEY1=_FSC", Integer.valueOf(fscCode.split(" ")[0]).intValue());
		}catch(Exception exception){
			// Any failure, such as a non-decimal token, falls back to the raw code entry text.
			fscName = fscCode;
		}
		
		return fscName;
	}
	
	public String getFidName(int code){
		String fidHex = getFieldValue("KEY1=_FSC_CODES", Integer.toHexString(code));
		String fidName = "--"; 
		
		if (fidHex != null){
			// The FSC entry's second token names the _FID_CODES field, whose second token is
			// returned, else "--".
			String fidValue = getFieldValue("KEY1=_FID_CODES", fidHex.split(" ")[1]);
			if (fidValue != null){
				String[] fidEntry = fidValue.split(" ");
				if (fidEntry.length > 1)
					fidName = fidEntry[1];
			}
		}
		
		return fidName;
	}

	private int findDirectoryStart(byte[] data) {
		int offset = 0;

		// Stops while 28 or fewer bytes remain, keeping the header reads at offset+4 and offset+8
		// inside the array.
		while (offset < data.length - 28) {
			int length = DataFormat.getValueAsIntMoto(data, offset + 8);
			long type = DataFormat.getValueAsShortMoto(data, offset + 4);

			if (type == DecoderConstants.RECORD_LOOKUP_TABLE) {
				return offset;
			}

			if (type == DecoderConstants.RECORD_END) {
				break;
			}

			// Each record spans 20 header bytes plus its length field.
			offset += 20 + length;
		}

		return -1;
	}
	
	/**
	 * Sums the size tokens of "name size" _VPD entries before vpdName; "A 4", "B 8" with target C
	 * gives 12, and -1 when absent.
	 */
	public int findVpdOffset(String vpdName){
		int vpdIndex = 0;
		int offset = 0;
		String vpdEntry;
		
		String keyName = "KEY1=_VPD"; 
		while ((vpdEntry = getSectionValue(keyName, vpdIndex)) != null){
			String[] vpdValue = vpdEntry.split(" ");
			if (vpdValue[0].compareTo(vpdName) == 0)
				return offset;
			offset += Integer.valueOf(vpdValue[1]).intValue();
			vpdIndex++;
		}	
		return -1;
	}
	
	/**
	 * Returns the named _VPD entry's size token, or 0 when absent.
	 */
	public int getVpdValue(String vpdName){
		int vpdIndex = 0;
		String vpdEntry;
		String keyName = "KEY1=_VPD"; 
		while ((vpdEntry = getSectionValue(keyName, vpdIndex)) != null){
			String[] vpdValue = vpdEntry.split(" ");
			if (vpdValue[0].compareTo(vpdName) == 0)
				return Integer.valueOf(vpdValue[1]).intValue();
			vpdIndex++;
		}	
		return 0;
	}
}
