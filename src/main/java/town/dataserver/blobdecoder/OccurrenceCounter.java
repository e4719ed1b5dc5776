package town.dataserver.blobdecoder;

/**
 *
 * Occurrence counter counts occurrences until a target number is reached.
 * The target is either given directly or computed as first * second + third.
 *
 */


public class OccurrenceCounter {

	public static final byte TYPE_FIRST 	= 1;
	public static final byte TYPE_SECOND 	= 2;
	public static final byte TYPE_THIRD 	= 3;

	private int tag;
	private int counter = 1;
	private int target;
	private byte type;

	//simple constructor
	public OccurrenceCounter(int tag, int occurrence, byte type){
		this.target = occurrence;
		this.tag = tag;
		this.type = type;
	}

	//use this constructor to create factored objects
	public OccurrenceCounter(int tag, int first, int second, int third){
		// Factored target: first 2, second 3, third 1 gives 7. type stays 0, which is none of the
		// TYPE constants.
		this.target = first * second + third;
		this.tag = tag;
	}

	/**
	 * The counter starts at 1 and grows on each miss. With target 3 the third call returns true,
	 * and every later call also returns true.
	 */
	public boolean isTargetReached(){
		if(counter == target)
			return true;
		counter++;
		return false;
	}

	public int getTag(){
		return tag;
	}

	public byte getType(){
		return type;
	}

}
