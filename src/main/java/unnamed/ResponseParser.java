package unnamed;

/**
 * Storage reply → QueryResult (label = dbName, link = collectionName) with one KeyValue per
 * document (label = its _id, value = its JSON text).
 */
public final class ResponseParser extends SocialParserBase {

	public final QueryResult parse(String json) {
		JsonObject storage = getServiceObject("storage", json);
		processResponse(json);
		QueryResult result = new QueryResult();
		result.setValue(json);
		result.label = storage.getString("dbName");
		result.link = storage.getString("collectionName");
		if (storage.has("jsonDoc")) {
			Object docs = storage.get("jsonDoc");
			if (docs instanceof JsonObject) {
				add(result, (JsonObject) docs);
			} else {
				JsonArray list = (JsonArray) docs;
				for (int i = 0; i < list.length(); i++) {
					add(result, list.getJsonObject(i));
				}
			}
		}
		return result;
	}

	private void add(QueryResult result, JsonObject doc) {
		KeyValue entry = new KeyValue(result);
		entry.label = doc.getJsonObject("_id").getString("$oid");
		entry.value = doc.toString();
	}
}
