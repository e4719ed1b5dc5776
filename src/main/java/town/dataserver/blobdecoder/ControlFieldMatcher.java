/*
 * Decides whether a descriptor element's control field condition holds for an event by comparing
 * the named event element's first value with the expected text.
 */
package town.dataserver.blobdecoder;

import town.dataserver.blobdecoder.descriptor.DescriptorElement;

/**
 * Determines if the element matches the requirements defined by control field
 */
public class ControlFieldMatcher {

	public ControlFieldMatcher() {
		super();
	}

	/**
	 * Returns false whenever the control field is inactive or the event has no element of that
	 * name.
	 */
	public boolean matchesControlField(DescriptorElement element, Event event) {

		if (element.getControlFieldActive()) {
			EventElement controlField = event.getEventElementByName(element.getControlFieldName().trim());

			if (controlField != null){
				if(controlField.getFirst().trim().equalsIgnoreCase(element.getControlFieldCompare().trim())){
					return true;
				}

			}			
		}
		
		return false;
	}


}
