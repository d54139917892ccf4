package unnamed;

public final class TextElement extends CloudException {
	public TextElement() {
	}

	/**
	 * The message and both codes are passed unchanged to CloudException.
	 */
	public TextElement(String xml_message, int resCode, int httpCode) {
		
		super(xml_message, resCode, httpCode);
	}

}
