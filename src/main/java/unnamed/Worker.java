/*
 * Runs a two-page points and rewards screen on a MainCanvas. reload shows the fetching indicator
 * and starts a WorkerRunnable thread. The list comes back through onResponse as ProfileData items,
 * and each one counts as eligible when its getCount is at most UserContext.points. updateLabels
 * then writes the counts into whichever menu is active. mainMode picks mainMenu or rewardMenu for
 * painting and for pointer and key input, and handleAction maps the selected item key to a
 * MainCanvas state change.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Worker implements VectorCallback {

    private int width;
    /**
     * True shows mainMenu and false shows rewardMenu. The "myreward" action sets it false, and
     * only reload sets it back to true.
     */
    private boolean mainMode;
    /**
     * Items whose required count does not exceed the user's score. Only reload resets it, so each
     * onResponse adds to it.
     */
    private int eligibleCount;
    /**
     * The remaining items: items.size() minus eligibleCount.
     */
    private int otherCount;
    private Vector items;
    private MainCanvas screen;
    private ListListener mainMenu;
    private ListListener rewardMenu;

    /**
     * Builds both menus once. Items are stacked downward from the bottom of the top logo image and
     * each is centred at width / 2. The logout item and the bottom button sit at fixed offsets
     * from the logo and from the bottom of the game area.
     */
    public Worker(MainCanvas screen, int width, int height) {
        super();
        this.eligibleCount = 0;
        this.otherCount = 0;
        this.mainMode = false;
        this.width = width;
        this.screen = screen;
        this.mainMenu = new ListListener();
        this.rewardMenu = new ListListener();
        this.mainMode = true;

        // The top of the content area, just below the logo background. The first label sits 20 px
        // lower.
        int y, rowY = MainCanvas.originY + Images.logoTopBackground.getHeight();
        y = 20 + rowY;
        this.mainMenu.addItem(0, "logout",
                new TextItem("Logout", 0, 0, 0xa4a9f7,
                        0x8c93f7, Fonts.smallFont,
                        this.width / 2,
                        MainCanvas.originY + Images.logoTopBackground.getHeight() / 2 - Fonts.smallFont.getHeight() / 4, false));
        this.mainMenu.addItem(-2, "myzappt",
                new TextItem("My Zapper Points", 0, 0, 0xe4513d, 0xcf3a26,
                        Fonts.smallFont, this.width / 2, y, false));
        rowY = y + (Fonts.boldFont.getHeight() << 1);
        // The blank text is replaced with the score by updateLabels. Its icon is attached after
        // commitItems.
        this.mainMenu.addItem(-2, "score",
                new TextItem("", 0xffffff, 0xffffff, 0xff1f1f,
                        0xff1f1f, Fonts.boldFont,
                        this.width / 2, rowY, false));
        y = rowY + Images.kloutBigIcon.getHeight();
        this.mainMenu.addItem(-2, "eligible",
                new TextItem("You are eligible for 0 deals", 0,
                        0, 0xff1f1f, 0xff1f1f, Fonts.smallFont,
                        this.width / 2, y, false));
        y += (Fonts.smallFont.getHeight() << 1);
        this.mainMenu.addItem(1, "checkall",
                new TextItem("", 0xFFFFFF, 0xFFFFFF, 0xe4513d, 0xcf3a26,
                        Fonts.smallFont, this.width / 2, y, true));
        y += Fonts.smallFont.getHeight();
        this.mainMenu.addItem(2, "myreward",
                new TextItem("My Rewards", 0, 0, 0xe4513d, 0xcf3a26,
                        Fonts.boldFont, this.width / 2,
                        MainCanvas.originY + MainCanvas.gameHeight - Fonts.boldFont.getHeight() / 2 - 5, false));
        // Items are committed before setItemImages attaches images to them by key.
        this.mainMenu.commitItems();
        this.mainMenu.setItemImages("score", Images.kloutBigIcon, Images.kloutBigIcon);
        this.mainMenu.setItemImages("checkall", Images.checkDetailsButton, Images.checkDetailsButton);

        rowY = MainCanvas.originY + Images.logoTopBackground.getHeight();
        int firstRowY = rowY + 10;
        this.rewardMenu.addItem(0, "logout",
                new TextItem("Logout", 0, 0, 0xa4a9f7,
                        0x8c93f7, Fonts.smallFont,
                        this.width / 2,
                        MainCanvas.originY + Images.logoTopBackground.getHeight() / 2 - Fonts.smallFont.getHeight() / 4, false));

        this.rewardMenu.addItem(-2, "rewardunlock",
                new TextItem("Rewards Unlocked", 0, 0, 0xe4513d,
                        0xcf3a26, Fonts.smallFont,
                        this.width / 2, firstRowY, false));

        y = firstRowY + Fonts.smallFont.getHeight() * 3;
        // Shows eligibleCount on the rewards page once updateLabels runs in reward mode.
        this.rewardMenu.addItem(-2, "reward",
                new TextItem("", 0xffffff, 0xffffff, 0xff1f1f,
                        0xff1f1f, Fonts.boldFont,
                        this.width / 2, y, false));
        y += Images.kloutBigIcon.getHeight();
        this.rewardMenu.addItem(-2, "therer",
                new TextItem("There are Z more exciting", 0, 0,
                        0xff1f1f, 0xff1f1f, Fonts.smallFont,
                        this.width / 2, y, false));
        y += Fonts.smallFont.getHeight();
        this.rewardMenu.addItem(-2, "tobeunlock",
                new TextItem("rewards to be unlocked", 0, 0, 0xe4513d,
                        0xcf3a26, Fonts.smallFont,
                        this.width / 2, y, false));
        y += (Fonts.smallFont.getHeight() << 1) - 5;
        this.rewardMenu.addItem(1, "myhistory",
                new TextItem("x", 0xffffff, 0xffffff, 0xe4513d,
                        0xcf3a26, Fonts.smallFont,
                        this.width / 2, y, true));
        y += Fonts.smallFont.getHeight();
        this.rewardMenu.addItem(2, "close",
                new TextItem("Go Back", 0x656262, 0, 0xa4a9f7,
                        0x8c93f7, Fonts.boldFont, this.width / 2,
                        MainCanvas.originY + MainCanvas.gameHeight - Fonts.boldFont.getHeight() / 2 - 5, false));
        this.rewardMenu.commitItems();
        this.rewardMenu.setItemImages("reward", Images.kloutBigIcon, Images.kloutBigIcon);
        this.rewardMenu.setItemImages("myhistory", Images.earnHistoryButton, Images.earnHistoryButton);
    }

    /**
     * Starts the fetch, clears both counts and returns to the main page. Results arrive later
     * through onResponse.
     */
    public final void reload() {
        this.screen.showFetching();
        this.eligibleCount = 0;
        this.otherCount = 0;
        this.mainMode = true;
        new Thread(new WorkerRunnable(this)).start();
    }

    /**
     * Requests the catalogue with the screen as callback, then hides the fetching indicator and
     * repaints.
     */
    static void fetchCatalogue(Worker worker) {
        ZapakManager.getInstance().fetchCatalogue(worker);
        worker.screen.hideFetching();
        worker.screen.refresh();
    }

    /**
     * Writes only the labels of the active menu. For example, eligibleCount 1 gives "You are
     * eligible for 1 deal", and any other count uses "deals".
     */
    private void updateLabels() {
        if (this.mainMode) {
            this.mainMenu.setItemText("score", new StringBuffer(String.valueOf(UserContext.points)).toString());
            if (this.eligibleCount == 1) {
                this.mainMenu.setItemText("eligible", new StringBuffer("You are eligible for ").append(this.eligibleCount).append(" deal").toString());
            } else {
                this.mainMenu.setItemText("eligible", new StringBuffer("You are eligible for ").append(this.eligibleCount).append(" deals").toString());
            }
        } else {
            this.rewardMenu.setItemText("reward", new StringBuffer(String.valueOf(this.eligibleCount)).toString());
            this.rewardMenu.setItemText("therer", new StringBuffer("There are ").append(this.otherCount).append(" more exciting").toString());
        }
    }

    public final void paint(Graphics g) {
        if (this.mainMode) {
            this.mainMenu.paint(g);
        } else {
            this.rewardMenu.paint(g);
        }
    }

    public final void handlePointer(int x, int y) {
        if (this.mainMode) {
            this.mainMenu.setPointer(x, y);
        } else {
            this.rewardMenu.setPointer(x, y);
        }
    }

    /**
     * Pointer activation: the label is trimmed before dispatch, and the pointer selection is
     * cleared afterwards.
     */
    public final void activateSelected() {
        if (this.mainMode) {
            this.handleAction(this.mainMenu.getSelectedLabel().trim());
            this.mainMenu.clearPointer();
        } else {
            this.handleAction(this.rewardMenu.getSelectedLabel().trim());
            this.rewardMenu.clearPointer();
        }
    }

    /**
     * The active menu handles the key first. Then key code -5 or 53 (Canvas.KEY_NUM5) runs the
     * action of the selected item, but only if its label is not empty.
     */
    public final void handleKey(int key) {
        if (this.mainMode) {
            this.mainMenu.handleKey(key);
            boolean check = key == -5 || key == Canvas.KEY_NUM5;
            if (check && this.mainMenu.getSelectedLabel().length() > 0) {
                this.handleAction(this.mainMenu.getSelectedLabel());
            }
        } else {
            this.rewardMenu.handleKey(key);
            boolean check = key == -5 || key == Canvas.KEY_NUM5;
            if (check && this.rewardMenu.getSelectedLabel().length() > 0) {
                this.handleAction(this.rewardMenu.getSelectedLabel());
            }
        }
    }

    /**
     * "redeem" and unknown labels do nothing. "myhistory" and "checkall" reload their target
     * screen before switching to its state.
     */
    private void handleAction(String label) {
        if (label.equals("myreward")) {
            // Leaving main mode here makes paint, input and updateLabels use rewardMenu.
            this.mainMode = false;
            this.screen.setState((byte) 8);
            this.updateLabels();
        } else if (label.equals("myhistory")) {
            this.screen.screen9.reload();
            this.screen.setState((byte) 9);
        } else if (label.equals("close")) {
            // mainMode stays false here, so this object keeps showing the rewards page until
            // reload.
            this.screen.setState((byte) 2);
        } else if (label.equals("checkall")) {
            this.screen.screen16.reload();
            this.screen.setState((byte) 16);
        } else if (!label.equals("redeem")) {
            if (label.equals("logout")) {
                this.screen.showLogoutDialog();
            }
        }
    }

    /**
     * Always hides the fetching indicator, and a null response leaves the counts unchanged. For
     * example, with score 50 and item counts 20, 50 and 80, eligibleCount becomes 2 and otherCount
     * 1.
     */
    public final void onResponse(Vector response) {
        this.screen.hideFetching();
        this.screen.refresh();
        if (response == null) {
            return;
        }
        this.items = response;
        for (int i = 0; i < this.items.size(); ++i) {
            ProfileData data;
            // Every element must be a ProfileData, or the cast fails.
            if ((data = (ProfileData) this.items.elementAt(i)).getCount() > UserContext.points) {
                continue;
            }
            ++this.eligibleCount;
        }
        this.otherCount = this.items.size() - this.eligibleCount;
        this.updateLabels();
    }
}
