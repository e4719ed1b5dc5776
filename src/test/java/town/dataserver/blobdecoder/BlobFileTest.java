/*
 * Writes the same 70000 bytes to a plain file and to a gzip file, then checks that
 * BlobFile.readBytes returns identical bytes for both.
 */
package town.dataserver.blobdecoder;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BlobFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsPlainAndGzipDumps() throws Exception {
		byte[] data = new byte[70000];
		// i * 7 is cut to a byte, so the values cycle instead of staying constant; i = 37 gives
		// 259, stored as 3.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		File plain = tmp.newFile("plain.bin");
		Files.write(plain.toPath(), data);
		File gz = tmp.newFile("dump.gz");
		// Closing the gzip stream writes its trailer before the file is read.
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			out.write(data);
		}
		assertArrayEquals(data, new BlobFile(plain).readBytes());
		assertArrayEquals(data, new BlobFile(gz).readBytes());
	}
}
