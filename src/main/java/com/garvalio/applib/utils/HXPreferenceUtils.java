/*
 * Stores message alert settings in the private SharedPreferences file "saveInfo", one key per
 * setting. init must run before getInstance, which returns null until then. Each setter writes
 * synchronously with commit. Each getter gives a default when its key is missing: the alert
 * toggles default to true, do-not-disturb to false, its time to "all" and the group list to empty.
 */
package com.garvalio.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 环信消息设置的本地保存（SharedPreferences "saveInfo"）
 */
public class HXPreferenceUtils {

    private static final String PREFERENCE_NAME = "saveInfo";
    private static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
    private static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
    private static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
    private static final String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
    private static final String SHARED_KEY_SETTING_IGNORE = "shared_key_setting_ignore";
    private static final String SHARED_KEY_SETTING_IGNORE_TIME = "shared_key_setting_ignore_time";
    private static final String SHARED_KEY_SETTING_IGNORE_GROUP = "shared_key_setting_ignore_group";

    private static HXPreferenceUtils instance;
    private final SharedPreferences preferences;

    private HXPreferenceUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 每次初始化都使用新的Context
     */
    public static synchronized void init(Context context) {
        // Each call replaces the instance; references taken earlier from getInstance keep using
        // the old preferences object.
        instance = new HXPreferenceUtils(context);
    }

    public static synchronized HXPreferenceUtils getInstance() {
        return instance;
    }

    public void setSettingMsgNotification(boolean enabled) {
        // commit writes on the calling thread and returns a success flag, which is ignored here.
        preferences.edit().putBoolean(SHARED_KEY_SETTING_NOTIFICATION, enabled).commit();
    }

    public boolean getSettingMsgNotification() {
        return preferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
    }

    public void setSettingMsgSound(boolean enabled) {
        preferences.edit().putBoolean(SHARED_KEY_SETTING_SOUND, enabled).commit();
    }

    public boolean getSettingMsgSound() {
        return preferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
    }

    public void setSettingMsgVibrate(boolean enabled) {
        preferences.edit().putBoolean(SHARED_KEY_SETTING_VIBRATE, enabled).commit();
    }

    public boolean getSettingMsgVibrate() {
        return preferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
    }

    public void setSettingMsgSpeaker(boolean enabled) {
        preferences.edit().putBoolean(SHARED_KEY_SETTING_SPEAKER, enabled).commit();
    }

    public boolean getSettingMsgSpeaker() {
        return preferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
    }

    public void setSettingMsgIgnore(boolean isIgnore) {
        preferences.edit().putBoolean(SHARED_KEY_SETTING_IGNORE, isIgnore).commit();
    }

    public boolean getSettingMsgIgnore() {
        // Do-not-disturb starts off, unlike the alert toggles, which default to on.
        return preferences.getBoolean(SHARED_KEY_SETTING_IGNORE, false);
    }

    public void setSettingMsgIgnoreTime(String ignoreTime) {
        preferences.edit().putString(SHARED_KEY_SETTING_IGNORE_TIME, ignoreTime).commit();
    }

    public String getSettingMsgIgnoreTime() {
        return preferences.getString(SHARED_KEY_SETTING_IGNORE_TIME, "all");
    }

    /**
     * 群ID以逗号分隔保存
     */
    public void setSettingMsgIgnoreGroup(List<String> groupIds) {
        StringBuilder value = new StringBuilder();
        if (groupIds != null) {
            for (String groupId : groupIds) {
                // Commas go only between items, e.g. ["g1","g2"] becomes "g1,g2"; a null or empty
                // list stores "". IDs must not contain commas, because the getter splits on them.
                if (value.length() > 0) {
                    value.append(',');
                }
                value.append(groupId);
            }
        }
        preferences.edit().putString(SHARED_KEY_SETTING_IGNORE_GROUP, value.toString()).commit();
    }

    public List<String> getSettingMsgIgnoreGroup() {
        String value = preferences.getString(SHARED_KEY_SETTING_IGNORE_GROUP, "");
        List<String> groupIds = new ArrayList<String>();
        // An empty stored string returns an empty list; calling split on "" would return a single
        // empty string.
        if (value.length() > 0) {
            groupIds.addAll(Arrays.asList(value.split(",")));
        }
        return groupIds;
    }
}
