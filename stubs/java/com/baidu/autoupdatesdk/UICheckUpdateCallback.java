// Stand-in for the update-check SDK's dialog callback (com.baidu.autoupdatesdk.UICheckUpdateCallback).
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {

	void onCheckComplete();
}
