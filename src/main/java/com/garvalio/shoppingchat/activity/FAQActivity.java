/*
 * Shows the static FAQ layout under the shared title bar with a visible back icon; the back area
 * is the only registered listener, and any click reaching onClick closes the screen.
 */
package com.garvalio.shoppingchat.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.garvalio.shoppingchat.R;

/**
 * 常见问题页面
 * 
 */

public class FAQActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_faq);
		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_faq));
	}

	@Override
	protected void initEvent() {
		ll_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
