/*
 * Decodes VPD blobs laid out as a chain of named parameter records for the shared 3592 decoder it
 * extends. From byte 40 on, each record has a name length at +12 and the name from +16. Past the
 * name come the record length, element count, element width and value, at nameLen+20, +28, +32 and
 * +36 from the record start. addNestedEntries, addVpdEntries and findFieldBytes all walk this same
 * layout. Known names become rows of one VPD table event, and certain names pass slices of their
 * value to blob entries or to the FID error log formatter.
 */
package town.dataserver.blobdecoder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import town.dataserver.blobdecoder.directory.BlobDirectory;
import town.dataserver.blobdecoder.directory.DirectoryEntry;
import town.dataserver.blobdecoder.directory.FieldFormat;
import town.dataserver.blobdecoder.directory.TimeFormat;
import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTools;

public class VpdDecoder extends Vpd3592Decoder
{

  /**
   * Rendering kinds used in paramTypes: text, unsigned integer or binary.
   */
  static final int TYPE_TEXT=1;
  static final int TYPE_INT=2;
  static final int TYPE_BINARY=3;
  /**
   * Maps each parameter name to how addNestedEntries renders its value; names absent here get no
   * table row.
   */
  HashMap<String,Integer> paramTypes;
  static final int SARS_RECORD_CODE=4;

  VpdDecoder(Blob blob)
  {
    super(blob);
    nameOffset=0x4c;
    volserBuffer="03592E07";
    // Primary and backup share one id and differ only in subtype, 2 and 3.
    vpdPrimaryId=-791674849;
    vpdPrimarySub=2;
    vpdBackupId=-791674849;
    vpdBackupSub=3;
    paramTypes=new HashMap<String,Integer>();
    paramTypes.put("version_major", TYPE_INT);
    paramTypes.put("version_minor", TYPE_INT);
    paramTypes.put("product_id", TYPE_TEXT);
    paramTypes.put("type_number", TYPE_TEXT);
    paramTypes.put("model_number", TYPE_TEXT);
    paramTypes.put("hw_level", TYPE_INT);
    paramTypes.put("mfg_name", TYPE_TEXT);
    paramTypes.put("mfg_date", TYPE_TEXT);
    paramTypes.put("mfg_plant", TYPE_TEXT);
    paramTypes.put("can_sn" , TYPE_TEXT);
    paramTypes.put("can_pn" , TYPE_TEXT);
    paramTypes.put("can_ec" , TYPE_TEXT);
    paramTypes.put("card_sn" , TYPE_TEXT);
    paramTypes.put("card_pn" , TYPE_TEXT);
    paramTypes.put("card_ec" , TYPE_TEXT);
    paramTypes.put("deck_pn" , TYPE_TEXT);
    paramTypes.put("deck_ec" , TYPE_TEXT);
    paramTypes.put("deck_sn" , TYPE_TEXT);
    paramTypes.put("head_pn", TYPE_TEXT);
    paramTypes.put("head_ec", TYPE_TEXT);
    paramTypes.put("head_sn", TYPE_TEXT);
    paramTypes.put("mca_pn", TYPE_TEXT);
    paramTypes.put("mca_ec", TYPE_TEXT);
    paramTypes.put("mca_sn", TYPE_TEXT);
    paramTypes.put("drive_pn", TYPE_TEXT);
    paramTypes.put("drive_ec", TYPE_TEXT);
    paramTypes.put("drive_sn", TYPE_TEXT);
    paramTypes.put("fru_pn", TYPE_TEXT);
    paramTypes.put("current_language", TYPE_INT);
    paramTypes.put("sense_identifier", TYPE_INT);
    paramTypes.put("machine_features", TYPE_BINARY);
    paramTypes.put("load_id", TYPE_BINARY);
    paramTypes.put("ru_name", TYPE_TEXT);
    paramTypes.put("fc_port", TYPE_INT);
    paramTypes.put("mfg_wwid", TYPE_BINARY);
    paramTypes.put("wwn_algorithm", TYPE_INT);
    paramTypes.put("wwnn_0", TYPE_BINARY);
    paramTypes.put("wwnn_1", TYPE_BINARY);
    paramTypes.put("wwpn_0", TYPE_BINARY);
    paramTypes.put("wwpn_1", TYPE_BINARY);
    paramTypes.put("lib_scsi_addr", TYPE_INT);
    paramTypes.put("lib_rs422_addr", TYPE_INT);
    paramTypes.put("lib_feature_addr", TYPE_BINARY);
    paramTypes.put("lib_machine_type", TYPE_TEXT);
    paramTypes.put("lib_model_num", TYPE_TEXT);
    paramTypes.put("lib_ucode_level", TYPE_TEXT);
    paramTypes.put("lib_manuf_plant", TYPE_TEXT);
    paramTypes.put("lib_serial_num", TYPE_TEXT);
    paramTypes.put("lib_drive_address", TYPE_INT);
    paramTypes.put("lib_fru_pn", TYPE_TEXT);
    paramTypes.put("lib_input_sn", TYPE_TEXT);
    paramTypes.put("oem_flag", TYPE_INT);
    paramTypes.put("oem_vendor_id", TYPE_TEXT);
    paramTypes.put("oem_product_id", TYPE_TEXT);
    paramTypes.put("time_stamp_sec", TYPE_INT);
    paramTypes.put("time_stamp_nsec", TYPE_INT);
    paramTypes.put("time_stamp_life", TYPE_INT);
    paramTypes.put("power_on_count", TYPE_INT);
    paramTypes.put("vpd_update_count", TYPE_INT);
    paramTypes.put("timestamp_lib_sec", TYPE_INT);
    paramTypes.put("timestamp_lib_nsec", TYPE_INT);
  }

  @Override
  void addDeviceRecords(LinkedList events, byte[] data)
  {
    // The package-qualified name is needed because the import brings in the BlobDirectory of the
    // directory package, a different class.
    town.dataserver.blobdecoder.BlobDirectory dir=getLookupTable();
    Gen5LogDecoder gl=new Gen5LogDecoder(blob,dir,getSubEntries());
    gl.addDeviceRecords(events,data);
  }

  @Override
  void addNestedEntries(LinkedList events, byte[] data, int offset)
  {

    // We look for the VPD entry and replace it with our own
    for (int i=0; i<events.size(); i++ )
    {
      Event ev=(Event)events.get(i);
      if ( ev.getEventName().trim().equalsIgnoreCase("VPD"))
      {
        events.remove(ev);
        break;
      }
    }

    // The two columns run in parallel: each known parameter adds its name to PARAM_CODE and its
    // rendered value to PARAM_VALUE at the same index.
    Event ev=new Event(this);
    EventElement evcode=new EventElement("PARAM_CODE");
    EventElement elval=new EventElement("PARAM_VALUE");
    ev.setEventName("VPD");
    ev.addEventElement(evcode);
    ev.addEventElement(elval);
    ev.setEventTreeIndex(events.size());
    ev.setRepeatOffset(0);
    events.addFirst(ev);

    int fillOffset=4*10;
    int paramLen;
    int nameLen;
    while (fillOffset < data.length)
    {
      nameLen= DataFormat.getValueAsIntMoto(data,fillOffset+12);
      // The name must leave at least 24 bytes after it, and the record length may not exceed the
      // blob, or the walk stops. Both are non-negative, so each record advances at least 28 bytes
      // and the loop always ends.
      if ( nameLen < 0 || nameLen > data.length-fillOffset-24 )
        break;
      String name=(new String(data,fillOffset+16,nameLen)).trim();

      paramLen=DataFormat.getValueAsIntMoto(data,fillOffset+nameLen+20);
      if ( paramLen < 0 || paramLen > data.length )
        break;
      // Count times width is the value size used by the blob entries below; the renderers receive
      // only the width.
      int paramType=DataFormat.getValueAsIntMoto(data,fillOffset+nameLen+32);
      int paramCount=DataFormat.getValueAsIntMoto(data,fillOffset+nameLen+28);

      String paramValue = "";

      // Unknown names add no table row but still reach the name checks below, some of which match
      // exactly and others by substring.
      if (paramTypes.containsKey(name))
      {
        switch (paramTypes.get(name).intValue())
        {
          case TYPE_TEXT:
            paramValue=DataFormat.getVARSTR(data,fillOffset+nameLen+20+16,paramType);
            break;
          case TYPE_INT:
            paramValue=DataFormat.getUnsignedLONGMoto(data,fillOffset+nameLen+20+16,paramType);
            break;
          case TYPE_BINARY:
            paramValue=DataFormat.getBINARY(data,fillOffset+nameLen+20+16,paramType);
            break;
        }

        evcode.addToList(name);
        elval.addToList(paramValue);
      }

      if (name.compareTo("eng_log_data")==0)
      {
        addBlobEntry(events,data,fillOffset+nameLen+20+16,paramCount*paramType,0xc0030101,266);
      }

      if (name.compareTo("scsi_error_log_data")==0)
      {
        addBlobEntry(events,data,fillOffset+nameLen+20+16,paramCount*paramType,0xc0030101,267);
      }

      // This is a substring match, so it fires on any name containing mr_res_dat_fwd. The four
      // parts are found by prefix and joined in the order fwd, rev, srv_l, srv_r into one id 259
      // entry. Nothing is added unless all four exist.
      if (name.indexOf("mr_res_dat_fwd")!=-1)
      {
        // reassemble the four mr_res fragments into one entry
        byte [] mr1=findFieldBytes(data,"mr_res_dat_fwd");
        byte [] mr2=findFieldBytes(data,"mr_res_dat_rev");
        byte [] mr3=findFieldBytes(data,"mr_res_srv_l");
        byte [] mr4=findFieldBytes(data,"mr_res_srv_r");
        if ( mr1 != null && mr2 != null && mr3 != null && mr4 != null )
        {
          byte [] nestedItem= new byte[mr1.length+mr2.length+mr3.length+mr4.length];
          int position=0;
          System.arraycopy(mr1,0,nestedItem,position,mr1.length);
          position+=mr1.length;
          System.arraycopy(mr2,0,nestedItem,position,mr2.length);
          position+=mr2.length;
          System.arraycopy(mr3,0,nestedItem,position,mr3.length);
          position+=mr3.length;
          System.arraycopy(mr4,0,nestedItem,position,mr4.length);

          addBlobEntry(events, nestedItem , 0, nestedItem.length , 0xc0030101 ,259);
        }
      }

      if (name.indexOf("chn_cal_data")!=-1)
      {
        // The 288-byte calibration slice starts 26 bytes past the name, ten bytes before the value
        // itself.
        addBlobEntry(events,data,fillOffset+nameLen+20+6,72*4,0xc0030101,513);
      }

      if (name.indexOf("fid_log_data")!=-1)
      {
        // The log starts four bytes before the value, so the first record's timestamp at +4 is the
        // first value byte. The count gives the number of records and the width their spacing.
        addFidErrorLog(events,data,fillOffset+nameLen+20+16-4,paramCount,paramType);
      }

      if ( name.compareTo("sars_param")==0 )
      {
        // The value is split starting 2 bytes into it. Subtype 4 takes the value size plus 8
        // bytes, subtype 7 starts 542 bytes further on, and the 0x010d entry takes the value size
        // alone. A 1000-byte value gives entries of 1008, 458 and 1000 bytes.
        addBlobEntry(events,data,fillOffset+nameLen+20+18,paramCount*paramType+8,0xc0020101,0x0004);
        addBlobEntry(events,data,fillOffset+nameLen+20+18+504+38,paramCount*paramType-504-38,0xc0020101,0x0007);
        addBlobEntry(events,data,fillOffset+nameLen+20+18,paramCount*paramType,0xc0030101,0x010d);
      }

      if (name.indexOf("hardware_sars")!=-1 )
      {
        // Only one element width of bytes is taken here, not count times width.
        addBlobEntry(events,data,fillOffset+nameLen+20+16,paramType,0xd0d00011,0x0100);
      }

      // The next record begins 28 bytes plus the name and record lengths later; nameLen 12 and
      // paramLen 8 move it 48 bytes.
      fillOffset+= paramLen+nameLen+20+8;
    }
  }

  @Override
  void addVpdEntries(LinkedList events, byte[] data, int offset)
  {
    int fillOffset=4*10;
    while (fillOffset < data.length)
    {
      int nameLen= DataFormat.getValueAsIntMoto(data,fillOffset+12);
      if ( nameLen < 0 || nameLen > data.length-fillOffset-24 )
        break;
      String name=(new String(data,fillOffset+16,nameLen)).trim();

      int paramLen=DataFormat.getValueAsIntMoto(data,fillOffset+nameLen+20);
      if ( paramLen < 0 || paramLen > data.length )
        break;

      // The walk does not stop at a match. Every chn_cal_data parameter adds the same 288-byte
      // slice as addNestedEntries, typed for VPD.
      if (name.indexOf("chn_cal_data")!=-1)
      {
        addBlobEntry(events,data,fillOffset+nameLen+20+6,72*4,0xc0030201,0x0201);
      }
      fillOffset+= paramLen+nameLen+20+8;
    }
  }

  /**
   * Walks the parameter list as addNestedEntries does and returns the value of the first parameter
   * whose name starts with name: count times width bytes from 36 past the name. Null where none.
   */
  byte[] findFieldBytes(byte[] data, String name)
  {
    int fillOffset=4*10;
    while (fillOffset < data.length)
    {
      int nameLen= DataFormat.getValueAsIntMoto(data,fillOffset+12);
      if ( nameLen < 0 || nameLen > data.length-fillOffset-24 )
        break;
      int paramLen=DataFormat.getValueAsIntMoto(data,fillOffset+nameLen+20);
      if ( paramLen < 0 || paramLen > data.length )
        break;

      // This is a prefix match on the trimmed name, so a search also matches longer names that
      // begin with it; the first such record wins.
      if ((new String(data,fillOffset+16,nameLen)).trim().startsWith(name))
      {
        int paramCount=DataFormat.getValueAsIntMoto(data,fillOffset+nameLen+28);
        int paramType=DataFormat.getValueAsIntMoto(data,fillOffset+nameLen+32);
        // copyOfRange zero-pads when the end passes the blob and throws when count times width is
        // negative.
        return Arrays.copyOfRange(data,fillOffset+nameLen+36,fillOffset+nameLen+36+paramCount*paramType);
      }
      fillOffset+= paramLen+nameLen+20+8;
    }
    return null;
  }

  @Override
  public void decodeFibreFrames(LinkedList events, byte[] data, int dataOffset, int dataLen, int vpdType, int vpdSubtype)
  {
    // This decoder produces no fibre frame or hardware VPD events.
    return;
  }

  @Override
  public void decodeVpdHardware(LinkedList events, byte[] data, int dataOffset, int dataLen, int vpdType, int vpdSubtype)
  {

    return;
  }

  @Override
  public void addTlvRecords(LinkedList events, byte[] data)
  {
    // TLV records here consist only of mode page entries.
    addModePageEntries(events,data);
    return;
  }

  @Override
  public void setCalibration(int recordCountLow, int recordCountHigh, int sequenceNumber)
  {
    // recordCountLow becomes the upper 32 bits of the dividend and recordCountHigh the lower. With
    // 1 and 0, dividing 4294967296 by 309999400 gives quotient 13 and remainder 264975096, which
    // scales to a blockSequence of about 825 million.
    long valueToDivideByLowBits=recordCountHigh & 0xffffffffL;

    recordCount=sequenceNumber;
    long work=recordCountLow & 0xffffffffL;
    long shiftCount=0;
    long valueToDivide=309999400;
    long tmpQuotient=0;
    long bitsLeftInDivisor=33;

    // scale the divisor up towards the dividend, counting the shifts
    for ( ; valueToDivide < work && (valueToDivide & ~0x7fffffffL) == 0; valueToDivide=valueToDivide << 1 )
    {
      bitsLeftInDivisor++;
      shiftCount++;
    }

    // shift-and-subtract division of the two words by the divisor
    while( bitsLeftInDivisor != 0 )
    {
      if ( work >= valueToDivide )
      {
        work = work - valueToDivide;
        tmpQuotient=(tmpQuotient << 1 ) + 1;
      }
      else
      {
        tmpQuotient=tmpQuotient << 1;
      }
      bitsLeftInDivisor--;
      if ( bitsLeftInDivisor != 0 )
      {
        work=(work << 1) | ((valueToDivideByLowBits >> 31) & 1);
        valueToDivideByLowBits=valueToDivideByLowBits << 1;
      }
    }
    blockSequence=(int)((work >> shiftCount)/40.1386*125.0);
    timeOffset2=(int)tmpQuotient;
  }

  /**
   * The numberOfRecords records are recordLength bytes apart. Each has a timestamp int at +4, a
   * kind byte at +8, a code byte at +9, a flag short at +14 and a volser from +16.
   */
  protected void addFidErrorLog(LinkedList events, byte [] buf, int offset, int numberOfRecords, int recordLength)
  {
    // offsetFid advances by recordLength after every record, including the attention records that
    // continue early.
    int offsetFid=0;
    Event ev=new Event(this);
    EventElement elBig=new EventElement("Big Msg");
    EventElement elLittleMessage=new EventElement("Little Message");
    EventElement elDate= new EventElement("YYYY-MM-DD HH:MM:SS");
    EventElement elVolser=new EventElement("Volser");
    EventElement elFSC=new EventElement("FID/FirstFSC, LastFSC (or FirstFLAG)");
    ev.setEventName("FID FORMATTED ERROR LOG");
    for (int i=0; i<numberOfRecords; i++)
    {
      int ts=DataFormat.getValueAsIntMoto(buf,offset+4+offsetFid);
      int errorType=buf[offset+8+offsetFid]&0xff;
      int errorCode=buf[offset+9+offsetFid]&0xff;
      int flg=DataFormat.getValueAsShortMoto(buf,offset+14+offsetFid);
      int volBufOffset=offset+16+offsetFid;
      // Attention records carry an attention number at +10 and take their short message from the
      // indexed _IMSG table by code. They leave the volser and FSC columns blank.
      if (errorType==ATTN_DRV_TYPE)
      {
        int attention=buf[offset+10+offsetFid]&0xff;
        elBig.addToList("ATTN DRV  "+ StringTools.padLeft(Integer.toString(attention),3,"0") );
        elLittleMessage.addToList(lookup.getIndexedEntry("KEY1=_IMSG",errorCode));
        elDate.addToList(TimeFormat.format(ts).trim());
        elVolser.addToList("");
        elFSC.addToList("");
        offsetFid+=recordLength;
        continue;
      }
      if (errorType==ATTN_ACF_TYPE)
      {
        int attention=buf[offset+10+offsetFid]&0xff;
        elBig.addToList("ATTN ACF  "+StringTools.padLeft(Integer.toString(attention),3,"0") );
        elLittleMessage.addToList(lookup.getIndexedEntry("KEY1=_IMSG",errorCode));
        elDate.addToList(TimeFormat.format(ts).trim());
        elVolser.addToList("");
        elFSC.addToList("");
        offsetFid+=recordLength;
        continue;
      }

      // Other records are FID errors with the first and last FSC at +10 and +12. For type 1 and
      // code 0x2a the big message reads FID1 2a.
      int firstFsc=DataFormat.getValueAsShortMoto(buf,offset+10+offsetFid);
      int lastFsc=DataFormat.getValueAsShortMoto(buf,offset+12+offsetFid);

      elBig.addToList("FID"+errorType+" "+Integer.toHexString(errorCode));
      elLittleMessage.addToList(Integer.toHexString(firstFsc)+" "+Integer.toHexString(lastFsc)+" "+Integer.toHexString(flg));
      elDate.addToList(TimeFormat.format(ts).trim());
      String fidList="";
      String fidName=lookup.getFieldValue("KEY1=_FID", Integer.toHexString(errorCode));
      String firstFscName=lookup.getFscName(firstFsc);
      String lastFscName=lookup.getFscName(lastFsc);
      // The FSC column joins the FID name with each FSC name the lookup returns, separated by
      // slashes; FSC names that come back null are skipped.
      fidList=fidName;
      if ( firstFscName != null )
        fidList+=" / "+firstFscName;
      if ( lastFscName != null )
        fidList+=" / "+lastFscName;
      elFSC.addToList(fidList);
      elVolser.addToList(FieldFormat.readVolser(buf,volBufOffset));
      offsetFid+=recordLength;
    }

    // All records feed one event, which goes to the front of the list even when numberOfRecords is
    // zero.
    ev.addEventElement(elBig);
    ev.addEventElement(elLittleMessage);
    ev.addEventElement(elDate);
    ev.addEventElement(elVolser);
    ev.addEventElement(elFSC);
    ev.setEventTreeIndex(events.size());
    ev.setRepeatOffset(0);
    events.addFirst(ev);
  }

  @Override
  protected void decodeUpifCounters(LinkedList events,byte[]data,int dataOffset,int dataLen,int vpdType,int vpdSubtype)
  {
    // The directory is read from byte 12 of the blob; the number of counter rows comes from the
    // _SHAREDMEM lookup table.
    BlobDirectory directory = new BlobDirectory(data,12);
    Event ev=new Event(this);

    int entries=lookup.getEntryCount("KEY1=_SHAREDMEM");
    ev.setEventName("UPIF SHAREDMEMORY");
    EventElement elCode= new EventElement("PARAM_CODE");
    EventElement elValue= new EventElement("PARAM_VALUE");
    EventElement elType= new EventElement("PARAM_TYPE");
    ev.addEventElement(elCode);
    ev.addEventElement(elValue);
    ev.addEventElement(elType);
    ev.setEventTreeIndex(events.size());
    ev.setRepeatOffset(0);
    events.addFirst(ev);

    // Entries are scanned from the last one down, and only the first of type 0x37 long enough for
    // all counters is used. If none qualifies, the event already added keeps empty columns.
    for (int count=directory.getEntryCount()-1; count>0; count--)
    {
      DirectoryEntry thisdirentry=directory.getEntry(count);

      if ( thisdirentry.getType() == 0x37 && thisdirentry.getLength() >= entries*4 )
      {
        // Counters are 4-byte values starting 28 bytes into the entry. Each lookup line's first
        // word labels the type column and its second word becomes the code.
        int offset=thisdirentry.getOffset()+28;
        for (int i=0; i<entries;i++)
        {
          String[] s=lookup.getIndexedEntry("KEY1=_SHAREDMEM",i).split(" ");
          elCode.addToList(s[1]);
          elValue.addToList(DataFormat.getLONGMotoHEX(data,offset));
          // The value column shows the counter in hex, and the type column repeats it in decimal.
          elType.addToList(s[0]+" ("+DataFormat.getLONGMoto(data,offset)+")");

          offset=offset+4;
        }
        break;
      }
    }
    return;

  }

}
