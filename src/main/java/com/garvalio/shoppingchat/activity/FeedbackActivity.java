/*
 * Collects a contact phone number and a suggestion, trims both and posts them as mobile and
 * content to the feedback endpoint through getServer. When processSuccessResult runs, it parses
 * the response, shows the confirmation string from resources and closes the screen, returning the
 * user to the previous one.
 */
package com.garvalio.shoppingchat.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 帮助与反馈页面
 * 
 */

public class FeedbackActivity extends BaseActivity implements OnClickListener {
	private Button bt_submit;
	private EditText et_phone, et_suggest;
	private String phone, suggest;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_feedback);
		et_phone = (EditText) findViewById(R.id.feedback_et_phone);
		et_suggest = (EditText) findViewById(R.id.feedback_et_suggest);
		bt_submit = (Button) findViewById(R.id.feedback_bt_submit);

		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_feedBack));
	}

	@Override
	protected void initEvent() {
		ll_left.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.feedback_bt_submit:
			// Both values are trimmed so leading and trailing spaces are not sent; they are not
			// otherwise checked before the request.
			phone = et_phone.getText().toString().trim();
			suggest = et_suggest.getText().toString().trim();

			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", phone);
			map.put("content", suggest);
			getServer("http://app.shop.example/index.php/Member/Index/feedback", map, true, "upload");
			break;
		}
	}

	@Override
	protected void processSuccessResult(String res) {
		// The response is parsed and its data object looked up, but only the toast and finish
		// depend on this call being reached.
		JSONObject object = CommonTool.parseFromJson(res);
		CommonTool.getJsonObj(object, "data");
		showShortToast(getStringResource(R.string.sendfeed));
		finish();
	}
}
