// Stand-in for the chat SDK's event: the kinds a listener registers for, and the event's data
// (the EMMessage of a new message; EMChatManager raises only EventNewMessage).
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck
    }

    private final Object data;

    public EMNotifierEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
