// Stand-in for the chat SDK's contact manager: contacts of the logged-in user, in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class EMContactManager {

    private static final EMContactManager INSTANCE = new EMContactManager();
    private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    /** Needs a logged-in user (-1021), an existing account (-1000), not yet a contact (-1015). */
    public synchronized void addContact(String userName, String reason) throws EaseMobException {
        String me = EMChatManager.getInstance().getCurrentUser();
        if (me == null) {
            throw new EaseMobException(-1021, "not logged in");
        }
        if (!EMChatManager.getInstance().hasAccount(userName)) {
            throw new EaseMobException(-1000, "no such user: " + userName);
        }
        Set<String> mine = contacts.get(me);
        if (mine == null) {
            mine = new LinkedHashSet<String>();
            contacts.put(me, mine);
        }
        if (!mine.add(userName)) {
            throw new EaseMobException(-1015, "already a contact: " + userName);
        }
    }
}
