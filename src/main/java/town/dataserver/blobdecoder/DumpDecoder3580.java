/*
 * Decodes a dump blob into VPD-style events by overriding the VpdDecoder hooks. preprocessDump
 * reads several timestamps from fixed and header-relative offsets, converts their tick words to
 * seconds and nanoseconds, and stores the combined difference in epochOffset. formatEntryTime adds
 * that offset to every entry's tick count, so preprocessDump must have run before any entry time
 * is formatted. buildDumpHeader assembles a fixed-layout header from the dump's own header bytes
 * and from fields of events already in the list, then stores it in place of the dump header event.
 * addNestedEntries walks the length-prefixed chunks that start at offset 40 and turns selected
 * chunks into further blob entries, while initFieldMap supplies the table from field names to
 * decoder map names.
 */
package town.dataserver.blobdecoder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import town.dataserver.blobdecoder.directory.TimeFormat;
import town.dataserver.blobdecoder.directory.Timespec;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTools;

public class DumpDecoder3580 extends VpdDecoder 
{
	private final String MODULE_NAME = "DumpDecoder3580Gen6";
	
	/**
	 * Set only by preprocessDump and read by formatEntryTime, which dereferences it without a null
	 * check, so it stays null until a dump has been preprocessed.
	 */
	public Timespec epochOffset;
	/**
	 * Divisor that converts the 64-bit tick count read at 0x00E0 into whole seconds plus a
	 * remainder of ticks.
	 */
	private long ticksPerSecond = 300004269L;

	/**
	 * Tick rate of the 32-bit sub-second words in preprocessDump, which are rescaled from ticks to
	 * nanoseconds with this divisor.
	 */
	long clockRate= 50000000L;
	
	/**
	 * Leaves lookupTable unset, so addNestedEntries fetches one through getLookupTable on first
	 * use.
	 */
	DumpDecoder3580(Blob blob)
	{
		super(blob);
	}
	DumpDecoder3580(Blob blob, BlobDirectory lookupTable)
	{
		super(blob);
		this.lookupTable = lookupTable;
	}

	@Override
	void preprocessDump(byte[] data)
	{
		super.preprocessDump(data);
		
		// get eng log time offset
		int engLogHeaderLoc = findHeaderOffset(data);
		
		// The four 32-bit words just before the header offset hold two time pairs: a seconds word
		// and a tick word at -20 and -16, and a second pair at -12 and -8.
		int elinitseconds = DataFormat.getValueAsIntMoto(data, engLogHeaderLoc-20);
		int elinitnanoseconds = DataFormat.getValueAsIntMoto(data, engLogHeaderLoc-16);
		// adjust so less than a second
		long remainder = 0;
		int numberOfSeconds = 0;

		// Only the fraction of a second carried by the tick word is kept. For example, a word of
		// 75000000 gives numberOfSeconds 1 and remainder 25000000, and 25000000 * 1000000000 /
		// 50000000 yields 500000000 ns. The multiplication is done in long because remainder is a
		// long.
		numberOfSeconds = (int)(elinitnanoseconds/clockRate);
		remainder = elinitnanoseconds-(numberOfSeconds*clockRate);
		elinitnanoseconds = (int)((remainder * 1000000000)/clockRate);

		// These words are read at fixed distances from the header offset, so they move with the
		// header, unlike the absolute offsets read further down.
		int trigseconds = DataFormat.getValueAsIntMoto(data, engLogHeaderLoc-12);
		int trignanoseconds = DataFormat.getValueAsIntMoto(data, engLogHeaderLoc-8);
		// the trigger word holds ticks too, and is rescaled the same way
		numberOfSeconds = (int)(trignanoseconds/clockRate);
		remainder = trignanoseconds-(numberOfSeconds*clockRate);
		trignanoseconds = (int)((remainder * 1000000000)/clockRate);
		// Both pairs now hold nanoseconds below one second, which matches what subtract expects.
		Timespec offset1 = new Timespec(elinitseconds, elinitnanoseconds);
		Timespec offset2 = new Timespec(trigseconds, trignanoseconds);
        		
		// subtract returns its second argument minus its first, so this is the second pair
		// (-12/-8) minus the first pair (-20/-16).
		Timespec deltaSchedulerTime = subtract(offset1, offset2);
		
		// getting eng log trigger time stamp (special tlv, hence by offset)
		int engLogTimeTrigSeconds = DataFormat.getValueAsIntMoto(data, 0x00EC);
		// These offsets are absolute, so they are read from the same place in every dump, whatever
		// findHeaderOffset returns.
		int engLogTimeTrigNanoSeconds = DataFormat.getValueAsIntMoto(data, 0x00F0);
		
		// Same rescaling as above. A tick word of 25000000 becomes 25000000 * 1000000000 /
		// 50000000 = 500000000 ns.
		numberOfSeconds = (int)(engLogTimeTrigNanoSeconds/clockRate);
		remainder = engLogTimeTrigNanoSeconds-(numberOfSeconds*clockRate);
		engLogTimeTrigNanoSeconds = (int) ((remainder * 1000000000)/(clockRate));

		// The 64-bit count at 0x00E0 covers the same eight bytes that buildDumpHeader later reads
		// as two 32-bit words at 0x00E0 and 0x00E4.
		long startTicks = DataFormat.getValueAsLongMoto(data, 0x00E0); //ELLOG start time ticks
		
		// Example: 750010672 ticks gives 2 whole seconds with 150002134 ticks left over. Those
		// leftover ticks come to about 499999998 ns in the next step.
		long actualSecsFromMainframeStart = startTicks/ticksPerSecond;
		long remainingTicks = startTicks - (actualSecsFromMainframeStart * ticksPerSecond);
		
		// remainingTicks is always below 300004269, so the product stays under about 3.0e17 and
		// cannot overflow a long.
		long actualNanoSeconds = ((remainingTicks * 1000000000)/ticksPerSecond) ;
		
		// The two steps after this one give epochOffset = (mainframeStartTime - trigger time) -
		// deltaSchedulerTime. Each subtraction goes through subtract, so the nanoseconds stay
		// normalized.
		Timespec mainframeStartTime = new Timespec((int)actualSecsFromMainframeStart, (int)actualNanoSeconds);
		
		// subtract the time when the log was triggered to get relative time
		Timespec epochOffset2 = subtract(new Timespec(engLogTimeTrigSeconds, engLogTimeTrigNanoSeconds), mainframeStartTime);

		// subtract dump time (from eng log) to eng log time trigger (from eng log)
		epochOffset = subtract(deltaSchedulerTime, epochOffset2);
	}
	
	// returns second - first, normalized so that nanos stay below one second
	private Timespec subtract(Timespec first, Timespec second)
	{
		Timespec result = new Timespec(0, 0);
		Timespec normalizedFirst = new Timespec(0, 0);		
	    int nanosPerSecond = 1000000000;
	    
	    // Both operands are normalized first by moving whole seconds out of the nanos. Java's /
	    // and % truncate toward zero, so a negative nanos value stays negative here.
	    result.seconds = second.seconds + (second.nanos / nanosPerSecond);
	    result.nanos = second.nanos % nanosPerSecond;
	    normalizedFirst.seconds = first.seconds + (first.nanos / nanosPerSecond);
	    normalizedFirst.nanos = first.nanos % nanosPerSecond;
	    	    
	    // Borrow case: second = (5 s, 200000000) and first = (3 s, 700000000) become (4 s,
	    // 1200000000) and then (1 s, 500000000). The seconds may end up negative when second is
	    // earlier than first.
	    if (result.nanos < normalizedFirst.nanos) 
	    {
	    	result.seconds -= 1;
	    	result.nanos += nanosPerSecond;
	    }
	    result.nanos -= normalizedFirst.nanos;
	    result.seconds -= normalizedFirst.seconds;
	   
		return result;
	}	
	
	@Override
	protected void buildDumpHeader(LinkedList eventList, byte[] data)
	{
		// Layout of the built header, traced from the position steps: bytes 0-63 dump header, 64
		// product_id, 80 drive_sn, 96 firmware text, 100 cartridge serial, 110 cartridge MFG, 118
		// host type, 126 time_stamp_life, 130 Volser, 138 lib_serial_num, 148 power_on_count, 152
		// power-cycle flag. Any slot whose source is missing stays zero from array creation.
		byte[] fakeVpd = new byte[153];

		// get VPD event
		Event vpd;

		// add product id
		DataFormat.setFixedBinaryData(data, findHeaderOffset(data), fakeVpd, 0, 64);// preserve component name
		// Events are found by the end of their name. Each VPD field below is looked up by scanning
		// PARAM_CODE for a value that starts with the key, then taking PARAM_VALUE at the same
		// index, so the two lists must run in parallel.
		vpd = Blob.getEventByEndOfName(eventList, "VPD");
		int position = 64;

		// Only the first PARAM_CODE that matches is used, because of the break. Later duplicates
		// are ignored.
		if (vpd != null)
		{
			EventElement paramCode = vpd.getEventElementByName("PARAM_CODE");
			EventElement paramValue = vpd.getEventElementByName("PARAM_VALUE");
			if (paramCode != null && paramValue != null)
			{
				for (int i = 0; i < paramCode.getValuesListSize(); i++)
				{
					if (paramCode.getValue(i).startsWith("product_id"))
					{
						DataFormat.setFixedBinaryData(paramValue.getValue(i).getBytes(), 0, fakeVpd, position, 16);
						break;
					}
				}
			}
		}
		// position always advances by the slot width, found or not, so every later field keeps a
		// fixed offset.
		position += 16;

		if (vpd != null)
		{
			EventElement paramCode = vpd.getEventElementByName("PARAM_CODE");
			EventElement paramValue = vpd.getEventElementByName("PARAM_VALUE");
			if (paramCode != null && paramValue != null)
			{
				for (int i = 0; i < paramCode.getValuesListSize(); i++)
				{
					if (paramCode.getValue(i).startsWith("drive_sn"))
					{
						DataFormat.setFixedBinaryData(paramValue.getValue(i).getBytes(), 0, fakeVpd, position, 16);
						break;
					}
				}
			}
		}
		position += 16;

		byte[] encodedVersion = new byte[12];

		for(int i=0; i<encodedVersion.length;i++)
		{
			encodedVersion[i] = fakeVpd[12+i];
		}

		// Only the first 4 bytes of the firmware text derived from those 12 bytes are stored.
		DataFormat.setFixedBinaryData(DataFormat.getFirmwareFromLinkLevel(encodedVersion, false).getBytes(), 0, fakeVpd, position, 4);
		position += 4;

		Event mfg = Blob.getEventByEndOfName(eventList, "CM Cartridge MFG");
		if (mfg != null)
		{
			EventElement serial = mfg.getEventElementByName("Cartridge S/N");
			// The serial gets StringTools.filler(0, 10) appended before the copy, which fills the
			// 10-byte slot from a string that may be shorter.
			String sernum = serial.getFirst() + StringTools.filler(0, 10);
			DataFormat.setFixedBinaryData(sernum.getBytes(), 0, fakeVpd, position, 10);
		}

		position += 10;

		if (mfg != null)
		{
			// Unlike the other events, the Cartridge MFG element is read without a null check.
			DataFormat.setFixedBinaryData(mfg.getEventElementByName("Cartridge MFG").getFirst().getBytes(), 0, fakeVpd, position, 8);
		}

		position += 8;

		Event config = Blob.getEventByEndOfName(eventList, "HW CONFIG");
		if (config != null)
		{
			String hostType = config.getEventElementByName("HOST TYPE").getFirst();

			// The host type is padded with spaces to at least 8 characters, so a short value
			// leaves no zero bytes in its slot.
			while (hostType.length() < 8)
				hostType += " ";

			DataFormat.setFixedBinaryData(hostType.getBytes(), 0, fakeVpd, position, 8);
		}

		position += 8;

		vpd = Blob.getEventByEndOfName(eventList, "VPD");
		if (vpd != null)
		{
			EventElement paramCode = vpd.getEventElementByName("PARAM_CODE");
			EventElement paramValue = vpd.getEventElementByName("PARAM_VALUE");
			if (paramCode != null && paramValue != null)
			{
				for (int i = 0; i < paramCode.getValuesListSize(); i++)
				{
					if (paramCode.getValue(i).startsWith("time_stamp_life"))
					{
						// Integer.parseInt throws NumberFormatException for text that is not a
						// number or that exceeds the int range. The value is written as a 4-byte
						// word at position 126.
						DataFormat.setUnsignedLONGMoto(Integer.parseInt(paramValue.getValue(i).toString()), fakeVpd, position);
						break;
					}
				}
			}
		}

		position += 4;

		// Volser is optional. When the event or the element is missing, bytes 130-137 stay zero.
		Event mechanicalRelated = Blob.getEventByEndOfName(eventList, "CM Mechanism Related");
		if (mechanicalRelated != null)
		{
			EventElement temp = mechanicalRelated.getEventElementByName("Volser");
			if (temp != null)
			{
				DataFormat.setFixedBinaryData(temp.getFirst().getBytes(), 0, fakeVpd, position, 8);
			}
		}

		position += 8;

		vpd = Blob.getEventByEndOfName(eventList, "VPD");
		if (vpd != null)
		{
			EventElement paramCode = vpd.getEventElementByName("PARAM_CODE");
			EventElement paramValue = vpd.getEventElementByName("PARAM_VALUE");
			if (paramCode != null && paramValue != null)
			{
				for (int i = 0; i < paramCode.getValuesListSize(); i++)
				{
					if (paramCode.getValue(i).startsWith("lib_serial_num"))
					{
						DataFormat.setFixedBinaryData(paramValue.getValue(i).toString().getBytes(), 0, fakeVpd, position, 10);
						break;
					}
				}
			}
		}

		position += 10;
		
		// pCount stays the empty literal unless a power_on_count entry is found, which gates the
		// power-cycle check below.
		String pCount = "";
		vpd = Blob.getEventByEndOfName(eventList, "VPD");
		if (vpd != null)
		{
			EventElement paramCode = vpd.getEventElementByName("PARAM_CODE");
			EventElement paramValue = vpd.getEventElementByName("PARAM_VALUE");
			if (paramCode != null && paramValue != null)
			{
				for (int i = 0; i < paramCode.getValuesListSize(); i++)
				{
					if (paramCode.getValue(i).startsWith("power_on_count"))
					{
						pCount = paramValue.getValue(i).toString();
						// Long.valueOf accepts the full long range, but only 4 bytes are written
						// at position 148.
						DataFormat.setUnsignedLONGMoto(Long.valueOf(pCount), fakeVpd, position);
						
						break;
					}
				}
			}
		}

		position += 4;
		
		// The flag byte is written only when power_on_count was found. Otherwise it keeps the zero
		// it got at array creation.
		if (pCount != "")
		{
			// add power cycle flag check
			Event engLogE = Blob.getEventByEndOfName(eventList, "VPD Engineering Log");
			
			boolean pCycle = false;
			if (engLogE != null)
			{
				EventElement powerOn = engLogE.getEventElementByName("PO(count)");
				
				if (powerOn != null)
				{
					for (int i = 0; i < powerOn.getValuesListSize(); i++)
					{
						// The flag is set if any PO(count) value in the engineering log event is
						// greater than power_on_count. For example, counts 12 and 15 against a
						// power_on_count of 14 set it because of 15.
						if (Integer.valueOf(powerOn.getValue(i)) > Integer.valueOf(pCount))
						{
							pCycle = true;
						}
					}
				}
			}
			
			if (pCycle)
			{
				fakeVpd[position] = 0x01;
			}
			else
			{
				fakeVpd[position] = 0x00;
			}
		}
		
		position += 1;
		
		// These two words are the high and low halves of the 64-bit tick count that preprocessDump
		// reads at 0x00E0, passed here as separate ints.
		int startTimeLow = DataFormat.getValueAsIntMoto(data, 0x00E0);

		int startTimeHigh = DataFormat.getValueAsIntMoto(data, 0x00E4);

		setCalibration(startTimeLow,startTimeHigh,0);
		
		// The header time is formatted from the sum of the inherited timeOffset and timeOffset2,
		// read after the setCalibration call, and up to 19 bytes of it are copied.
		String time = TimeFormat.format(timeOffset+timeOffset2);

		DataFormat.setFixedBinaryData(time.getBytes(), 0, fakeVpd, position, 19);

		// add fake VPD instead of Dump Header
		Event header = Blob.getEventByEndOfName(eventList, "DUMP Header");

		// An existing DUMP Header event has its bytes replaced with the built array and is then
		// decoded again. Without one, the array is added as a new blob entry instead.
		if (header != null)
		{
			header.storeEvent(fakeVpd, 0);
			decodeEvent(header);
		}
		else
		{
			addBlobEntry(eventList, fakeVpd, 0, fakeVpd.length, 1347245380, 1);
		}
	}

	@Override
	void addNestedEntries(LinkedList eventList, byte[] data, int rootOffset)
	{

		int chunkOffset;
		int nameLength = 0;
		int chunkDataSize = 0;

		// The table is fetched lazily and kept, so the sars_param branch below can use it without
		// another fetch.
		if (lookupTable == null)
			lookupTable = getLookupTable();

		// get vpd field list
		String[] vpdKeys = lookupTable.getEntries("KEY1=_KEYS_VPD_Decode");
		List vpdFields = new LinkedList();
		if ((vpdKeys != null) && (vpdKeys.length > 0))
		{
			for (int i = 0; i < vpdKeys.length; i++)
			{
				int vpd_index = vpdKeys[i].indexOf("VPD_");
				if (vpd_index != -1)
				{
					vpdFields.add(vpdKeys[i].substring(vpd_index));
				}
			}
		}

		// create nested structures
		chunkOffset = 40;
		// Chunk layout read below: name length at +12, name at +16, chunk data size at
		// +nameLength+20, element count at +nameLength+28, element size at +nameLength+32, payload
		// at +nameLength+36.
		while (chunkOffset < data.length)
		{
			nameLength = DataFormat.getValueAsIntMoto(data, chunkOffset + 12);
			// The name is trimmed, so padding around it does not affect the comparisons below.
			String dataChunkName = new String(data, chunkOffset + 16, nameLength).trim();
			chunkDataSize = DataFormat.getValueAsIntMoto(data, chunkOffset + nameLength + 20);
			int elementSize = DataFormat.getValueAsIntMoto(data, chunkOffset + nameLength + 32);
			int dataSize = DataFormat.getValueAsIntMoto(data, chunkOffset + nameLength + 28);
			int pad = 0;

			// eng_log_data, scsi_log_data and sars_param need an exact name match. mr_res_dat_fwd
			// and chn_cal_data only need the name to contain the text.
			if (dataChunkName.compareTo("eng_log_data") == 0)
			{
				// The entry length is dataSize * elementSize, so a chunk of 64 elements of 32
				// bytes yields a 2048-byte entry.
				addBlobEntry(eventList, data, chunkOffset + nameLength + 36, dataSize * elementSize, -1073544959, 266);
			}
			if (dataChunkName.compareTo("scsi_log_data") == 0)
			{
				addBlobEntry(eventList, data, chunkOffset + nameLength + 36, dataSize * elementSize, -1073544959, 267);
			}
			if(dataChunkName.indexOf("mr_res_dat_fwd") != -1)
			{
		
				// These four fields are located with findFieldBytes across the whole data array,
				// not only inside this chunk.
				byte[] mr_res_dat_fwd = findFieldBytes(data, "mr_res_dat_fwd");
				byte[] mr_res_dat_rev = findFieldBytes(data, "mr_res_dat_rev");
				byte[] mr_res_srv_l = findFieldBytes(data, "mr_res_srv_l");
				byte[] mr_res_srv_r = findFieldBytes(data, "mr_res_srv_r");
		
				// The combined entry is added only when all four fields are found. If any one is
				// missing, none of them is added.
				if(mr_res_dat_fwd != null && mr_res_dat_rev != null && mr_res_srv_l != null && mr_res_srv_r != null )
				{
					// The first 46 bytes are left zero and the four fields follow back to back.
					// Four 32-byte fields give 46 + 128 = 174 bytes.
					byte[] nestedItem = new byte[46 + mr_res_dat_fwd.length + mr_res_dat_rev.length + mr_res_srv_l.length + mr_res_srv_r.length];
					int position = 46;
		
					System.arraycopy(mr_res_dat_fwd, 0, nestedItem, position, mr_res_dat_fwd.length);
					position += mr_res_dat_fwd.length;
					System.arraycopy(mr_res_dat_rev, 0, nestedItem, position, mr_res_dat_rev.length);
					position += mr_res_dat_rev.length;
					System.arraycopy(mr_res_srv_l, 0, nestedItem, position, mr_res_srv_l.length);
					position += mr_res_srv_l.length;
					System.arraycopy(mr_res_srv_r, 0, nestedItem, position, mr_res_srv_r.length);
		
					addBlobEntry(eventList, nestedItem, 0, nestedItem.length, -1073544959, 513);										
				}
			}
			if (dataChunkName.indexOf("chn_cal_data") != -1)
			{
				// skip the 18 byte header
				addBlobEntry(eventList, data, chunkOffset + nameLength + 36 + 18, 98, -1073544959, 259);
			}
			if (dataChunkName.compareTo("sars_param") == 0)
			{
				int numberOfEntries = 0;
				// The mount history entry count comes from the table. The fixed count of 20 is
				// used only when the table has no keys. If it has keys but none match, the count
				// is 0.
				String[] sarsKeys = lookupTable.getEntries("KEY1=_VPD_Decode_Sars_Param");

				if ((sarsKeys != null) && (sarsKeys.length > 0))
				{
					for (int i = 0; i < sarsKeys.length; i++)
					{
						if (sarsKeys[i].contains("_VPD_Decode_MountHist_Entry"))
							numberOfEntries++;
					}
				}
				else
				{
					numberOfEntries = 20;
				}

				// add mount history
				addBlobEntry(eventList, data, chunkOffset + nameLength + 38, numberOfEntries * 56 + 38,
						-1073610495, 4);

				// add mount sars
				addBlobEntry(eventList, data, chunkOffset + nameLength + 76 + numberOfEntries * 56, numberOfEntries * 72,
					-1073610495, 7);

				// add unmount sars, from the end of mount sars to the end of the payload at +36
				addBlobEntry(eventList, data, chunkOffset + nameLength + 76 + numberOfEntries * 56 + numberOfEntries * 72,
					dataSize * elementSize + 36 - (76 + numberOfEntries * 56 + numberOfEntries * 72),
					-1073544959, 269);
			}
			// The next chunk starts chunkDataSize bytes after this chunk's 28 + nameLength header
			// bytes. Example: a chunk at 40 with nameLength 12 and size 100 leads to 180. The loop
			// stops once the offset reaches data.length.
			chunkOffset += 28 + nameLength + chunkDataSize;
		}
	}
	@Override
	public String formatEntryTime(byte[] data, int offset)
	{
		// The same 64-bit tick rate as the ticksPerSecond field is used for each entry timestamp.
		long ticks = DataFormat.getValueAsLongMoto(data, offset);
		long ticksPerSecond=300004269L;
	 
	    // A zero tick count is returned as "0" without adding epochOffset, so an empty timestamp
	    // is not shifted.
	    if (ticks == 0)
	    	return("0");
	    
		int hours  = 0;
		int minutes = 0;
		int seconds = 0;
		int days = 0;
	    
	    // Example: 900012807 ticks gives 3 whole seconds, and the remainder is scaled to
	    // nanoseconds before epochOffset.nanos is added.
	    long eventseconds = ticks/ticksPerSecond;

	    long eventnanos = ((ticks-(eventseconds * ticksPerSecond)) * 1000000000)/ticksPerSecond + epochOffset.nanos;

	    eventseconds = eventseconds + epochOffset.seconds;
	    // carry the whole seconds of the summed nanos, keep the rest as the fraction
	    eventseconds += eventnanos / 1000000000;
	    // The added epochOffset nanos can push the sum past one second, so the whole seconds are
	    // carried. For example, 700000000 + 500000000 becomes one extra second with 200000000 ns
	    // left.
	    eventnanos = eventnanos % 1000000000;
	    
		// The result has the form "seconds.fraction  (D days HH:MM:SS.fraction)", with the
		// fraction text produced by StringTools.padFraction at width 6.
		String time = eventseconds + "." + StringTools.padFraction(Long.toString(eventnanos), 6, "0") + " ";

		// Only the clock part in brackets includes timeOffset. The leading seconds value does not.
		long tempTime = eventseconds + timeOffset; // add epoch offset to time stamp
		
		// Example: tempTime 90061 splits into 1 day, 01:01:01.
		seconds = (int) (tempTime % 60);
		minutes = (int) ((tempTime / 60) % 60);
		hours = (int) (((tempTime / 60) / 60) % 24);
		days = (int) (((tempTime / 60) / 60) / 24);
		time += " (" + Integer.toString(days) + " days ";
		time += StringTools.padLeft(Integer.toString(hours), 2, "0") + ":";
		time += StringTools.padLeft(Integer.toString(minutes), 2, "0") + ":";
		time += StringTools.padLeft(Integer.toString(seconds), 2, "0") + ".";
		
		time += StringTools.padFraction(Long.toString(eventnanos), 6, "0");
		time += ")";
		return(time);

	}
	
	@Override
	protected void initFieldMap()
	{		
		// A new map replaces any earlier one each time this runs. Each key is a field name, and
		// its value names the decoding map for that field.
		fieldMap = new HashMap();

		// Note: packed structure entries do not have Map 
		// NEW STANDARD FOR FIELD MAPPING table entry name follow this convention 
		//		VPD_Decode_<MAPTYPE>_Map
		// Where MAPTYPE is the type of mapping to be done with this field.
		
		// VPD Block
		// version_major  = VPD_Decode_UINT16_Map
		// version_minor  = VPD_Decode_UINT16_Map
		// product_id  = VPD_Decode_String_Map 
		// type_number  = VPD_Decode_String_Map 
		// model_number  = VPD_Decode_String_Map 
		// hw_level  = VPD_Decode_UINT32_Map
		// ekm_r2_vend_id = VPD_Decode_UINT8_Map
		// mfg_name = VPD_Decode_String_Map
		// mfg_plant = VPD_Decode_String_Map
		// mfg_date = VPD_Decode_String_Map
		// can_sn = VPD_Decode_String_Map
		// can_pn = VPD_Decode_String_Map
		// can_ec = VPD_Decode_String_Map
		// card_sn = VPD_Decode_String_Map
		// card_pn = VPD_Decode_String_Map
		// card_ec = VPD_Decode_String_Map
		// deck_sn = VPD_Decode_String_Map
		// deck_pn = VPD_Decode_String_Map
		// deck_ec = VPD_Decode_String_Map
		// head_sn = VPD_Decode_String_Map
		// head_pn = VPD_Decode_String_Map
		// head_ec = VPD_Decode_String_Map
		// bezel_sn = VPD_Decode_String_Map
		// bezel_pn = VPD_Decode_String_Map
		// bezel_ec = VPD_Decode_String_Map
		// mca_sn = VPD_Decode_String_Map
		// mca_pn = VPD_Decode_String_Map
		// mca_ec = VPD_Decode_String_Map
		// drive_sn = VPD_Decode_String_Map
		// drive_pn = VPD_Decode_String_Map
		// drive_ec = VPD_Decode_String_Map
		// fru_pn = VPD_Decode_String_Map
		// current_language = VPD_Decode_UINT8_Map
		// sense_identifier = VPD_Decode_UINT8_Map
		// default_density = VPD_Decode_UINT8_Map
		// cart_forced_support_l = VPD_Decode_CART_FORCED_Map
		// cart_forced_support_r = VPD_Decode_CART_FORCED_Map
		// cart_forced_support_w = VPD_Decode_CART_FORCED_Map
		// load_id = VPD_Decode_UINT32_Map
		// ru_name = VPD_Decode_String_Map
		// fc_port = VPD_Decode_UINT8_Map
		// mfg_wwid = VPD_Decode_HEX_Map
		// wwn_algorithm = VPD_Decode_UINT8_Map 
		// wwnn_0 = VPD_Decode_HEX_Map
		// wwnn_1 = VPD_Decode_HEX_Map
		// wwpn_0 = VPD_Decode_HEX_Map
		// wwpn_1 = VPD_Decode_HEX_Map
		// hif_alpa = VPD_Decode_HEX_Map
		// hif_fc_speed = VPD_Decode_HEX_Map
		// hif_fc_topo = VPD_Decode_HEX_Map
		// hif_online = VPD_Decode_HEX_Map
		// hif_attachment = VPD_Decode_HEX_Map
		// hif_max_rate = VPD_Decode_HEX_Map
		// lib_scsi_addr = VPD_Decode_UINT8_Map
		// lib_rs422_addr = VPD_Decode_UINT8_Map
		// lib_feature  = VPD_Decode_LIBRARY_FEATURE_Map
		// lib_machine_type  = VPD_Decode_String_Map
		// lib_model_num  = VPD_Decode_String_Map
		// lib_ucode_level  = VPD_Decode_String_Map
		// lib_manuf_plant = VPD_Decode_String_Map
		// lib_serial_num = VPD_Decode_String_Map
		// lib_drive_address = VPD_Decode_UINT8_Map
		// lib_fru_pn = VPD_Decode_String_Map
		// lib_port_behavior = VPD_Decode_UINT8_Map
		// lib_cfg_flags = VPD_Decode_UINT8_Map
		// lib_start_ste = VPD_Decode_UINT16_Map
		// lib_input_sn_1 = VPD_Decode_HEX_Map
		// adi_mode_pg_parms_1 = VPD_Decode_UINT32_Map
		// acf_mode = VPD_Decode_UINT8_Map
		// lib_mode = VPD_Decode_UINT8_Map
		// lib_info = VPD_Decode_UINT8_Map
		// oem_flag_s  = VPD_Decode_String_Map
		// oem_vendor_id  = VPD_Decode_String_Map
		// oem_product_id  = VPD_Decode_String_Map
		// time_stamp_sec = VPD_Decode_UINT32_Map
		// time_stamp_nsec = VPD_Decode_UINT32_Map
		// time_stamp_life = VPD_Decode_UINT32_Map
		// power_on_count = VPD_Decode_UINT32_Map
		// vpd_update_count = VPD_Decode_UINT32_Map
		// timestamp_lib_sec = VPD_Decode_UINT32_Map
		// timestamp_lib_nsec = VPD_Decode_UINT32_Map
		// drive_behavior  = VPD_MF_DRIVE_BEHAVIOR_Map
		// deck_type = VPD_Decode_UINT8_Map
		// ucode_update_flag = VPD_Decode_UINT8_Map
		// post_code_feature = VPD_Decode_UINT8_Map
		// panel_code_feature = VPD_Decode_UINT8_Map
		// fence_feature = VPD_MF_FENCE_FEATURE_Map
		// false_cut_tape_ct = VPD_Decode_UINT32_Map	
		// eject_behavior = VPD_Decode_UINT8_Map
		// behavior_feature = VPD_MF_BEHAVIOR_FEATURE_Map
		// dqs_dly = VPD_Decode_UINT8_Map
		// pews = VPD_Decode_UINT16_Map
		// machine_status = VPD_MF_MACHINE_STATUS_Map
		// leop_method = VPD_Decode_UINT8_Map	
		// skip_sync_policy = VPD_Decode_UINT8_Map
		// mr_res_dat_fwd_16 = VPD_Decode_MR_RES_DAT_FWD_Map
		// mr_res_dat_rev_16 = VPD_Decode_MR_RES_DAT_REV_Map
		// mr_res_srv_l = VPD_Decode_MR_RES_SRV_L_Map
		// mr_res_srv_r = VPD_Decode_MR_RES_SRV_R_Map
		// mr_res_srv_c = VPD_Decode_MR_RES_SRV_C_Map
		// inb_dac_ofset_sta = VPD_Decode_SINT16_Map
		// out_dac_ofset_sta = VPD_Decode_SINT16_Map
		// inb_dac_ofset_run = VPD_Decode_SINT16_Map
		// out_dac_ofset_run = VPD_Decode_SINT16_Map
		// inb_on_offset = VPD_Decode_SINT16_Map
		// out_on_offset = VPD_Decode_SINT16_Map
		// inb_motor_frict = VPD_Decode_SINT16_Map
		// out_motor_frict = VPD_Decode_SINT16_Map
		// inb_torque_kt = VPD_Decode_SINT16_Map
		// out_torque_kt = VPD_Decode_SINT16_Map
		// tape_length = VPD_Decode_UINT16_Map
		// actuator_dac_ofs = VPD_Decode_SINT16_Map
		// mtr_start_pos = VPD_Decode_UINT32_Map
		// fwd_step_offset = VPD_Decode_SINT16_Map
		// bwd_step_offset = VPD_Decode_SINT16_Map
		// opp_fwd_step_offset = VPD_Decode_SINT16_Map
		// opp_bwd_step_offset = VPD_Decode_SINT16_Map
		// fwd_step_offset_verified = VPD_Decode_UINT32_Map
		// bwd_step_offset_verified = VPD_Decode_UINT32_Map
		// srv_t0_version = VPD_Decode_UINT16_Map
		// srv_skew_offset_fwd = VPD_Decode_SINT16_Map
		// srv_skew_offset_bwd = VPD_Decode_SINT16_Map
		// srv_skew_offset_val_fwd = VPD_Decode_UINT16_Map
		// srv_skew_offset_val_bwd = VPD_Decode_UINT16_Map
		// power_config = VPD_Decode_UINT32_Map
		// power_idle_c_timer = VPD_Decode_UINT32_Map
		// power_active_count = VPD_Decode_UINT32_Map
		// power_idle_c_count = VPD_Decode_UINT32_Map
		// lun1_inq_length = VPD_Decode_UINT8_Map
		// lun1_inq_flags = VPD_Decode_UINT8_Map
		// lun1_inq_data = VPD_Decode_HEX_Map
		// mode_page_data = VPD_Decode_HEX_Map
		// update_history_next = VPD_Decode_UINT32_Map
		// update_history_data = VPD_Decode_Update_History_Map
		// eng_log_data = VPD_Decode_EngrLog_Map
		// scsi_log_last = VPD_Decode_UINT8_Map
		// scsi_log_data = VPD_Decode_SCSILog_Map
		// tape_diag_log_last = VPD_Decode_UINT8_Map
		// tape_diag_log_data = VPD_Decode_TapeDiag_Map
		// sars_param = VPD_Decode_Sars_Param_Map
		// hardware_sars = VPD_Decode_HEX_Map	
		// hsars_threshold = VPD_Decode_UINT8_Map
		// vsars_threshold = VPD_Decode_UINT8_Map
		// lib_if_rx_messages = VPD_Decode_UINT32_Map
		// lib_if_tx_messages = VPD_Decode_UINT32_Map
		// lib_if_resets = VPD_Decode_UINT32_Map
		// lib_if_buffer = VPD_Decode_UINT32_Map
		// lib_if_sync = VPD_Decode_UINT32_Map
		// lib_if_framing = VPD_Decode_UINT32_Map
		// lib_if_protocol = VPD_Decode_UINT32_Map
		// lib_if_logical =  VPD_Decode_UINT32_Map
		// lib_if_loader = VPD_Decode_UINT32_Map
		// mount_failures = VPD_Decode_UINT32_Map
		// unmount_failures = VPD_Decode_UINT32_Map
		// thread_failures = VPD_Decode_UINT32_Map
		// unthread_failures = VPD_Decode_UINT32_Map
		// pick_failures = VPD_Decode_UINT32_Map
		// clutch_failures = VPD_Decode_UINT32_Map
		// load_failures = VPD_Decode_UINT32_Map
		// unload_failures = VPD_Decode_UINT32_Map
		// mount_fail_event = VPD_Decode_UINT32_Map
		// unmount_fail_event = VPD_Decode_UINT32_Map
		// thread_fail_event = VPD_Decode_UINT32_Map
		// unthread_fail_event = VPD_Decode_UINT32_Map
		// pick_fail_event = VPD_Decode_UINT32_Map
		// clutch_fail_event = VPD_Decode_UINT32_Map
		// cm_read_fail_event = VPD_Decode_UINT32_Map
		// cm_write_fail_event = VPD_Decode_UINT32_Map
		// key_management = VPD_Decode_UINT8_Map
		// bop_encryption = VPD_Decode_UINT8_Map
		// crypto_method = VPD_Decode_UINT8_Map
		// crypto_cert_idx = VPD_Decode_UINT8_Map	
		// security_mode = VPD_Decode_UINT8_Map
		// crypto_config = VPD_Decode_UINT16_Map
		// crypto_eak = VPD_Decode_HEX_Map
		// crypto_dak = VPD_Decode_HEX_Map
		// crypto_cert_sha1 = VPD_Decode_HEX_Map
		// crypto_cert_sha2 = VPD_Decode_HEX_Map
		// crypto_cert_ec = VPD_Decode_HEX_Map
		// _crypto_module_name = VPD_Decode_UINT32_Map
		// _crypto_write_count = VPD_Decode_UINT32_Map
		// drive_ip_address = VPD_Decode_HEX_Map
		// ekm_ip_address = VPD_Decode_HEX_Map
		// lib_ip_address = VPD_Decode_HEX_Map
		// mac_address = VPD_Decode_MAC_ADDRESS_Map
		// eth_flags  = VPD_ETH_FLAGS_Map
		// user_password_data = VPD_Decode_User_Password_Map
		// sars_jr_trkinfo = VPD_Decode_SARS_JR_INFO_Map
		// sars_jr_stat = VPD_Decode_SARS_JR_STAT_Map
		// chn_cal_data = VPD_Decode_CHN_CAL_DATA_Map
		
		fieldMap.put("version_major", "VPD_Decode_UINT16_Map");
		fieldMap.put("version_minor", "VPD_Decode_UINT16_Map");
		// Lookups use exact key text, so a field name missing from this map gets null from the
		// HashMap.
		fieldMap.put("product_id", "VPD_Decode_String_Map");
		fieldMap.put("type_number", "VPD_Decode_String_Map");
		fieldMap.put("model_number", "VPD_Decode_String_Map");
		fieldMap.put("hw_level", "VPD_Decode_UINT32_Map");
		fieldMap.put("ekm_r2_vend_id", "VPD_Decode_UINT8_Map");
		fieldMap.put("mfg_name", "VPD_Decode_String_Map");
		fieldMap.put("mfg_plant", "VPD_Decode_String_Map");
		fieldMap.put("mfg_date", "VPD_Decode_String_Map");
		fieldMap.put("can_sn", "VPD_Decode_String_Map");
		fieldMap.put("can_pn", "VPD_Decode_String_Map");
		fieldMap.put("can_ec", "VPD_Decode_String_Map");
		fieldMap.put("card_sn", "VPD_Decode_String_Map");
		fieldMap.put("card_pn", "VPD_Decode_String_Map");
		fieldMap.put("card_ec", "VPD_Decode_String_Map");
		fieldMap.put("deck_sn", "VPD_Decode_String_Map");
		fieldMap.put("deck_pn", "VPD_Decode_String_Map");
		fieldMap.put("deck_ec", "VPD_Decode_String_Map");
		fieldMap.put("head_sn", "VPD_Decode_String_Map");
		fieldMap.put("head_pn", "VPD_Decode_String_Map");
		fieldMap.put("head_ec", "VPD_Decode_String_Map");
		fieldMap.put("bezel_sn", "VPD_Decode_String_Map");
		fieldMap.put("bezel_pn", "VPD_Decode_String_Map");
		fieldMap.put("bezel_ec", "VPD_Decode_String_Map");
		fieldMap.put("mca_sn", "VPD_Decode_String_Map");
		fieldMap.put("mca_pn", "VPD_Decode_String_Map");
		fieldMap.put("mca_ec", "VPD_Decode_String_Map");
		fieldMap.put("drive_sn", "VPD_Decode_String_Map");
		fieldMap.put("drive_pn", "VPD_Decode_String_Map");
		fieldMap.put("drive_ec", "VPD_Decode_String_Map");
		fieldMap.put("fru_pn", "VPD_Decode_String_Map");
		fieldMap.put("current_language", "VPD_Decode_UINT8_Map");
		fieldMap.put("sense_identifier", "VPD_Decode_UINT8_Map");
		fieldMap.put("default_density", "VPD_Decode_UINT8_Map");
		// The three cart_forced_support fields share one decoder map, which shows that several
		// keys may point to the same map name.
		fieldMap.put("cart_forced_support_l", "VPD_Decode_CART_FORCED_Map");
		fieldMap.put("cart_forced_support_r", "VPD_Decode_CART_FORCED_Map");
		fieldMap.put("cart_forced_support_w", "VPD_Decode_CART_FORCED_Map");
		fieldMap.put("load_id", "VPD_Decode_UINT32_Map");
		fieldMap.put("ru_name", "VPD_Decode_String_Map");
		fieldMap.put("fc_port", "VPD_Decode_UINT8_Map");
		fieldMap.put("mfg_wwid", "VPD_Decode_HEX_Map");
		fieldMap.put("wwn_algorithm", "VPD_Decode_UINT8_Map");
		fieldMap.put("wwnn_0", "VPD_Decode_HEX_Map");
		fieldMap.put("wwnn_1", "VPD_Decode_HEX_Map");
		fieldMap.put("wwpn_0", "VPD_Decode_HEX_Map");
		fieldMap.put("wwpn_1", "VPD_Decode_HEX_Map");
		fieldMap.put("hif_alpa", "VPD_Decode_HEX_Map");
		fieldMap.put("hif_fc_speed", "VPD_Decode_HEX_Map");
		fieldMap.put("hif_fc_topo", "VPD_Decode_HEX_Map");
		fieldMap.put("hif_online", "VPD_Decode_HEX_Map");
		fieldMap.put("hif_attachment", "VPD_Decode_HEX_Map");
		fieldMap.put("hif_max_rate", "VPD_Decode_HEX_Map");
		fieldMap.put("lib_scsi_addr", "VPD_Decode_UINT8_Map");
		fieldMap.put("lib_rs422_addr", "VPD_Decode_UINT8_Map");
		fieldMap.put("lib_feature", "VPD_Decode_LIBRARY_FEATURE_Map");
		fieldMap.put("lib_machine_type", "VPD_Decode_String_Map");
		fieldMap.put("lib_model_num", "VPD_Decode_String_Map");
		fieldMap.put("lib_ucode_level", "VPD_Decode_String_Map");
		fieldMap.put("lib_manuf_plant", "VPD_Decode_String_Map");
		fieldMap.put("lib_serial_num", "VPD_Decode_String_Map");
		fieldMap.put("lib_drive_address", "VPD_Decode_UINT8_Map");
		fieldMap.put("lib_fru_pn", "VPD_Decode_String_Map");
		fieldMap.put("lib_port_behavior", "VPD_Decode_UINT8_Map");
		fieldMap.put("lib_cfg_flags", "VPD_Decode_UINT8_Map");
		fieldMap.put("lib_start_ste", "VPD_Decode_UINT16_Map");
		fieldMap.put("lib_input_sn_1", "VPD_Decode_HEX_Map");
		fieldMap.put("adi_mode_pg_parms_1", "VPD_Decode_UINT32_Map");
		fieldMap.put("acf_mode", "VPD_Decode_UINT8_Map");
		fieldMap.put("lib_mode", "VPD_Decode_UINT8_Map");
		fieldMap.put("lib_info", "VPD_Decode_UINT8_Map");
		fieldMap.put("oem_flag_s", "VPD_Decode_String_Map");
		fieldMap.put("oem_vendor_id", "VPD_Decode_String_Map");
		fieldMap.put("oem_product_id", "VPD_Decode_String_Map");
		fieldMap.put("time_stamp_sec", "VPD_Decode_UINT32_Map");
		fieldMap.put("time_stamp_nsec", "VPD_Decode_UINT32_Map");
		fieldMap.put("time_stamp_life", "VPD_Decode_UINT32_Map");
		fieldMap.put("power_on_count", "VPD_Decode_UINT32_Map");
		fieldMap.put("vpd_update_count", "VPD_Decode_UINT32_Map");
		fieldMap.put("timestamp_lib_sec", "VPD_Decode_UINT32_Map");
		fieldMap.put("timestamp_lib_nsec", "VPD_Decode_UINT32_Map");
		// Some fields use map names that begin with VPD_MF_ or VPD_ETH_ instead of VPD_Decode_.
		// Those names are stored exactly as written.
		fieldMap.put("drive_behavior", "VPD_MF_DRIVE_BEHAVIOR_Map");
		fieldMap.put("deck_type", "VPD_Decode_UINT8_Map");
		fieldMap.put("ucode_update_flag", "VPD_Decode_UINT8_Map");
		fieldMap.put("post_code_feature", "VPD_Decode_UINT8_Map");
		fieldMap.put("panel_code_feature", "VPD_Decode_UINT8_Map");
		fieldMap.put("fence_feature", "VPD_MF_FENCE_FEATURE_Map");
		fieldMap.put("false_cut_tape_ct", "VPD_Decode_UINT32_Map");
		fieldMap.put("eject_behavior", "VPD_Decode_UINT8_Map");
		fieldMap.put("behavior_feature", "VPD_MF_BEHAVIOR_FEATURE_Map");
		fieldMap.put("dqs_dly", "VPD_Decode_UINT8_Map");
		fieldMap.put("pews", "VPD_Decode_UINT16_Map");
		fieldMap.put("machine_status", "VPD_MF_MACHINE_STATUS_Map");
		fieldMap.put("leop_method", "VPD_Decode_UINT8_Map");
		fieldMap.put("skip_sync_policy", "VPD_Decode_UINT8_Map");
		fieldMap.put("mr_res_dat_fwd_16", "VPD_Decode_MR_RES_DAT_FWD_Map");
		fieldMap.put("mr_res_dat_rev_16", "VPD_Decode_MR_RES_DAT_REV_Map");
		fieldMap.put("mr_res_srv_l", "VPD_Decode_MR_RES_SRV_L_Map");
		fieldMap.put("mr_res_srv_r", "VPD_Decode_MR_RES_SRV_R_Map");
		fieldMap.put("mr_res_srv_c", "VPD_Decode_MR_RES_SRV_C_Map");
		fieldMap.put("inb_dac_ofset_sta", "VPD_Decode_SINT16_Map");
		fieldMap.put("out_dac_ofset_sta", "VPD_Decode_SINT16_Map");
		fieldMap.put("inb_dac_ofset_run", "VPD_Decode_SINT16_Map");
		fieldMap.put("out_dac_ofset_run", "VPD_Decode_SINT16_Map");
		fieldMap.put("inb_on_offset", "VPD_Decode_SINT16_Map");
		fieldMap.put("out_on_offset", "VPD_Decode_SINT16_Map");
		fieldMap.put("inb_motor_frict", "VPD_Decode_SINT16_Map");
		fieldMap.put("out_motor_frict", "VPD_Decode_SINT16_Map");
		fieldMap.put("inb_torque_kt", "VPD_Decode_SINT16_Map");
		fieldMap.put("out_torque_kt", "VPD_Decode_SINT16_Map");
		fieldMap.put("tape_length", "VPD_Decode_UINT16_Map");
		fieldMap.put("actuator_dac_ofs", "VPD_Decode_SINT16_Map");
		fieldMap.put("mtr_start_pos", "VPD_Decode_UINT32_Map");
		fieldMap.put("fwd_step_offset", "VPD_Decode_SINT16_Map");
		fieldMap.put("bwd_step_offset", "VPD_Decode_SINT16_Map");
		fieldMap.put("opp_fwd_step_offset", "VPD_Decode_SINT16_Map");
		fieldMap.put("opp_bwd_step_offset", "VPD_Decode_SINT16_Map");
		fieldMap.put("fwd_step_offset_verified", "VPD_Decode_UINT32_Map");
		fieldMap.put("bwd_step_offset_verified", "VPD_Decode_UINT32_Map");
		fieldMap.put("srv_t0_version", "VPD_Decode_UINT16_Map");
		fieldMap.put("srv_skew_offset_fwd", "VPD_Decode_SINT16_Map");
		fieldMap.put("srv_skew_offset_bwd", "VPD_Decode_SINT16_Map");
		fieldMap.put("srv_skew_offset_val_fwd", "VPD_Decode_UINT16_Map");
		fieldMap.put("srv_skew_offset_val_bwd", "VPD_Decode_UINT16_Map");
		fieldMap.put("power_config", "VPD_Decode_UINT32_Map");
		fieldMap.put("power_idle_c_timer", "VPD_Decode_UINT32_Map");
		fieldMap.put("power_active_count", "VPD_Decode_UINT32_Map");
		fieldMap.put("power_idle_c_count", "VPD_Decode_UINT32_Map");
		fieldMap.put("lun1_inq_length", "VPD_Decode_UINT8_Map");
		fieldMap.put("lun1_inq_flags", "VPD_Decode_UINT8_Map");
		fieldMap.put("lun1_inq_data", "VPD_Decode_HEX_Map");
		fieldMap.put("mode_page_data", "VPD_Decode_HEX_Map");
		fieldMap.put("update_history_next", "VPD_Decode_UINT32_Map");
		fieldMap.put("update_history_data", "VPD_Decode_Update_History_Map");
		// eng_log_data and scsi_log_data also get their own blob entries in addNestedEntries. This
		// map only names their decoders.
		fieldMap.put("eng_log_data", "VPD_Decode_EngrLog_Map");
		fieldMap.put("scsi_log_last", "VPD_Decode_UINT8_Map");
		fieldMap.put("scsi_log_data", "VPD_Decode_SCSILog_Map");
		fieldMap.put("tape_diag_log_last", "VPD_Decode_UINT8_Map");
		fieldMap.put("tape_diag_log_data", "VPD_Decode_TapeDiag_Map");
		fieldMap.put("sars_param", "VPD_Decode_Sars_Param_Map");
		fieldMap.put("hardware_sars", "VPD_Decode_HEX_Map");
		fieldMap.put("hsars_threshold", "VPD_Decode_UINT8_Map");
		fieldMap.put("vsars_threshold", "VPD_Decode_UINT8_Map");
		fieldMap.put("lib_if_rx_messages", "VPD_Decode_UINT32_Map");
		fieldMap.put("lib_if_tx_messages", "VPD_Decode_UINT32_Map");
		fieldMap.put("lib_if_resets", "VPD_Decode_UINT32_Map");
		fieldMap.put("lib_if_buffer", "VPD_Decode_UINT32_Map");
		fieldMap.put("lib_if_sync", "VPD_Decode_UINT32_Map");
		fieldMap.put("lib_if_framing", "VPD_Decode_UINT32_Map");
		fieldMap.put("lib_if_protocol", "VPD_Decode_UINT32_Map");
		fieldMap.put("lib_if_logical", "VPD_Decode_UINT32_Map");
		fieldMap.put("lib_if_loader", "VPD_Decode_UINT32_Map");
		fieldMap.put("mount_failures", "VPD_Decode_UINT32_Map");
		fieldMap.put("unmount_failures", "VPD_Decode_UINT32_Map");
		fieldMap.put("thread_failures", "VPD_Decode_UINT32_Map");
		fieldMap.put("unthread_failures", "VPD_Decode_UINT32_Map");
		fieldMap.put("pick_failures", "VPD_Decode_UINT32_Map");
		fieldMap.put("clutch_failures", "VPD_Decode_UINT32_Map");
		fieldMap.put("load_failures", "VPD_Decode_UINT32_Map");
		fieldMap.put("unload_failures", "VPD_Decode_UINT32_Map");
		fieldMap.put("mount_fail_event", "VPD_Decode_UINT32_Map");
		fieldMap.put("unmount_fail_event", "VPD_Decode_UINT32_Map");
		fieldMap.put("thread_fail_event", "VPD_Decode_UINT32_Map");
		fieldMap.put("unthread_fail_event", "VPD_Decode_UINT32_Map");
		fieldMap.put("pick_fail_event", "VPD_Decode_UINT32_Map");
		fieldMap.put("clutch_fail_event", "VPD_Decode_UINT32_Map");
		fieldMap.put("cm_read_fail_event", "VPD_Decode_UINT32_Map");
		fieldMap.put("cm_write_fail_event", "VPD_Decode_UINT32_Map");
		fieldMap.put("key_management", "VPD_Decode_UINT8_Map");
		fieldMap.put("bop_encryption", "VPD_Decode_UINT8_Map");
		fieldMap.put("crypto_method", "VPD_Decode_UINT8_Map");
		fieldMap.put("crypto_cert_idx", "VPD_Decode_UINT8_Map");
		fieldMap.put("security_mode", "VPD_Decode_UINT8_Map");
		fieldMap.put("crypto_config", "VPD_Decode_UINT16_Map");
		fieldMap.put("crypto_eak", "VPD_Decode_HEX_Map");
		fieldMap.put("crypto_dak", "VPD_Decode_HEX_Map");
		fieldMap.put("crypto_cert_sha1", "VPD_Decode_HEX_Map");
		fieldMap.put("crypto_cert_sha2", "VPD_Decode_HEX_Map");
		fieldMap.put("crypto_cert_ec", "VPD_Decode_HEX_Map");
		fieldMap.put("_crypto_module_name", "VPD_Decode_UINT32_Map");
		fieldMap.put("_crypto_write_count", "VPD_Decode_UINT32_Map");
		fieldMap.put("drive_ip_address", "VPD_Decode_HEX_Map");
		fieldMap.put("ekm_ip_address", "VPD_Decode_HEX_Map");
		fieldMap.put("lib_ip_address", "VPD_Decode_HEX_Map");
		// If the same key were put twice, the later value would replace the earlier one, because
		// HashMap keeps one value per key.
		fieldMap.put("mac_address", "VPD_Decode_MAC_ADDRESS_Map");
		fieldMap.put("eth_flags", "VPD_ETH_FLAGS_Map");
		fieldMap.put("user_password_data", "VPD_Decode_User_Password_Map");
		fieldMap.put("sars_jr_trkinfo", "VPD_Decode_SARS_JR_INFO_Map");
		fieldMap.put("sars_jr_stat", "VPD_Decode_SARS_JR_STAT_Map");
		fieldMap.put("chn_cal_data", "VPD_Decode_CHN_CAL_DATA_Map");
	}
	
	@Override
	public void addTlvRecords(LinkedList p_eventList, byte[] p_dump) 
	{
		// Of the TLV records, only mode page entries are added, and this call is the only one this
		// override makes.
		addModePageEntries(p_eventList, p_dump);
	}
	
}
