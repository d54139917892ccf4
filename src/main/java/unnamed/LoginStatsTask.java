/*
 * Runnable asking ZapakManager to log a login; constructor ignores its argument.
 */
package unnamed;

final class LoginStatsTask implements Runnable {
    LoginStatsTask(RewardScreen owner) {
    }

    public final void run() {
        ZapakManager.getInstance().logStatsLogin();
    }

}
