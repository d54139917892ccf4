package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * JSON object over a Hashtable. Values are String, Long, Double, Boolean, JsonObject, JsonArray or
 * NULL. The text read may quote with ' as well as ". A missing key or bad text throws the
 * unchecked ParseException.
 */
public final class JsonObject {
	public static final Object NULL = new NullValue((byte) 0);
	private Hashtable map = new Hashtable();

	public JsonObject() {
	}

	public JsonObject(String text) {
		Object value = parse(text);
		if (!(value instanceof JsonObject)) {
			throw new ParseException("Not a JSON object: " + text);
		}
		map = ((JsonObject) value).map;
	}

	public JsonObject put(String key, Object value) {
		map.put(key, value == null ? NULL : value);
		return this;
	}

	public JsonObject put(String key, long value) {
		return put(key, new Long(value));
	}

	public boolean has(String key) {
		return map.containsKey(key);
	}

	public Object get(String key) {
		Object value = map.get(key);
		if (value == null) {
			throw new ParseException("No key " + key);
		}
		return value;
	}

	public String getString(String key) {
		return get(key).toString();
	}

	public int getInt(String key) {
		try {
			return (int) Double.parseDouble(getString(key));
		} catch (NumberFormatException e) {
			throw new ParseException("Not a number: " + key);
		}
	}

	public JsonObject getJsonObject(String key) {
		return (JsonObject) get(key);
	}

	public JsonArray getJsonArray(String key) {
		return (JsonArray) get(key);
	}

	public Enumeration keys() {
		return map.keys();
	}

	public String toString() {
		StringBuffer b = new StringBuffer("{");
		for (Enumeration e = map.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (b.length() > 1) {
				b.append(',');
			}
			write(key, b);
			b.append(':');
			write(map.get(key), b);
		}
		return b.append('}').toString();
	}

	static void write(Object value, StringBuffer b) {
		if (!(value instanceof String)) {
			b.append(value);
			return;
		}
		String s = (String) value;
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < ' ') {
				String hex = Integer.toHexString(c);
				b.append("\\u0000".substring(0, 6 - hex.length())).append(hex);
			} else {
				b.append(c);
			}
		}
		b.append('"');
	}

	/** Reads one JSON value that fills the whole text. */
	static Object parse(String text) {
		int[] at = new int[1];
		try {
			Object value = read(text, at);
			if (skip(text, at) == text.length()) {
				return value;
			}
		} catch (RuntimeException e) {
			// falls through to the ParseException below
		}
		throw new ParseException("Bad JSON text: " + text);
	}

	private static int skip(String s, int[] at) {
		while (at[0] < s.length() && s.charAt(at[0]) <= ' ') {
			at[0]++;
		}
		return at[0];
	}

	/** Skips blanks and takes c when it comes next. */
	private static boolean next(String s, int[] at, char c) {
		if (skip(s, at) < s.length() && s.charAt(at[0]) == c) {
			at[0]++;
			return true;
		}
		return false;
	}

	private static Object read(String s, int[] at) {
		skip(s, at);
		char c = s.charAt(at[0]++);
		if (c == '{') {
			JsonObject o = new JsonObject();
			if (!next(s, at, '}')) {
				do {
					String key = (String) read(s, at);
					if (!next(s, at, ':')) {
						throw new ParseException("':' expected");
					}
					o.map.put(key, read(s, at));
				} while (next(s, at, ','));
				if (!next(s, at, '}')) {
					throw new ParseException("'}' expected");
				}
			}
			return o;
		}
		if (c == '[') {
			JsonArray a = new JsonArray();
			if (!next(s, at, ']')) {
				do {
					a.add(read(s, at));
				} while (next(s, at, ','));
				if (!next(s, at, ']')) {
					throw new ParseException("']' expected");
				}
			}
			return a;
		}
		if (c == '"' || c == '\'') {
			StringBuffer b = new StringBuffer();
			for (char d; (d = s.charAt(at[0]++)) != c;) {
				if (d == '\\') {
					d = s.charAt(at[0]++);
					if (d == 'u') {
						d = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
						at[0] += 4;
					} else if (d == 'n') {
						d = '\n';
					} else if (d == 't') {
						d = '\t';
					} else if (d == 'r') {
						d = '\r';
					} else if (d == 'b') {
						d = '\b';
					} else if (d == 'f') {
						d = '\f';
					}
				}
				b.append(d);
			}
			return b.toString();
		}
		int start = at[0] - 1;
		while (at[0] < s.length() && s.charAt(at[0]) > ' ' && ",:]}".indexOf(s.charAt(at[0])) < 0) {
			at[0]++;
		}
		String word = s.substring(start, at[0]);
		if (word.equals("true") || word.equals("false")) {
			return new Boolean(word.equals("true"));
		}
		if (word.equals("null")) {
			return NULL;
		}
		if (word.indexOf('.') < 0 && word.indexOf('e') < 0 && word.indexOf('E') < 0) {
			return new Long(Long.parseLong(word));
		}
		return new Double(Double.parseDouble(word));
	}
}
