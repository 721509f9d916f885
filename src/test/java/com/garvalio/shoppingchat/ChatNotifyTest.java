/*
 * Runs under Robolectric against the in-process shop server, which starts before each test and
 * stops after it. Each test logs user 2 in through the login screen, has the chat service deliver
 * a text message from user 1 through send, and then reads back what was posted through the shadow
 * of the notification manager. clearChats, login, nm, notes and send are static and are reused by
 * ChatSettingsTest. clearChats leaves no user logged in, so login has to come after it, never
 * before.
 */
package com.garvalio.shoppingchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.garvalio.shoppingchat.activity.ChatActivity;
import com.garvalio.shoppingchat.activity.LoginActivity;
import com.garvalio.shoppingchat.activity.MainActivity;
import com.garvalio.shoppingchat.activity.SplashActivity;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.init.DemoHXSDKHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import shopserver.ShopServer;

/** New-message notifications, command messages and staying logged in, between seed users 1 (小明) and 2 (小红). */
@RunWith(RobolectricTestRunner.class)
public class ChatNotifyTest {

	@Before
	public void setUp() {
		ShopServer.start();
		// Runs before every test so unread counts and posted notifications start at zero; because
		// it ends logged out, each test has to log in for itself.
		clearChats();
	}

	/** The chat service outlives a test: drops users 1 and 2's conversations, messages that waited for them included. */
	static void clearChats() {
		// Only users 1 and 2 are cleared, so conversations of any other user stay in the chat
		// service.
		for (String id : new String[] { "1", "2" }) {
			// Each user is logged in in turn so that the deleteAllConversation call below acts on
			// that user's conversations; the callback does nothing with any outcome.
			EMChatManager.getInstance().login(id, "-", new EMCallBack() {
				public void onSuccess() {
				}

				public void onError(int code, String message) {
				}

				public void onProgress(int progress, String status) {
				}
			});
			EMChatManager.getInstance().deleteAllConversation();
		}
		// Logging out leaves the test's own login to start from no user, and cancelAll removes
		// notifications posted by earlier tests, because notes() returns all of them.
		EMChatManager.getInstance().logout();
		nm().cancelAll();
	}

	@After
	public void tearDown() {
		// Only the server is stopped here; the chat service keeps its state, which is why setUp
		// clears it.
		ShopServer.stop();
	}

	/** Logs in through the login screen. */
	static void login(String mobile) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are filled; every seed user logs in with "123456" here.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_et_user)).setText(mobile);
		((EditText) a.findViewById(R.id.login_et_userPassword)).setText("123456");
		a.findViewById(R.id.login_bt_login).performClick();
		// Login finishes asynchronously, so this waits until the login screen is finishing, which
		// the test takes as a successful login.
		TestSupport.idleUntil(a::isFinishing);
	}

	static NotificationManager nm() {
		// The service is fetched from the application context, the same context the notifier posts
		// through.
		return (NotificationManager) MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static List<Notification> notes() {
		// Lists every notification still posted, as recorded by Robolectric's shadow; the list is
		// empty when nothing was posted.
		return shadowOf(nm()).getAllNotifications();
	}

	/** A text message from user 1 (小明), as ChatActivity makes it, delivered by the chat service. */
	static EMMessage send(String to, boolean group, boolean silent) {
		// Builds the message the way ChatActivity does: the receipt is the target user or group
		// id, and the myNickname attribute supplies the "小明" in the "小明: hi" notification text.
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody("hi"));
		m.setReceipt(to);
		m.setAttribute("myNickname", "小明");
		// When silent is true the message is stored but raises no notification, as
		// silentMessageIsKeptWithoutNotification checks.
		m.setAttribute("em_ignore_notification", silent);
		if (group) {
			// With group set, to must be a group id; otherwise the message keeps the default
			// one-to-one chat type.
			m.setChatType(EMMessage.ChatType.GroupChat);
		}
		// The message is delivered as user 1 to whoever is logged in, and the tests check the
		// result straight after this returns, without any waiting.
		EMChatManager.getInstance().sendMessageFrom("1", m);
		return m;
	}

	@Test
	public void newMessageNotifiesAndTheNotificationOpensTheChat() {
		login("13800000002");
		send("2", false, false);
		// get(0) throws if nothing was posted, so this line also checks that a notification
		// exists.
		Notification n = notes().get(0);
		assertEquals("小明: hi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// the provider answers null and 0: the notifier's own title and icon
		assertEquals("购物聊", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		// Vibration is on because the vibrate setting starts checked, as ChatSettingsTest shows.
		assertTrue(shadowOf((Vibrator) MyApplication.instance.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// The saved intent is the one the notification's pending intent would fire on a tap.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("1", tap.getStringExtra("userId"));
		// 1 is the chatType the notifier puts for a one-to-one message, and send was called here
		// with group false.
		assertEquals(1, tap.getIntExtra("chatType", 0));
		assertEquals("小明", tap.getStringExtra("otherNickname"));
		// Follows the tap into a real ChatActivity, whose title is taken from the sender's
		// nickname.
		ChatActivity chat = TestSupport.follow(tap);
		assertEquals("小明", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void openChatTakesItsMessagesQuietlyAndBlackCommandClosesIt() {
		login("13800000002");
		// The chat with user 1 is opened before the message arrives.
		ChatActivity chat = TestSupport.follow(new Intent(MyApplication.instance, ChatActivity.class).putExtra("userId", "1"));
		send("2", false, false);
		// The message is stored in conversation "1", but it is counted as read and raises no
		// notification, because that chat is open.
		assertEquals(1, EMChatManager.getInstance().getConversation("1").getMsgCount());
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
		assertTrue(notes().isEmpty());

		// A command message with the action "balck" from user 1 removes the conversation with user
		// 1 and finishes the chat screen that is open.
		EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
		cmd.addBody(new CmdMessageBody("balck"));
		cmd.setReceipt("2");
		EMChatManager.getInstance().sendMessageFrom("1", cmd);
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("1"));
		assertTrue(chat.isFinishing());
	}

	@Test
	public void silentMessageIsKeptWithoutNotification() {
		login("13800000002");
		send("2", false, true);
		// A silent message still counts as unread.
		assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());
		assertTrue(notes().isEmpty());
	}

	@Test
	public void loginAndUnreadCountSurviveANewStart() {
		login("13800000002");
		send("2", false, false);
		// Stores isFirst as false in the shoppingChat preferences before the restart, so the
		// splash is tested on a later start rather than a first one.
		MyApplication.instance.getSharedPreferences("shoppingChat", 0).edit().putBoolean("isFirst", false).commit();
		MyApplication.instance.onCreate(); // the process starts again
		// The login must survive onCreate running again.
		assertTrue(DemoHXSDKHelper.getInstance().isLogined());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// afterSplash gives the intent the splash starts, and follow opens the MainActivity it
		// names.
		MainActivity main = TestSupport.follow(TestSupport.afterSplash(splash));
		TabHost tabs = (TabHost) main.findViewById(R.id.tb_host);
		// The unread badge sits in the indicator of the tab tagged "tab2", and it must show the
		// one message sent before the restart.
		TextView unread = (TextView) shadowOf(shadowOf(tabs).getSpecByTag("tab2")).getIndicatorAsView()
				.findViewById(R.id.tv_unread_msg_num);
		assertEquals("1", unread.getText().toString());
	}
}
