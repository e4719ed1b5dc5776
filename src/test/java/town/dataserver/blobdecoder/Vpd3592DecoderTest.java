/*
 * Builds one synthetic dump with DumpWriter and decodes it through Blob at different access
 * levels. The dump holds a header, a lookup table and entry records for system level, UPIF
 * counters, primary and backup VPD, FSC, and three copies of one SCSI body. Tests read events back
 * by name through ev and col, or list them through names, and compare them with values worked out
 * from the bytes placed in dump(). Every call to decode rebuilds the dump, so tests share no
 * state. In the expected lists, decoded events come first in reverse record order, then one raw
 * event per record in record order, then the dump header event.
 */
package town.dataserver.blobdecoder;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Test;

/** Routes of the 3592 entry records (ModelAQDecoder) on a dump built by DumpWriter. */
public class Vpd3592DecoderTest {

	/**
	 * T0 is the base time in seconds since 1970, 2008-01-10 21:20:00 UTC, which is the date part
	 * of every SysTime below. TICK is one second in ticks of 1/264 us (264 per microsecond times a
	 * million). sec * TICK stays below 2^31 only up to 8 seconds, the largest value used.
	 */
	static final int T0 = 1200000000, TICK = 264000000;

	/** The lookup table: _VPD rows are "name length . . . format"; the backup starts at row 21. */
	static String[] table() {
		// Eleven filler rows, VPD_F10 to VPD_F20, follow the ten named rows so that VPD_S lands on
		// row 21, where the backup record starts.
		StringBuilder filler = new StringBuilder();
		for (int i = 10; i < 21; i++)
			filler.append("|VPD_F" + i + " 1 . . . x8");
		// Sections open with [KEY1=...], plus [KEY2=...] for nested keys, and one more row before
		// their entries. The primary VPD widths from byte 16 add up to 16+6+4+10+4+76+44+4+4+8+128
		// = 304, the size of the primary record.
		return ("[KEY1=_VPD]|rows|VPD_TYPE_NUMBER 6 . . . s1|VPD_MODEL_NUMBER 4 . . . s1|VPD_SEQUENCE_NUMBER 10 . . . s1"
				+ "|VPD_ACF_POWER_ON_HOURS 4 . . . x32|VPD_FID_LOG 76 . . . n1|VPD_FE_LOG 44 . . . n1|VPD_FF_LOG 4 . . . n1"
				+ "|VPD_TEMP_LOG 4 . . . n1|VPD_HARDWARE_SARS 8 . . . n1|VPD_SENSE_LOG 128 . . . n1" + filler
				+ "|VPD_S 4 . . . s1|VPD_B 1 . . . x8|VPD_H 2 . . . x16|VPD_W 4 . . . x32|VPD_N 22 . . . n1|VPD_Q 1 . . . zz"
				+ "|VPD_CUT 2 . . . x16|[KEY1=_FSC]|t|MEDIA ERR|DRIVE ERR|[KEY1=_FSC_CODES]|t|A1B2 0 F1|C3D4 1 F2"
				+ "|[KEY1=_FID_CODES]|t|F1 x FIDONE|F2 x FIDTWO|[KEY1=_FID]|t|7 SEVEN|FIDONE first|[KEY1=_IMSG]|t|M0|M1|M2"
				+ "|[KEY1=FSC_TYPE]|t|T0|T1|[KEY1=_SCSICMD]|t|12 INQUIRY|28 READ(10)|[KEY1=_SCSISTATUS]|t|2 CHECK CONDITION"
				+ "|[KEY1=_NEXUS_RATE]|[KEY2=0]|t|1G|2G|4G|[KEY1=_FCTRACE]|[KEY2=_RCTL]|t|6 FCP_CMND"
				+ "|[KEY1=UPIFCT_CNTR_ENUM]|t|1A CLEAN_COUNT|3 SPARE").split("\\|");
	}

	/** Entry data of size bytes: its directory (entry 0, then a type, subtype, offset triple each). */
	static ByteBuffer dir(int size, int... e) {
		// The count is the number of triples plus one for entry 0. Entries start at byte 16 and
		// take 12 bytes each, the last four left 0, so the first free byte is 16 + 12n: 28 for one
		// entry, 52 for the three UPIF entries and 64 for the four SCSI entries.
		ByteBuffer b = ByteBuffer.allocate(size).putInt(e.length / 3 + 1);
		b.position(16);
		for (int i = 0; i < e.length; i += 3)
			b.putShort((short) e[i]).putShort((short) e[i + 1]).putInt(e[i + 2]).putInt(0);
		return b;
	}

	/** Calibration words at off: T0 plus sec seconds and ticks of 1/264 us. */
	static ByteBuffer cal(ByteBuffer b, int off, int sec, int ticks) {
		// Absolute puts leave the buffer position alone, so calls chain. The first word stays 0
		// and the second is sec * TICK + ticks: for example, 8 s and 528000 ticks give 2112528000,
		// which reads back as 21:20:08 plus 2000 us.
		return b.putInt(off, 0).putInt(off + 4, sec * TICK + ticks);
	}

	static byte[] dump() {
		// The build date at 0x30 and the link text at 0x50 come back as the Sys Level "Build Date"
		// and "Link" values, and the header's microcode A1B2 is taken from that link text.
		ByteBuffer sys = ByteBuffer.allocate(120).put(0x30, "2008-01-10".getBytes()).put(0x50, "LNK_A1B2C3D4".getBytes());
		// Three counter rows sit 36 bytes apart, each a long total count with a counter number at
		// +0x20. Only the two rows of subtype 0x30 appear in the expected UPIF table, last row
		// first, and 0x1a and 3 resolve through UPIFCT_CNTR_ENUM to CLEAN_COUNT and SPARE.
		ByteBuffer upif = dir(160, 0xa2, 0x30, 52, 0xa2, 0x31, 88, 0xa2, 0x30, 124);
		upif.putLong(52, 1).putInt(52 + 0x20, 0x1a).putLong(88, 9).putInt(88 + 0x20, 0x1a).putLong(124, 3).putInt(124 + 0x20, 3);
		// primary VPD: fields from data byte 16 in table order
		ByteBuffer v = ByteBuffer.allocate(304).put(16, "3592".getBytes()).put(22, "J1A".getBytes())
				.put(26, "78ABC12".getBytes()).putInt(36, 100).putShort(40, (short) 3);
		// The FID log starts at 40 with a short 3, then three 24-byte rows at 44, 68 and 92,
		// ending at 116 where the FE log begins. Each row has seconds at +0, a kind at +4 (5, 6
		// and 3 show as ATTN DRV, ATTN ACF and FID3), an _IMSG index at +5 and a number at +7.
		v.putInt(44, 1000000000).put(48, (byte) 5).put(49, (byte) 1).put(51, (byte) 7);
		v.putInt(68, 1000000060).put(72, (byte) 6).put(73, (byte) 2).put(75, (byte) 12);
		// The third row adds an FSC pair 0xa1b2c3d4 at +6, 0x42 at +10 and a volser at +12. Its
		// FSCs map through _FSC_CODES to MEDIA ERR and DRIVE ERR, and its number 7 maps through
		// _FID to SEVEN.
		v.putInt(92, 1000000120).put(96, (byte) 3).put(97, (byte) 7).putInt(98, 0xa1b2c3d4).putShort(102, (short) 0x42)
				.put(104, "VOL001".getBytes());
		// The FE log at 116 holds a byte 2, then 20-byte rows at 120 and 140. Only the first row
		// is filled (time, FSC pair, ES 0x33, volser), so the second decodes as zeros, "--" and
		// "unknown".
		v.put(116, (byte) 2).putInt(120, 1000000200).putInt(124, 0xa1b2c3d4).putShort(128, (short) 0x33)
				.put(130, "VOLFE1".getBytes());
		// The SARS bytes at 168 become their own raw event. The sense log from 176 gets a time at
		// +8, CDB opcode 0x28 at +12, sense key 5 at +30, 0x2401 at +40 and FSC 0xc3d4 at +44,
		// which gives 05/24/01, READ(10) and DRIVE ERR.
		v.put(168, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }).putInt(184, 1100000000).put(188, (byte) 0x28)
				.put(206, (byte) 5).putShort(216, (short) 0x2401).putShort(220, (short) 0xc3d4);
		// The backup record is 51 bytes, so VPD_CUT (two bytes at 50) runs past its end and stops
		// the walk. 200, 0xfffe and -1 show that x8, x16 and x32 print unsigned, and VPD_Q at 49
		// with format zz comes out empty.
		ByteBuffer backup = ByteBuffer.allocate(51).put(16, "ABCD".getBytes()).put(20, (byte) 200)
				.putShort(21, (short) 0xfffe).putInt(23, -1).put(49, (byte) 0x77);
		// VPD_N's bytes from 27 hold 0, 1, 2 and so on, so each printed hex byte shows its own
		// position.
		for (int i = 0; i < 22; i++)
			backup.put(27 + i, (byte) i);
		// The single 0xb entry at 28 takes SysTime from the calibration at 28 (4 s) and PostTime
		// from the one at 36 (6 s + 264 ticks, i.e. 1 us), then FSC 0xc3d4 at 46 and flag 5 at 48.
		ByteBuffer fsc = cal(cal(dir(52, 0xb, 0, 28), 28, 4, 0), 36, 6, 264).putShort(46, (short) 0xc3d4).putShort(48, (short) 5);
		// SCSI body: two commands out of time order, a status, and a 0x37 entry (sense data, or a fibre frame)
		ByteBuffer scsi = dir(288, 0x33, 0, 64, 0x33, 0, 104, 0x35, 0, 144, 0x37, 0, 168);
		// The first command is at 8 s + 2000 us, with opcode 0x28 at +12 starting its 12-byte CDB;
		// it is stored before the 3 s INQUIRY so that sorting must swap them. 0x020000ab at +32
		// shows as Host ID AB and nexus rate 4G, row 2 of _NEXUS_RATE.
		cal(scsi, 64, 8, 528000).put(72, (byte) 0x10).put(73, (byte) 3).put(75, (byte) 4).put(76, (byte) 0x28)
				.put(80, (byte) 0x10).putInt(92, 1).putInt(96, 0x020000ab);
		// The INQUIRY command is at 3 s, with opcode 0x12 at +12.
		cal(scsi, 104, 3, 0).put(116, (byte) 0x12);
		// The status entry is at 2 s; byte +11 holds 2, shown as "02 CHECK CONDITION".
		cal(scsi, 144, 2, 0).put(155, (byte) 2);
		// The 0x37 entry is at 1 s + 1848000 ticks = 7000 us. Read as a fibre frame, +24 splits
		// into r_ctl 0x06 and d_id 0x010203, +36 and +38 give seq_id 0x11 and count 5, and +60
		// gives the command 0x12. Read as sense data, 0xa1b2 at +40 is the FSC MEDIA ERR.
		cal(scsi, 168, 1, 7 * 264000).putInt(192, 0x06010203).put(204, (byte) 0x11).putShort(206, (short) 5).putShort(208, (short) 0xa1b2)
				.put(228, (byte) 0x12);
		// The header word at 0xe4 is T0 + 5 s + 264000 ticks, whose whole seconds appear as
		// 21:20:05 at byte 153 of the header event. The third argument of record is the version
		// printed in decimal after the id in raw names, so 0xc shows as 12.
		return new DumpWriter("03592J1A", 76).headerInt(0xfc, T0).headerInt(0xdc, 1).headerInt(0xe4, 5 * TICK + 264000)
				.headerText(140, "HDR-64-75ABC").lookupTable(table()).record(1, 0xd0d00000, 0, sys.array())
				.record(1, 0xd0d0000e, 0, upif.array()).record(1, 0xd0d00011, 0, v.array())
				.record(1, 0xd0d0001e, 1, backup.array()).record(1, 0xd0d00001, 7, fsc.array())
				.record(1, 0xd0d00001, 8, scsi.array()).record(1, 0xd0d00001, 9, scsi.array())
				.record(1, 0xd0d00001, 0xc, scsi.array()).record(1, 0xd0040101, 7, new byte[6])
				.record(1, 0xd0040101, 7, new byte[6]).toBytes();
	}

	static Blob decode(int... keys) {
		// keys are the access levels that gate which decode routes run; the four nulls leave the
		// other constructor inputs unset.
		return new Blob(dump(), null, null, null, null, keys);
	}

	static Event ev(Blob b, String name) {
		// This returns the first event with that name; duplicate names need the index argument, as
		// the 0xd0040101 check does.
		return b.getEventByNameAndIndex(name, 0, "event", 0, null);
	}

	/** The values of an element, joined by "|". */
	static String col(Blob b, String event, String element) {
		// Values are joined in row order, and any trailing newline the decoder adds is kept, as
		// with SCSI Sense Data SysTime.
		EventElement e = ev(b, event).getEventElementByName(element);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < e.getValuesListSize(); i++)
			s.append(i > 0 ? "|" : "").append(e.getValue(i));
		return s.toString();
	}

	static String names(Blob b) {
		StringBuilder s = new StringBuilder();
		// Every name gets a trailing ", ", so the expected lists end with one too.
		for (Object e : b.getEvents())
			s.append(((Event) e).getEventName()).append(", ");
		return s.toString();
	}

	/**
	 * The record id is in hex and the version in decimal, in record order. The final "0x504d5544
	 * 1" is the dump header, whose id 1347245380 is the same number.
	 */
	static final String RAW = "0xd0d00000 0, 0xd0d0000e 0, 0xd0d00011 0, 0xd0d0001e 1, 0xd0d00001 7, 0xd0d00001 8, "
			+ "0xd0d00001 9, 0xd0d00001 12, 0xd0040101 7, 0xd0040101 7, 0x504d5544 1, ";

	// the job: every entry record of a dump reaches its decode route, keeps a raw event, and the header comes last
	@Test
	public void decodesEntryRecordsOfDump() {
		Blob b = decode(40);
		// RAW.substring(28) drops the first two raw names (14 characters each) because the SARS
		// event "0xd0d00011 256" sits between the UPIF and VPD raw events.
		assertEquals("Fibre Frames, SCSI Status Transient, SCSI Command Transient, SCSI Sense Data, SCSI Status, "
				+ "SCSI Command, FSC / Error Collection, VPD 3592 (Backup), SCSI Sense Log, FID TEMP FORMATTED ERROR LOG, "
				+ "FID FF FORMATTED ERROR LOG, FID FE FORMATTED ERROR LOG, FID FORMATTED ERROR LOG, FID TIME, VPD 3592, "
				+ "UPIF Counters, Sys Level, 0xd0d00000 0, 0xd0d0000e 0, 0xd0d00011 256, " + RAW.substring(28), names(b));
		assertEquals("LNK_A1B2C3D4", col(b, "Sys Level", "Link"));
		assertEquals("2008-01-10", col(b, "Sys Level", "Build Date"));
		// z8 and z4 are empty 8- and 4-byte hex columns; only Total_Count and Counter_Num are set
		// in the dump.
		String z8 = "  0x0000000000000000", z4 = "  0x00000000";
		assertEquals("\n    Total_Count           Mount             Value        Limit     PgGpLk    Counter_Num\n"
				+ "  0x0000000000000003" + z8 + z8 + z4 + z4 + "  0x00000003=SPARE\n"
				+ "  0x0000000000000001" + z8 + z8 + z4 + z4 + "  0x0000001a=CLEAN_COUNT\n",
				col(b, "UPIF Counters", "Decoded Data"));
		// The SARS event keeps the primary record's id but carries only its 8 bytes, while the raw
		// VPD event keeps all 304.
		Event sars = ev(b, "0xd0d00011 256");
		assertEquals(0xd0d00011, sars.getBlobID());
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, sars.getEventDataByteArray());
		assertEquals(304, ev(b, "0xd0d00011 0").getEventDataByteArray().length);
		assertEquals("2004-11-09 11:33:20", col(b, "SCSI Sense Log", "Sys Time"));
		assertEquals("05/24/01", col(b, "SCSI Sense Log", "SK/ASC/ASCQ"));
		assertEquals("DRIVE ERR", col(b, "SCSI Sense Log", "FSC"));
		assertEquals("READ(10)", col(b, "SCSI Sense Log", "CDB"));
		assertEquals("2008-01-10 21:20:01 007000", col(b, "Fibre Frames", "SysTime"));
		assertEquals("INQUIRY", col(b, "Fibre Frames", "Command"));
		assertEquals("0x06 (FCP_CMND)", col(b, "Fibre Frames", "r_ctl"));
		assertEquals("0x010203", col(b, "Fibre Frames", "d_id"));
		assertEquals("0x11/0x0005", col(b, "Fibre Frames", "seq_id/cnt"));
		// The two identical 0xd0040101 records get tree indexes 0 and 1.
		assertEquals(0, ev(b, "0xd0040101 7").getEventTreeIndex());
		assertEquals(1, b.getEventByNameAndIndex("0xd0040101 7", 1, "event", 0, null).getEventTreeIndex());
	}

	// access gates: below 20 no entry events at all; 20 gives sys level and sense log but no UPIF, VPD or SARS
	@Test
	public void gatesRoutesByAccessLevel() {
		// At level 10 only the dump header event remains.
		Blob low = decode(10);
		assertEquals("0x504d5544 1, ", names(low));
		Blob mid = decode(20);
		assertEquals("Fibre Frames, SCSI Status Transient, SCSI Command Transient, SCSI Sense Data, SCSI Status, "
				+ "SCSI Command, FSC / Error Collection, SCSI Sense Log, Sys Level, " + RAW, names(mid));
		// without a VPD event the header takes the decoder's type and no microcode level
		byte[] h = ev(mid, "0x504d5544 1").getEventDataByteArray();
		// Bytes 64 to 99 hold "03592-J1A" followed by zeros, because no VPD event supplies the
		// type, serial or microcode.
		assertEquals("03592-J1A" + new String(new byte[27]), new String(h, 64, 36));
	}

	// the lookup table parses (false in a dump without one); VPD field table walk: formats s1/x8/x16/x32/n1,
	// unknown format empty, stop at a field past the record
	@Test
	public void walksVpdFieldTable() {
		// parse reports true for this dump and false for a dump that has no lookup table.
		assertTrue(new BlobDirectory().parse(dump()));
		assertFalse(new BlobDirectory().parse(new DumpWriter("03592J1A", 76).toBytes()));
		Event e = ev(decode(40), "VPD 3592 (Backup)");
		StringBuilder s = new StringBuilder();
		// getFirst gives each element's first value; VPD_CUT is absent because it ran past the
		// 51-byte record.
		for (Object o : e.getEventDataList())
			s.append(((EventElement) o).getName()).append('=').append(((EventElement) o).getFirst()).append(';');
		assertEquals("VPD_S=ABCD;VPD_B=200;VPD_H=65534;VPD_W=4294967295;"
				+ "VPD_N=00 01 02 03 04 05 06 07 08 09 0a 0b 0c 0d 0e 0f 10 11 12 13;VPD_Q=;", s.toString());
	}

	// FID logs of the primary VPD: power-on time, ATTN DRV/ACF and FID rows aligned, FE log rows
	@Test
	public void decodesFidLogRows() {
		Blob b = decode(40);
		// 100 at byte 36 is read as hours: 4 days 4 hours after 1970-01-01 gives the date and hour
		// shown.
		assertEquals("1970-01-05 04:00:16", col(b, "FID TIME", "Current Power On Time"));
		String log = "FID FORMATTED ERROR LOG";
		// Rows keep dump order. The two attention rows pad their +7 number to three digits and
		// leave the volser and FID columns blank.
		assertEquals("ATTN DRV  007|ATTN ACF  012|FID3 7", col(b, log, "Big Msg"));
		assertEquals("M1|M2|a1b2 c3d4 42", col(b, log, "Little Message"));
		assertEquals("2001-09-09 01:46:40|2001-09-09 01:47:40|2001-09-09 01:48:40", col(b, log, "YYYY-MM-DD HH:MM:SS"));
		assertEquals("||VOL001", col(b, log, "Volser"));
		assertEquals("||SEVEN / MEDIA ERR / DRIVE ERR", col(b, log, "FID/FirstFSC, LastFSC (or FirstFLAG)"));
		String fe = "FID FE FORMATTED ERROR LOG";
		// The all-zero second FE row gives ES 0, FSC 0000, FID "--" and a 1970 time.
		assertEquals("33|0", col(b, fe, "ES"));
		assertEquals("a1b2|0000", col(b, fe, "FSC1"));
		assertEquals("FIDONE|--", col(b, fe, "FID1"));
		assertEquals("c3d4|0000", col(b, fe, "FSC2"));
		assertEquals("FIDTWO|--", col(b, fe, "FID2"));
		assertEquals("2001-09-09 01:50:00|1970-01-01 00:00:00", col(b, fe, "YYYY-MM-DD HH:MM:SS"));
		assertEquals("VOLFE1|", col(b, fe, "Volser"));
		assertEquals("first / MEDIA ERR / DRIVE ERR|unknown", col(b, fe, "FID/FirstFSC, LastFSC (or FirstFLAG)"));
		// The FF log's four zero bytes yield no rows.
		assertEquals(0, ev(b, "FID FF FORMATTED ERROR LOG").getEventElementByName("ES").getValuesListSize());
	}

	// timed rows: calibration words give SysTime text; SCSI command rows are sorted by SysTime
	@Test
	public void timesAndSortsScsiRows() {
		Blob b = decode(40);
		String cmd = "SCSI Command";
		// Sorting by SysTime puts the INQUIRY stored second (3 s) ahead of READ(10) at 8 s + 2000
		// us.
		assertEquals("2008-01-10 21:20:03 000000|2008-01-10 21:20:08 002000", col(b, cmd, "SysTime"));
		assertEquals("INQUIRY|READ(10)", col(b, cmd, "Command"));
		assertEquals("120000000000000000000000|280000001000000000000000", col(b, cmd, "CDB"));
		assertEquals("0000000000000000|0000000000000001", col(b, cmd, "blk:seq"));
		assertEquals("0.0.0|3.4.3", col(b, cmd, "I.P.L"));
		assertEquals("0|AB", col(b, cmd, "Host ID"));
		assertEquals("1G|4G", col(b, cmd, "Nexus Rate"));
		assertEquals("2008-01-10 21:20:02 000000", col(b, "SCSI Status", "SysTime"));
		assertEquals("02 CHECK CONDITION", col(b, "SCSI Status", "Status"));
		assertEquals("2008-01-10 21:20:01 007000\n", col(b, "SCSI Sense Data", "SysTime"));
		assertEquals("02/11/00", col(b, "SCSI Sense Data", "SK/ASC/ASCQ"));
		assertEquals("MEDIA ERR", col(b, "SCSI Sense Data", "FSC"));
		String f = "FSC / Error Collection";
		// 6 s + 264 ticks is exactly 1 us, hence the fraction 000001.
		assertEquals("2008-01-10 21:20:04 000000", col(b, f, "SysTime"));
		assertEquals("2008-01-10 21:20:06 000001", col(b, f, "PostTime"));
		assertEquals("c3d4  DRIVE ERR", col(b, f, "FSC"));
		assertEquals("0005", col(b, f, "Flag"));
		assertEquals("T1", col(b, f, "Type"));
		// a SCSI record with commands only: its empty status event sorts nothing, and the records after it stay
		ByteBuffer cmds = cal(dir(64, 0x33, 0, 28), 28, 3, 0).put(40, (byte) 0x12);
		Blob only = new Blob(new DumpWriter("03592J1A", 76).lookupTable(table()).record(1, 0xd0d00001, 8, cmds.array())
				.record(1, 0xd0040101, 7, new byte[6]).toBytes(), null, null, null, null, new int[] { 40 });
		// The second log entry reads PASSED, and the following 0xd0040101 record still gets its
		// raw event.
		assertEquals("PASSED", ((LogEntry) only.getLog().get(1)).getStatus());
		assertEquals("INQUIRY", col(only, cmd, "Command"));
		assertEquals("SCSI Sense Data, SCSI Status, SCSI Command, 0xd0d00001 8, 0xd0040101 7, 0x504d5544 1, ", names(only));
	}

	// dump header: 172 bytes from the dump and the events, microcode from Sys Level "Link", dump time at 153
	@Test
	public void buildsDumpHeaderFromEvents() {
		Blob b = decode(40);
		Event last = (Event) b.getEvents().getLast();
		// 1347245380 equals 0x504d5544, the id in the last raw name.
		assertEquals(1347245380, last.getBlobID());
		assertEquals(1, last.getBlobVersion());
		// The expected header is 172 zero bytes with six texts copied in: dump name at 0, header
		// text at 12, type and model at 64, serial at 80, microcode at 96 and dump time at 153.
		byte[] want = new byte[172];
		String[] parts = { "03592J1A", "HDR-64-75ABC", "3592J1A", "78ABC12", "A1B2", "2008-01-10 21:20:05" };
		int[] at = { 0, 12, 64, 80, 96, 153 };
		for (int i = 0; i < at.length; i++)
			System.arraycopy(parts[i].getBytes(), 0, want, at[i], parts[i].length());
		assertArrayEquals(want, last.getEventDataByteArray());
	}
}
