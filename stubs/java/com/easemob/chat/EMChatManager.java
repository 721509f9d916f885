/*
 * Stand-in for the chat SDK (com.easemob), written from this app's callers: a small chat service that runs
 * inside the app's process (see README, "stubs/"). Only the members the project calls.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat service: login, sending and delivery, conversations, listeners. Its state is static, per user
 * id, and lasts as long as the JVM. A message for a user who is not logged in waits in that user's
 * conversation and reaches the listeners right after the user's next login. Callbacks and events run on
 * the calling thread.
 */
public class EMChatManager {

    static final Object LOCK = new Object();

    private static final EMChatManager instance = new EMChatManager();

    /** Group id -> member user ids. */
    static final Map<String, List<String>> groupMembers = new LinkedHashMap<String, List<String>>();

    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners =
            new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
    private static final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private static String currentUser;

    /**
     * One user's data.
     */
    static class Account {
        final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
        /** Received messages not yet handed to the listeners. */
        final List<EMMessage> waiting = new ArrayList<EMMessage>();
        String nick;
        List<String> blackList = new ArrayList<String>();
        EMChatOptions options = new EMChatOptions();

        EMConversation conversation(String id, boolean group) {
            EMConversation conversation = conversations.get(id);
            if (conversation == null) {
                conversation = new EMConversation(id, group);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    public static EMChatManager getInstance() {
        return instance;
    }

    /** The user's account (made when new); "" stands for nobody logged in. Call under LOCK. */
    static Account account(String userId) {
        String key = userId == null ? "" : userId;
        Account account = accounts.get(key);
        if (account == null) {
            account = new Account();
            accounts.put(key, account);
        }
        return account;
    }

    /** The current user's account. Call under LOCK. */
    static Account current() {
        return account(currentUser);
    }

    static void dropListeners() {
        synchronized (LOCK) {
            eventListeners.clear();
            connectionListeners.clear();
        }
    }

    /**
     * A non-empty id and password make the id the current user; then the connection listeners hear
     * onConnected, the callback onSuccess, and the messages that waited for this user are handed on.
     */
    public void login(String userId, String password, EMCallBack cb) {
        if (userId == null || userId.length() == 0 || password == null || password.length() == 0) {
            cb.onError(-1, "user id and password are required");
            return;
        }
        List<EMMessage> waiting;
        List<EMConnectionListener> listeners;
        synchronized (LOCK) {
            currentUser = userId;
            Account account = account(userId);
            waiting = new ArrayList<EMMessage>(account.waiting);
            account.waiting.clear();
            listeners = new ArrayList<EMConnectionListener>(connectionListeners);
        }
        for (EMConnectionListener listener : listeners) {
            listener.onConnected();
        }
        cb.onSuccess();
        for (EMMessage message : waiting) {
            dispatch(message);
        }
    }

    public void logout() {
        synchronized (LOCK) {
            currentUser = null;
        }
    }

    public String getCurrentUser() {
        synchronized (LOCK) {
            return currentUser;
        }
    }

    /**
     * Sends the message as the current user; with nobody logged in it fails.
     */
    public void sendMessage(EMMessage msg, EMCallBack cb) {
        String from = getCurrentUser();
        if (from == null) {
            msg.status = EMMessage.Status.FAIL;
            if (cb != null) {
                cb.onError(-1, "not logged in");
            }
            return;
        }
        sendMessageFrom(from, msg);
        if (cb != null) {
            cb.onSuccess();
        }
    }

    /**
     * Sends the message as the given user: it stays in the sender's conversation, and each addressee (the
     * user, or every other member of the group) gets an unread copy.
     */
    public void sendMessageFrom(String fromUserId, EMMessage msg) {
        List<EMMessage> now = new ArrayList<EMMessage>();
        synchronized (LOCK) {
            boolean group = msg.getChatType() == EMMessage.ChatType.GroupChat;
            boolean cmd = msg.getType() == EMMessage.Type.CMD;
            msg.from = fromUserId;
            msg.msgTime = System.currentTimeMillis();
            msg.status = EMMessage.Status.SUCCESS;
            if (!cmd) {
                account(fromUserId).conversation(msg.getTo(), group).add(msg);
            }
            List<String> addressees = new ArrayList<String>();
            if (group) {
                List<String> members = groupMembers.get(msg.getTo());
                if (members != null) {
                    addressees.addAll(members);
                }
                addressees.remove(fromUserId);
            } else {
                addressees.add(msg.getTo());
            }
            for (String userId : addressees) {
                EMMessage copy = msg.receivedCopy();
                Account account = account(userId);
                if (!cmd) {
                    account.conversation(group ? msg.getTo() : fromUserId, group).add(copy);
                }
                if (userId.equals(currentUser)) {
                    now.add(copy);
                } else {
                    account.waiting.add(copy);
                }
            }
        }
        for (EMMessage message : now) {
            dispatch(message);
        }
    }

    private static void dispatch(EMMessage message) {
        EMNotifierEvent.Event type = message.getType() == EMMessage.Type.CMD
                ? EMNotifierEvent.Event.EventNewCMDMessage : EMNotifierEvent.Event.EventNewMessage;
        List<EMEventListener> targets = new ArrayList<EMEventListener>();
        synchronized (LOCK) {
            for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : eventListeners.entrySet()) {
                if (entry.getValue() == null || entry.getValue().contains(type)) {
                    targets.add(entry.getKey());
                }
            }
        }
        EMNotifierEvent event = new EMNotifierEvent(type, message);
        for (EMEventListener listener : targets) {
            listener.onEvent(event);
        }
    }

    /**
     * The current user's conversation with the peer or group, made empty when missing.
     */
    public EMConversation getConversation(String id) {
        synchronized (LOCK) {
            return current().conversation(id, groupMembers.containsKey(id));
        }
    }

    /**
     * The current user's conversations that hold messages, by peer or group id.
     */
    public Hashtable<String, EMConversation> getAllConversations() {
        Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
        synchronized (LOCK) {
            for (EMConversation conversation : current().conversations.values()) {
                if (conversation.getMsgCount() > 0) {
                    all.put(conversation.getUserName(), conversation);
                }
            }
        }
        return all;
    }

    public int getUnreadMsgsCount() {
        synchronized (LOCK) {
            int count = 0;
            for (EMConversation conversation : current().conversations.values()) {
                count += conversation.getUnreadMsgCount();
            }
            return count;
        }
    }

    public boolean deleteConversation(String id) {
        synchronized (LOCK) {
            return current().conversations.remove(id) != null;
        }
    }

    public boolean deleteConversation(String id, boolean isGroup, boolean deleteMessages) {
        return deleteConversation(id);
    }

    public void deleteAllConversation() {
        synchronized (LOCK) {
            current().conversations.clear();
        }
    }

    /**
     * Conversations live in memory, so there is nothing to load.
     */
    public void loadAllConversations() {
    }

    /**
     * Messages are kept by reference, so a changed message is already stored.
     */
    public void updateMessageBody(EMMessage message) {
    }

    public boolean updateCurrentUserNick(String nick) {
        synchronized (LOCK) {
            if (currentUser == null) {
                return false;
            }
            current().nick = nick;
            return true;
        }
    }

    public void registerEventListener(EMEventListener listener) {
        synchronized (LOCK) {
            eventListeners.put(listener, null);
        }
    }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        synchronized (LOCK) {
            eventListeners.put(listener, Collections.unmodifiableList(Arrays.asList(events)));
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        synchronized (LOCK) {
            eventListeners.remove(listener);
        }
    }

    public void addConnectionListener(EMConnectionListener listener) {
        synchronized (LOCK) {
            if (!connectionListeners.contains(listener)) {
                connectionListeners.add(listener);
            }
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        synchronized (LOCK) {
            connectionListeners.remove(listener);
        }
    }

    public EMChatOptions getChatOptions() {
        synchronized (LOCK) {
            return current().options;
        }
    }

    public void setChatOptions(EMChatOptions options) {
        synchronized (LOCK) {
            current().options = options;
        }
    }

    /**
     * Events are handed on at once, so there is nothing held back for a resumed screen.
     */
    public void activityResumed() {
    }

    /**
     * True when the message asks for no notification (attribute "em_ignore_notification").
     */
    public boolean isSlientMessage(EMMessage message) {
        return message.getBooleanAttribute("em_ignore_notification", false);
    }

    /**
     * The service has no calls, so there is none to end.
     */
    public void endCall() {
    }
}
