/*
 * Stand-in for the chat SDK (com.easemob), written from this app's callers: a small chat service that runs
 * inside the app's process (see README, "stubs/"). Only the members the project calls.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's conversation with a peer or a group: messages in time order and their unread state.
 */
public class EMConversation {

    private final String userName;
    private boolean group;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String userName, boolean group) {
        this.userName = userName;
        this.group = group;
    }

    /**
     * Puts the message after every message of the same or an earlier time.
     */
    void add(EMMessage message) {
        group = message.getChatType() == EMMessage.ChatType.GroupChat;
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
    }

    /**
     * The peer's user id, or the group id.
     */
    public String getUserName() {
        return userName;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean getIsGroup() {
        return group;
    }

    public int getUnreadMsgCount() {
        synchronized (EMChatManager.LOCK) {
            int count = 0;
            for (EMMessage message : messages) {
                if (message.isUnread()) {
                    count++;
                }
            }
            return count;
        }
    }

    public int getMsgCount() {
        return messages.size();
    }

    public EMMessage getLastMessage() {
        synchronized (EMChatManager.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /**
     * The conversation's own list, oldest first.
     */
    public List<EMMessage> getAllMessages() {
        return messages;
    }

    public void markAllMessagesAsRead() {
        synchronized (EMChatManager.LOCK) {
            for (EMMessage message : messages) {
                message.unread = false;
            }
        }
    }
}
