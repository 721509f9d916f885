/*
 * Group chat screen: it loads group details from the server and only then builds three tabs that
 * host member, history and settings activities through a LocalActivityManager. The response fills
 * the group name, goods id, buy state and collect flag, and these values feed both the title bar
 * and the extras of the settings tab. The collect toggle calls the add or delete collect endpoint;
 * on success it updates isCollect, swaps the icon and broadcasts "updateCollect". The current
 * isCollect value is returned to the caller when the user presses back or the left button, and it
 * is also refreshed when the goods detail screen returns a result.
 */
package com.garvalio.shoppingchat.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 群聊天
 * 
 */
public class GroupActivity extends BaseActivity implements View.OnClickListener {

	private LocalActivityManager manager;
	private TabHost tabHost;
	private RadioButton rb_group_member, rb_group_history, rb_group_setting;
	private String groupId;
	/**
	 * Static handle to the live instance, set in initView and cleared in onDestroy.
	 */
	public static GroupActivity groupActivity;
	private Intent intent0;
	private Intent intent1;
	private Intent intent2;
	private String groupName;
	private String groupNum;
	private String goodsId;
	private String shoppingState;
	private String isCollect;
	/**
	 * Read from the response key "goupId" and passed only to the settings tab.
	 */
	private String goupId;
	/**
	 * Tab tags, also used as the indicator labels.
	 */
	private final String TAB0 = "TAB0";
	private final String TAB1 = "TAB1";
	private final String TAB2 = "TAB2";

	private static final int DATA_SUCCESS = 1;
	private static final int COLLECT_SUCCESS = 2;
	private static final int UNCOLLECT_SUCCESS = 3;

	/**
	 * Request code for the goods detail screen, checked in onActivityResult.
	 */
	public static final int REQUEST_CODE_TO_GOODS = 1;

	@Override
	protected void initView() {
		super.initView();
		groupActivity = this;
		setContentView(R.layout.activity_group);
		// Hosts the tab content activities; dispatchCreate must run before tabHost.setup(manager)
		// so the child activities can be started.
		manager = new LocalActivityManager(this, false);
		manager.dispatchCreate(null);
		rb_group_member = (RadioButton) findViewById(R.id.rb_group_member);
		rb_group_history = (RadioButton) findViewById(R.id.rb_group_history);
		rb_group_setting = (RadioButton) findViewById(R.id.rb_group_setting);
		tabHost = (TabHost) findViewById(R.id.tb_host);
		initTitle();
		tabHost.setup();
		// The setup overload that takes the manager is needed because each tab's content is an
		// Intent.
		tabHost.setup(manager);
		iv_left.setVisibility(View.VISIBLE);
		tv_left.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.GONE);
		bt_buy.setVisibility(View.VISIBLE);
		iv_collect.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		method = "groupDetail";
		groupId = getIntent().getStringExtra("groupId");
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupId", groupId);
		getServer("http://app.shop.example/index.php/Member/Group/groupInfo", map, true,
				"get");
	}

	/**
	 * Runs once, from the DATA_SUCCESS handler, so the settings extras hold the group values from
	 * that response.
	 */
	private void initTab() {
		intent0 = new Intent(this, GroupMemberActivity.class);
		intent0.putExtra("groupId", groupId);
		intent1 = new Intent(this, GroupHistoryActivity.class);
		intent1.putExtra("groupId", groupId);
		intent2 = new Intent(this, GroupSettingActivity.class);
		intent2.putExtra("groupId", groupId);
		intent2.putExtra("groupName", groupName);
		intent2.putExtra("groupNum", groupNum);
		intent2.putExtra("shoppingState", shoppingState);
		intent2.putExtra("goupId", goupId);
		tabHost.addTab(tabHost
				.newTabSpec(TAB0)
				.setIndicator(TAB0,
						getResources().getDrawable(R.drawable.group_member))
				.setContent(intent0));
		tabHost.addTab(tabHost
				.newTabSpec(TAB1)
				.setIndicator(TAB1,
						getResources().getDrawable(R.drawable.group_history))
				.setContent(intent1));
		tabHost.addTab(tabHost
				.newTabSpec(TAB2)
				.setIndicator(TAB2,
						getResources().getDrawable(R.drawable.group_setting))
				.setContent(intent2));
	}

	@Override
	protected void initEvent() {
		rb_group_member.setOnClickListener(this);
		rb_group_history.setOnClickListener(this);
		rb_group_setting.setOnClickListener(this);
		ll_left.setOnClickListener(this);
		bt_buy.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rb_group_member:
			// Tab indexes follow the addTab order in initTab: 0 is members, 1 is history and 2 is
			// settings.
			tabHost.setCurrentTab(0);
			break;
		case R.id.rb_group_history:
			tabHost.setCurrentTab(1);
			break;
		case R.id.rb_group_setting:
			tabHost.setCurrentTab(2);
			break;
		case R.id.ll_left:
			Intent intent = new Intent();
			// Returns the current collect flag to the caller; it is null if the group details
			// never loaded.
			intent.putExtra("isCollect", isCollect);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.bt_buy:
			Intent detailIntent = new Intent(this, GoodsDetailActivity.class);
			detailIntent.putExtra("goodsId", goodsId);
			startActivityForResult(detailIntent, REQUEST_CODE_TO_GOODS);
			break;
		case R.id.ll_collect:
			Map<String, String> map = new HashMap<String, String>();
			map.put("goodId", goodsId);
			// "1" means collected; "1".equals(...) stays false when isCollect is null, so a null
			// flag leads to the add-collect path.
			if ("1".equals(isCollect)) {
				method = "uncollect";
				getServer("http://app.shop.example/index.php/Member/Friend/delCollect", map, true,
						"upload");
			} else {
				method = "collect";
				getServer("http://app.shop.example/index.php/Member/Friend/addCollect", map, true,
						"upload");
			}
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();
		// The back key is caught on ACTION_DOWN so that it returns the same result as the left
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& action == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.putExtra("isCollect", isCollect);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void processSuccessResult(String res) {
		try {
			JSONObject jsonObject = CommonTool.parseFromJson(res);
			// Both collect calls also parse the data object, but only the groupDetail branch uses
			// it.
			JSONObject dataObj = CommonTool.getJsonObj(jsonObject, "data");
			if (method.equals("groupDetail")) {
				Message message = new Message();
				message.what = DATA_SUCCESS;
				message.obj = dataObj;
				handler.sendMessage(message);
			} else if (method.equals("collect")) {
				handler.sendEmptyMessage(COLLECT_SUCCESS);
			} else if (method.equals("uncollect")) {
				handler.sendEmptyMessage(UNCOLLECT_SUCCESS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_SUCCESS:
				JSONObject obj = (JSONObject) msg.obj;
				groupName = CommonTool.getJsonString(obj, "goupName");
				groupNum = CommonTool.getJsonString(obj, "membership");
				goodsId = CommonTool.getJsonString(obj, "goodId");
				shoppingState = CommonTool.getJsonString(obj, "isbuy");
				isCollect = CommonTool.getJsonString(obj, "iscollect");
				goupId = CommonTool.getJsonString(obj, "goupId");
				tv_left.setText(groupName);
				if (isCollect.equals("1")) {
					iv_collect.setImageDrawable(getResources().getDrawable(
							R.drawable.collect_selected));
				} else {
					iv_collect.setImageDrawable(getResources().getDrawable(
							R.drawable.collect_normal));
				}
				// Tabs are added only now, because the settings tab needs the name, member count
				// and state from this response.
				initTab();
				break;
			case COLLECT_SUCCESS:
				isCollect = "1";
				iv_collect.setImageDrawable(getResources().getDrawable(
						R.drawable.collect_selected));
				showShortToast(getStringResource(R.string.collect_success));
				Intent intent = new Intent();
				intent.putExtra("isCollect", isCollect);
				intent.setAction("updateCollect");
				// Broadcasts the new flag so other screens can update their collect state; the
				// uncollect broadcast also carries goodsId.
				sendBroadcast(intent);
				break;
			case UNCOLLECT_SUCCESS:
				isCollect = "0";
				iv_collect.setImageDrawable(getResources().getDrawable(
						R.drawable.collect_normal));
				showShortToast(getStringResource(R.string.uncollect_success));
				Intent intent2 = new Intent();
				intent2.putExtra("isCollect", isCollect);
				intent2.putExtra("goodsId", goodsId);
				intent2.setAction("updateCollect");
				sendBroadcast(intent2);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TO_GOODS) {
			// The goods detail screen returns its own collect flag, which replaces the local one
			// and resets the icon.
			isCollect = data.getStringExtra("isCollect");
			if (isCollect.equals("1")) {
				iv_collect.setImageDrawable(getResources().getDrawable(
						R.drawable.collect_selected));
			} else {
				iv_collect.setImageDrawable(getResources().getDrawable(
						R.drawable.collect_normal));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Passes the destroy on to the tab activities, telling them whether this activity is
		// finishing.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
		groupActivity = null;
	}
}
