package unnamed;

import java.util.Vector;

/**
 * Receives the signed-in user's friends as a Vector of ListEntry.
 */
interface SessionCallback {
	void setFriends(Vector friends);
}
