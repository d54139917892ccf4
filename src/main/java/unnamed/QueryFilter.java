/*
 * Holds either a JSON object or a JSON array; describe wraps an object in brackets so both come
 * out as array text, and getValue returns whichever is held.
 */
package unnamed;

public final class QueryFilter {

    private JsonObject object;
    private JsonArray array;

    public QueryFilter(JsonObject object) {
        this.object = object;
    }

    public QueryFilter(JsonArray array) {
        this.array = array;
    }

    public final String describe() {
        return this.object != null ? "[" + this.object.toString() + "]"
                : this.array.toString();
    }

    public final Object getValue() {
        return this.object != null ? this.object
                : this.array;
    }
}
