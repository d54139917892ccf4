/*
 * Runnable that calls FriendProfileScreen.registerListeners for the screen it was built with.
 */
package unnamed;

final class ProfileDetailsTask implements Runnable {
	private FriendProfileScreen owner;

	ProfileDetailsTask(FriendProfileScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		FriendProfileScreen.registerListeners(this.owner);
	}
}
