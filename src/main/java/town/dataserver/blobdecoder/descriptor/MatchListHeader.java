package town.dataserver.blobdecoder.descriptor;

/**
 * Header of a match list: whether it matches strings by ACL, applies field formatting to all columns and checks ACLs.
 */
public class MatchListHeader {

	public boolean isStringACLMatchList;
	private boolean fieldFormattingValidForAllColumns;
	private boolean aclEnabled;

	public MatchListHeader(boolean isStringACLMatchList, boolean fieldFormattingValidForAllColumns, boolean aclEnabled) {
		this.isStringACLMatchList = isStringACLMatchList;
		this.fieldFormattingValidForAllColumns = fieldFormattingValidForAllColumns;
		this.aclEnabled = aclEnabled;
	}

	public boolean isFieldFormattingValidForAllColumns() {
		return fieldFormattingValidForAllColumns;
	}

	public boolean getAclEnabled() {
		return aclEnabled;
	}
}
