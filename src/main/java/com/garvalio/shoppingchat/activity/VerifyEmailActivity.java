/*
 * Collects an email address, checks it locally and sends it to the bindEmail endpoint; on a
 * success reply it shows a toast and closes.
 */
package com.garvalio.shoppingchat.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garvalio.shoppingchat.R;

import java.util.HashMap;
import java.util.Map;

public class VerifyEmailActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText et_email;
	private Button bt_submit;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_verifyemail);
		
		et_email = (EditText) findViewById(R.id.verifyemail_et_email);
		bt_submit = (Button) findViewById(R.id.verifyemail_bt_submit);
		
		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_verifyEmail));
	}
	
	@Override
	protected void initEvent() {
		bt_submit.setOnClickListener(this);
		ll_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verifyemail_bt_submit:
			String email = et_email.getText().toString();
			// Empty input is rejected before the pattern check, with its own message.
			if("".equals(email)){
				showShortToast("输入邮箱号不能为空！");
				return;
			}
			if(!email.matches("^[a-zA-Z0-9]+([\\_|\\-|\\.]?[a-zA-Z0-9])*\\@[a-zA-Z0-9]+([\\_|\\-|\\.]?[a-zA-Z0-9])*\\.[a-zA-Z]{2,3}$")){
				showShortToast("输入电子邮箱格式不正确，请重新输入！");
				return;
			}
			
			Map<String,String> map = new HashMap<String,String>();
			map.put("email", email);
			// An "upload" request with the email as its only field.
			getServer("http://app.mallchat.example/index.php/Member/Index/bindEmail", map, true, "upload");
			
			break;
			
		case R.id.ll_left:
			finish();
			break;
		}
		
	}
	
	@Override
	protected void processSuccessResult(String res) {
		// The base handling runs first, then the toast and finish.
		super.processSuccessResult(res);
		showShortToast("邮箱绑定成功！");
		finish();
	}

}
