package unnamed;

import java.util.Hashtable;

/**
 * A label and value pair that adds itself to its owning QueryResult when it is built.
 */
public final class KeyValue {
    /**
     * String value of the value [value part of key value pair]
     */
    public String value;

    /**
     * String Label of the value [key part of key value pair]
     */
    public String label;

    /**
     * Constructs a new key value pair and registers it with its owner.
     *
     * @param owner Owner resultset which remembers this key value pair.
     */

    public KeyValue(QueryResult owner) {
        // The Hashtable is created and then dropped. Nothing keeps it.
        new Hashtable();
        // call owner and remember me
        owner.entries.addElement(this);
    }

    /**
     * Falls back to the Object form when either part is null.
     */
    public final String toString() {
        if (label != null && value != null) {
            return label + " : " + value;
        }
        return super.toString();
    }
}
