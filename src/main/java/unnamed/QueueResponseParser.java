/*
 * Turns a queue service reply into a ServiceResponse by finding the queue object, requiring the
 * reply's success flag, copying the queue's optional fields, and then building one MessageEnvelope
 * per message through add.
 */
package unnamed;

/**
 * Queue reply → ServiceResponse, from queues.queue {queueName, queueType, description,
 * messages.message (one or an array of {correlationId, payLoad, messageId})}.
 */
public final class QueueResponseParser extends SocialParserBase {

	public final ServiceResponse parse(String json) {
		JsonObject queue = getServiceObject("queues", json).getJsonObject("queue");
		processResponse(json);
		ServiceResponse response = new ServiceResponse();
		response.setValue(json);
		response.queueName = queue.has("queueName") ? queue.getString("queueName") : null;
		response.queueType = queue.has("queueType") ? queue.getString("queueType") : null;
		response.description = queue.has("description") ? queue.getString("description") : null;
		// messages.message is a single JsonObject when the queue holds one message and a JsonArray
		// when it holds several, so both shapes are handled.
		if (queue.has("messages") && queue.getJsonObject("messages").has("message")) {
			Object messages = queue.getJsonObject("messages").get("message");
			if (messages instanceof JsonObject) {
				add(response, (JsonObject) messages);
			} else {
				JsonArray list = (JsonArray) messages;
				for (int i = 0; i < list.length(); i++) {
					add(response, list.getJsonObject(i));
				}
			}
		}
		return response;
	}

	private void add(ServiceResponse response, JsonObject json) {
		MessageEnvelope message = new MessageEnvelope(response);
		message.correlationId = json.has("correlationId") ? json.getString("correlationId") : null;
		// payLoad is read without a has check, unlike correlationId and messageId, which fall back
		// to null.
		message.payLoad = json.getString("payLoad");
		message.messageId = json.has("messageId") ? json.getString("messageId") : null;
	}
}
