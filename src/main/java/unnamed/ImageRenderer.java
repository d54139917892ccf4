package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the game's canvas: the drawing helper the screens share, and the lifecycle calls the
 * MIDlet makes on pause and resume.
 */
public abstract class ImageRenderer extends Canvas {

    /** Draws the image; a missing image draws nothing. */
    public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    /** Called by the MIDlet when it is destroyed (with 3). */
    public abstract void onEvent(int event);
}
