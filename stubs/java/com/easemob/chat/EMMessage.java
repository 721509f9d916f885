/*
 * Stand-in for the chat SDK (com.easemob), written from this app's callers: a small chat service that runs
 * inside the app's process (see README, "stubs/"). Only the members the project calls.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A chat message: its body, sender, addressee (a user id or a group id), time, state and string or
 * boolean attributes.
 */
public class EMMessage {

    public enum Type {
        TXT, IMAGE, VOICE, CMD
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    private static final AtomicLong SEQ = new AtomicLong();

    public Direct direct;
    public Status status;

    final Type type;
    ChatType chatType = ChatType.Chat;
    MessageBody body;
    String from;
    String to;
    String msgId;
    long msgTime;
    boolean unread;
    final Map<String, Object> attributes = new Hashtable<String, Object>();

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.direct = Direct.SEND;
        message.status = Status.CREATE;
        message.msgId = System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
        message.msgTime = System.currentTimeMillis();
        return message;
    }

    /**
     * The addressee's copy: received, unread, with its own attributes.
     */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(type);
        copy.direct = Direct.RECEIVE;
        copy.status = Status.SUCCESS;
        copy.chatType = chatType;
        copy.body = body;
        copy.from = from;
        copy.to = to;
        copy.msgId = msgId;
        copy.msgTime = msgTime;
        copy.unread = true;
        copy.attributes.putAll(attributes);
        return copy;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    /**
     * The attribute as text; throws when the message has no such attribute.
     */
    public String getStringAttribute(String key) throws EaseMobException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new EaseMobException("no attribute " + key);
        }
        return value.toString();
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", type:" + type + ", id:" + msgId + "}";
    }
}
