/*
 * Shows a catalogue screen: fixed menu text items (logout, heading, two tip lines, go back) above
 * and below a scrolling list of gifts with their point costs. reload shows the host's fetching
 * indicator and starts a ReloadTask thread; the catalogue arrives through onResponse, which fills
 * parallel points and gifts arrays and passes them to the list view. Key and pointer input moves
 * focus between the menu and the list. Choosing a list row opens an Alert whose Redeem command,
 * offered only when UserContext.points covers the cost, hands the item to the host's RedeemScreen
 * and switches the host state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class RankingScreen implements VectorCallback, CommandListener
{
	private int x;
	private int y;
	private MainCanvas host;
	private ListListener menu;
	private ItemListView menuRenderer;
	private int listY;
	/**
	 * Row of the gift shown in the open Alert, or -1 when none; it indexes points, gifts and
	 * rankings together.
	 */
	private int selectedIndex = -1;
	private Vector rankings;
	private String[] points;
	private String[] gifts;
	private Alert redeemAlert;
	private Command redeemCommand;
	private Command backCommand;
	private int listHeight = 95;
	private int rowHeight = 20;
	public RankingScreen(MainCanvas host, int x, int y)
	{
		this.x = x;
		this.y = y;
		this.host = host;
		this.menu = new ListListener();
		this.menuRenderer = new ItemListView(this.menu);
		this.menu.stopAtEnds(true);
		// j is the running vertical position, starting 10 pixels below the logo background; logout
		// sits centred within that band.
		int j = MainCanvas.originY + Images.logoTopBackground.getHeight() + 10;
		this.menu.addItem(0, "logout", new TextItem("Logout", 0, 0, 10791415, 9212919, Fonts.smallFont, x / 2, MainCanvas.originY + Images.logoTopBackground.getHeight() / 2 - Fonts.smallFont.getHeight() / 4, false));
		this.menu.addItem(-2, "myzappt", new TextItem("Catalogue List", 0, 0, 14963005, 13580838, Fonts.smallFont, x / 2, j, false));
		// listY lies one default-font line plus 20 pixels below the heading.
		j = j + Fonts.defaultFont.getHeight() + 20;
		this.listY = j;
		// Reserves 100 pixels for the catalogue list between listY and the tips, while the list
		// itself is drawn listHeight (95) pixels tall.
		j += 100;
		this.menu.addItem(-2, "tip1", new TextItem("Tip: Download more games", 0, 0, 14963005, 13580838, Fonts.smallFont, x / 2, j, false));
		j += Fonts.smallFont.getHeight();
		this.menu.addItem(-2, "tip2", new TextItem("to win bigger reward", 0, 0, 14963005, 13580838, Fonts.smallFont, x / 2, j, false));
		j += Fonts.smallFont.getHeight();
		// Go Back is placed against the bottom edge of the game area, independent of j.
		this.menu.addItem(1, "close", new TextItem("Go Back", 6644322, 0, 10791415, 9212919, Fonts.boldFont, x / 2, MainCanvas.originY + MainCanvas.gameHeight - Fonts.boldFont.getHeight() / 2 - 2, false));
		// Called once after every item has been added.
		this.menu.commitItems();
		
	}

	public final void reload()
	{
		// Cleared so an index from the previous catalogue cannot be used against the arrays that
		// onResponse replaces.
		this.selectedIndex = -1;
		this.host.showFetching();
		new Thread(new ReloadTask(this)).start();
	}

	public final void paint(Graphics g)
	{
		this.menu.paint(g);
		this.menuRenderer.paint(g);
	}

	public final void handlePointer(int x, int y)
	{
		this.menu.setPointer(x, y);
		this.menuRenderer.onPress(x, y);
	}

	public final void activate(int x, int y)
	{
		// Both handlers run: handleAction ignores labels other than "close" and "logout",
		// including an empty one, and showRedeemAlert returns at once for a negative index, so
		// only the touched element reacts.
		handleAction(this.menu.getSelectedLabel());
		showRedeemAlert(this.menuRenderer.getHighlightedIndex());

		this.menu.clearPointer();
		this.menuRenderer.clearTouch();
	}

	public final void pointerDragged(int x, int y)
	{
		this.menuRenderer.onDrag(x, y);
	}

	public final void handleKey(int buttonCode)
	{
		int i;
		switch (buttonCode) {
		case -6:
			this.menu.setFocusIndex(0);
			this.menuRenderer.clearSelection(-1);
			this.menu.resetAtEnd(false);
			return;
		case -5:
		// 53, 56 and 50 are the Canvas codes for the 5, 8 and 2 number keys.
		case 53:
			this.menu.handleKey(buttonCode);
			if (buttonCode != -5 && buttonCode != 53) {
				return;
			}

			String str;
			// A focused menu label takes priority; the highlighted list row is used only when no
			// label is selected.
			if ((str = this.menu.getSelectedLabel()).length() > 0) {
				handleAction(str);
				return;
			}
			if ((i = this.menuRenderer.getHighlightedIndex()) >= 0) {
				showRedeemAlert(i);
			}
			return;
		case -2:
		case 56:
			// Moves menu focus down until it reaches the end, then drops menu focus and advances
			// the list selection instead.
			if (!this.menu.isAtEnd()) {
				this.menuRenderer.clearSelection(-1);
				this.menu.focusNext();
			}

			if (this.menu.isAtEnd()) {
				this.menu.setFocusIndex(-1);
				this.menuRenderer.selectNext();
				return;
			}

			return;
		case -1:
		case 50:
			// While a list row is selected, up moves within the list; only with no row selected
			// does focus move back through the menu.
			if (this.menuRenderer.getSelectedRow() >= 0) {
				this.menuRenderer.selectPrevious();
				return;
			}
			if (!this.menu.isAtStart()) {
				this.menuRenderer.clearSelection(-1);
				this.menu.focusPrevious();
			}

			if (this.menu.isAtStart()) {
				this.menu.setFocusIndex(-1);
				this.menuRenderer.selectPrevious();
				return;
			}

			return;
		default:
			return;
		}
	}

	private void handleAction(String action)
	{
		if (action.equals("close")) {
			this.host.setState((byte) 7);
		} else {
			if (action.equals("logout")) {
				this.host.showLogoutDialog();
			}

		}
	}

	private void showRedeemAlert(int index)
	{
		// Returns without any change when no row is chosen or the host has no redeem screen, since
		// commandAction needs that screen.
		if (index < 0 || this.host.screen3 == null) {
			return;
		}
		this.selectedIndex = index;
		String giftName = this.gifts[this.selectedIndex];
		String points = this.points[this.selectedIndex];
		this.redeemAlert = null;
		this.redeemAlert = new Alert("Redeem", "Gift:\n" + giftName + "\nPoints:" + points, null, AlertType.INFO);
		this.backCommand = null;
		this.redeemCommand = null;
		this.backCommand = new Command("Back", Command.BACK, 1);
		// The cost string is parsed as a double and truncated, so "150.0" gives 150; a non-numeric
		// string throws NumberFormatException here.
		int pointsVal = (int) Double.parseDouble(this.points[this.selectedIndex]);
		// Redeeming is only offered when the user has enough points
		if (UserContext.points >= pointsVal) {
			System.out.println("Points:"+pointsVal);
			this.redeemCommand = new Command("Redeem", Command.OK, 1);
			this.redeemAlert.addCommand(this.redeemCommand);
		}
		// Back is always added, so the Alert can be dismissed even when Redeem is withheld.
		this.redeemAlert.addCommand(this.backCommand);
		this.redeemAlert.setCommandListener(this);
		DisplayHolder.getDisplay().setCurrent(this.redeemAlert);
	}

	public final void onResponse(Vector response)
	{
		// A null response keeps the previous list and leaves the fetching indicator shown.
		if (response != null) {
			this.rankings = response;
			this.points = new String[this.rankings.size()];
			this.gifts = new String[this.rankings.size()];
			for (int i = 0; i < this.points.length; i++) {
				ProfileData result = (ProfileData) this.rankings.elementAt(i);
				this.points[i] = String.valueOf(result.getCount());
				this.gifts[i] = result.getName();
				System.out.println(this.gifts[i]);
			}
			// The list occupies listY to listY+95 with 20-pixel rows, spanning the full game
			// width.
			this.menuRenderer.setItems(this.x, this.y, this.listY, this.listY + this.listHeight, 0xFFFFFF,
					this.points, this.gifts, "redeem", MainCanvas.gameWidth, this.rowHeight, false);
			this.host.hideFetching();
			this.host.refresh();
			return;
		}
	}

	public final void commandAction(Command eventType, Displayable sh)
	{
		// Redeem passes the cost, gift name and JSON form of the chosen ProfileData to the redeem
		// screen and switches the host to state 3; either command then returns the display to the
		// host and clears the selection.
		if (eventType == this.redeemCommand) {
			if (this.selectedIndex == -1) {
				return;
			}
			int cost;
			RedeemScreen credits;

			credits = this.host.screen3;
			cost = (int) Double.parseDouble(this.points[this.selectedIndex]);
			credits.showRedemption(cost, this.gifts[this.selectedIndex],
					FilterBuilder.dealToJson((ProfileData) this.rankings.elementAt(this.selectedIndex)));
			this.host.setState((byte) 3);
		}
		DisplayHolder.getDisplay().setCurrent(this.host);
		this.selectedIndex = -1;
	}

	static void loadCatalogue(RankingScreen screen)
	{
		ZapakManager.getInstance().fetchCatalogue(screen);
	}
}
