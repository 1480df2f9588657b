// Stand-in for the chat SDK's event listener.
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
