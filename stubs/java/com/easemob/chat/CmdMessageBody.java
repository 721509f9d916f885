/*
 * Stand-in for the chat SDK (com.easemob), written from this app's callers: a small chat service that runs
 * inside the app's process (see README, "stubs/"). Only the members the project calls.
 */
package com.easemob.chat;

/**
 * A command message's body: an action the receiving app acts on; it is not kept in a conversation.
 */
public class CmdMessageBody extends MessageBody {

    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
