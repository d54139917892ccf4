/*
 * The constructor lays out four menu items: logout, a title, friends history and Go Back. Below
 * them is a scrolling table drawn by list. reload starts a thread that asks ZapakManager for the
 * user's points with this screen as receiver. setEntries fills the table and hides the fetching
 * indicator. Keys and pointer events move focus between menu items and table rows, and the
 * selected item's label decides the action. onBalance and addEntries do nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * "My Earn History" (state 9): the user's points per game in a Game/Points table. It leads on to
 * the friends' history (10), and "Go Back" returns to the rewards page (8).
 */
public final class LeaderboardScreen implements Event, Runnable
{
    private int width;
    private int top;
    private int contentY;
    private MainCanvas owner;
    private ListListener menu;
    private MenuPainter list;
    /**
     * The table's height in pixels. The rows run from contentY to contentY + listHeight, and the
     * friends item is placed one font height below that.
     */
    private int listHeight = 100;
    private int rowHeight = 20;

    public LeaderboardScreen(final MainCanvas owner, final int width, final int top) {
        this.width = width;
        this.top = top;
        this.owner = owner;
        this.menu = new ListListener();
        this.list = new MenuPainter(this.menu);
        this.menu.stopAtEnds(true);
        int y = MainCanvas.originY + Images.logoTopBackground.getHeight() + 10;
        // Logout sits inside the logo band, centred at about its half height.
        this.menu.addItem(0, "logout", new TextItem("Logout", 0, 0, 10791415, 9212919, Fonts.smallFont, this.width / 2, MainCanvas.originY + Images.logoTopBackground.getHeight() / 2 - Fonts.smallFont.getHeight() / 4, false));
        // Selecting the title does nothing, because handleAction matches none of its label
        // "myzappt". Only the labels logout, friends and close act.
        this.menu.addItem(-2, "myzappt", new TextItem("MY EARN HISTORY", 0, 0, 14963005, 13580838, Fonts.smallFont, this.width / 2, y, false));
        this.contentY = y + Fonts.smallFont.getHeight() + 15;
        y = this.contentY + this.listHeight + Fonts.smallFont.getHeight();
        this.menu.addItem(1, "friends", new TextItem("My Friends History", 0, 0, 14963005, 13580838, Fonts.smallFont, this.width / 2, y, false));
        // Go Back is anchored at the bottom of the game area, half a bold-font height up.
        this.menu.addItem(2, "close", new TextItem("Go Back", 6644322, 0, 10791415, 9212919, Fonts.boldFont, this.width / 2, MainCanvas.originY + MainCanvas.gameHeight - Fonts.boldFont.getHeight() / 2, false));
        this.menu.commitItems();
    }

    /**
     * Shows the fetching indicator and reads the user's points on a background thread.
     */
    public final void reload() {
        this.owner.showFetching();
        // The network call runs off the caller's thread. The fetching indicator stays until
        // setEntries hides it.
        new Thread(this).start();
    }

    public final void run() {
        // UserContext.userId is read when the thread runs, not when reload is called.
        ZapakManager.getInstance().fetchZapperPoints(UserContext.userId, this);
    }

    public final void paint(final Graphics graphics) {
        this.menu.paint(graphics);
        this.list.paint(graphics);
    }

    public final void pointerPressed(final int x, final int y) {
        this.menu.setPointer(x, y);
        this.list.pointerPressed(x, y);
    }

    public final void pointerReleased(final int x, final int y) {
        // Release acts on whatever label the press left selected, then clears the pointer state in
        // both the menu and the list.
        this.handleAction(this.menu.getSelectedLabel());
        this.menu.clearPointer();
        this.list.pointerReleased();
    }

    public final void keyPressed(final int keyCode) {
        // 50, 56 and 53 are the values of KEY_NUM2, KEY_NUM8 and KEY_NUM5.
        switch (keyCode) {
            case -1:
            case 50: {
                // While a table row is selected, up only moves within the table. Otherwise it
                // steps back through the menu, and once the menu reaches its start, menu focus is
                // dropped (-1) and the table selection moves up.
                if (this.list.getSelectedIndex() >= 0) {
                    this.list.selectPrevious();
                    break;
                }
                if (!this.menu.isAtStart()) {
                    this.list.resetSelection(-1);
                    this.menu.focusPrevious();
                }
                if (this.menu.isAtStart()) {
                    this.menu.setFocusIndex(-1);
                    this.list.selectPrevious();
                }
                break;
            }
            case -2:
            case 56: {
                // Down steps forward through the menu. At its end, menu focus is dropped and the
                // table selection advances.
                if (!this.menu.isAtEnd()) {
                    this.menu.focusNext();
                }
                if (this.menu.isAtEnd()) {
                    this.menu.setFocusIndex(-1);
                    this.list.selectNext();
                }
                break;
            }
            case 53:
            case -5: {
                this.handleAction(this.menu.getSelectedLabel());
                break;
            }
            case -6: {
                // Returns focus to the first menu item, clears the table selection and resets the
                // menu's end flag.
                this.menu.setFocusIndex(0);
                this.list.resetSelection(-1);
                this.menu.resetAtEnd(false);
                break;
            }
        }
    }

    private void handleAction(final String action) {
        if (action.equals("friends")) {
            // screen10 starts its own fetch before the state switch shows it.
            this.owner.screen10.reload();
            this.owner.setState((byte)10);
        }
        else if (action.equals("close")) {
            this.owner.setState((byte)8);
        }
        else if (action.equals("logout")) {
            this.owner.showLogoutDialog();
        }
    }

    public final void onBalance(final int points) {
    }

    /**
     * Receives the user's point records (FavouriteItem); they are summed per game. Null shows an
     * empty table.
     */
    public final void setEntries(Vector vector) {
        // A null list becomes an empty one, so the table is emptied and the fetching indicator is
        // still hidden.
        vector = FilterBuilder.mergeDuplicates(vector == null ? new Vector() : vector);
        final String[] games = new String[vector.size()];
        final String[] points = new String[vector.size()];
        for (int i = 0; i < vector.size(); ++i) {
            final FavouriteItem favouriteItem = (FavouriteItem)vector.elementAt(i);
            games[i] = favouriteItem.title;
            points[i] = favouriteItem.amount.toString();
            // 46 is '.', and the amount is cut at the point, not rounded. For example, "120.0"
            // becomes "120" and "99.9" becomes "99".
            if (points[i].indexOf(46) != -1) {
                points[i] = points[i].substring(0, points[i].indexOf(46));
            }
        }
        // Rows are confined between contentY and contentY + listHeight, each rowHeight (20) high.
        this.list.setup(this.width, this.top, this.contentY, this.contentY + this.listHeight, 16777215, games, points, MainCanvas.gameWidth, this.rowHeight, false);
        this.owner.hideFetching();
    }

    public final void addEntries(final Vector vector) {
    }
}
