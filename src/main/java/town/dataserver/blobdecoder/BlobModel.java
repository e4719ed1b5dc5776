package town.dataserver.blobdecoder;

import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.ConditionDescriptor;
import town.dataserver.blobdecoder.descriptor.ElementDescriptor;
import town.dataserver.tools.ValueComparator;

/**
 * Checks groups of conditions against a blob. getEntryTags returns the entry tags of the groups
 * that passed.
 */
public class BlobModel {


    private static String MODULE_NAME = "MODEL";

    //defines the groups that needs to hold or to hold and make decissions from
    private LinkedList groups;
    //the blob this model works on
    private Blob blob;
    private LinkedList entryTags = new LinkedList();

    //a combined unit of conditions, modelEntry contains state result and type
    private LinkedList conditionStates = new LinkedList();

    /**
     * Evaluation runs inside the constructor, so blob and groups must be complete before
     * construction.
     */
    public BlobModel(Blob blob, LinkedList groups){
        this.blob = blob;
        this.groups = groups;
        //start to evaluate the model with this blob
        evaluateGroups();
    }

    private void evaluateGroups(){
        if(groups == null){
            return;
        }
        for(int i = 0; i < groups.size(); i++){
            //read conditions from this group
            ElementDescriptor ed = (ElementDescriptor)groups.get(i);
            LinkedList conditions = ed.getValuesList();
            //loop through these conditions and store the result
            for(int j = 0; j < conditions.size(); j++){
                ConditionDescriptor cond = (ConditionDescriptor)conditions.get(j);
                boolean conditionFound = false;
                boolean conditionOk = false;
                // Only true conditions are stored. A false condition drops out of the group
                // instead of counting as false in the combination.
                Event e = findEvent(cond);
                if(e != null){
                    //check condition
                    if(!conditionFound){
                        conditionOk = checkCondition(e, cond);
                        //if result is positive check next model entry
                        if(conditionOk){
                            //add result
                            conditionStates.add(new ModelEntry(this, conditionOk, cond.getOperator()));
                        }
                    }
                }
            }
            //evaluate conditions in group
            if(evaluateGroup()){
                entryTags.add(new Integer(ed.getElementHeader().getEntryTag()));
            }
            //restore entry list
            conditionStates = new LinkedList();
        }
    }



    private Event findEvent(ConditionDescriptor condition){
        Event result = null;
        //find event class
        if(condition.getBlobElementName().length() != 0){ //use event name
            // Condition event indexes are 1-based. Name lookups shift them to 0-based, while id
            // lookups pass them on unchanged.
            result = blob.getEventByNameAndIndex(condition.getBlobElementName().trim(), condition.getTreeIndex() - 1, "event", 0, null);
        }else{ //use id, version and index
		    // Id 0 with no name means the condition has no event.
		    if(condition.getBlobId() == 0){
		        return null;
		    }

		    result =
		        blob.getEventByIdAndVersion(condition.getBlobId(),
		                                    condition.getBlobVersion(),
		                                    condition.getTreeIndex());
        }

        if(result == null)
            return result;

        // Events are decoded lazily, the first time a condition needs their fields.
        if(result.getEventDataList() == null){
        	blob.decoder.decodeEvent(result);
        }

        return result;
    }

    /**
     * Checks the condition against the value of the named field in the event.
     * @param e
     * @param c
     * @return true if the condition is met
     */
    private boolean checkCondition(Event e, ConditionDescriptor c){
        boolean result = false;

        EventElement ee = e.getEventElementByName(c.getFieldName());
        if(ee != null){
                // The value index is also 1-based. An index past the stored values gives null, and
                // the condition fails.
                String stringValue = ee.getValue(c.getValueIndex() - 1);
                if(stringValue != null){
                    if(ValueComparator.matches(c.getCompareValue(), stringValue)){
                        result = true;
                    }
                }
        }

        return result;
    }

    /**
     * evaluateGroup
     * An empty group fails, a single stored condition passes, otherwise
     * the stored conditions are combined.
     */
    private boolean evaluateGroup(){
        boolean result = true;
        if(conditionStates.isEmpty()){
            result = false;
        } else if(conditionStates.size() < 2){
            result = true;
        } else {
            result = combineStates(countGroupEnds());
        }
        return result;
    }

    // counts the entries of type 3 (and then or)
    private int countGroupEnds(){
        int result = 0;
        for(int i = 0; i < conditionStates.size(); i++){
            if(((ModelEntry)conditionStates.get(i)).getType() == 3){
                result++;
            }
        }
        return result;
    }

    // ands the states within each part, type 3 ends a part, an entry after type 5 is negated;
    // the parts are then or-ed
    private boolean combineStates(int andThenOrCount){
        boolean result = true;
        byte previousType = 0;

        // One slot per type-3 entry plus the trailing part. For example, types 1,3,1 combine as
        // (s0 and s1) or s2.
        boolean[] states = new boolean[andThenOrCount + 1];
        int index = 0;
        ModelEntry me;
        //booleanSum for result
        for(int i = 0; i < conditionStates.size(); i++){
            me = (ModelEntry)conditionStates.get(i);
            // Negation applies to the entry that follows a type-5 entry.
            if(previousType == 5){
                result = (result&(!me.getState()));
            }else{
                result = (result&me.getState());
            }
            previousType = me.getType();
        //or every combined conditions
            if(me.getType() == 3){
                states[index] = result;
                index++;
                result = true;
            }
            //and set last entry to next element
            if(i == conditionStates.size()-1){
                states[index] = result;
            }
        }
        if(states.length > 0){
            result = states[0];
        }

        for(int k = 1; k < states.length; k++){
            result = result | states[k];
        }

        return result;
    }

    /**
     * Returns null, not an empty array, when no group passed.
     */
    public int[] getEntryTags(){
        if(entryTags.isEmpty()){
            return null;
        }else{
            int[] result = new int[entryTags.size()];
            for(int i = 0; i < result.length; i++){
                result[i] = ((Integer)entryTags.get(i)).intValue();
            }
            return result;
        }
    }

}
