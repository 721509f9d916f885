/*
 * Shows and edits the two chat notification switches, sound and vibration. initView reads the
 * saved flags from the HXSDKHelper model and ticks the matching boxes. onCheckedChanged writes
 * each change to the chat SDK's options object, sets that object back on EMChatManager, and stores
 * the flag in the model. The back row finishes the screen, and the notice-time row opens
 * NoticeTimeActivity.
 */
package com.garvalio.shoppingchat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.garvalio.applib.controller.HXSDKHelper;
import com.garvalio.applib.model.HXSDKModel;
import com.garvalio.shoppingchat.R;

public class SetMessageActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	private CheckBox cb_sound, cb_shake;
	private LinearLayout ll_noticetime;
	/**
	 * Options object taken from EMChatManager once in initView; each toggle changes it and hands
	 * it back through setChatOptions.
	 */
	private EMChatOptions chatOptions;
	private boolean voice = false, vibrate = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_setmessage);
		
		cb_sound = (CheckBox) findViewById(R.id.setmessage_cb_sound);
		cb_shake = (CheckBox) findViewById(R.id.setmessage_cb_shake);
		
		ll_noticetime = (LinearLayout) findViewById(R.id.setmessage_ll_noticetime);
		
		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_setMessage));
		
		chatOptions = EMChatManager.getInstance().getChatOptions();
		HXSDKModel model = HXSDKHelper.getInstance().getModel();
		// Boxes are only ticked here, never unticked, so a false flag leaves the layout's default
		// state. Listeners are attached in initEvent, so these calls fire no callback as long as
		// initView runs first.
		if (model.getSettingMsgSound()) {
			cb_sound.setChecked(true);
		}
		if (model.getSettingMsgVibrate()) {
			cb_shake.setChecked(true);
		}
	}
	
	@Override
	protected void initEvent() {
		ll_left.setOnClickListener(this);
		cb_sound.setOnCheckedChangeListener(this);
		cb_shake.setOnCheckedChangeListener(this);
		
		ll_noticetime.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.setmessage_ll_noticetime:
			intent = new Intent(this, NoticeTimeActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.setmessage_cb_sound:
			// The box's current state decides the flag, so a tap off the box gives false.
			if (cb_sound.isChecked()) {
				voice = true;
			} else {
				voice = false;
			}
			// The options and the model are updated together so the running SDK and the stored
			// setting agree.
			chatOptions.setNoticeBySound(voice);
			EMChatManager.getInstance().setChatOptions(chatOptions);
			//保存修改
			HXSDKHelper.getInstance().getModel().setSettingMsgSound(voice);
			break;
		case R.id.setmessage_cb_shake:
			if (cb_shake.isChecked()) {
				vibrate = true;
			} else {
				vibrate = false;
			}
			chatOptions.setNoticedByVibrate(vibrate);
			EMChatManager.getInstance().setChatOptions(chatOptions);
			//保存修改
			HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(vibrate);
			break;
		}
		
	}

}
