/*
 * Settings hub screen. initData starts an SDK update check; its callback records whether a newer
 * version exists, shows the new-version label and sets isUpdate. A later tap on the update row
 * either launches the SDK's update UI or shows a toast that the app is current. Other rows open
 * the FAQ and message-settings screens, clear the image loader's memory and disk caches, or delete
 * every chat conversation after a confirm dialog. Package sizes are gathered asynchronously
 * through a reflective call whose observer writes the size fields.
 */
package com.garvalio.shoppingchat.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalio.shoppingchat.R;

import java.lang.reflect.Method;

public class SetingActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_question;
	private LinearLayout ll_message;
	private LinearLayout ll_update;
	private LinearLayout ll_cache;
	private LinearLayout ll_empty;

	/**
	 * pm and name are set in initView and are the receiver and package name that queryPacakgeSize
	 * passes to getPackageSizeInfo.
	 */
	private PackageManager pm;
	private String name;
	/**
	 * Byte counts filled in by PkgSizeObserver; totalsize is their sum.
	 */
	private long cachesize;
	private long datasize;
	private long codesize;
	private long totalsize;

	private TextView tv_new_version;

	private ProgressDialog dialog;

	/**
	 * Last result from the update-check callback; a non-null info2 is what turned isUpdate on.
	 */
	private AppUpdateInfo info2;
	private AppUpdateInfoForInstall infoForInstall2;
	/**
	 * Starts false, so until the check callback arrives, a tap on the update row shows the
	 * up-to-date toast.
	 */
	private boolean isUpdate = false;
	private boolean isNoUpdate = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_seting);

		ll_question = (LinearLayout) findViewById(R.id.set_ll_question);
		ll_message = (LinearLayout) findViewById(R.id.set_ll_message);
		ll_update = (LinearLayout) findViewById(R.id.set_ll_update);
		ll_cache = (LinearLayout) findViewById(R.id.set_ll_cache);
		ll_empty = (LinearLayout) findViewById(R.id.set_ll_empty);
		tv_new_version = (TextView) findViewById(R.id.tv_new_version);

		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_title.setText(getStringResource(R.string.title_setting));

		pm = getPackageManager();
		name = getPackageName();

	}

	/**
	 * Looks up getPackageSizeInfo(String, IPackageStatsObserver) on the PackageManager's runtime
	 * class by reflection and invokes it for this package; the results arrive later in
	 * PkgSizeObserver. Any exception from the lookup or the invoke is printed and swallowed, so
	 * callers see no failure.
	 */
	public void queryPacakgeSize() throws Exception {
		try {
			Method getPackageSizeInfo = pm.getClass().getDeclaredMethod(
					"getPackageSizeInfo", String.class,
					IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(pm, name, new PkgSizeObserver());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Turns a byte count into a short readable size string through Android's Formatter, with this
	 * activity as context.
	 */
	private String formateFileSize(long cacheSize) {
		return Formatter.formatFileSize(this, cacheSize);
	}

	/**
	 * Binder callback for the size query; it only stores the numbers and does no UI work. Example:
	 * cache 1000, data 5000 and code 20000 give a totalsize of 26000.
	 */
	public class PkgSizeObserver extends IPackageStatsObserver.Stub {
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			cachesize = pStats.cacheSize;
			datasize = pStats.dataSize;
			codesize = pStats.codeSize;
			totalsize = cachesize + datasize + codesize;
		}
	}

	@Override
	protected void initData() {
		// Indeterminate progress dialog that MyUICheckUpdateCallback dismisses when the SDK's
		// update UI completes its check.
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		BDAutoUpdateSDK.cpUpdateCheck(this, new MyCPCheckUpdateCallback());
	}

	@Override
	protected void initEvent() {
		ll_left.setOnClickListener(this);
		ll_cache.setOnClickListener(this);
		ll_question.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		ll_update.setOnClickListener(this);
		ll_empty.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.set_ll_question:
			intent = new Intent(this, FAQActivity.class);
			startActivity(intent);
			break;
		case R.id.set_ll_message:
			intent = new Intent(this, SetMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.set_ll_update:
			// Decided by the earlier cp update check rather than by checking again here.
			if (isUpdate) {
				BDAutoUpdateSDK.uiUpdateAction(this,
						new MyUICheckUpdateCallback());
			} else {
				showShortToast("已经是最新版本！");
			}
			break;
		case R.id.set_ll_cache:
			new AlertDialog.Builder(this)
					.setTitle(getStringResource(R.string.cleanCache))
					.setMessage(
							getStringResource(R.string.confirmCleanCache))
					.setPositiveButton(getStringResource(R.string.confirmClean),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The memory cache is cleared first, then the disk cache, so
									// neither layer still holds cached images after the user
									// confirms.
									ImageLoader.getInstance()
											.clearMemoryCache();
									ImageLoader.getInstance().clearDiscCache();// 清理磁盘缓存
									showShortToast( getStringResource(R.string.cleanCacheOver));
									dialog.cancel();
								}
							})
					.setNegativeButton(getStringResource(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
			break;
		case R.id.set_ll_empty:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getStringResource(R.string.dialog_title));
			builder.setMessage(getStringResource(R.string.confirmCleanChat));

			builder.setPositiveButton(getStringResource(R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 清空会话
							EMChatManager.getInstance().deleteAllConversation();
							// Static reference to the main screen; it is refreshed only if it
							// exists, so its conversation list drops the deleted chats.
							if (MainActivity.mainActivity != null) {
								MainActivity.mainActivity.refreshUI();
							}
							showShortToast(getStringResource(R.string.cleanOver));
							dialog.cancel();
						}
					});
			builder.setNegativeButton(getStringResource(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
			break;

		case R.id.ll_left:
			finish();
			break;

		default:
			break;
		}
	}

	private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

		@Override
		public void onCheckUpdateCallback(final AppUpdateInfo info,
				AppUpdateInfoForInstall infoForInstall) {
			// 对用户版本判断，如果有新版本tv_new_version则显示
			info2 = info;
			infoForInstall2 = infoForInstall;
			// A null info means the check found no newer version, which hides the label and blocks
			// the update action.
			if (info != null) {
				tv_new_version.setVisibility(View.VISIBLE);
				isUpdate = true;
			} else {
				tv_new_version.setVisibility(View.GONE);
				isUpdate = false;
			}

		}
	}

	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {
			// Closes the progress dialog created in initData.
			dialog.dismiss();
		}
	}

}
