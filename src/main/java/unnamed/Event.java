/*
 * Callback for a point balance and for replacing or appending a Vector of point or score rows.
 */
package unnamed;

import java.util.Vector;

interface Event{

void onBalance(int points);
void setEntries(Vector entries);
void addEntries(Vector entries);
}
