package town.dataserver.blobdecoder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Writes a dump as the decoders walk it: records of a 20-byte header (kind at +4, payload length
 * at +8, id at +12, version at +16) and a payload, starting with a dump header record that covers
 * the fixed offsets up to 0x120 and ending with an end record and 48 spare bytes.
 */
class DumpWriter {

	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private byte[] header = new byte[0x120];

	/**
	 * The product name is put into the dump header at nameOffset (76, or 112 for Gen5).
	 */
	DumpWriter(String product, int nameOffset) {
		byte[] name = product.getBytes();
		System.arraycopy(name, 0, header, nameOffset, name.length);
	}

	/** Puts a big-endian int into the dump header at its offset in the whole dump. */
	DumpWriter headerInt(int dumpOffset, int value) {
		ByteBuffer.wrap(header).putInt(dumpOffset, value);
		return this;
	}

	/** Puts text into the dump header at its offset in the whole dump. */
	DumpWriter headerText(int dumpOffset, String text) {
		System.arraycopy(text.getBytes(), 0, header, dumpOffset, text.length());
		return this;
	}

	DumpWriter record(int kind, int id, int version, byte[] payload) {
		ByteBuffer head = ByteBuffer.allocate(20);
		head.putShort(4, (short) kind).putInt(8, payload.length).putInt(12, id).putInt(16, version);
		out.write(head.array(), 0, 20);
		out.write(payload, 0, payload.length);
		return this;
	}

	/**
	 * A device, nested or TLV record, whose contents start at record byte 40 (payload byte 20).
	 */
	DumpWriter listRecord(int kind, byte[] contents) {
		return record(kind, 0, 0, concat(new byte[20], contents));
	}

	/**
	 * The lookup table: its strings start at record byte 68. A closing "[KEY1=_END]" section
	 * gives the last real entry its end bound.
	 */
	DumpWriter lookupTable(String[] strings) {
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		table.write(new byte[48], 0, 48);
		for (int i = 0; i < strings.length; i++) {
			byte[] s = (strings[i] + "\0").getBytes();
			table.write(s, 0, s.length);
		}
		byte[] end = "[KEY1=_END]\0".getBytes();
		table.write(end, 0, end.length);
		return record(DecoderConstants.RECORD_LOOKUP_TABLE, 0, 0, table.toByteArray());
	}

	byte[] toBytes() {
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		ByteBuffer head = ByteBuffer.allocate(20).putInt(8, header.length - 20);
		System.arraycopy(head.array(), 0, header, 0, 20);
		dump.write(header, 0, header.length);
		byte[] records = out.toByteArray();
		dump.write(records, 0, records.length);
		byte[] end = ByteBuffer.allocate(68).putShort(4, (short) DecoderConstants.RECORD_END).array();
		dump.write(end, 0, end.length);
		return dump.toByteArray();
	}

	/**
	 * One parameter of a parameter list: name length at +12, name at +16, then past the name the
	 * parameter length at +20, count at +28, width at +32 and the value at +36.
	 */
	static byte[] param(String name, int count, int width, byte[] value) {
		ByteBuffer b = ByteBuffer.allocate(36 + name.length() + value.length);
		b.putInt(12, name.length());
		b.position(16);
		b.put(name.getBytes());
		b.putInt(20 + name.length(), 8 + value.length);
		b.putInt(28 + name.length(), count);
		b.putInt(32 + name.length(), width);
		b.position(36 + name.length());
		b.put(value);
		return b.array();
	}

	/**
	 * A chunk of a chunk list: length at +0, id at +4 and the step to the next chunk at +12;
	 * fill is put from +14.
	 */
	static byte[] chunk(int id, int length, byte[] fill) {
		ByteBuffer b = ByteBuffer.allocate(length);
		b.putShort(0, (short) length).putShort(4, (short) id).putShort(12, (short) length);
		b.position(14);
		b.put(fill);
		return b.array();
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
