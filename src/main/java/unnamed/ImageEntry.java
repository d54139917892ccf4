package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Pairs a loaded image with its list position.
 */
final class ImageEntry {
    public ImageEntry(Image image2, int index2) {
        image = image2;
        index = index2;
    }

    public Image image;
    public int index;
}
