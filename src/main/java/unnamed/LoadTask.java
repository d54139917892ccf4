/*
 * Runnable that passes its FriendsScreen to the static FriendsScreen.loadFriends when run.
 */
package unnamed;

final class LoadTask implements Runnable
{
    private FriendsScreen owner;
    
    LoadTask(final FriendsScreen owner) {
        this.owner = owner;
    }
    
    public final void run() {
        FriendsScreen.loadFriends(this.owner);
    }
}
