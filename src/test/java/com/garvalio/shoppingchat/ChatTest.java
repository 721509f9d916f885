/*
 * Takes users through the real friends, chat and messages screens against the shop server, logging
 * in and out in turn within one test so that the chat service carries messages from one user to
 * the next. The static helpers are shared with GroupTest, which also reuses setUp and tearDown.
 * open and started wait for server answers: open waits until the BaseActivity progress dialog is
 * gone, and started waits until the activity has started another one. Screens are closed through
 * close so that the registered receivers can be counted before and after.
 */
package com.garvalio.shoppingchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.garvalio.shoppingchat.activity.BaseActivity;
import com.garvalio.shoppingchat.activity.ChatActivity;
import com.garvalio.shoppingchat.activity.FriendActivity;
import com.garvalio.shoppingchat.activity.LoginActivity;
import com.garvalio.shoppingchat.activity.MainActivity;
import com.garvalio.shoppingchat.activity.MessageActivity;
import com.garvalio.shoppingchat.application.MyApplication;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import shopserver.ShopServer;

/** Friends list, one-to-one chat between two users in turn, and the messages tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * A callback that ignores every outcome, for logins whose result the test does not need.
	 */
	static final EMCallBack NONE = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	};

	@Before
	public void setUp() {
		ShopServer.start();
		// the chat service keeps other test classes' messages for the JVM's life
		for (String id : new String[] { "1", "2" }) {
			EMChatManager.getInstance().login(id, "-", NONE);
			// Acts on whichever of users 1 and 2 was just logged in.
			EMChatManager.getInstance().deleteAllConversation();
		}
		EMChatManager.getInstance().logout();
		// These static fields outlive a test, so they are reset and each test starts with neither
		// screen recorded.
		MainActivity.mainActivity = null;
		ChatActivity.chatActivity = null;
	}

	@After
	public void tearDown() {
		// Logs out before the server stops, so the next test starts with no user logged in.
		EMChatManager.getInstance().logout();
		ShopServer.stop();
	}

	static void login(String mobile) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_et_user)).setText(mobile);
		((EditText) login.findViewById(R.id.login_et_userPassword)).setText("123456");
		login.findViewById(R.id.login_bt_login).performClick();
		TestSupport.idleUntil(login::isFinishing);
	}

	static void logout() {
		// Logs out with a null callback.
		MyApplication.getInstance().logout(null);
	}

	/** Starts the activity the intent names and waits for its server answer. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> open(Intent intent) throws Exception {
		// The class is looked up from the intent's component, so the intent must be explicit; the
		// intent is passed on so the activity sees its extras.
		ActivityController<Activity> c = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		ready(c.get());
		return c;
	}

	static void ready(Activity a) {
		// Ready means no dialog was ever made or the one made is no longer showing; the cast fails
		// for an activity that is not a BaseActivity.
		TestSupport.idleUntil(() -> ((BaseActivity) a).progressDialog == null || !((BaseActivity) a).progressDialog.isShowing());
	}

	static void close(ActivityController<?> c) {
		// Goes through pause, stop and destroy in order, so the screen gives up what it
		// registered; the receiver counts in the tests rely on this.
		c.pause().stop().destroy();
	}

	/** The intent the activity starts next, after any server answer. */
	static Intent started(Activity a) {
		// A one-slot array lets the lambda keep the intent it found, and polling continues until
		// nextStarted returns one.
		Intent[] next = new Intent[1];
		TestSupport.idleUntil(() -> (next[0] = TestSupport.nextStarted(a)) != null);
		return next[0];
	}

	static View row(Activity a, int list, int position) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
		// The row is built straight from the adapter with no view to reuse, so this works whether
		// or not the list has been laid out.
		return v.getAdapter().getView(position, null, v);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void send(Activity chat, String message) {
		((EditText) chat.findViewById(R.id.et_message)).setText(message);
		// The send button reads the text just set in et_message.
		chat.findViewById(R.id.bt_send).performClick();
	}

	/**
	 * Delivers a message as any user without logging that user in; no myNickname attribute is set,
	 * so the messages tab shows the bare id, as "3" and "2" in
	 * messagesTabShowsNewestFirstAndDeletes.
	 */
	static void sendFrom(String from, String to, String message) {
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(message));
		m.setReceipt(to);
		EMChatManager.getInstance().sendMessageFrom(from, m);
	}

	/** The row of the messages tab that the user opens, checked for name, unread count and last message. */
	static View messageRow(Activity messages, String name, String unread, String last) {
		// Only position 0 is checked, which is the newest conversation.
		View row = row(messages, R.id.lv_message, 0);
		assertEquals(name, text(row, R.id.tv_user_name));
		assertEquals(unread, text(row, R.id.tv_unread_msg_num));
		assertEquals(last, text(row, R.id.tv_message));
		return row;
	}

	@Test
	public void twoUsersChatFromTheFriendsListAndTheMessagesTab() throws Exception {
		login("13800000001");
		ActivityController<FriendActivity> friends = Robolectric.buildActivity(FriendActivity.class).setup();
		ExpandableListView lv = (ExpandableListView) friends.get().findViewById(R.id.lv_friends);
		ExpandableListAdapter fa = lv.getExpandableListAdapter();
		// Waits for the server's answer, which shows up as one child in the friends group at index
		// 0.
		TestSupport.idleUntil(() -> fa.getChildrenCount(0) == 1);
		// Each header is the group's name followed by its child count.
		String[] headers = { "好友(1)", "粉丝(1)", "关注(0)", "群组(0)" };
		for (int i = 0; i < 4; i++)
			assertEquals(headers[i], text(fa.getGroupView(i, false, null, lv), R.id.tv_group_name));
		// The one fan is shown by mobile number, with its middle four digits masked.
		assertEquals("138****0003", text(fa.getChildView(1, 0, true, null, lv), R.id.tv_user_name));
		// the list is drawn with a group opened, its child rows with their dividers
		lv.expandGroup(0);
		// Expanding a group only queues a layout, so the main looper is run for 100 ms to carry it
		// out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Five rows: the four group headers plus the friend opened under group 0.
		assertEquals(5, lv.getChildCount()); // four groups and the friend
		// Draws the list into a bitmap of its own size so that the rows and dividers are drawn;
		// the step passes if nothing throws.
		lv.draw(new Canvas(Bitmap.createBitmap(lv.getWidth(), lv.getHeight(), Bitmap.Config.ARGB_8888)));
		View friend = fa.getChildView(0, 0, true, null, lv);
		assertEquals("小红", text(friend, R.id.tv_user_name));
		friend.performClick();
		// The tap on the friend starts a chat with userId "2".
		Intent intent = started(friends.get());
		assertEquals("2", intent.getStringExtra("userId"));
		ActivityController<Activity> chat = open(intent);
		assertEquals("小红", text(chat.get().getWindow().getDecorView(), R.id.tv_title));
		send(chat.get(), "你好，小红");
		// The message just sent is row 0 of the chat.
		assertEquals("你好，小红", text(row(chat.get(), R.id.lv_chat, 0), R.id.tv_chatcontent));
		close(chat);
		// Counts the receivers before the friends screen is destroyed; destroying it must
		// unregister exactly one.
		int receivers = TestSupport.receivers(friends.get());
		close(friends);
		assertEquals(receivers - 1, TestSupport.receivers(friends.get()));
		logout();

		login("13800000002");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TabHost tabs = (TabHost) main.get().findViewById(R.id.tb_host);
		TextView badge = (TextView) shadowOf(shadowOf(tabs).getSpecByTag("tab2")).getIndicatorAsView()
				.findViewById(R.id.tv_unread_msg_num);
		// The badge counts the one message user 1 sent.
		assertEquals("1", badge.getText().toString());
		ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class).setup();
		// The row's ll_slide_content opens the chat; tv_delete would remove it.
		messageRow(messages.get(), "小明", "1", "你好，小红").findViewById(R.id.ll_slide_content).performClick();
		chat = open(started(messages.get()));
		assertEquals("小明", text(row(chat.get(), R.id.lv_chat, 0), R.id.tv_nickname));
		// Opening the chat marks the message read, and the tab badge hides once that is reflected.
		TestSupport.idleUntil(() -> badge.getVisibility() == View.GONE);
		// A freshly built row hides its unread count as well.
		assertEquals(View.GONE, row(messages.get(), R.id.lv_message, 0).findViewById(R.id.tv_unread_msg_num).getVisibility());
		send(chat.get(), "你好，小明");
		close(chat);
		close(messages);
		close(main);
		logout();

		login("13800000001");
		messages = Robolectric.buildActivity(MessageActivity.class).setup();
		messageRow(messages.get(), "小红", "1", "你好，小明").findViewById(R.id.ll_slide_content).performClick();
		chat = open(started(messages.get()));
		// Row 0 is user 1's own earlier message, so user 2's reply is row 1.
		assertEquals("小红", text(row(chat.get(), R.id.lv_chat, 1), R.id.tv_nickname));
		// Opening the chat left nothing unread.
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
	}

	@Test
	public void messagesTabShowsNewestFirstAndDeletes() throws Exception {
		// Both messages are sent before user 1 logs in.
		sendFrom("2", "1", "早上好");
		// The pause makes the second message clearly later, so the newest-first order has a single
		// answer.
		Thread.sleep(5);
		sendFrom("3", "1", "晚上好");
		login("13800000001");
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// The newest conversation, from "3", is first; deleting it also removes it from the chat
		// service.
		messageRow(messages, "3", "1", "晚上好").findViewById(R.id.tv_delete).performClick();
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("3"));
		// The remaining conversation moves up to position 0.
		messageRow(messages, "2", "1", "早上好");
		assertEquals(1, ((AdapterView<?>) messages.findViewById(R.id.lv_message)).getAdapter().getCount());
	}
}
