/*
 * Each method checks its required strings, then puts apiKey, version and a UTC timestamp into arg.
 * It builds the header table from arg with Utils.mergeTables before adding the call-specific
 * entries. arg is then signed with secretKey, the request goes through the shared ApiClient, and
 * the reply is parsed by QueueResponseParser. A CloudException passes through unchanged; any other
 * exception is wrapped in a new CloudException.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Client for queue calls: every request is signed from apiKey, version and timestamp, then sent to
 * version/path under the base URL.
 */
public final class QueueService {

	private String apiKey;
	private String secretKey;
	/**
	 * First segment of every service path.
	 */
	private String apiVersion = "1.0";
	/**
	 * Queue calls use this segment; only sendMessage uses messagePath.
	 */
	private String queuePath = "queue";
	private String messagePath = "message";

	public QueueService(String apiKey, String secretKey) {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	public ServiceResponse createQueue(String queueName, String queueDescription) {
		ServiceResponse response = null;
		// The checks run outside the try, so whatever they throw is not wrapped in a
		// CloudException.
		FilterBuilder.requireNotEmpty(queueName, "Queue Name");
		FilterBuilder.requireNotEmpty(queueDescription, "Queue Description");
		try {
			Hashtable arg = new Hashtable();
			Hashtable reqHeaders = new Hashtable();
			arg.put("apiKey", this.apiKey);
			arg.put("version", this.apiVersion);
			arg.put("timeStamp", FilterBuilder.getUtcTimestamp());
			Hashtable headers = Utils.mergeTables(reqHeaders, arg);
			
			// "type" is added to the signed arg but never sent in the body.
			arg.put("type", "pull");

			JsonObject jsoQueue=new JsonObject();
			jsoQueue.put("name", queueName);
			jsoQueue.put("description", queueDescription);
			
			StringBuffer sbParamValue = new StringBuffer();
			// Yields {"app42":{"queue":{...}}} with the queue name and description inside, and the
			// same string is also signed as "body".
			sbParamValue.append("{\"app42\":{\"queue\":").append(jsoQueue.toString()).append("}}");
			
			Logger.log(" Json String : "+sbParamValue.toString());
			arg.put("body", sbParamValue.toString());

			// The signing result becomes the first argument of the request call.
			String serviceUrl = FilterBuilder.buildSignature(this.secretKey, arg);
			// With the defaults this gives "1.0/queue/pull".
			String servicePath = new StringBuffer().append(this.apiVersion).append("/").append(this.queuePath).append("/pull").toString();
			String jsonResponse = ApiClient.getInstance().post(serviceUrl, servicePath, headers, sbParamValue.toString());

			QueueResponseParser responseParser = new QueueResponseParser();
			response = responseParser.parse(jsonResponse);

		} catch (CloudException e) {
			// Rethrown as is so a CloudException is not wrapped a second time by the catch below.
			throw e;
		} catch (Exception e) {
			throw new CloudException(e);
		}

		return response;
	}

	public ServiceResponse fetchPendingMessages(String queueName) {

		ServiceResponse response = null;
		FilterBuilder.requireNotEmpty(queueName, "Queue Name");

		try {
			Hashtable arg = new Hashtable();
			Hashtable reqHeaders = new Hashtable();
			arg.put("apiKey", this.apiKey);
			arg.put("version", this.apiVersion);
			arg.put("timeStamp", FilterBuilder.getUtcTimestamp());
			Hashtable headers = Utils.mergeTables(reqHeaders, arg);
			
			arg.put("queueName", queueName);

			String serviceUrl = FilterBuilder.buildSignature(this.secretKey, arg);
			// For queue "orders" this gives "1.0/queue/pending/orders".
			String servicePath = new StringBuffer().append(this.apiVersion).append("/").append(this.queuePath).append("/pending/").append(queueName).toString();
			String jsonResponse = ApiClient.getInstance().get(serviceUrl, servicePath, headers);

			QueueResponseParser responseParser = new QueueResponseParser();
			response = responseParser.parse(jsonResponse);

		} catch (CloudException e) {
			throw e;
		} catch (Exception e) {
			throw new CloudException(e);
		}

		return response;
	}

	public ServiceResponse receiveMessages(String queueName, long receiveTimeOut) {
		ServiceResponse response = null;
		FilterBuilder.requireNotEmpty(queueName, "Queue Name");

		try {
			Hashtable arg = new Hashtable();
			Hashtable reqHeaders = new Hashtable();
			arg.put("apiKey", this.apiKey);
			arg.put("version", this.apiVersion);
			arg.put("timeStamp", FilterBuilder.getUtcTimestamp());

			Hashtable headers = Utils.mergeTables(reqHeaders, arg);
			arg.put("queueName", queueName);
			
			// The timeout is signed as its decimal string; 5000 for "orders" also gives the path
			// "1.0/queue/messages/orders/5000".
			arg.put("receiveTimeOut", new StringBuffer().append(receiveTimeOut).toString());
			String serviceUrl = FilterBuilder.buildSignature(this.secretKey, arg);
			String servicePath = new StringBuffer().append(this.apiVersion).append("/").append(this.queuePath).append("/messages/").append(queueName).append("/").append(receiveTimeOut).toString();
			String jsonResponse = ApiClient.getInstance().get(serviceUrl, servicePath, headers);

			QueueResponseParser responseParser = new QueueResponseParser();
			response = responseParser.parse(jsonResponse);

		} catch (CloudException e) {
			throw e;
		} catch (Exception e) {
			throw new CloudException(e);
		}

		return response;
	}

	public ServiceResponse sendMessage(String queueName, String message,long expiration) {
		ServiceResponse response = null;
		FilterBuilder.requireNotEmpty(queueName, "Queue Name");
		FilterBuilder.requireNotEmpty(message, "Message");
		
		try {
			Hashtable arg = new Hashtable();
			Hashtable reqHeaders = new Hashtable();
			arg.put("apiKey", this.apiKey);
			arg.put("version", this.apiVersion);
			arg.put("timeStamp", FilterBuilder.getUtcTimestamp());
			// Here queueName goes into arg before the headers are built from it, unlike the other
			// calls.
			arg.put("queueName", queueName);
			Hashtable headers = Utils.mergeTables(reqHeaders, arg);
			
			JsonObject jsoPayload=new JsonObject();
			jsoPayload.put("message", message);
			jsoPayload.put("expiration", expiration);
			StringBuffer sbParamValue = new StringBuffer();
			// Yields {"app42":{"payLoad":{...}}} holding the message and the expiration number.
			sbParamValue.append("{\"app42\":{\"payLoad\":").append(jsoPayload.toString()).append("}}");
			
			Logger.log(" Json String : "+sbParamValue.toString());
			arg.put("body", sbParamValue.toString());
			
			String serviceUrl = FilterBuilder.buildSignature(this.secretKey, arg);
			// For "orders" this gives "1.0/message/orders".
			String servicePath  = new StringBuffer().append(this.apiVersion).append("/").append(this.messagePath).append("/").append(queueName).toString();
			String jsonResponse = ApiClient.getInstance().post(serviceUrl, servicePath, headers, sbParamValue.toString());

			QueueResponseParser responseParser = new QueueResponseParser();
			response = responseParser.parse(jsonResponse);

		} catch (CloudException e) {
			throw e;
		} catch (Exception e) {
			throw new CloudException(e);
		}

		return response;
	}

}
