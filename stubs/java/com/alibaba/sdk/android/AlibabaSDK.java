// Stand-in for the trade SDK's entry point (com.alibaba.sdk.android.AlibabaSDK): no shop, payment or web view
// exists here, so its one service, ItemService, answers every trade at once: unpaid (cancelled).
package com.alibaba.sdk.android;

import android.app.Activity;

import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.Map;

public class AlibabaSDK {

	public static <T> T getService(Class<T> type) {
		if (type == ItemService.class) {
			return type.cast(new LocalItemService());
		}
		return null;
	}

	private static class LocalItemService implements ItemService {
		@Override
		public void showTaokeItemDetailByItemId(Activity activity, TradeProcessCallback callback,
				TaeWebViewUiSettings settings, long itemId, int type, Map<String, String> params,
				TaokeParams taokeParams) {
			callback.onFailure(ResultCode.USER_CANCEL.code, ResultCode.USER_CANCEL.message);
		}
	}
}
