/*
 * Shows the about screen: the title bar gets a visible back control that closes the activity, and
 * the version label is filled from the installed package's versionName, read through
 * PackageManager.
 */
package com.garvalio.shoppingchat.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.garvalio.shoppingchat.R;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_version;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_about);
		initTitle();
		iv_left.setVisibility(View.VISIBLE);
		tv_version=(TextView) findViewById(R.id.tv_version);
		tv_title.setText(getStringResource(R.string.about_us));
		String version;
		try {
			PackageManager manager = this.getPackageManager();
			// Flag 0 asks for no extra package details, since only versionName is read. If the
			// lookup throws, the label keeps whatever text the layout gave it.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version =info.versionName;
			tv_version.setText("当前版本：V "+version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initEvent() {
		ll_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;

		default:
			break;
		}
	}
}
