package town.dataserver.blobdecoder;

import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.ConditionDescriptor;
import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.blobdecoder.descriptor.ElementDescriptor;
import town.dataserver.tools.ValueComparator;

/**
 * This class determines the appropriate element to use when the descriptor has
 * conditions
 */
public class ModelSelector {

	private static String MODULE_NAME = "GetModel";

	// LinkedList to store current elementStates
	private LinkedList conditionStates = new LinkedList();

	// All values conditions for the current descriptor
	private LinkedList valueGroups;

	// All Eventlist Events of current blob
	private LinkedList events;

	// All elements defined for the current descriptor
	LinkedList elements;

	// Elements matching current Conditions
	LinkedList matchedElements;

	int[] ACLKeyList;

	/**
	 * aclKeyList is passed on to decodeEventUntil when a control field needs decoding.
	 */
	public ModelSelector(LinkedList events, LinkedList valueGroups, LinkedList elements, int[] aclKeyList) {

		this.elements = elements;
		this.events = events;
		this.valueGroups = valueGroups;
		ACLKeyList = aclKeyList;

	}

	/**
	 * Get default element for this blob
	 */
	public DescriptorElement getDefaultElement() {

		// Picks the first element that has no active control field and model tag 0.
		if (elements == null) {
			return null;
		}

		for (int i = 0; i < elements.size(); i++) {

			DescriptorElement actualElement = (DescriptorElement) elements.get(i);

			if (!actualElement.getControlFieldActive() && actualElement.getModelTag() == 0) {
				return actualElement;
			}

		}

		return null;
	}

	/**
	 * Each value group is evaluated on its own. Elements whose model tag equals a matching group's
	 * entry tag are collected. Returns null when valueGroups is null; otherwise elements must be
	 * non-null.
	 */
	public DescriptorElement selectElement(Event blobEvent) {

		if (valueGroups == null) {
			return null;
		}

		// A lone untagged element is returned without evaluating any conditions.
		if (elements.size() == 1) {
			DescriptorElement e = (DescriptorElement) elements.getFirst();
			if (e.getModelTag() == 0) {
				return e;
			}
		}

		DescriptorElement selectedElement = null;

		matchedElements = new LinkedList();

		for (int i = 0; i < valueGroups.size(); i++) {

			ElementDescriptor ed = (ElementDescriptor) valueGroups.get(i);

			// 1. Collect all conditions and check if they are true
			LinkedList valuesList = ed.getValuesList();
			for (int c = 0; c < valuesList.size(); c++) {
				ConditionDescriptor cd = (ConditionDescriptor) valuesList.get(c);
				Event e;
				boolean conditionStateMatches = false;

				// find the Event associated to the condition
				if ((e = findEventForCondition(cd)) != null) {
					// Check if Condition matches Event 
					conditionStateMatches = conditionMatches(e, cd);
				}

				// A condition whose event cannot be found counts as false.
				ElementState es = new ElementState(this, conditionStateMatches, cd.getOperator());
				conditionStates.add(es);

			}

			// 2. Add all elements which match condition to a list 
			if (hasMatchingGroup()) {
				for (int j = 0; j < elements.size(); j++) {
					DescriptorElement actualElement = (DescriptorElement) elements.get(j);
					if (actualElement.getModelTag() == ed.getElementHeader().getEntryTag()) {
						matchedElements.add(actualElement);
					}

				}
			}

			// Reset Element states
			conditionStates = new LinkedList();

		}

		// 3. Check control field for each matched element
		if (!matchedElements.isEmpty()) {

			// This can partially decode blobEvent as a side effect.
			selectedElement = selectFromMatches(matchedElements, blobEvent);

			// The first matched element without an active control field overrides the
			// control-field match.
			for (int i = 0; i < matchedElements.size(); i++) {
				DescriptorElement actualElement = (DescriptorElement) matchedElements.get(i);

				if (!actualElement.getControlFieldActive()) {
					selectedElement = actualElement;
					break;
				}

			}
		}

		if (selectedElement == null) {
			selectedElement = getDefaultElement();
		}

		return selectedElement;
	}

	private Event findEventForCondition(ConditionDescriptor cd) {

		Event e;

		// A field name takes precedence over the ID. With no name and ID 0, the condition has no
		// event.
		if (cd.getBlobElementName().length() != 0) {
			e = findEventByName(cd.getBlobElementName().trim(), cd.getTreeIndex());
		} else {
			if (cd.getBlobId() == 0) {
				return null;
			}
			e = getEventByIdAndVersion(cd.getBlobId(), cd.getBlobVersion(), cd.getTreeIndex());
		}

		return e;

	}

	/**
	 * Find the first element which matches control field and event content
	 */
	private DescriptorElement selectFromMatches(LinkedList elements, Event eventToDecode) {
		// Returns null when no element's control field matches.
		ControlFieldMatcher controlFieldMatcher = new ControlFieldMatcher();

		// Set before decoding so decodeEventUntil works against the first matched element.
		eventToDecode.setDescElement((DescriptorElement) elements.getFirst());

		for (int i = 0; i < elements.size(); i++) {
			DescriptorElement element = (DescriptorElement) elements.get(i);
			// The event is decoded only if not yet decoded, and only up to the control field.
			if (eventToDecode.getEventDataList() == null && element.getControlFieldName().trim().length() != 0) {
				eventToDecode.decodeEventUntil(element.getControlFieldName(), ACLKeyList);
			}
			if (controlFieldMatcher.matchesControlField(element, eventToDecode))
				return element;
		}
		return null;
	}

	/**
	 * Compares the given event with the condition
	 */
	private boolean conditionMatches(Event event, ConditionDescriptor condition) {

		// The condition's value index is 1-based.
		EventElement blobElement = event.getEventElementByName(condition.getFieldName());

		if (blobElement != null) {

			String value = blobElement.getValue(condition.getValueIndex() - 1);

			if (value != null) {

				return ValueComparator.matches(condition.getCompareValue(), value);

			}

		}
		return false;
	}

	/**
	 * Based on the conditionStates linked list check if we have at least one
	 * matching condition
	 */
	private boolean hasMatchingGroup() {
		// No conditions means no match.
		if (conditionStates.isEmpty()) {
			return false;
		}

		return evaluateStates(countOrGroups());
	}

	/**
	 * Evaluate the states based on the operators (and/or ) Evaluate states of
	 * the conditions and add state to array if a new group is detected
	 */
	private boolean evaluateStates(int groupCount) {
		// Operator codes: 2 AND, 3 OR, 5 AND NOT. Each is stored on the left operand. AND binds
		// tighter: each OR closes a slot, and the slots are ORed at the end. For example, [T AND,
		// F OR, T] gives (T&F)|T = true.
		boolean tempArray[] = new boolean[groupCount + 1];

		boolean currentValue = ((ElementState) conditionStates.get(0)).getState();

		if (conditionStates.size() == 1) {
			tempArray[0] = currentValue;
		}

		byte lastOperator = ((ElementState) conditionStates.get(0)).getType();

		int arrayIndex = 0;
		for (int i = 1; i < conditionStates.size(); i++) {

			ElementState cs = (ElementState) conditionStates.get(i);

			// AND NOT operation
			if (lastOperator == 5) {
				currentValue = currentValue & !cs.getState();
			}

			// AND operation
			if (lastOperator == 2) {
				currentValue = currentValue & cs.getState();
			}

			// OR operator - save previous value and set current value
			if (lastOperator == 3) {
				tempArray[arrayIndex] = currentValue;
				arrayIndex++;
				if (i < conditionStates.size()) {
					currentValue = ((ElementState) conditionStates.get(i)).getState();
				}
			}

			lastOperator = cs.getType();

			// Set value at end of loop
			if (i == conditionStates.size() - 1) {
				tempArray[arrayIndex] = currentValue;
			}

		}

		// Final OR evaluation
		if (tempArray.length > 0) {
			currentValue = tempArray[0];
		}
		for (int i = 1; i < tempArray.length; i++) {

			currentValue = currentValue | tempArray[i];
		}

		return currentValue;
	}

	/**
	 * Count the OR operators, i.e. the number of additional condition groups
	 * 
	 * @return number of groups
	 */
	private int countOrGroups() {
		// Counts every state typed 3, including the last one. The spare slot stays false, which
		// does not change the OR.
		int groups = 0;
		for (int i = 0; i < conditionStates.size(); i++) {
			ElementState cs = (ElementState) conditionStates.get(i);
			if (cs.getType() == 3) {
				groups += 1;
			}
		}

		return groups;
	}

	/**
	 * Find the tree-th event with the given name
	 */
	private Event findEventByName(String name, int tree) {

		if (events == null){
			return null;
		}

		// tree is 1-based; 0 or less never matches. Names are compared trimmed and
		// case-insensitively.
		int matchCount = 0;
		for (int i = 0; i < events.size(); i++) {
			Event actualEvent = (Event) events.get(i);
			if (actualEvent.getEventName().trim().equalsIgnoreCase(name.trim())) {
				matchCount++;
				if (matchCount == tree) {
					return actualEvent;
				}

			}
		}

		return null;
	}

	/**
	 * Get Event by its ID and Version if no name is given
	 */
	private Event getEventByIdAndVersion(int id, int version, int tree) {
		if (events == null){
			return null;
		}

		for (int i = 0; i < events.size(); i++) {
			Event e = (Event) events.get(i);
			
			// The 1-based tree is compared with the 0-based event tree index.
			if (e.getBlobID() == id && e.getBlobVersion() == version && e.getEventTreeIndex() == tree - 1) {
				return e;
			}
		}
		return null;
	}
}
