package town.dataserver.blobdecoder.directory;

/**
 * Marks a decoder of dump records. It has no members.
 */
public interface Decodable {
}
