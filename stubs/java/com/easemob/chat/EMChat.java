/*
 * Stand-in for the chat SDK (com.easemob), written from this app's callers: a small chat service that runs
 * inside the app's process (see README, "stubs/"). Only the members the project calls.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    /**
     * Starts the service for a (new) app process: listeners registered before are dropped, as a new
     * process has none; the users' data stays.
     */
    public void init(Context context) {
        EMChatManager.dropListeners();
    }

    /**
     * The app is ready for events; events are handed on at once here, so there is nothing to release.
     */
    public void setAppInited() {
    }
}
