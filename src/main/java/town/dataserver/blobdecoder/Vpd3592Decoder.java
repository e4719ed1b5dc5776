package town.dataserver.blobdecoder;

import java.util.LinkedList;

import town.dataserver.blobdecoder.directory.BlobDirectory;
import town.dataserver.blobdecoder.directory.Decodable;
import town.dataserver.blobdecoder.directory.DirectoryEntry;
import town.dataserver.blobdecoder.directory.FieldFormat;
import town.dataserver.blobdecoder.directory.TimeFormat;
import town.dataserver.tools.AclUtils;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTools;

/**
 * Base for the VPD dump decoders: preprocessDump builds the lookup, addDecodedEntry turns each
 * record into events, and buildDumpHeader writes the summary header. Each decode method puts its
 * event at the front of the list with addFirst.
 */
public abstract class Vpd3592Decoder extends AbstractDumpDecoder implements
Decodable
{
	/** Lookup table for the VPD field decodes */
	town.dataserver.blobdecoder.BlobDirectory lookup = null;

	/** Drive type in attention VPD code */
	static final int ATTN_DRV_TYPE = 5;
	/** ACF type in attention VPD code */
	static final int ATTN_ACF_TYPE = 6;
	/** Drive code for attention VPD */
	static final int ATTN_DRV_CODE = 5;
	/** ACF code for attention VPD */
	static final int ATTN_ACF_CODE = 6;
	/** FSC error collection record type */
	static final int FSC_RECORD_TYPE = 0xb;
	/** Not yet understood */
	static final int FIELD_34 = 0x22;
	/** Not yet understood */
	static final int FIELD_42 = 0x2a;
	/** Type of scsi CDB and parameter bufffers */
	static final int SCSI_COMMAND_TYPE = 0x33;
	/** Type of scsi CDB and parameter bufffers */
	static final int SCSI_TRANSIENT_TYPE = 0x34;
	/** Type of scsi status buffers */
	static final int SCSI_STATUS_TYPE = 0x35;
	/** Type of ASC/ASCQ and sense data buffers */
	static final int SCSI_SENSE_TYPE = 0x37;
	/** Type of VPD - UPIF Counters*/
	static final int UPIF_COUNTER_TYPE = 0xa2;

	/** Subtype of the primary VPD record */
	int vpdPrimaryId = -1;

	/** Subtype of the primary VPD record  */
	int vpdPrimarySub = -1;

	/** Subtype of the backup VPD record   */
	int vpdBackupId   = -1;

	/** Subtype of the backup VPD record   */
	int vpdBackupSub  = -1;

	/** Time offset added to the base time offset */
	protected int timeOffset2 = 0;

	/** Block sequence shown with the system time */
	protected int blockSequence = 0;

	protected int recordCount = 0;

	/**
	 * Used only for bytes 64-79 of the dump header when no VPD 3592 event exists.
	 */
	String volserBuffer;

	/**
	 * Whole dump saved by preprocessDump; decodeFidLogs reads its calibration from here because it
	 * is passed only the record buffer.
	 */
	byte[] dumpData;

	/***
	 * Construct the base class for these classes to populate
	 * @param blob parent blob that is being decoded
	 */
	Vpd3592Decoder(Blob blob)
	{
		// The offsets below are assigned after super returns, so the base constructor does not see
		// them.
		super(blob);
		/* base offsets */
		countOffset = 104;
		baseOffset = 44;
	}

	/**
	 * Converts the two calibration words of an entry into timeOffset2 and blockSequence; each
	 * drive generation has its own clock.
	 */
	public abstract void setCalibration(int recordCountLow, int recordCountHigh, int sequenceNumber);

	/*
	 * perform VPD specific preprocessing here.
	 */
	@Override
	void preprocessDump(byte[] data)
	{
		/* save this, we will have to go back to it later */
		dumpData = data;

		// Built here, before any record is routed, because every decode method reads names and
		// field offsets from it.
		lookup = new town.dataserver.blobdecoder.BlobDirectory();
		lookup.parse(data);

		// The base offset for every formatted time is the word at 0xfc of the whole dump.
		timeOffset = DataFormat.getValueAsIntMoto(data, 0xfc);
	}

	/**
	 * Routes one record by type and subtype. Access level 20 gates everything, including the raw
	 * blob entry; UPIF counters, configuration VPD and hardware SARS also need level 40, while the
	 * sense log of an attention record needs only 20. The raw entry is added after the decoded
	 * events.
	 */
	@Override
	void addDecodedEntry(LinkedList eventList, byte[] dataBuffer, int dataOffset, int dataLen, int vpdType, int vpdSubtype)
	{
		/* only proceed if the access level allows it */
		if (AclUtils.hasLevel(20, ACLKeyList))
		{
			/* VPD record for the current system level */
			if (vpdType == 0xd0d00000  && vpdSubtype ==  0x0)
			{
				decodeSysLevel(eventList, dataBuffer, dataOffset, dataLen, vpdType, vpdSubtype);
			}

			/* only proceed if the access level allows it */
			if (AclUtils.hasLevel(40, ACLKeyList))
			{
				if (vpdType == 0xd0d0000e && vpdSubtype == 0x0)
				{
					decodeUpifCounters(eventList, dataBuffer, dataOffset, dataLen, vpdType, vpdSubtype);
				}
				/* VPD records for the configuration */
				if ((vpdType == vpdPrimaryId && vpdSubtype == vpdPrimarySub) || (vpdType == vpdBackupId && vpdSubtype == vpdBackupSub))
				{
					decodeVpd(eventList, dataBuffer, dataOffset, dataLen, vpdType, vpdSubtype);
				}
			}

			/* special case: handle hardware sars and sense for attention records */
			if (vpdType == 0xd0d00011 && vpdSubtype ==  0x0)
			{
				/* only proceed if the access level allows it */
				if (AclUtils.hasLevel(40, ACLKeyList))
				{
					decodeVpdHardware(eventList, dataBuffer, dataOffset, dataLen, vpdType, vpdSubtype);
				}

				decodeSenseLog(eventList, dataBuffer, dataOffset, dataLen, vpdType, vpdSubtype);
			}

			/* decode the FSC error collection records */
			if (vpdType ==  0xd0d00001  && vpdSubtype ==  0x7)
			{
				decodeFscErrors(eventList, dataBuffer, dataOffset, dataLen, vpdType, vpdSubtype);
			}
			/* decode scsi sense and scsi status VPD media records */
			if (vpdType ==  0xd0d00001  && (vpdSubtype == 0x8 || vpdSubtype == 0x9))
			{
				/* decode the scsi CDB and parm buffers */
				decodeScsiCommand(eventList, dataBuffer, dataOffset, dataLen, vpdType, vpdSubtype);

				/* decode the scsi status buffers */
				decodeScsiStatus(eventList, dataBuffer, dataOffset, dataLen, vpdType, vpdSubtype);
				/* decode the scsi asc/ascq and sense data buffers */
				if (vpdSubtype == 0x8 )
				{
					decodeSenseData (eventList, dataBuffer, dataOffset, dataLen);
				}

			}
			/* decode FIBRE frames */
			if (vpdType ==  0xd0d00001  && vpdSubtype == 0xc)
			{
				decodeFibreFrames(eventList, dataBuffer, dataOffset, dataLen, vpdType, vpdSubtype);
			}

			/* always store the raw data in an event as well */
			addBlobEntry(eventList, dataBuffer, dataOffset, dataLen, vpdType, vpdSubtype);
		}
	}

	/** Utility structure for capturing UPIF values
	 *
	 * Walk thru and find LDVPD key VPD type 0xa2
	*/
	protected void decodeUpifCounters(LinkedList eventList, byte[] dataBuffer, int dataOffset, int dataLen, int vpdType, int vpdSubtype)
	{
		// The directory starts at offset 0xc of the buffer itself, while entry offsets are added
		// to dataOffset.
		BlobDirectory ldvpd = new BlobDirectory(dataBuffer, 0xc);


        /* build up the output string */
        StringBuffer sBuff = new StringBuffer("\n");
        sBuff.append("    Total_Count           Mount             Value        Limit     PgGpLk    Counter_Num\n");
       	Event event = new Event(this);
  		event.setEventName("UPIF Counters");
  		eventList.addFirst(event);
  		event.setEventTreeIndex(eventList.size());

  		EventElement decodeEE = new EventElement("Decoded Data");
  		event.addEventElement(decodeEE);

		// Walks from the last entry down, so rows appear in reverse directory order; only type
		// 0xa2 with subtype 0x30 is shown.
		for (int i = ldvpd.getEntryCount() -1; i > 0; i--)
		{
            DirectoryEntry ldvpdEntry = ldvpd.getEntry(i);

            if (ldvpdEntry.getType() != UPIF_COUNTER_TYPE)
            {
            	continue;
            }
            if (ldvpdEntry.getSubtype() != 0x30) {
            	continue;
            }
            /* build up the output string */
            sBuff.append("  " + DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset, 0x8) );
            sBuff.append("  " + DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x8, 0x8));
            sBuff.append("  " + DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x10, 0x8));
            sBuff.append("  " + DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x18, 0x4));
            sBuff.append("  " + DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x1c, 0x4));
            sBuff.append("  " + DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x20, 0x4));
            // The counter number is looked up by its hex text without leading zeros, e.g. 26 as
            // "1a".
            sBuff.append("=" + lookup.getFieldValue("KEY1=UPIFCT_CNTR_ENUM", Integer.toHexString(DataFormat.getValueAsIntMoto(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x20))));
    		sBuff.append("\n");

		}
        /* load up the fields and go */
		decodeEE.addToList(sBuff.toString());
	}



	/** Utility strucutre for decoded fibre frames
	 *
	 * Walk thru and find all entries of type 0x37 and put
	 * the fibre frame fields in one event
	 */
	public void decodeFibreFrames(LinkedList eventList, byte[] dataBuffer, int dataOffset, int dataLen, int vpdType, int vpdSubtype)
	{
		// One event for all fibre trace entries, added after the loop, so it is added even when no
		// entry of type 0x37 is found.
		Event event = new Event(this);
		event.setEventName("Fibre Frames");

		/* build up the elements name */
		EventElement esEE = new EventElement("SysTime");
		EventElement scsiEE = new EventElement("Command");
		EventElement rctlEE = new EventElement("r_ctl");
		EventElement didEE = new EventElement("d_id");
		EventElement sidEE = new EventElement("s_id");
		EventElement fctlEE = new EventElement("f_ctl");
		EventElement typeEE = new EventElement("type");
		EventElement seqIdCntEE = new EventElement("seq_id/cnt");
		EventElement parmEE = new EventElement("parm/ro");
		EventElement oxidEE = new EventElement("ox_id");
		EventElement rxidEE = new EventElement("rx_id");
		EventElement dfctlEE = new EventElement("df_ctl");
		EventElement csctlEE = new EventElement("cs_ctl");
		EventElement bin1EE = new EventElement("Binary 0-15");
		EventElement bin2EE = new EventElement("Binary 16-31");
		EventElement bin3EE = new EventElement("Binary 32-47");
		EventElement bin4EE = new EventElement("Binary 48-55");

		/* add the elements to the events */
		event.addEventElement(esEE);
		event.addEventElement(scsiEE);
	    event.addEventElement(rctlEE);
	    event.addEventElement(typeEE);
	    event.addEventElement(didEE);
	    event.addEventElement(sidEE);
	    event.addEventElement(fctlEE);
	    event.addEventElement(seqIdCntEE);
	    event.addEventElement(parmEE);
	    event.addEventElement(oxidEE);
	    event.addEventElement(rxidEE);
	    event.addEventElement(dfctlEE);
	    event.addEventElement(csctlEE);
	    event.addEventElement(bin1EE);
	    event.addEventElement(bin2EE);
	    event.addEventElement(bin3EE);
	    event.addEventElement(bin4EE);

		BlobDirectory ldvpd = new BlobDirectory(dataBuffer, 0xc);
		for (int i = 0; i < ldvpd.getEntryCount(); i++)
		{
            DirectoryEntry ldvpdEntry = ldvpd.getEntry(i);

            /* end of list marker */
            if (ldvpdEntry == null)
            	break;

            /* Check for fibre trace */
            if (ldvpdEntry.getType() == 0x37)
            {
				/* set up the calibration every time.
			 	 * the key is to precalc and save the values
			 	 */
				setCalibration(
	        		DataFormat.getValueAsIntMoto(dataBuffer,  ldvpdEntry.getOffset() + dataOffset),
				DataFormat.getValueAsIntMoto(dataBuffer,  ldvpdEntry.getOffset() + 0x4  + dataOffset),
				0);

				// The block sequence is padded to nine digits and cut to the first six, e.g.
				// 1234567 becomes "001234567" and then "001234".
				esEE.addToList(
						TimeFormat.format(timeOffset + timeOffset2)
							+ " " + StringTools.padLeft(Integer.toString(blockSequence), 9, "0").substring(0, 6)
			        );

				/* scsi command */
				int i1 = dataBuffer[ldvpdEntry.getOffset() + dataOffset + 0x3c  ] & 0xff;
				// The opcode byte was read at 0x3c, 12 bytes past the start of the payload at
				// 0x30; a code with no name is shown with its hex value.
				String s1 = lookup.getFieldValue("KEY1=_SCSICMD", Integer.toHexString(i1));
				if (s1 == null)
					s1 = "Unknown cmd " + Integer.toHexString(i1);
		    	scsiEE.addToList(s1);

				/* r_ctl */
				i1 = dataBuffer[ldvpdEntry.getOffset() + dataOffset + 0x18  ] & 0xff;
		    	// Offsets 0x18-0x2f hold the 24-byte Fibre Channel frame header: r_ctl and d_id,
		    	// cs_ctl and s_id, type and f_ctl, seq_id and df_ctl, ox_id and rx_id, then the
		    	// parameter word.
		    	String s2 = DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x18, 0x1);
		    	s1 = lookup.getFieldValue("KEY1=_FCTRACE:KEY2=_RCTL", Integer.toHexString(i1));
		    	// A missing r_ctl name shows as "(null)", since string concatenation prints null
		    	// as that text.
		    	rctlEE.addToList(s2 + " "+"(" + s1 +")");

				/* type */
		    	s1 = DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x20, 0x1);
		    	typeEE.addToList(s1);

				/* d_id */
				s1 = DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x19, 0x3);
		    	didEE.addToList(s1);

				/* s_id */
				s1 = DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x1d, 0x3);
		    	sidEE.addToList(s1);

				/* f_ctl */
				s1 = DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x21, 0x3);
		    	fctlEE.addToList(s1);

				/* seq_id/cnt */
		    	s1 = DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x24, 0x1);
		    	String s3 = DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x26, 0x2);
		    	seqIdCntEE.addToList(s1 + "/" + s3);

				/* parm/ro */
		    	s1 = DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x2c, 0x2);
		    	s3 = DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x2e, 0x2);
		    	parmEE.addToList(s1 + s3);

				/* ox_id */
		    	s1 = DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x28, 0x2);
		    	oxidEE.addToList(s1);

				/* rx_id */
		    	s1 = DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x2a, 0x2);
		    	rxidEE.addToList(s1);

				/* df_ctl */
		    	s1 = DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x25, 0x1);
		    	dfctlEE.addToList(s1);

				/* cs_ctl */
		    	s1 = DataFormat.getMOTOVARHEX(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x1c, 0x1);
		    	csctlEE.addToList(s1);

		    	/* binary field = 16 bytes at 0x18 */
		    	s1 = DataFormat.getBINARY(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x18, 0x10);
		    	// The four binary rows cover 0x18-0x4f, 56 bytes, as 16 at 0x18, 16 at 0x28, 16 at
		    	// 0x38 and 8 at 0x48; the "0-15" style labels count from 0x18.
		    	bin1EE.addToList(s1);

		    	/* binary field = 16 bytes at 0x28 */
		    	s1 = DataFormat.getBINARY(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 4*0xa, 0x10);
		    	bin2EE.addToList(s1);

		    	/* binary field = 16 bytes at 0x38 */
		    	s1 = DataFormat.getBINARY(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 4*0xe, 0x10);
		    	bin3EE.addToList(s1);

		    	/* binary field = 8 bytes at 0x48 */
		    	s1 = DataFormat.getBINARY(dataBuffer, ldvpdEntry.getOffset() + dataOffset + 0x48, 0x8);
		    	bin4EE.addToList(s1);

            }
        }

		event.setEventTreeIndex(eventList.size());
		event.setRepeatOffset(0);
		eventList.addFirst(event);
	}


/**
 * Decode the fields of a primary or backup VPD record using the
 * field table of the lookup.
 * @param eventList
 * @param dataBuffer
 * @param dataOffset
 * @param dataLen
 * @param vpdType
 * @param vpdSubtype
 */
	void decodeVpd(LinkedList eventList, byte[] dataBuffer, int dataOffset, int dataLen, int vpdType, int vpdSubtype)
	{
		/* Event for the VPD record */
		Event event = new Event(this);

		// The first 16 bytes are a header; fields follow back to back in the order of the _VPD
		// field table, each as long as column 1 of its table row.
		int position = dataOffset + 16; // skip header

		int fieldIndex = 0;
		if (vpdType == 0xd0d0001e && vpdSubtype == 1) {
			// Records of type 0xd0d0001e subtype 1 map onto the table from row 21 onward.
			fieldIndex = 21; // this record starts further into the field table
		}
		while (position < dataOffset+dataLen) {
			// grab decode from lookup
			String[] splitResults = lookup.getSectionValue("KEY1=_VPD", fieldIndex).split(" ");
			// check length
			int fieldLen = Integer.valueOf(splitResults[1]);
			// Stops at the first field that would run past the record, so a short record yields
			// only its leading fields.
			if ((position + fieldLen) > (dataOffset+dataLen)) {
				break;
			}
			String val = "";
			// Column 5 of the table row selects the format; an unknown format still adds the
			// field, with an empty value.
			if (splitResults[5].compareTo("s1")==0) {
				// field is string
				int i=0;
				while (i < fieldLen && dataBuffer[position+i]!=0) {
					i++;
				}
				// A string field is read up to its first zero byte or its end, in the platform
				// default charset.
				val = new String(dataBuffer, position, i);
			} else if (splitResults[5].compareTo("x8")==0) {
				// field is hex
				val = DataFormat.getUCHAR(dataBuffer, position);
			} else if (splitResults[5].compareTo("x16")==0) {
				// field is hex
				val = DataFormat.getSHORTMoto(dataBuffer, position);
			} else if (splitResults[5].compareTo("x32")==0) {
				// field is hex
				val = DataFormat.getLONGMoto(dataBuffer, position);
			} else if (splitResults[5].compareTo("n1")==0) {
				// field is shown as hex bytes, at most 20
				val = "";
				// Each byte is printed as two hex digits, e.g. 10 as "0a", and at most the first
				// 20 bytes are shown.
				for (int byteTmp = 0; byteTmp < Math.min(fieldLen, 20); byteTmp++) {
					String byteStr = Integer.toHexString(dataBuffer[position + byteTmp] & 0xff);
					if (byteStr.length() < 2) byteStr = "0" + byteStr;
					val += byteStr + " ";
				}

			}
			event.addEventElement(new EventElement(
					// name
					splitResults[0],
					// value
					val.trim(),
					// tip text
					null)
			);
			// increment offset
			position += fieldLen;
			fieldIndex++;
		}

  		event.setEventTreeIndex(eventList.size());
  		event.setReferences(null,null,null);
  		eventList.addFirst(event);
		if (vpdType == vpdPrimaryId && vpdSubtype == vpdPrimarySub) {
			//this is the current VPD
			event.setEventName("VPD 3592");
			decodeFidLogs(eventList, dataBuffer, dataOffset);
		} else {
			event.setEventName("VPD 3592 (Backup)");
		}
	}

	/** Decode the FID logs from the VPD dump */
	protected void decodeFidLogs(LinkedList eventList, byte[] dataBuffer, int dataOffset)
	{
		int entry;
		int offset;

		/* handle timestamp */
		entry = findRecordIndex(dumpData, 0x0, 0);
		int shiftAmt = -1;
		int flareAmt = -1;
		if (entry != -1)
		{
			offset = findEntryOffset(dumpData, entry);
			setCalibration(
	        		DataFormat.getValueAsIntMoto(dumpData,  offset + 0xdc),
					DataFormat.getValueAsIntMoto(dumpData,  offset + 0xe0),
					0);

			entry = lookup.findVpdOffset("VPD_ACF_POWER_ON_HOURS");
			if (entry != -1)
			{
				// The word at +28 is taken as hours; adding the sub-hour part of timeOffset2 keeps
				// minutes and seconds. For example 100 hours and a timeOffset2 of 7325 give 360000
				// + 125 = 360125.
				int r = 3600 * DataFormat.getValueAsIntMoto(dataBuffer,  entry + 28);

				int timestamp =  timeOffset2 % 3600 + r;

				{
				  	Event event = new Event(this);
		    		EventElement eventElement = new EventElement("Current Power On Time",
		    			TimeFormat.format(timestamp).trim(), null);
		    		event.addEventElement(eventElement);
		    		event.setEventName("FID TIME");
		    		event.setEventTreeIndex(eventList.size());
		    		eventList.addFirst(event);
				}
			}
		}

		/* handle fid log */
		if (lookup.findVpdOffset("VPD_FID_LOG")>0)
		{

			entry = lookup.findVpdOffset("VPD_FID_LOG");
			entry += 28;
			int numberOfFids = DataFormat.getValueAsShortMoto(dataBuffer, entry);
			int offsetFid = 0;
	      	Event event = new Event(this);

	    	EventElement bigEE = new EventElement("Big Msg");
	    	EventElement littleEE = new EventElement("Little Message");
	    	EventElement timeEE = new EventElement("YYYY-MM-DD HH:MM:SS");
	    	EventElement volsEE = new EventElement("Volser");
	    	EventElement listEE = new EventElement("FID/FirstFSC, LastFSC (or FirstFLAG)");

	      	event.setEventName( "FID FORMATTED ERROR LOG");
			// Each record is 24 bytes: time at +4, type at +8, code at +9, two FSC words at +0xa
			// and +0xc, fid at +0xe and volser at +0x10. The count sits in the first two bytes, so
			// record index 2 has its time at entry + 4 + 48.
			for (int fidIndex = 0; fidIndex < numberOfFids;fidIndex++)
			{
				/* event time in a reasonable format */
				int st = DataFormat.getValueAsIntMoto(dataBuffer, entry + 4 + offsetFid);
				/* error type string */
				int errorType = dataBuffer[entry + 8+offsetFid]&0xff;
				/* error code in hex */
				int errorCode = dataBuffer[entry + 9+offsetFid]&0xff;
				int attention;
				/* fid value */
				int fid = DataFormat.getValueAsShortMoto(dataBuffer, entry + 0xe+offsetFid);

				// Every branch adds exactly one value to each of the five elements, which keeps
				// their rows aligned; a new case must do the same.
				switch (errorType)
				{
					/* these are different and need special handling */
					case ATTN_DRV_TYPE:
					/* get the attention code reported */
					attention = dataBuffer[entry  + offsetFid + 0xb] &0xff;
					bigEE.addToList("ATTN DRV  " + StringTools.padLeft(Integer.toString(attention), 3, "0") );
		    		littleEE.addToList(lookup.getSectionValue("KEY1=_IMSG",errorCode));
		    		timeEE.addToList(TimeFormat.format(st).trim());
		    		/* this does not have the volser */
		    		volsEE.addToList("");
		    		listEE.addToList("");
					break;

					case ATTN_ACF_TYPE:
					/* get the attention code reported */
					attention = dataBuffer[entry  + offsetFid + 0xb] &0xff;
					bigEE.addToList("ATTN ACF  " + StringTools.padLeft(Integer.toString(attention), 3, "0"));
		    		littleEE.addToList(lookup.getSectionValue("KEY1=_IMSG",errorCode));
		    		timeEE.addToList(TimeFormat.format(st).trim());
		    		volsEE.addToList("");
		    		listEE.addToList("");
					break;

					default:
					/* fsc info */
					int firstFsc = DataFormat.getValueAsShortMoto(dataBuffer, entry + 0xa + offsetFid);
					int lastFsc = DataFormat.getValueAsShortMoto(dataBuffer, entry + 0xc + offsetFid);
					bigEE.addToList("FID" + errorType + " " + Integer.toHexString(errorCode & 0xff));
					String tempStr = Integer.toHexString(firstFsc) + " " + Integer.toHexString(lastFsc)+
					        " " + Integer.toHexString(fid);
		    		littleEE.addToList(tempStr);
		    		timeEE.addToList(TimeFormat.format(st).trim());
		    		String volser = FieldFormat.readVolser(dataBuffer, entry + 0x10 + offsetFid);
		    		volsEE.addToList(volser);

		    		String fidName = lookup.getFieldValue("KEY1=_FID", Integer.toHexString(errorCode));

		    		String firstFscName = lookup.getFscName(firstFsc);

		    		String lastFscName = lookup.getFscName(lastFsc);

		    		String fidList = fidName;
		    		if (firstFscName != null)
		    			fidList = fidList + " / " + firstFscName;
		    		if (lastFscName != null)
		    			fidList = fidList + " / " + lastFscName;
		    		listEE.addToList(fidList);

					break;
				}
				offsetFid += 24;
			}

  			event.addEventElement(bigEE);
  			event.addEventElement(littleEE);
  			event.addEventElement(timeEE);
  			event.addEventElement(volsEE);
  			event.addEventElement(listEE);

	  		event.setEventTreeIndex(eventList.size());
	  		event.setRepeatOffset(0);
	  		eventList.addFirst(event);

			/* other FID logs
			 * VPD_FE_LOG
			 * VPD_FF_LOG
			 * VPD_TEMP_LOG
			 */
			String fidVpds[] = {"VPD_FE_LOG", "VPD_FF_LOG", "VPD_TEMP_LOG"};
			String fidDescs[] = {"FID FE FORMATTED ERROR LOG", "FID FF FORMATTED ERROR LOG", "FID TEMP FORMATTED ERROR LOG"};

			for (int vpdIndex = 0; vpdIndex < fidVpds.length; vpdIndex++)
			{
				String s;

				offset = lookup.findVpdOffset(fidVpds[vpdIndex]);
				offset += 28; // skip header

				entry = offset;

				/* how many elements are in this list */
				int numberOfRecords = 0;
				numberOfRecords = 0xff & dataBuffer[entry];
				int elementOffset = 0;

			  	Event fidEvent = new Event(this);

			  	/* build up the elements name */
			  	EventElement esEE = new EventElement("ES");
			  	EventElement fsc1EE = new EventElement("FSC1");
			  	EventElement fsc2EE = new EventElement("FSC2");
			  	EventElement fid1EE = new EventElement("FID1");
			  	EventElement fid2EE = new EventElement("FID2");
			  	EventElement fidTimeEE = new EventElement("YYYY-MM-DD HH:MM:SS");
			  	EventElement fidVolsEE = new EventElement("Volser");
			  	EventElement fidListEE = new EventElement("FID/FirstFSC, LastFSC (or FirstFLAG)");

			  	fidEvent.setEventName(fidDescs[vpdIndex]);
				// The count is a single byte and these records are 20 bytes: time at +4, words at
				// +8, +0xa and +0xc, and a volser at +0xe.
				for (int recordIndex = 0; recordIndex < numberOfRecords ; recordIndex++)
				{
					/* a timestamp just prior to the FID flare */
					int st = DataFormat.getValueAsIntMoto(dataBuffer, entry + elementOffset + 4);
					int fsc1 = DataFormat.getValueAsShortMoto(dataBuffer, entry + elementOffset + 0x8);
					int fsc2 = DataFormat.getValueAsShortMoto(dataBuffer, entry + elementOffset + 0xa);
					int es = DataFormat.getValueAsShortMoto(dataBuffer, entry + elementOffset + 0xc);
					/* date/time field */
			    	fidTimeEE.addToList(TimeFormat.format(st).trim());
			    	s  = FieldFormat.readVolser(dataBuffer, entry + elementOffset + 0xe);
			    	fidVolsEE.addToList(s);

			    	s = lookup.getFieldValue("KEY1=_FID", lookup.getFidName(fsc1));
			    	s = (s == null)?"unknown":s;
			    	String firstFscName = lookup.getFscName(fsc1);

			    	String lastFscName = lookup.getFscName(fsc2);

			    	String fidList = s;
			    	if (firstFscName != null)
			    		fidList = fidList + " / " + firstFscName;
			    	if (lastFscName != null)
			    		fidList = fidList + " / " + lastFscName;

			    	fidListEE.addToList(fidList);

			    	// ES shows the word at +0xc, FSC1 and FID1 the word at +8, FSC2 and FID2 the
			    	// word at +0xa. All eight elements get one value per record, so rows stay
			    	// aligned.
			    	esEE.addToList(Integer.toHexString(es));
			    	fsc1EE.addToList(StringTools.padLeft(Integer.toHexString(fsc1), 4, "0"));
			    	fid1EE.addToList(lookup.getFidName(fsc1));
		    		fsc2EE.addToList(StringTools.padLeft(Integer.toHexString(fsc2), 4, "0"));
		    		fid2EE.addToList(lookup.getFidName(fsc2));
					elementOffset += 20;
				}

		  		fidEvent.addEventElement(esEE);
		  		fidEvent.addEventElement(fsc1EE);
		  		fidEvent.addEventElement(fid1EE);
		  		fidEvent.addEventElement(fsc2EE);
		  		fidEvent.addEventElement(fid2EE);
		  		fidEvent.addEventElement(fidTimeEE);
		  		fidEvent.addEventElement(fidVolsEE);
		  		fidEvent.addEventElement(fidListEE);

		  		/* all are put together in an event for this found field */
		  		fidEvent.setEventTreeIndex(eventList.size());
		  		fidEvent.setRepeatOffset(0);
		  		eventList.addFirst(fidEvent);
			}
		}
	}

	/** Capture the scsi command and parameter buffers from the media dump
	 *
	 * @param eventList
	 * @param dataBuffer
	 * @param dataOffset
	 * @param dataLen
	 * @param vpdType
	 * @param vpdSubtype
	 */
	public void decodeScsiCommand(LinkedList eventList, byte[] dataBuffer, int dataOffset, int dataLen, int vpdType, int vpdSubtype)
	{
    	BlobDirectory ldvpd = new BlobDirectory(dataBuffer, 0xc);

		Event event = null;

		if (vpdSubtype == 0x8)
		{
			event = new Event(this);
			event.setEventName("SCSI Command");
		}
		else
		{
			event = new Event(this);
			event.setEventName("SCSI Command Transient");
		}

		/* build up the elements name */
		EventElement cmndEE   = new EventElement("Command");
		EventElement cdbEE    = new EventElement("CDB");
		EventElement sysTimeEE  = new EventElement("SysTime");
		EventElement blkSeqEE = new EventElement("blk:seq");
		EventElement iplEE    = new EventElement("I.P.L");
		EventElement hostidEE = new EventElement("Host ID");
		EventElement nexusEE  = new EventElement("Nexus Rate");

    	/* add the event to the event list */
    	eventList.addFirst(event);
    	event.setRepeatOffset(0);
  		event.setEventTreeIndex(eventList.size());

  		/* add the elements to the event */
	  	event.addEventElement(sysTimeEE);
	  	event.addEventElement(cmndEE);
	  	event.addEventElement(cdbEE);
	  	event.addEventElement(blkSeqEE);
	  	event.addEventElement(iplEE);
	  	event.addEventElement(hostidEE);
	  	event.addEventElement(nexusEE);

		for (int i = 0; i < ldvpd.getEntryCount(); i++)
		{
            DirectoryEntry ldvpdEntry = ldvpd.getEntry(i);

            /* end of list marker */
            if (ldvpdEntry == null)
            	break;

            if (ldvpdEntry.getType() == SCSI_COMMAND_TYPE)
            {

            	int baseSec =
            		DataFormat.getValueAsIntMoto(dataBuffer,  ldvpdEntry.getOffset() + dataOffset);
            	int startSecondsHigh =
            		DataFormat.getValueAsIntMoto(dataBuffer,  ldvpdEntry.getOffset() + 0x4  + dataOffset);

            	// Entry layout: calibration words at +0 and +4, nexus byte at +8, bytes at +9 and
            	// +0xb for the I.P.L text, a 12-byte CDB at +0xc with the opcode first, 8 bytes of
            	// block and sequence at +0x18, host id at +0x23.
            	int ds = dataBuffer[ldvpdEntry.getOffset() + dataOffset + 0xb   ]&0xff;
            	int ipl = dataBuffer[ldvpdEntry.getOffset() + dataOffset + 0x9   ]&0xff;
            	int incp = dataBuffer[ldvpdEntry.getOffset() + dataOffset + 0x9   ]&0xff;
            	int hid = dataBuffer[ldvpdEntry.getOffset() + dataOffset + 0x23   ]&0xff;
            	/* nexus rate */
            	int i1 = dataBuffer[ldvpdEntry.getOffset() + dataOffset + 0x8  ] >> 3 &0xff;
            	int i34 =  (i1&0x80);
        		String s;
            	if (i34 != 0)
            	{
            		s = lookup.getSectionValue("KEY1=_NEXUS_RATE:KEY2=1",
            				i1&0xf);
            	}
            	else
            	{
            		s = lookup.getSectionValue("KEY1=_NEXUS_RATE:KEY2=0",
            				i1&0xf);
            	}
            	if (s == null)
            		s = "unknown";
            	nexusEE.addToList(s);
            	iplEE.addToList(ipl + "." + ds + "." + incp);

            	hostidEE.addToList(Integer.toHexString(hid).toUpperCase());

            	/* set up the calibration every time.
            	 * the key is to precalc and save the values
            	 */
            	setCalibration(baseSec, startSecondsHigh, 0);
            	sysTimeEE.addToList(
            			TimeFormat.format(timeOffset + timeOffset2)
    						+ " " + StringTools.padLeft(Integer.toString(blockSequence), 9, "0").substring(0, 6));

            	/* the CDB */
            	String s2 = DataFormat.getBINARY(dataBuffer,  ldvpdEntry.getOffset() + dataOffset + 0xc, 0xc);
            	/* scsi command */
            	i1 = dataBuffer[ldvpdEntry.getOffset() + dataOffset + 0xc   ]&0xff;
            	s = lookup.getFieldValue("KEY1=_SCSICMD", Integer.toHexString(i1));
            	if (s == null)
            		s = "Unknown cmd " + Integer.toHexString(i1);

            	cmndEE.addToList(s);
		    	blkSeqEE.addToList( DataFormat.getBINARY(dataBuffer,  ldvpdEntry.getOffset() + dataOffset + 0x18, 0x8));
            	cdbEE.addToList(s2);
            }
        }

		/* sort by system time */
	  	LinkedList sortFields = new LinkedList();
  		sortFields.add("SysTime");
	  	// Rows are sorted on SysTime only after every entry has been added.
	  	event.sort(sortFields);
	}


	/** Capture the scsi status buffers from the media dump
	 *
	 * @param eventList
	 * @param dataBuffer
	 * @param dataOffset
	 * @param dataLen
	 * @param vpdType
	 * @param vpdSubtype
	 */
	public void decodeScsiStatus(LinkedList eventList, byte[] dataBuffer, int dataOffset, int dataLen, int vpdType, int vpdSubtype)
	{
	    	/* walk thru and find all entries of type 0x35 - SCSI STATUS
	    	 * Put all types in one event
	    	 */
	    	BlobDirectory ldvpd = new BlobDirectory(dataBuffer, 0xc);
			Event event = null;

	    		if (vpdSubtype == 0x8)
	    		{
	    			event = new Event(this);
	    			event.setEventName("SCSI Status");
	    		}
	    		else
	    		{
		    		event = new Event(this);
	    			event.setEventName("SCSI Status Transient");
	    		}

	    		/* add the event to the event list */
	        	eventList.addFirst(event);
	        	event.setRepeatOffset(0);
	      		event.setEventTreeIndex(eventList.size());

		    	/* add the elements to the event */
	      		EventElement statusEE = new EventElement("Status");
	      		EventElement sysTimeEE = new EventElement("SysTime");
	      		EventElement blkSeqEE = new EventElement("blk:seq");

		      	event.addEventElement(sysTimeEE);
		      	event.addEventElement(statusEE);
		      	event.addEventElement(blkSeqEE);


	    		for (int i = 0; i < ldvpd.getEntryCount() ; i++)
	    		{

	    			DirectoryEntry ldvpdEntry = ldvpd.getEntry(i);
	                /* end of list marker */
	                if (ldvpdEntry == null)
	                	break;

	                /* if it is the correct type */
	                if (ldvpdEntry.getType() == SCSI_STATUS_TYPE)
	                {
		        		/* get the calibration from the entry */
	                	int calibrationOffsetLow =
	                		DataFormat.getValueAsIntMoto(dataBuffer, ldvpdEntry.getOffset() + dataOffset);
	                	int calibrationOffsetHigh =
	                		DataFormat.getValueAsIntMoto(dataBuffer, dataOffset + ldvpdEntry.getOffset() + 0x4);

	                	/* the status byte */
	                	int statusHigh = dataBuffer[dataOffset + ldvpdEntry.getOffset() + 0xb];

	                	// The status byte is sign-extended when read, so it is masked to 0-255 for
	                	// both the lookup and the display, e.g. -126 shows as "82"; a status with
	                	// no name shows only its hex.
	                	String statusDescription = lookup.getFieldValue("KEY1=_SCSISTATUS",
		    					Integer.toHexString(statusHigh&0xff));
	                	/* if the value returned was null then set up a default */
	                	statusDescription = (statusDescription == null ? "" : statusDescription);

	                	statusEE.addToList(StringTools.padLeft(Integer.toHexString(statusHigh&0xff), 2, "0") + " " + statusDescription);

	                	/* set up the calibration every time.
		                 * the key is to precalc and save the values
		                 */
	                	setCalibration(calibrationOffsetLow, calibrationOffsetHigh, 0);
	                	sysTimeEE.addToList(
	                			TimeFormat.format(timeOffset + timeOffset2)
	                			+ " "
	    						+ StringTools.padLeft(Integer.toString(blockSequence), 9, "0").substring(0, 6));

	            		String s2 = DataFormat.getBINARY(dataBuffer,  ldvpdEntry.getOffset() + dataOffset + 0xc, 0x8);
	            		blkSeqEE.addToList(s2);
	                }
	            }

			/* sort by system time */
		  	LinkedList sortFields = new LinkedList();
	  		sortFields.add("SysTime");
		  	event.sort(sortFields);
		}


	/** Decode the system level record of type 0xd0d00000 into one event
	 */
	public void decodeSysLevel(LinkedList eventList, byte[] dataBuffer, int dataOffset, int dataLen, int vpdType, int vpdSubtype)
	{

		Event event = new Event(this);
		event.setEventName("Sys Level");

		/* add the event to the event list */
		eventList.addFirst(event);
		event.setEventTreeIndex(eventList.size());

		// buildDumpHeader reads the "Link" element of this event by name as its fallback microcode
		// level.
		EventElement linkEE = new EventElement("Link");
		EventElement ecEE = new EventElement("EC");
		EventElement buildDateEE = new EventElement("Build Date");
		EventElement driveSerialEE = new EventElement("Drv Serial");
		EventElement dieStepEE = new EventElement("DieStep");

	  	/* display the code level */
		ecEE.addToList(new String(dataBuffer, 0x1c, 0xc));
		buildDateEE.addToList(new String(dataBuffer, 0x3c, 0x20).trim());
		linkEE.addToList(new String(dataBuffer, 0x5c, 0xc));
		driveSerialEE.addToList(new String(dataBuffer, 0x6c, 0xc));
		dieStepEE.addToList(new String(dataBuffer, 0x7c, 0x8));

		event.addEventElement(linkEE);
		event.addEventElement(ecEE);
		event.addEventElement(buildDateEE);
		event.addEventElement(driveSerialEE);
		event.addEventElement(dieStepEE);
	}


	/** Build the 172 byte dump header record from the decoded events */
	@Override
	protected void buildDumpHeader(LinkedList eventList, byte[] dataBuffer)
	{
		// The 172-byte header is filled at fixed positions: 0-11 and 12-23 copied from the dump,
		// 24-63 left zero, 64-79 type and model, 80-95 sequence number, 96-99 microcode level,
		// 100-109 cartridge serial, 110-117 cartridge maker, 118-125 hardware configuration,
		// 126-129 life time stamp, 130-137 volser, 138-147 library input serial, 148-151 power on
		// count, 152 the later-count flag and 153-171 the dump time. Each field advances pos even
		// when its source is missing, so a missing event leaves zeros without shifting the fields
		// after it.
		byte[] header = new byte[172];
		int headerOffset = findHeaderOffset(dataBuffer);
		DataFormat.setFixedBinaryData(dataBuffer, headerOffset, header, 0, 12);
		DataFormat.setFixedBinaryData(dataBuffer, headerOffset + 64, header, 12, 12);

		/* type and model number */
		Event vpdEvent = Blob.getEventByEndOfName(eventList, "VPD 3592");
		if (vpdEvent != null)
		{
			EventElement typeEE = vpdEvent.getEventElementByName("VPD_TYPE_NUMBER");
			EventElement modelEE = vpdEvent.getEventElementByName("VPD_MODEL_NUMBER");
			if (typeEE != null && modelEE != null)
			{
				// Type and model are joined and padded before exactly 16 bytes are copied into
				// 64-79.
				DataFormat.setFixedBinaryData((typeEE.getFirst() + modelEE.getFirst()
						+ StringTools.filler(0, 16)).getBytes(), 0, header, 64, 16);
			}
		}
		else
		{
			volserBuffer = volserBuffer + StringTools.filler(0, 16);
			DataFormat.setFixedBinaryData(volserBuffer.getBytes(), 0, header, 64, 16);
			DataFormat.setFixedBinaryData(dataBuffer, headerOffset + 64, header, 12, 12);
		}
		int pos = 80;

		/* sequence number */
		if (vpdEvent != null)
		{
			EventElement seqEE = vpdEvent.getEventElementByName("VPD_SEQUENCE_NUMBER");
			if (seqEE != null)
			{
				DataFormat.setFixedBinaryData(seqEE.getFirst().getBytes(), 0, header, pos, 16);
			}
		}
		pos += 16;

		/* microcode level, from the VPD or else from the system level */
		if (vpdEvent != null)
		{
			EventElement levelEE = vpdEvent.getEventElementByName("VPD_D_MICROCODE_CODE_LEVEL");
			if (levelEE != null)
			{
				// Copies 4 bytes starting at byte 4 of the level text; the Sys Level fallback is
				// tried only when a VPD 3592 event exists without this field.
				DataFormat.setFixedBinaryData(levelEE.getFirst().getBytes(), 4, header, pos, 4);
			}
			else
			{
				Event sysLevelEvent = Blob.getEventByEndOfName(eventList, "Sys Level");
				if (sysLevelEvent != null)
				{
					EventElement linkEE = sysLevelEvent.getEventElementByName("Link");
					if (linkEE != null)
					{
						DataFormat.setFixedBinaryData(linkEE.getFirst().getBytes(), 4, header, pos, 4);
					}
				}
			}
		}
		pos += 4;

		/* cartridge serial number */
		Event cartridgeEvent = Blob.getEventByEndOfName(eventList, "CM Cartridge MFG");
		if (cartridgeEvent != null)
		{
			EventElement serialEE = cartridgeEvent.getEventElementByName("Cartridge S/N");
			DataFormat.setFixedBinaryData((serialEE.getFirst() + StringTools.filler(0, 10)).getBytes(),
					0, header, pos, 10);
		}
		pos += 10;

		/* cartridge manufacturer */
		if (cartridgeEvent != null)
		{
			DataFormat.setFixedBinaryData(cartridgeEvent.getEventElementByName("Cartridge MFG").getFirst().getBytes(),
					0, header, pos, 8);
		}
		pos += 8;

		/* hardware configuration */
		Event hwConfigEvent = Blob.getEventByEndOfName(eventList, "HW CONFIG");
		if (hwConfigEvent != null)
		{
			// Takes 8 bytes from offset 124 of the HW CONFIG event's data.
			DataFormat.setFixedBinaryData(hwConfigEvent.getEventDataByteArray(), 124, header, pos, 8);
		}
		pos += 8;

		/* life time stamp */
		Event controlEvent = Blob.getEventByEndOfName(eventList, "VPD Control");
		if (controlEvent != null)
		{
			DataFormat.setUnsignedLONGMoto((int) DataFormat.convertStringToDouble(controlEvent.getEventElementByName("Time Stamp Life")
					.getFirst(), 10), header, pos);
		}
		else
		{
			Event paramEvent = Blob.getEventByEndOfName(eventList, "VPD");
			if (paramEvent != null)
			{
				EventElement codeEE = paramEvent.getEventElementByName("PARAM_CODE");
				EventElement valueEE = paramEvent.getEventElementByName("PARAM_VALUE");
				if (codeEE != null && valueEE != null)
				{
					for (int i = 0; i < codeEE.getValuesListSize(); i++)
					{
						if (codeEE.getValue(i).startsWith("time_stamp_life"))
						{
							DataFormat.setUnsignedLONGMoto(Integer.parseInt(valueEE.getValue(i).toString()),
									header, pos);
							break;
						}
					}
				}
			}
		}
		pos += 4;

		/* volser */
		Event mechanismEvent = Blob.getEventByEndOfName(eventList, "CM Mechanism Related");
		if (mechanismEvent != null)
		{
			EventElement volserEE = mechanismEvent.getEventElementByName("Volser");
			if (volserEE != null)
			{
				DataFormat.setFixedBinaryData(volserEE.getFirst().getBytes(), 0, header, pos, 8);
			}
		}
		pos += 8;

		/* library input serial number */
		Event libraryEvent = Blob.getEventByEndOfName(eventList, "VPD");
		if (libraryEvent != null)
		{
			EventElement serialEE = libraryEvent.getEventElementByName("Lib. Inp. Serial Number");
			if (serialEE != null)
			{
				DataFormat.setFixedBinaryData(serialEE.getFirst().getBytes(), 0, header, pos, 10);
			}
			else
			{
				EventElement codeEE = libraryEvent.getEventElementByName("PARAM_CODE");
				EventElement valueEE = libraryEvent.getEventElementByName("PARAM_VALUE");
				if (codeEE != null && valueEE != null)
				{
					for (int i = 0; i < codeEE.getValuesListSize(); i++)
					{
						if (codeEE.getValue(i).startsWith("lib_input_sn"))
						{
							DataFormat.setFixedBinaryData(valueEE.getValue(i).toString().getBytes(), 0,
									header, pos, 10);
							break;
						}
					}
				}
			}
		}
		pos += 10;

		/* power on count */
		String powerOnCount = "";
		Event countEvent = Blob.getEventByEndOfName(eventList, "VPD Control");
		if (countEvent != null)
		{
			EventElement countEE = countEvent.getEventElementByName("Power On Count");
			if (countEE != null)
			{
				powerOnCount = countEE.getFirst();
				DataFormat.setUnsignedLONGMoto(Long.valueOf(powerOnCount), header, pos);
			}
		}
		else
		{
			Event paramEvent = Blob.getEventByEndOfName(eventList, "VPD");
			if (paramEvent != null)
			{
				EventElement codeEE = paramEvent.getEventElementByName("PARAM_CODE");
				EventElement valueEE = paramEvent.getEventElementByName("PARAM_VALUE");
				if (codeEE != null && valueEE != null)
				{
					for (int i = 0; i < codeEE.getValuesListSize(); i++)
					{
						if (codeEE.getValue(i).startsWith("power_on_count"))
						{
							powerOnCount = valueEE.getValue(i).toString();
							DataFormat.setUnsignedLONGMoto(Long.valueOf(powerOnCount), header, pos);
							break;
						}
					}
				}
			}
		}
		pos += 4;

		/* flag whether the engineering log holds a later power on count */
		if (powerOnCount != "")
		{
			Event engineeringEvent = Blob.getEventByEndOfName(eventList, "VPD Engineering Log");
			int laterFound = 0;
			if (engineeringEvent != null)
			{
				EventElement poCountEE = engineeringEvent.getEventElementByName("PO(count)");
				if (poCountEE != null)
				{
					for (int i = 0; i < poCountEE.getValuesListSize(); i++)
					{
						if (Integer.valueOf(poCountEE.getValue(i)).intValue() > Integer.valueOf(powerOnCount).intValue())
						{
							laterFound = 1;
						}
					}
				}
			}
			if (laterFound != 0)
			{
				header[pos] = 1;
			}
			else
			{
				header[pos] = 0;
			}
		}
		pos++;

		/* dump time */
		setCalibration(DataFormat.getValueAsIntMoto(dataBuffer, 224), DataFormat.getValueAsIntMoto(dataBuffer, 228), 0);
		DataFormat.setFixedBinaryData(TimeFormat.format(timeOffset + timeOffset2).getBytes(), 0, header, pos, 19);

		Event dumpHeaderEvent = Blob.getEventByEndOfName(eventList, "DUMP Header");
		// An existing DUMP Header event is overwritten with the new header and decoded again;
		// otherwise the header is added as a new raw entry.
		if (dumpHeaderEvent != null)
		{
			dumpHeaderEvent.storeEvent(header, 0);
			decodeEvent(dumpHeaderEvent);
		}
		else
		{
			addBlobEntry(eventList, header, 0, header.length, 1347245380, 1);
		}
	}


    /** Store the hardware SARS section of the VPD record as a raw blob entry
     */
	public void decodeVpdHardware(LinkedList eventList, byte[] dataBuffer, int dataOffset, int dataLen, int vpdType, int vpdSubtype)
	{

		/* display sars */
		int entry = lookup.findVpdOffset("VPD_HARDWARE_SARS");
		// The 0x10 skips the record header as in decodeVpd; subtype 0x100 keeps this entry apart
		// from the record's own raw entry, which uses the record's subtype.
		addBlobEntry(eventList, dataBuffer, entry + dataOffset + 0x10, lookup.getVpdValue("VPD_HARDWARE_SARS"), vpdType, 0x100);
	}


    /** Decode the sense log section of the VPD record
     *
     * Put all entries in one event
     */
	public void decodeSenseLog(LinkedList eventList,  byte[] dataBuffer, int dataOffset, int dataLen, int vpdType, int vpdSubtype)
	{
		/* The vpd records for the sense logs */
		int entry = lookup.findVpdOffset("VPD_SENSE_LOG");
		int totOff = entry + dataOffset + 0x10;
		int localLen = lookup.getVpdValue("VPD_SENSE_LOG");
		// Entries are 128 bytes and a partial trailing entry is dropped, e.g. 1000 bytes give 7
		// entries with 104 left over.
		int numberOfElements = localLen/128;

    	/* add the section for the log - create an event */
		Event event = new Event(this);
		event.setEventName("SCSI Sense Log");

    	/* add the event to the event list */
		eventList.addFirst(event);
  		event.setEventTreeIndex(eventList.size());

  		EventElement fscEE = new EventElement("FSC");
  		EventElement skAscEE = new EventElement("SK/ASC/ASCQ");
  		EventElement commandEE = new EventElement("CDB");
  		// Two elements share the name "CDB": the one ldvpdEntry holds the command name, this one the
  		// raw 12 CDB bytes.
  		EventElement cdbEE = new EventElement("CDB");
  		EventElement sysTimeEE = new EventElement("Sys Time");
  		EventElement rawDataEE = new EventElement("Sense Raw Data");


  		for (int j = 0; j < numberOfElements; j++)
  		{
    		// Each time is formatted straight from the word at +8, with no calibration.
    		int sysTime =
    			DataFormat.getValueAsIntMoto(dataBuffer, totOff + 0x8+(j*0x80));
  			sysTimeEE.addToList(TimeFormat.format(sysTime).trim());

  			/* show the fsc */
    		int val =
    			DataFormat.getValueAsShortMoto(dataBuffer, totOff + 0x2c+(j*0x80));
    		/* message number */
    		String msgNbr = lookup.getFscName(val);

  			cdbEE.addToList(DataFormat.getBINARY(dataBuffer,  totOff + 0xc+(j*0x80), 0xc).toUpperCase());
  			rawDataEE.addToList(DataFormat.getBINARY(dataBuffer,  totOff + 0x1c+(j*0x80), 0x5a).toUpperCase());
  			fscEE.addToList(msgNbr);

  			// Bytes 0x1e, 0x28 and 0x29 are bytes 2, 12 and 13 of the sense data that starts at
  			// 0x1c, where fixed-format SCSI sense keeps the sense key, ASC and ASCQ.
  			skAscEE.addToList(
  	    			(StringTools.padLeft(Integer.toHexString(
  	    					dataBuffer[totOff + 0x1e+(j*0x80)]&0xff), 2, "0")
  	    					+"/"+ StringTools.padLeft( Integer.toHexString(
	    					dataBuffer[totOff + 0x28+(j*0x80)]&0xff), 2, "0")
	    					+"/"+ StringTools.padLeft(Integer.toHexString(
  	    					dataBuffer[totOff + 0x29+(j*0x80)]&0xff), 2, "0"))
  	    					.toUpperCase());

  	    		int i1 = dataBuffer[totOff + 0xc+(j*0x80)]&0xff;
  	    		String s1 = lookup.getFieldValue("KEY1=_SCSICMD", Integer.toHexString(i1));
  	    		if (s1 == null)
  	    			s1 = "Unknown cmd " + Integer.toHexString(i1);
  	    		commandEE.addToList(s1);
  		}

		event.addEventElement(sysTimeEE);
		event.addEventElement(skAscEE);
		event.addEventElement(fscEE);
		event.addEventElement(commandEE);
		event.addEventElement(cdbEE);
		event.addEventElement(rawDataEE);

		event.setRepeatOffset(0);

	}


    /** Walk thru and find all decode FSC Errors
     *
     * @param eventList
     * @param dataBuffer
     * @param vpdType
     * @param vpdSubType
     */
	private void decodeFscErrors(LinkedList eventList, byte[] dataBuffer, int dataOffset, int dataLen, int vpdType, int vpdSubType)
	{
		Event event = new Event(this);
		event.setEventName("FSC / Error Collection");

	  	/* build up the elements name */
	  	EventElement typeEE = new EventElement("Type");
	  	EventElement fscEE = new EventElement("FSC");
	  	EventElement sysTimeEE = new EventElement("SysTime");
	  	EventElement postTimeEE = new EventElement("PostTime");
	  	EventElement flagEE = new EventElement("Flag");

		BlobDirectory ldvpd = new BlobDirectory(dataBuffer, 0xc);
		for (int i = 0; i < ldvpd.getEntryCount() ; i++)
		{
            DirectoryEntry ldvpdEntry = ldvpd.getEntry(i);
            // end of list marker
            if (ldvpdEntry == null)
            	break;

            if (ldvpdEntry.getType() == FSC_RECORD_TYPE)
            {
    		    int dw1 = DataFormat.getValueAsIntMoto(dataBuffer, ldvpdEntry.getOffset() + dataOffset);
 			/* set up the calibration every time.the key is to precalc and save the values */
    		    setCalibration(dw1, DataFormat.getValueAsIntMoto(dataBuffer, ldvpdEntry.getOffset() + 4 + dataOffset), 0);
    		    // The system time uses the words at +0 and +4 and the post time those at +8 and
    		    // +12; each is formatted right after its own calibration call, so the pairs must
    		    // stay interleaved.
    		    sysTimeEE.addToList(TimeFormat.format(timeOffset + timeOffset2)
						+ " " + StringTools.padLeft(Integer.toString(blockSequence), 9, "0").substring(0,6));

    		    setCalibration(DataFormat.getValueAsIntMoto(dataBuffer, ldvpdEntry.getOffset()+8+dataOffset),
    		        DataFormat.getValueAsIntMoto(dataBuffer, ldvpdEntry.getOffset()+12+dataOffset),
    		        0);

    		    postTimeEE.addToList(TimeFormat.format(timeOffset + timeOffset2)
				+ " " + StringTools.padLeft(Integer.toString(blockSequence), 9, "0").substring(0,6));

    		    // The FSC word at +0x12 is shown as four hex digits followed by its name, and the
    		    // flag word at +0x14 as four hex digits.
    		    String temp = StringTools.padLeft(Integer.toHexString(DataFormat.getValueAsShortMoto(dataBuffer, ldvpdEntry.getOffset() + 0x12 + dataOffset)), 4, "0");
    		    temp += "  " + lookup.getFscName( DataFormat.getValueAsShortMoto(dataBuffer, ldvpdEntry.getOffset() + 0x12 + dataOffset));
    		    fscEE.addToList(temp);

    		    flagEE.addToList(StringTools.padLeft(Integer.toHexString(DataFormat.getValueAsShortMoto(dataBuffer, ldvpdEntry.getOffset() + 0x14 + dataOffset)), 4, "0"));
    		    // The FSC_TYPE section is indexed by subtype + 1, so subtype 0 reads entry 1.
    		    typeEE.addToList(lookup.getSectionValue("KEY1=FSC_TYPE", ldvpdEntry.getSubtype() + 1));
    	    }
        }

  		event.addEventElement(typeEE);
  		event.addEventElement(fscEE);
  		event.addEventElement(sysTimeEE);
  		event.addEventElement(postTimeEE);
  		event.addEventElement(flagEE);

  		event.setRepeatOffset(0);
  		event.setEventTreeIndex(eventList.size());
    	eventList.addFirst(event);
	}

	private void decodeSenseData(LinkedList eventList, byte[] dataBuffer, int dataOffset, int dataLen)
	{
		String s1;

		BlobDirectory ldvpd = new BlobDirectory(dataBuffer, 0xc);

		Event event = new Event(this);
		event.setRepeatOffset(0);
		event.setEventName("SCSI Sense Data");

	  	/* build up the elements name */
	  	EventElement fscEE = new EventElement("FSC");
	  	EventElement skAscEE = new EventElement("SK/ASC/ASCQ");
	  	EventElement sysTimeEE = new EventElement("SysTime");
	  	EventElement rawDataEE = new EventElement("Sense Raw Data");

        eventList.addFirst(event);
  		event.setEventTreeIndex(eventList.size());

	  	/* add the elements to the event */
	  	event.addEventElement(sysTimeEE);
	  	event.addEventElement(skAscEE);
	  	event.addEventElement(fscEE);
	  	event.addEventElement(rawDataEE);

		// Called only for subtype 8. Walks from the last entry down and stops at the first missing
		// entry; type 0x37 is read as sense data here, while decodeFibreFrames reads the same type
		// as a frame in subtype 0xc records.
		for (int i = ldvpd.getEntryCount() -1; i > 0; i--)
		{
            DirectoryEntry ldvpdEntry = ldvpd.getEntry(i);

            if (ldvpdEntry == null)
            	break;

            switch (ldvpdEntry.getType())
            {
  				case SCSI_SENSE_TYPE:
  		           	int dw1 = DataFormat.getValueAsIntMoto(dataBuffer, ldvpdEntry.getOffset() + dataOffset);
  				    setCalibration(dw1, DataFormat.getValueAsIntMoto(dataBuffer, ldvpdEntry.getOffset() + 4 + dataOffset), 0);
  	  				sysTimeEE.addToList(TimeFormat.format(timeOffset + timeOffset2)
  	  					+ " " + StringTools.padLeft(Integer.toString(blockSequence), 9, "0").substring(0,6) + "\n");

  	        		int fsc = DataFormat.getValueAsShortMoto(dataBuffer, ldvpdEntry.getOffset() + 0x28 + dataOffset);

  	        		String temp2 = "";
	            	// A zero FSC word leaves an empty cell; an FSC with no known name is shown in
	            	// hex.
	            	if (fsc != 0)
	            	{
             	    	s1 = lookup.getFscName(fsc);
             	    	if (s1 != null)
             	    		fscEE.addToList(s1);
             	    	else
             	    		fscEE.addToList(Integer.toHexString(fsc));
				    }
	            	else
	            		fscEE.addToList(temp2);

	            	// Same sense layout as in decodeSenseLog, but the sense data starts at 0x18
	            	// here, so bytes 2, 12 and 13 fall at 0x1a, 0x24 and 0x25.
	            	skAscEE.addToList(
	            			(StringTools.padLeft(Integer.toHexString(dataBuffer[ldvpdEntry.getOffset() + 0x1a + dataOffset]&0xff), 2, "0")
	            			+"/"+ StringTools.padLeft(Integer.toHexString(dataBuffer[ldvpdEntry.getOffset() + 0x24 + dataOffset]&0xff), 2, "0")
	            			+"/"+ StringTools.padLeft(Integer.toHexString(dataBuffer[ldvpdEntry.getOffset() + 0x25 + dataOffset]&0xff), 2, "0"))
	            			.toUpperCase()
	            	);

	        		temp2 = DataFormat.getBINARY(dataBuffer, ldvpdEntry.getOffset() + 0x18 + dataOffset, 0x5a);
	            	rawDataEE.addToList(temp2);
	            	break;

				default:
  					break;
            }
        }
	}
}
