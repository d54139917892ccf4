/*
 * Callback for gift actions: whether an award succeeded, and a loaded gift list.
 */
package unnamed;

import java.util.Vector;

interface GiftCallback
{
    void onResult(final boolean awarded);
    
    void onListLoaded(final Vector gifts);
}
