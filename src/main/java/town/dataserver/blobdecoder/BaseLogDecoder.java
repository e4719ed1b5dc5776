package town.dataserver.blobdecoder;

/**
 * Superclass of the 3580 log decoders (Gen3, Gen4 and Gen5). They keep the hooks and helpers of
 * AbstractDumpDecoder and override the record kinds they decode.
 */
public abstract class BaseLogDecoder extends AbstractDumpDecoder {

	BaseLogDecoder(Blob blob) {
		super(blob);
	}
}
