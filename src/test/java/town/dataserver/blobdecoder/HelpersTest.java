/*
 * Checks four helpers on their own: OccurrenceCounter targets, rounding of element values, sorting
 * of an event's rows by named elements, and the FieldFormattingData copy constructor.
 */
package town.dataserver.blobdecoder;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

import town.dataserver.blobdecoder.descriptor.FormatterValues;

public class HelpersTest {

	static EventElement el(String name, String... values) {
		EventElement e = new EventElement(name);
		for (String v : values)
			e.addToList(v);
		return e;
	}

	static String row(EventElement e) {
		String s = "";
		for (int i = 0; i < e.getValuesListSize(); i++)
			s += e.getValue(i) + ",";
		return s;
	}

	// occurrence targets, rounding of element values, sorting of event rows, copying of formatting data
	@Test
	public void smallPublicHelpers() {
		// The target is reached on the third call and stays reached after that.
		OccurrenceCounter direct = new OccurrenceCounter(5, 3, OccurrenceCounter.TYPE_SECOND);
		assertFalse(direct.isTargetReached());
		assertFalse(direct.isTargetReached());
		assertTrue(direct.isTargetReached());
		assertTrue(direct.isTargetReached());
		OccurrenceCounter factored = new OccurrenceCounter(6, 2, 3, 1);
		// False for six calls, true on the seventh.
		for (int i = 1; i < 7; i++)
			assertFalse(factored.isTargetReached());
		assertTrue(factored.isTargetReached());

		EventElement r = el("R", "3.14159", "2.5", "abc");
		r.roundValue(0, 2);
		// 2.5 at zero decimals gives "3"; a value that is not a number and an index out of range
		// are left alone.
		r.roundValue(1, 0);
		r.roundValue(2, 2);
		r.roundValue(7, 2);
		assertEquals("3.14,3,abc,", row(r));

		Event e = new Event(null);
		EventElement key = el("Key", "b", "a", "b"), val = el("Val", "2", "9", "1"), one = el("One", "x");
		e.addEventElement(key);
		e.addEventElement(val);
		e.addEventElement(one);
		// Names match regardless of case; rows move together, sorted by Key and then by Val, and a
		// one-value element is left as it is.
		e.sort(new LinkedList(Arrays.asList("key", "Val")));
		assertEquals("a,b,b,", row(key));
		assertEquals("9,1,2,", row(val));
		assertEquals("x,", row(one));

		FieldFormattingData src = new FieldFormattingData(2, 5, new EventElementData("v", new FormatterValues(0, "", "", 1, 2, 3)));
		FieldFormattingData copy = new FieldFormattingData(src);
		// The copy is independent: its start offset changes while the source keeps 2.
		copy.setStartOffset(9);
		assertEquals(2, src.getStartOffset());
		assertEquals(9, copy.getStartOffset());
		assertEquals(5, copy.getLength());
		assertEquals(1, copy.getFontStyle());
		assertEquals(2, copy.getForegroundColor());
		assertEquals(3, copy.getBackgroundColor());
	}
}
