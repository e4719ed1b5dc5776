package town.dataserver.blobdecoder.directory;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Formats times given as seconds since 1970.
 */
public class TimeFormat {

	private static final DateTimeFormatter FORMAT =
			DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

	/**
	 * The time seconds after 1970-01-01 00:00:00 UTC as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String format(int seconds) {
		return FORMAT.format(Instant.ofEpochSecond(seconds));
	}
}
