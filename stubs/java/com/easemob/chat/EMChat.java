// Stand-in for the chat SDK's EMChat: only the debug switch is called, and nothing here acts on it.
package com.easemob.chat;

public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    /** Stores nothing: the stand-in has no debug output to switch. */
    public void setDebugMode(boolean debugMode) {
    }
}
