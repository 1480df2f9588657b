// Stand-in for the chat SDK's message: a text message between two user ids (phone numbers).
package com.easemob.chat;

import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

    public enum Type {
        TXT
    }

    private static final AtomicLong SEQ = new AtomicLong();

    private final String msgId;
    private final String from;
    private final String to;
    private final String text;

    public EMMessage(String from, String to, String text) {
        this.msgId = System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public Type getType() {
        return Type.TXT;
    }
}
