/*
 * Holds one message's correlation id, payload and id. Constructing an envelope appends it to the
 * given ServiceResponse's messages vector, so building envelopes fills that response.
 */
package unnamed;

public final class MessageEnvelope {
    
    
    public String correlationId;
    public String payLoad;
    public String messageId;
    
    
    
    public MessageEnvelope(ServiceResponse result) {
        result.messages.addElement(this);
    }
    
    public final String toString() {
        StringBuffer result = new StringBuffer(" correlationId : ");
        result.append(correlationId).append(" : payLoad : ");
        result.append(payLoad).append(" : messageId : ");
        result.append(messageId);
        return result.toString();
    }
    
}
