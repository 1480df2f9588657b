// Stand-in for the chat SDK's options (kept, not acted on: there is no roster or notification here).
package com.easemob.chat;

public class EMChatOptions {

    private boolean useRoster;
    private boolean showNotificationInBackground = true;

    public void setUseRoster(boolean useRoster) {
        this.useRoster = useRoster;
    }

    /** The SDK's own spelling. */
    public void setShowNotificationInBackgroud(boolean show) {
        this.showNotificationInBackground = show;
    }
}
