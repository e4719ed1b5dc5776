/*
 * Holds one named check step, its status and detail, formatted as a fixed-width log line.
 */
package town.dataserver.blobdecoder;

/**
 * Stores log information.
 */
public class LogEntry {

	static String STATUS_PASSED = "PASSED";
	static String STATUS_WARNING = "WARNING";
	static String STATUS_FAILED = "FAILED";
	static String STEP_CHECK_STRUCTURE = "Checking Dump structure";
	static String STEP_ADD_TO_EVENTLIST = "Adding to Eventlist";
	static String STEP_DECODE_BINARY_DATA = "Decoding Binary Data";

	static String DUMP_TIME_LABEL = "Dump Time";
	String name;
	String status;
	String detail;

	/**
	 * Stores all three values trimmed; trim throws on a null argument.
	 */
	public LogEntry(String name, String status, String detail) {
		this.name = name.trim();
		this.status = status.trim();
		this.detail = detail.trim();
	}

	String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getResult() {
		return status;
	}

	@Override
	public String toString() {
		// Left-justifies name in 30 columns and status in 10, so lines align.
		return String.format("%-30s %-10s %s ", name, status, detail);
	}
}
