/*
 * Reads the dump file named by the first argument and decodes it with a Blob built from hand-made
 * descriptors for one drive-error layout. It then prints the decode log and every event. Raw
 * events are decoded on first use through the blob's decoder, and each element is printed with its
 * rows joined by " | ".
 */
import java.util.HashMap;
import java.util.LinkedList;

import town.dataserver.blobdecoder.Blob;
import town.dataserver.blobdecoder.BlobFile;
import town.dataserver.blobdecoder.DecoderConstants;
import town.dataserver.blobdecoder.Event;
import town.dataserver.blobdecoder.EventElement;
import town.dataserver.blobdecoder.MatchList;
import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.blobdecoder.descriptor.FieldDescriptor;
import town.dataserver.blobdecoder.descriptor.FieldFormat;
import town.dataserver.blobdecoder.descriptor.MatchListEntry;
import town.dataserver.blobdecoder.descriptor.MatchListHeader;
import town.dataserver.blobdecoder.descriptor.MatchListValues;

/**
 * Decodes a dump file and prints its decode log and its events with their elements.
 * The descriptors below describe one entry of the sample dump, a drive error (id 0xd0d000a0,
 * version 1): an error code looked up in match list 1, a time, a temperature and a volser.
 *
 * Usage: java DecodeDump dump-file
 */
public class DecodeDump {

	public static void main(String[] args) {
		// With no argument, args[0] throws ArrayIndexOutOfBoundsException.
		byte[] data = new BlobFile(args[0]).readBytes();

		// Offsets and lengths count bytes of the event data, and the four fields span bytes 0 to
		// 12. Decoding stops at the first field that runs past the event's end, so a 5-byte event
		// yields only Error: Time needs 2 + 4 = 6 bytes.
		LinkedList fields = new LinkedList();
		fields.add(new FieldDescriptor("Error", 0, 2, DecoderConstants.TYPE_UNSIGNED, 1, 0, 40));
		fields.add(new FieldDescriptor("Time", 2, 4, DecoderConstants.TYPE_TIME, 0, 0, 40));
		fields.add(new FieldDescriptor("Temperature", 6, 1, DecoderConstants.TYPE_UNSIGNED, 0, 1, 40));
		fields.add(new FieldDescriptor("Volser", 7, 6, DecoderConstants.TYPE_TEXT, 0, 0, 40));
		LinkedList descriptors = new LinkedList();
		// Only events with id 0xd0d000a0 and version 1 get this descriptor, and with it this name
		// and these fields; other events keep a "0x<id> <version>" name.
		descriptors.add(new DescriptorElement(0xd0d000a0, 1, "Drive Error", 0, false, "", "", fields));

		LinkedList errors = new LinkedList();
		// The Error field's match list id 1 selects this list; a matched entry replaces the
		// field's text.
		errors.add(new MatchListValues(MatchList.STANDARD, 1, 0, "Load failure", 40, 0));
		errors.add(new MatchListValues(MatchList.STANDARD, 7, 0, "Cleaning required", 40, 0));
		errors.add(new MatchListValues(MatchList.DEFAULT_DISPLAY, 0, 0, "Error", 40, 0));
		HashMap matchLists = new HashMap();
		matchLists.put(Integer.valueOf(1), new MatchListEntry(new MatchListHeader(false, false, false), errors));

		HashMap formatters = new HashMap();
		// Key 1 is the Temperature field's number, and no other field here uses that number.
		formatters.put(Integer.valueOf(1), new FieldFormat(new LinkedList(), 0, "", " C", false, 0));

		// The user key 40 equals the acl of every field, and valueGroups stays null.
		Blob blob = new Blob(data, descriptors, null, matchLists, formatters, new int[] { 40 });

		for (int i = 0; i < blob.getLog().size(); i++)
			System.out.println(blob.getLog().get(i));
		System.out.println();

		// The list stays empty when no decoder matched the product name, so blob.decoder is only
		// reached when it is set.
		for (int i = 0; i < blob.getEvents().size(); i++) {
			Event event = (Event) blob.getEvents().get(i);
			// Decodes at most once. decodeEvent leaves the list null for events without
			// descriptors or too short for their first field.
			if (event.getEventDataList() == null)
				blob.decoder.decodeEvent(event);

			System.out.println(event.getEventName());
			// Still null after decoding, so only the raw byte count can be shown.
			if (event.getEventDataList() == null) {
				System.out.println("    (" + event.getEventDataByteArray().length + " bytes, not decoded)");
				continue;
			}
			for (int j = 0; j < event.getEventDataList().size(); j++) {
				EventElement element = (EventElement) event.getEventDataList().get(j);
				StringBuffer values = new StringBuffer();
				// decodeEventUntil adds one row per element, so the separator only appears for
				// elements that hold more rows.
				for (int k = 0; k < element.getValuesListSize(); k++)
					values.append(k == 0 ? "" : " | ").append(element.getValue(k).trim());
				System.out.println("    " + element.getName() + ": " + values);
			}
		}
	}
}
