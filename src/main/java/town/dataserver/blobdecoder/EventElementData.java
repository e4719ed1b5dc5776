/*
 * Holds one displayed value together with the font style and foreground and background colours
 * taken from a FormatterValues when it is built. EventElement's rounding replaces the value
 * through setValue, while the style fields cannot change after construction.
 */
package town.dataserver.blobdecoder;

import town.dataserver.blobdecoder.descriptor.FormatterValues;

public class EventElementData {

	private String value;
	private int fontStyle;
	private int foregroundColor;
	private int backgroundColor;

	/**
	 * formatValues must not be null, because all three style values are read from it here. They
	 * are copied as ints, so later changes to formatValues do not reach this object.
	 */
	public EventElementData(String valueData, FormatterValues formatValues){
		this.value = valueData;
		this.fontStyle = formatValues.getFontStyle();
		this.foregroundColor = formatValues.getForegroundColor();
		this.backgroundColor = formatValues.getBackgroundColor();
	}

	public void setValue(String value){
		this.value = value;
	}

	public String getValue(){
		return value;
	}

	// font style 0, foreground 0 and background 255 is the default style
	boolean isDefaultStyle(){

		if(fontStyle == 0 &&
		   foregroundColor == 0 &&
		   backgroundColor == 255){
			return true;
		}else{
			return false;
		}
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
