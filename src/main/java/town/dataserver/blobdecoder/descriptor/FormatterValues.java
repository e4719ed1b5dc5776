package town.dataserver.blobdecoder.descriptor;

/**
 * One style rule of a field format: a FieldFormatter MATCH_ type, its compare values and the style it applies.
 */
public class FormatterValues {

	private int type;
	private String value;
	private String value2;
	private int fontStyle;
	private int foregroundColor;
	private int backgroundColor;

	public FormatterValues() {
		this(-1, "", "", 0, 0, 255);
	}

	public FormatterValues(int type, String value, String value2, int fontStyle, int foregroundColor, int backgroundColor) {
		this.type = type;
		this.value = value;
		this.value2 = value2;
		this.fontStyle = fontStyle;
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getValue2() {
		return value2;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public int getForegroundColor() {
		return foregroundColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
}
