// Stand-in for the chat SDK's options (the setters store nothing: there is no roster or notification here).
package com.easemob.chat;

public class EMChatOptions {

    public void setUseRoster(boolean useRoster) {
    }

    /** The SDK's own spelling. */
    public void setShowNotificationInBackgroud(boolean show) {
    }
}
