package unnamed;

/** The service refused the caller (HTTP 401): a bad signature or an access token it does not know. */
public final class AuthException extends CloudException {
	public AuthException(String message, int httpErrorCode, int appErrorCode) {
		super(message, httpErrorCode, appErrorCode);
	}
}
