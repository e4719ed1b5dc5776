package town.dataserver.blobdecoder.descriptor;

import java.util.LinkedList;

/**
 * A match list: its header and its list of MatchListValues.
 */
public class MatchListEntry {

	private MatchListHeader matchListHeader;
	private LinkedList valuesList;

	public MatchListEntry(MatchListHeader matchListHeader, LinkedList valuesList) {
		this.matchListHeader = matchListHeader;
		this.valuesList = valuesList;
	}

	public MatchListHeader getMatchListHeader() {
		return matchListHeader;
	}

	public LinkedList getValuesList() {
		return valuesList;
	}
}
