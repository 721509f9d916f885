// Stand-in for the trade SDK's entry point (com.alibaba.sdk.android.AlibabaSDK): no shop, payment or web view
// exists here, so its one service, ItemService, answers every trade at once. It answers unpaid (cancelled)
// unless a test's own call to setTradeAnswerForTest chose another answer; nothing in the app calls that.
package com.alibaba.sdk.android;

import android.app.Activity;

import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.Map;

public class AlibabaSDK {

	private static ResultCode answer = ResultCode.USER_CANCEL;

	/** For tests only: the answer the next trades get (ResultCode.SUCCESS means paid). */
	public static void setTradeAnswerForTest(ResultCode code) {
		answer = code == null ? ResultCode.USER_CANCEL : code;
	}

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
			ResultCode result = answer;
			if (result == ResultCode.SUCCESS) {
				callback.onPaySuccess(new TradeResult());
			} else {
				callback.onFailure(result.code, result.message);
			}
		}
	}
}
