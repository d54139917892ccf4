package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Pairs a decoded frame image with its delay in ms.
 */
final class ImageEntry {
    public ImageEntry(Image image, int delay) {
        this.image = image;
        this.delay = delay;
    }

    public Image image;
    public int delay;
}
