/*
 * Personal center screen that shows either login/register prompts or the logged-in user's header,
 * depending on whether MyApplication has a current user id. The name and avatar come from the
 * "shoppingChat" shared preferences under the keys "nickname", "username" and "headPic". Rows open
 * other screens, and the account-only rows send the user to LoginActivity when the id is empty.
 * Logout goes through a confirmation dialog. A "loginResult" broadcast receiver refreshes the
 * header after a login; it is registered in initEvent and unregistered in onDestroy.
 */
package com.garvalio.shoppingchat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.garvalio.shoppingchat.widget.CircularImage;

public class PersonalCenterActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_userName, tv_login, tv_regist;
	private LinearLayout ll_login, ll_logout, ll_personalData, ll_myFavorite,
			ll_securityCenter, ll_setting, ll_aboutUs, ll_feedback;

	private Button bt_logout;
	private CircularImage iv_login;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Read once in initView to pick the first layout. onClick asks MyApplication again instead of
	 * using this field, so its gating follows logins and logouts made later.
	 */
	private String userId;
	/**
	 * Created and registered in initEvent and unregistered in onDestroy. onDestroy therefore
	 * relies on initEvent having run, or unregistering fails.
	 */
	private Receiver receiver;

	@Override
	protected void initView() {
		// Loaded before the header is filled, because the logged-in branch below reads it.
		preferences = getSharedPreferences("shoppingChat",
				Activity.MODE_PRIVATE);
		setContentView(R.layout.activity_personal_center);
		tv_userName = (TextView) findViewById(R.id.mine_tv_userName);
		tv_login = (TextView) findViewById(R.id.mine_tv_login);
		tv_regist = (TextView) findViewById(R.id.mine_tv_regist);
		iv_login = (CircularImage) findViewById(R.id.mine_iv_login);
		ll_logout = (LinearLayout) findViewById(R.id.mine_ll_logout);
		ll_login = (LinearLayout) findViewById(R.id.mine_ll_login);
		ll_personalData = (LinearLayout) findViewById(R.id.mine_ll_personalData);
		ll_myFavorite = (LinearLayout) findViewById(R.id.mine_ll_myFavorite);
		ll_securityCenter = (LinearLayout) findViewById(R.id.mine_ll_securityCenter);
		ll_setting = (LinearLayout) findViewById(R.id.mine_ll_setting);
		ll_aboutUs = (LinearLayout) findViewById(R.id.mine_ll_aboutUs);
		ll_feedback = (LinearLayout) findViewById(R.id.mine_ll_feedback);
		bt_logout = (Button) findViewById(R.id.mine_bt_logout);
		iv_login = (CircularImage) findViewById(R.id.mine_iv_login);
		initTitle();
		tv_title.setText(getStringResource(R.string.title_mine));
		userId = MyApplication.getInstance().getCurrentUserId();
		// A null or empty id counts as logged out. ll_logout holds the login/register prompts; the
		// logout button and the user header are hidden.
		if (userId == null || userId.equals("")) {
			ll_logout.setVisibility(View.VISIBLE);
			bt_logout.setVisibility(View.GONE);
			ll_login.setVisibility(View.GONE);
		} else {
			ll_logout.setVisibility(View.GONE);
			bt_logout.setVisibility(View.VISIBLE);
			ll_login.setVisibility(View.VISIBLE);
			String dataRealName = preferences.getString("nickname", "");
			String dataMobile = preferences.getString("username", "");
			// The nickname is used when it is non-empty. Otherwise the username is passed through
			// CommonTool.subString. For example, with nickname "" the header shows
			// subString(username).
			if (dataRealName != null && !dataRealName.equals("")) {
				tv_userName.setText(dataRealName);
			} else {
				tv_userName.setText(CommonTool.subString(dataMobile));
			}
			String dataLogo = preferences.getString("headPic", "");
			// Loads the headPic value into the circular avatar, using options built from the
			// user_head drawable.
			ImageLoader.getInstance().displayImage(dataLogo, iv_login,
					CommonTool.getOptions(R.drawable.user_head));
		}

	}

	@Override
	protected void initEvent() {
		tv_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		ll_personalData.setOnClickListener(this);
		ll_aboutUs.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_myFavorite.setOnClickListener(this);
		ll_securityCenter.setOnClickListener(this);
		ll_setting.setOnClickListener(this);
		bt_logout.setOnClickListener(this);

		receiver = new Receiver();
		IntentFilter intentFilter_receiver = new IntentFilter();
		// Only this action is registered, so the receiver wakes solely for login results.
		intentFilter_receiver.addAction("loginResult");
		registerReceiver(receiver, intentFilter_receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_tv_login:
			startActivity(new Intent(PersonalCenterActivity.this,
					LoginActivity.class));
			break;
		case R.id.mine_tv_regist:
			startActivity(new Intent(PersonalCenterActivity.this,
					QuickRegisterActivity.class));
			break;
		case R.id.mine_ll_personalData:
			// Same gate as the next three cases: a non-empty current id opens the target screen,
			// and an empty one opens LoginActivity instead.
			if (!MyApplication.getInstance().getCurrentUserId().equals("")) {
				startActivity(new Intent(PersonalCenterActivity.this,
						PersonalDataActivity.class));
			} else {
				startActivity(new Intent(PersonalCenterActivity.this,
						LoginActivity.class));
			}
			break;
		case R.id.mine_ll_myFavorite:
			if (!MyApplication.getInstance().getCurrentUserId().equals("")) {
				startActivity(new Intent(PersonalCenterActivity.this,
						MyFavoriteActivity.class));
			} else {
				startActivity(new Intent(PersonalCenterActivity.this,
						LoginActivity.class));
			}
			break;
		case R.id.mine_ll_securityCenter:
			if (!MyApplication.getInstance().getCurrentUserId().equals("")) {
				startActivity(new Intent(PersonalCenterActivity.this,
						AccountSecurityActivity.class));
			} else {
				startActivity(new Intent(PersonalCenterActivity.this,
						LoginActivity.class));
			}
			break;
		case R.id.mine_ll_setting:
			if (!MyApplication.getInstance().getCurrentUserId().equals("")) {
				startActivity(new Intent(PersonalCenterActivity.this,
						SetingActivity.class));
			} else {
				startActivity(new Intent(PersonalCenterActivity.this,
						LoginActivity.class));
			}
			break;
		case R.id.mine_ll_aboutUs:
			startActivity(new Intent(PersonalCenterActivity.this,
					AboutUsActivity.class));
			break;
		case R.id.mine_ll_feedback:
			startActivity(new Intent(PersonalCenterActivity.this,
					FeedbackActivity.class));
			break;
		case R.id.mine_bt_logout:
			// Only the positive button changes any state. Dismissing or cancelling leaves the user
			// logged in.
			new AlertDialog.Builder(this)
					.setTitle(getStringResource(R.string.outLogin))
					.setMessage(getStringResource(R.string.confirmOutLogin))
					.setPositiveButton(
							getStringResource(R.string.confirmOut),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The logged-out layout is restored before
									// MyApplication.logout is called. The old name and avatar are
									// only hidden with ll_login, not cleared; they are overwritten
									// on the next login broadcast.
									ll_logout.setVisibility(View.VISIBLE);
									bt_logout.setVisibility(View.GONE);
									ll_login.setVisibility(View.GONE);
									MyApplication.getInstance().logout(null);
								}
							})
					.setNegativeButton(
							getStringResource(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Closes the dialog without touching the layout or the
									// session.
									dialog.dismiss();
								}
							}).show();

			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in initEvent, so the receiver does not
		// outlive the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// Refreshes the user header once a login has completed
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Repeats the logged-in branch of initView, reading the preferences at the moment of
			// receipt. The header therefore only shows values the login flow stored before it
			// broadcast.
			if (intent.getAction().equals("loginResult")) {
				ll_logout.setVisibility(View.GONE);
				bt_logout.setVisibility(View.VISIBLE);
				ll_login.setVisibility(View.VISIBLE);
				String dataRealName = preferences.getString("nickname", "");
				String dataMobile = preferences.getString("username", "");
				if (dataRealName != null && !dataRealName.equals("")) {
					tv_userName.setText(dataRealName);
				} else {
					tv_userName.setText(CommonTool.subString(dataMobile));
				}
				String dataLogo = preferences.getString("headPic", "");
				ImageLoader.getInstance().displayImage(dataLogo, iv_login,
						CommonTool.getOptions(R.drawable.user_head));
			}

		}
	}
}
