/*
 * Stand-in for the chat SDK (com.easemob), written from this app's callers: a small chat service that runs
 * inside the app's process (see README, "stubs/"). Only the members the project calls.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's black list, kept by the service.
 */
public class EMContactManager {

    private static final EMContactManager instance = new EMContactManager();

    public static EMContactManager getInstance() {
        return instance;
    }

    public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
        return getBlackListUsernames();
    }

    public void saveBlackList(List<String> userIds) {
        synchronized (EMChatManager.LOCK) {
            EMChatManager.current().blackList = new ArrayList<String>(userIds);
        }
    }

    public List<String> getBlackListUsernames() {
        synchronized (EMChatManager.LOCK) {
            return new ArrayList<String>(EMChatManager.current().blackList);
        }
    }
}
