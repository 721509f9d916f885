/*
 * Alerts the user to new messages with a single status-bar notification, which each new one
 * replaces, plus vibration and a notification sound. init must be called first: it sets the
 * context and notification manager that the other methods use, and on Android O and later it
 * creates the channel that notifications are posted to. sendNotification takes each field from the
 * optional provider and falls back to a default when the provider is absent or returns null or 0.
 * In the background it also counts senders and messages; reset clears these counts.
 * viberateAndPlayTone reads its settings from the global helper's model and throttles repeated
 * alerts.
 */
package com.garvalio.applib.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.garvalio.applib.controller.HXSDKHelper;

import java.util.HashSet;

/**
 * 新消息提醒：通知栏通知、声音和震动；onNewMsg由子类给出
 */
public abstract class HXNotifier {

    private static final String TAG = "notify";
    /**
     * The same ID is used when init creates the channel and when builders are made on Android O
     * and later, so the two must match.
     */
    private static final String CHANNEL_ID = "new_message";

    /** 新消息通知的ID，新通知替换旧通知 */
    protected static final int NOTIFY_ID = 341;

    protected Context appContext;
    protected NotificationManager notificationManager;
    protected HXNotificationInfoProvider notificationInfoProvider;
    /**
     * Distinct sender IDs since the last reset; a set, so repeated messages from one sender count
     * once.
     */
    protected HashSet<String> fromUsers = new HashSet<String>();
    /**
     * Background notifications since the last reset, counting every message, including repeats
     * from the same sender.
     */
    protected int notificationNum = 0;
    /**
     * Time in milliseconds of the last sound or vibration. It starts at 0, so the first alert is
     * never throttled.
     */
    protected long lastNotifyTime;
    /**
     * Cached on first use, so later alerts reuse the same Ringtone and can check whether it is
     * still playing.
     */
    protected Ringtone ringtone;

    public void init(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; older versions build notifications without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getAppName(), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * 设置通知栏内容的提供者
     */
    public void setNotificationInfoProvider(HXNotificationInfoProvider provider) {
        notificationInfoProvider = provider;
    }

    /**
     * 清除通知和计数
     */
    public void reset() {
        fromUsers.clear();
        notificationNum = 0;
        // Guards against reset being called before init has set the manager.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFY_ID);
        }
    }

    /**
     * 新消息提醒，由子类决定何时通知
     */
    public abstract void onNewMsg(EMMessage message);

    /**
     * 发送通知栏通知。在后台时累计发送人数和消息数，由getLatestText给出汇总内容。
     */
    public void sendNotification(EMMessage message, boolean isForeground) {
        HXNotificationInfoProvider provider = notificationInfoProvider;
        String text = provider == null ? null : provider.getDisplayedText(message);
        if (text == null) {
            // Default text is the sender ID plus the digest, e.g. "u1: hi" for a text message.
            text = message.getFrom() + ": " + getDigest(message);
        }
        String contentText = text;
        // Foreground messages leave the counters untouched and always show the single-message
        // text.
        if (!isForeground) {
            fromUsers.add(message.getFrom());
            notificationNum++;
            // For example, two background messages from u1 and one from u2 pass fromUsers size 2
            // and notificationNum 3 here.
            String latest = provider == null ? null : provider.getLatestText(message, fromUsers.size(), notificationNum);
            if (latest != null) {
                contentText = latest;
            }
        }
        String title = provider == null ? null : provider.getTitle(message);
        if (title == null) {
            title = getAppName();
        }
        int smallIcon = provider == null ? 0 : provider.getSmallIcon(message);
        // The icon falls back from the provider to the app icon, then to a platform chat icon,
        // because a notification needs a non-zero small icon.
        if (smallIcon == 0) {
            smallIcon = appContext.getApplicationInfo().icon;
        }
        if (smallIcon == 0) {
            smallIcon = android.R.drawable.sym_action_chat;
        }
        Intent intent = provider == null ? null : provider.getLaunchIntent(message);
        if (intent == null) {
            // This can still be null if the package has no launch activity; the notification then
            // has no click action.
            intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        }

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(appContext, CHANNEL_ID) : new Notification.Builder(appContext);
        builder.setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(contentText)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (intent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE exists from API 23, and newer Android versions require a
                // mutability flag on PendingIntents.
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates
            // it with the latest intent's extras.
            builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent, flags));
        }
        // Posting under the same ID replaces any earlier notification instead of stacking a new
        // one.
        notificationManager.notify(NOTIFY_ID, builder.getNotification());
    }

    /**
     * 按设置震动和播放提示音，两次提醒间隔不少于2秒
     */
    public void viberateAndPlayTone(EMMessage message) {
        // Messages the SDK marks as silent get no sound or vibration; a null message skips this
        // check.
        if (message != null && EMChatManager.getInstance().isSlientMessage(message)) {
            return;
        }
        // Needs the global helper to be constructed and initialized; otherwise getInstance or
        // getModel returns null.
        HXSDKModel model = HXSDKHelper.getInstance().getModel();
        if (!model.getSettingMsgNotification()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Alerts within 2000 ms of the last played one are dropped. At 10000 and 11500 ms the
        // second is dropped, lastNotifyTime stays 10000, and an alert at 12100 plays.
        if (now - lastNotifyTime < 2000) {
            return;
        }
        lastNotifyTime = now;
        if (model.getSettingMsgVibrate()) {
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Pattern: wait 0 ms, vibrate 180, pause 80, vibrate 120. Repeat index -1 plays it
                // once.
                vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
            }
        }
        if (model.getSettingMsgSound()) {
            try {
                if (ringtone == null) {
                    ringtone = RingtoneManager.getRingtone(appContext,
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                // Doesn't restart the ringtone while it is still sounding from a previous alert.
                if (ringtone != null && !ringtone.isPlaying()) {
                    ringtone.play();
                }
            } catch (Exception e) {
                // 没有可用的提示音时只震动
                EMLog.e(TAG, "play notification sound failed: " + e.getMessage());
            }
        }
    }

    private String getAppName() {
        PackageManager pm = appContext.getPackageManager();
        // Used as the channel name and as the default notification title.
        return pm.getApplicationLabel(appContext.getApplicationInfo()).toString();
    }

    /**
     * 默认的消息摘要：文字消息为其内容，其它为[新消息]
     */
    private String getDigest(EMMessage message) {
        // Only TXT messages are cast to TextMessageBody; every other type gets the fixed
        // placeholder text.
        if (message.getType() == EMMessage.Type.TXT) {
            return ((TextMessageBody) message.getBody()).getMessage();
        }
        return "[新消息]";
    }

    /**
     * 通知栏内容的提供者，返回null或0使用默认值
     */
    public interface HXNotificationInfoProvider {

        /** 状态栏提示的文字 */
        String getDisplayedText(EMMessage message);

        /** 后台时的汇总内容，如"2个联系人发来5条消息" */
        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        /** 点击通知打开的界面 */
        Intent getLaunchIntent(EMMessage message);
    }
}
