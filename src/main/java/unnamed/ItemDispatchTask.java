package unnamed;

import java.util.Vector;

/**
 * Requests data for every flagged friend in the list.
 */
final class ItemDispatchTask implements Runnable {
    /**
     * Friends this task walks through.
     */
    private final Vector items;

    /**
     * InboxScreen passed along with each request.
     */
    private final InboxScreen owner;

    /**
     * The outer argument is not kept. Only owner is passed along with each request.
     */
    ItemDispatchTask(InboxScreen outer, Vector items, InboxScreen owner) {
        this.items = items;
        this.owner = owner;
    }

    /**
     * run() method.
     */
    public final void run() {
        for (int i = 0; i < items.size(); i++) {
            final ListEntry friend = (ListEntry) items.elementAt(i);

            if (friend.installed) {
                // Passes the friend's list index so the result can be matched back to that entry.
                ZapakManager.getInstance().fetchLastScore(i, friend.id, this.owner);
            }
        }
    }
}
