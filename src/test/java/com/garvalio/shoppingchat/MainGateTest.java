/*
 * Checks how MainActivity guards its tabs, handles the back key and ends a session, with
 * ShopServer running and the chat manager logged out before each test. A login is shown to
 * MainActivity by writing userId into the shoppingChat preferences. Tabs are switched through the
 * TabHost, and keys are sent with dispatchKeyEvent.
 */
package com.garvalio.shoppingchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.garvalio.shoppingchat.activity.HomeActivity;
import com.garvalio.shoppingchat.activity.LoginActivity;
import com.garvalio.shoppingchat.activity.MainActivity;
import com.garvalio.shoppingchat.application.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** MainActivity's login gate, back key and the dialogs that end a session. */
@RunWith(RobolectricTestRunner.class)
public class MainGateTest {

	@Before
	public void setUp() {
		ShopServer.start();
		EMChatManager.getInstance().logout();
	}

	@After
	public void tearDown() {
		ShopServer.stop();
	}

	private static void back(MainActivity main) {
		// Sends only ACTION_DOWN; the tests rely on the down event alone triggering the back
		// handling.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void messageAndFriendTabsNeedALogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = (TabHost) main.findViewById(R.id.tb_host);
		// Tab 1 is open to anyone, while tab 3 without a login starts LoginActivity and leaves
		// tab1 current.
		tabs.setCurrentTab(1);
		tabs.setCurrentTab(3);
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
		assertEquals("tab1", tabs.getCurrentTabTag());

		// commit writes at once, so the next tab switch already sees the user id.
		main.getSharedPreferences("shoppingChat", 0).edit().putString("userId", "1").commit();
		tabs.setCurrentTab(2);
		assertEquals("tab2", tabs.getCurrentTabTag());
		// With a user id present, tab 2 opens and no login screen is started.
		assertNull(TestSupport.nextStarted(main));
		// Back from another tab returns to tab0 instead of warning.
		back(main);
		assertEquals("tab0", tabs.getCurrentTabTag());
	}

	@Test
	public void firstBackClosesTheChannelPanelThenWarns() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity's back key is expected to close the panel of this separately built
		// HomeActivity.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.iv_type_choice).performClick();
		back(main);
		assertEquals(View.GONE, home.ll_choice_type.getVisibility());
		// Closing the panel uses the first back, so no exit toast appears yet.
		assertEquals(0, ShadowToast.shownToastCount());
		back(main); // a second back now would end the process
		assertEquals("再点一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void conflictAndRemovedAccountLogOut() {
		// Each row is the intent extra and the dialog message it must show.
		String[][] cases = { { "conflict", "同一账号已在其他设备登录" }, { "account_removed", "此账号已被移除" } };
		for (String[] c : cases) {
			MyApplication app = MyApplication.getInstance();
			app.getSharedPreferences("shoppingChat", 0).edit().putString("userId", "1").commit();
			// The callback ignores the result; the checks below need only that a chat user is set
			// before the dialog clears it.
			EMChatManager.getInstance().login("1", "123456", new EMCallBack() {
				public void onSuccess() {
				}

				public void onError(int code, String message) {
				}

				public void onProgress(int progress, String status) {
				}
			});
			// Starting with the extra set to true must show the dialog and clear both the app's
			// user id and the chat user.
			Intent intent = new Intent(app, MainActivity.class).putExtra(c[0], true);
			Robolectric.buildActivity(MainActivity.class, intent).setup();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(c[1], shadowOf(dialog).getMessage().toString());
			assertEquals("", app.getCurrentUserId());
			assertNull(EMChatManager.getInstance().getCurrentUser());
		}
		// the same dialog when the main screen is already running
		ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
		// newIntent delivers the extra to the running activity, which must show the same dialog.
		running.newIntent(new Intent(MyApplication.getInstance(), MainActivity.class).putExtra("conflict", true));
		assertEquals("同一账号已在其他设备登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
