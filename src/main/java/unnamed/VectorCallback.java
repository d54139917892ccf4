/*
 * Callback interface that hands a Vector of results to its implementer.
 */
package unnamed;

import java.util.Vector;

interface VectorCallback {
    public void onResponse(Vector response);
}
