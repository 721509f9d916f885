// Stand-in for the push service's client (com.baidu.android.pushservice.PushManager): there is no push server, so
// startWork binds on the device itself: it makes the channel id from the api key and the device and hands it to
// the app's push receiver as the service's bind broadcast. Messages come as the service's MESSAGE broadcast
// (see PushMessageReceiver), which a test or a run sends.
package com.baidu.android.pushservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

public class PushManager {

	/** Error code of a bind without an api key. */
	static final int ERROR_NO_API_KEY = 1;

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		bind.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
		bind.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		if (apiKey == null || apiKey.length() == 0) {
			bind.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
		} else {
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
					+ "/" + Build.FINGERPRINT + "/" + context.getPackageName();
			bind.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
			bind.putExtra(PushMessageReceiver.EXTRA_APP_ID, number(apiKey));
			bind.putExtra(PushMessageReceiver.EXTRA_USER_ID, number(device));
			bind.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, number(apiKey + "|" + device));
		}
		// manifest receivers get no implicit broadcasts, so each receiver of the app that takes the action gets its own copy
		bind.setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(bind, 0);
		for (ResolveInfo info : receivers) {
			Intent copy = new Intent(bind);
			copy.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			context.sendBroadcast(copy);
		}
	}

	/** A stable number made from the text. */
	private static String number(String text) {
		UUID hash = UUID.nameUUIDFromBytes(text.getBytes(Charset.forName("UTF-8")));
		return Long.toString(hash.getMostSignificantBits() & Long.MAX_VALUE);
	}
}
