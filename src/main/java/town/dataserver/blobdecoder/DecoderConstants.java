package town.dataserver.blobdecoder;

/**
 * Names and numbers shared by the decoders: the categories and severities of the decode log, the
 * record kinds of a dump and the data types of a field descriptor.
 */
public class DecoderConstants {

	/** Log categories */
	public static final String CATEGORY_CORRUPT_DATA = "Corrupt Data";
	public static final String CATEGORY_LOG_SENSE_DECODE = "Log Sense Decode";

	/** Log severities, the statuses of LogEntry */
	public static final String SEVERITY_INFO = LogEntry.STATUS_PASSED;
	public static final String SEVERITY_WARNING = LogEntry.STATUS_WARNING;
	public static final String SEVERITY_ERROR = LogEntry.STATUS_FAILED;

	/** Record kinds, the short at +4 of each record header */
	public static final int RECORD_DUMP_HEADER = 0x00;
	public static final int RECORD_ENTRY = 0x01;
	public static final int RECORD_DEVICE = 0x02;
	public static final int RECORD_NESTED = 0x03;
	public static final int RECORD_TLV = 0x04;
	public static final int RECORD_END = 0x0b;
	public static final int RECORD_LOOKUP_TABLE = 0xfd;

	/** Data types of a field descriptor; 12 and 13 are FieldFormatter's float codes */
	public static final int TYPE_UNSIGNED = 1;
	public static final int TYPE_HEX = 2;
	public static final int TYPE_BINARY = 3;
	public static final int TYPE_TEXT = 4;
	public static final int TYPE_TIME = 5;
	public static final int TYPE_FLOAT = 12;
	public static final int TYPE_DOUBLE = 13;
}
