/*
 * Shows a friend's profile on two panels that share a header and picture: a challenge panel with
 * status, points and send actions, and a rewards panel with rewards won and favourite games.
 * reload and loadProfile show the fetching indicator and start a background task; the four
 * requests issued by registerListeners are answered through onLastScore, onListLoaded, onBalance
 * and setEntries, each of which fills panel items, increments pendingCount and calls checkReady.
 * checkReady hides the indicator and redraws once four answers have arrived. Key and pointer input
 * go to whichever panel useChallengePanel selects, and handleCommand turns the selected item's
 * label into an action. Challenges and messages are sent asynchronously, and onSent reports the
 * outcome in an alert.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements several callback interfaces so the same instance can be passed as the listener to
 * ZapakManager requests and to MessageForm.
 */
public final class FriendProfileScreen
implements MessageCallback, Event, CookieSink, GiftCallback, ChallengeListener {
    private int screenWidth;
    private MainCanvas app;
    private ListListener challengePanel;
    private ListListener rewardsPanel;
    /**
     * Chooses which panel receives paint, pointer and key calls; true after reload or loadProfile,
     * false after the "detail" command.
     */
    private boolean useChallengePanel = true;
    private String userId = "";
    private Image picture;
    /**
     * Number of profile answers received since the last redraw; checkReady sets it back to 0 after
     * it reaches 4.
     */
    private int pendingCount = 0;
    private int points = 0;
    /**
     * Full reward names; the panel may show a shortened copy, while the rewardswon details alert
     * shows these in full.
     */
    private String reward1 = "";
    private String reward2 = "";
    /**
     * Full favourite game titles, kept whole for the favgame details alert in the same way as the
     * rewards.
     */
    private String favGame1 = "";
    private String favGame2 = "";
    private String statusText;
    /**
     * Set from setProfile's callFlag; chooses the state that the "close" command returns to (10
     * when true, 11 otherwise).
     */
    private boolean returnToList = false;
    /**
     * Text last given to onText; the sendchl command sends this value, so it stays empty until
     * onText has stored something.
     */
    private String challengeMessage = "";
    private MessageForm messageForm;

    public FriendProfileScreen(MainCanvas app, int width, int height) {
        this.screenWidth = width;
        this.app = app;
        this.challengePanel = new ListListener();
        this.rewardsPanel = new ListListener();
        // Both panels use this layout scheme: y starts 20 pixels below the top logo image and
        // grows downward item by item. Items added with id -2 are the labels and the picture; the
        // items with other ids are the ones whose labels handleCommand acts on.
        int y = MainCanvas.originY + Images.logoTopBackground.getHeight();
        y += 20;
        // Logout is centred in the top logo band rather than placed at y; its x is the screen
        // centre.
        this.challengePanel.addItem(0, "logout", new TextItem("Logout", 0, 0, 0xA4A9F7, 0x8C93F7, Fonts.smallFont, this.screenWidth / 2, MainCanvas.originY + Images.logoTopBackground.getHeight() / 2 - Fonts.smallFont.getHeight() / 4, false));
        this.challengePanel.addItem(-2, "profilename", new TextItem("Friend   User    Profile", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.smallFont, this.screenWidth / 2, y, true));
        y += Fonts.smallFont.getHeight() * 3;
        // Picture item at the left edge of the game area; the status, send, and points items are
        // placed 55 pixels to its right.
        this.challengePanel.addItem(-2, "userpic", new TextItem("", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.smallFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2, y, false, (byte)1));
        // Caption drawn one small-font line above the status text it introduces.
        this.challengePanel.addItem(-2, "currentstatus", new TextItem("Last Online", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.smallFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2 + 50 + 5, y - Fonts.smallFont.getHeight(), false, (byte)1));
        this.challengePanel.addItem(-2, "status", new TextItem("", 0xCF3A26, 0xCF3A26, 0xFFB31A, 0xFFB31A, Fonts.boldFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2 + 50 + 5, y, false, (byte)1));
        y += 25;
        this.challengePanel.addItem(1, "sendchl", new TextItem("Send Challenge", 0xCF3A26, 0xCF3A26, 0xFFB31A, 0xFFB31A, Fonts.boldFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2 + 50 + 5, y, false, (byte)1));
        y += Fonts.boldFont.getHeight() + Fonts.boldFont.getHeight() / 4;
        this.challengePanel.addItem(2, "sendmsg", new TextItem("Send Message", 0xCF3A26, 0xCF3A26, 0xFFB31A, 0xFFB31A, Fonts.boldFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2 + 50 + 5, y, false, (byte)1));
        y += Fonts.smallFont.getHeight();
        this.challengePanel.addItem(-2, "pointearn", new TextItem("Points Earned", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.smallFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2 + 50 + 5, y, false, (byte)1));
        y += Fonts.smallFont.getHeight();
        this.challengePanel.addItem(-2, "point", new TextItem("", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.smallFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2 + 50 + 5, y, false, (byte)1));
        y += Fonts.smallFont.getHeight();
        this.challengePanel.addItem(3, "detail", new TextItem("More Details", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.boldFont, this.screenWidth / 2, MainCanvas.originY + MainCanvas.gameHeight - Fonts.boldFont.getHeight() / 2 - 2, false));
        this.challengePanel.commitItems();
        // The default picture stays in place until setProfile supplies the friend's image.
        this.challengePanel.setItemImages("userpic", Images.defaultProfile, Images.defaultProfile);
        y = MainCanvas.originY + Images.logoTopBackground.getHeight();
        y += 20;
        this.rewardsPanel.addItem(0, "logout", new TextItem("Logout", 0, 0, 0xA4A9F7, 0x8C93F7, Fonts.smallFont, this.screenWidth / 2, MainCanvas.originY + Images.logoTopBackground.getHeight() / 2 - Fonts.smallFont.getHeight() / 4, false));
        this.rewardsPanel.addItem(-2, "profilename", new TextItem("Friend   User    Profile", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.smallFont, this.screenWidth / 2, y, true));
        y += Fonts.smallFont.getHeight() * 3;
        this.rewardsPanel.addItem(-2, "userpic", new TextItem("", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.smallFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2, y, false, (byte)1));
        // On the rewards panel the text column sits 50 pixels right of the picture, 5 pixels less
        // than on the challenge panel.
        this.rewardsPanel.addItem(1, "rewardswon", new TextItem("Rewards Won", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.boldFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2 + 50, y, false, (byte)1));
        y += Fonts.smallFont.getHeight();
        this.rewardsPanel.addItem(-2, "gift1", new TextItem("", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.smallFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2 + 50, y, false, (byte)1));
        y += Fonts.smallFont.getHeight();
        this.rewardsPanel.addItem(-2, "gift2", new TextItem("", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.smallFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2 + 50, y, false, (byte)1));
        y += Fonts.smallFont.getHeight();
        this.rewardsPanel.addItem(2, "favgame", new TextItem("Favourate Game", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.boldFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2 + 50, y, false, (byte)1));
        y += Fonts.smallFont.getHeight();
        this.rewardsPanel.addItem(-2, "fav1", new TextItem("", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.smallFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2 + 50, y, false, (byte)1));
        y += Fonts.smallFont.getHeight();
        this.rewardsPanel.addItem(-2, "fav2", new TextItem("", 0, 0, 0xFFB31A, 0xFFB31A, Fonts.smallFont, this.screenWidth / 2 - MainCanvas.gameWidth / 2 + 50, y, false, (byte)1));
        y += Fonts.smallFont.getHeight();
        // Go Back sits at the bottom of the game area, 5 pixels above the edge, while More Details
        // uses 2 pixels.
        this.rewardsPanel.addItem(3, "close", new TextItem("Go Back", 0x656262, 0, 0xA4A9F7, 0x8C93F7, Fonts.boldFont, this.screenWidth / 2, MainCanvas.originY + MainCanvas.gameHeight - Fonts.boldFont.getHeight() / 2 - 5, false));
        this.rewardsPanel.commitItems();
        this.rewardsPanel.setItemImages("userpic", Images.defaultProfile, Images.defaultProfile);
    }

    /**
     * Returns to the challenge panel and shows the fetching indicator before starting
     * ProfileDetailsTask on a new thread; in this class the indicator is hidden in checkReady once
     * four answers have arrived.
     */
    public final void reload() {
        this.useChallengePanel = true;
        this.app.showFetching();
        new Thread(new ProfileDetailsTask(this)).start();
    }

    /**
     * Passes userID and name to a ProfileLoadTask on a new thread; the task receives a null
     * picture and a true flag instead of this method's picture and callFlag.
     */
    public final void loadProfile(String userID, String name, Image picture, boolean callFlag) {
        this.useChallengePanel = true;
        this.app.showFetching();
        new Thread(new ProfileLoadTask(this, userID, name, null, true)).start();
    }

    /**
     * Stores the id and the return target, then fills the picture and name items on both panels. A
     * null picture is fetched from the public profile-picture URL built from userID; if that
     * throws, the stack trace is printed and null is set as the picture on both panels.
     */
    public final void setProfile(String userID, String name, Image picture, boolean callFlag) {
        this.userId = userID;
        this.returnToList = callFlag;
        if (picture == null) {
            String picUrl = new StringBuffer().append("https://graph.facebook.com/").append(userID).append("/picture").toString();
            System.out.println(new StringBuffer().append("pic url: ").append(picUrl).toString());
            try {
                picture = FilterBuilder.loadImage(picUrl);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.picture = picture;
        this.challengePanel.setItemImages("userpic", this.picture, this.picture);
        this.rewardsPanel.setItemImages("userpic", this.picture, this.picture);
        // The name becomes "<name>'s profile" ("null's profile" when name is null), and the item
        // on each panel is resized to that text's small-font width.
        String profileText = new StringBuffer(String.valueOf(name)).append("'s profile").toString();
        this.challengePanel.setItemText("profilename", profileText);
        this.rewardsPanel.setItemText("profilename", profileText);
        this.challengePanel.setItemSize("profilename", Fonts.smallFont.stringWidth(profileText), Fonts.smallFont.getHeight());
        this.rewardsPanel.setItemSize("profilename", Fonts.smallFont.stringWidth(profileText), Fonts.smallFont.getHeight());
    }

    /**
     * Only the visible panel is painted.
     */
    public final void paint(Graphics g) {
        if (this.useChallengePanel) {
            this.challengePanel.paint(g);
        } else {
            this.rewardsPanel.paint(g);
        }
    }

    public final void handlePointer(int x, int y) {
        if (this.useChallengePanel) {
            this.challengePanel.setPointer(x, y);
            return;
        }
        this.rewardsPanel.setPointer(x, y);
    }

    /**
     * Runs the command for the label that the last pointer position selected, then clears the
     * pointer on that panel.
     */
    public final void fireSelected() {
        if (this.useChallengePanel) {
            this.handleCommand(this.challengePanel.getSelectedLabel());
            this.challengePanel.clearPointer();
        } else {
            this.handleCommand(this.rewardsPanel.getSelectedLabel());
            this.rewardsPanel.clearPointer();
        }
    }

    /**
     * The visible panel updates its selection first; then keyCode -5, or 53 (Canvas.KEY_NUM5),
     * runs the selected label's command, but only when a label is selected (non-empty).
     */
    public final void keyPressed(int keyCode) {
        if (this.useChallengePanel) {
            this.challengePanel.handleKey(keyCode);
            if ((keyCode == -5 || keyCode == 53) && this.challengePanel.getSelectedLabel().length() > 0) {
                this.handleCommand(this.challengePanel.getSelectedLabel());
            }
        } else {
            this.rewardsPanel.handleKey(keyCode);
            if ((keyCode == -5 || keyCode == 53) && this.rewardsPanel.getSelectedLabel().length() > 0) {
                this.handleCommand(this.rewardsPanel.getSelectedLabel());
            }
        }
    }

    /**
     * Maps an item label to its action; other labels, such as those of the -2 items, do nothing.
     */
    private void handleCommand(String command) {
        if (command.equals("sendchl")) {
            this.app.showFetchingMessage("Please wait");
            // Passes false, while onText passes true; onSent reports either
            // result.
            ZapakManager.getInstance().sendAsync(this.userId, this.challengeMessage, false, this);
        } else if (command.equals("sendmsg")) {
            // A new MessageForm is created on every call, with this screen as its callback and
            // empty starting text.
            this.messageForm = new MessageForm(DisplayHolder.getDisplay(), this.app, "TEXT", this, "");
            DisplayHolder.getDisplay().setCurrent(this.messageForm);
        } else if (command.equals("rewardswon")) {
            // Shows both rewards or only the first; nothing is shown when reward1 is empty.
            if (this.reward1.length() > 0 && this.reward2.length() > 0) {
                FriendProfileScreen.showDetails(new StringBuffer("\n1. ").append(this.reward1).append("\n\n2. ").append(this.reward2).toString());
            } else if (this.reward1.length() > 0) {
                FriendProfileScreen.showDetails(new StringBuffer("\n1. ").append(this.reward1).toString());
            }
        } else if (command.equals("favgame")) {
            if (this.favGame1.length() > 0 && this.favGame2.length() > 0) {
                FriendProfileScreen.showDetails(new StringBuffer("\n1. ").append(this.favGame1).append("\n\n2. ").append(this.favGame2).toString());
            } else if (this.favGame1.length() > 0) {
                FriendProfileScreen.showDetails(new StringBuffer("\n1. ").append(this.favGame1).toString());
            }
        } else if (command.equals("detail")) {
            // Switches to the rewards panel; only reload or loadProfile switch back.
            this.useChallengePanel = false;
            this.app.refresh();
        } else if (command.equals("close")) {
            if (this.returnToList) {
                this.app.setState((byte)10);
            } else {
                this.app.setState((byte)11);
            }
        } else if (command.equals("logout")) {
            this.app.showLogoutDialog();
        }
    }

    public final void addHeaders(Vector headers) {
    }

    public final void onLastScore(String game, String score, String time, int index) {
        this.statusText = time;
        // A null or empty time leaves the previous status text on screen.
        if (this.statusText != null && this.statusText.length() > 0) {
            this.challengePanel.setItemText("status", this.statusText);
        }
        // Counts as an answer even when the time is empty.
        ++this.pendingCount;
        this.checkReady();
    }

    public final void removeHeaders(Vector vector) {
    }

    public final void onRank(int rank) {
    }

    public final void onResult(boolean awarded) {
    }

    /**
     * Clears both reward slots, then reads the "name" field from the JSON held in the value of
     * each of the first two KeyValue entries; later entries are ignored. A null list or a
     * ParseException still counts as an answer, so loading can finish; after a parse error no
     * reward text reaches the panel, though reward1 may already hold the first name.
     */
    public final void onListLoaded(Vector gifts) {
        this.reward1 = this.reward2 = "";
        this.rewardsPanel.setItemText("gift1", "");
        this.rewardsPanel.setItemText("gift2", "");
        if (gifts != null) {
            try {
                if (gifts.size() > 0) {
                    KeyValue gift1 = (KeyValue)gifts.elementAt(0);
                    this.reward1 = new JsonObject(gift1.value).getString("name");
                }
                if (gifts.size() > 1) {
                    KeyValue gift2 = (KeyValue)gifts.elementAt(1);
                    this.reward2 = new JsonObject(gift2.value).getString("name");
                }
                // Only a non-empty, non-null name is shown; otherwise the slot keeps the empty
                // text set above.
                if (this.reward1 != null && this.reward1.length() > 0) {
                    if (Fonts.smallFont.stringWidth(this.reward1) > MainCanvas.gameWidth - 10) {
                        // Cuts to as many 'A'-widths as fit in gameWidth minus 60, or fewer when
                        // the name is shorter. For example, gameWidth 240 and an 'A' width of 6
                        // give 30 characters.
                        int maxChars = (MainCanvas.gameWidth - 50 - 10) / Fonts.smallFont.charWidth('A');
                        String truncated = this.reward1.substring(0, Math.min(maxChars, this.reward1.length()));
                        this.rewardsPanel.setItemText("gift1", truncated);
                    } else {
                        this.rewardsPanel.setItemText("gift1", this.reward1);
                    }
                }
                if (this.reward2 != null && this.reward2.length() > 0) {
                    // Same shortening rule as for gift1.
                    if (Fonts.smallFont.stringWidth(this.reward2) > MainCanvas.gameWidth - 10) {
                        int maxChars = (MainCanvas.gameWidth - 50 - 10) / Fonts.smallFont.charWidth('A');
                        String truncated = this.reward2.substring(0, Math.min(maxChars, this.reward2.length()));
                        this.rewardsPanel.setItemText("gift2", truncated);
                    } else {
                        this.rewardsPanel.setItemText("gift2", this.reward2);
                    }
                }
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        ++this.pendingCount;
        this.checkReady();
    }

    /**
     * Shows the points as a plain decimal string, for example 1500 as "1500".
     */
    public final void onBalance(int points) {
        this.points = points;
        this.challengePanel.setItemText("point", new StringBuffer().append(this.points).toString());
        ++this.pendingCount;
        this.checkReady();
    }

    /**
     * Same slot rules as onListLoaded: only the first two entries are used, and long names are cut
     * to the 'A'-width count.
     */
    public final void setEntries(Vector data) {
        // FilterBuilder merges duplicates first, so the two slots take the titles of the first two
        // merged entries.
        Vector favs = FilterBuilder.mergeDuplicates(data);
        this.favGame1 = this.favGame2 = "";
        this.rewardsPanel.setItemText("fav1", "");
        this.rewardsPanel.setItemText("fav2", "");
        if (favs.size() > 0) {
            FavouriteItem f1 = (FavouriteItem)favs.elementAt(0);
            this.favGame1 = f1.title;
        }
        if (favs.size() > 1) {
            FavouriteItem f2 = (FavouriteItem)favs.elementAt(1);
            this.favGame2 = f2.title;
        }
        if (this.favGame1 != null && this.favGame1.length() > 0) {
            if (Fonts.smallFont.stringWidth(this.favGame1) > MainCanvas.gameWidth - 10) {
                int maxChars = (MainCanvas.gameWidth - 50 - 10) / Fonts.smallFont.charWidth('A');
                String truncated = this.favGame1.substring(0, Math.min(maxChars, this.favGame1.length()));
                this.rewardsPanel.setItemText("fav1", truncated);
            } else {
                this.rewardsPanel.setItemText("fav1", this.favGame1);
            }
        }
        if (this.favGame2 != null && this.favGame2.length() > 0) {
            if (Fonts.smallFont.stringWidth(this.favGame2) > MainCanvas.gameWidth - 10) {
                int maxChars = (MainCanvas.gameWidth - 50 - 10) / Fonts.smallFont.charWidth('A');
                String truncated = this.favGame2.substring(0, Math.min(maxChars, this.favGame2.length()));
                this.rewardsPanel.setItemText("fav2", truncated);
            } else {
                this.rewardsPanel.setItemText("fav2", this.favGame2);
            }
        }
        // Counts as an answer even when there are no favourites.
        ++this.pendingCount;
        this.checkReady();
    }

    public final void addEntries(Vector items) {
    }

    /**
     * Info alert that keeps the device's default timeout, unlike showDetails.
     */
    private static void showNote(String message) {
        Alert alert = new Alert("Note", message, null, AlertType.INFO);
        DisplayHolder.getDisplay().setCurrent(alert);
    }

    /**
     * Status 0 means the send succeeded; any other value is reported as a failure. In both cases
     * the fetching indicator shown by handleCommand or onText is hidden.
     */
    public final void onSent(int status) {
        if (status == 0) {
            FriendProfileScreen.showNote("Sent Successfully");
        } else {
            FriendProfileScreen.showNote("Sending Failed");
        }
        this.app.hideFetching();
    }

    public final void onMessages(Vector messages) {
    }

    public final void onChallenges(Vector challenges) {
    }

    public final void onChallengeCount(int count) {
    }

    public final void onMessageCount(int count) {
    }

    // Redraws once all four profile requests have answered.
    private void checkReady() {
        // The threshold of 4 matches the four requests made in registerListeners; resetting the
        // counter lets the next load count from zero again.
        if (this.pendingCount >= 4) {
            this.app.hideFetching();
            this.app.refresh();
            this.pendingCount = 0;
        }
    }

    /**
     * Stores the text first, so a later sendchl sends it too; only non-empty text is sent here,
     * with true as the flag.
     */
    public final void onText(String message) {
        this.challengeMessage = message;
        if (this.challengeMessage.length() > 0) {
            this.app.showFetchingMessage("Please wait");
            ZapakManager.getInstance().sendAsync(this.userId, this.challengeMessage, true, this);
        }
    }

    private static void showDetails(String message) {
        Alert alert = new Alert("Details:", message, null, AlertType.INFO);
        // The alert stays until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        DisplayHolder.getDisplay().setCurrent(alert);
    }

    /**
     * Issues the four requests that checkReady waits for, each for screen.userId and with screen
     * as the callback; userId must already be set, for example by setProfile.
     */
    static void registerListeners(FriendProfileScreen screen) {
        ZapakManager.getInstance().fetchGifts(screen.userId, screen);
        ZapakManager.getInstance().fetchZapperPoints(screen.userId, screen);
        ZapakManager.getInstance().loadPoints(screen.userId, screen);
        ZapakManager.getInstance().fetchLastScore(0, screen.userId, screen);
    }
}
