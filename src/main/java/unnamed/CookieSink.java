package unnamed;

import java.util.Vector;

/**
 * Receives a user's last game, score and time with the caller's index, and a user's rank. Nothing
 * calls the two Vector members.
 */
interface CookieSink
{
	void addHeaders(final Vector headers);
	
	void onLastScore(final String game, final String score, final String time, final int index);
	
	void removeHeaders(final Vector headers);
	
	void onRank(final int rank);
}
