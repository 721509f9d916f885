/*
 * Abstract store for chat alert settings and login credentials, read by HXSDKHelper and
 * HXNotifier. The helper copies the roster, sound, vibrate and ignored-group values into the SDK
 * options at init, and uses the id and password to decide login state. Subclasses choose the
 * storage; isDebugMode is the only member with a default.
 */
package com.garvalio.applib.model;

import java.util.List;

/**
 * 环信SDK的设置与登录信息：消息提醒设置、免打扰、环信账号和密码
 */
public abstract class HXSDKModel {

    public abstract void setSettingMsgNotification(boolean enabled);

    public abstract boolean getSettingMsgNotification();

    public abstract void setSettingMsgSound(boolean enabled);

    public abstract boolean getSettingMsgSound();

    public abstract void setSettingMsgVibrate(boolean enabled);

    public abstract boolean getSettingMsgVibrate();

    public abstract void setSettingMsgSpeaker(boolean enabled);

    public abstract boolean getSettingMsgSpeaker();

    /**
     * 是否使用环信的好友体系
     */
    public abstract boolean getUseHXRoster();

    public abstract boolean saveHXId(String id);

    public abstract String getHXId();

    /**
     * HXSDKHelper.logout passes null here to clear the password, so implementations must accept
     * null.
     */
    public abstract boolean savePassword(String pwd);

    public abstract String getPwd();

    public abstract String getAppProcessName();

    /**
     * 免打扰时段："all"、"day" 或 "night"
     */
    public abstract String getSettingMsgIgnoreTime();

    public abstract void setSettingMsgIgnoreTime(String ignoreTime);

    /**
     * 是否开启消息免打扰
     */
    public abstract boolean getSettingMsgIgnore();

    public abstract void setSettingMsgIgnore(boolean isIgnore);

    /**
     * 屏蔽消息提醒的群ID
     */
    public abstract List<String> getSettingMsgIgnoreGroup();

    public abstract void setSettingMsgIgnoreGroup(List<String> ignoreGroupList);

    /**
     * 是否为debug模式，默认false
     */
    public boolean isDebugMode() {
        return false;
    }
}
