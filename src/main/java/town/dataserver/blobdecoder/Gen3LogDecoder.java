/*
 * Splits a dump byte array into decoded entries that are appended to a caller's list through
 * addBlobEntry. The two chunk walkers start 40 bytes past a list offset and hop from chunk to
 * chunk by a step stored in each chunk's header. addDeviceRecords instead reads a table of page
 * numbers at byte 40, sorts it with page 62 added, and searches forward through the data for each
 * page in that order, masking the header bytes it finds in place. In every walker an exception
 * ends the walk quietly and keeps the entries already added.
 */
package town.dataserver.blobdecoder;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

import town.dataserver.tools.DataFormat;

public class Gen3LogDecoder extends BaseLogDecoder {

    private final String MODULE_NAME = "DumpDecoder3580Gen3";  
    
  
    /**
     * Leaves lookupTable unset; the two-argument form below also stores the table it is given.
     */
    Gen3LogDecoder(Blob blob) {
        super(blob);
        nameOffset = 76;
    }
    
    Gen3LogDecoder(Blob blob, BlobDirectory lookupTable) {
        super(blob);
        nameOffset = 76;
        this.lookupTable = lookupTable;
    }

  
    @Override
    void addVpdEntries(LinkedList list, byte[] blobData, int listOffset) {

        int length = 0;
        int offset = 0;
        int chunkId = 0;
        int chunkStep = 0;
        try {
            // chunks start 40 bytes into the list
            offset += listOffset + 40;
            // Each chunk header holds its length at +0, its id at +4 and the distance to the next
            // chunk at +12, all read as two-byte values; the loop tests only after a chunk is
            // handled, so a chunk with zero length or step is still examined before the walk
            // stops.
            do {
                length = DataFormat.getValueAsShortMoto(blobData, offset);
                chunkId = DataFormat.getValueAsShortMoto(blobData, offset + 4);
                chunkStep = DataFormat.getValueAsShortMoto(blobData,
                        offset + 12);

                // Only the first chunk with id 513 is recorded; the method returns at once, so
                // later ones are ignored.
                if (chunkId == 513) {
                    addBlobEntry(list, blobData, offset, length ,
                            - 1073544703, chunkId);
                    return;
                }
                offset += chunkStep;
            } while (offset < blobData.length && length != 0
                    && chunkStep != 0);
        } catch (Exception e) {

        }
    }

    
    
    @Override
    public void addNestedEntries(LinkedList list, byte[] blobData,
            int listOffset) {
        int length = 0;
        int offset = 0;
        int chunkId = 0;
        int chunkStep = 0;
        try {
            // chunks start 40 bytes into the list
            offset += listOffset + 40;
            do {
                length = DataFormat.getValueAsShortMoto(blobData, offset);
                chunkId = DataFormat.getValueAsShortMoto(blobData, offset + 4);
                chunkStep = DataFormat.getValueAsShortMoto(blobData,
                        offset + 12);

                // Clamps the length so the entry never reaches past the array end; e.g. a chunk at
                // 900 claiming 200 bytes in a 1000-byte array is cut to 100. The clamped value
                // also feeds the loop's zero-length test.
                if (offset + length > blobData.length)
                    length = blobData.length - offset ;
                addBlobEntry(list, blobData, offset, length ,
                        - 1073544959, chunkId);

                // Chunk 269 also yields an entry with id 4 that starts 166 bytes into the chunk
                // and is 166 bytes shorter.
                if (chunkId == 269) {
                    addBlobEntry(list, blobData, offset + 166, length- 166, - 1073610495,
                            4);
                }
                
                offset += chunkStep;
            } while (offset < blobData.length && length != 0
                    && chunkStep != 0);
        } catch (Exception e) {

        }
    }

    
    @Override
    public void addDeviceRecords(LinkedList list, byte[] blobData) {

        try {
           
            // Page data starts at byte 40; if the byte there is not 0, the method adds nothing.
            int offset = 40;
            int nextOffset = 0;
            int logPageID = 0;
            int packetLength = 0;

        	Integer subPage ;
        	int pageCount = 0;
        	HashSet logPages = new HashSet(); 
        	Vector newLogPagesVector ;
        	 
            
            // check for flag byte that must be 0
            if (blobData[offset] == 0x00){
            	
        		// Entry size is the two-byte payload length at +2 plus the 4 header bytes; e.g. 6
        		// gives 10 bytes, and bytes +4 to +9 are taken as page numbers. This first entry
        		// uses id 0, since logPageID is still 0.
        		nextOffset = DataFormat.getValueAsShortMoto(blobData,
                        offset + 2)+ 4;
            	
                addBlobEntry(list, blobData, offset, nextOffset,-805043967,logPageID );
              	for (int i = 4 ; i < nextOffset; i++) {
              		logPages.add(new Integer(blobData[offset+i]));
            	}
                offset += nextOffset;
                // Looks up to 10 bytes ahead for a second page list: a 0 byte, a length byte at +3
                // from 1 to 5 and 17 at +5. Its entry gets id 256 and its page numbers join the
                // same set.
                for (int i = 0 ; i < 10 ; i++){
            		if (blobData[offset+i] == 0x00 &&
            		    blobData[offset+3+i] <= 0x05 &&
            		    blobData[offset+3+i] > 0x00 &&
            		    blobData[offset+5+i] == 17){
            			
            			offset += i;
                    	// This list's size comes from the single byte at +3, not from a two-byte
                    	// length.
                    	nextOffset = blobData[offset+3]+ 4;
                        addBlobEntry(list, blobData, offset, nextOffset,-805043967,256 );
                      	for (i = 4 ; i < nextOffset; i++) {
                      		logPages.add(new Integer(blobData[offset+i]));
                    	}
                        offset += nextOffset;
                        break;
            			
            		}
            	}
	       		// Page 62 is always expected; the set drops duplicates and the sort gives the
	       		// order in which pages are searched for.
	       		logPages.add(new Integer(62));
	    		newLogPagesVector = new Vector(logPages);
	    		Collections.sort(newLogPagesVector);
            	
            	// Index 0, the smallest page number, is skipped; pageCount advances only when the
            	// expected page is found, not when a repeat of the previous page is taken.
            	for (pageCount = 1; pageCount < newLogPagesVector.size() ; ){    
            		subPage = (Integer) newLogPagesVector.get(pageCount);
                    
            		// search forward for the header of the next expected page
            		do {
            			packetLength = DataFormat.getValueAsShortMoto(blobData, offset + 2);
            			// A header matches when its low six bits equal the expected page; pages 18
            			// and 2 also need a length of at most 255, so a stray byte with a larger
            			// length is passed over.
            			if ((blobData[offset] & 0x3F) == subPage &&
            				((subPage != 18 && subPage != 2) ||
            				  packetLength <= 255)){
            				pageCount++;
            				break;
            			}
            			// Pages 46, 55, 6, 23, 51 and 52 may appear again back to back: a header
            			// repeating the previous page (length under 512, or any length for 55) is
            			// decoded without moving on to the next expected page.
            			if ((logPageID == 46 ||
            	                 logPageID == 55  ||
            	                 logPageID == 6  ||
            	                 logPageID == 23  ||
            	                 logPageID == 51  ||
            	                 logPageID == 52) &&
            	                (packetLength < 512 || logPageID == 55) &&
            	                (blobData[offset] & 0x3F) == (logPageID)){
            				break;
            			}
            			offset++;
            		} while (offset < blobData.length);
            		// Running off the end before a match ends decoding.
            		if (offset >= blobData.length) break;
            		logPageID = (blobData[offset] & 0x3F);
                  	packetLength = DataFormat.getValueAsShortMoto(blobData,offset+2);
                  	// For page 60 a length over 255 keeps only its low byte; e.g. 0x0123 becomes
                  	// 0x23, which is 35, so the entry spans 39 bytes.
                  	if (logPageID == 60 &&
                  		packetLength > 255 )packetLength = packetLength & 0x00ff;
                  	nextOffset = 4 + packetLength;
                    // A page that would run past the array end is not recorded, yet offset still
                    // moves past it and ends the loop below.
                    if (offset + nextOffset <= blobData.length) {
                        // Clears the top two bits of the header byte in the caller's array, so the
                        // stored entry starts with the plain page number.
                        blobData[offset] = (byte) (blobData[offset] & 0x3F );
                        byte high = blobData[offset + 1];

                        // Page 23 whose second byte is 0xFF is skipped.
                        if (logPageID != 23   || high != -1){
                            addBlobEntry(list, blobData, offset, nextOffset,-805043967,logPageID );
                        }
                    }
                    offset = offset + nextOffset;
                    // Stops once all expected pages are matched, the last and largest expected
                    // page has been decoded, or the data is used up.
                    if ((pageCount) >= newLogPagesVector.size() || logPageID == (Integer) newLogPagesVector.lastElement()
                            || offset >= blobData.length){
                    	break;
                    }
                    // A page id of 63, the largest six-bit value, also ends decoding.
                    if ((logPageID & 0x3F) >= 63 ){
                    	break;
                    }
                }
            }
        } catch ( Exception e ){
            
        }
    }

}
