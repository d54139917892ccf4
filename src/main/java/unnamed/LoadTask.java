/*
 * Runnable that passes its LeaderboardScreen to the static LeaderboardScreen.register when run.
 */
package unnamed;

final class LoadTask implements Runnable
{
    private LeaderboardScreen owner;
    
    LoadTask(final LeaderboardScreen owner) {
        this.owner = owner;
    }
    
    public final void run() {
        LeaderboardScreen.register(this.owner);
    }
}
