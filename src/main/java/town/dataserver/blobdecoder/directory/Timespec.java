package town.dataserver.blobdecoder.directory;

/**
 * A time as seconds and nanoseconds.
 */
public class Timespec {

	public int seconds;
	public int nanos;

	public Timespec(int seconds, int nanos) {
		this.seconds = seconds;
		this.nanos = nanos;
	}
}
