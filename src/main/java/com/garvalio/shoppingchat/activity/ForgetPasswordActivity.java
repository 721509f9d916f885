/*
 * Resets a forgotten password in two steps: a code request for a valid phone number, which also
 * starts a 60-second resend countdown, and a confirm step that validates all four fields and posts
 * them to the password endpoint. The class's own method field, set to "getCode" or "register" on
 * each click, tells processSuccessResult which response it is handling. For the reset response it
 * reads userId and posts NEWPWD_SUCCESS to handler, which writes username and userId to the
 * "shoppingChat" preferences, shows a toast, opens LoginActivity and finishes. preferences is
 * obtained in initView, so handler depends on it having run.
 */
package com.garvalio.shoppingchat.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.garvalio.shoppingchat.tool.RegularTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码界面
 * 
 */

public class ForgetPasswordActivity extends BaseActivity implements
		OnClickListener {
	private EditText et_phone, et_newPasd, et_confirmPasd, et_code;
	private String phoneNum, userCode, newPasd, confirmPasd, userId;
	private Button bt_code, bt_confirm;
	private boolean flag;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * This private field hides any inherited field of the same name inside this class, so every
	 * read of method here, including processSuccessResult, sees this value.
	 */
	private String method = "getCode";
	private final int NEWPWD_SUCCESS = 1;
	private String code;
	/**
	 * Counts down 60 s in 1 s steps, showing the remaining seconds followed by the code_time
	 * string, and restores the recode label and clickability on finish.
	 */
	private CountDownTimer time = new CountDownTimer(60000, 1000) {
		public void onTick(long millisUntilFinished) {
			bt_code.setClickable(false);

			bt_code.setText(millisUntilFinished / 1000
					+ getStringResource(R.string.code_time));
		}

		@Override
		public void onFinish() {
			bt_code.setText(getStringResource(R.string.recode));
			bt_code.setClickable(true);
		}
	};

	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NEWPWD_SUCCESS:
				// Runs on the handler's thread after a successful reset and saves the phone number
				// as username with the returned userId before going to login.
				editor = preferences.edit();
				editor.putString("username", phoneNum);
				editor.putString("userId", userId);
				editor.commit();
				showShortToast(getStringResource(R.string.newPsd_success));
				startActivity(new Intent(ForgetPasswordActivity.this,
						LoginActivity.class));
				finish();
				break;
			}
		}

	};

	@Override
	protected void initView() {
		// The preferences file is opened before the layout is set; handler later edits it on
		// success.
		preferences = getSharedPreferences("shoppingChat", MODE_PRIVATE);
		setContentView(R.layout.activity_forgetpasswaord);
		et_phone = (EditText) findViewById(R.id.forget_et_phone);
		et_newPasd = (EditText) findViewById(R.id.forget_et_password);
		et_confirmPasd = (EditText) findViewById(R.id.forget_et_confirmpassword);
		et_code = (EditText) findViewById(R.id.forget_et_code);
		bt_code = (Button) findViewById(R.id.forget_bt_code);
		bt_confirm = (Button) findViewById(R.id.forget_bt_confirm);

		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_forgetPsd));
	}

	@Override
	protected void initEvent() {
		ll_left.setOnClickListener(this);
		bt_code.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// These values are read again in onClick and getCode at click time, so these startup reads
		// only give the fields their initial values.
		phoneNum = et_phone.getText().toString();
		userCode = et_code.getText().toString();
		newPasd = et_newPasd.getText().toString();
		confirmPasd = et_confirmPasd.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.forget_bt_code:
			method = "getCode";
			getCode();
			break;
		case R.id.forget_bt_confirm:
			method = "register";
			phoneNum = et_phone.getText().toString();
			userCode = et_code.getText().toString();
			newPasd = et_newPasd.getText().toString();
			confirmPasd = et_confirmPasd.getText().toString();
			// All four fields must be non-empty before any format check runs.
			if (phoneNum.equals("") || newPasd.equals("")
					|| userCode.equals("") || confirmPasd.equals("")) {
				showShortToast(getStringResource(R.string.data_Empty));
				return;
			}

			flag = RegularTool.isPhoneNumberValid(phoneNum);
			if (!flag) {
				showShortToast(getStringResource(R.string.code_phoneNum));
				return;
			}
			// checking returns 1 on a mismatch; the password must be 6 to 20 ASCII letters or
			// digits, so "abc12" is rejected and "abc123" is accepted.
			if (checking(newPasd, "^[a-zA-Z0-9]{6,20}$") == 1) {
				showShortToast(getStringResource(R.string.userPsd_error));
				return;
			}
			// The confirmation is compared only after the new password has passed the format
			// check.
			if (!confirmPasd.equals(newPasd)) {
				showShortToast(getStringResource(R.string.confirmPasd_error));
				return;
			}

			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", phoneNum);
			map.put("code", userCode);
			map.put("password", newPasd);
			map.put("repwd", confirmPasd);
			getServer("https://app.shop.example/index.php/Home/login/findPwd", map, false, "upload");

			break;
		}
	}

	@Override
	protected void processSuccessResult(String res) {
		// For a code request the value at data.code is stored in the code field; nothing else
		// happens here.
		if (method.equals("getCode")) {
			JSONObject object = CommonTool.parseFromJson(res);
			JSONObject jsonObj = CommonTool.getJsonObj(object, "data");
			code = CommonTool.getJsonString(jsonObj, "code");
		}

		if (method.equals("register")) {
			JSONObject object = CommonTool.parseFromJson(res);
			JSONObject jsonObj = CommonTool.getJsonObj(object, "data");
			userId = CommonTool.getJsonString(jsonObj, "userId");
			// The success steps run through handler instead of directly in this method.
			handler.sendEmptyMessage(NEWPWD_SUCCESS);
		}
	}

	public void getCode() {
		phoneNum = et_phone.getText().toString();
		flag = RegularTool.isPhoneNumberValid(phoneNum);
		// An empty or badly formatted number gets the same toast and no request is sent.
		if (phoneNum == null || phoneNum.equals("") || flag == false)
			showShortToast(getStringResource(R.string.code_phoneNum));
		else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", phoneNum);
			getServer("http://app.shop.example/index.php/Home/Register/sendCode", map, false, "get");
			// The countdown starts as soon as the request is issued, without waiting for
			// processSuccessResult.
			time.start();
		}
	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Returns 0 when the whole string matches regex, since String.matches anchors the pattern to
	 * the full input, and 1 otherwise.
	 */
	private int checking(String data, String regex) {
		if (data.matches(regex))
			return 0;
		else
			return 1;
	}

}
