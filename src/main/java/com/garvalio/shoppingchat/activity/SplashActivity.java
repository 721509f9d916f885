/*
 * Start screen that fetches the category list and then moves on after at least sleepTime
 * milliseconds. onStart records the start time, preloads local groups and conversations when a
 * chat login already exists, and requests the category endpoint. On success the parsed channels
 * are stored and a DATA_SUCCESS message goes to the handler; on failure processFailResult runs
 * directly. Both paths wait out the rest of the two seconds, then open GuideActivity on the first
 * launch or MainActivity otherwise, and finish.
 */
package com.garvalio.shoppingchat.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.bean.ChannelItem;
import com.garvalio.shoppingchat.bean.ChannelManage;
import com.garvalio.shoppingchat.init.DemoHXSDKHelper;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SplashActivity extends BaseActivity {

	/**
	 * Minimum time, in milliseconds, that the splash stays up, measured from start.
	 */
	private static final int sleepTime = 2000;
	private static final int DATA_SUCCESS = 0;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private long costTime;

	private long start;

	private boolean isFirst;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_splash);
		preferences = getSharedPreferences("shoppingChat", MODE_PRIVATE);
		editor = preferences.edit();

		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		dialogFlag = false;
		// Reset on every onStart, so the minimum display time counts from the latest start.
		start = System.currentTimeMillis();
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			// ** 免登陆情况 加载所有本地群和会话
			EMGroupManager.getInstance().loadAllGroups();
			EMChatManager.getInstance().loadAllConversations();
		}
		getServer(
				"http://app.mallchat.example/index.php/Home/Index/category",
				null,false,"get");

	}

	@Override
	protected void processSuccessResult(String res) {
		// The "data" field of the parsed JSON becomes the channel list used as the default
		// categories.
		List<ChannelItem> channelList = ChannelItem
				.parseChannelItemList(CommonTool.parseFromJson(res), "data");
		// 初始化默认类目，并且存入数据库当中
		ChannelManage.getManage(MyApplication.instance.getSQLHelper())
				.initDefaultChannel(channelList);
		handler.sendEmptyMessage(DATA_SUCCESS);

	}

	@Override
	protected void processFailResult() {
		costTime = System.currentTimeMillis() - start;
		// Example: a failure at 500 ms posts a retry after 1500 ms; the rerun sees at least 2000
		// ms elapsed, skips this branch and navigates.
		if (sleepTime - costTime > 0) {
			handler.postDelayed(new Runnable() {
				public void run() {
					processFailResult();
				}
			}, sleepTime - costTime);
			return;
		}
		// A missing key defaults to true, so a fresh install sees the guide once; the flag is
		// committed as false before finishing.
		isFirst = preferences.getBoolean("isFirst", true);
		if (isFirst) {
			startActivity(new Intent(SplashActivity.this, GuideActivity.class));
			editor.putBoolean("isFirst", false);
			editor.commit();
			SplashActivity.this.finish();
		} else {
			startActivity(new Intent(SplashActivity.this, MainActivity.class));
			SplashActivity.this.finish();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_SUCCESS:
				costTime = System.currentTimeMillis() - start;
				if (sleepTime - costTime > 0) {
					// Same wait as processFailResult: the message is resent after the remaining
					// time and checked again.
					sendEmptyMessageDelayed(DATA_SUCCESS, sleepTime - costTime);
					break;
				}
				isFirst = preferences.getBoolean("isFirst", true);
				if (isFirst) {
					startActivity(new Intent(SplashActivity.this,
							GuideActivity.class));
					editor.putBoolean("isFirst", false);
					editor.commit();
					SplashActivity.this.finish();
				} else {
					startActivity(new Intent(SplashActivity.this,
							MainActivity.class));
					SplashActivity.this.finish();
				}
				break;

			}
		}
	};
}
