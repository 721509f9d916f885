/*
 * Base for the app's activities. onCreate registers the activity with the application, locks
 * portrait, then runs the initView, initData and initEvent hooks in that order. getServer signs a
 * parameter map and posts it asynchronously; both callbacks lead into processResult, which hides
 * the dialog, ends any pull-to-refresh, and dispatches to processSuccessResult, processNoAddGroup,
 * an error toast, processFailResult or processNoDataResult. The method field, set by addGroup,
 * selects the group-join branches. onResume and onPause report page timing to MobclickAgent.
 */
package com.garvalio.shoppingchat.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garvalio.shoppingchat.Constant;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.garvalio.shoppingchat.tool.HttpTool;
import com.garvalio.shoppingchat.tool.MD5Tool;
import com.garvalio.shoppingchat.widget.MyToast;
import com.garvalio.shoppingchat.widget.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 父类
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Appended to the SHA-1 of the random token before MD5 hashing in getServer; the result is
	 * sent as the signature parameter.
	 */
	protected String authKey = "AUTH_KEY_PLACEHOLDER";
	protected ImageView iv_left, iv_right, iv_messages, iv_unread, iv_search, iv_collect;
	protected TextView tv_left, tv_title, tv_right, tv_search;
	protected EditText et_hidden, et_search;
	protected LinearLayout ll_left, ll_search, ll_collect;
	protected RelativeLayout rl_messages;
	/**
	 * Distinct from getServer's method argument, which only picks the dialog text; this field is
	 * what processResult and processSuccessResult compare with "addGroup".
	 */
	protected String method = "";
	protected String goupId = "";
	protected Button bt_buy;
	public ProgressDialog progressDialog;
	protected int pageNum = 1;
	protected int pageSize = 10;
	/**
	 * When false, getServer shows no dialog and processResult does not try to hide one.
	 */
	protected boolean dialogFlag = true;// 加载动画
	/**
	 * "head" or "foot" tells processResult which fv_pull indicator to end; any other value ends
	 * neither.
	 */
	protected String refreshing = "";
	protected PullToRefreshView fv_pull;
	protected View empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入程序栈
		MyApplication.instance.addActivity(this);
		// 设置屏幕方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// initView inflates the layout and finds the views that initEvent then attaches listeners
		// to, so this order must hold.
		initView();
		initData();
		initEvent();
	}

	protected void initView() {
	}

	protected void initData() {
	}

	protected void initEvent() {
	}

	/**
	 * A null map is replaced by a new one; otherwise the caller's map is changed in place by
	 * adding token, signature and, when isUser is true, userId.
	 */
	public void getServer(String url, Map<String, String> map, boolean isUser, String method) {
		if (null == map) {
			map = new HashMap<String, String>();
		}
		String token = CommonTool.getRandom();
		// With a token t and no user, signature = MD5(SHA1(t) + authKey); for a user request it
		// becomes MD5(that + userId).
		String signature = MD5Tool.Md5(MD5Tool.sha1(token) + authKey);
		if (isUser) {
			String userId = MyApplication.getInstance().getCurrentUserId();
			signature = MD5Tool.Md5(signature + userId);
			map.put("userId", userId);
		}
		map.put("token", token);
		map.put("signature", signature);
		System.out.println(map.keySet());
		RequestParams params = new RequestParams(map);
		// The dialog opens before the post so it covers the whole request; processResult hides it
		// on either callback.
		if (dialogFlag)
			showProgressDialog(method, "");
		HttpTool.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset.
				String res = new String(responseBody);
				System.out.println(res);
				processResult(res, true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any failure, including a non-2xx status, reaches processResult with flag false
				// and the body discarded.
				processResult(null, false);
			}
		});
	}

	/**
	 * The dialog is created once and reused; a call while it is showing does nothing. Method "get"
	 * or "upload" replaces message with a resource string, and any other method keeps the passed
	 * message, which getServer passes as "".
	 */
	protected void showProgressDialog(String method, String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		if (!progressDialog.isShowing()) {
			if (method.equals("get")) {
				message = getStringResource(R.string.get);
			} else if (method.equals("upload")) {
				message = getStringResource(R.string.upload);
			}
			progressDialog.setMessage(message);
			// Touching outside does not close it, so it stays until hideProgressDialog runs.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	protected void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}
	}

	/**
	 * flag false gives an httpError toast and processFailResult. A non-empty body with status "1"
	 * goes to processSuccessResult, and status "2" while method is "addGroup" goes to
	 * processNoAddGroup. Any other status toasts the decoded info text or getDataError. A null or
	 * empty body gives an httpNoData toast and processNoDataResult. For example,
	 * {"status":"0","info":"a%20b"} toasts "a b".
	 */
	protected void processResult(String res, boolean flag) {
		if (dialogFlag) {
			hideProgressDialog();
		}
		if (null != fv_pull) {
			if (refreshing.equals("head")) {
				fv_pull.onHeaderRefreshComplete();
			} else if (refreshing.equals("foot")) {
				fv_pull.onFooterRefreshComplete();
			}
		}
		if (!flag) {
			showShortToast(getStringResource(R.string.httpError));
			processFailResult();
		} else if (null != res && !"".equals(res)) {
			JSONObject object = CommonTool.parseFromJson(res);

			String status = CommonTool.getJsonString(object, "status");
			if (status != null && status.equals("1")) {
				processSuccessResult(res);
			} else if (method.equals("addGroup") && status != null && status.equals("2")) {
				processNoAddGroup(res);
			} else {
				String errorMessage = CommonTool.getJsonString(object, "info");

				if (errorMessage != null && !errorMessage.equals("")) {
					errorMessage = URLDecoder.decode(errorMessage);
					showShortToast(errorMessage);
				} else {
					showShortToast(getStringResource(R.string.getDataError));
				}
			}
		} else {
			showShortToast(getStringResource(R.string.httpNoData));
			processNoDataResult();
		}
	}

	/**
	 * 提示输入
	 */
	protected void toastNotNull(String name) {
		MyToast.showToast(this, name + "不能为空!");
	}

	/**
	 * SHOW SMALL TOAST
	 */
	protected void showShortToast(String message) {
		MyToast.showToast(this, message);
	}

	/**
	 * show large toast
	 */
	protected void showLongToast(String message) {
		MyToast.showLongToast(this, message);
	}

	protected String getStringResource(Integer StringId) {
		return getResources().getString(StringId);
	}

	/**
	 * 访问错误处理
	 */
	protected void processFailResult() {
	}

	/**
	 * 无返回数据处理
	 */
	protected void processNoDataResult() {
	}

	/**
	 * 成功请求
	 */
	protected void processSuccessResult(String res) {
		// Subclasses that override this and still need the group-join flow must call super.
		if (method.equals("addGroup")) {
			// Reads data.goupId from the reply, refreshes EMGroupManager's groups, broadcasts
			// updateFriendList, then opens ChatActivity as a group chat with isFirst true.
			goupId = CommonTool.getJsonString(CommonTool.getJsonObj(CommonTool.parseFromJson(res), "data"), "goupId");
			EMGroupManager.getInstance().getAllGroups();
			Intent bIntent = new Intent();
			bIntent.setAction("updateFriendList");
			sendBroadcast(bIntent);
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chatType", Constant.CHATTYPE_GROUP);
			intent.putExtra("goupId", goupId);
			intent.putExtra("isFirst", true);
			startActivity(intent);
		}
	}

	/**
	 * Reached on status "2": same chat launch as success, but without refreshing groups and
	 * without isFirst.
	 */
	protected void processNoAddGroup(String res) {
		goupId = CommonTool.getJsonString(CommonTool.getJsonObj(CommonTool.parseFromJson(res), "data"), "goupId");
		Intent bIntent = new Intent();
		bIntent.setAction("updateFriendList");
		sendBroadcast(bIntent);
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("chatType", Constant.CHATTYPE_GROUP);
		intent.putExtra("goupId", goupId);
		startActivity(intent);
	}

	/**
	 * 数据为空处理
	 */
	protected void processSuccessButNoData(JSONObject object) {
		// Reads the "errormessage" key, unlike processResult, which reads "info".
		String errorMessage = CommonTool.getJsonString(object, "errormessage");
		if (null != errorMessage && !errorMessage.equals("")) {
			// 返回错误提示
			errorMessage = URLDecoder.decode(errorMessage);
			showShortToast(errorMessage);
		} else {
			showShortToast(getStringResource(R.string.getDataError));
		}
	}

	@Override
	protected void onPause() {
		// Every activity reports under the same page name, so page timing is not split per screen.
		MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the activity's window when the activity is
		// destroyed during a request.
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Each lookup returns null when the current layout lacks that view, so callers touch only the
	 * ones their layout holds.
	 */
	protected void initTitle() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
		et_hidden = (EditText) findViewById(R.id.et_hidden);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_search = (TextView) findViewById(R.id.tv_search);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		rl_messages = (RelativeLayout) findViewById(R.id.rl_messages);
		iv_messages = (ImageView) findViewById(R.id.iv_messages);
		iv_unread = (ImageView) findViewById(R.id.iv_unread);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		bt_buy = (Button) findViewById(R.id.bt_buy);
	}

	/**
	 * Sets method first so the reply is routed into the group branches, then posts goodId,
	 * fenleiId and goodUrl as a signed user request with the "get" dialog text.
	 */
	public void addGroup(String goodsId, String typeId, String goodsUrl) {
		method = "addGroup";
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodId", goodsId);
		map.put("fenleiId", typeId);
		map.put("goodUrl", goodsUrl);
		getServer("http://app.shop.example/index.php/Member/Group/joinGroup", map, true, "get");
	}
}
