package unnamed;

/**
 * Receives the integer status of a finished request; 0 is treated as success.
 */
public interface ResponseListener2 {

	public abstract void onResponse(int status);
}
