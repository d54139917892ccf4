package unnamed;

/**
 * Runnable that loads stored points for the screen through PointsManager.
 */
final class EventPostRunnable implements Runnable {
    private RewardScreen screen;

    EventPostRunnable(RewardScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        PointsManager.getInstance().loadPoints(StorageKeys.POINTS, screen);
    }
}
