/*
 * Sets up the Vpd3592Decoder base for this model with its volser text, name offset and VPD ids.
 * Device records go through a BlobChunkDecoder given this decoder's sub entries, nested entries go
 * through a Gen3LogDecoder chunk walk, and addVpdEntries adds nothing. setCalibration computes the
 * same division by 264000000 as ModelAQDecoder.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

public class ModelBQDecoder extends Vpd3592Decoder {

	ModelBQDecoder(Blob blob){
		super(blob);
	    nameOffset = 76;
	    volserBuffer = "03592E05";
	    vpdPrimaryId = - 791674863;
	    vpdPrimarySub = 0;
	    vpdBackupId = - 791674850;
	    vpdBackupSub = 1;
	}
	
    @Override
    void addDeviceRecords(LinkedList list,byte[] blobData){
        new BlobChunkDecoder(blob,getSubEntries()).addDeviceRecords(list,blobData);
    }

    @Override
    void addNestedEntries(LinkedList list,byte[] blobData,int listOffset){
        // The Gen3 decoder is built without a lookup table; nested chunks are walked 40 bytes past
        // listOffset, and chunk 269 gets its extra entry 166 bytes in.
        new Gen3LogDecoder(blob).addNestedEntries(list,blobData,listOffset);
    }

    @Override
    void addVpdEntries(LinkedList list,byte[] blobData,int listOffset){
    }
    
	/**
	 * Long division of the two words by 264000000 using shift and subtract;
	 * keeps the quotient and a scaled remainder.
	 */
	@Override
	public void setCalibration(int recordCountLow, int recordCountHigh, int sequenceNumber) {
		
		
		// Only the sequence number reaches recordCount.
		this.recordCount = sequenceNumber;
		// recordCountLow, unsigned, is the upper part of the dividend; the 32 bits of
		// recordCountHigh follow, fed in from bit 31 one per step.
		long work = recordCountLow & 0xffffffffL;
		long valueToDivideByLowBits = recordCountHigh;
		long shiftCount = 0;
		long bitsLeftInDivisor = 33;
		long valueToDivide = 264000000L;
		long tmpQuotient = 0L;
		
		// Pre-scaling the divisor by powers of two keeps each step to one subtraction; each
		// doubling adds a step, and shiftCount undoes it on the remainder.
		while ( valueToDivide < work && 
			  (valueToDivide & 0xFFFFFFFF80000000L) == 0x0L){
			valueToDivide = (valueToDivide << 1);
			bitsLeftInDivisor++;
			shiftCount++;
		}
		
		
		while ( bitsLeftInDivisor != 0L)
		{
			if ( work >= valueToDivide ) 
			{
				tmpQuotient = ((tmpQuotient << 0x1L) + 0x1L);
				work = (work - valueToDivide);
			}
			else tmpQuotient = (tmpQuotient << 0x1L);
			
			
			bitsLeftInDivisor = bitsLeftInDivisor - 1L;
			if (bitsLeftInDivisor != 0L)
			{
				work = (work << 1) |
						(((valueToDivideByLowBits >> 31) & 0x0000001L));
				valueToDivideByLowBits = (valueToDivideByLowBits << 1);
			}
		}
		
		// E.g. low 0 and high 528000000 give quotient 2 and remainder 0, so blockSequence is 0 and
		// timeOffset2 is 2.
		this.blockSequence = ((int)((work >> (int)shiftCount)/33 * 125));
		timeOffset2 = (int)tmpQuotient;
	
		
	}


}
