/*
 * Decodes dumps of another layout. It reads a dump time at byte 252 before the shared
 * preprocessing, walks chunk chains 40 bytes past a list offset, and builds device records from a
 * table of page descriptions taken from the lookup table under KEY1=_kSTALOG. The device walk
 * steps through the data by each table entry's size, checks the page's own reported length against
 * it, and records each page with an id derived from its header. Exceptions end each walk quietly,
 * keeping the entries already added.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Pattern;

import town.dataserver.tools.DataFormat;

public class Gen4LogDecoder extends BaseLogDecoder{

	private final String MODULE_NAME = "DumpDecoder3580Gen4";  
    
  
    /**
     * This form leaves lookupTable and decodedEntries unset; addDeviceRecords then fetches a table
     * itself.
     */
    Gen4LogDecoder(Blob blob) {
        super(blob);
        nameOffset = 76;
    }
    
    /**
     * Gen5LogDecoder builds this with its own table and a fresh vector, keeping this parser's sub
     * entries apart from its own.
     */
    Gen4LogDecoder(Blob blob, BlobDirectory lookupTable, Vector entries) {
        super(blob);
        nameOffset = 76;
        this.lookupTable = lookupTable;
        this.decodedEntries = entries;
    }
    
    @Override
    void preprocessDump(byte[] blobData){
    	
    	// The four-byte value at 252 is kept as timeOffset only inside the fixed window; anything
    	// smaller or larger, including 0, leaves timeOffset at 0.
    	if ((timeOffset = DataFormat.getValueAsIntMoto(blobData,252)) < 1103760000 || timeOffset > 1576800000)timeOffset = 0;
    	
    	System.out.println("Dump Time" + DataFormat.getValueAsTimeSince1970(blobData, 252, 0)); 
    	
    	// timeOffset is set before the base preprocessing runs.
    	super.preprocessDump(blobData);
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
            do {
                length = DataFormat.getValueAsShortMoto(blobData, offset);
                chunkId = DataFormat.getValueAsShortMoto(blobData, offset + 4);
                chunkStep = DataFormat.getValueAsShortMoto(blobData,
                        offset + 12);

                // Returns after the first chunk with id 513, so at most one such entry is added.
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

                // Clamps the length to the bytes left in the array; both chunk 269 entries below
                // use this clamped length.
                if (offset + length > blobData.length)
                    length = blobData.length - offset ;
                addBlobEntry(list, blobData, offset, length ,
                        - 1073544959, chunkId);
                
                // For chunk 269 the entry with id 4 keeps the full chunk length. Entry 7 starts
                // 552 bytes in, with the length reduced by the same 552.
                if (chunkId == 269) {
                    addBlobEntry(list, blobData, offset, length , - 1073610495, 4);
                    addBlobEntry(list, blobData, offset + 552, length - 552, - 1073610495, 7);
                }               

                offset += chunkStep;
            } while (offset < blobData.length && length != 0
                    && chunkStep != 0);
        } catch (Exception e) {

        }

    }

    
    
    @Override
    void addDeviceRecords(LinkedList list, byte[] rawData) {
        // The caller's table, possibly null, is saved so that a table fetched below is used only
        // for this call.
        BlobDirectory passedTable = lookupTable;
        try {
            
            int offset = 40;
            int lastPage = 0;
            int subPage = 0;
            
            if (lookupTable == null){
            	
            	lookupTable = getLookupTable();
            }

            // Each string describes one page, space separated, with its byte size in the second
            // field; entry 0 is passed over by the loop.
            String[] logPageTable = lookupTable.getEntries("KEY1=_kSTALOG");

           
            String logPageString = null;
            int length = 0;

            if (logPageTable != null && logPageTable.length > 0) { 
            	
            	// check for flag byte that must be 0
            	if (rawData[offset] != 0)return;
            	
            	// Stops at the end of the table, at a null entry, or once offset passes the end of
            	// the data.
            	for (int i = 1 ; i < logPageTable.length && offset < rawData.length; i++) {
            		
                	logPageString = logPageTable[i];
                	if (logPageString == null)break;
                	String [] fields = Pattern.compile("[\\s]+").split(logPageString);
                	// The table size includes the 4-byte page header, as the search below compares
                	// it with the reported length plus 4.
                	Integer pageLength = Integer.valueOf(fields[1]);
                	// Entries starting with -1 and ending with -T have no page to record; their
                	// size is skipped over.
                	if (logPageString.endsWith("-T") && logPageString.startsWith("-1") ){
                		offset += pageLength;
                		continue;
                	}
            		
            		lastPage = rawData[offset] & 0x3F;
            		subPage = rawData[offset + 1] & 0x3F ;
            		
            		// A 0 header outside the supported-pages entry means the data is out of step:
            		// the search moves forward one byte at a time until the reported length plus 4
            		// equals the table size. The first position tested is one past the current
            		// one.
            		if ((logPageString.indexOf("LOG_SUPPORTED_LOG_PAGES") == -1) && 
            				 ( lastPage == 0)){
            			do{
            				offset++;
            				length = DataFormat.getValueAsShortMoto(rawData,offset + 2) + 4;
            			}while (length != pageLength && offset + 2 < rawData.length);
            			
            		}
            		            		

        			// The reported length is payload only; e.g. a table size of 20 with a reported
        			// 30 is cut to 16 with a warning, while a table size of 4 or less ends
        			// decoding with an error.
        			length = DataFormat.getValueAsShortMoto(rawData,offset + 2) ;
        			
        			if (length > pageLength){
        				String errorString;
        				errorString = "Log Sense part of Dump corrupted of page:" + Integer.toHexString(lastPage)
        								+ " - reportedSize:" + length + " Actual length:" + pageLength ;
        				if ( pageLength > 4){
        					length = pageLength - 4;
        					errorString += " data recovered with actual length";
        					recordEvent(DecoderConstants.CATEGORY_CORRUPT_DATA,DecoderConstants.SEVERITY_WARNING,errorString);
        					System.err.println(errorString);
        				}
        				else{
        					errorString += " parsing ended";
        					recordEvent(DecoderConstants.CATEGORY_CORRUPT_DATA,DecoderConstants.SEVERITY_ERROR,errorString);
        					System.err.println(errorString);
        					break;
        				}
        			}
            		
            		// Masks the header byte in the caller's array to the six-bit page number.
            		rawData[offset] &= 0x3F;
                    // Entries naming LOG_VOLUME_STATISTICS_FF add nothing, but offset still moves
                    // past them.
                    if (logPageString.indexOf("LOG_VOLUME_STATISTICS_FF") == -1 ) {
                        // The ADI supported-pages entry gets id 256; pages 18 and 19 are never
                        // recorded, and page 0 only when it is the first table entry walked.
                        if ((logPageString.indexOf("LOG_SUPPORTED_LOG_PAGES_ADI") != -1 ) )
                                addBlobEntry(list, rawData, offset, length + 4 , - 805043967 ,
                                        256 );
                        else if ( (lastPage != 18 ) &&
                        		(lastPage != 19 ) &&
                        		(i > 1 || lastPage != 0 ) ){
                            // Page 62 with subpage 60 gets id 62 * 256 + 60, which is 15932; every
                            // other page uses its page number.
                            if ((lastPage == 62 ) &&
                            	(subPage == 60 ))
                            	addBlobEntry(list, rawData, offset, length + 4 , - 805043967 , lastPage * 256 + subPage);
                            else addBlobEntry(list, rawData, offset, length + 4 , - 805043967 , lastPage);
                        }
                    }
                    // Offset advances by the table size, not the reported length, so a damaged
                    // length cannot shift the pages that follow.
                    offset += pageLength;
                }
            }
        } catch (Exception e) {

        }
        // Restored even after an exception, since the catch above swallows it.
        lookupTable = passedTable;
    }
    
  
    
}
