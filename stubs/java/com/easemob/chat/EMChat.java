// Stand-in for the chat SDK's EMChat: only the debug switch is used.
package com.easemob.chat;

public class EMChat {

    private static final EMChat INSTANCE = new EMChat();
    private volatile boolean debugMode;

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
