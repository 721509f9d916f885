/*
 * Stand-in for the chat SDK (com.easemob), written from this app's callers: a small chat service that runs
 * inside the app's process (see README, "stubs/"). Only the members the project calls.
 */
package com.easemob.chat;

import java.util.List;

/**
 * A chat group as the service knows it: its id and members (a copy taken when it was asked for).
 */
public class EMGroup {

    private final String groupId;
    private final List<String> members;

    EMGroup(String groupId, List<String> members) {
        this.groupId = groupId;
        this.members = members;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<String> getMembers() {
        return members;
    }
}
