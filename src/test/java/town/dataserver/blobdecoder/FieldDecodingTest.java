/*
 * Builds small dumps with DumpWriter and wraps them in a Blob together with element descriptors,
 * condition groups, match lists and field formats, then checks the results of decodeEvent,
 * ModelSelector, BlobModel, MatchList and FieldFormatter. Each Blob and each lookup gets the
 * single key level in ACL, so entries and fields that need level 50 or 99 test the hidden paths.
 * The selector tests call decodeEvent on the Status event before they build a ModelSelector, so
 * that its conditions have decoded fields to read.
 */
package town.dataserver.blobdecoder;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.Test;

import town.dataserver.blobdecoder.descriptor.*;

public class FieldDecodingTest {

	/**
	 * The key levels handed to every Blob and lookup: just 40.
	 */
	static final int[] ACL = { 40 };
	/**
	 * Entry ids of the Status and Drive descriptors; blob writes version id >> 8, so A records
	 * carry version 1 and B records version 2, matching each descriptor's version argument.
	 */
	static final int A = 0x100, B = 0x200;
	/**
	 * Operator codes for a condition's last argument; these tests give the final condition of a
	 * group 0.
	 */
	static final int AND = 2, OR = 3, NOT = 5;

	static LinkedList l(Object... o) {
		return new LinkedList(Arrays.asList(o));
	}

	/**
	 * Alternating key, value arguments; an odd count throws on kv[i + 1].
	 */
	static HashMap map(Object... kv) {
		HashMap m = new HashMap();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	static FieldDescriptor f(String name, int off, int len, int type, int list, int num, int acl) {
		return new FieldDescriptor(name, off, len, type, list, num, acl);
	}

	// code, hex flags 001F, name, time 86400, float, double, two binary bytes
	static byte[] status(int code, String name) {
		// The buffer is exactly 25 bytes, so a name longer than four bytes overflows it; the
		// offsets are those of the fields in statusElement.
		return ByteBuffer.allocate(25).put((byte) code).putShort((short) 0x1F).put(name.getBytes()).putInt(86400)
				.putFloat(3.14159f).putDouble(0.25).put(new byte[] { 10, -1 }).array();
	}

	static DescriptorElement statusElement() {
		// Code uses match list 7, Flags uses format 5 and Ratio uses format 6; When needs key 99,
		// which ACL lacks; Beyond starts at byte 25, past the payload, so the test expects it to
		// be absent.
		return new DescriptorElement(A, 1, "Status", 0, false, "", "", l(f("Code", 0, 1, 1, 7, 0, 40),
				f("Flags", 1, 2, 2, 0, 5, 40), f("Name", 3, 4, 4, 0, 0, 40), f("When", 7, 4, 5, 0, 0, 99),
				f("Ratio", 11, 4, 12, 0, 6, 40), f("Big", 15, 8, 13, 0, 0, 40), f("Bin", 23, 2, 3, 0, 0, 40),
				f("Beyond", 25, 1, 1, 0, 0, 40)));
	}

	static MatchListValues v(int type, int value, int mask, String text, int acl, int tag) {
		return new MatchListValues((byte) type, value, mask, text, acl, tag);
	}

	static MatchListEntry list(boolean strings, boolean allColumns, boolean acl, MatchListValues... v) {
		return new MatchListEntry(new MatchListHeader(strings, allColumns, acl), l((Object[]) v));
	}

	// a Gen3 dump of one entry record per payload (version = id >> 8)
	static Blob blob(LinkedList desc, LinkedList groups, int[] ids, byte[]... payloads) {
		DumpWriter w = new DumpWriter("ULT3580-TD3", 76);
		// Ids and payloads pair by index, one kind-1 record each.
		for (int i = 0; i < ids.length; i++)
			w.record(1, ids[i], ids[i] >> 8, payloads[i]);
		// List 7 maps 3 to Ready at level 40 and 9 to Secret at level 50, which ACL cannot see.
		HashMap lists = map(7, list(false, false, true, v(0, 3, 0, "Ready", 40, 0), v(0, 9, 0, "Secret", 50, 0)));
		// Format 5 gives the prefix "F=" and the styles 1, 2, 3 to the Flags value 0x001F; format
		// 6 keeps two decimals.
		HashMap fmts = map(5, new FieldFormat(l(new FormatterValues(0, "31", "", 1, 2, 3)), 0, "F=", "", false, 0),
				6, new FieldFormat(null, 2, "", "", false, 0));
		return new Blob(w.toBytes(), desc, groups, lists, fmts, ACL);
	}

	static String ml(HashMap m, int id, String text) {
		return MatchList.getMatchListEntry(id, text, m, ACL, null, null);
	}

	static Event ev(Blob b, int i) {
		return (Event) b.getEvents().get(i);
	}

	static String val(Event e, String name) {
		EventElement x = e.getEventElementByName(name);
		// Returns null when the element was never decoded.
		return x == null ? null : x.getFirst();
	}

	// condition on field Name of the first Status event, by name or by id and version
	static ConditionDescriptor c(boolean byId, String value, int op) {
		// The fourth argument is the occurrence of the event, counted from 1; the id form leaves
		// the name empty and the name form leaves id and version 0.
		return byId ? new ConditionDescriptor("", A, 1, 1, "Name", 1, value, (byte) op)
				: new ConditionDescriptor("Status", 0, 0, 1, "Name", 1, value, (byte) op);
	}

	static ElementDescriptor g(int tag, ConditionDescriptor... c) {
		// A group of conditions that selects the elements carrying this tag.
		return new ElementDescriptor(new ElementHeader(tag), l((Object[]) c));
	}

	static DescriptorElement drive(int tag, boolean control, String compare, String mode) {
		// Kind at byte 0 is the control field, compared against compare; the second field, named
		// by mode, reads byte 1.
		return new DescriptorElement(B, 2, "Drive", tag, control, "Kind", compare,
				l(f("Kind", 0, 1, 1, 0, 0, 40), f(mode, 1, 1, 1, 0, 0, 40)));
	}

	// whether the group of these conditions selects its tagged element over the default one
	static boolean holds(Blob b, ConditionDescriptor... c) {
		// d (tag 0) is the default; t (tag 1) comes back only when the group holds. The conditions
		// read b's events, so an empty Event is enough.
		DescriptorElement d = new DescriptorElement(A, 1, "D", 0, false, "", "", null);
		DescriptorElement t = new DescriptorElement(A, 1, "T", 1, false, "", "", null);
		return new ModelSelector(b.getEvents(), l(g(1, c)), l(d, t), ACL).selectElement(new Event(null)) == t;
	}

	// decodeEvent fills a raw entry's named elements: match-list text, formats, styles, time with timeOffset
	@Test
	public void decodeEventFillsNamedElements() {
		// The 0x300 record has no descriptor, so it stays a raw entry.
		Blob b = blob(l(statusElement()), null, new int[] { A, 0x300 }, status(3, "ABCD"), new byte[4]);
		Event e = ev(b, 0);
		assertEquals("Status", e.getEventName());
		// Fields are not filled until decodeEvent runs.
		assertNull(e.getEventDataList());
		// The offset of 3600 seconds moves the time value 86400 to 1970-01-02 01:00:00.
		b.decoder.timeOffset = 3600;
		b.decoder.decodeEvent(e);
		assertEquals("Ready", val(e, "Code"));
		assertEquals("F=001Fh", val(e, "Flags"));
		EventElementData d = (EventElementData) e.getEventElementByName("Flags").getValuesList().get(0);
		assertEquals("1 2 3", d.getFontStyle() + " " + d.getForegroundColor() + " " + d.getBackgroundColor());
		assertEquals("ABCD", val(e, "Name"));
		// The data size is the field length of 4 bytes, not the length of the text.
		assertEquals(4, e.getEventElementByName("Name").getDataSize());
		assertEquals("1970-01-02 01:00:00", val(e, "When"));
		assertFalse(e.getEventElementByName("When").getAclOk());
		assertTrue(e.getEventElementByName("Code").getAclOk());
		assertEquals("3.14", val(e, "Ratio"));
		assertTrue(((EventElementData) e.getEventElementByName("Ratio").getValuesList().get(0)).isDefaultStyle());
		assertEquals("0.25", val(e, "Big"));
		assertEquals("0aff", val(e, "Bin"));
		assertNull(e.getEventElementByName("Beyond"));
		// Seven elements: every field except Beyond.
		assertEquals(7, e.getEventDataList().size());
		Event raw = ev(b, 1);
		// An entry with no descriptor is named by its hex id and its version, 0x300 >> 8 = 3.
		assertEquals("0x300 3", raw.getEventName());
		b.decoder.decodeEvent(raw);
		assertNull(raw.getEventDataList());
	}

	// selectElement picks by holding group, then control field; default element where no group holds
	@Test
	public void selectElementByGroupsAndControlField() {
		DescriptorElement e0 = new DescriptorElement(B, 2, "Drive", 0, false, "", "", l(f("Plain", 0, 2, 1, 0, 0, 40)));
		// e0 is the default (tag 0); e1 and e2 (tag 1) differ only in the value their Kind control
		// field must equal; e3 (tag 2) has no control field.
		DescriptorElement e1 = drive(1, true, "2", "Mode1"), e2 = drive(1, true, "3", "Mode2"), e3 = drive(2, false, "", "Mode3");
		// Holds once Code decodes to Ready, which shows that the comparison ignores case; none
		// cannot hold.
		ElementDescriptor ready = g(1, new ConditionDescriptor("Status", 0, 0, 1, "Code", 1, "ready", (byte) 0));
		ElementDescriptor abcd = g(2, c(false, "ABCD", 0)), none = g(2, c(false, "nope", 0));
		Blob b = blob(l(statusElement(), e0, e1, e2, e3), l(ready, none), new int[] { A, B }, status(3, "ABCD"),
				new byte[] { 3, 7 });
		Event d = ev(b, 1);
		b.decoder.decodeEvent(ev(b, 0));
		// Every descriptor for id B and version 2, in order.
		assertEquals(l(e0, e1, e2, e3), d.descElements);
		ModelSelector s = new ModelSelector(b.getEvents(), l(ready, none), d.descElements, ACL);
		// Group ready holds, and of its tag-1 elements only e2's compare value "3" equals Kind 3.
		assertSame(e2, s.selectElement(d));
		assertSame(e0, s.getDefaultElement());
		b.decoder.decodeEvent(d);
		assertEquals("7", val(d, "Mode2"));
		assertNull(val(d, "Mode1"));
		assertSame(e0, new ModelSelector(b.getEvents(), l(none), d.descElements, ACL).selectElement(d));
		// a matched element without a control field wins over the control-field match
		assertSame(e3, new ModelSelector(b.getEvents(), l(ready, abcd), d.descElements, ACL).selectElement(d));
		// With no tag-0 element there is no default.
		assertNull(new ModelSelector(null, null, l(e1, e3), ACL).getDefaultElement());
	}

	// BlobModel decodes the events its conditions name (by name and tree, or id, version and tree) and gives the holding tags
	@Test
	public void blobModelGivesTagsOfHoldingGroups() {
		Blob b = blob(l(statusElement()), null, new int[] { A, A }, status(3, "ABCD"), status(3, "WXYZ"));
		LinkedList groups = l(g(10, new ConditionDescriptor("Status", 0, 0, 2, "Name", 1, "wxyz", (byte) 0)),
				g(11, c(true, "WXYZ", 0)), g(12, c(true, "ABCD", 0)));
		assertArrayEquals(new int[] { 10, 12 }, new BlobModel(b, groups).getEntryTags());
		// BlobModel decoded both events while it checked the conditions.
		assertEquals("WXYZ", val(ev(b, 1), "Name"));
		assertEquals("Ready", val(ev(b, 0), "Code"));
		// When no group holds the result is null, not an empty array.
		assertNull(new BlobModel(b, l(groups.get(1))).getEntryTags());
	}

	// match lists: exact and hex input, acl blanking, default display, formatting tags, string-ACL lists; formatter match kinds
	@Test
	public void matchListAndFormatterLookups() {
		HashMap m = map(1, list(false, false, false, v(0, 3, 0, "Ready", 40, 7), v(0, 9, 0, "Secret", 50, 0),
				v(4, 0, 0, " Other ", 40, 0)), 2, list(false, false, false, v(0, 9, 0, "Secret", 50, 0)),
				3, list(false, true, false, v(0, 3, 0, "Ready", 40, 8), v(1, 0x10, 0xf0, "High", 40, 9)),
				4, list(true, false, true, v(2, 0, 0, "any", 99, 0), v(0, 0, 0, "ALPHA", 40, 0), v(0, 0, 0, "BETA", 50, 0)));
		int[] ff = new int[1];
		// "03h" is read as hex 3, and the entry's formatting tag 7 goes to ff.
		assertEquals("Ready", MatchList.getMatchListEntry(1, "03h", m, ACL, null, ff));
		assertEquals(7, ff[0]);
		// The entry for 9 needs level 50, so the default shows its trimmed text followed by the
		// value.
		assertEquals("Other 9", MatchList.getMatchListEntry(1, "9", m, ACL, null, ff));
		assertEquals("Secret", MatchList.getMatchListEntry(1, "9", m, new int[] { 50 }, null, ff));
		assertEquals("", MatchList.getMatchListEntry(2, "9", m, ACL, null, ff));
		assertNull(MatchList.getMatchListEntry(5, "9", m, ACL, null, ff));
		// Null keys give null rather than the default.
		assertNull(MatchList.getMatchListEntry(1, "9", m, null, null, ff));
		// a list whose formatting is for all columns, without an event
		assertEquals("Ready", MatchList.getMatchListEntry(3, "3", m, ACL, null, ff));
		// 16 & 0xf0 = 0x10, so the masked entry High matches.
		assertEquals("High", MatchList.getMatchListEntry(3, "16", m, ACL, null, ff));
		Event e = new Event(null);
		e.userAcls = ACL;
		ff[0] = 0;
		// When an event is given, the all-columns tag is set on the event and ff stays 0.
		assertEquals("Ready", MatchList.getMatchListEntry(3, "3", m, ACL, e, ff));
		assertEquals(8, e.fieldFormattingTag);
		assertEquals(0, ff[0]);
		// The string list returns the input text; an entry the keys cannot see sets relevance to
		// FALSE.
		assertEquals("alpha", MatchList.getMatchListEntry(4, "alpha", m, ACL, e, ff));
		assertEquals(Boolean.TRUE, e.relevant);
		assertEquals("beta", MatchList.getMatchListEntry(4, "beta", m, ACL, e, ff));
		assertEquals(Boolean.FALSE, e.relevant);
		Event all = new Event(null);
		all.userAcls = new int[] { 99 };
		// Keys 99 reach the catch-all entry, so an unlisted string is still relevant.
		assertEquals("gamma", MatchList.getMatchListEntry(4, "gamma", m, ACL, all, ff));
		assertEquals(Boolean.TRUE, all.relevant);

		FormatterValues between = new FormatterValues(1, "10", "20", 1, 0, 255), greater = new FormatterValues(4, "5", "", 2, 0, 255);
		FormatterValues less = new FormatterValues(3, "1", "", 3, 0, 255), any = new FormatterValues(2, "", "", 4, 0, 255);
		HashMap fm = map(5, new FieldFormat(l(between, greater, less, any), 0, "", "", false, 0));
		// Entries are checked in list order; for each input the test names the entry it expects.
		assertSame(between, FieldFormatter.findMatchingValue(5, "Fh", fm));
		assertSame(greater, FieldFormatter.findMatchingValue(5, "9", fm));
		assertSame(less, FieldFormatter.findMatchingValue(5, "0", fm));
		assertSame(any, FieldFormatter.findMatchingValue(5, "10", fm));
		// A format id missing from the map gives a placeholder of type -1, not null.
		assertEquals(-1, FieldFormatter.findMatchingValue(0, "15", fm).getType());
		assertEquals(-1, FieldFormatter.findMatchingValue(6, "15", fm).getType());
	}

	// ModelSelector: AND binds tighter than OR, AND NOT negates the next condition, a missing event counts false
	@Test
	public void selectorOperators() {
		Blob b = blob(l(statusElement()), null, new int[] { A }, status(3, "ABCD"));
		b.decoder.decodeEvent(ev(b, 0));
		// true AND false.
		assertFalse(holds(b, c(false, "ABCD", AND), c(false, "nope", 0)));
		assertTrue(holds(b, c(false, "ABCD", AND), c(true, "abcd", 0)));
		// (false AND true) OR true holds, so AND binds tighter than OR.
		assertTrue(holds(b, c(false, "nope", AND), c(false, "ABCD", OR), c(true, "ABCD", 0)));
		// Occurrence 2 does not exist, so false OR missing stays false.
		assertFalse(holds(b, c(false, "nope", OR), new ConditionDescriptor("Status", 0, 0, 2, "Name", 1, "ABCD", (byte) 0)));
		assertTrue(holds(b, c(false, "ABCD", NOT), c(false, "nope", 0)));
		// true AND NOT true.
		assertFalse(holds(b, c(false, "ABCD", NOT), c(true, "ABCD", 0)));
	}

	// BlobModel keeps only true conditions, negates after AND NOT, ORs the parts that OR ends
	@Test
	public void blobModelOperators() {
		Blob b = blob(l(statusElement()), null, new int[] { A }, status(3, "ABCD"));
		ConditionDescriptor t = c(false, "ABCD", 0), f = c(true, "nope", 0);
		// Traced: group 3 is false AND true, yet holds because false conditions are dropped; group
		// 5 is (true AND NOT true) OR true; group 6 is two false parts joined by OR. The expected
		// tags are 1, 3 and 5.
		LinkedList groups = l(g(1, c(false, "ABCD", AND), c(true, "ABCD", 0)), g(2, c(false, "ABCD", NOT), t),
				g(3, c(false, "nope", AND), t), g(4, c(false, "nope", AND), f),
				g(5, c(false, "ABCD", NOT), c(true, "ABCD", OR), t),
				g(6, c(false, "ABCD", NOT), c(true, "ABCD", OR), c(false, "ABCD", NOT), t));
		assertArrayEquals(new int[] { 1, 3, 5 }, new BlobModel(b, groups).getEntryTags());
	}

	// masked entries collect every hit, masked default display shows the masked value; negative values read unsigned
	@Test
	public void maskedAndNegativeMatchValues() {
		// List 1 holds 0x10 under mask 0x30, 1 under mask 1, and a type-5 masked default over
		// 0x0F. List 2 holds an exact -1 and -16 under mask -16.
		HashMap m = map(1, list(false, false, false, v(1, 0x10, 0x30, "Bit4", 40, 0), v(1, 1, 1, "Bit0", 40, 0),
				v(5, 0, 0x0F, " Low ", 40, 0)), 2, list(false, false, false, v(0, -1, 0, "All", 40, 0),
				v(1, -16, -16, "High", 40, 0)));
		// 17 = 0x11 hits both masked entries, and the results are joined by §.
		assertEquals("Bit4\u00a7Bit0", ml(m, 1, "17"));
		assertEquals("Bit0", ml(m, 1, "33"));
		// 0x2A matches neither entry, so the default shows 0x2A & 0x0F in hex, "a"; the decimal
		// input 42 in the next line shows it as "10".
		assertEquals("Low a", ml(m, 1, "2Ah"));
		assertEquals("Low 10", ml(m, 1, "42"));
		assertEquals("All", ml(m, 2, "255"));
		assertEquals("All", ml(m, 2, "65535"));
		assertEquals("All", ml(m, 2, "-1"));
		assertEquals("All", ml(m, 2, "xyz"));
		// 0xFFFFFFF5 & 0xFFFFFFF0 equals -16 read as unsigned.
		assertEquals("High", ml(m, 2, "FFFFFFF5h"));
		assertEquals("", ml(m, 2, "254"));
	}

	// applyFormat: float decimals cut or padded, zero decimals drop the fraction, prefix, suffix after trim, max length last
	@Test
	public void applyFormatSteps() {
		HashMap m = map(1, new FieldFormat(null, 2, "", "", false, 0), 2, new FieldFormat(null, 0, "<", " ms", false, 0),
				3, new FieldFormat(null, 0, "", "!", true, 4), 4, new FieldFormat(null, 1, "", "", false, 0));
		// Decimals apply to the float types 12 and 13, which are cut or padded; type 1 passes
		// through unchanged.
		assertEquals("3.14", FieldFormatter.applyFormat(1, 13, "3.14159", m));
		assertEquals("1.50", FieldFormatter.applyFormat(1, 12, "1.5", m));
		assertEquals("5.00", FieldFormatter.applyFormat(1, 12, "5", m));
		assertEquals("3.14159", FieldFormatter.applyFormat(1, 1, "3.14159", m));
		// Zero decimals cut 3.7 to 3 rather than rounding it.
		assertEquals("<3 ms", FieldFormatter.applyFormat(2, 12, "3.7", m));
		assertEquals("<7 ms", FieldFormatter.applyFormat(2, 1, "7 ", m));
		// The suffix is added first and the length cut comes last: "abcdef!" becomes "abcd".
		assertEquals("abcd", FieldFormatter.applyFormat(3, 4, "abcdef", m));
		assertEquals("ab!", FieldFormatter.applyFormat(3, 4, "ab", m));
		// An unknown id or a null map leaves the text unchanged.
		assertEquals("3.7", FieldFormatter.applyFormat(0, 12, "3.7", m));
		assertEquals("3.7", FieldFormatter.applyFormat(9, 12, "3.7", m));
		assertEquals("3.7", FieldFormatter.applyFormat(1, 12, "3.7", null));
		// decoded fields that Java writes in E-notation: a double of 0.000125, a float of 12345678
		DescriptorElement d = new DescriptorElement(A, 1, "Status", 0, false, "", "",
				l(f("Small", 0, 8, 13, 0, 1, 40), f("Large", 8, 4, 12, 0, 4, 40)));
		// Java prints both values in E-notation; the formats turn them into "0.00" and
		// "12345678.0".
		byte[] bytes = ByteBuffer.allocate(12).putDouble(0.000125).putFloat(12345678f).array();
		Blob b = new Blob(new DumpWriter("ULT3580-TD3", 76).record(1, A, 1, bytes).toBytes(), l(d), null, null, m, ACL);
		b.decoder.decodeEvent(ev(b, 0));
		assertEquals("0.00", val(ev(b, 0), "Small"));
		assertEquals("12345678.0", val(ev(b, 0), "Large"));
	}

	// a match-list entry the keys may not see, or no entry (starting acl 255), withdraws relevance; fields still decode
	@Test
	public void matchListWithdrawsRelevance() {
		// Codes 3, 9 and 4: visible entry, hidden entry, and no entry.
		Blob b = blob(l(statusElement()), null, new int[] { A, A, A }, status(3, "ABCD"), status(9, "ABCD"), status(4, "ABCD"));
		for (int i = 0; i < 3; i++)
			b.decoder.decodeEvent(ev(b, i));
		assertEquals(Boolean.TRUE, ev(b, 0).relevant);
		assertEquals(Boolean.FALSE, ev(b, 1).relevant);
		assertEquals(Boolean.FALSE, ev(b, 2).relevant);
		// Withdrawn relevance still leaves the fields decoded.
		assertEquals("ABCD", val(ev(b, 1), "Name"));
	}
}
