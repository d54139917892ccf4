package unnamed;

/**
 * Runnable that runs RankingScreen.loadCatalogue for its owner.
 */
final class ReloadTask implements Runnable  {
    private RankingScreen owner;

    ReloadTask(RankingScreen owner) {
        this.owner = owner;
    }


    public final void run() {
        RankingScreen.loadCatalogue(owner);
    }

    
}
