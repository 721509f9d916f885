/*
 * Sets up the Easemob chat SDK for the app and keeps its login state. onInit must run before the
 * other instance methods: it stores the context, starts the SDK, builds the model and notifier
 * through the subclass factory methods, copies the model's settings into the SDK options, and
 * registers a connection listener. Login checks, the password and logout all read or write the
 * model. Disconnects caused by account removal or a login elsewhere go to hooks that subclasses
 * can override.
 */
package com.garvalio.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.garvalio.applib.model.HXNotifier;
import com.garvalio.applib.model.HXSDKModel;

/**
 * 环信SDK帮助类的基类：初始化SDK、设置、连接监听、登录状态和退出。子类提供model、通知和事件处理。
 */
public abstract class HXSDKHelper {

    /**
     * 全局唯一的helper，由构造函数设置
     */
    private static HXSDKHelper me = null;

    protected Context appContext = null;

    protected HXSDKModel hxModel = null;

    protected HXNotifier notifier = null;

    public HXSDKHelper() {
        // Each construction overwrites the shared instance, so getInstance returns the helper
        // created last, or null before any exists.
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    /**
     * 初始化环信SDK，在Application的onCreate中调用
     */
    public synchronized boolean onInit(Context context) {
        appContext = context;
        EMChat.getInstance().init(context);
        // The model must exist before initHXOptions reads it. The notifier must be created before
        // init and setNotificationInfoProvider are called on it.
        hxModel = createModel();
        notifier = createNotifier();
        notifier.init(appContext);
        notifier.setNotificationInfoProvider(getNotificationListener());
        initHXOptions();
        initListener();
        return true;
    }

    public HXSDKModel getModel() {
        return hxModel;
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    public String getHXId() {
        // Throws NullPointerException if called before onInit has set hxModel.
        return hxModel.getHXId();
    }

    public String getPassword() {
        return hxModel.getPwd();
    }

    public void setPassword(String password) {
        hxModel.savePassword(password);
    }

    /**
     * 保存了环信账号和密码，并且环信的当前用户就是该账号
     */
    public boolean isLogined() {
        String hxId = getHXId();
        // All three conditions must hold. For example, a stored id "u1" while the SDK reports
        // current user "u2" gives false.
        return hxId != null && getPassword() != null
                && hxId.equals(EMChatManager.getInstance().getCurrentUser());
    }

    /**
     * 退出环信，并清除保存的密码
     */
    public void logout(final EMCallBack callback) {
        EMChatManager.getInstance().logout();
        // With the saved password cleared, isLogined returns false afterwards even though the id
        // is still stored.
        setPassword(null);
        if (callback != null) {
            // onSuccess runs as soon as the SDK logout call returns; this method never calls
            // onError.
            callback.onSuccess();
        }
    }

    protected abstract HXSDKModel createModel();

    /**
     * 子类返回自己的通知处理
     */
    public abstract HXNotifier createNotifier();

    /**
     * 通知栏的内容，返回null使用默认
     */
    protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
        // Returning null leaves the notifier with no provider, so sendNotification uses its
        // defaults for every field.
        return null;
    }

    /**
     * 把model中的设置交给环信
     */
    protected void initHXOptions() {
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        options.setUseRoster(hxModel.getUseHXRoster());
        options.setNoticeBySound(hxModel.getSettingMsgSound());
        options.setNoticedByVibrate(hxModel.getSettingMsgVibrate());
        options.setReceiveNotNoifyGroup(hxModel.getSettingMsgIgnoreGroup());
    }

    /**
     * 监听连接：账号在别处登录或被移除时交给子类处理
     */
    protected void initListener() {
        EMConnectionListener connectionListener = new EMConnectionListener() {
            @Override
            public void onDisconnected(int error) {
                // Only these two error codes reach the hooks; any other disconnect reason is
                // ignored.
                if (error == EMError.USER_REMOVED) {
                    onCurrentAccountRemoved();
                } else if (error == EMError.CONNECTION_CONFLICT) {
                    onConnectionConflict();
                }
            }

            @Override
            public void onConnected() {
            }
        };
        EMChatManager.getInstance().addConnectionListener(connectionListener);
    }

    /**
     * 账号在别的设备登录
     */
    protected void onConnectionConflict() {
    }

    /**
     * 账号被移除
     */
    protected void onCurrentAccountRemoved() {
    }
}
