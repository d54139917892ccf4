package unnamed;

/**
 * Runs MessageInboxScreen.loadMessages for its screen on the thread that runs it.
 */
final class MessageFetchTask implements Runnable {
	private MessageInboxScreen screen;

	MessageFetchTask(MessageInboxScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		MessageInboxScreen.loadMessages(screen);
	}
}
