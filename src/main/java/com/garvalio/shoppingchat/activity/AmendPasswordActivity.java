/*
 * Collects the old, new and confirmation passwords, checks them locally, and posts them as a
 * signed user request through BaseActivity.getServer. The inherited processResult calls
 * processSuccessResult only when the reply's status is "1", which toasts and closes the screen.
 */
package com.garvalio.shoppingchat.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garvalio.shoppingchat.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class AmendPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_oldPsd, et_newPsd, et_confirmPsd;
	private Button bt_confirm;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_amendpassword);
		et_oldPsd = (EditText) findViewById(R.id.changepsd_et_oldpsd);
		et_newPsd = (EditText) findViewById(R.id.changepsd_et_newpsd);
		et_confirmPsd = (EditText) findViewById(R.id.changepsd_et_confirmPsd);
		bt_confirm = (Button) findViewById(R.id.changepsd_bt_confirm);
		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_amendPsd));
	}

	@Override
	protected void initEvent() {
		ll_left.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.changepsd_bt_confirm:
			// Checks run in order and each failure toasts and breaks out, so only the first
			// problem is reported and no request is sent.
			String oldPsd = et_oldPsd.getText().toString();
			if ("".equals(oldPsd)) {
				showShortToast("输入原始密码不能为空！");
				break;
			}
			String newPsd = et_newPsd.getText().toString();
			if ("".equals(newPsd)) {
				showShortToast("输入新密码不能为空！");
				break;
			} else if (!newPsd.matches("^(\\w){6,20}$")) {
				showShortToast("请输入6~20位字符！");
				break;
			}
			String confirmPsd = et_confirmPsd.getText().toString();
			if (!newPsd.equals(confirmPsd)) {
				showShortToast("两次输入密码不一致，请重新输入！");
				break;
			}
			Map<String, String> map = new HashMap<>();
			map.put("oldpwd", oldPsd);
			map.put("password", newPsd);
			map.put("repwd", confirmPsd);
			// "upload" picks the upload text for the progress dialog; isUser true adds userId to
			// the map and folds it into the signature.
			getServer("https://app.shop.example/index.php/Member/Index/editPwd", map, true, "upload");
			break;
		}
	}

	@Override
	protected void processSuccessResult(String res) {
		super.processSuccessResult(res);
		showShortToast("密码修改成功！");
		finish();
	}
}
