// Stand-in for the update-check SDK's update info (com.baidu.autoupdatesdk.AppUpdateInfo); the app reads nothing from it.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
}
