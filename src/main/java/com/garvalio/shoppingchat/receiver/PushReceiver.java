/*
 * Handles push service callbacks. A successful bind stores the channelId in the APP_SP
 * preferences, where MyApplication.getChannelId reads it. Each non-empty message is saved as a
 * Notice, and HomeActivity's unread mark is set when its static reference is non-null.
 */
package com.garvalio.shoppingchat.receiver;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.garvalio.shoppingchat.Constant;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.activity.HomeActivity;
import com.garvalio.shoppingchat.bean.Notice;
import com.garvalio.shoppingchat.bean.NoticeDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接收器：绑定时保存channelId（登录、注册时发给服务器），收到的消息存为系统消息
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		// A non-zero errorCode means the bind failed, so the stored channelId is left as it was.
		if (errorCode == 0) {
			SharedPreferences.Editor editor = context.getSharedPreferences(Constant.APP_SP,
					Context.MODE_PRIVATE).edit();
			editor.putString("channelId", channelId);
			editor.commit();
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		if (message == null || message.length() == 0) {
			return;
		}
		Notice notice = new Notice();
		notice.setTitle(context.getString(R.string.title_sysmessage));
		notice.setContent(message);
		// 通知的消息体是 {"title":..,"description":..}，透传消息是纯文本
		try {
			JSONObject json = new JSONObject(message);
			// For {"title":"Sale","description":"Half price"} the notice gets title "Sale" and
			// content "Half price". Plain text such as "hello" throws here, which keeps the
			// default title with "hello" as the content.
			notice.setTitle(json.optString("title", notice.getTitle()));
			notice.setContent(json.optString("description", ""));
		} catch (JSONException e) {
			// 纯文本
		}
		notice.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
		new NoticeDao(context).save(notice);

		// onReceive运行在主线程
		if (HomeActivity.homeActivity != null) {
			HomeActivity.homeActivity.setMessageUnRead();
		}
	}
}
