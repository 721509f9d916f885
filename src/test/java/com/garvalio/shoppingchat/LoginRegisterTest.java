/*
 * Tests login, quick registration and password reset against ShopServer, logging the chat manager
 * out before each test so no user carries over between tests. The helpers fill fields by id, click
 * a button and wait for the toast it leads to. The tests then compare those toasts, the user id
 * kept by MyApplication and the chat manager's current user. Verification codes are read from the
 * activity's private code field once the server has answered the code request.
 */
package com.garvalio.shoppingchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.garvalio.shoppingchat.activity.ForgetPasswordActivity;
import com.garvalio.shoppingchat.activity.LoginActivity;
import com.garvalio.shoppingchat.activity.PersonalCenterActivity;
import com.garvalio.shoppingchat.activity.QuickRegisterActivity;
import com.garvalio.shoppingchat.application.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** Login, quick register and the forgotten password, on the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	@Before
	public void setUp() {
		ShopServer.start();
		// Ends any chat session left by an earlier test, so the user checks start with nobody
		// logged in.
		EMChatManager.getInstance().logout();
	}

	@After
	public void tearDown() {
		ShopServer.stop();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view, waits for the toast it leads to (at once or after the server's answer) and returns it. */
	static String press(Activity a, int id) {
		// Without the reset, a toast from an earlier click would end the wait at once and its text
		// would be returned.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		// Idles once more after the toast so that work posted together with it, such as finishing
		// the activity, has run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static String login(LoginActivity login, String mobile, String password) {
		type(login, R.id.login_et_user, mobile);
		type(login, R.id.login_et_userPassword, password);
		return press(login, R.id.login_bt_login);
	}

	static String userId() {
		return MyApplication.getInstance().getCurrentUserId();
	}

	@Test
	public void loginFromThePersonalCentre() {
		PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		centre.findViewById(R.id.mine_tv_login).performClick();
		LoginActivity login = TestSupport.follow(TestSupport.nextStarted(centre));

		// An empty password and a wrong one are both refused, and the current user id stays the
		// empty string.
		assertEquals(centre.getString(R.string.login_empty), login(login, "13800000001", ""));
		assertEquals("密码错误", login(login, "13800000001", "654321"));
		assertEquals("", userId());

		assertEquals(centre.getString(R.string.login_success), login(login, "13800000001", "123456"));
		assertEquals("1", userId());
		// Only the id is kept in the shoppingChat preferences after login; the password is not
		// stored there.
		assertFalse(MyApplication.getInstance().getSharedPreferences("shoppingChat", 0).contains("password"));
		assertEquals("1", EMChatManager.getInstance().getCurrentUser());
		// A successful login finishes the login screen, and the personal centre then shows the
		// user's name and a logout button.
		assertTrue(login.isFinishing());
		assertEquals("小明", text(centre, R.id.mine_tv_userName));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.mine_bt_logout).getVisibility());
	}

	@Test
	public void quickRegisterChecksItsFieldsThenLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_quickRegister).performClick();
		QuickRegisterActivity reg = TestSupport.follow(TestSupport.nextStarted(login));

		// A seven-digit number is refused before any code is requested.
		type(reg, R.id.quick_et_phone, "1390000");
		assertEquals(reg.getString(R.string.code_phoneNum), press(reg, R.id.quick_bt_code));
		type(reg, R.id.quick_et_phone, "13900000009");
		reg.findViewById(R.id.quick_bt_code).performClick();
		// The code arrives asynchronously from the server, so the private field is polled by
		// reflection until it is set.
		TestSupport.idleUntil(() -> ReflectionHelpers.getField(reg, "code") != null);
		String code = ReflectionHelpers.getField(reg, "code");

		// Each row holds password, confirmation, code and expected toast: a short password, a
		// mismatched confirmation, and a wrong code made by appending 9.
		String[][] refused = { { "abc12", "abc12", code, reg.getString(R.string.userPsd_error) },
				{ "abc123", "abc124", code, reg.getString(R.string.confirmPasd_error) },
				{ "abc123", "abc123", code + "9", "验证码错误" } }; // the server checks the code
		for (String[] in : refused) {
			type(reg, R.id.quick_et_password, in[0]);
			type(reg, R.id.quick_et_confirmPassword, in[1]);
			type(reg, R.id.quick_et_code, in[2]);
			assertEquals(in[3], press(reg, R.id.quick_bt_confirm));
		}
		// The last refused row left abc123 in both password fields, so only the code needs
		// retyping.
		type(reg, R.id.quick_et_code, code);
		reg.findViewById(R.id.quick_bt_confirm).performClick();
		TestSupport.idleUntil(reg::isFinishing);
		// The new account gets id 4, which is then logged in both in the app and in chat.
		assertEquals("4", userId());
		assertEquals("4", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forgetPassword).performClick();
		ForgetPasswordActivity forget = TestSupport.follow(TestSupport.nextStarted(login));

		type(forget, R.id.forget_et_phone, "13800000002");
		forget.findViewById(R.id.forget_bt_code).performClick();
		TestSupport.idleUntil(() -> ReflectionHelpers.getField(forget, "code") != null);
		String code = ReflectionHelpers.getField(forget, "code"); // as the text message brings it
		// the user comes back to the screen with the code
		ForgetPasswordActivity back = TestSupport.follow(new Intent(login, ForgetPasswordActivity.class));
		type(back, R.id.forget_et_phone, "13800000002");
		type(back, R.id.forget_et_code, code);
		type(back, R.id.forget_et_password, "abc123");
		type(back, R.id.forget_et_confirmpassword, "abc12");
		// A mismatched confirmation is refused before anything is sent.
		assertEquals(back.getString(R.string.confirmPasd_error), press(back, R.id.forget_bt_confirm));
		type(back, R.id.forget_et_confirmpassword, "abc123");
		assertEquals(back.getString(R.string.newPsd_success), press(back, R.id.forget_bt_confirm));
		// Success finishes the screen and starts the login screen, which is followed below.
		assertTrue(back.isFinishing());

		LoginActivity again = TestSupport.follow(TestSupport.nextStarted(back));
		// The old password is now refused, and only the new one logs in.
		assertEquals("密码错误", login(again, "13800000002", "123456"));
		assertEquals(forget.getString(R.string.login_success), login(again, "13800000002", "abc123"));
		assertEquals("2", EMChatManager.getInstance().getCurrentUser());
	}
}
