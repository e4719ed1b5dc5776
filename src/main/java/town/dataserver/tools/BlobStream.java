package town.dataserver.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * The uncompressed content of a gzip-compressed dump.
 */
public class BlobStream extends GZIPInputStream {

	public BlobStream(InputStream in) throws IOException {
		super(in);
	}
}
