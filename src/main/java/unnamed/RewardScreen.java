/*
 * Shows a post-game reward screen in one of two modes: a sign-in menu, or an account menu with
 * score, rank and navigation buttons. The signInRequired flag picks the mode, and paint, pointer
 * and key input all go to the menu it selects. startSignIn sets that flag from the stored token.
 * With a token, it shows a fetching indicator and starts RefreshRunnable on a new thread. Server
 * replies come back through the listener callbacks, which store the profile, submit the score, add
 * bonus points and fill in the rank text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.TiledLayer;

public final class RewardScreen implements ResultCallback, Event, CookieSink, ResponseListener, StatusListener {
	
	private int screenWidth;
	private MainCanvas owner;
	private ListListener mainMenu;
	private ListListener accountMenu;
	/**
	 * Starts false, so until startSignIn runs the account menu is the one painted and given input.
	 */
	private boolean signInRequired = false;
	/**
	 * Kept so the score can be submitted later, once the profile reply arrives or tryConnect runs.
	 */
	private long score = 0;
	/**
	 * A one-row strip behind the account menu's icon, score and rank rows.
	 */
	private TiledLayer background;
	
	public RewardScreen(MainCanvas owner, int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.owner = owner;
		this.mainMenu = new ListListener();
		this.accountMenu = new ListListener();
		// Must run before background.setPosition further down, which would otherwise hit a null
		// layer.
		this.buildBackground();
		
		int y = MainCanvas.originY + Images.logoTopBackground.getHeight();
		y += 40;
		// Rows of the sign-in menu step down by two small-font heights each, starting 40 px below
		// the logo.
		mainMenu.addItem(-2, "1", new TextItem("Sign in to earn reward", 0, 0, 0xFFB31A, 0xFFB31A,
				Fonts.smallFont, screenWidth / 2, y, false));
		y += Fonts.smallFont.getHeight() * 2;
		mainMenu.addItem(0, "fb", new TextItem("", 0, 0, 0xE4513D,
				0xCF3A26, Fonts.smallFont, screenWidth / 2, y, false));

		y += Fonts.smallFont.getHeight() * 2;
		mainMenu.addItem(-2, "score", new TextItem("You scored: ", 0, 0, 0xE4513D, 
				0xCF3A26, Fonts.smallFont, screenWidth / 2, y, false));
		
		// The close button is placed from the bottom of the game area rather than from y, so it
		// stays at the bottom whatever rows sit above it.
		mainMenu.addItem(1, "close", new TextItem("Close & Back to Game", 0x656262, 0, 0xA4A9F7, 
				0x8C93F7, Fonts.boldFont, screenWidth / 2, 
				MainCanvas.originY + MainCanvas.gameHeight - Fonts.boldFont.getHeight() / 2 - 5, false));
		mainMenu.commitItems();
		// The "fb" row has empty text, so what it shows is this login image, attached after the
		// items are committed.
		mainMenu.setItemImages("fb", Images.facebookLoginButton, Images.facebookLoginButton);
		
		// setup the account menu
		y = MainCanvas.originY + Images.logoTopBackground.getHeight();
		// The account menu's background strip sits 20 px below the logo.
		y += 20;
		this.background.setPosition(MainCanvas.originX, y);
		
		// Moves y to the vertical middle of the strip, so the icon, separator, score and rank all
		// line up on it.
		y += Images.gameOverTabBackground.getHeight() / 2;
		// Logout is placed by its own formula in the logo band, not from y: half the logo height
		// down, lifted by a quarter of a font height.
		accountMenu.addItem(0, "logout", new TextItem("Logout", 0, 0, 0xA4A9F7, 
				0x8C93F7, Fonts.smallFont, screenWidth / 2, 
				MainCanvas.originY + Images.logoTopBackground.getHeight() / 2 - Fonts.smallFont.getHeight() / 4, false));
		
		accountMenu.addItem(-2, "game", new TextItem("", 0, 0, 0xFFB31A, 
				0xFFB31A, Fonts.smallFont, MainCanvas.originX + Images.kloutBigIcon.getWidth() / 2 + 10, y, false));
		
		accountMenu.addItem(-2, "s", new TextItem("", 0, 0, 0xFFB31A, 
				0xFFB31A, Fonts.smallFont, MainCanvas.originX + Images.kloutBigIcon.getWidth() + 15, y, false));
		// Score and rank are set half a font height above and below y, stacking the two lines
		// around the strip's middle.
		accountMenu.addItem(-2, "score", new TextItem("Score:", 0, 0, 0xFFB31A, 0xFFB31A, 
				Fonts.smallFont, MainCanvas.originX + Images.kloutBigIcon.getWidth() + 20, 
				y - Fonts.smallFont.getHeight() / 2, 
				false, (byte) 1));
		accountMenu.addItem(-2, "rank", new TextItem("Rank:", 0, 0, 0xFFB31A, 0xFFB31A, 
				Fonts.smallFont, MainCanvas.originX + Images.kloutBigIcon.getWidth() + 20, 
				y + Fonts.smallFont.getHeight() / 2, 
				false, (byte) 1));
		y += Fonts.smallFont.getHeight();
		// Moves past the strip and one font height, so the first button starts below the
		// background.
		y += Images.gameOverTabBackground.getHeight();
		accountMenu.addItem(1, "leader_board", new TextItem("Check High Score & Win", 0xD70808, 0xA10404, 0xA4A9F7, 0x8C93F7, 
				Fonts.boldFont, screenWidth / 2, y, false));
		y += Fonts.boldFont.getHeight();
		y += 5;
		accountMenu.addItem(2, "redeem", new TextItem("Redeem Rewards", 0xD70808, 0xA10404, 0xA4A9F7, 0x8C93F7, 
				Fonts.boldFont, screenWidth / 2, y, false));
		y += Fonts.boldFont.getHeight();
		y += 5;
		accountMenu.addItem(3, "friends", new TextItem("My Friends", 0xD70808, 0xA10404, 0xA10404, 0x8C93F7, 
				Fonts.boldFont, screenWidth / 2, y, false));
		
		accountMenu.addItem(4, "close", new TextItem("Close & Back to Game", 0x656262, 0, 0xA4A9F7, 
				0x8C93F7, Fonts.boldFont, screenWidth / 2, 
				MainCanvas.originY + MainCanvas.gameHeight - Fonts.boldFont.getHeight() / 2 - 5, false));
		accountMenu.commitItems();
		accountMenu.setItemImages("game", Images.kloutBigIcon, Images.kloutBigIcon);
		accountMenu.setItemImages("s", Images.verticalSeparator, Images.verticalSeparator);
	}
	
	private void buildBackground() {
		// Integer division drops any remainder. For example, a 240 px game width with 50 px tiles
		// gives 4 columns covering 200 px.
		int cols = MainCanvas.gameWidth / Images.gameOverTabBackground.getWidth();
		int rows = 1;
		this.background = new TiledLayer(cols, rows, Images.gameOverTabBackground,
				Images.gameOverTabBackground.getWidth(), Images.gameOverTabBackground.getHeight());
		for (int row = 0; row <= rows - 1; row++) {
			for (int col = 0; col < cols; col++) {
				// Tile index 1 is the first tile of the image; in TiledLayer, 0 means an empty
				// cell. The row is always 0 because there is one row.
				background.setCell(col, 0, 1);
			}
		}
	}
	
	public final void startSignIn() {
		// A non-empty stored token selects the account menu and refreshes in the background. An
		// empty one leaves the sign-in menu showing.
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
		// Both menus are updated, so whichever one is shown holds the current score.
		mainMenu.setItemText("score", new StringBuffer().append("You Scored: ").append(score).toString());
		accountMenu.setItemText("score", new StringBuffer().append("Score: ").append(score).toString());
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
			mainMenu.setPointer(x, y);
		} else {
			accountMenu.setPointer(x, y);
		}
	}
	
	public final void activateSelected() {
		if (signInRequired) {
			handleAction(mainMenu.getSelectedLabel());
			// The pointer selection is cleared after the action runs.
			mainMenu.clearPointer();
		} else {
			handleAction(accountMenu.getSelectedLabel());
			accountMenu.clearPointer();
		}
	}
	
	public final void keyPressed(int keyCode) {
		if (signInRequired) {
			mainMenu.handleKey(keyCode);
			// Key code -5 or the 5 key activates the selected item. An empty label is skipped.
			if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
				if (mainMenu.getSelectedLabel().length() > 0) {
					handleAction(mainMenu.getSelectedLabel());
				}
			}
		} else {
			accountMenu.handleKey(keyCode);
			if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
				if (accountMenu.getSelectedLabel().length() > 0) {
					handleAction(accountMenu.getSelectedLabel());
				}
			}
		}
	}
	
	private void handleAction(String key) {
		if (key.equals("fb")) {
			// Login starts only when no token is stored; with a token, the "fb" row does nothing.
			if (RmsStorage.getInstance().token.length() == 0) {
				ZapakManager.getInstance().loginAsync(this);
			}
		} else if (key.equals("leader_board")) {
			// Each navigation reloads or opens the target screen before switching the owner's
			// state to it.
			owner.screen6.reload();
			owner.setState((byte) 6);
		} else if (key.equals("redeem")) {
			owner.screen7.reload();
			owner.setState((byte) 7);
		} else if (key.equals("friends")) {
			owner.screen11.open();
			owner.setState((byte) 11);
		} else if (key.equals("close")) {
			// Closing hands the display back to the owner.
			DisplayHolder.restoreScreen(owner);
		} else if (key.equals("logout")) {
			owner.showLogoutDialog();
		}
	}
	
	public final void onResponse(int status) {
		// Status 0 leads to a rank fetch for the current user. Any other status hides the
		// indicator and shows a note.
		if (status == 0) {
			ZapakManager.getInstance().fetchRankOf(UserContext.userId, this);
		} else {
			owner.hideFetching();
			FilterBuilder.showNote("Request not completed");
		}
	}

	/**
	 * Left empty because this screen adds no headers. The other empty callbacks below are likewise
	 * unused here.
	 */
	public final void addHeaders(Vector dstVector) {		
	}
	
	public final void onLastScore(String game, String score, String time, int index) { 
	}
	
	public final void removeHeaders(Vector headers) {	
	}

	public final void onRank(int rank) {
		// The rank reply ends the fetching state, and refresh repaints with the new text.
		owner.hideFetching();
		accountMenu.setItemText("rank", new StringBuffer().append("Rank: ").append(rank).toString());
		owner.refresh();
	}

	/**
	 * The profile is stored in memory and persisted before points and the score are requested,
	 * since both of those calls send UserContext.userId.
	 */
	public final void onResponse(ListItem result) {
		UserContext.userId = result.item.id;
		UserContext.displayName = result.item.name;
		UserContext.picUrl = result.item.picture;
		RmsStorage.getInstance().saveProfile(UserContext.userId, UserContext.displayName, UserContext.picUrl);
		ZapakManager.getInstance().refreshAsync();
		ZapakManager.getInstance().loadPoints(UserContext.userId, this);
		ZapakManager.getInstance().submitScore(UserContext.userId, score, DisplayHolder.gameName, this);
	}
	
	/**
	 * A balance of zero or below earns 10 points, and any positive balance earns 5. The points are
	 * only sent while the daily bonus limit allows.
	 */
	public final void onBalance(int points) {
		UserContext.points = points;
		System.out.println(new StringBuffer().append("UserContext.MyZapperPoints ").append(UserContext.points).toString());
		int addPoints = 0;
		if (points <= 0) {
			addPoints = 10;
		} else if (points > 0) {
			addPoints = 5;
		}
		if (FilterBuilder.checkDailyLimit()) {
			ZapakManager.getInstance().addPoints(addPoints);
		}
	}
	
	public final void setEntries(Vector scores) {		
	}
	
	public final void addEntries(Vector friends) {		
	}
	
	public final void onResult(String result) {
		// A null or empty result is ignored. Otherwise startSignIn re-reads the stored token and
		// picks the mode again.
		if (result != null && result.length() > 0) {
			startSignIn();
		}
	}
	
	/**
	 * With no user id, session data is fetched first. An auth failure clears the stored token, and
	 * a connection failure marks the app offline and shows a note, then the game. With a known id, the
	 * score is submitted directly.
	 */
	static void tryConnect(RewardScreen screen) {
		if (UserContext.userId.trim().length() == 0) {
			try {
				ZapakManager.getInstance().fetchProfile(screen);
			} catch (AuthException ex) {
				// Clears the token both in memory and in storage, so the next startSignIn shows
				// the sign-in menu.
				ZapakManager.accessToken = "";
				RmsStorage.getInstance().saveToken("");
				screen.owner.hideFetching();
			} catch (CloudException ex) {
				screen.owner.hideFetching();
				DisplayHolder.online = false;
				DisplayHolder.showConnectionError();
			}
		} else if (UserContext.userId.length() > 0) {
			// The event post runs on its own thread, while the score submission is made from the
			// calling thread.
			new Thread(new EventPostRunnable(screen)).start();
			ZapakManager.getInstance().submitScore(UserContext.userId, screen.score, DisplayHolder.gameName, screen); 
		}
	}
}
