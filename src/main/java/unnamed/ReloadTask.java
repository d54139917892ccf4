package unnamed;

/**
 * Runnable that runs ReloadScreen.reload for its owner.
 */
final class ReloadTask implements Runnable  {
    private ReloadScreen owner;

    ReloadTask(ReloadScreen owner) {
        this.owner = owner;
    }


    public final void run() {
        ReloadScreen.reload(owner);
    }

    
}
