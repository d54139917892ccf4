package unnamed;

/** Text that is not the JSON expected, or a key or index that is not there. Unchecked. */
public final class ParseException extends RuntimeException {
	public ParseException(String message) {
		super(message);
	}
}
