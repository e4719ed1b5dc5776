/*
 * Turns a raw field value into display text by looking it up in the match list stored under an
 * entry id. getMatchListEntry parses the value as decimal, or as hex when it ends in 'h'. It
 * compares the number against each list value, either through a mask or by exact equality, and
 * falls back to the first default-type entry when nothing matches. It clears the text when the
 * caller's ACLs do not cover the matched ACL. Along the way it routes the field-formatting tag to
 * the event or to the caller's array and can mark the event irrelevant. String-ACL lists go to
 * matchStringAcl, which returns the value unchanged and only decides relevance.
 */
package town.dataserver.blobdecoder;

import java.util.HashMap;
import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.MatchListEntry;
import town.dataserver.blobdecoder.descriptor.MatchListValues;
import town.dataserver.tools.AclUtils;

/**
* The MatchList class holds methods for preprocessing the data and
* retrieving the match list entries.
*/


public class MatchList {

    /** Module name. */ public static String MODULE_NAME  = "Match";

    /**
     * Entry types of a match list value. Types 1, 3 and 5 compare through a mask (isMasked). Types
     * 2 to 5 are defaults (isDefaultType). Types 4 and 5 also append the raw or masked value to
     * the default text.
     */
    public static final byte ENTRY_TYPE_NOT_SET         = (byte)-1;
    public static final byte STANDARD                   = 0;
    public static final byte STANDARD_MASK              = 1;
    public static final byte DEFAULT                    = 2;
    public static final byte DEFAULT_MASK               = 3;
    public static final byte DEFAULT_DISPLAY            = 4;
    public static final byte DEFAULT_DISPLAY_MASK       = 5;

    public static final byte STRING_ACL_VALIDITY        = 6;


    /**
    * This method performs a match list lookup for one value.
    * The match list with the given id is looked up in the list of match lists. If there is
    * such a list and some values in it match the value passed, the match description
    * is returned.
    *
    *
    * @param int entryId
    * @param String byteValue
    * @param HashMap matchLists
    * @param int[] userAcls
    * @param e
    * @param int[] fieldFormattingData
    *
    * @return String matchTag
    */

    public static String getMatchListEntry(int entryId, String byteValue,
                                           HashMap matchLists, int[] userAcls, Event e, int[] fieldFormattingData){
        // A null map, an unknown id or null userAcls each return null before parsing. The userAcls
        // check comes first, so a string-ACL list also yields null when userAcls is null.
        if(matchLists == null)
            return null;

        //init state is default
        int fieldFormattingTag = 0;
        // 255 is the ACL tested against userAcls when no entry matches and no default exists.
        int actualAcl = 255;

        MatchListEntry me =
            (MatchListEntry)matchLists.get(new Integer(entryId));

        if(me == null){
            return null;
        }

        if(userAcls == null)
            return null;

        if(me.getMatchListHeader().isStringACLMatchList){
        	return matchStringAcl(me, byteValue, e);
        }

        // byteValue must not be null. The number stays -1 when parsing fails. Examples: "1Fh"
        // parses the text before the first 'h' as hex, giving 31; "10" gives 10; "12x" leaves -1.
        long longValue = -1;
        try{
	        if(byteValue.toLowerCase().endsWith("h"))
	        	longValue = Long.parseLong(byteValue.substring(0,byteValue.toLowerCase().indexOf("h")), 16);
	        else
	        	longValue = Long.parseLong(byteValue, 10);
        } catch (NumberFormatException nfe){}

        StringBuffer actualMatchListTag = new StringBuffer();
        MatchListValues defaultEntryValues = null;


        LinkedList values = me.getValuesList();
        if(values != null){
            // The exact-compare branch below has no default-type check, so a DEFAULT or
            // DEFAULT_DISPLAY entry whose value equals the input matches there like a standard
            // entry.
            defaultEntryValues = findDefaultValues(values);
            for(int i = 0; i < values.size(); i++){

                MatchListValues mav = (MatchListValues)values.get(i);
                if(isMasked(mav.getEntryType())){
                    long mask = mav.getValueMask();
                    // Masks and values stored as signed 32-bit numbers are moved into the unsigned
                    // range. For example, a mask of -256 becomes 4294967040 (0xFFFFFF00).
                    if(mask < 0)
                        mask += 4294967296L;
                    long val = mav.getValue();
                    if(val < 0)
                        val += 4294967296L;

                    // Masked matches do not stop the loop. Every matching entry appends its
                    // description with a section-sign separator, and the last match's ACL and
                    // formatting tag win. For example, input 3 against masks 1→1 and 2→2 gives
                    // "A§B".
                    if(((longValue & mask) == val) && !isDefaultType(mav.getEntryType())){
                        actualAcl = mav.getAcl();

                        if(me.getMatchListHeader().isFieldFormattingValidForAllColumns() && e != null){
                            e.fieldFormattingTag = mav.getFieldFormattingTag();
                        }else{
                            fieldFormattingTag = mav.getFieldFormattingTag();
                        }
                        if(actualMatchListTag.length() != 0){
                            actualMatchListTag.append("\u00a7" + mav.getValueDescription());
                        }
                        else{
                            actualMatchListTag.append(mav.getValueDescription());
                        }
                    }
                }else{
                    long storedValue = mav.getValue();
                    // A negative stored value also matches its widened 32-, 16- or 8-bit form. For
                    // example, a stored -2 matches 4294967294, 65534 or 254.
                    if(( longValue == storedValue) ||
                    		( ((storedValue < 0) && (longValue == storedValue + 4294967296L)) ||
                    		  ((storedValue < 0) && (longValue == storedValue + 65536L)) ||
                    		  ((storedValue < 0) && (longValue == storedValue + 256L))
                    		)){
                        actualMatchListTag.append(mav.getValueDescription());
                        actualAcl = mav.getAcl();

                        if(me.getMatchListHeader().isFieldFormattingValidForAllColumns() && e != null){
                            e.fieldFormattingTag = mav.getFieldFormattingTag();
                        }else{
                            fieldFormattingTag = mav.getFieldFormattingTag();
                        }

                        // The first exact match ends the loop. Its description is appended with no
                        // separator after any masked texts already collected.
                        break;
                    }
                }
            }

            // If the user lacks the matched ACL, the text is emptied so that the default entry
            // below takes over.
            if(!AclUtils.hasAcl(actualAcl, userAcls)){
                 actualMatchListTag = new StringBuffer();
            }

            // The default text is trimmed. Display types then add a space and the raw value, or
            // the masked value for masked types. For example, mask 0xF0 with "3Ah" gives " 30",
            // and with "58" it gives " 48".
            if(actualMatchListTag.length() == 0 &&
               defaultEntryValues != null){
                actualMatchListTag.append(defaultEntryValues.getValueDescription().trim());
                actualAcl = defaultEntryValues.getAcl();

                if(me.getMatchListHeader().isFieldFormattingValidForAllColumns() &&
                        e != null){
                     e.fieldFormattingTag = defaultEntryValues.getFieldFormattingTag();
                 }else{
                     fieldFormattingTag = defaultEntryValues.getFieldFormattingTag();
                 }

                if(isDefaultDisplayType(defaultEntryValues.getEntryType())){
                    if(isMasked(defaultEntryValues.getEntryType())){
                    	if(byteValue.toLowerCase().endsWith("h"))
                    		actualMatchListTag.append(" " + Long.toHexString(longValue & defaultEntryValues.getValueMask()));
                    	else
                    		actualMatchListTag.append(" " + (longValue & defaultEntryValues.getValueMask()));
                    }
                    else
                        actualMatchListTag.append(" " + byteValue);
                }
            }

            // This second check covers the default's ACL. Failing it returns an empty string, not
            // null.
            if(!AclUtils.hasAcl(actualAcl, userAcls)){
                 actualMatchListTag = new StringBuffer();
            }

            if(e != null){
            	// Relevance is judged against the event's own ACLs, not the caller's userAcls, and
            	// only when the list has ACLs enabled.
            	if(me.getMatchListHeader().getAclEnabled() && !AclUtils.hasAcl(actualAcl, e.userAcls)){
            		//set to false to disable all event output
            		e.relevant = Boolean.FALSE;
            	}
            }

            // The array works as an output slot. Element 0 is written only when the tag is
            // non-zero and was not routed to the event.
            if(fieldFormattingData != null)
                if(fieldFormattingData.length > 0 && fieldFormattingTag != 0)
                    fieldFormattingData[0] = fieldFormattingTag;

            return actualMatchListTag.toString();

        }else{
            // null is returned only when the entry has no value list. Otherwise the result is a
            // string, possibly empty.
            return null;
        }

    }//end method


    /**
     * e, a non-null value list and a default-type entry are all required, because each is
     * dereferenced before any check. fieldFormattingData and the caller's userAcls play no part
     * here.
     */
    private static String matchStringAcl(MatchListEntry me, String byteValue, final Event e) {

    	//string acl match list: the value is always displayed as is, matching only decides relevance
        LinkedList values = me.getValuesList();
        MatchListValues defaultEntryValues = findDefaultValues(values);
        //if the default entry's acl is among the event's acls the value is always ok
        boolean irrelevantAcl = false;
        // If any of the event's ACLs equals the default entry's ACL, the value is returned at once
        // and relevance is left untouched.
        for(int z = 0; z < e.userAcls.length; z++ ){
        	if(e.userAcls[z] == defaultEntryValues.getAcl()){
        		irrelevantAcl = true;
        		break;
        	}
        }

        if(irrelevantAcl){
        	return String.valueOf(byteValue);
        }

        boolean matchFound = false;
        if(values != null){
        	for(int i = 0; i < values.size(); i++){
        		MatchListValues mavloop = (MatchListValues)values.get(i);
        		// Each description is compared with the raw text, ignoring case. The first hit may
        		// set the event's formatting tag and marks the event irrelevant when ACLs are
        		// enabled and the event lacks that entry's ACL.
        		if(byteValue.equalsIgnoreCase(mavloop.getValueDescription()) ){
                         if(me.getMatchListHeader().isFieldFormattingValidForAllColumns()){
                             e.fieldFormattingTag = mavloop.getFieldFormattingTag();
                         }
                         matchFound = true;
                         if(e != null && me.getMatchListHeader().getAclEnabled() && !AclUtils.hasAcl(mavloop.getAcl(), e.userAcls)){
                             e.relevant = Boolean.FALSE;
                         }
                         break; //jump out of loop this value was found
        		}
        	}
        } else {
        	//valuelist is empty
        	//out this event cause there was none!
        	e.relevant = Boolean.FALSE;
        }

        // With no matching description the event is marked irrelevant. Either way the returned
        // text is byteValue unchanged.
        if(!matchFound){
        	//value not found: set event irrelevant
    		e.relevant = Boolean.FALSE;
        }
        return String.valueOf(byteValue);
	}//end method

	public static boolean isMasked(int entryType) {
		if ((entryType != MatchList.STANDARD_MASK) &&
	            (entryType != MatchList.DEFAULT_MASK) &&
	            (entryType != MatchList.DEFAULT_DISPLAY_MASK)) {
	            return false;
	        }
	        return true;
	}

	private static boolean isDefaultType(int entryType){
        boolean result = true;

        if((entryType != MatchList.DEFAULT) &&
            (entryType != MatchList.DEFAULT_MASK) &&
            (entryType != MatchList.DEFAULT_DISPLAY) &&
            (entryType != MatchList.DEFAULT_DISPLAY_MASK)
            ){
            result = false;
        }

        return result;
    }


    private static boolean isDefaultDisplayType(int entryType){
        boolean result = true;

        if((entryType != MatchList.DEFAULT_DISPLAY) &&
            (entryType != MatchList.DEFAULT_DISPLAY_MASK)
            ){
            result = false;
        }

        return result;
    }

    /**
     * Returns the first default-type entry in list order, or null when there is none. entryValues
     * must not be null.
     */
    private static MatchListValues findDefaultValues(LinkedList entryValues){
        MatchListValues result = null;
        for(int i = 0; i < entryValues.size(); i++){
            MatchListValues mav = (MatchListValues)entryValues.get(i);
            if(MatchList.isDefaultType(mav.getEntryType())){
                result = mav;
                break;
            }
        }
        return result;
    }


}
