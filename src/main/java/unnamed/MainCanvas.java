/*
 * Full-screen canvas that owns one instance of each screen and routes painting, pointer and key
 * events to the one the byte state selects. It first sizes and centres a fixed game area inside
 * the physical screen. Every paint draws the shared background and points header at that origin
 * before the active screen draws on top. A fetching overlay, started by showFetching or
 * showFetchingMessage and stopped by hideFetching, blocks all input and is animated by a timer.
 * Screens switch through setState, and the logout dialog replaces the canvas on the display until
 * one of its two commands brings it back.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.TiledLayer;

public final class MainCanvas extends Canvas implements CommandListener {
    /**
     * Selects the active screen. Values 1 to 17 are handled, 7/8 and 12/13 share a screen, and any
     * other value shows only the background and header.
     */
    private byte state;
    private Alert logoutAlert;
    /**
     * Recreated on each showLogoutDialog; commandAction compares by identity, so these must be the
     * commands attached to the alert being shown.
     */
    private Command yesCommand, backCommand;
    /**
     * screen1 and screen17 are separate RewardScreen instances, drawn for states 1 and 17.
     */
    private RewardScreen screen1;
    public FilterBuilder screen15;
    public LeaderBoardScreen screen2;
    public StartScreen screen6;
    public Worker screen7;
    public LeaderboardScreen screen9;
    public FriendsScreen screen10;
    public RedeemScreen screen3;
    public RewardCodeScreen screen4;
    public CongratsScreen screen5;
    public InboxScreen screen11;
    public FriendProfileScreen screen12;
    public RankingScreen screen16;
    public RewardScreen screen17;
    public MessageInboxScreen screen14;
    /**
     * True until the first pointer release. Nothing in this class sets it back, so the Swap label
     * shows only before the user first lifts a finger.
     */
    private boolean swapVisible = true;
    private TiledLayer backgroundLayer;
    private TiledLayer foregroundLayer;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Size of the centred game area, defaulting to 200x240 and overridden in the constructor from
     * the real screen size.
     */
    public static int gameWidth = 200;
    public static int gameHeight = 240;
    /**
     * Top-left corner of the game area in screen coordinates; negative when the screen is smaller
     * than the area.
     */
    public static int originX;
    public static int originY;
    /**
     * Non-null only while the fetching overlay is animating.
     */
    private Timer fetchTimer;
    private String fetchMessage = "Fetching Data";
    private boolean fetching = false;
    /**
     * Index into Fonts.loadingDots, cycled from 0 to 4 by paint.
     */
    private int fetchFrame = 0;

    public MainCanvas() {
        // Full-screen mode is set before reading the size so that getWidth and getHeight report
        // the whole display.
        setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        // Later checks override earlier ones. Width 480 first gets 320 and then 400, width 360
        // gets 320, width 320 gets 280, width 240 gets 240, and any other width up to 350 keeps
        // 200. A height above 400 gives 320, otherwise 240.
        if (screenWidth > 350) gameWidth = 320;
        if (screenWidth == 320) gameWidth = 280;
        if (screenWidth > 400) gameWidth = 400;
        if (screenWidth == 240) gameWidth = 240;
        if (screenHeight > 400) gameHeight = 320;

        // Runs after gameWidth and gameHeight are settled, since the tile counts derive from them.
        initLayers();

        // Centres the area: a 480x800 screen with a 400x320 area gives origin (40, 240).
        originX = (screenWidth / 2) - (gameWidth / 2);
        originY = (screenHeight / 2) - (gameHeight / 2);

        // Starts on state 6, the StartScreen instance.
        state = 6;
        // Every screen is built eagerly with the full screen size and a reference to this canvas.
        screen1 = new RewardScreen(this, screenWidth, screenHeight);
        screen15 = new FilterBuilder(this, screenWidth, screenHeight);
        screen2 = new LeaderBoardScreen(this, screenWidth, screenHeight);
        screen6 = new StartScreen(this, screenWidth, screenHeight);
        screen7 = new Worker(this, screenWidth, screenHeight);
        screen9 = new LeaderboardScreen(this, screenWidth, screenHeight);
        screen10 = new FriendsScreen(this, screenWidth, screenHeight);
        screen3 = new RedeemScreen(this, screenWidth, screenHeight);
        screen4 = new RewardCodeScreen(this, screenWidth, screenHeight);
        screen5 = new CongratsScreen(this, screenWidth, screenHeight);
        screen11 = new InboxScreen(this, screenWidth, screenHeight);
        screen12 = new FriendProfileScreen(this, screenWidth, screenHeight);
        screen16 = new RankingScreen(this, screenWidth, screenHeight);
        screen17 = new RewardScreen(this, screenWidth, screenHeight);
        screen14 = new MessageInboxScreen(this, screenWidth, screenHeight);
    }

    private void initLayers() {

        // Integer division drops any remainder, so a strip at the right or bottom of the game area
        // may stay uncovered; for example, 240 pixels with 32-pixel tiles gives 7 cells and leaves
        // 16 pixels.
        int bgTileCount = gameWidth / Images.logoTopBackground.getWidth();
        int fgTileCountX = gameWidth / Images.mainDottedBackground.getWidth();
        int fgTileCountY = gameHeight / Images.mainDottedBackground.getWidth();

        backgroundLayer = new TiledLayer(bgTileCount, 1, Images.logoTopBackground, Images.logoTopBackground.getWidth(), Images.logoTopBackground.getHeight());
        foregroundLayer = new TiledLayer(fgTileCountX, fgTileCountY, Images.mainDottedBackground, Images.mainDottedBackground.getWidth(), Images.mainDottedBackground.getHeight());

        // Single row 0 of the header strip. Tile index 1 is the image's first tile, since
        // TiledLayer reserves 0 for an empty cell.
        for (int i = 0; i <= 0; i++) {
            for (int j = 0; j < bgTileCount; j++) {
                backgroundLayer.setCell(j, i, 1);
            }
        }

        // Fills every cell of the dotted body with that same first tile.
        for (int i = 0; i < fgTileCountY; i++) {
            for (int j = 0; j < fgTileCountX; j++) {
                foregroundLayer.setCell(j, i, 1);
            }
        }
    }

    protected final void paint(Graphics g) {
        // Clears the whole screen first so areas outside the game area never keep stale pixels.
        g.setColor(0x3E3E3E);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The menu background is optional and is skipped when not loaded.
        if (Images.menuBackground != null) ImageRenderer.drawImage(g, Images.menuBackground, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

        // tiled body and header strip
        backgroundLayer.setPosition(originX, originY);
        // The body is painted before the header strip so the strip sits on top at the same origin.
        foregroundLayer.setPosition(originX, originY);
        foregroundLayer.paint(g);
        backgroundLayer.paint(g);

        // Header items are centred vertically on the strip: the logo at the left, the icon 4
        // pixels in from the right edge, the separator 5 pixels left of the icon, and the points
        // drawn over the icon.
        ImageRenderer.drawImage(g, Images.connectLogo, originX, originY + Images.logoTopBackground.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
        g.setColor(0xFF1F1F);
        ImageRenderer.drawImage(g, Images.kloutSmallIcon, originX + gameWidth - 4, originY + Images.logoTopBackground.getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
        g.setFont(Fonts.smallFont);
        g.setColor(0x000000);
        ImageRenderer.drawImage(g, Images.verticalSeparator, originX + gameWidth - 4 - Images.kloutSmallIcon.getWidth() - 5, originY + Images.logoTopBackground.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        g.setColor(0xffffff);
        g.setFont(Fonts.boldFont);
        // The text top sits half a font height above the strip's middle, which centres the points
        // vertically.
        g.drawString(String.valueOf(UserContext.points), originX + gameWidth - 4 - Images.kloutSmallIcon.getWidth() / 2,
                originY + Images.logoTopBackground.getHeight() / 2 - Fonts.boldFont.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

        // States without a branch here (0 or above 17) paint only the background and header.
        if (state == 1) {
            screen1.paint(g);
        } else if (state == 2) {
            screen2.paint(g);
        } else if (state == 3) {
            screen3.paint(g);
        } else if (state == 4) {
            screen4.paint(g);
        } else if (state == 5) {
            screen5.paint(g);
        } else if (state == 6) {
            screen6.paint(g);
            // Swap is drawn only for states 6, 9, 10, 11, 14 and 16, after the screen so it lies
            // on top.
            drawSwapButton(g);
        } else if (state == 7 || state == 8) {
            screen7.paint(g);
        } else if (state == 9) {
            screen9.paint(g);
            drawSwapButton(g);
        } else if (state == 10) {
            screen10.paint(g);
            drawSwapButton(g);
        } else if (state == 11) {
            screen11.paint(g);
            drawSwapButton(g);
        } else if (state == 12 || state == 13) {
            screen12.paint(g);
        } else if (state == 14) {
            screen14.paint(g);
            drawSwapButton(g);
        } else if (state == 15) {
            screen15.paint(g);
        } else if (state == 16) {
            screen16.paint(g);
            drawSwapButton(g);
        } else if (state == 17) {
            screen17.paint(g);
        }

        // draw fetching message
        if (fetching) {
            // Resets the clip, which a screen may have narrowed, so the overlay box is not cut
            // off.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0x000000);
            // The box is inset 50 pixels from each side and is 40 pixels tall around the vertical
            // centre.
            g.fillRoundRect(50, screenHeight / 2 - 20, screenWidth - 100, 40, 10, 10);
            g.setFont(Fonts.boldFont);
            g.setColor(0xffffff);
            // Only the message width is used for centring, so the dots grow to the right without
            // shifting the text.
            g.drawString(fetchMessage + Fonts.loadingDots[fetchFrame], screenWidth / 2 - Fonts.boldFont.stringWidth(fetchMessage) / 2, screenHeight / 2 - Fonts.smallFont.getHeight() / 2,
                    Graphics.TOP | Graphics.LEFT);
            // Each paint advances the dots, so timer repaints and any other repaint both step the
            // animation. fetchFrame cycles 0..4, so loadingDots needs at least five entries.
            fetchFrame++;
            if (fetchFrame > 4) {
                fetchFrame = 0;
            }
        }
    }

    private void drawSwapButton(Graphics g) {
        if (!swapVisible)
            return;

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(Fonts.smallFont);
        g.setColor(0x000000);
        // A black box sized to the label keeps the white text readable over any screen content in
        // the bottom-left corner.
        g.fillRect(0, screenHeight - Fonts.smallFont.getHeight(), Fonts.smallFont.stringWidth("Swap"), Fonts.smallFont.getHeight());
        g.setColor(0xffffff);
        g.drawString("Swap", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    }


    protected final void pointerPressed(int x, int y) {
        // While fetching, input is dropped but a repaint is still requested.
        if (!fetching) {
            if (state == 1) {
                screen1.pointerPressed(x, y);
            } else if (state == 2) {
                screen2.handlePointer(x, y);
            } else if (state == 15) {
                screen15.handlePointer(x, y);
            } else if (state == 6) {
                screen6.pointerPressed(x, y);
            } else if (state == 7 || state == 8) {
                screen7.handlePointer(x, y);
            } else if (state == 9) {
                screen9.pointerPressed(x, y);
            } else if (state == 10) {
                screen10.pointerPressed(x, y);
            } else if (state == 3) {
                screen3.pointerPressed(x, y);
            } else if (state == 4) {
                screen4.pointerPressed(x, y);
            } else if (state == 5) {
                screen5.handlePointer(x, y);
            } else if (state == 11) {
                screen11.pointerPressed(x, y);
            } else if (state == 12 || state == 13) {
                screen12.handlePointer(x, y);
            } else if (state == 16) {
                screen16.handlePointer(x, y);
            } else if (state == 17) {
                screen17.pointerPressed(x, y);
            } else if (state == 14) {
                screen14.pointerPressed(x, y);
            }
        }

        repaint();
    }

    protected final void pointerReleased(int x, int y) {
        // Cleared on every release, even while fetching, which hides the Swap label for good.
        swapVisible = false;
        if (!fetching) {
            if (state == 1) {
                screen1.activateSelected();
            } else if (state == 15) {
                screen15.activateSelected();
            } else if (state == 2) {
                screen2.pointerReleased();
            } else if (state == 6) {
                screen6.pointerReleased(x, y);
            } else if (state == 7 || state == 8) {
                screen7.activateSelected();
            } else if (state == 9) {
                screen9.pointerReleased(x, y);
            } else if (state == 10) {
                screen10.pointerReleased(x, y);
            } else if (state == 3) {
                screen3.activateSelected();
            } else if (state == 4) {
                screen4.activateSelected();
            } else if (state == 5) {
                screen5.activateSelected();
            } else if (state == 11) {
                screen11.pointerReleased(x, y);
            } else if (state == 12 || state == 13) {
                screen12.fireSelected();
            } else if (state == 16) {
                screen16.activate(x, y);
            } else if (state == 17) {
                screen17.activateSelected();
            } else if (state == 14) {
                screen14.pointerReleased(x, y);
            }
        }

        repaint();
    }

    protected final void pointerDragged(int x, int y) {
        if (!fetching) {
            // Only states 6, 9, 10, 11, 14 and 16 react to drags; other states ignore them.
            if (state == 6) {
                screen6.pointerDragged(x, y);
            } else if (state == 9) {
                screen9.pointerReleased(x, y);
            } else if (state == 10) {
                screen10.pointerDragged(x, y);
            } else if (state == 11) {
                screen11.pointerDragged(x, y);
            } else if (state == 16) {
                screen16.pointerDragged(x, y);
            } else if (state == 14) {
                screen14.pointerDragged(x, y);
            }
        }

        repaint();
    }

    protected final void keyPressed(int keyCode) {
        if (!fetching) {
            if (state == 1) {
                screen1.keyPressed(keyCode);
            } else if (state == 2) {
                screen2.handleKey(keyCode);
            } else if (state == 15) {
                screen15.onKey(keyCode);
            } else if (state == 6) {
                screen6.keyPressed(keyCode);
            } else if (state == 7 || state == 8) {
                screen7.handleKey(keyCode);
            } else if (state == 9) {
                screen9.keyPressed(keyCode);
            } else if (state == 10) {
                screen10.handleKey(keyCode);
            } else if (state == 3) {
                screen3.keyPressed(keyCode);
            } else if (state == 4) {
                screen4.keyPressed(keyCode);
            } else if (state == 5) {
                screen5.handleKey(keyCode);
            } else if (state == 11) {
                screen11.keyPressed(keyCode);
            } else if (state == 12 || state == 13) {
                screen12.keyPressed(keyCode);
            } else if (state == 16) {
                screen16.handleKey(keyCode);
            } else if (state == 17) {
                screen17.keyPressed(keyCode);
            } else if (state == 14) {
                screen14.keyPressed(keyCode);
            }
        }

        repaint();
    }

    public final void refresh() {
        repaint();
        // serviceRepaints blocks until the queued paint has run, so callers see the new frame
        // drawn before this returns.
        this.serviceRepaints();
    }

    public final void setState(byte state) {
        // There is no range check: an unknown value leaves only the header on screen, and no
        // screen receives input.
        this.state = state;
        refresh();
    }

    /**
     * Show 'fetching data' message
     */
    public final void showFetching() {
        fetching = true;
        // Restores the default text, since showFetchingMessage may have replaced it.
        fetchMessage = "Fetching Data";
        startFetchTimer();
    }

    /**
     * Calling this while already fetching only swaps the message, because the running timer is
     * reused.
     */
    public final void showFetchingMessage(String message) {
        fetching = true;
        fetchMessage = message;
        startFetchTimer();
    }


    private void startFetchTimer() {
        // Only one timer runs at a time, and repeated show calls reuse it. It fires after 100 ms
        // and then every 100 ms.
        if (fetchTimer == null) {
            fetchTimer = new Timer();
            fetchTimer.schedule(new RepaintTask(this), 100, 100);
        }
    }

    /**
     * Hide 'fetching data' messages
     */
    public final void hideFetching() {
        // fetchFrame is not reset, so the next overlay continues the dot cycle where it stopped.
        fetching = false;

        if (fetchTimer != null) {
            fetchTimer.cancel();
            // Dropped after cancel because a cancelled java.util.Timer cannot schedule again; the
            // next show call creates a fresh one.
            fetchTimer = null;
        }

        // Forces a repaint so the overlay disappears at once.
        refresh();
    }

    public final void showLogoutDialog() {
        // A new alert and new commands are built on every call, replacing the previous ones.
        logoutAlert = null;
        logoutAlert = new Alert("Logout", "You will be redirected to facebook for logout.", null, AlertType.INFO);

        backCommand = null;
        yesCommand = null;

        backCommand = new Command("Back", Command.BACK, 1);
        yesCommand = new Command("Yes", Command.OK, 1);

        logoutAlert.addCommand(yesCommand);
        logoutAlert.addCommand(backCommand);

        logoutAlert.setCommandListener(this);
        // The alert replaces this canvas on the display until commandAction makes the canvas
        // current again.
        DisplayHolder.getDisplay().setCurrent(logoutAlert);
    }

    /**
     * On "Yes", the display state and the points are reset and the canvas is shown again before
     * the logout page is requested from the platform. If that request fails, the error is only
     * printed.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == yesCommand) {

            DisplayHolder.reset();
            UserContext.points = 0;
            DisplayHolder.getDisplay().setCurrent(this);

            try {
                DisplayHolder.getMidlet().platformRequest("http://m.facebook.com");
            } catch (Exception err) {
                err.printStackTrace();
            }

        } else if (c == backCommand) {
            // Back only returns to the canvas; state and points stay as they were.
            DisplayHolder.getDisplay().setCurrent(this);
        }
    }
}
