package unnamed;

import java.util.Enumeration;

/**
 * Base of the response parsers. A reply reads {"app42":{"response":{"success":true,"<service>":{..}}}}.
 */
public class SocialParserBase {

	/** The "<service>" object of the reply. */
	public JsonObject getServiceObject(String service, String json) {
		return new JsonObject(json).getJsonObject("app42").getJsonObject("response").getJsonObject(service);
	}

	/** Throws CloudException unless the reply says success. */
	public void processResponse(String json) {
		if (!"true".equals(new JsonObject(json).getJsonObject("app42").getJsonObject("response").getString("success"))) {
			throw new CloudException("Request failed: " + json);
		}
	}

	/** The object's keys, or null when it has none. */
	public String[] getKeys(JsonObject json) {
		int n = 0;
		for (Enumeration e = json.keys(); e.hasMoreElements(); e.nextElement()) {
			n++;
		}
		if (n == 0) {
			return null;
		}
		String[] keys = new String[n];
		Enumeration e = json.keys();
		for (int i = 0; i < n; i++) {
			keys[i] = (String) e.nextElement();
		}
		return keys;
	}
}
