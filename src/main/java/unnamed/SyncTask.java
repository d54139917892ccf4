package unnamed;

/**
 * Wraps FacebookLoginScreen.performSync as a Runnable so it can run on its own thread.
 */
final class SyncTask implements Runnable
{
	private FacebookLoginScreen owner;

	SyncTask(FacebookLoginScreen owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		FacebookLoginScreen.performSync(this.owner);
	}
}
