package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads friend pictures and hands them to a list view.
 */
final class ImageLoadTask implements Runnable {
    /**
     * List view receiving the loaded pictures.
     */
    private final MenuList callback;

    /**
     * Friends whose pictures are loaded.
     */
    private final Vector images;

    ImageLoadTask(InboxScreen owner, Vector images, MenuList callback) {
        this.images = images;
        this.callback = callback;
    }

    /**
     * run() method.
     */
    public final void run() {
        // read all friends' pictures
        for (int i = 0; i < images.size(); i++) {
            try {
                final ListEntry friend = (ListEntry) images.elementAt(i);

                // show image
                Image profilePicture = FilterBuilder.loadImage(friend.picture);
                // Pictures are handed over one at a time, using the same index as the friend list.
                callback.setIcon(profilePicture, i);
            } catch (Exception err) {
                // A failure reports a null picture at its own index, which the list ignores, and
                // the loop goes on with the next friend.
                callback.setIcon(null, i);
            }
        }
    }
}
