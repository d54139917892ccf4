package unnamed;

/**
 * Runnable that logs login stats. The owner argument is ignored.
 */
final class RefreshTask2 implements Runnable {
    RefreshTask2(FacebookLoginScreen owner) {
    }

    public final void run() {
        ServiceManager.getInstance().logStatsLogin();
    }

}
