// Stand-in for the update-check SDK (com.baidu.autoupdatesdk.BDAutoUpdateSDK): there is no update server, so the
// running version is always the newest: cpUpdateCheck answers no update info, uiUpdateAction has nothing to show.
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

	public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
		callback.onCheckUpdateCallback(null, null);
	}

	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		callback.onCheckComplete();
	}
}
