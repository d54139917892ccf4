package unnamed;

/**
 * Wraps RewardScreen.tryConnect as a Runnable so it can run on its own thread.
 */
final class SyncTask implements Runnable
{
	private RewardScreen owner;

	SyncTask(RewardScreen owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		RewardScreen.tryConnect(this.owner);
	}
}
