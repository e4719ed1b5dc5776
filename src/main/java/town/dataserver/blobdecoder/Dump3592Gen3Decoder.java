package town.dataserver.blobdecoder;

import java.util.LinkedList;

/**
 **********************************************************************
 *
 *  Blob Decoder for Dump Blobs
 *
 **********************************************************************
 **/
public class Dump3592Gen3Decoder extends Vpd3592Decoder
{

  final private String MODULE_NAME = "DumpDecoder3592Gen3";

  Dump3592Gen3Decoder(Blob blob)
  {
    super(blob);
    nameOffset=0x4c;
    volserBuffer="03592E06";
    vpdPrimaryId=-791674863;
    vpdPrimarySub=0;
    vpdBackupId=-791674850;
    vpdBackupSub=1;
  }

  @Override
  void addDeviceRecords(LinkedList events, byte[] data)
  {
    BlobChunkDecoder cd=new BlobChunkDecoder(blob,getSubEntries());
    cd.addDeviceRecords(events,data);
  }

  @Override
  public void addNestedEntries(LinkedList events, byte[] data, int offset)
  {
    try
    {
      // Records start 40 bytes into the section. Each holds a big-endian short length at +0, an id
      // at +4 and the step to the next record at +12.
      int fillOffset=offset+40;
      int len;
      int rptoff;
      do
      {
        len=town.dataserver.tools.DataFormat.getValueAsShortMoto(data,fillOffset);
        int id= town.dataserver.tools.DataFormat.getValueAsShortMoto(data,fillOffset+4);
        rptoff= town.dataserver.tools.DataFormat.getValueAsShortMoto(data,fillOffset+12);

        // make sure the length fits into the blob
        if ( fillOffset+len > data.length )
          len=( data.length-fillOffset);

        addBlobEntry(events,data,fillOffset,len,0xc0030101,id);

        if ( id == 0x10d )
        {
          // Id 0x10d is also emitted as entry 4. Bytes beyond the first 552 (504+48) go out
          // separately as entry 7.
          addBlobEntry(events,data,fillOffset,len,0xc0020101,0x0004);

          // Make sure the Hex Dependent fits into the event
          if ( len > 504+48 )
            addBlobEntry(events,data,fillOffset+504+48,len-504-48,0xc0020101,0x0007);
        }

         // A zero length or zero step ends the walk, so a bad record cannot loop forever. A read
         // past the array end throws and keeps the entries already added.
         fillOffset += rptoff;
      } while (fillOffset < data.length && len!=0 && rptoff!=0 );
    } catch (Exception e) { return;}
  }

  @Override
  void addVpdEntries(LinkedList events, byte[] data, int offset)
  {
    try
    {
      int fillOffset=offset+40;
      int len;
      int rptoff;
      do
      {
        len=town.dataserver.tools.DataFormat.getValueAsShortMoto(data,fillOffset);
        int id= town.dataserver.tools.DataFormat.getValueAsShortMoto(data,fillOffset+4);
        rptoff= town.dataserver.tools.DataFormat.getValueAsShortMoto(data,fillOffset+12);

        // Only the first 0x0201 record is emitted, and its length is not clamped.
        if ( id == 0x0201 )
        {
          addBlobEntry(events,data,fillOffset,len,0xc0030201,id);
          break;
        }
        fillOffset += rptoff;
      }	while (fillOffset < data.length && len!=0 && rptoff!=0 );
    } catch (Exception e) { return;}
  }

  @Override
  public void setCalibration(int tk, int tko, int txv)
  {
    long txo=tko & 0xffffffffL;
    // unl is -1, so the masks below keep every bit: the remainder shifted left needs 33 bits
    long unl=0xffffffff;

    recordCount=txv;
    long txvl=tk & 0xffffffffL;
    // For example, tk=1,000,000,000 doubles 300000000 twice to 1200000000, giving tmp2=2 and
    // tmp5=35.
    long tmp1=300000000;
    long tmp2=0;
    long tmp3=tmp1 & unl;
    long tmp4=0;
    long tmp5=33;
    tmp4=tmp4 & unl;

    // scale the divisor up towards the dividend, counting the shifts
    for ( ; tmp3 < txvl && (tmp3 & ~0x7fffffffL) == 0; tmp3=(tmp3 << 1) & unl )
    {
      tmp5++;
      tmp2++;
    }

    // shift-and-subtract division of tk:tko by the divisor
    while( tmp5 != 0 )
    {
      long q1;
      if ( txvl >= tmp3 )
      {
        q1=(tmp4 << 1 ) & unl;
        txvl = (txvl - tmp3) & unl;
        tmp4=q1 + 1;
      }
      else
      {
        q1=(tmp4 << 1 ) & unl;
        tmp4=q1;
      }
      tmp5--;
      if ( tmp5 != 0 )
      {
        long shl=((txvl & unl) << 1  ) & unl;
        long tmp7= (txo & unl) >> 31;
        long tmp6 = tmp7 & 1;
        long or = ( shl | tmp6 ) & unl;
        txvl=or & unl;
        txo=(txo<<1) & unl;
      }
    }
    // Shifting by tmp2 undoes the divisor scaling on the remainder. The quotient goes to
    // timeOffset2.
    long ep=(txvl >> tmp2);
    blockSequence=(int)(ep/37.5*125.0);
    timeOffset2=(int)tmp4;
  }

}
