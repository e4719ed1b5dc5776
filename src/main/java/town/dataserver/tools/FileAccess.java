package town.dataserver.tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a dump file, as a gzip stream when it is compressed.
 */
public class FileAccess {

	private File file;

	public FileAccess(File file) {
		this.file = file;
	}

	/**
	 * A BlobStream of the file when it starts with the gzip bytes 1f 8b, else null. Also null
	 * when the file cannot be read.
	 */
	public BlobStream getBlobStream() {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			in.mark(2);
			boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
			in.reset();
			if (gzip)
				return new BlobStream(in);
			in.close();
		} catch (IOException e) {
			try {
				if (in != null)
					in.close();
			} catch (IOException e2) {
			}
		}
		return null;
	}

	public FileInputStream getFileInputStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}
}
