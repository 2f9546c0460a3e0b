/*
 * Holds one received push message without platform detail; subclasses fill the protected fields
 * from their own payload, and callers read them through the getters.
 */
package com.daltedex.noah.presentation.pigeon;

public class PigeonData {

    protected static final String NOAH_PUSH_SERVICE = "push_feedback";
    protected static final String NOAH_PUSH_SERVICE_ID = "service_id";
    protected static final String NOAH_PUSH_MESSAGE_ID = "message_id";
    protected static final String NOAH_PUSH_VERSION = "version";
    // For presentation push
    protected static final String PRESENTATION_PUSH_MESSAGE = "push_message_trigger";

    /**
     * Fields stay null, and the version stays 0, until a subclass sets them; PigeonDelivery drops
     * a message whose service id, message id or data is empty.
     */
    protected String serviceId;
    protected String messageId;
    // Json Object
    protected String data;
    protected String platform;
    protected int version;
    /**
     * JSON text expected to carry a "fid" array, which PigeonDelivery parses.
     */
    protected String silentPushMessage;

    public PigeonData(String platform) {
        this.platform = platform;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getData() {
        return data;
    }

    public int getVersion() {
        return version;
    }

    public String getSilentPushMessage() {
        return silentPushMessage;
    }
}
