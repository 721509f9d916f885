/*
 * Keeps notification and message-ignore settings in a per-instance map so repeated reads skip
 * HXPreferenceUtils. It also stores the chat login id and password in the app's default
 * SharedPreferences. Each setter writes through HXPreferenceUtils first and then puts the same
 * value into valueCache. Each getter looks in valueCache, loads from HXPreferenceUtils on a miss,
 * caches the result and substitutes a fixed default when that result is null.
 */
package com.garvalio.applib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvalio.applib.utils.HXPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultHXSDKModel extends HXSDKModel{

    protected Context context = null;
    /**
     * Holds a Boolean for each flag key, a String for IgnoreTime and a List<String> for
     * IgnoreGroup, so getters cast according to the key. The map belongs to this instance, so once
     * a key is cached, a change made through another instance or directly through
     * HXPreferenceUtils is not seen here.
     */
    protected Map<Key, Object> valueCache = new HashMap<Key, Object>();
    /**
     * These name entries in the default SharedPreferences; PREF_USERNAME equals
     * Constant.SP_USERNAME, while PREF_PWD differs from Constant.SP_PWD.
     */
    private final static String PREF_USERNAME = "username";
    private final static String PREF_PWD = "pwd";
    
    /**
     * VibrateAndPlayToneOn backs the overall notification flag; VibrateOn, PlayToneOn and SpakerOn
     * back the vibrate, sound and speaker flags.
     */
    enum Key{
        VibrateAndPlayToneOn,
        VibrateOn,
        PlayToneOn,
        SpakerOn,
        MsgIgnore,
        IgnoreTime,
        IgnoreGroup
    }
    
    /**
     * init is called here, before any accessor on this object reaches
     * HXPreferenceUtils.getInstance.
     */
    public DefaultHXSDKModel(Context ctx){
        context = ctx;
        HXPreferenceUtils.init(context);
    }
    
    @Override
    public void setSettingMsgNotification(boolean enabled) {
        HXPreferenceUtils.getInstance().setSettingMsgNotification(enabled);
        // The cache changes only after the preference call returns, so if that call throws, the
        // cached value stays as it was.
        valueCache.put(Key.VibrateAndPlayToneOn, enabled);
    }

    @Override
    public boolean getSettingMsgNotification() {
        Object val = valueCache.get(Key.VibrateAndPlayToneOn);
        
        // A null result is cached too, but get still yields null next time, so a missing value is
        // reloaded on every call.
        if(val == null){
            val = HXPreferenceUtils.getInstance().getSettingMsgNotification();
            valueCache.put(Key.VibrateAndPlayToneOn, val);
        }
        
        // Flags default to enabled: with both cache and preferences empty, val stays null and true
        // is returned.
        return (val == null) ? true : (Boolean)val;
    }

    @Override
    public void setSettingMsgSound(boolean enabled) {
        HXPreferenceUtils.getInstance().setSettingMsgSound(enabled);
        valueCache.put(Key.PlayToneOn, enabled);
    }

    @Override
    public boolean getSettingMsgSound() {
        Object val = valueCache.get(Key.PlayToneOn);
        
        if(val == null){
            val = HXPreferenceUtils.getInstance().getSettingMsgSound();
            valueCache.put(Key.PlayToneOn, val);
        }
        
        return (val == null) ? true : (Boolean)val;
    }

    @Override
    public void setSettingMsgVibrate(boolean enabled) {
        HXPreferenceUtils.getInstance().setSettingMsgVibrate(enabled);
        valueCache.put(Key.VibrateOn, enabled);
    }

    @Override
    public boolean getSettingMsgVibrate() {
        Object val = valueCache.get(Key.VibrateOn);
        
        if(val == null){
            val = HXPreferenceUtils.getInstance().getSettingMsgVibrate();
            valueCache.put(Key.VibrateOn, val);
        }
        
        return (val == null) ? true : (Boolean)val;
    }

    @Override
    public void setSettingMsgSpeaker(boolean enabled) {
        HXPreferenceUtils.getInstance().setSettingMsgSpeaker(enabled);
        valueCache.put(Key.SpakerOn, enabled);
    }

    @Override
    public boolean getSettingMsgSpeaker() {
        Object val = valueCache.get(Key.SpakerOn);
        
        if(val == null){
            val = HXPreferenceUtils.getInstance().getSettingMsgSpeaker();
            valueCache.put(Key.SpakerOn, val);
        }
        
        return (val == null) ? true : (Boolean)val;
    }

    @Override
    public boolean getUseHXRoster() {
        // 将这个值设为true来使用环信来管理好友列表
        return false;
    }

    @Override
    public boolean saveHXId(String id) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously and its success flag is returned as is; getHXId yields null
        // until an id is saved.
        return settings.edit().putString(PREF_USERNAME, id).commit();
    }

    @Override
    public String getHXId() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(PREF_USERNAME, null);
    }

    @Override
    public boolean savePassword(String pwd) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.edit().putString(PREF_PWD, pwd).commit();
    }

    @Override
    public String getPwd() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(PREF_PWD, null);
    }
    
    @Override
    public String getAppProcessName() {
        return null;
    }

    @Override
    public String getSettingMsgIgnoreTime() {
        Object val = valueCache.get(Key.IgnoreTime);
        
        if(val == null){
            val = HXPreferenceUtils.getInstance().getSettingMsgIgnoreTime();
            valueCache.put(Key.IgnoreTime, val);
        }
        
        // The fallback "all" equals Constant.MESSAGE_IGNORE_ALL.
        return (val == null) ? "all" : (String)val;
    }
    
    @Override
    public void setSettingMsgIgnoreTime(String ignoreTime) {
        HXPreferenceUtils.getInstance().setSettingMsgIgnoreTime(ignoreTime);
        valueCache.put(Key.IgnoreTime, ignoreTime);
    }

    @Override
    public boolean getSettingMsgIgnore() {
        Object val = valueCache.get(Key.MsgIgnore);
        
        if(val == null){
            val = HXPreferenceUtils.getInstance().getSettingMsgIgnore();
            valueCache.put(Key.MsgIgnore, val);
        }
        
        // Unlike the notification flags, ignoring defaults to off when nothing is stored.
        return (val == null) ? false : (Boolean)val;
    }

    @Override
    public void setSettingMsgIgnore(boolean isIgnore) {
        HXPreferenceUtils.getInstance().setSettingMsgIgnore(isIgnore);
        valueCache.put(Key.MsgIgnore, isIgnore);
    }

    @Override
    public List<String> getSettingMsgIgnoreGroup() {
        @SuppressWarnings("unchecked")
        List<String> val = (List<String>)valueCache.get(Key.IgnoreGroup);
        
        if(val == null){
            val = HXPreferenceUtils.getInstance().getSettingMsgIgnoreGroup();
            valueCache.put(Key.IgnoreGroup, val);
        }
        
        // This empty list is created after the cache step and is not cached. Each such call
        // therefore returns a new list, and additions to it are kept only if passed to
        // setSettingMsgIgnoreGroup.
        if(val == null){
            val = new ArrayList<String>();
        }
        
        return val;
    }

    @Override
    public void setSettingMsgIgnoreGroup(List<String> ignoreGroupList) {
        HXPreferenceUtils.getInstance().setSettingMsgIgnoreGroup(ignoreGroupList);
        // The caller's list object itself is cached, so later changes the caller makes to it are
        // returned by getSettingMsgIgnoreGroup on this instance.
        valueCache.put(Key.IgnoreGroup, ignoreGroupList);
    }
}
