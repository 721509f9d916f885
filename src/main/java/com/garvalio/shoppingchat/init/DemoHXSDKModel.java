/*
 * Configures the SDK model: the app process name is the package name, debug mode is on, and the
 * SDK's own roster is not used.
 */
package com.garvalio.shoppingchat.init;

import android.content.Context;

import com.garvalio.applib.model.DefaultHXSDKModel;

/**
 * 环信SDK model
 */
public class DemoHXSDKModel extends DefaultHXSDKModel {
	
	public DemoHXSDKModel(Context ctx) {
		super(ctx);
	}
	
	@Override
	public String getAppProcessName(){
		return context.getPackageName();
	}
	
	/**
	 * 设置全局监听是否为debug模式，默认true
	 */
	@Override	  
	public boolean isDebugMode(){
		return true;
	}

	/**
	 * 不使用环信花名册
	 */
	@Override
	public boolean getUseHXRoster() {
		return false;
	}
}
