/*
 * Background thread that credits the current user with the given "ZapperPoints" through the
 * manager's reward store and then has the manager log the amount.
 */
package unnamed;

final class AddPointsTask extends Thread
{
    private ZapakManager manager;
    private final int points;
    
    AddPointsTask(final ZapakManager manager, final int points) {
        this.manager = manager;
        this.points = points;
    }
    
    public final void run() {
        ZapakManager.getZapperStore(this.manager).earnReward("ZapakConnect", UserContext.userId, "ZapperPoints", this.points);
        this.manager.logPointsEarned(this.points);
    }
}
