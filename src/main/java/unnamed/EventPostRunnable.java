package unnamed;

/**
 * Runnable that loads stored points for the screen through ZapakManager.
 */
final class EventPostRunnable implements Runnable {
    private RewardScreen screen;

    EventPostRunnable(RewardScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        ZapakManager.getInstance().loadPoints(UserContext.userId, screen);
    }
}
