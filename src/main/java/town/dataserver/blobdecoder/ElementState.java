package town.dataserver.blobdecoder;

/**
 * Condition state storage. Holds a boolean value and the associated
 * logical operator
 */
class ElementState {

	private boolean state;
	/**
	 * Operator joining this state to the next one: 2 AND, 3 OR, 5 AND NOT.
	 */
	private byte type;
	final ModelSelector owner;

	public ElementState(ModelSelector modelSelector, boolean state, byte type) {
		this.owner = modelSelector;
		this.state = state;
		this.type = type;
	}

	public boolean getState() {
		return state;
	}

	public byte getType() {
		return type;
	}
}
