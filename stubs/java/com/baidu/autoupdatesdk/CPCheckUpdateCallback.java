// Stand-in for the update-check SDK's check callback (com.baidu.autoupdatesdk.CPCheckUpdateCallback).
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {

	/** info is null when there is no newer version. */
	void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
