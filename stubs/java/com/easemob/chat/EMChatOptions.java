/*
 * Stand-in for the chat SDK (com.easemob), written from this app's callers: a small chat service that runs
 * inside the app's process (see README, "stubs/"). Only the members the project calls.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's chat options: notice by sound or vibration, and the groups whose messages raise no notice.
 */
public class EMChatOptions {

    private List<String> noNotifyGroups = new ArrayList<String>();
    private boolean noticeBySound = true;
    private boolean noticeByVibrate = true;
    private boolean useRoster = false;

    public List<String> getReceiveNoNotifyGroup() {
        return noNotifyGroups;
    }

    public void setReceiveNotNoifyGroup(List<String> groups) {
        noNotifyGroups = groups;
    }

    public void setNoticeBySound(boolean noticeBySound) {
        this.noticeBySound = noticeBySound;
    }

    public void setNoticedByVibrate(boolean noticeByVibrate) {
        this.noticeByVibrate = noticeByVibrate;
    }

    public void setUseRoster(boolean useRoster) {
        this.useRoster = useRoster;
    }
}
