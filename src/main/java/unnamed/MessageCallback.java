/*
 * Callback for key presses, loaded or updated item lists, commands and selections.
 */
package unnamed;

import java.util.Vector;

interface MessageCallback {

    void onKeyPress(int keyCode);

    void onItemsLoaded(Vector items);

    void onItemsUpdated(Vector doc);

    void onCommand(int cmd);

    void onSelect(int margin);
}
