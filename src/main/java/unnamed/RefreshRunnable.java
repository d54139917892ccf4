/*
 * When run, passes its RewardScreen to the static RewardScreen.tryConnect, so the connection
 * attempt runs on whichever thread executes this.
 */
package unnamed;

final class RefreshRunnable implements Runnable {
    private RewardScreen screen;

    RefreshRunnable(RewardScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        RewardScreen.tryConnect(screen);
    }
}
