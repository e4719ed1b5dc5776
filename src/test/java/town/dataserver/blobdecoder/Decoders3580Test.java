package town.dataserver.blobdecoder;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.LinkedList;

import org.junit.Test;

import town.dataserver.blobdecoder.descriptor.DescriptorElement;
import town.dataserver.blobdecoder.descriptor.FieldDescriptor;
import town.dataserver.tools.DataFormat;

public class Decoders3580Test {

	private static Blob blob(DumpWriter w) {
		return new Blob(w.toBytes(), null, null, null, null, new int[] { 40 });
	}

	private static byte[] hex(String s) {
		s = s.replace(" ", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static byte[] cat(byte[]... parts) {
		byte[] r = new byte[0];
		for (byte[] p : parts)
			r = DumpWriter.concat(r, p);
		return r;
	}

	/** Each event as "name:byte length". */
	private static String events(LinkedList list) {
		StringBuilder s = new StringBuilder();
		for (Object o : list) {
			Event e = (Event) o;
			s.append(s.length() == 0 ? "" : ", ").append(e.getEventName()).append(':').append(e.getEventDataByteArray().length);
		}
		return s.toString();
	}

	private static byte[] bytes(LinkedList list, int i) {
		return ((Event) list.get(i)).getEventDataByteArray();
	}

	/** The log lines from index from on, "name|status|detail" each. */
	private static String log(Blob b, int from) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i < b.getLog().size(); i++) {
			LogEntry e = (LogEntry) b.getLog().get(i);
			s.append(e.name).append('|').append(e.status).append('|').append(e.detail).append('\n');
		}
		return s.toString();
	}

	private static DumpWriter stalog(DumpWriter w, String... rows) {
		String[] t = new String[rows.length + 2];
		t[0] = "[KEY1=_kSTALOG]";
		t[1] = "ROW0 0";
		System.arraycopy(rows, 0, t, 2, rows.length);
		return w.lookupTable(t);
	}

	private static final String PASS3 = "Decoding Binary Data|PASSED|\nAdding to Eventlist|PASSED|3 events\n";

	// supported pages 0, 2, 62; page 2 (top bits set) and 62/60 follow
	private static final String LIST = "00000003 00023e";
	private static final String PAGES = "02000002 aabb 3e3c0004 01020304";

	/** Gen3: the supported-pages list picks the pages (a repeated page kept twice); nested chunks split. */
	@Test
	public void gen3Decoder() {
		byte[] c269 = DumpWriter.chunk(269, 170, new byte[0]);
		c269[166] = 0x77;
		byte[] c513 = DumpWriter.chunk(513, 16, new byte[0]);
		Blob b = blob(new DumpWriter("ULT3580-TD3", 76)
				.listRecord(2, hex("00000004 0002063e 42000004 00000000 0000 06000004 00000000 06000004 00000000"
						+ "3e000004 00000000"))
				.listRecord(3, cat(DumpWriter.chunk(100, 16, new byte[0]), c269, c513, c513)));
		LinkedList ev = b.getEvents();
		assertEquals("0xd0040101 0:8, 0xd0040101 2:8, 0xd0040101 6:8, 0xd0040101 6:8, 0xd0040101 62:8, "
				+ "0xc0030101 100:16, 0xc0030101 269:170, 0xc0020101 4:4, 0xc0030101 513:16, 0xc0030101 513:16, "
				+ "0xc0030201 513:16", events(ev));
		assertEquals(2, bytes(ev, 1)[0]);
		assertEquals(0x77, bytes(ev, 7)[0]);
	}

	/** Gen4: pages sized by the _kSTALOG rows; ADI, -1/-T, page 18, VOLUME_STATISTICS_FF and 62/60 rules. */
	@Test
	public void gen4Decoder() {
		Blob b = blob(stalog(new DumpWriter("ULT3580-TD4", 76), "LOG_SUPPORTED_LOG_PAGES 8", "LOG_SUPPORTED_LOG_PAGES_ADI 6",
				"LOG_WRITE_ERRORS 8", "-1 6 -T", "LOG_TAPE_ALERT 8", "LOG_VOLUME_STATISTICS_FF 8", "LOG_VENDOR 12", "LOG_X 8")
				.listRecord(2, hex("00000004 0002173e 00ff0002 aabb 42000004 01020304 05000002 0000 12000004 00000000"
						+ "17000004 00000000 3e3c0006 010203040506 0000 33000004 00000000")));
		LinkedList ev = b.getEvents();
		assertEquals("0xd0040101 256:6, 0xd0040101 2:8, 0xd0040101 15932:10, 0xd0040101 51:8", events(ev));
		assertEquals(2, bytes(ev, 1)[0]);
		// chunk 269: entry 7 from byte 552 to the chunk's end, the next chunk after it
		b = blob(new DumpWriter("ULT3580-TD4", 76).listRecord(3,
				cat(DumpWriter.chunk(269, 560, new byte[0]), DumpWriter.chunk(100, 16, new byte[0]))));
		assertEquals("0xc0030101 269:560, 0xc0020101 4:560, 0xc0020101 7:8, 0xc0030101 100:16", events(b.getEvents()));
	}

	/** Gen4: a reported length above the row size is recovered (WARNING), or stops parsing (ERROR) at size 4. */
	@Test
	public void gen4CorruptPage() {
		Blob b = blob(stalog(new DumpWriter("ULT3580-TD4", 76), "LOG_SUPPORTED_LOG_PAGES 8", "LOG_A 12", "LOG_B 4", "LOG_C 8")
				.listRecord(2, hex("00000004 00020304 02000064 0000000000000000 03000009 04000004 00000000")));
		assertEquals("0xd0040101 2:12", events(b.getEvents()));
		String text = "Corrupt Data|%s|Log Sense part of Dump corrupted of page:%s\n";
		assertEquals(String.format(text, "WARNING", "2 - reportedSize:100 Actual length:12 data recovered with actual length")
				+ String.format(text, "FAILED", "3 - reportedSize:9 Actual length:4 parsing ended")
				+ "Decoding Binary Data|PASSED|\nAdding to Eventlist|PASSED|1 events\n", log(b, 2));
	}

	/** Gen5: product at 112, pages by byte search over pad bytes, nested chunks from 106, mode pages. */
	@Test
	public void gen5Decoder() {
		byte[] c269 = DumpWriter.chunk(269, 560, new byte[0]);
		c269[542] = 0x77;
		byte[] c513 = DumpWriter.chunk(513, 16, new byte[0]);
		Blob b = blob(new DumpWriter("ULT3580-TD5", 112).listRecord(2, hex(LIST + "000000 42" + PAGES.substring(2)))
				.listRecord(3, cat(new byte[66], c269, c513, c513)).listRecord(4, hex("8102aabb")));
		LinkedList ev = b.getEvents();
		assertEquals("0xd0040101 0:7, 0xd0040101 2:6, 0xd0040101 15932:8, 0xc0030101 269:560, 0xc0020101 4:560, "
				+ "0xc0020101 7:18, 0xc0030101 513:16, 0xc0030101 513:16, 0xc0030201 513:16, 0xc0030201 513:16, "
				+ "0xd0050101 1:4", events(ev));
		assertEquals(2, bytes(ev, 1)[0]);
		assertEquals(0x77, bytes(ev, 5)[0]);
		assertEquals("Decoding Binary Data|PASSED|\nAdding to Eventlist|PASSED|11 events\n", log(b, 2));
	}

	/** Gen5: a page beyond the short padding is found by the long retry; a page found by neither is logged. */
	@Test
	public void gen5PageSearch() {
		Blob b = blob(new DumpWriter("ULT3580-TD5", 112).listRecord(2, cat(hex(LIST), new byte[20], hex(PAGES))));
		assertEquals("0xd0040101 0:7, 0xd0040101 2:6, 0xd0040101 15932:8", events(b.getEvents()));
		String warn = "Log Sense Decode|WARNING|Log Sense decoding with Pad Bytes 10failed\n";
		String miss = "Corrupt Data|WARNING|corrupted Log Sense Data missing data for Page: 0x";
		assertEquals(miss + "2\n" + warn + "Log Sense Decode|PASSED|Log Sense decoding retry with 400 Pad Bytes passes\n"
				+ PASS3, log(b, 2));

		b = blob(new DumpWriter("ULT3580-TD5", 112).listRecord(2, cat(hex(LIST + "02000002 aabb"), new byte[16])));
		assertEquals("0xd0040101 0:7, 0xd0040101 2:6", events(b.getEvents()));
		assertEquals(miss + "3a\n" + warn + miss + "3a\n"
				+ "Log Sense Decode|FAILED|Log Sense decoding retry with 400 Pad Bytes failed\n"
				+ "Decoding Binary Data|PASSED|\nAdding to Eventlist|PASSED|2 events\n", log(b, 2));

		// both fail, the retry finding more: the short attempt's list is kept with its own sub entries
		b = blob(new DumpWriter("ULT3580-TD5", 112).listRecord(2, cat(hex(LIST), new byte[20], hex("02000002 aabb"))));
		assertEquals("0xd0040101 0:7", events(b.getEvents()));
		assertEquals(b.getEvents(), b.decoder.getSubEntries());
	}

	/** Gen5 keeps the Gen4 list when it is at least as long (logged), else its own. */
	@Test
	public void gen5KeepsLongerList() {
		byte[] pages = hex(LIST + PAGES + "30000000 31000000");
		Blob b = blob(stalog(new DumpWriter("ULT3580-TD5", 112), "LOG_SUPPORTED_LOG_PAGES 7", "LOG_A 6", "LOG_B 8",
				"LOG_C 4", "LOG_D 4").listRecord(2, pages));
		assertEquals("0xd0040101 2:6, 0xd0040101 15932:8, 0xd0040101 48:4, 0xd0040101 49:4", events(b.getEvents()));
		assertEquals("Log Sense Decode|WARNING|Log Sense using alternate decoder 4 vs. 3\n"
				+ "Decoding Binary Data|PASSED|\nAdding to Eventlist|PASSED|4 events\n", log(b, 2));

		b = blob(stalog(new DumpWriter("ULT3580-TD5", 112), "LOG_SUPPORTED_LOG_PAGES 7", "LOG_A 6").listRecord(2, pages));
		assertEquals("0xd0040101 0:7, 0xd0040101 2:6, 0xd0040101 15932:8", events(b.getEvents()));
		assertEquals(PASS3, log(b, 2));
	}

	/** Header of the Gen6 dumps: link level, eng log words, trigger time, ticks and dump time. */
	private static DumpWriter gen6() {
		return new DumpWriter("ULT3580-TD6", 76).headerText(88, "LVL0G3K7ZZZZ").headerInt(56, 100)
				.headerInt(60, 75000000).headerInt(64, 103).headerInt(0xec, 10).headerInt(0xf0, 12500000)
				.headerInt(0xe4, 1500021345).headerInt(0xfc, 90061);
	}

	/** Gen6: parameters become nested entries and their views, TLVs mode pages, and a header record is added. */
	@Test
	public void gen6Decoder() {
		byte[] cal = new byte[120];
		cal[0] = 0x11;
		cal[18] = 0x22;
		byte[] sars = new byte[340];
		sars[2] = 1;
		sars[152] = 2;
		sars[296] = 3;
		sars[339] = 4;
		byte[] params = cat(DumpWriter.param("eng_log_data", 2, 4, new byte[8]),
				DumpWriter.param("scsi_log_data", 1, 6, new byte[6]),
				DumpWriter.param("mr_res_dat_fwd_16", 1, 2, hex("aabb")), DumpWriter.param("mr_res_dat_rev", 1, 1, hex("cc")),
				DumpWriter.param("mr_res_srv_l", 1, 1, hex("dd")), DumpWriter.param("mr_res_srv_r", 1, 1, hex("ee")),
				DumpWriter.param("chn_cal_data", 1, 120, cal), DumpWriter.param("sars_param", 1, 340, sars));
		Blob b = blob(gen6().lookupTable(new String[] { "[KEY1=_VPD_Decode_Sars_Param]", "a _VPD_Decode_MountHist_Entry",
				"b _VPD_Decode_MountHist_Entry", "c" }).listRecord(3, params).listRecord(4, hex("8102aabb")));
		LinkedList ev = b.getEvents();
		assertEquals("0xc0030101 266:8, 0xc0030101 267:6, 0xc0030101 513:51, 0xc0030101 259:98, 0xc0020101 4:150, "
				+ "0xc0020101 7:144, 0xc0030101 269:44, 0xc0030201 513:288, 0xd0050101 1:4, 0x504d5544 1:153", events(ev));
		assertEquals("aabbccddee", DataFormat.getBINARY(bytes(ev, 2), 46, 5));
		assertEquals("34 1 2 3 4 17", bytes(ev, 3)[0] + " " + bytes(ev, 4)[0] + " " + bytes(ev, 5)[0] + " "
				+ bytes(ev, 6)[0] + " " + bytes(ev, 6)[43] + " " + bytes(ev, 7)[10]);
		byte[] h = bytes(ev, 9);
		assertEquals("ULT3580-TD6 LVL0G3K7ZZZZ G3K7", new String(h, 0, 11) + " " + new String(h, 12, 12) + " "
				+ new String(h, 96, 4));
	}

	/** Gen6 entry times: tick counts shifted by the epoch offset from the dump header; zero ticks give "0". */
	@Test
	public void gen6EntryTime() {
		DumpDecoder3580 d = (DumpDecoder3580) blob(gen6()).decoder;
		assertEquals(-8, d.epochOffset.seconds);
		assertEquals(250000000, d.epochOffset.nanos);
		// trigger ticks at -8 (0.5 s at 50 MHz) count like the init ticks: -8.25 s
		DumpDecoder3580 t2 = (DumpDecoder3580) blob(gen6().headerInt(68, 25000000)).decoder;
		assertEquals(-9, t2.epochOffset.seconds);
		assertEquals(750000000, t2.epochOffset.nanos);
		assertEquals("0", d.formatEntryTime(new byte[8], 0));
		byte[] t = ByteBuffer.allocate(10).putLong(2, 12 * 300004269L + 1500).array();
		assertEquals("4.250004  (1 days 01:01:05.250004)", d.formatEntryTime(t, 2));
		// an epoch offset of -5004.1 s (-5005 s and 0.9 s) and 10000.5 s: the summed fraction carries a second
		d = (DumpDecoder3580) blob(new DumpWriter("ULT3580-TD6", 76).headerInt(0xec, 5004).headerInt(0xf0, 5000000)
				.headerInt(0xfc, 1262304000)).decoder;
		t = ByteBuffer.allocate(8).putLong(0, 10000 * 300004269L + 150002134).array();
		assertEquals("4996.399999  (14610 days 01:23:16.399999)", d.formatEntryTime(t, 0));
	}

	private static Event event(AbstractDumpDecoder d, String name, String... elements) {
		Event e = new Event(d);
		e.setEventName(name);
		for (int i = 0; i < elements.length; i += 2) {
			EventElement el = new EventElement(elements[i]);
			for (String v : elements[i + 1].split(","))
				el.addToList(v);
			e.addEventElement(el);
		}
		return e;
	}

	/** The Gen6 header record's VPD slots, firmware and power cycle flag for engineering-log counts po. */
	private static String header(DumpDecoder3580 d, String po) {
		LinkedList list = new LinkedList();
		list.add(event(d, "VPD", "PARAM_CODE", "product_id,drive_sn,time_stamp_life,lib_serial_num,power_on_count",
				"PARAM_VALUE", "TAPEDRV-9,SN12345,77,LIB9,5"));
		list.add(event(d, "VPD Engineering Log", "PO(count)", po));
		d.buildDumpHeader(list, d.blob.data);
		byte[] h = bytes(list, 2);
		return DataFormat.getVARSTR(h, 64, 16) + "|" + DataFormat.getVARSTR(h, 80, 16) + "|" + new String(h, 96, 4) + "|"
				+ DataFormat.getValueAsIntMoto(h, 126) + "|" + DataFormat.getVARSTR(h, 138, 10) + "|"
				+ DataFormat.getValueAsIntMoto(h, 148) + "|" + h[152];
	}

	/** Gen6 header: VPD slots, the power cycle flag, and a DUMP Header event replaced and decoded again. */
	@Test
	public void gen6HeaderBytes() {
		DumpDecoder3580 d = (DumpDecoder3580) blob(gen6()).decoder;
		assertEquals("TAPEDRV-9|SN12345|G3K7|77|LIB9|5|1", header(d, "3,6"));
		assertEquals("TAPEDRV-9|SN12345|G3K7|77|LIB9|5|0", header(d, "3,5"));

		LinkedList fields = new LinkedList();
		fields.add(new FieldDescriptor("firmware", 96, 4, DecoderConstants.TYPE_TEXT, 0, 0, 0));
		LinkedList desc = new LinkedList();
		desc.add(new DescriptorElement(1, 1, "DUMP Header", 0, false, "", "", fields));
		Event head = event(d, "DUMP Header");
		head.storeEvent(new byte[4], 0);
		head.setReferences(desc, null, null);
		LinkedList list = new LinkedList();
		list.add(head);
		d.buildDumpHeader(list, d.blob.data);
		assertEquals(1, list.size());
		assertEquals(153, head.getEventDataByteArray().length);
		assertEquals("G3K7", head.getEventElementByName("firmware").getFirst());
	}

	/** Gen6 header from the caller's events: the cartridge and mechanism entries are decoded when the header reads them. */
	@Test
	public void gen6HeaderDecodesCallersEvents() {
		LinkedList desc = new LinkedList();
		LinkedList cartridge = new LinkedList();
		cartridge.add(new FieldDescriptor("Cartridge S/N", 0, 10, DecoderConstants.TYPE_TEXT, 0, 0, 0));
		cartridge.add(new FieldDescriptor("Cartridge MFG", 10, 8, DecoderConstants.TYPE_TEXT, 0, 0, 0));
		desc.add(new DescriptorElement(0x1000, 1, "CM Cartridge MFG", 0, false, "", "", cartridge));
		LinkedList mechanism = new LinkedList();
		mechanism.add(new FieldDescriptor("Volser", 0, 6, DecoderConstants.TYPE_TEXT, 0, 0, 0));
		desc.add(new DescriptorElement(0x2000, 1, "CM Mechanism Related", 0, false, "", "", mechanism));
		byte[] dump = gen6().record(1, 0x1000, 1, "SER1234567MAKER   ".getBytes()).record(1, 0x2000, 1, "VOL123".getBytes())
				.toBytes();
		Blob b = new Blob(dump, desc, null, null, null, new int[] { 40 });
		assertEquals("PASSED", ((LogEntry) b.getLog().get(1)).getStatus());
		byte[] h = bytes(b.getEvents(), 2);
		assertEquals("SER1234567|MAKER|VOL123", new String(h, 100, 10) + "|" + DataFormat.getVARSTR(h, 110, 8) + "|"
				+ DataFormat.getVARSTR(h, 130, 8));
	}

	/** The decode log: steps and dump time, an unknown product, and a decode that throws keeping its events. */
	@Test
	public void decodeLog() {
		Blob b = blob(new DumpWriter("ULT3580-TD3", 76).headerInt(0xfc, 1262304000));
		assertEquals("Checking Dump structure|PASSED|ULT3580-TD3\nDump Time|PASSED|2010-01-01 00:00:00\n"
				+ "Decoding Binary Data|PASSED|\nAdding to Eventlist|PASSED|0 events\n", log(b, 0));

		b = blob(new DumpWriter("ULT3580-TD9", 76).listRecord(4, hex("8102aabb")));
		assertNull(b.decoder);
		assertEquals("Checking Dump structure|FAILED|unknown product ULT3580-TD9\n", log(b, 0));
		assertEquals(0, b.getEvents().size());

		b = blob(new DumpWriter("ULT3580-TD6", 76).listRecord(4, hex("8102aabb")).listRecord(3, new byte[4]));
		assertEquals("0xd0050101 1:4", events(b.getEvents()));
		LogEntry e = (LogEntry) b.getLog().get(1);
		assertEquals("Decoding Binary Data|FAILED", e.name + "|" + e.status);
		assertTrue(e.detail, e.detail.startsWith("java.lang.ArrayIndexOutOfBoundsException"));
		assertEquals("Adding to Eventlist|PASSED|1 events\n", log(b, 2));
	}
}
