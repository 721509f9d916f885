/*
 * Extends the shared chat SDK helper with app-specific behavior. Its event listener copies sender
 * profile attributes across a group conversation, notifies and broadcasts updateMessageList for
 * new messages while no activity is registered, and handles command messages. It also supplies
 * notification text and the intent a notification opens, relaunches MainActivity with a flag on
 * connection conflict or account removal, and creates the model and a notifier that applies group
 * and time-of-day mute settings. Activities register through pushActivity and popActivity, and
 * that list decides whether new messages notify here.
 */
package com.garvalio.shoppingchat.init;

import android.app.Activity;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.EasyUtils;
import com.garvalio.applib.controller.HXSDKHelper;
import com.garvalio.applib.model.HXNotifier;
import com.garvalio.applib.model.HXSDKModel;
import com.garvalio.shoppingchat.Constant;
import com.garvalio.shoppingchat.activity.ChatActivity;
import com.garvalio.shoppingchat.activity.MainActivity;
import com.garvalio.shoppingchat.bean.User;
import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Demo UI HX SDK helper class which subclass HXSDKHelper
 */
public class DemoHXSDKHelper extends HXSDKHelper {

    private static final String TAG = "DemoHXSDKHelper";

    /**
     * contact list in cache
     */
    private Map<String, User> contactList;


    /**
     * EMEventListener
     */
    protected EMEventListener eventListener = null;

    /**
     * Registered activities, newest first; new-message notification and the updateMessageList
     * broadcast happen only while this list is empty.
     */
    private List<Activity> activityList = new ArrayList<Activity>();

    public void pushActivity(Activity activity) {
        // Duplicates are skipped, so a single popActivity call removes an activity however often
        // it was pushed.
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 初始化环信SDK
     */
    @Override
    protected void initHXOptions() {
        super.initHXOptions();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Called after the base listeners are set up, adding the app's message event listener on
        // top of them.
        initEventListener();
    }

    protected void initEventListener() {
        eventListener = new EMEventListener() {

            @Override
            public void onEvent(EMNotifierEvent event) {
                EMMessage message = null;
                switch (event.getEvent()) {
                    case EventNewMessage:
                        message = (EMMessage) event.getData();
                        EMLog.d(TAG, "receive the event : "
                                + event.getEvent() + ",id : " + message.getMsgId());
                        // Missing attributes default to empty strings, so a group message without
                        // them blanks those values on the sender's earlier messages.
                        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                            // 同步该发送者在群会话中已收消息的昵称、头像和状态
                            String toChatUsername = message.getTo();
                            String shoppingState = message.getStringAttribute("myShoppingState", "");
                            String nickname = message.getStringAttribute("myNickname", "");
                            String head = message.getStringAttribute("myHeadPic", "");
                            EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
                            for (EMMessage m : conversation.getAllMessages()) {
                                // Only messages received from the same sender match; sent messages
                                // and other members' messages are untouched.
                                if (m.direct == EMMessage.Direct.RECEIVE && m.getFrom().equals(message.getFrom())) {
                                    m.setAttribute("myShoppingState", shoppingState);
                                    m.setAttribute("myNickname", nickname);
                                    m.setAttribute("myHeadPic", head);
                                    // Each match is persisted on its own, so the work grows with
                                    // the number of earlier messages from that sender.
                                    EMChatManager.getInstance().updateMessageBody(m);
                                }
                            }
                        }
                        // With no registered activity, the helper notifies and broadcasts itself.
                        if (activityList.size() <= 0) {
                            HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                            Intent intent = new Intent();
                            intent.setAction("updateMessageList");
                            appContext.sendBroadcast(intent);
                        }
                        break;
                    case EventNewCMDMessage:
                        EMMessage cmd = (EMMessage) event.getData();
                        EMLog.d(TAG, "receive the event : "
                                + event.getEvent() + ",id : " + cmd.getMsgId());
                        EMLog.d(TAG, "收到透传消息");
                        //获取消息body
                        CmdMessageBody cmdMsgBody = (CmdMessageBody) cmd.getBody();
                        String action = cmdMsgBody.action;//获取自定义action
                        // updateFriendList goes out for every command message, whatever its
                        // action.
                        Intent intent = new Intent();
                        intent.setAction("updateFriendList");
                        appContext.sendBroadcast(intent);
                        // For the "balck" action the sender's conversation is deleted, an open
                        // chat screen is finished and the main screen is refreshed; each screen is
                        // touched only if its static reference is set.
                        if (action.equals("balck")) {
                            //删除此会话
                            String username = cmd.getFrom();
                            EMChatManager.getInstance().deleteConversation(username);
                            if (ChatActivity.chatActivity != null) {
                                ChatActivity.chatActivity.finish();
                            }
                            if (MainActivity.mainActivity != null) {
                                MainActivity.mainActivity.refreshUI();
                            }
                        }
                        EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action, cmd.toString()));
                        break;
                    default:
                        break;
                }

            }
        };
        EMChatManager.getInstance().registerEventListener(eventListener);
    }


    /**
     * 自定义通知栏提示内容
     */
    @Override
    protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
        //可以覆盖默认的设置
        return new HXNotifier.HXNotificationInfoProvider() {
            @Override
            public String getTitle(EMMessage message) {
                return null;
            }

            @Override
            public int getSmallIcon(EMMessage message) {
                return 0;
            }

            @Override
            public String getDisplayedText(EMMessage message) {
                // 设置状态栏的消息提示，可以根据message的类型做相应提示
                String ticker = CommonTool.getMessageDigest(message, appContext);
                // In text messages each bracketed run of two or three characters is replaced, e.g.
                // "hi [ab]" becomes "hi [表情]", while "[abcd]" is kept.
                if (message.getType() == EMMessage.Type.TXT) {
                    ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                }
                String userId = message.getFrom();
                String userName = "";
                // Single chats take the sender's myNickname attribute and every other chat type
                // takes groupName. If reading throws, the exception is logged and the name stays
                // empty.
                try {
                    EMMessage.ChatType type = message.getChatType();
                    if (type == EMMessage.ChatType.Chat) {
                        userName = message.getStringAttribute("myNickname");
                    } else {
                        userName = message.getStringAttribute("groupName");
                    }

                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
                // Falls back to the sender id, so with no name the text reads e.g. "u123: hello".
                if (userName == null || userName.equals("")) {
                    userName = userId;
                }
                return userName + ": " + ticker;
            }

            @Override
            public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                return null;
            }

            @Override
            public Intent getLaunchIntent(EMMessage message) {
                // 设置点击通知栏跳转事件
                Intent intent = new Intent(appContext, ChatActivity.class);
                EMMessage.ChatType chatType = message.getChatType();
                // Single chats carry the sender id, nickname and head picture to ChatActivity;
                // group chats carry only the group id.
                if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                    String userId = "";
                    String userName = "";
                    String userHeadPic = "";
                    try {
                        userName = message.getStringAttribute("myNickname");
                        userHeadPic = message.getStringAttribute("myHeadPic");
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                    userId = message.getFrom();
                    intent.putExtra("userId", userId);
                    intent.putExtra("chatType", Constant.CHATTYPE_SINGLE);
                    intent.putExtra("otherNickname", userName);
                    intent.putExtra("otherHeadPic", userHeadPic);
                } else { // 群聊信息
                    // message.getTo()为群聊id
                    intent.putExtra("goupId", message.getTo());
                    intent.putExtra("chatType", Constant.CHATTYPE_GROUP);
                }
                // isChange is set for both chat types.
                intent.putExtra("isChange", true);
                return intent;
            }
        };
    }


    @Override
    protected void onConnectionConflict() {
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
        // not an activity.
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("conflict", true);
        appContext.startActivity(intent);
    }

    @Override
    protected void onCurrentAccountRemoved() {
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("account_removed", true);
        appContext.startActivity(intent);
    }

    @Override
    protected HXSDKModel createModel() {
        return new DemoHXSDKModel(appContext);
    }

    @Override
    public HXNotifier createNotifier() {
        return new HXNotifier() {
            public synchronized void onNewMsg(final EMMessage message) {

                // Silent messages return before any mute setting is read, so they neither notify
                // nor vibrate.
                if (EMChatManager.getInstance().isSlientMessage(message)) {
                    return;
                }
                boolean notificationFlag = true;
                HXSDKModel model = HXSDKHelper.getInstance().getModel();
                List<String> ignoreGroup = model.getSettingMsgIgnoreGroup();
                // A group message whose group id is in the ignore list is muted.
                if (message.getChatType() == EMMessage.ChatType.GroupChat && ignoreGroup.contains(message.getTo())) {
                    notificationFlag = false;
                }
                // With muting on, the time value decides: "all" and an empty value always mute,
                // "day" mutes while CommonTool.isDay() is true, "night" while it is false, and any
                // other value keeps the flag.
                if (model.getSettingMsgIgnore()) {
                    String time = model.getSettingMsgIgnoreTime();
                    if (time.equals("all")) {
                        notificationFlag = false;
                    } else if (time.equals("day") && CommonTool.isDay()) {
                        notificationFlag = false;
                    } else if (time.equals("night") && !CommonTool.isDay()) {
                        notificationFlag = false;
                    } else if (time.equals("")) {
                        notificationFlag = false;
                    }
                }
                // sendNotification gets true in the foreground and false in the background;
                // vibration and tone follow in both cases.
                if (notificationFlag) {
                    // 判断app是否在后台
                    if (!EasyUtils.isAppRunningForeground(appContext)) {
                        EMLog.d(TAG, "app is running in backgroud");
                        sendNotification(message, false);
                    } else {
                        sendNotification(message, true);
                    }
                    viberateAndPlayTone(message);
                }

            }
        };
    }

    @Override
    public DemoHXSDKModel getModel() {
        // Narrows the return type by casting the base model field.
        return (DemoHXSDKModel) hxModel;
    }


    @Override
    public void logout(final EMCallBack callback) {
        // Any running call is ended first; a failure there is only logged, so logout still goes
        // ahead.
        endCall();
        // Wraps the caller's callback so null is allowed, forwarding each event unchanged.
        super.logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }

        });
    }

    void endCall() {
        try {
            EMChatManager.getInstance().endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
