/*
 * Lets the user turn ignoring of message notifications on or off and pick the window the ignoring
 * covers: "day", "night" or "all". initView reads both settings from the HXSDKHelper model and
 * mirrors them as check-mark visibility. onClick writes each change straight back to the model, so
 * there is no separate save step. The isIgnore field carries the on/off state between the two.
 */
package com.garvalio.shoppingchat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvalio.applib.controller.HXSDKHelper;
import com.garvalio.applib.model.HXSDKModel;
import com.garvalio.shoppingchat.R;

public class NoticeTimeActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ll_all, ll_daytime, ll_night, ll_message, ll_notice;
	private ImageView iv_all, iv_daytime, iv_night, iv_message;

	/**
	 * Mirrors the model's message-ignore flag. It is loaded in initView and flipped on each tap of
	 * the message row, which also writes it back to the model.
	 */
	private Boolean isIgnore = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_noticetime);
		iv_all = (ImageView) findViewById(R.id.notice_iv_all);
		iv_daytime = (ImageView) findViewById(R.id.notice_iv_daytime);
		iv_night = (ImageView) findViewById(R.id.notice_iv_night);
		iv_message = (ImageView) findViewById(R.id.notice_iv_message);
		ll_all = (LinearLayout) findViewById(R.id.notice_ll_all);
		ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
		ll_daytime = (LinearLayout) findViewById(R.id.notice_ll_daytime);
		ll_night = (LinearLayout) findViewById(R.id.notice_ll_night);
		ll_message = (LinearLayout) findViewById(R.id.notice_ll_message);
		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_noticeTime));
		HXSDKModel model = HXSDKHelper.getInstance().getModel();
		// When ignoring is on, the time-choice panel is shown and exactly one of the three time
		// check marks is made visible.
		if (model.getSettingMsgIgnore()) {
			isIgnore = true;
			iv_message.setVisibility(View.VISIBLE);
			ll_notice.setVisibility(View.VISIBLE);
			// Only "day" and "night" are matched. Any other stored value, such as "all", falls to
			// the last branch and marks "all".
			if (model.getSettingMsgIgnoreTime().equals("day")) {
				iv_daytime.setVisibility(View.VISIBLE);
				iv_night.setVisibility(View.GONE);
				iv_all.setVisibility(View.GONE);
			} else if (model.getSettingMsgIgnoreTime().equals("night")) {
				iv_daytime.setVisibility(View.GONE);
				iv_night.setVisibility(View.VISIBLE);
				iv_all.setVisibility(View.GONE);
			} else {
				iv_daytime.setVisibility(View.GONE);
				iv_night.setVisibility(View.GONE);
				iv_all.setVisibility(View.VISIBLE);
			}
		} else {
			isIgnore = false;
			iv_message.setVisibility(View.GONE);
			ll_notice.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvent() {
		ll_left.setOnClickListener(this);
		ll_all.setOnClickListener(this);
		ll_daytime.setOnClickListener(this);
		ll_night.setOnClickListener(this);
		ll_message.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggling off only hides the panel. The stored time and the visibility of the time check
		// marks are left as they were, so turning it back on shows the earlier choice again.
		case R.id.notice_ll_message:
			if (isIgnore) {
				isIgnore = false;
				iv_message.setVisibility(View.GONE);
				ll_notice.setVisibility(View.GONE);
			} else {
				isIgnore = true;
				iv_message.setVisibility(View.VISIBLE);
				ll_notice.setVisibility(View.VISIBLE);
			}
			HXSDKHelper.getInstance().getModel().setSettingMsgIgnore(isIgnore);
			break;
		// Each time row shows its own mark, hides the other two and stores the same string that
		// initView compares against.
		case R.id.notice_ll_all:
			iv_daytime.setVisibility(View.GONE);
			iv_night.setVisibility(View.GONE);
			iv_all.setVisibility(View.VISIBLE);
			HXSDKHelper.getInstance().getModel().setSettingMsgIgnoreTime("all");
			break;
		case R.id.notice_ll_daytime:
			iv_daytime.setVisibility(View.VISIBLE);
			iv_night.setVisibility(View.GONE);
			iv_all.setVisibility(View.GONE);
			HXSDKHelper.getInstance().getModel().setSettingMsgIgnoreTime("day");
			break;
		case R.id.notice_ll_night:
			iv_daytime.setVisibility(View.GONE);
			iv_night.setVisibility(View.VISIBLE);
			iv_all.setVisibility(View.GONE);
			HXSDKHelper.getInstance().getModel()
					.setSettingMsgIgnoreTime("night");
			break;
		// ll_left is the back row of the title bar set up by initTitle.
		case R.id.ll_left:
			finish();
			break;
		default:
			break;
		}
	}

}
