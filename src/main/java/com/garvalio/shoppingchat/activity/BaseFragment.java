/*
 * Fragment counterpart of BaseActivity, with the same signed posting, progress dialog and response
 * dispatch. Here the hooks run from onActivityCreated, initView then initEvent, and initData is
 * not invoked by this class. Toasts, dialogs and intents go through getActivity(), and
 * processResult returns early once the fragment is no longer added. addGroup sends no goodUrl, and
 * the dialog is dismissed in onDestroyView.
 */
package com.garvalio.shoppingchat.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 父类
 */
public class BaseFragment extends Fragment {
	/**
	 * Mixed into each request signature exactly as in BaseActivity.
	 */
	protected String authKey = "AUTH_KEY_PLACEHOLDER";
	protected ImageView iv_left, iv_right, iv_messages, iv_unread, iv_search, iv_collect;
	protected TextView tv_left, tv_title, tv_right, tv_search;
	protected EditText et_hidden, et_search;
	protected LinearLayout ll_left, ll_search;
	protected View title;
	protected RelativeLayout rl_messages;
	/**
	 * Set to "addGroup" by addGroup and compared in processResult and processSuccessResult;
	 * getServer's method argument only picks the dialog text.
	 */
	protected String method = "";
	protected String goupId = "";
	protected Button bt_buy;
	protected View empty;
	protected PullToRefreshView fv_pull;
	protected int pageNum = 1;
	protected int pageSize = 10;
	protected boolean dialogFlag = true;// 加载动画
	protected String refreshing = "";
	/**
	 * Private, so subclasses reach the dialog only through showProgressDialog and
	 * hideProgressDialog.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once the host activity exists, so getActivity() is available when views and
		// listeners are set up.
		initView();
		initEvent();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void initView() {
	}

	protected void initData() {
	}

	protected void initEvent() {
	}

	/**
	 * Builds the signature the same way as the activity: MD5(SHA1(token) + authKey), hashed again
	 * with userId when isUser is true. A null map is replaced, and otherwise the caller's map is
	 * modified.
	 */
	public void getServer(String url, Map<String, String> map, boolean isUser, String method) {
		if (null == map) {
			map = new HashMap<String, String>();
		}
		String token = CommonTool.getRandom();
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
		// Shown before posting and hidden in processResult on both success and failure.
		if (dialogFlag)
			showProgressDialog(method, "");
		HttpTool.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String res = new String(responseBody);
				System.out.println(res);
				processResult(res, true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any failure, including a non-2xx status, is passed on with flag false and no
				// body.
				processResult(null, false);
			}
		});
	}

	/**
	 * Unlike the activity version, this does not disable closing on an outside touch. It is built
	 * on the host activity, so that activity must be attached.
	 */
	protected void showProgressDialog(String method, String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		if (!progressDialog.isShowing()) {
			if (method.equals("get")) {
				message = getStringResource(R.string.get);
			} else if (method.equals("upload")) {
				message = getStringResource(R.string.upload);
			}
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	protected void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}
	}

	protected void processResult(String res, boolean flag) {
		// Callbacks can arrive after the fragment is detached; getResources() and getActivity()
		// would then fail, so nothing is shown or dispatched.
		if (!isAdded()) {
			return;
		}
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
		// Same outcome order as BaseActivity: transport failure, then status "1", then status "2"
		// for addGroup, then the info or getDataError toast, and finally an empty body.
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
			} else {// 返回错误提示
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
		MyToast.showToast(getActivity(), name + "不能为空!");
	}

	/**
	 * SHOW SMALL TOAST
	 */
	protected void showShortToast(String message) {
		MyToast.showToast(getActivity(), message);
	}

	/**
	 * show large toast
	 */
	protected void showLongToast(String message) {
		MyToast.showLongToast(getActivity(), message);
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
		if (method.equals("addGroup")) {
			// Takes goupId from the reply's data object, refreshes groups, notifies friend lists,
			// and opens the group chat with isFirst true.
			goupId = CommonTool.getJsonString(CommonTool.getJsonObj(CommonTool.parseFromJson(res), "data"), "goupId");
			EMGroupManager.getInstance().getAllGroups();
			Intent bIntent = new Intent();
			bIntent.setAction("updateFriendList");
			getActivity().sendBroadcast(bIntent);
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("chatType", Constant.CHATTYPE_GROUP);
			intent.putExtra("goupId", goupId);
			intent.putExtra("isFirst", true);
			startActivity(intent);
		}
	}

	protected void processNoAddGroup(String res) {
		// Opens the chat before broadcasting, the reverse of the activity version, and passes no
		// isFirst.
		goupId = CommonTool.getJsonString(CommonTool.getJsonObj(CommonTool.parseFromJson(res), "data"), "goupId");
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("chatType", Constant.CHATTYPE_GROUP);
		intent.putExtra("goupId", goupId);
		startActivity(intent);
		Intent bIntent = new Intent();
		bIntent.setAction("updateFriendList");
		getActivity().sendBroadcast(bIntent);
	}

	/**
	 * 数据为空处理
	 */
	protected void processSuccessButNoData(JSONObject object) {
		// Shows the decoded "errormessage" text, or getDataError when it is missing or empty.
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
	public void onDestroyView() {
		super.onDestroyView();
		// Runs after the view is torn down so a dialog opened by this fragment does not stay on
		// screen.
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}
	}

	/**
	 * Sends only goodId and fenleiId; setting method first routes the reply into the group
	 * branches.
	 */
	public void addGroup(String goodsId, String typeId) {
		method = "addGroup";
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodId", goodsId);
		map.put("fenleiId", typeId);
		getServer("http://app.shop.example/index.php/Member/Group/joinGroup", map, true, "get");
	}
}
