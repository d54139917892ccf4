package unnamed;

/** The service configuration can't be made. */
public final class ConfigException extends CloudException {
	public ConfigException(String message) {
		super(message);
	}
}
