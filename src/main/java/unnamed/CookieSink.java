package unnamed;

import java.util.Vector;

/**
 * Receives header vectors, cookie entries and the status code.
 */
interface CookieSink
{
	void addHeaders(final Vector p0);
	
	void addCookie(final String p0, final String p1, final String p2, final int p3);
	
	void removeHeaders(final Vector p0);
	
	void setStatus(final int p0);
}
