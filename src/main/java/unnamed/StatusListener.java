/*
 * Callback taking one integer status; RewardScreen treats zero as success.
 */
package unnamed;

public interface StatusListener {

	public abstract void onResponse(int status);
}
