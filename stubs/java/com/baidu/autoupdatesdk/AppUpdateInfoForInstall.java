// Stand-in for the update-check SDK's downloaded-update info (com.baidu.autoupdatesdk.AppUpdateInfoForInstall).
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
