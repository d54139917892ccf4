/*
 * Carries an error message with HTTP and application error codes through CloudException.
 */
package unnamed;

public final class TextElement extends CloudException {
	public TextElement() {
	}

	public TextElement(String message, int httpErrorCode, int appErrorCode) {
		
		super(message, httpErrorCode, appErrorCode);
	}

}
