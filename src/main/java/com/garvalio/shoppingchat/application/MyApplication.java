/*
 * Holds process-wide state. onCreate publishes the static instance and starts the image loader and
 * the DemoHXSDKHelper. The class keeps a list of activities to close together, reads login data
 * from the APP_SP preferences file that PushReceiver also writes, and lazily builds the single
 * channel database helper.
 */
package com.garvalio.shoppingchat.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.garvalio.shoppingchat.Constant;
import com.garvalio.shoppingchat.bean.SQLHelper;
import com.garvalio.shoppingchat.init.DemoHXSDKHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application：程序栈、登录用户信息、频道数据库，启动时初始化图片加载器和环信
 */
public class MyApplication extends Application {

	/**
	 * Null until onCreate runs.
	 */
	public static MyApplication instance;

	private List<Activity> activityList = new ArrayList<Activity>();
	private SQLHelper sqlHelper;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		new DemoHXSDKHelper().onInit(this);
	}

	private SharedPreferences getPreferences() {
		return getSharedPreferences(Constant.APP_SP, MODE_PRIVATE);
	}

	/**
	 * 加入程序栈
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭程序栈中所有Activity
	 */
	public void clearActivity() {
		for (Activity activity : activityList) {
			// Activities that are already finishing are skipped. The list empties only here,
			// because nothing else removes entries.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/**
	 * 当前登录用户id，未登录为""
	 */
	public String getCurrentUserId() {
		return getPreferences().getString("userId", "");
	}

	/**
	 * 当前登录用户手机号，未登录为""
	 */
	public String getMobile() {
		return getPreferences().getString("username", "");
	}

	public void setHeadPic(String headPic) {
		getPreferences().edit().putString("headPic", headPic).commit();
	}

	/**
	 * 保存环信id
	 */
	public void setUserName(String username) {
		// This goes to the SDK helper's model, not to APP_SP, so clearing preferences in logout
		// does not touch it.
		DemoHXSDKHelper.getInstance().getModel().saveHXId(username);
	}

	/**
	 * 保存环信密码
	 */
	public void setPassword(String password) {
		DemoHXSDKHelper.getInstance().getModel().savePassword(password);
	}

	/**
	 * 退出环信并清除登录用户信息
	 */
	public void logout(EMCallBack callback) {
		DemoHXSDKHelper.getInstance().logout(callback);
		// Preferences are cleared as soon as the SDK logout call returns, without waiting for the
		// callback.
		getPreferences().edit().remove("userId").remove("username").remove("password")
				.remove("nickname").remove("headPic").commit();
	}

	/**
	 * 推送的channelId，由推送接收器保存
	 */
	public String getChannelId() {
		return getPreferences().getString("channelId", "");
	}

	public synchronized SQLHelper getSQLHelper() {
		// synchronized ensures only one helper is built even if two threads ask at once;
		// ChannelManage.getManage relies on receiving this same object each time.
		if (sqlHelper == null) {
			sqlHelper = new SQLHelper(this);
		}
		return sqlHelper;
	}
}
