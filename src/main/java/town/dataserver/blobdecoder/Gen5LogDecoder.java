/*
 * Decodes dumps with nameOffset 112 whose chunks start 106 bytes past a list offset. The chunk
 * walkers match the Gen3 and Gen4 decoders, except that every chunk with id 513 is kept. Device
 * records are built twice: once by a Gen4LogDecoder and once by buildSubListFromLogSense, which is
 * retried with a wider pad-byte search when the first pass fails. The copy that ends up larger,
 * Gen4 winning ties, replaces the caller's list, together with the sub entries of the parser that
 * built it. The log sense parser expects pages in sorted order, lets some pages repeat or be
 * absent, and masks page headers in the caller's array.
 */
package town.dataserver.blobdecoder;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

import town.dataserver.tools.DataFormat;

public class Gen5LogDecoder extends BaseLogDecoder {

    private final String MODULE_NAME = "DumpDecoder3580Gen5";
    
    /**
     * How many bytes buildSubListFromLogSense searches for each page header: the short count
     * first, the long one on retry.
     */
    static final int SHORT_PAD_BYTES = 10;
    static final int LONG_PAD_BYTES = 400;

    Gen5LogDecoder(Blob blob) {
        super(blob);
        nameOffset = 112;
    }

    Gen5LogDecoder(Blob blob, BlobDirectory lookupTable, Vector entries) {
        super(blob);
        nameOffset = 112;
        this.lookupTable = lookupTable;
        this.decodedEntries = entries;
    }

    @Override
    void preprocessDump(byte[] blobData) {

        // Same window check on the time at byte 252 as in Gen4LogDecoder; out-of-range values
        // leave timeOffset at 0 before the base preprocessing.
        if ((timeOffset = DataFormat.getValueAsIntMoto(blobData, 252)) < 1103760000
                || timeOffset > 1576800000)
            timeOffset = 0;

        System.out.println("Dump Time"
                + DataFormat.getValueAsTimeSince1970(blobData, 252, 0));

        super.preprocessDump(blobData);
    }

    @Override
    void addVpdEntries(LinkedList list, byte[] blobData, int listOffset) {

        int length = 0;
        int offset = 0;
        int chunkId = 0;
        int chunkStep = 0;
        try {
            // chunks start 106 bytes into the list
            offset += listOffset + 106;
            do {
                length = DataFormat.getValueAsShortMoto(blobData, offset);
                chunkId = DataFormat.getValueAsShortMoto(blobData, offset + 4);
                chunkStep = DataFormat.getValueAsShortMoto(blobData,
                        offset + 12);

                // Unlike the Gen3 and Gen4 walks, this one does not return at chunk 513, so every
                // such chunk is recorded.
                if (chunkId == 513)
                    addBlobEntry(list, blobData, offset, length, -1073544703,
                            chunkId);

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
            // chunks start 106 bytes into the list
            offset += listOffset + 106;
            do {
                length = DataFormat.getValueAsShortMoto(blobData, offset);
                chunkId = DataFormat.getValueAsShortMoto(blobData, offset + 4);
                chunkStep = DataFormat.getValueAsShortMoto(blobData,
                        offset + 12);

                // Clamps the length to the bytes left, so entries 4 and 7 below also use the
                // clamped length.
                if (offset + length > blobData.length)
                    length = blobData.length - offset;
                addBlobEntry(list, blobData, offset, length, -1073544959,
                        chunkId);

                if (chunkId == 269) {
                    addBlobEntry(list, blobData, offset, length, -1073610495,
                            4);
                    // Entry 7 starts 542 bytes into chunk 269, with the length reduced by the
                    // same 542.
                    addBlobEntry(list, blobData, offset + 542, length - 542,
                            -1073610495, 7);
                }

                offset += chunkStep;
            } while (offset < blobData.length && length != 0
                    && chunkStep != 0);
        } catch (Exception e) {
        }
    }

    @Override
    void addDeviceRecords(LinkedList list, byte[] blobData) {
        // Passed to the Gen4 parser as its table.
        BlobDirectory dirTable = getLookupTable();

        // Sub entries held before this call; the chosen parser's entries are appended to it, and
        // it becomes decodedEntries at the end.
        Vector subEntries = getSubEntries();

        // Starts empty so it holds only what the Gen5 attempts add.
        decodedEntries = new Vector();
        // Try Gen4 Log Decode parser first to see what it builds
        Gen4LogDecoder parser = new Gen4LogDecoder(blob, dirTable, new Vector());
        // Both parsers work on copies of the incoming list, so their sizes below include any
        // entries the list already held, and the caller's list is untouched until one is chosen.
        LinkedList L4 = new LinkedList(list);
        parser.addDeviceRecords(L4, blobData);

        // Now try Gen5 Log Decode parsing and see what it builds
        LinkedList L5 = new LinkedList(list);
        // A false result means not every expected page was found; the partial list L5 is kept
        // unless the retry succeeds.
        if (buildSubListFromLogSense(L5, blobData, SHORT_PAD_BYTES) == false) {
        	LinkedList L5Retry = new LinkedList(list);
            // Cleared before the retry so sub entries from the failed short attempt do not join
            // the retry's result. If the retry fails too, the short attempt's list is kept, and so
            // are its sub entries.
            Vector shortEntries = decodedEntries;
            decodedEntries = new Vector();
            recordEvent(DecoderConstants.CATEGORY_LOG_SENSE_DECODE,
     			   DecoderConstants.SEVERITY_WARNING,
     			   "  Log Sense decoding with Pad Bytes " + SHORT_PAD_BYTES + 
     			   "failed");

        	// The retry searches up to 400 bytes for each page header, allowing more filler bytes
        	// between pages.
        	if (buildSubListFromLogSense(L5Retry, blobData, LONG_PAD_BYTES) == true){
        		
        		System.err.println("buildSubListFromLogSenseLTO5 with retry with " + 
        				LONG_PAD_BYTES + " Pad bytes" );
        		recordEvent(DecoderConstants.CATEGORY_LOG_SENSE_DECODE,
        				DecoderConstants.SEVERITY_INFO,
        				"  Log Sense decoding retry with " + LONG_PAD_BYTES + " Pad Bytes passes");
        		// Only a passing retry replaces L5; its sub entries are the ones now in
        		// decodedEntries.
        		L5.clear();
        		L5.addAll(L5Retry);
        		
        	}
        	else{
        		// Both attempts failed, so the short attempt's sub entries are restored to match
        		// L5.
        		decodedEntries = shortEntries;
        		recordEvent(DecoderConstants.CATEGORY_LOG_SENSE_DECODE,
        				DecoderConstants.SEVERITY_ERROR,
        				"  Log Sense decoding retry with " + LONG_PAD_BYTES + " Pad Bytes failed");

        		
        	}
        }

        // Now decide which dataset to use and throw the rest away.
        if (L4 == null || L4.size() == 0) {
            // Gen4 is used only when L4 is non-empty and at least as large as L5; e.g. 14 entries
            // against 14 picks Gen4, and 13 against 14 picks Gen5. If L4 is empty, L5 is taken as
            // it is.
            list.clear();
            list.addAll(L5);
            subEntries.addAll(decodedEntries);
        } else if (L5 == null || L5.size() == 0) {
            // Gen5 produced nothing, so Gen4's result is used and a warning records the counts.
            list.clear();
            list.addAll(L4);
            subEntries.addAll(parser.getSubEntries());
            recordEvent(DecoderConstants.CATEGORY_LOG_SENSE_DECODE,
			   DecoderConstants.SEVERITY_WARNING,
			   " Log Sense using alternate decoder " + L4.size() + " vs. "
			   + 0);

        } else if (L4.size() >= L5.size()) {
            list.clear();
            list.addAll(L4);
            recordEvent(DecoderConstants.CATEGORY_LOG_SENSE_DECODE,
			   DecoderConstants.SEVERITY_WARNING,
			   " Log Sense using alternate decoder " + L4.size() + " vs. "
			   + L5.size());

            subEntries.addAll(parser.getSubEntries());
        } else {            
            // Gen5 built more entries, so its list and sub entries win.
            list.clear();
            list.addAll(L5);
            subEntries.addAll(decodedEntries);
        }

        // Now the earlier sub entries plus those of the chosen parser.
        decodedEntries = subEntries;
    }

    /**
     * Returns true only when every sorted expected page after the first has been matched; on
     * false, a partial list is still left in list. Masks header bytes in blobData and records an
     * event for a missing page.
     */
    boolean buildSubListFromLogSense(LinkedList list, byte[] blobData,
            int padByteParseCount) {

        int packetLength = 0;
        int subPage = 0;
        int pageCount = 0;
        int lastPage = 0;
        HashSet logPages;
        // Pages that may appear several times in a row: matching one does not advance to the next
        // expected page, so it is searched for again.
        HashSet ffLogPages = new HashSet();
        HashSet secondaryLogPages = new HashSet();
        Vector newLogPagesVector = null;
        ffLogPages.add(new Integer(6));
        ffLogPages.add(new Integer(23));
        ffLogPages.add(new Integer(46));
        ffLogPages.add(new Integer(51));
        ffLogPages.add(new Integer(52));
        ffLogPages.add(new Integer(55));
        ffLogPages.add(new Integer(56));
        ffLogPages.add(new Integer(57));
        ffLogPages.add(new Integer(59));
        ffLogPages.add(new Integer(60));
        
        // Pages that may be absent: when one is expected, a header for a later expected page is
        // accepted in its place.
        secondaryLogPages.add(new Integer(55));
        secondaryLogPages.add(new Integer(58));
        

        try {

            // The page list again starts at byte 40, and the data must begin with a 0 byte;
            // otherwise nothing is added and false is returned.
            int offset = 40;
            int nextOffset = 0;
            boolean testPageFound = false;

            logPages = new HashSet();

            // check for flag byte that must be 0
            if (blobData[offset] == 0x00) {

                // The first entry is this 4-byte header plus its payload, with id 0; the payload
                // bytes are the expected page numbers.
                nextOffset = DataFormat.getValueAsShortMoto(blobData,
                        offset + 2) + 4;
                addBlobEntry(list, blobData, offset, nextOffset, -805043967,
                        lastPage);
                for (int i = 4; i < nextOffset; i++) {
                    logPages.add(new Integer(blobData[offset + i]));
                }
                offset += nextOffset;

                // Same search as in Gen3LogDecoder for a second page list within SHORT_PAD_BYTES
                // bytes; it is recorded with id 256.
                for (int i = 0; i < SHORT_PAD_BYTES; i++) {
                    if (blobData[offset + i] == 0x00
                            && blobData[offset + 3 + i] <= 0x05
                            && blobData[offset + 3 + i] > 0x00
                            && blobData[offset + 5 + i] == 17) {

                        offset += i;
                        nextOffset = blobData[offset + 3] + 4;
                        addBlobEntry(list, blobData, offset, nextOffset,
                                -805043967, 256);
                        for (i = 4; i < nextOffset; i++) {
                            logPages.add(new Integer(blobData[offset + i]));
                        }
                        offset += nextOffset;
                        break;

                    }
                }
                // Pages 58 and 62 are always expected, whether or not the page list names them.
                if (!logPages.contains(new Integer(58))) {
                    logPages.add(new Integer(58));
                }
                logPages.add(new Integer(62));
                newLogPagesVector = new Vector(logPages);
                Collections.sort(newLogPagesVector);

// pageCount indexes the sorted expected pages from 1; the loop ends when all are matched, the
// success case checked at the end, or when the data is used up.
SubPageLocater: for (pageCount = 1;
                        offset < blobData.length
                                && pageCount < newLogPagesVector.size();) {
                	
                    subPage = (Integer) newLogPagesVector.get(pageCount);

                    boolean pageIsFlagged = false;
                    boolean pageIsSecondary = false;
                    // Flagged and secondary status decide how pageCount moves and whether
                    // look-ahead is allowed below.
                    if (ffLogPages.contains(new Integer(subPage))) {
                        pageIsFlagged = true;
                    } 
                    if (secondaryLogPages.contains(new Integer(subPage))){
                    	pageIsSecondary = true;
                    }
                    
                    testPageFound = false;
                    int searchByte = 0; 

// Scans at most padByteParseCount bytes from the current offset for a header; on a match the loop
// breaks before its update, so offset stays on the header.
SearchByByte:        for (; searchByte < padByteParseCount && offset < blobData.length; searchByte++, offset++) {

                        lastPage = blobData[offset] & 0x3F;
                        // A byte counts as a header only if its low six bits are a nonzero page
                        // from the page list; other bytes are passed over like padding.
                        if (lastPage != 0 && logPages.contains(new Integer(lastPage))) {

                            // Expected page 60 is also satisfied by a page 62 header, whose
                            // subpage is read after the search.
                            if ((subPage == lastPage)
                                    || (subPage == 60 && lastPage == 62)) {
                                testPageFound = true;
                                // A flagged page keeps pageCount in place so the next header may
                                // repeat it.
                                if (!pageIsFlagged){
                                	pageCount++;
                                }
                                break SearchByByte;
                            } 
                            else {
                                
                                // When the expected page is secondary or flagged, later expected
                                // pages are tried; the look-ahead passes over further secondary
                                // pages but stops after the first one that is not secondary. E.g.
                                // expecting 55 with 58 and 60 next in the sorted list, a 60 header
                                // is accepted and pageCount moves to 60's index, staying there
                                // because 60 is flagged.
                                if (pageIsSecondary || pageIsFlagged) {
                                	
                                    // look ahead for a later expected page that is present instead
                                    for (int k = pageCount + 1; k < newLogPagesVector
                                            .size() && testPageFound == false; k++) {
                                        int nextPage = (Integer) newLogPagesVector
                                                .get(k);
                                        if (lastPage == nextPage
                                                || (nextPage == 60 && lastPage == 62)) {
                                            testPageFound = true;
                                            pageCount = k;
                                            // A later page that is not flagged advances pageCount
                                            // one past it, as a normal match would.
                                            if (!ffLogPages.contains(new Integer(nextPage))){
                                            	pageCount++;
                                            }
                                            break;
                                        }
                                        
                                        if (!secondaryLogPages.contains(nextPage))break;
                                    }
                                }
                           
                            }
                        }
                        if (testPageFound){
                        	break SearchByByte;
                        }
                    } 
                    // No header within the pad-byte window: the page is reported missing and
                    // parsing stops, so the method returns false.
                    if (!testPageFound){

                        recordEvent(DecoderConstants.CATEGORY_CORRUPT_DATA,
                                 DecoderConstants.SEVERITY_WARNING,
                                 "corrupted Log Sense Data missing data for Page: 0x"
                                         + Integer.toHexString(subPage));
                         System.err.println("corrupted Log Sense Data missing data for Page: 0x"
                                          + Integer.toHexString(subPage));
                        break SubPageLocater;
                    }

                    // Masks the header byte in the caller's array; the expected page number in
                    // subPage is then replaced by the header's own subpage byte.
                    blobData[offset] &= 0x3F; // Clear Mask by Log Page Pages
                    subPage = blobData[offset + 1] & 0x3F;
                    packetLength = DataFormat.getValueAsShortMoto(blobData,
                            offset + 2);
                    nextOffset = 4 + packetLength;

                    // Page 62 with subpage 60 is recorded as 15932, and only when it has payload;
                    // any other header, including 62 with another subpage, is recorded under its
                    // page number.
                    if (lastPage == 62 && subPage == 60) {
                        int logPageID = lastPage * 256 + subPage;
                        if (nextOffset > 4)
                            addBlobEntry(list, blobData, offset, nextOffset,
                                    -805043967, logPageID);
                    } else {
                        addBlobEntry(list, blobData, offset, nextOffset,
                                -805043967, lastPage);
                    }
                    // Offset moves past the 4-byte header and the payload; the next search begins
                    // right after it.
                    offset = offset + nextOffset;


                }
            }
        } catch (Exception e) {

        }

        // An exception leaves pageCount short, so it also yields false unless every page was
        // already matched.
        if (newLogPagesVector != null && pageCount == newLogPagesVector.size() )return true;
        return false;

    }

    @Override
    public void addTlvRecords(LinkedList list, byte[] blobData) {
        // TLV records for this decoder are mode page entries only.
        addModePageEntries(list, blobData);
    }
}
