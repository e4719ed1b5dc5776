/*
 * Describes a span of text, given by a start offset and a length, together with the font style and
 * colours of an EventElementData. The copy constructor duplicates all five fields, so a caller can
 * move the copy with setStartOffset and leave the source unchanged.
 */
package town.dataserver.blobdecoder;

public class FieldFormattingData {

	private int startOffset;
	private int length;
	private int fontStyle;
	private int foregroundColor;
	private int backgroundColor;

	/**
	 * data must not be null. Its style is read once, so later changes to data are not seen here.
	 */
	public FieldFormattingData(int startOffset, int length, EventElementData data){
		this.fontStyle = data.getFontStyle();
		this.foregroundColor = data.getForegroundColor();
		this.backgroundColor = data.getBackgroundColor();

		this.startOffset = startOffset;
		this.length = length;
	}

	/**
	 * Offset and length are read straight from the fields of the other instance, and its style
	 * through its getters.
	 */
	public FieldFormattingData(FieldFormattingData data){
		this.fontStyle = data.getFontStyle();
		this.foregroundColor = data.getForegroundColor();
		this.backgroundColor = data.getBackgroundColor();

		this.startOffset = data.startOffset;
		this.length = data.length;
	}

	public void setStartOffset(int startOffset){
		this.startOffset = startOffset;
	}

	public int getStartOffset(){
		return startOffset;
	}

	public int getLength(){
		return length;
	}

	public int getForegroundColor(){
		return foregroundColor;
	}

	public int getBackgroundColor(){
		return backgroundColor;
	}

	public int getFontStyle(){
		return fontStyle;
	}
}
