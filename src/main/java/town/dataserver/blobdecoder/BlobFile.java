package town.dataserver.blobdecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

import town.dataserver.tools.BlobStream;
import town.dataserver.tools.FileAccess;
import town.dataserver.tools.StreamUtils;

/**
 * Reads the whole content of a file, from the BlobStream that FileAccess provides or, if there is
 * none, straight from disk.
 */
public class BlobFile implements Serializable{

	private static final long serialVersionUID = -7661858389079810613L;

	private final String MODULE_NAME = "BlobFile";
	/**
	 * The file this blob is read from.
	 */
	private File file;

	public BlobFile(String fileName){
		this.file = new File(fileName);
	}

	public BlobFile(File file){
		this.file = file;
	}

	/**
	 * readBytes - divert between file read from disk or BlobStream
	 * @return - contents as a byte array, or null when the file cannot be read
	 */
	public byte[] readBytes(){

		byte[] b = null;
		FileAccess fa = new FileAccess(file);
		BlobStream bs = fa.getBlobStream();

		 // An IOException is not passed on; the stream is closed and null is returned.
		 try{
			if (bs != null){
	    	 	try (bs){
	    	 		b = StreamUtils.readAll(bs);
	    	 	}
		 	} else {
	    	 	// The length is cast to int, so the disk branch can hold at most Integer.MAX_VALUE
	    	 	// bytes.
	    	 	b = new byte[(int)file.length()];
				try (FileInputStream fis = fa.getFileInputStream()){
					fis.read(b, 0, (int)file.length());
				}
		 	}
		 }catch (IOException e){
			 b = null;
		 }
		 return b;
	}
}
