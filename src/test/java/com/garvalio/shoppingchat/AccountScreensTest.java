/*
 * Robolectric tests for the personal centre and the screens reached from it, run against a
 * ShopServer started before each test. A logged-in user is simulated by writing the user fields
 * the app reads from SharedPreferences. Screens are driven with click-and-type helpers from
 * LoginRegisterTest and TestSupport. Several steps finish asynchronously, so the tests wait with
 * TestSupport.idleUntil before checking their results.
 */
package com.garvalio.shoppingchat;

import static com.garvalio.shoppingchat.LoginRegisterTest.login;
import static com.garvalio.shoppingchat.LoginRegisterTest.press;
import static com.garvalio.shoppingchat.LoginRegisterTest.text;
import static com.garvalio.shoppingchat.LoginRegisterTest.type;
import static com.garvalio.shoppingchat.LoginRegisterTest.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.garvalio.shoppingchat.activity.AboutUsActivity;
import com.garvalio.shoppingchat.activity.AccountSecurityActivity;
import com.garvalio.shoppingchat.activity.AmendPasswordActivity;
import com.garvalio.shoppingchat.activity.BoundPhoneActivity;
import com.garvalio.shoppingchat.activity.FAQActivity;
import com.garvalio.shoppingchat.activity.FeedbackActivity;
import com.garvalio.shoppingchat.activity.LoginActivity;
import com.garvalio.shoppingchat.activity.MyFavoriteActivity;
import com.garvalio.shoppingchat.activity.PersonalCenterActivity;
import com.garvalio.shoppingchat.activity.PersonalDataActivity;
import com.garvalio.shoppingchat.activity.QuickRegisterActivity;
import com.garvalio.shoppingchat.activity.SetingActivity;
import com.garvalio.shoppingchat.activity.VerifyEmailActivity;
import com.garvalio.shoppingchat.application.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import shopserver.ShopServer;

/** The personal centre and the screens it leads to, for seed user 1 (小明, 13800000001). */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private String server;

	@Before
	public void setUp() {
		// The returned server address is used later to check where the uploaded avatar was stored.
		// Logging out of chat first means no earlier chat session carries into this test.
		server = ShopServer.start();
		EMChatManager.getInstance().logout();
	}

	@After
	public void tearDown() {
		// Stopping here pairs with the start in setUp, once per test.
		ShopServer.stop();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE, and the file name must match the one the app writes.
		return MyApplication.getInstance().getSharedPreferences("shoppingChat", 0);
	}

	private static void logIn() {
		// commit writes synchronously, so the next activity built already sees this user.
		prefs().edit().putString("userId", "1").putString("username", "13800000001").putString("nickname", "小明")
				.commit();
	}

	/**
	 * Clicks the view, takes the intent it started and turns it into the opened screen through
	 * TestSupport.follow. The result type comes from the variable it is assigned to.
	 */
	private static <T extends Activity> T open(Activity from, int id) {
		from.findViewById(id).performClick();
		return TestSupport.follow(TestSupport.nextStarted(from));
	}

	/**
	 * Only reports which activity the click started, without opening it.
	 */
	private static String started(Activity from, int id) {
		from.findViewById(id).performClick();
		return TestSupport.nextStarted(from).getComponent().getClassName();
	}

	@Test
	public void personalCentreEntriesAndLogout() {
		PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// Before any user is stored, the logout area is shown. The register entry and the security
		// entry then lead to register and to login.
		assertEquals(View.VISIBLE, centre.findViewById(R.id.mine_ll_logout).getVisibility());
		assertEquals(QuickRegisterActivity.class.getName(), started(centre, R.id.mine_tv_regist));
		assertEquals(LoginActivity.class.getName(), started(centre, R.id.mine_ll_securityCenter));

		logIn();
		ActivityController<PersonalCenterActivity> shown = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		centre = shown.get();
		assertEquals("小明", text(centre, R.id.mine_tv_userName));
		int[] entries = { R.id.mine_ll_personalData, R.id.mine_ll_myFavorite, R.id.mine_ll_securityCenter,
				R.id.mine_ll_setting, R.id.mine_ll_aboutUs, R.id.mine_ll_feedback };
		Class<?>[] screens = { PersonalDataActivity.class, MyFavoriteActivity.class, AccountSecurityActivity.class,
				SetingActivity.class, AboutUsActivity.class, FeedbackActivity.class };
		// entries and screens are paired by index.
		for (int i = 0; i < entries.length; i++)
			assertEquals(screens[i].getName(), started(centre, entries[i]));

		centre.findViewById(R.id.mine_bt_logout).performClick();
		// The negative button leaves the user stored. Idling the main looper runs any queued work
		// before the check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", userId());
		centre.findViewById(R.id.mine_bt_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming clears the stored user id to an empty string, and the logged-out area shows
		// again.
		assertEquals("", userId());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.mine_ll_logout).getVisibility());
		// Destroying the screen must unregister exactly one receiver, so the count drops by one.
		int receivers = TestSupport.receivers(centre);
		shown.pause().stop().destroy();
		assertEquals(receivers - 1, TestSupport.receivers(centre));
	}

	@Test
	public void profileShowsSavesAndUploadsAnAvatar() {
		logIn();
		PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		// The profile loads from the server asynchronously, so the test waits for the name to
		// appear.
		TestSupport.idleUntil(() -> text(data, R.id.personal_et_name).equals("小明"));
		type(data, R.id.personal_et_name, "大明");
		type(data, R.id.personal_et_age, "20");
		type(data, R.id.personal_et_explain, "爱购物");
		assertEquals(data.getString(R.string.data_amend_succeed), press(data, R.id.tv_right));
		assertEquals("大明", prefs().getString("nickname", ""));

		// A fresh screen reloads the profile and shows the values just saved.
		PersonalDataActivity again = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		TestSupport.idleUntil(() -> text(again, R.id.personal_et_name).equals("大明"));
		assertEquals("20", text(again, R.id.personal_et_age));
		assertEquals("爱购物", text(again, R.id.personal_et_explain));

		// The camera button in the photo popup starts a capture, and its OK result with no data
		// must lead to a crop request.
		again.findViewById(R.id.personal_bt_portrait).performClick();
		shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_camera)
				.performClick();
		ShadowActivity shadow = shadowOf(again);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The cropped 8 by 8 bitmap comes back in the "data" extra. The upload is done once
		// headPic points under the test server's upload path for user 1.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		TestSupport.idleUntil(() -> prefs().getString("headPic", "").startsWith(server + "/upload/1-"));

		// a picture from a document provider, which has no file path, is cropped from its address
		again.findViewById(R.id.personal_bt_portrait).performClick();
		shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_album)
				.performClick();
		Uri document = Uri.parse("content://com.example.documents/document/7");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document));
		// The crop request must carry the picked document's address as its data.
		assertEquals(document, shadow.getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void accountSecurityPasswordPhoneAndEmail() {
		logIn();
		AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
		AmendPasswordActivity amend = open(security, R.id.accountSecurity_ll_changePassword);
		type(amend, R.id.changepsd_et_oldpsd, "000000");
		// A five-character new password is rejected for its length before the old password is
		// checked. Once the new passwords are valid, the wrong old password gets its own message.
		type(amend, R.id.changepsd_et_newpsd, "abc12");
		assertEquals("请输入6~20位字符！", press(amend, R.id.changepsd_bt_confirm));
		type(amend, R.id.changepsd_et_newpsd, "abc123");
		type(amend, R.id.changepsd_et_confirmPsd, "abc123");
		assertEquals("原密码错误", press(amend, R.id.changepsd_bt_confirm));
		type(amend, R.id.changepsd_et_oldpsd, "123456");
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Output is captured only while the successful change runs, and restored in finally even
		// if the assertion fails, so the log can then be searched for either password.
		System.setOut(new PrintStream(log, true));
		try {
			assertEquals("密码修改成功！", press(amend, R.id.changepsd_bt_confirm));
		} finally {
			System.setOut(out);
		}
		assertFalse(log.toString().contains("123456") || log.toString().contains("abc123")); // no password in the log
		assertTrue(amend.isFinishing());

		BoundPhoneActivity bound = open(security, R.id.accountSecurity_ll_boundPhone);
		assertEquals("13800000001（已绑定）", text(bound, R.id.bound_et_oldPhone));
		// Ten digits fail the phone format check before any code is requested.
		type(bound, R.id.bound_et_newPhone, "2390000007");
		assertEquals("输入的手机号格式不正确，请重新输入！", press(bound, R.id.bound_bt_code));
		type(bound, R.id.bound_et_newPhone, "13900000077");
		bound.findViewById(R.id.bound_bt_code).performClick();
		// The button showing a countdown in seconds means the code request went through.
		TestSupport.idleUntil(() -> text(bound, R.id.bound_bt_code).contains("秒"));
		// BoundPhoneActivity keeps no code: a code for the number, as the register screen receives it
		QuickRegisterActivity reg = Robolectric.buildActivity(QuickRegisterActivity.class).setup().get();
		type(reg, R.id.quick_et_phone, "13900000077");
		reg.findViewById(R.id.quick_bt_code).performClick();
		// The register screen's private code field is read by reflection once its request has
		// returned.
		TestSupport.idleUntil(() -> ReflectionHelpers.getField(reg, "code") != null);
		type(bound, R.id.bound_et_code, ReflectionHelpers.getField(reg, "code"));
		assertEquals("手机号绑定成功，请重新登录！", press(bound, R.id.bound_bt_confirm));
		// A successful rebind leads to the login screen.
		LoginActivity login = TestSupport.follow(TestSupport.nextStarted(bound));

		VerifyEmailActivity email = open(security, R.id.accountSecurity_ll_verifyEmail);
		type(email, R.id.verifyemail_et_email, "xm@example");
		assertEquals("输入电子邮箱格式不正确，请重新输入！", press(email, R.id.verifyemail_bt_submit));
		type(email, R.id.verifyemail_et_email, "xm@example.com");
		assertEquals("邮箱绑定成功！", press(email, R.id.verifyemail_bt_submit));

		// Logging in with the new number and the new password returns user id 1, so both changes
		// landed on the same account.
		assertEquals(login.getString(R.string.login_success), login(login, "13900000077", "abc123"));
		assertEquals("1", userId());
		PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		// The verified email shows up in the profile.
		TestSupport.idleUntil(() -> text(data, R.id.personal_et_email).equals("xm@example.com"));
	}

	@Test
	public void feedbackAboutAndFaq() {
		logIn();
		PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		FeedbackActivity feedback = open(centre, R.id.mine_ll_feedback);
		type(feedback, R.id.feedback_et_phone, "13800000001");
		// An empty suggestion is rejected even with a phone number filled in.
		assertEquals("反馈内容不能为空", press(feedback, R.id.feedback_bt_submit));
		type(feedback, R.id.feedback_et_suggest, "希望多些数码商品");
		assertEquals(centre.getString(R.string.sendfeed), press(feedback, R.id.feedback_bt_submit));
		assertTrue(feedback.isFinishing());

		AboutUsActivity about = open(centre, R.id.mine_ll_aboutUs);
		assertEquals("当前版本：V 1.0", text(about, R.id.tv_version));

		SetingActivity setting = open(centre, R.id.mine_ll_setting);
		FAQActivity faq = open(setting, R.id.set_ll_question);
		assertEquals(faq.getString(R.string.title_faq), text(faq, R.id.tv_title));
		// ll_left works as the back button and finishes the screen.
		faq.findViewById(R.id.ll_left).performClick();
		assertTrue(faq.isFinishing());
	}
}
