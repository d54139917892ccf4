/*
 * Runnable that calls InboxScreen.registerListeners on its owner, so the call can be handed to a
 * Thread.
 */
package unnamed;

final class InboxTask implements Runnable
{
	private InboxScreen owner;

	InboxTask(InboxScreen owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		InboxScreen.registerListeners(this.owner);
	}
}
