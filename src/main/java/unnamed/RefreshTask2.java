package unnamed;

/**
 * Runnable that logs login stats. The owner argument is ignored.
 */
final class RefreshTask2 implements Runnable {
    RefreshTask2(RewardScreen owner) {
    }

    public final void run() {
        ZapakManager.getInstance().logStatsLogin();
    }

}
