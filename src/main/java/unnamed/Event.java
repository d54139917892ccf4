/*
 * Callback for selecting an index and for replacing or appending a Vector of entries.
 */
package unnamed;

import java.util.Vector;

interface Event{

void selectIndex(int id);
void setEntries(Vector entries);
void addEntries(Vector entries);
}
