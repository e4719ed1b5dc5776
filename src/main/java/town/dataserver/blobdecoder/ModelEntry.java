/*
 * One condition result for BlobModel: whether the condition passed, and the operator byte that
 * BlobModel reads when it combines results.
 */
package town.dataserver.blobdecoder;

class ModelEntry{
    final BlobModel owner;
    private boolean state;
    private byte type;

    public ModelEntry(BlobModel outer, boolean state, byte type){
        owner = outer;
        this.state = state;
        this.type = type;
    }

    public boolean getState(){
        return state;
    }

    public byte getType(){
        return type;
    }
}
