package unnamed;

/**
 * Receives the text entered in a MessageForm.
 */
interface ChallengeListener {
	void onText(String text);
}
