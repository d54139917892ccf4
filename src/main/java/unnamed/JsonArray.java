/*
 * Ordered list of JSON values. The string constructor parses through JsonObject.parse and adopts
 * the parsed array's Vector, and toString writes each element with JsonObject.write, separated by
 * commas.
 */
package unnamed;

import java.util.Vector;

/** JSON array over a Vector; values as in JsonObject. */
public final class JsonArray {
	private Vector list = new Vector();

	public JsonArray() {
	}

	public JsonArray(String text) {
		Object value = JsonObject.parse(text);
		if (!(value instanceof JsonArray)) {
			throw new ParseException("Not a JSON array: " + text);
		}
		list = ((JsonArray) value).list;
	}

	public int length() {
		return list.size();
	}

	public Object get(int index) {
		return list.elementAt(index);
	}

	public JsonObject getJsonObject(int index) {
		return (JsonObject) get(index);
	}

	public JsonArray add(Object value) {
		// Null is stored as JsonObject.NULL, so get returns that marker rather than Java null.
		list.addElement(value == null ? JsonObject.NULL : value);
		return this;
	}

	public String toString() {
		StringBuffer b = new StringBuffer("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				b.append(',');
			}
			JsonObject.write(list.elementAt(i), b);
		}
		return b.append(']').toString();
	}
}
