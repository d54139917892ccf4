package app.ad.sdk;

/**
 * The MIDlet the wrapper launches: registerInstance runs first, then showScreen shows the game.
 */
public interface AdListener {

	public void registerInstance();

	public void showScreen();
}
