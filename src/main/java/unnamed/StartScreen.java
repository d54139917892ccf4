package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * High scores of the game (state 6): the scoreboard's top players in a Rank/Name/Points table.
 * "Go Back" returns to the account page (2).
 */
public final class StartScreen implements Event, SessionCallback, Runnable
{
	private int width;
	private int height;
	private MainCanvas host;
	private ListListener menu;
	private RankingTable table;
	private Vector friends = new Vector();
	private int listY;
	private int listHeight = 100;
	private int rowHeight = 15;
	public StartScreen(MainCanvas host, int width, int height)
	{
		this.width = width;
		this.height = height;
		this.host = host;
		this.menu = new ListListener();
		this.table = new RankingTable(this.menu);
		this.menu.stopAtEnds(true);
		int j = MainCanvas.originY + Images.logoTopBackground.getHeight() + 10;
		this.menu.addItem(0, "logout", new TextItem("Logout", 0, 0, 10791415, 9212919, Fonts.smallFont, width / 2, MainCanvas.originY + Images.logoTopBackground.getHeight() / 2 - Fonts.smallFont.getHeight() / 4, false));
		this.menu.addItem(-2, "title", new TextItem("High Scores", 0, 0, 14963005, 13580838, Fonts.smallFont, width / 2, j, false));
		// The table's header row is drawn one row above listY.
		this.listY = j + Fonts.smallFont.getHeight() + 25;
		this.menu.addItem(1, "close", new TextItem("Go Back", 6644322, 0, 10791415, 9212919, Fonts.boldFont, width / 2, MainCanvas.originY + MainCanvas.gameHeight - Fonts.boldFont.getHeight() / 2 - 2, false));
		this.menu.commitItems();
	}

	/**
	 * Shows the fetching indicator and reads the friends (for the names) and the scoreboard on a
	 * background thread.
	 */
	public final void reload()
	{
		this.host.showFetching();
		new Thread(this).start();
	}

	public final void run()
	{
		try {
			ZapakManager.getInstance().fetchFriends(this);
		} catch (CloudException e) {
			e.printStackTrace();
		}
		ZapakManager.getInstance().fetchRankers(this);
	}

	public final void paint(Graphics g)
	{
		this.menu.paint(g);
		this.table.paint(g);
	}

	public final void pointerPressed(int x, int y)
	{
		this.menu.setPointer(x, y);
		this.table.onPress(x, y);
	}

	public final void pointerReleased(int x, int y)
	{
		handleAction(this.menu.getSelectedLabel());
		this.menu.clearPointer();
		this.table.resetTouch();
	}

	public final void pointerDragged(int x, int y)
	{
		this.table.onDrag(x, y);
	}

	/**
	 * Down walks the menu and then the table rows; up walks back. -6 returns focus to the menu.
	 */
	public final void keyPressed(int key)
	{
		switch (key) {
		case -6:
			this.menu.setFocusIndex(0);
			this.table.deselect(-1);
			this.menu.resetAtEnd(false);
			return;
		case -5:
		case 53:
			handleAction(this.menu.getSelectedLabel());
			return;
		case -2:
		case 56:
			if (!this.menu.isAtEnd()) {
				this.table.deselect(-1);
				this.menu.focusNext();
			}
			if (this.menu.isAtEnd()) {
				this.menu.setFocusIndex(-1);
				this.table.selectNext();
			}
			return;
		case -1:
		case 50:
			if (this.table.getSelectedIndex() >= 0) {
				this.table.selectPrevious();
				return;
			}
			if (!this.menu.isAtStart()) {
				this.table.deselect(-1);
				this.menu.focusPrevious();
			}
			if (this.menu.isAtStart()) {
				this.menu.setFocusIndex(-1);
				this.table.selectPrevious();
			}
			return;
		default:
			return;
		}
	}

	private void handleAction(String action)
	{
		if (action.equals("close")) {
			this.host.setState((byte) 2);
		} else if (action.equals("logout")) {
			this.host.showLogoutDialog();
		}
	}

	public final void onBalance(int points)
	{
	}

	public final void setFriends(Vector friends)
	{
		this.friends = friends;
	}

	/**
	 * Receives the scoreboard's top entries (ScoreEntry) in rank order; null shows an empty table.
	 * A name is the user's own, a friend's, or else the id.
	 */
	public final void setEntries(Vector scores)
	{
		int n = scores == null ? 0 : scores.size();
		String[] ranks = new String[n];
		String[] names = new String[n];
		String[] points = new String[n];
		for (int i = 0; i < n; i++) {
			ScoreEntry entry = (ScoreEntry) scores.elementAt(i);
			ranks[i] = entry.rank;
			names[i] = FriendsScreen.nameOf(this.friends, entry.userName, entry.userName);
			points[i] = String.valueOf(entry.value.longValue());
		}
		this.table.setData(this.width, this.height, this.listY, this.listY + this.listHeight, this.listY, ranks, names, points, MainCanvas.gameWidth, this.rowHeight);
		this.host.hideFetching();
	}

	public final void addEntries(Vector scores)
	{
	}
}
