// Stand-in for the chat SDK's EMChatManager, all in memory: accounts, the logged-in user,
// conversations keyed by the peer's id, and event listeners.
//
// receiveMessage(from, text) is the stand-in's entry for a message arriving from the network (in
// tests: the other driver writing): it appends the message to the conversation with `from`, raises
// its unread count and dispatches EventNewMessage to the registered listeners on the main thread.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final EMChatOptions options = new EMChatOptions();
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private final Map<EMEventListener, EnumSet<EMNotifierEvent.Event>> listeners =
            new LinkedHashMap<EMEventListener, EnumSet<EMNotifierEvent.Event>>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    /** Blocking. Throws -1005 for an empty name or password, -1015 if the name is taken. */
    public synchronized void createAccountOnServer(String userName, String password) throws EaseMobException {
        if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
            throw new EaseMobException(-1005, "user name and password must not be empty");
        }
        if (accounts.containsKey(userName)) {
            throw new EaseMobException(-1015, "user already exists: " + userName);
        }
        accounts.put(userName, password);
    }

    /** Checks the password; the result arrives on the main thread (onError -1005 on a mismatch). */
    public void login(String userName, String password, final EMCallBack callBack) {
        final boolean ok;
        synchronized (this) {
            String stored = accounts.get(userName);
            ok = stored != null && stored.equals(password);
            if (ok) {
                currentUser = userName;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(-1005, "invalid user name or password");
                }
            }
        });
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    synchronized boolean hasAccount(String userName) {
        return accounts.containsKey(userName);
    }

    /** The conversation with this peer, or null while no message has been exchanged. */
    public synchronized EMConversation getConversation(String userName) {
        return conversations.get(userName);
    }

    private synchronized EMConversation conversationFor(String userName) {
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(userName, conversation);
        }
        return conversation;
    }

    /** Stores an outgoing message in the conversation with its receiver (read). */
    public void sendMessage(EMMessage message) {
        conversationFor(message.getTo()).addMessage(message, false);
    }

    /** The stand-in's entry for a message arriving from the network (see the top of this file). */
    public EMMessage receiveMessage(String from, String text) {
        final EMMessage message = new EMMessage(from, getCurrentUser(), text);
        conversationFor(from).addMessage(message, true);
        final List<EMEventListener> targets = new ArrayList<EMEventListener>();
        synchronized (this) {
            for (Map.Entry<EMEventListener, EnumSet<EMNotifierEvent.Event>> e : listeners.entrySet()) {
                if (e.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
                    targets.add(e.getKey());
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EMEventListener listener : targets) {
                    listener.onEvent(new EMNotifierEvent(message));
                }
            }
        });
        return message;
    }

    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        EnumSet<EMNotifierEvent.Event> set = events == null || events.length == 0
                ? EnumSet.allOf(EMNotifierEvent.Event.class)
                : EnumSet.copyOf(Arrays.asList(events));
        listeners.put(listener, set);
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }
}
