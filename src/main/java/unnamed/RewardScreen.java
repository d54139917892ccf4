package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Shows one of two menus. mainMenu is shown while signInRequired is true and accountMenu
 * otherwise; paint, input and selection all follow the same flag.
 */
public final class RewardScreen implements ResultCallback, Event, CookieSink, ResponseListener, ResponseListener2 {
	
	private int screenWidth;
	private MainCanvas owner;
	private MenuContainer mainMenu;
	private MenuContainer accountMenu;
	private boolean signInRequired = false;
	private long score = 0;
	private TiledLayer background;
	
	public RewardScreen(MainCanvas owner, int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.owner = owner;
		this.mainMenu = new MenuContainer();
		this.accountMenu = new MenuContainer();
		this.buildBackground();
		
		// Rows are stacked downward from just below the header. Each step adds twice the font
		// height, so the three sign-in rows never overlap.
		int ci = MainCanvas.originY + AppImages.headerImage.getHeight();
		ci += 40;
		mainMenu.add(-2, "1", new TextItem("Sign in to earn reward", 0, 0, 0xFFB31A, 0xFFB31A,
				Fonts.regularFont, screenWidth / 2, ci, false));
		ci += Fonts.regularFont.getHeight() * 2;
		mainMenu.add(0, "fb", new TextItem("", 0, 0, 0xE4513D,
				0xCF3A26, Fonts.regularFont, screenWidth / 2, ci, false));

		ci += Fonts.regularFont.getHeight() * 2;
		mainMenu.add(-2, "score", new TextItem("You scored: ", 0, 0, 0xE4513D, 
				0xCF3A26, Fonts.regularFont, screenWidth / 2, ci, false));
		
		// The close button is placed from the bottom of the game area rather than from ci, so it
		// stays at the bottom whatever rows sit above it.
		mainMenu.add(1, "close", new TextItem("Close & Back to Game", 0x656262, 0, 0xA4A9F7, 
				0x8C93F7, Fonts.buttonFont, screenWidth / 2, 
				MainCanvas.originY + MainCanvas.gameHeight - Fonts.buttonFont.getHeight() / 2 - 5, false));
		mainMenu.layout();
		// The icon is set after layout(), on the item already placed under key "fb".
		mainMenu.setImage("fb", AppImages.fbIcon, AppImages.fbIcon);
		
		// setup the account menu
		ci = MainCanvas.originY + AppImages.headerImage.getHeight();
		ci += 20;
		// The tile strip starts 20 pixels under the header. The icon, score and rank rows are
		// centred on its middle, half a tile height further down.
		this.background.setPosition(MainCanvas.originX, ci);
		
		ci += AppImages.tileImage.getHeight() / 2;
		accountMenu.add(0, "logout", new TextItem("Logout", 0, 0, 0xA4A9F7, 
				0x8C93F7, Fonts.regularFont, screenWidth / 2, 
				MainCanvas.originY + AppImages.headerImage.getHeight() / 2 - Fonts.regularFont.getHeight() / 4, false));
		
		accountMenu.add(-2, "game", new TextItem("", 0, 0, 0xFFB31A, 
				0xFFB31A, Fonts.regularFont, MainCanvas.originX + AppImages.gameIcon.getWidth() / 2 + 10, ci, false));
		
		accountMenu.add(-2, "s", new TextItem("", 0, 0, 0xFFB31A, 
				0xFFB31A, Fonts.regularFont, MainCanvas.originX + AppImages.gameIcon.getWidth() + 15, ci, false));
		// Score sits half a font height above the icon's centre line and rank half a font height
		// below it, so the two read as a pair beside the icon.
		accountMenu.add(-2, "score", new TextItem("Score:", 0, 0, 0xFFB31A, 0xFFB31A, 
				Fonts.regularFont, MainCanvas.originX + AppImages.gameIcon.getWidth() + 20, 
				ci - Fonts.regularFont.getHeight() / 2, 
				false, (byte) 1));
		accountMenu.add(-2, "rank", new TextItem("Rank:", 0, 0, 0xFFB31A, 0xFFB31A, 
				Fonts.regularFont, MainCanvas.originX + AppImages.gameIcon.getWidth() + 20, 
				ci + Fonts.regularFont.getHeight() / 2, 
				false, (byte) 1));
		ci += Fonts.regularFont.getHeight();
		ci += AppImages.tileImage.getHeight();
		accountMenu.add(1, "leader_board", new TextItem("Check High Score & Win", 0xD70808, 0xA10404, 0xA4A9F7, 0x8C93F7, 
				Fonts.buttonFont, screenWidth / 2, ci, false));
		ci += Fonts.buttonFont.getHeight();
		ci += 5;
		accountMenu.add(2, "redeem", new TextItem("Redeem Rewards", 0xD70808, 0xA10404, 0xA4A9F7, 0x8C93F7, 
				Fonts.buttonFont, screenWidth / 2, ci, false));
		ci += Fonts.buttonFont.getHeight();
		ci += 5;
		accountMenu.add(3, "friends", new TextItem("My Friends", 0xD70808, 0xA10404, 0xA10404, 0x8C93F7, 
				Fonts.buttonFont, screenWidth / 2, ci, false));
		
		accountMenu.add(4, "close", new TextItem("Close & Back to Game", 0x656262, 0, 0xA4A9F7, 
				0x8C93F7, Fonts.buttonFont, screenWidth / 2, 
				MainCanvas.originY + MainCanvas.gameHeight - Fonts.buttonFont.getHeight() / 2 - 5, false));
		accountMenu.layout();
		accountMenu.setImage("game", AppImages.gameIcon, AppImages.gameIcon);
		accountMenu.setImage("s", AppImages.sIcon, AppImages.sIcon);
	}
	
	private void buildBackground() {
		// Integer division drops any remainder of gameWidth that is narrower than one tile. For
		// example, a width of 240 with 50-pixel tiles gives 4 columns and leaves 40 pixels
		// uncovered.
		int cols = MainCanvas.gameWidth / AppImages.tileImage.getWidth();
		int rows = 1;
		this.background = new TiledLayer(cols, rows, AppImages.tileImage,
				AppImages.tileImage.getWidth(), AppImages.tileImage.getHeight());
		for (int row = 0; row <= rows - 1; row++) {
			for (int col = 0; col < cols; col++) {
				// Tile index 1 is the first tile of the image; index 0 would leave the cell empty.
				background.setCell(col, 0, 1);
			}
		}
	}
	
	/**
	 * With a stored token the account screen is shown and a refresh starts on a background thread.
	 * Without one, the sign-in menu is shown instead.
	 */
	public final void startSignIn() {
		if (RmsStorage.getInstance().token.length() > 0) {
			signInRequired = false;
			owner.showFetching();
			new Thread(new RefreshRunnable(this)).start();
		} else {
			signInRequired = true;
		}
	}
	
	public final void setScore(long score) {
		this.score = score;
		mainMenu.setText("score", new StringBuffer().append("You Scored: ").append(score).toString());
		accountMenu.setText("score", new StringBuffer().append("Score: ").append(score).toString());
	}
	
	public final void paint(Graphics g) {
		if (signInRequired) {
			mainMenu.paint(g);
		} else {
			background.paint(g);
			accountMenu.paint(g);
		}
	}
	
	public final void pointerPressed(int x, int y) {
		if (signInRequired) {
			mainMenu.pointerPressed(x, y);
		} else {
			accountMenu.pointerPressed(x, y);
		}
	}
	
	public final void selectItem() {
		if (signInRequired) {
			handleAction(mainMenu.getSelectedKey());
			mainMenu.clearSelection();
		} else {
			handleAction(accountMenu.getSelectedKey());
			accountMenu.clearSelection();
		}
	}
	
	public final void keyPressed(int keyCode) {
		if (signInRequired) {
			mainMenu.keyPressed(keyCode);
			// Key codes -5 and 53 both act as "select". An empty selected key means nothing is
			// focused, and the press is ignored.
			if (keyCode == -5 || keyCode == 53) {
				if (mainMenu.getSelectedKey().length() > 0) {
					handleAction(mainMenu.getSelectedKey());
				}
			}
		} else {
			accountMenu.keyPressed(keyCode);
			if (keyCode == -5 || keyCode == 53) {
				if (accountMenu.getSelectedKey().length() > 0) {
					handleAction(accountMenu.getSelectedKey());
				}
			}
		}
	}
	
	private void handleAction(String key) {
		if (key.equals("fb")) {
			// Login is only started when no token is stored yet. Once signed in, the "fb" item
			// does nothing.
			if (RmsStorage.getInstance().token.length() == 0) {
				OnlineManager.getInstance().loginAsync(this);
			}
		} else if (key.equals("leader_board")) {
			owner.leaderboardScreen.show();
			owner.setState((byte) 6);
		} else if (key.equals("redeem")) {
			owner.rewardsScreen.show();
			owner.setState((byte) 7);
		} else if (key.equals("friends")) {
			owner.friendsScreen.show();
			owner.setState((byte) 11);
		} else if (key.equals("close")) {
			DisplayManager.returnToGame(owner);
		} else if (key.equals("logout")) {
			owner.showLogoutDialog();
		}
	}
	
	/**
	 * Status 0 means success and goes on to fetch the rank. Any other status ends the fetching
	 * indicator and reports an error.
	 */
	public final void onResponse(int status) {
		if (status == 0) {
			OnlineManager.getInstance().fetchRankOf(StorageKeys.userId, this);
		} else {
			owner.hideFetching();
			RequestUtil.showError("Request not completed");
		}
	}

	public final void addHeaders(Vector dstVector) {		
	}
	
	public final void addCookie(String name, String value, String domain, int maxAge) { 
	}
	
	public final void removeHeaders(Vector headers) {	
	}

	public final void setStatus(int rank) {
		owner.hideFetching();
		accountMenu.setText("rank", new StringBuffer().append("Rank: ").append(rank).toString());
		owner.refresh();
	}

	/**
	 * The profile is stored in memory and persisted before points and the score are requested,
	 * since both of those calls send StorageKeys.userId.
	 */
	public final void onResponse(SocialProfile result) {
		StorageKeys.userId = result.user.userId;
		StorageKeys.displayName = result.user.displayName;
		StorageKeys.avatarUrl = result.user.avatarUrl;
		RmsStorage.getInstance().saveProfile(StorageKeys.userId, StorageKeys.displayName, StorageKeys.avatarUrl);
		OnlineManager.getInstance().refreshAsync();
		OnlineManager.getInstance().loadPoints(StorageKeys.userId, this);
		OnlineManager.getInstance().submitScore(StorageKeys.userId, score, DisplayManager.gameId, this);
	}
	
	/**
	 * A balance of zero or below earns 10 points, and any positive balance earns 5. The points are
	 * only sent while online.
	 */
	public final void updateZapperPoints(int points) {
		StorageKeys.zapperPoints = points;
		System.out.println(new StringBuffer().append("UserContext.MyZapperPoints ").append(StorageKeys.zapperPoints).toString());
		int addPoints = 0;
		if (points <= 0) {
			addPoints = 10;
		} else if (points > 0) {
			addPoints = 5;
		}
		if (RequestUtil.isOnline()) {
			OnlineManager.getInstance().addPoints(addPoints);
		}
	}
	
	public final void onScoresLoaded(Vector scores) {		
	}
	
	public final void onFriendsLoaded(Vector friends) {		
	}
	
	/**
	 * A null or empty result is ignored, so sign-in is retried only after a non-empty reply.
	 */
	public final void onResult(String result) {
		if (result != null && result.length() > 0) {
			startSignIn();
		}
	}
	
	/**
	 * With no user id, session data is fetched first. An auth failure clears the stored token, and
	 * a connection failure marks the app offline and returns to the game. With a known id, the
	 * score is submitted directly.
	 */
	static void tryConnect(RewardScreen screen) {
		if (StorageKeys.userId.trim().length() == 0) {
			try {
				OnlineManager.getInstance().fetchSessionData(screen);
			} catch (AuthException ex) {
				OnlineManager.accessToken = "";
				RmsStorage.getInstance().saveToken("");
				screen.owner.hideFetching();
			} catch (CloudException ex) {
				screen.owner.hideFetching();
				DisplayManager.online = false;
				RequestUtil.showError("Connection error");
				DisplayManager.returnToGame(screen.owner);
			}
		} else if (StorageKeys.userId.length() > 0) {
			new Thread(new EventPostRunnable(screen)).start();
			OnlineManager.getInstance().submitScore(StorageKeys.userId, screen.score, DisplayManager.gameId, screen); 
		}
	}
}
