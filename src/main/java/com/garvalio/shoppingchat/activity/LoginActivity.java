/*
 * Logs a user in by mobile number and password against the shop server, then into the Easemob chat
 * service with the returned userId and the same password. Chat login results arrive through
 * callbacks and are turned into handler messages. Success saves the profile to preferences,
 * broadcasts "loginResult" and closes the screen. LOGIN_FAIL and GET_DATA_FAIL hide the dialog and
 * show an error, and GET_DATA_FAIL also logs out of chat.
 */
package com.garvalio.shoppingchat.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	// 全局变量
	public String userId;
	/**
	 * userName and userPsd are filled from the edit texts on click, and userId, nickname and
	 * headPic from the server reply; the chat callback and the handler then read them.
	 */
	public String userName;
	public String userPsd;
	public String nickname;
	public String headPic;

	// ui控件
	private EditText et_user;
	private EditText et_pasd;
	private Button bt_login;
	private ImageView iv_back;
	private TextView tv_forgetPsd;
	private TextView tv_quickRegist;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private final int LOGIN_SUCCESS = 1; // 登录成功
	private final int LOGIN_FAIL = 2; // 登录失败
	/**
	 * GET_DATA_FAIL means the chat login worked but loading user data afterwards threw.
	 */
	private final int GET_DATA_FAIL = 3; // 获取参数失败

	@Override
	protected void initView() {
		preferences = getSharedPreferences("shoppingChat", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_login);
		
		et_user = (EditText) findViewById(R.id.login_et_user);
		et_pasd = (EditText) findViewById(R.id.login_et_userPassword);
		iv_back = (ImageView) findViewById(R.id.login_iv_Back);
		bt_login = (Button) findViewById(R.id.login_bt_login);
		tv_forgetPsd = (TextView) findViewById(R.id.login_forgetPassword);
		tv_quickRegist = (TextView) findViewById(R.id.login_quickRegister);
	}

	@Override
	protected void initEvent() {
		iv_back.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		tv_forgetPsd.setOnClickListener(this);
		tv_quickRegist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_iv_Back: // 返回按钮，关闭当前Activity
			finish();
			break;

		case R.id.login_bt_login: // 登录按钮
			userName = et_user.getText().toString();
			userPsd = et_pasd.getText().toString();

			// Only fields that are exactly empty are rejected; input made only of spaces is sent
			// as typed.
			if (!userName.equals("") && !userPsd.equals("")) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", userName);
				params.put("password", userPsd);
				params.put("channelId", MyApplication.getInstance().getChannelId());
				getServer("https://app.shop.example/index.php/Home/login/index", params, false, "upload");
			} else {
				showShortToast(getStringResource(R.string.login_empty));
			}
			break;

		case R.id.login_forgetPassword: // 忘记密码
			Intent intent = new Intent(LoginActivity.this,
					ForgetPasswordActivity.class);
			startActivity(intent);
			// Both forgot-password and register finish this screen after starting the next one, so
			// going back does not return here.
			finish();
			break;

		case R.id.login_quickRegister: // 快速注册
			Intent intent1 = new Intent(LoginActivity.this,
					QuickRegisterActivity.class);
			startActivity(intent1);
			finish();
			break;
		}
	}

	@Override
	protected void processSuccessResult(String res) {
		// Any exception thrown while parsing the reply or starting the chat login is reported as
		// LOGIN_FAIL.
		try {
			JSONObject object = CommonTool.parseFromJson(res);
			JSONObject data = CommonTool.getJsonObj(object, "data");
			userId = CommonTool.getJsonString(data, "userId");
			nickname = CommonTool.getJsonString(data, "realName");
			headPic = CommonTool.getJsonString(data, "logo");
			
			showProgressDialog("", getStringResource(R.string.logining));
			// The chat account is named by the server's userId, not the typed mobile number, and
			// uses the typed password.
			EMChatManager.getInstance().login(userId, userPsd,
					new EMCallBack() {

						@Override
						public void onSuccess() {
							MyApplication.getInstance().setUserName(userId);
							MyApplication.getInstance().setPassword(userPsd);
							try {
								EMChatManager.getInstance()
										.updateCurrentUserNick(nickname);
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();
								processContactsAndGroups();
								// Sent only after groups, conversations and the blacklist have
								// loaded; an exception returns early with GET_DATA_FAIL, whose
								// handler hides the dialog instead.
								handler.sendEmptyMessage(LOGIN_SUCCESS);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(GET_DATA_FAIL);
								return;
							}
							// Guarded because the LOGIN_SUCCESS handler finishes the activity,
							// possibly before this line runs.
							if (!isFinishing())
								hideProgressDialog();
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String message) {
							handler.sendEmptyMessage(LOGIN_FAIL);
						}
					});
		} catch (Exception e) {
			handler.sendEmptyMessage(LOGIN_FAIL);
		}
	}

	/**
	 * Keeps UI and preference work out of the chat callbacks, which only send message codes.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS: // 登陆成功
				showShortToast(getStringResource(R.string.login_success));

				editor = preferences.edit();
				editor.putString("username", userName);
				editor.putString("userId", userId);
				editor.putString("nickname", nickname);
				editor.putString("headPic", headPic);
				// Both flags are reset to true on every successful login.
				editor.putBoolean("firstMessage", true);
				editor.putBoolean("firstFriend", true);
				editor.commit();

				// Listeners for the "loginResult" action get login=success before this screen
				// closes.
				Intent loginResult = new Intent(); // 发送广播接收登录结果
				loginResult.setAction("loginResult");
				loginResult.putExtra("login", "success");
				sendBroadcast(loginResult);
				finish();
				break;
			case LOGIN_FAIL: // 登陆失败
				hideProgressDialog();
				showShortToast(getStringResource(R.string.login_fail));
				break;

			case GET_DATA_FAIL: // 获取参数失败
				hideProgressDialog();
				// Logs out of chat with a null callback, since the chat login itself had
				// succeeded.
				MyApplication.getInstance().logout(null);
				showShortToast(getStringResource(R.string.login_failure_failed));
				break;
			}
		};
	};

	/**
	 * Fetches the blacklist from the chat server and stores it locally; an EaseMobException here
	 * reaches onSuccess, which reports GET_DATA_FAIL.
	 */
	private void processContactsAndGroups() throws EaseMobException {
		List<String> blackList = EMContactManager.getInstance()
				.getBlackListUsernamesFromServer();
		EMContactManager.getInstance().saveBlackList(blackList);
	}

}
