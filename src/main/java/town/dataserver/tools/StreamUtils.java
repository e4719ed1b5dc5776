package town.dataserver.tools;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reading of streams.
 */
public class StreamUtils {

	/**
	 * Reads the stream to its end and returns the bytes.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}
}
