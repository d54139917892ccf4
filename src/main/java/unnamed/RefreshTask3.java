package unnamed;

/**
 * Lets FriendProfileScreen.registerListeners(owner) be passed anywhere a Runnable is expected.
 */
final class RefreshTask3 implements Runnable {
	private FriendProfileScreen owner;

	RefreshTask3(FriendProfileScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		FriendProfileScreen.registerListeners(this.owner);
	}
}
