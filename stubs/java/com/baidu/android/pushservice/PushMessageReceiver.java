// Stand-in for the push service's receiver base (com.baidu.android.pushservice.PushMessageReceiver): it turns the
// service's broadcasts into callbacks: action RECEIVE with method "method_bind" (extras error_code, app_id, user_id,
// channel_id, request_id) calls onBind; action MESSAGE (extras "message_string", "custom_content_string") calls onMessage.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	static final String EXTRA_METHOD = "method";
	static final String METHOD_BIND = "method_bind";
	static final String EXTRA_ERROR_CODE = "error_code";
	static final String EXTRA_APP_ID = "app_id";
	static final String EXTRA_USER_ID = "user_id";
	static final String EXTRA_CHANNEL_ID = "channel_id";
	static final String EXTRA_REQUEST_ID = "request_id";
	static final String EXTRA_MESSAGE = "message_string";
	static final String EXTRA_CUSTOM_CONTENT = "custom_content_string";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// In this stub only the bind method of the RECEIVE action and the MESSAGE action reach a
		// callback; other methods are dropped, whereas the real base class also calls back for
		// unbinding and tags.
		if (ACTION_RECEIVE.equals(action)) {
			if (METHOD_BIND.equals(intent.getStringExtra(EXTRA_METHOD))) {
				onBind(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0),
						intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
						intent.getStringExtra(EXTRA_CHANNEL_ID), intent.getStringExtra(EXTRA_REQUEST_ID));
			}
		} else if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE),
					intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);
}
