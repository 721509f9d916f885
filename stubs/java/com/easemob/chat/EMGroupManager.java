/*
 * Stand-in for the chat SDK (com.easemob), written from this app's callers: a small chat service that runs
 * inside the app's process (see README, "stubs/"). Only the members the project calls.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Group members per group id. The shop server adds and removes members; a user may leave a group.
 */
public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /**
     * Groups live in memory, so there is nothing to load.
     */
    public void loadAllGroups() {
    }

    /**
     * The groups the current user is a member of.
     */
    public List<EMGroup> getAllGroups() {
        List<EMGroup> groups = new ArrayList<EMGroup>();
        synchronized (EMChatManager.LOCK) {
            String user = EMChatManager.getInstance().getCurrentUser();
            for (Map.Entry<String, List<String>> entry : EMChatManager.groupMembers.entrySet()) {
                if (entry.getValue().contains(user)) {
                    groups.add(new EMGroup(entry.getKey()));
                }
            }
        }
        return groups;
    }

    public List<EMGroup> getGroupsFromServer() throws EaseMobException {
        return getAllGroups();
    }

    /**
     * The current user leaves the group.
     */
    public void exitFromGroup(String groupId) throws EaseMobException {
        synchronized (EMChatManager.LOCK) {
            String user = EMChatManager.getInstance().getCurrentUser();
            if (user == null) {
                throw new EaseMobException("not logged in");
            }
            List<String> members = EMChatManager.groupMembers.get(groupId);
            if (members != null) {
                members.remove(user);
            }
        }
    }

    /**
     * Adds the users to the group, making the group when it is new.
     */
    public void addUsersToGroup(String groupId, String[] userIds) throws EaseMobException {
        synchronized (EMChatManager.LOCK) {
            List<String> members = EMChatManager.groupMembers.get(groupId);
            if (members == null) {
                members = new ArrayList<String>();
                EMChatManager.groupMembers.put(groupId, members);
            }
            for (String userId : userIds) {
                if (!members.contains(userId)) {
                    members.add(userId);
                }
            }
        }
    }

    public void removeUserFromGroup(String groupId, String userId) throws EaseMobException {
        synchronized (EMChatManager.LOCK) {
            List<String> members = EMChatManager.groupMembers.get(groupId);
            if (members != null) {
                members.remove(userId);
            }
        }
    }
}
