package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Sets a friend's profile on the screen, then starts the requests for the profile's details.
 */
final class ProfileLoadTask implements Runnable {
	private FriendProfileScreen screen;
	private String userId;
	private String name;
	private Image picture;
	private boolean fromList;

	ProfileLoadTask(FriendProfileScreen screen, String userId, String name, Image picture, boolean fromList) {
		this.screen = screen;
		this.userId = userId;
		this.name = name;
		this.picture = picture;
		this.fromList = fromList;
	}

	public final void run() {
		screen.setProfile(userId, name, picture, fromList);
		FriendProfileScreen.registerListeners(screen);
	}
}
