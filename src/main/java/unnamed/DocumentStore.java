package unnamed;

import java.util.Hashtable;

/**
 * The DocumentStore enables user to perform operations on the DataBase
 * such as insert/fetch records.
 * 
 */
public final class DocumentStore {
	/**
	 * version is sent as a request parameter and also forms the first segment of every resource
	 * path.
	 */
	private String version = "1.0";
	private String serviceName = "storage";
	private String apiKey;
	private String secretKey;

	/**
	 * The Constructor for DocumentStore.
	 * 
	 * @param apiKey
	 *            API key sent with every request.
	 * @param secretKey
	 *            Secret key that signs every request.
	 */
	public DocumentStore(String apiKey, String secretKey) {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	/**
	 * The function inserts the Json document into the cloud database.
	 * 
	 * @param dbName
	 *            Name of the DB in which json document has to be inserted.
	 * @param collectionName
	 *            Name of the Collection in which json document has to be
	 *            inserted.
	 * @param jsonDoc
	 *            Json document to be inserted.
	 * @return the parsed response.
	 */
	public final QueryResult insertJsonString(String dbName, String collectionName,
			String jsonDoc) {
		// Null arguments are rejected here, before any request is built.
		FilterBuilder.requireNotEmpty(dbName, "DataBaseName");
		FilterBuilder.requireNotEmpty(collectionName, "CollectionName");
		FilterBuilder.requireNotEmpty(jsonDoc, "Json");
		QueryResult response = null;
		try {
			Hashtable params = new Hashtable();
			Hashtable earlierHeader = new Hashtable();
			params.put("apiKey", apiKey);
			params.put("version", version);
			System.out.println((String) null);
			String time = FilterBuilder.getUtcTimestamp();
			params.put("timeStamp", time);
			System.out.println(params.size());
			// The header table is merged at this point, before dbName, collectionName and body are
			// put into params.
			Hashtable curHeader = Utils.mergeTables(earlierHeader, params);

			params.put("dbName", dbName);
			params.put("collectionName", collectionName);

			JsonObject document = new JsonObject();
			document.put("jsonDoc", jsonDoc);
			StringBuffer buffer = new StringBuffer();
			// Body example: {"app42":{"storage":{"jsonDoc":"..."}}}. The same string goes into
			// params for buildRequest and is sent as the POST body.
			buffer.append("{\"app42\":{\"storage\":").append(
					document.toString()).append("}}");
			Logger.log(" Json String : " + buffer.toString());
			params.put("body", buffer.toString());
			String requestString = FilterBuilder.buildSignature(secretKey, params);
			System.out.println("------   " + requestString);
			// Example path: "1.0/storage/insert/dbName/mydb/collectionName/scores". The names are
			// inserted as given.
			String resourceURL = version + "/" + serviceName + "/" + "insert"
					+ "/" + "dbName" + "/" + dbName + "/" + "collectionName"
					+ "/" + collectionName;
			System.out.println("------resourceURL    " + resourceURL);

			String xmlResponse = ApiClient.getInstance().post(requestString, resourceURL,
					curHeader, buffer.toString());
			System.out.println("------   " + requestString);
			response = new ResponseParser()
					.parse(xmlResponse);
		} catch (CloudException e) {
			throw e;
		} catch (Exception e) {
			throw new CloudException(e);
		}
		return response;
	}

	/**
	 * The function inserts the Json document into the cloud database.
	 * 
	 * @param dbName
	 *            Name of the DB in which json document has to be inserted.
	 * @param collectionName
	 *            Name of the Collection in which json document has to be
	 *            inserted.
	 * @param jsonDoc
	 *            Json document to be inserted.
	 * @return the parsed response.
	 */
	public final QueryResult insertDocument(String dbName, String collectionName,
			JsonObject jsonDoc) {
		FilterBuilder.requireNotEmpty(dbName, "DataBaseName");
		FilterBuilder.requireNotEmpty(collectionName, "CollectionName");
		FilterBuilder.requireNotEmpty(jsonDoc, "Json");
		QueryResult response = null;
		try {
			Hashtable params = new Hashtable();
			Hashtable earlierHeader = new Hashtable();
			params.put("apiKey", apiKey);
			params.put("version", version);
			String time = FilterBuilder.getUtcTimestamp();
			params.put("timeStamp", time);
			Hashtable curHeader = Utils.mergeTables(earlierHeader, params);

			params.put("dbName", dbName);
			params.put("collectionName", collectionName);

			// Same request as insertJsonString, except the JsonObject is nested under "jsonDoc"
			// instead of a string.
			JsonObject document = new JsonObject();
			document.put("jsonDoc", jsonDoc);
			StringBuffer buffer = new StringBuffer();
			buffer.append("{\"app42\":{\"storage\":").append(
					document.toString()).append("}}");
			Logger.log(" Json String : " + buffer.toString());
			params.put("body", buffer.toString());
			String requestString = FilterBuilder.buildSignature(secretKey, params);

			String resourceURL = version + "/" + serviceName + "/" + "insert"
					+ "/" + "dbName" + "/" + dbName + "/" + "collectionName"
					+ "/" + collectionName;

			String xmlResponse = ApiClient.getInstance().post(requestString, resourceURL,
					curHeader, buffer.toString());

			response = new ResponseParser()
					.parse(xmlResponse);
		} catch (CloudException e) {
			throw e;
		} catch (Exception e) {
			throw new CloudException(e);
		}
		return response;
	}

	/**
	 * Returns the list of json documents based on the key/value pair provided.
	 * 
	 * @param dbName
	 *            Name of the DB from which json document has to return.
	 * @param collectionName
	 *            Name of the Collection from which json document has to return.
	 * @param key
	 *            Key will be used for searching the document.
	 * @param value
	 *            value will be used for searching the document.
	 * @return Fetches and return the document on the basis of key/value pair.
	 */
	public final QueryResult findDocByKeyValue(String dbName, String collectionName,
			String key, String value) {
		FilterBuilder.requireNotEmpty(dbName, "DataBaseName");
		FilterBuilder.requireNotEmpty(collectionName, "CollectionName");
		FilterBuilder.requireNotEmpty(key, "Key");
		FilterBuilder.requireNotEmpty(value, "Value");
		QueryResult response = null;
		try {
			Hashtable params = new Hashtable();
			Hashtable earlierHeader = new Hashtable();
			params.put("apiKey", apiKey);
			params.put("version", version);
			String time = FilterBuilder.getUtcTimestamp();
			params.put("timeStamp", time);
			Hashtable curHeader = Utils.mergeTables(earlierHeader, params);

			params.put("dbName", dbName);
			params.put("collectionName", collectionName);
			params.put("key", key);
			params.put("value", value);
			String requestString = FilterBuilder.buildSignature(secretKey, params);

			// The key and value form the last two path segments, for example
			// ".../collectionName/scores/level/3".
			String resourceURL = version + "/" + serviceName + "/"
					+ "findDocByKV" + "/" + "dbName" + "/" + dbName + "/"
					+ "collectionName" + "/" + collectionName + "/" + key + "/"
					+ value;
			String xmlResponse = ApiClient.getInstance().get(requestString, resourceURL,
					curHeader);
			response = new ResponseParser()
					.parse(xmlResponse);
		} catch (CloudException e) {
			throw e;
		} catch (Exception e) {
			throw new CloudException(e);
		}
		return response;
	}

	/**
	 * Returns the list of json documents based on the query provided in json
	 * format.
	 * 
	 * @param dbName
	 *            Name of the DB from which json document has to return.
	 * @param collectionName
	 *            Name of the Collection from which json document has to return.
	 * @param query
	 *            QueryFilter will be used for searching the document.
	 * @return Fetches and return the documents matching the query.
	 */
	public final QueryResult findDocsByQuery(String dbName, String collectionName,
			QueryFilter query) {
		FilterBuilder.requireNotEmpty(dbName, "DataBaseName");
		FilterBuilder.requireNotEmpty(collectionName, "CollectionName");
		FilterBuilder.requireNotEmpty(query, "query");
		QueryResult response = null;
		try {
			Hashtable params = new Hashtable();
			Hashtable earlierHeader = new Hashtable();
			params.put("apiKey", apiKey);
			params.put("version", version);
			String time = FilterBuilder.getUtcTimestamp();
			params.put("timeStamp", time);
			// Unlike the other calls, jsonQuery is put before the merge, so it is part of the
			// header table too. The second put writes the same value again.
			params.put("jsonQuery", query.describe());
			Hashtable curHeader = Utils.mergeTables(earlierHeader, params);

			params.put("dbName", dbName);
			params.put("collectionName", collectionName);
			params.put("jsonQuery", query.describe());
			String requestString = FilterBuilder.buildSignature(secretKey, params);
			String resourceURL = version + "/" + serviceName + "/"
					+ "findDocsByQuery" + "/" + "dbName" + "/" + dbName + "/"
					+ "collectionName" + "/" + collectionName;
			String xmlResponse = ApiClient.getInstance().get(requestString, resourceURL,
					curHeader);
			response = new ResponseParser()
					.parse(xmlResponse);
		} catch (CloudException e) {
			throw e;
		} catch (Exception e) {
			throw new CloudException(e);
		}
		return response;
	}

}
