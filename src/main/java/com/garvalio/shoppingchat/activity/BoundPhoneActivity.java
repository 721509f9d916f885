/*
 * Lets the user bind a new phone number to the account, showing the currently stored mobile as
 * already bound. The user first requests a verification code for the entered number, then submits
 * that number together with the code. The isCode flag records which of the two requests was sent
 * last, so processSuccessResult either starts the 60-second resend countdown or sends the user to
 * LoginActivity and closes this screen. The timer is cancelled in onDestroy so its ticks stop
 * touching the button once the screen is gone.
 */
package com.garvalio.shoppingchat.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.tool.RegularTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号
 *
 */

public class BoundPhoneActivity extends BaseActivity implements OnClickListener
{
	private TextView tv_oldPhone;
	private EditText et_newPhone;
	private EditText et_code;
	private Button bt_code, bt_confirm;
	private String userName;
	private String newPhone2;
	
	/**
	 * Runs for 60000 ms in 1000 ms steps; each tick keeps the code button unclickable and shows
	 * the remaining whole seconds, e.g. 42500 ms left gives 42, and onFinish makes the button
	 * clickable again.
	 */
	private CountDownTimer time = new CountDownTimer(60000, 1000)
	{
		public void onTick(long millisUntilFinished)
		{
			bt_code.setClickable(false);
			bt_code.setText(millisUntilFinished / 1000 + "秒后再次获取");
		}

		@Override
		public void onFinish()
		{
			bt_code.setText("重新获取验证码");
			bt_code.setClickable(true);
		}
	};
	/**
	 * True after a code request is issued and false once confirm is pressed; processSuccessResult
	 * uses it to tell which response it is handling.
	 */
	private boolean isCode = false;

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_boundphone);
		tv_oldPhone = (TextView) findViewById(R.id.bound_et_oldPhone);
		et_newPhone = (EditText) findViewById(R.id.bound_et_newPhone);
		et_code = (EditText) findViewById(R.id.bound_et_code);
		bt_code = (Button) findViewById(R.id.bound_bt_code);
		bt_confirm = (Button) findViewById(R.id.bound_bt_confirm);
		
		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_boundPhone));
	}

	@Override
	protected void initEvent()
	{
		ll_left.setOnClickListener(this);
		bt_code.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
	}

	@Override
	protected void initData()
	{
		userName = MyApplication.getInstance().getMobile();
		tv_oldPhone.setText(userName+"（已绑定）");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_left:
			finish();
			break;
		case R.id.bound_bt_code:
			Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
			String newPhone = et_newPhone.getText().toString();
			// The empty check runs before the format check so an empty field gets its own message.
			if ("".equals(newPhone))
			{
				showShortToast("输入手机号不能为空！");
				return;
			}
			boolean isPhone = RegularTool.isPhoneNumberValid(newPhone);
			if (!isPhone)
			{
				showShortToast("输入的手机号格式不正确，请重新输入！");
				return;
			}
			// Set before getServer so the following success result is treated as "code sent" and
			// starts the countdown.
			isCode = true;
			Map<String,String> map = new HashMap<String, String>();
			map.put("mobile", newPhone);
			getServer("http://app.shop.example/index.php/Home/Register/sendCode", map, false, "upload");
			break;
		case R.id.bound_bt_confirm:
			// Cleared at the very start of confirm, before validation, so any later success result
			// is handled as the binding result.
			isCode = false;
			String code = et_code.getText().toString();
			if ("".equals(code))
			{
				showShortToast("验证码不能为空！");
				return;
			}
			// The number is read again from the field at confirm time and validated again,
			// independently of the code request.
			newPhone2 = et_newPhone.getText().toString();
			boolean isPhone2 = RegularTool.isPhoneNumberValid(newPhone2);
			if (!isPhone2)
			{
				showShortToast("输入的手机号格式不正确，请重新输入！");
				return;
			}
			Map<String,String> map2 = new HashMap<String, String>();
			map2.put("mobile", newPhone2);
			map2.put("code", code);
			getServer("http://app.shop.example/index.php/Member/Index/bindMobile", map2, true, "upload");
			break;
		default:
			break;
		}
	}

	@Override
	protected void processSuccessResult(String res)
	{
		if (isCode)
		{
			//验证码已发送
			time.start();
		}
		else
		{
			//手机号绑定成功，重新登录
			showShortToast("手机号绑定成功，请重新登录！");
			Intent intent = new Intent(BoundPhoneActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling before super.onDestroy stops pending ticks that would otherwise keep updating
		// the button.
		time.cancel();
		super.onDestroy();
	}

}
