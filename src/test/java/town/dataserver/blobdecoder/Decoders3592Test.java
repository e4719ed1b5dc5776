package town.dataserver.blobdecoder;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Test;

public class Decoders3592Test {

	private static final String HDR = ", 0x504d5544 1:172";
	private static final String[] LOOKUP = { "[KEY1=_IMSG]", "m0", "DRIVE MSG", "[KEY1=_FID]", "-", "2A FIDNAME",
			"[KEY1=_FSC_CODES]", "-", "1234 1", "[KEY1=_FSC]", "-", "-", "FSCNAME", "[KEY1=FSC_TYPE]", "-", "-", "PERM",
			"[KEY1=_SHAREDMEM]", "U32 cnt_a", "U32 cnt_b" };

	private static Blob blob(DumpWriter w, int... keys) {
		Blob b = new Blob(w.toBytes(), null, null, null, null, keys.length == 0 ? new int[] { 40 } : keys);
		assertEquals("decode step", "PASSED", ((LogEntry) b.getLog().get(1)).getStatus());
		return b;
	}

	/** Each event's name, with ":length" where it holds bytes. */
	private static String list(Blob b) {
		StringBuilder s = new StringBuilder();
		for (Object o : b.getEvents()) {
			Event e = (Event) o;
			s.append(s.length() == 0 ? "" : ", ").append(e.getEventName());
			if (e.getEventDataByteArray() != null)
				s.append(':').append(e.getEventDataByteArray().length);
		}
		return s.toString();
	}

	private static byte[] data(Blob b, String name) {
		return b.getEventByNameAndIndex(name, 0, "event", 0, null).getEventDataByteArray();
	}

	/** The values of an element of the named event, joined by "|". */
	private static String col(Blob b, String event, String element) {
		EventElement el = b.getEventByNameAndIndex(event, 0, "event", 0, null).getEventElementByName(element);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < el.getValuesListSize(); i++)
			s.append(i == 0 ? "" : "|").append(el.getValue(i));
		return s.toString();
	}

	private static byte[] cat(byte[]... parts) {
		byte[] r = new byte[0];
		for (byte[] p : parts)
			r = DumpWriter.concat(r, p);
		return r;
	}

	private static byte[] ch(int id, int len) {
		return DumpWriter.chunk(id, len, new byte[0]);
	}

	private static byte[] p(String name, int count, int width, byte[] value) {
		return DumpWriter.param(name, count, width, value);
	}

	/** Device chunks 1 and 2; nested chunk 0x10d (bytes 166 and 552 marked) and two 0x201 chunks. */
	private static DumpWriter routes(String product) {
		byte[] big = ch(0x10d, 600);
		big[166] = 0x66;
		big[552] = 0x55;
		return new DumpWriter(product, 76).listRecord(2, cat(ch(1, 20), ch(2, 24)))
				.listRecord(3, cat(big, ch(0x201, 20), ch(0x201, 16)));
	}

	// ModelAQDecoder: device and nested chunks through BlobChunkDecoder, no VPD entries, the default TLV walk
	@Test
	public void modelAQRoutes() {
		Blob b = blob(routes("03592J1A").listRecord(4, new byte[] { 0, 1, 0, 2, 9, 8, 0, 5, 0, 0 }));
		assertEquals("0xd0040101 1:20, 0xd0040101 2:24, 0xc0030101 269:600, 0xc0030101 513:20, 0xc0030101 513:16, "
				+ "0xd0060101 1:6, 0xd0060101 5:4" + HDR, list(b));
		assertArrayEquals(new byte[] { 0, 1, 0, 2, 9, 8 }, data(b, "0xd0060101 1"));
	}

	// ModelBQDecoder: nested through Gen3LogDecoder (chunk 269 also as 0xc0020101/4 from byte 166), device through BlobChunkDecoder
	@Test
	public void modelBQRoutes() {
		Blob b = blob(routes("03592E05"));
		assertEquals("0xd0040101 1:20, 0xd0040101 2:24, 0xc0030101 269:600, 0xc0020101 4:434, 0xc0030101 513:20, "
				+ "0xc0030101 513:16" + HDR, list(b));
		assertEquals(0x66, data(b, "0xc0020101 4")[0]);
	}

	// Dump3592Gen3Decoder: its nested walker with views 4 and 7 of 0x10d, only the first 0x0201 as a VPD entry
	@Test
	public void gen3Routes() {
		Blob b = blob(routes("03592E06"));
		assertEquals("0xd0040101 1:20, 0xd0040101 2:24, 0xc0030101 269:600, 0xc0020101 4:600, 0xc0020101 7:48, "
				+ "0xc0030101 513:20, 0xc0030101 513:16, 0xc0030201 513:20" + HDR, list(b));
		assertEquals(0x55, data(b, "0xc0020101 7")[0]);
	}

	// VpdDecoder: the parameter walk, the VPD and FID events, Gen5 device pages, mode pages, UPIF counters
	@Test
	public void vpdRoutes() {
		byte[] fid = ByteBuffer.allocate(36).putInt(0, 1000000000).put(4, (byte) 5).put(5, (byte) 1).put(6, (byte) 7)
				.putInt(18, 1000000060).put(22, (byte) 3).put(23, (byte) 0x2a).putShort(24, (short) 0x1234)
				.putShort(26, (short) 0x99).putShort(28, (short) 5).put(30, "VOL001".getBytes()).array();
		byte[] cal = new byte[300], sars = new byte[600];
		cal[0] = 0x5a;
		sars[2] = 0x11;
		sars[544] = 0x22;
		byte[] nest = cat(p("product_id", 1, 8, "ABC\0\0\0\0\0".getBytes()), p("power_on_count", 1, 4, new byte[] { 0, 0, 1, 2 }),
				p("load_id", 1, 2, new byte[] { (byte) 0xab, (byte) 0xcd }), p("eng_log_data", 2, 3, new byte[8]),
				p("scsi_error_log_data", 1, 4, new byte[4]), p("mr_res_dat_fwd", 1, 2, new byte[] { 1, 2 }),
				p("mr_res_dat_rev", 1, 3, new byte[] { 3, 4, 5 }), p("mr_res_srv_l", 1, 1, new byte[] { 6 }),
				p("mr_res_srv_r", 1, 2, new byte[] { 7, 8 }), p("chn_cal_data", 1, 300, cal), p("sars_param", 1, 600, sars),
				p("hardware_sars", 2, 16, new byte[32]), p("fid_log_data", 2, 18, fid));
		// UPIF directory: a good 0x37 entry (counters 16 bytes in), a 0x38 and a too short 0x37 after it
		byte[] upif = ByteBuffer.allocate(80).putInt(0, 4).putInt(12, 52).putShort(16, (short) 0x37).putInt(20, 52)
				.putInt(24, 24).putShort(28, (short) 0x38).putInt(32, 52).putInt(36, 24).putShort(40, (short) 0x37)
				.putInt(44, 76).putInt(48, 4).putInt(68, 26).putInt(72, 0xff).array();
		Blob b = blob(new DumpWriter("03592E07", 76).listRecord(3, nest)
				.listRecord(2, new byte[] { 0, 0, 0, 1, 0x3e, 0x3e, 0, 0, 4, 1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 })
				.listRecord(4, new byte[] { 0x41, 2, 5, 5, 3, 0 }).record(1, 0xd0d0000e, 0, upif).lookupTable(LOOKUP));
		assertEquals("UPIF SHAREDMEMORY, FID FORMATTED ERROR LOG, VPD, 0xc0030101 266:6, 0xc0030101 267:4, 0xc0030101 259:8, "
				+ "0xc0030101 513:288, 0xc0020101 4:608, 0xc0020101 7:58, 0xc0030101 269:600, 0xd0d00011 256:16, "
				+ "0xc0030201 513:288, 0xd0040101 0:5, 0xd0040101 62:8, 0xd0050101 1:4, 0xd0050101 3:2, 0xd0d0000e 0:80" + HDR,
				list(b));
		assertEquals("product_id|power_on_count|load_id", col(b, "VPD", "PARAM_CODE"));
		assertEquals("ABC|258|abcd", col(b, "VPD", "PARAM_VALUE"));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, data(b, "0xc0030101 259"));
		assertEquals(0x5a, data(b, "0xc0030101 513")[10]);
		assertEquals(0x5a, data(b, "0xc0030201 513")[10]);
		assertEquals(0x11, data(b, "0xc0020101 4")[0]);
		assertEquals(0x11, data(b, "0xc0030101 269")[0]);
		assertEquals(0x22, data(b, "0xc0020101 7")[0]);
		assertEquals("ATTN DRV  007|FID3 2a", col(b, "FID FORMATTED ERROR LOG", "Big Msg"));
		assertEquals("DRIVE MSG|1234 99 5", col(b, "FID FORMATTED ERROR LOG", "Little Message"));
		assertEquals("2001-09-09 01:46:40|2001-09-09 01:47:40", col(b, "FID FORMATTED ERROR LOG", "YYYY-MM-DD HH:MM:SS"));
		assertEquals("|VOL001", col(b, "FID FORMATTED ERROR LOG", "Volser"));
		assertEquals("|FIDNAME / FSCNAME", col(b, "FID FORMATTED ERROR LOG", "FID/FirstFSC, LastFSC (or FirstFLAG)"));
		assertEquals("cnt_a|cnt_b", col(b, "UPIF SHAREDMEMORY", "PARAM_CODE"));
		assertEquals("0x0000001a|0x000000ff", col(b, "UPIF SHAREDMEMORY", "PARAM_VALUE"));
		assertEquals("U32 (26)|U32 (255)", col(b, "UPIF SHAREDMEMORY", "PARAM_TYPE"));
	}

	/** Record A: chunk 1, then 0x201 claiming 500 of its 40 bytes; record B: chunk 5 with step 0, chunk 6. */
	private static String walk(String product, int kind) {
		byte[] b = ch(5, 20);
		b[13] = 0;
		return list(blob(new DumpWriter(product, 76).listRecord(kind, cat(ch(1, 20),
				ByteBuffer.allocate(40).putShort(0, (short) 500).putShort(4, (short) 0x201).putShort(12, (short) 40).array()))
				.listRecord(kind, cat(b, ch(6, 20)))));
	}

	// Every chunk walk clamps a chunk to the record end and ends at a zero step; Gen3's VPD entry is not clamped
	@Test(timeout = 10000)
	public void chunkWalksClampAndStop() {
		assertEquals("0xd0040101 1:20, 0xd0040101 513:40, 0xd0040101 5:20" + HDR, walk("03592J1A", 2));
		assertEquals("0xc0030101 1:20, 0xc0030101 513:40, 0xc0030101 5:20" + HDR, walk("03592E05", 3));
		assertEquals("0xc0030101 1:20, 0xc0030101 513:40, 0xc0030201 513:500, 0xc0030101 5:20" + HDR, walk("03592E06", 3));
		// 0x10d of exactly 504+48 bytes has no view 7
		assertEquals("0xc0030101 269:552, 0xc0020101 4:552" + HDR,
				list(blob(new DumpWriter("03592E06", 76).listRecord(3, ch(0x10d, 552)))));
	}

	// VpdDecoder: a missing mr_res fragment gives no 259 entry, an oversized name length ends the walk, a later list replaces the VPD event
	@Test
	public void vpdParamWalkRules() {
		byte[] bad = ByteBuffer.allocate(40).putInt(12, 0x7fffffff).array();
		Blob b = blob(new DumpWriter("03592E07", 76)
				.listRecord(3, cat(p("mr_res_dat_fwd", 1, 2, new byte[2]), p("mr_res_dat_rev", 1, 3, new byte[3]),
						p("mr_res_srv_l", 1, 1, new byte[1]), bad, p("mr_res_srv_r", 1, 2, new byte[2])))
				.listRecord(3, p("product_id", 1, 4, "XYZ\0".getBytes())));
		assertEquals("VPD" + HDR, list(b));
		assertEquals("XYZ", col(b, "VPD", "PARAM_VALUE"));
	}

	// VpdDecoder: fibre frames and hardware VPD add nothing; UPIF counters need key level 40
	@Test
	public void vpdHooksAndUpifGate() {
		byte[] none = new byte[4];
		DumpWriter w = new DumpWriter("03592E07", 76).record(1, 0xd0d00001, 0xc, none).record(1, 0xd0d00011, 0, none);
		assertEquals("SCSI Sense Log, 0xd0d00001 12:4, 0xd0d00011 0:4" + HDR, list(blob(w)));
		w = new DumpWriter("03592E07", 76).record(1, 0xd0d0000e, 0, none);
		assertEquals("0xd0d0000e 0:4" + HDR, list(blob(w, 20)));
	}

	// Each decoder's setCalibration: FSC row times from words +0/+4 (no divisor shift) and +8/+12 (one shift);
	// a +8 word with its top bit set is read unsigned
	@Test
	public void setCalibrationPerDecoder() {
		String zero = "2001-09-09 01:46:40 000000|";
		Object[][] cases = { { "03592J1A", 1352592582, 264000001, "2001-09-09 01:46:45 123456|2001-09-09 01:46:56 268815" },
				{ "03592E05", 1352592582, 264000001, "2001-09-09 01:46:45 123456|2001-09-09 01:46:56 268815" },
				{ "03592E06", 1537037025, 300000001, "2001-09-09 01:46:45 123456|2001-09-09 01:46:54 316557" },
				{ "03592E07", 1589497000, 309999401, "2001-09-09 01:46:45 123011|2001-09-09 01:46:53 825187" },
				{ "03592J1A", 0, 0x80000000, zero + "2019-12-25 12:28:43 116575" },
				{ "03592E05", 0, 0x80000000, zero + "2019-12-25 12:28:43 116575" },
				{ "03592E06", 0, 0x80000000, zero + "2023-03-26 03:46:24 182586" },
				{ "03592E07", 0, 0x80000000, zero + "1991-10-22 02:45:36 302516" } };
		for (Object[] c : cases) {
			byte[] row = ByteBuffer.allocate(52).putInt(0, 2).putInt(12, 28).putShort(16, (short) 0xb).putInt(20, 28)
					.putInt(24, 24).putInt(32, (Integer) c[1]).putInt(36, (Integer) c[2]).putShort(46, (short) 0x1234)
					.putShort(48, (short) 5).array();
			Blob b = blob(new DumpWriter((String) c[0], 76).headerInt(0xfc, 1000000000).record(1, 0xd0d00001, 7, row)
					.lookupTable(LOOKUP));
			assertEquals((String) c[0], c[3],
					col(b, "FSC / Error Collection", "SysTime") + "|" + col(b, "FSC / Error Collection", "PostTime"));
			assertEquals("1234  FSCNAME", col(b, "FSC / Error Collection", "FSC"));
			assertEquals("PERM", col(b, "FSC / Error Collection", "Type"));
		}
	}
}
