package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN GAMEPLAY. The tree holds no play code, so the round here is a plain stand-in: the
 * player's keys change the score (UP/FIRE/5 add, DOWN/8 take away) and "End Round" (or #)
 * ends the round with that score and opens the social hub.
 */
public final class AlienHunterCanvas extends ImageRenderer implements CommandListener, Runnable {

    public static String log = "";
    /** Set when a round ends: the interstitial shows when the canvas is shown again, then clears it. */
    public static boolean adPending;

    private final Ben10_AlienHunterMIDlet midlet;
    private final Command endCommand = new Command("End Round", Command.SCREEN, 1);
    int score;
    boolean paused;

    public AlienHunterCanvas(Ben10_AlienHunterMIDlet midlet) {
        this.midlet = midlet;
        addCommand(endCommand);
        setCommandListener(this);
    }

    /** Blocks until the ad is loaded (or fails), so ConnectionResetTask runs it on its own thread. */
    public static void showInterstitialAd() {
        Ben10_AlienHunterMIDlet m = Ben10_AlienHunterMIDlet.getInstance();
        AdDisplay.showAd(m, Ben10_AlienHunterMIDlet.appId, new Hashtable(), m);
    }

    public void onEvent(int event) {
        log += ":" + event + ":";
    }

    public void showNotify() {
        paused = false;
        if (adPending) {
            // Once this canvas is current, so that the ad returns to it.
            Display.getDisplay(midlet).callSerially(this);
        }
        repaint();
    }

    public void run() {
        new Thread(new ConnectionResetTask(this)).start();
    }

    public void hideNotify() {
        paused = true;
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString("Score: " + score, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
        g.setFont(Font.getDefaultFont());
        g.drawString(paused ? "Paused" : "UP/5: +10  DOWN/8: -10  #: end", getWidth() / 2, getHeight() - 4, Graphics.HCENTER | Graphics.BOTTOM);
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (keyCode == KEY_POUND) {
            endRound();
        } else if (action == UP || action == FIRE || keyCode == KEY_NUM5) {
            score += 10;
        } else if ((action == DOWN || keyCode == KEY_NUM8) && score > 0) {
            score -= 10;
        }
        repaint();
    }

    public void commandAction(Command c, Displayable d) {
        endRound();
    }

    /** Hands the round's score and the game's name to the social hub, which returns here. */
    void endRound() {
        adPending = true;
        DisplayHolder.start(midlet, Display.getDisplay(midlet), this, score, midlet.getAppProperty("MIDlet-Name"));
        score = 0;
    }
}
