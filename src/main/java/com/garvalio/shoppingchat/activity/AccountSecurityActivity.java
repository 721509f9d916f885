/*
 * Presents an account-security menu whose three rows each open a separate screen (bound phone,
 * password change, email verification), while the title bar's back control closes this activity.
 * BaseActivity.onCreate calls initView before initEvent, so the rows are found before listeners
 * are attached to them.
 */
package com.garvalio.shoppingchat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.garvalio.shoppingchat.R;

/**
 * 账号安全
 */
public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_boundPhone, ll_changePassword, ll_verifyEmail;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_accountsecurity);
		ll_boundPhone = (LinearLayout) findViewById(R.id.accountSecurity_ll_boundPhone);
		ll_changePassword = (LinearLayout) findViewById(R.id.accountSecurity_ll_changePassword);
		ll_verifyEmail = (LinearLayout) findViewById(R.id.accountSecurity_ll_verifyEmail);
		// initTitle must run after setContentView, because it looks up the shared title views in
		// this layout; iv_left and tv_title stay null until then.
		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_accountSecurity));
	}

	@Override
	protected void initEvent() {
		ll_left.setOnClickListener(this);
		ll_boundPhone.setOnClickListener(this);
		ll_changePassword.setOnClickListener(this);
		ll_verifyEmail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accountSecurity_ll_changePassword:
			startActivity(new Intent(this, AmendPasswordActivity.class));
			break;
		case R.id.accountSecurity_ll_boundPhone:
			startActivity(new Intent(this, BoundPhoneActivity.class));
			break;
		case R.id.accountSecurity_ll_verifyEmail:
			startActivity(new Intent(this, VerifyEmailActivity.class));
			break;
		case R.id.ll_left:
			finish();
			break;
		}
	}
}
