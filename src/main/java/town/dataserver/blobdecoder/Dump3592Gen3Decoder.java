/*
 * Decodes dump blobs for one drive generation, reusing the parent's 3592 decoding with its own
 * layout constants and record walkers. Device records go to a chunk decoder. Nested and VPD
 * entries come from chained records that start 40 bytes past the given offset. setCalibration
 * splits a 64-bit count by a fixed divisor into a quotient and a scaled remainder.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

import town.dataserver.tools.DataFormat;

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
      // Each record header holds its length at +0, its id at +4 and the step to the next record at
      // +12, all read as shorts.
      int fillOffset=offset+40;
      int len;
      int recordStep;
      do
      {
        len=DataFormat.getValueAsShortMoto(data,fillOffset);
        int id= DataFormat.getValueAsShortMoto(data,fillOffset+4);
        recordStep= DataFormat.getValueAsShortMoto(data,fillOffset+12);

        // make sure the length fits into the blob
        if ( fillOffset+len > data.length )
          len=( data.length-fillOffset);

        addBlobEntry(events,data,fillOffset,len,0xc0030101,id);

        // Record 0x10d is also handed out as subtype 4 for the whole record. When it is longer
        // than 552 bytes, the tail past byte 552 also goes out as subtype 7, so a 600-byte record
        // gives a 48-byte tail.
        if ( id == 0x10d )
        {
          addBlobEntry(events,data,fillOffset,len,0xc0020101,0x0004);

          // Make sure the Hex Dependent fits into the event
          if ( len > 504+48 )
            addBlobEntry(events,data,fillOffset+504+48,len-504-48,0xc0020101,0x0007);
        }

         // The walk stops past the data or on a zero length or step, which would otherwise repeat
         // one record forever. A header read past the array end throws, and the catch ends the
         // walk while keeping the entries already added.
         fillOffset += recordStep;
      } while (fillOffset < data.length && len!=0 && recordStep!=0 );
    } catch (Exception e) { return;}
  }

  @Override
  void addVpdEntries(LinkedList events, byte[] data, int offset)
  {
    try
    {
      int fillOffset=offset+40;
      int len;
      int recordStep;
      do
      {
        len=DataFormat.getValueAsShortMoto(data,fillOffset);
        int id= DataFormat.getValueAsShortMoto(data,fillOffset+4);
        recordStep= DataFormat.getValueAsShortMoto(data,fillOffset+12);

        // Only the first 0x0201 record is added, then the walk stops.
        if ( id == 0x0201 )
        {
          addBlobEntry(events,data,fillOffset,len,0xc0030201,id);
          break;
        }
        fillOffset += recordStep;
      }	while (fillOffset < data.length && len!=0 && recordStep!=0 );
    } catch (Exception e) { return;}
  }

  @Override
  public void setCalibration(int recordCountLow, int recordCountHigh, int sequenceNumber)
  {
    // The dividend is recordCountLow times 2^32 plus recordCountHigh: work starts as the first
    // word, and one bit of the second is shifted in per step. With 1 and 0 it is 4294967296,
    // giving quotient 14 and remainder 94967296, so blockSequence becomes 316557653.
    long valueToDivideByLowBits=recordCountHigh & 0xffffffffL;

    recordCount=sequenceNumber;
    long work=recordCountLow & 0xffffffffL;
    // For example, recordCountLow=1,000,000,000 doubles 300000000 twice to 1200000000, giving
    // shiftCount=2 and bitsLeftInDivisor=35.
    long shiftCount=0;
    long valueToDivide=300000000;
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
    // Shifting by shiftCount undoes the divisor scaling on the remainder. The quotient goes to
    // timeOffset2.
    blockSequence=(int)((work >> shiftCount)/37.5*125.0);
    timeOffset2=(int)tmpQuotient;
  }

}
