/*
 * Checks that each notification setting is stored and obeyed as user 2 receives messages from user
 * 1. Each test starts the server, clears both users' chats and logs user 2 in through
 * ChatNotifyTest's helpers. It then changes the setting on a settings screen and sends with
 * ChatNotifyTest.send to see whether a notification is posted. The settings are held in the
 * HXSDKModel of HXSDKHelper, and the tests read them back by reopening the screen.
 */
package com.garvalio.shoppingchat;

import static com.garvalio.shoppingchat.ChatNotifyTest.notes;
import static com.garvalio.shoppingchat.ChatNotifyTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.garvalio.applib.controller.HXSDKHelper;
import com.garvalio.applib.model.HXSDKModel;
import com.garvalio.shoppingchat.activity.GroupSettingActivity;
import com.garvalio.shoppingchat.activity.NoticeTimeActivity;
import com.garvalio.shoppingchat.activity.SetMessageActivity;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.tool.CommonTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/** Message sound and vibrate, quiet hours and muting one group, as user 2 receives messages from user 1. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

	@Before
	public void setUp() {
		ShopServer.start();
		ChatNotifyTest.clearChats();
		// The login comes after clearChats, since clearChats ends with no user logged in.
		ChatNotifyTest.login("13800000002");
	}

	@After
	public void tearDown() {
		ShopServer.stop();
	}

	private static <T extends Activity> T open(Class<T> type) {
		// Every screen is opened with the extra goupId set to "g1"; GroupSettingActivity uses it
		// to choose the group that cb_message_ignore mutes.
		return TestSupport.follow(new Intent(MyApplication.instance, type).putExtra("goupId", "g1"));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static int shown(Activity a, int id) {
		// Returns View.VISIBLE, View.INVISIBLE or View.GONE.
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void soundAndVibrateSwitchesFollowAndChangeTheModel() {
		SetMessageActivity s = open(SetMessageActivity.class);
		// Both switches start checked, so sound and vibrate are on by default.
		assertTrue(((CheckBox) s.findViewById(R.id.setmessage_cb_sound)).isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.setmessage_cb_shake)).isChecked());
		// A click toggles each CheckBox, and the model must follow at once.
		click(s, R.id.setmessage_cb_sound);
		click(s, R.id.setmessage_cb_shake);
		HXSDKModel model = HXSDKHelper.getInstance().getModel();
		assertFalse(model.getSettingMsgSound());
		assertFalse(model.getSettingMsgVibrate());
		// A fresh screen must read the switches back from the model, not from its own defaults.
		s = open(SetMessageActivity.class);
		assertFalse(((CheckBox) s.findViewById(R.id.setmessage_cb_sound)).isChecked());
		assertFalse(((CheckBox) s.findViewById(R.id.setmessage_cb_shake)).isChecked());

		send("2", false, false);
		// With sound and vibrate off, a notification is still posted, but the device does not
		// vibrate.
		assertEquals(1, notes().size());
		assertFalse(shadowOf((Vibrator) MyApplication.instance.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void quietHoursAreSavedShownAndApplied() {
		NoticeTimeActivity n = open(NoticeTimeActivity.class);
		// notice_ll_message opens the quiet-hours choice, and notice_ll_all picks the all-day
		// option, under which the message is kept unread and posts nothing.
		click(n, R.id.notice_ll_message);
		click(n, R.id.notice_ll_all);
		send("2", false, false);
		assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());
		assertTrue(notes().isEmpty());

		// Picks the night option; on reopening, ll_notice and the night tick show and the all-day
		// tick is hidden.
		click(n, R.id.notice_ll_night);
		n = open(NoticeTimeActivity.class);
		assertEquals(View.VISIBLE, shown(n, R.id.ll_notice));
		assertEquals(View.VISIBLE, shown(n, R.id.notice_iv_night));
		assertEquals(View.GONE, shown(n, R.id.notice_iv_all));
		send("2", false, false);
		// Under night quiet hours a notification appears only when CommonTool.isDay() is true, so
		// the assertion holds at any time of day.
		assertEquals(CommonTool.isDay(), !notes().isEmpty());

		// Clears the notification from the previous step so the next check starts empty.
		ChatNotifyTest.nm().cancelAll();
		click(n, R.id.notice_ll_daytime);
		send("2", false, false);
		// The daytime option is the reverse: a notification appears only at night.
		assertEquals(!CommonTool.isDay(), !notes().isEmpty());
	}

	@Test
	public void mutedGroupRaisesNoNotificationAnotherGroupDoes() throws Exception {
		// Both users must be members of g1 and g2 for group messages to reach user 2.
		EMGroupManager.getInstance().addUsersToGroup("g1", new String[] { "1", "2" });
		EMGroupManager.getInstance().addUsersToGroup("g2", new String[] { "1", "2" });
		// Opens the group settings for g1 and mutes it.
		click(open(GroupSettingActivity.class), R.id.cb_message_ignore);
		send("g1", true, false);
		// A message to a muted group is still stored as unread, but it posts nothing.
		assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());
		assertTrue(notes().isEmpty());
		send("g2", true, false);
		// g2 still notifies, so only g1 is muted.
		assertEquals(1, notes().size());
		// The mute tick is read back from the model when the screen reopens.
		assertTrue(((CheckBox) open(GroupSettingActivity.class).findViewById(R.id.cb_message_ignore)).isChecked());
	}
}
