package unnamed;

/**
 * Error of a cloud service call: the service's own error code (for example 2400 queue missing,
 * 2402 token not ready), 0 when no reply was read. The HTTP status picks the subclass.
 */
public class CloudException extends RuntimeException {
	private int appErrorCode;

	public CloudException() {
	}

	public CloudException(String message) {
		super(message);
	}

	public CloudException(Throwable cause) {
		super(String.valueOf(cause));
	}

	public CloudException(String message, int httpErrorCode, int appErrorCode) {
		super(message);
		this.appErrorCode = appErrorCode;
	}

	public final int getErrorCode() {
		return appErrorCode;
	}
}
