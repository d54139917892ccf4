/*
 * Screen listing the point totals of the user's friends and of the user, with a menu on top
 * (logout, heading, go back) and a scrollable two-column list below. Loading goes through
 * callbacks. reload clears the rows, shows the fetching indicator and starts a LoadTask on a new
 * thread. loadFriends asks the manager for the friend list. setFriends stores that list and
 * requests scores for each friend id, plus the user's own id when set. setEntries or addEntries
 * then fill the parallel row arrays and redraw. Picking a row opens a detail Alert, whose Profile
 * command moves the owner to the profile screen for that user.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class FriendsScreen implements Event, SessionCallback, CommandListener
{
    private int width;
    private int top;
    private int contentY;
    private MainCanvas owner;
    /**
     * Top menu items and their key focus; focus index -1 hands key input over to the list.
     */
    private ListListener menu;
    /**
     * Two-column table of names and points, configured by populateList.
     */
    private MenuPainter list;
    private int listHeight;
    private int rowHeight;
    /**
     * Row shown in the open detail Alert, or -1 when none; commandAction reads it and resets it.
     */
    private int selectedIndex;
    /**
     * ListEntry objects from setFriends, used by nameOf to turn user ids into names.
     */
    private Vector friends;
    /**
     * displayNames, userIds and points are parallel: same length, and index i describes the same
     * row.
     */
    private String[] displayNames;
    private String[] userIds;
    private String[] points;
    private Command profileCommand;
    private Command backCommand;
    
    /**
     * Starts fetching the friend list with the given screen as the callback target.
     */
    static void loadFriends(final FriendsScreen friendsScreen) {
        ZapakManager.getInstance().fetchFriends(friendsScreen);
    }
    
    /**
     * Builds the fixed menu: Logout centred in the logo bar, the heading 10 pixels below the logo,
     * and Go Back at the bottom of the game area.
     */
    public FriendsScreen(final MainCanvas owner, final int width, final int top) {
        this.listHeight = 100;
        this.rowHeight = 20;
        this.selectedIndex = -1;
        this.width = width;
        this.top = top;
        this.owner = owner;
        this.menu = new ListListener();
        this.list = new MenuPainter(this.menu);
        this.list.setHeaders(new String[] { "User", "Points" });
        this.menu.stopAtEnds(true);
        final int n = MainCanvas.originY + Images.logoTopBackground.getHeight() + 10;
        this.menu.addItem(0, "logout", new TextItem("Logout", 0, 0, 10791415, 9212919, Fonts.smallFont, this.width / 2, MainCanvas.originY + Images.logoTopBackground.getHeight() / 2 - Fonts.smallFont.getHeight() / 4, false));
        this.menu.addItem(-2, "myzappt", new TextItem("MY FRIENDS ZAPPER HISTORY", 0, 0, 14963005, 13580838, Fonts.smallFont, this.width / 2, n, false));
        // The list begins 15 pixels below the heading's line of text.
        this.contentY = n + Fonts.smallFont.getHeight() + 15;
        this.menu.addItem(1, "close", new TextItem("Go Back", 6644322, 0, 10791415, 9212919, Fonts.boldFont, this.width / 2, MainCanvas.originY + MainCanvas.gameHeight - Fonts.boldFont.getHeight() / 2, false));
        this.menu.commitItems();
    }
    
    /**
     * The rows are rebuilt only when a score callback reaches populateList.
     */
    public final void reload() {
        this.userIds = null;
        this.displayNames = null;
        this.points = null;
        this.owner.showFetching();
        new Thread(new LoadTask(this)).start();
    }
    
    /**
     * Rebuilds the row arrays from FavouriteItem entries, with the user id taken from subtitle and
     * the points from amount. The list is then set up from contentY down to contentY + listHeight
     * (100 pixels), in rows of 20 pixels.
     */
    private void populateList(final Vector vector) {
        this.userIds = new String[vector.size()];
        this.displayNames = new String[vector.size()];
        this.points = new String[vector.size()];
        for (int i = 0; i < vector.size(); ++i) {
            final FavouriteItem favouriteItem = (FavouriteItem)vector.elementAt(i);
            this.userIds[i] = favouriteItem.subtitle;
            // Falls back to the own display name (or nothing) when the user is not among the friends
            this.displayNames[i] = nameOf(this.friends, favouriteItem.subtitle, "");
            // Points are cut at the first '.' (character 46), so an amount printing "340.0" shows
            // as "340".
            this.points[i] = favouriteItem.amount.toString();
            if (this.points[i] != null && this.points[i].indexOf(46) != -1) {
                this.points[i] = this.points[i].substring(0, this.points[i].indexOf(46));
            }
        }
        this.list.setup(this.width, this.top, this.contentY, this.contentY + this.listHeight, 16777215, this.displayNames, this.points, MainCanvas.gameWidth, this.rowHeight, false);
        this.owner.refresh();
    }
    
    /**
     * A friend's title for the user id, else the own display name when it is the user's, else
     * the given fallback.
     */
    static String nameOf(final Vector friends, final String userId, final String otherwise) {
        // The user's own name is set as the default first, so a friends entry with the same id
        // still takes over. friends must be non-null, which populateList gets only after
        // setFriends has stored the list.
        String s = userId.equals(UserContext.userId) ? UserContext.displayName : otherwise;
        for (int j = 0; j < friends.size(); ++j) {
            final ListEntry listEntry = (ListEntry)friends.elementAt(j);
            if (listEntry.id.equals(userId)) {
                s = listEntry.name;
                break;
            }
        }
        return s;
    }
    
    public final void paint(final Graphics graphics) {
        this.menu.paint(graphics);
        this.list.paint(graphics);
    }
    
    public final void pointerPressed(final int n, final int n2) {
        this.menu.setPointer(n, n2);
        this.list.pointerPressed(n, n2);
    }
    
    /**
     * Acts on the menu item and on a pressed row before clearing either pointer state, so both are
     * read before they are reset.
     */
    public final void pointerReleased(final int n, final int n2) {
        this.handleAction(this.menu.getSelectedLabel());
        if (this.list.getPressedIndex() >= 0) {
            this.showDetail(this.list.getPressedIndex());
        }
        this.menu.clearPointer();
        this.list.pointerReleased();
    }
    
    public final void pointerDragged(final int n, final int n2) {
        this.list.pointerDragged(n, n2);
    }
    
    /**
     * Codes -1 and 50 step back inside the list while a row is selected; otherwise they step back
     * through the menu and pass focus to the list once the menu is at its start. Codes -2 and 56
     * walk the menu forward and pass focus to the list at its end. Codes 53 and -5 act on the
     * focused item, and -6 puts focus back on the first menu item.
     */
    public final void handleKey(final int n) {
        switch (n) {
            case -1:
            case 50: {
                if (this.list.getSelectedIndex() >= 0) {
                    this.list.selectPrevious();
                    break;
                }
                if (!this.menu.isAtStart()) {
                    this.list.resetSelection(-1);
                    this.menu.focusPrevious();
                }
                // Checked again after focusPrevious, so reaching the start in this same press
                // moves focus straight to the list.
                if (this.menu.isAtStart()) {
                    this.menu.setFocusIndex(-1);
                    this.list.selectPrevious();
                }
                break;
            }
            case -2:
            case 56: {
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
                // An empty label means no menu item has focus, so the key goes to the pressed list
                // row instead.
                if (this.menu.getSelectedLabel().length() > 0) {
                    this.handleAction(this.menu.getSelectedLabel());
                }
                else if (this.list.getPressedIndex() >= 0) {
                    this.showDetail(this.list.getPressedIndex());
                }
                break;
            }
            case -6: {
                this.menu.setFocusIndex(0);
                this.list.resetSelection(-1);
                this.menu.resetAtEnd(false);
                break;
            }
        }
    }
    
    /**
     * Only "close" and "logout" do anything; any other label, the empty one included, is ignored.
     */
    private void handleAction(final String s) {
        if (s.equals("close")) {
            this.owner.setState((byte)9);
        }
        else if (s.equals("logout")) {
            this.owner.showLogoutDialog();
        }
    }
    
    @Override
    public final void onBalance(final int points) {
    }
    
    /**
     * Merges duplicate entries before building rows, then switches the owner to state 10.
     */
    @Override
    public final void setEntries(final Vector vector) {
        this.populateList(FilterBuilder.mergeDuplicates(vector));
        this.owner.hideFetching();
        this.owner.refresh();
        this.owner.setState((byte)10);
    }
    
    /**
     * Unlike setEntries, this builds rows from the entries as given and leaves the owner's state
     * unchanged.
     */
    @Override
    public final void addEntries(final Vector vector) {
        this.populateList(vector);
        this.owner.hideFetching();
        this.owner.refresh();
    }
    
    /**
     * A null list is ignored and any earlier friends stay in place. The user's own id is appended
     * when non-empty, so the user's own score shows up too.
     */
    @Override
    public final void setFriends(final Vector friends) {
        if (friends == null) {
            return;
        }
        this.friends = friends;
        final Vector vector = new Vector<String>();
        for (int i = 0; i < friends.size(); ++i) {
            vector.addElement(((ListEntry)friends.elementAt(i)).id.toString());
        }
        if (UserContext.userId.length() > 0) {
            vector.addElement(UserContext.userId);
        }
        ZapakManager.getInstance().fetchFriendScores(this, vector);
    }
    
    /**
     * Remembers the row for commandAction and shows an Alert with no timeout. The two commands are
     * created once and reused, so commandAction can match them by identity.
     */
    private void showDetail(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        final Alert current = new Alert("Detail:", "User: " + this.displayNames[selectedIndex] + "\nPoints: " + this.points[selectedIndex], null, AlertType.INFO);
        current.setTimeout(Alert.FOREVER);
        if (this.profileCommand == null) {
            this.profileCommand = new Command("Profile", Command.OK, 1);
        }
        if (this.backCommand == null) {
            this.backCommand = new Command("Back", Command.BACK, 1);
        }
        current.addCommand(this.profileCommand);
        current.addCommand(this.backCommand);
        current.setCommandListener(this);
        DisplayHolder.getDisplay().setCurrent(current);
    }
    
    /**
     * Profile returns the display to the owner, loads the chosen row's profile on screen12 and
     * switches to state 12. Back only returns the display to the owner.
     */
    @Override
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.profileCommand) {
            if (this.selectedIndex != -1) {
                DisplayHolder.getDisplay().setCurrent(this.owner);
                this.owner.screen12.loadProfile(this.userIds[this.selectedIndex], this.displayNames[this.selectedIndex], null, true);
                this.owner.setState((byte)12);
            }
        }
        else if (command == this.backCommand) {
            DisplayHolder.getDisplay().setCurrent(this.owner);
        }
        this.selectedIndex = -1;
    }
}
