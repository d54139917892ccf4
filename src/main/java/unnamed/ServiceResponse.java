package unnamed;

import java.util.Vector;

/** A queue reply: the queue and its messages (MessageEnvelope). */
public final class ServiceResponse extends BaseList {
	public String queueName;
	public String queueType;
	public String description;
	public Vector messages = new Vector();
}
