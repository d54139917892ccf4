/*
 * Marker for null: an instance equals only null or itself, and prints as "null".
 */
package unnamed;

/**
 * null marker class
 */
final class NullValue {
    private NullValue() {
    }


    public final boolean equals(Object o) {
        if (o == null || o == this)
            return true;
        return false;
    }

    public final String toString() {
        return "null";
    }

    NullValue(byte marker) {
        this();
    }
}
