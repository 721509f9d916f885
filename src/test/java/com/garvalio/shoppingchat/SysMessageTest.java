/*
 * Sends the push service's broadcasts straight to PushReceiver and checks what the app does with
 * them. A failed bind leaves the channel id empty, and building MainActivity later brings a bind
 * that sets it. The message test pushes plain text, a JSON title and description, and an empty
 * string, then reads them back through the unread dot, the message list and each message's detail
 * screen.
 */
package com.garvalio.shoppingchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.garvalio.shoppingchat.activity.HomeActivity;
import com.garvalio.shoppingchat.activity.MainActivity;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.receiver.PushReceiver;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/** Push binding and the system messages that push brings. */
@RunWith(RobolectricTestRunner.class)
public class SysMessageTest {

	@Before
	public void setUp() {
		EMChatManager.getInstance().logout();
		ShopServer.start();
	}

	@After
	public void tearDown() {
		ShopServer.stop();
	}

	@Test
	public void pushBindsTheAppWithAChannelId() {
		Intent failed = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		failed.setClass(MyApplication.getInstance(), PushReceiver.class);
		// Error code 1 marks the bind as failed, so the channel id "x" it carries must not be
		// kept.
		failed.putExtra("method", "method_bind").putExtra("error_code", 1).putExtra("channel_id", "x");
		MyApplication.getInstance().sendBroadcast(failed);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A failed bind leaves the channel id as an empty string, not null, which is why the wait
		// below can call isEmpty.
		assertEquals("", MyApplication.getInstance().getChannelId());
		// Building MainActivity is what brings a successful bind here; its answer arrives through
		// the looper, so the test waits with idleUntil.
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idleUntil(() -> !MyApplication.getInstance().getChannelId().isEmpty());
	}

	@Test
	public void pushedMessagesListNewestFirstWithDetail() {
		Robolectric.buildActivity(MainActivity.class).setup();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final View unread = home.findViewById(R.id.iv_unread);
		assertEquals(View.GONE, unread.getVisibility());
		push(home, "欢迎使用");
		push(home, "{\"title\":\"上新\",\"description\":\"新品到了\"}");
		// The empty push yields no entry: the list below holds two items for three pushes.
		push(home, "");
		TestSupport.idleUntil(() -> unread.getVisibility() == View.VISIBLE);

		home.findViewById(R.id.rl_messages).performClick();
		android.app.Activity list = TestSupport.follow(TestSupport.nextStarted(home));
		// Opening the message list hides the unread dot again.
		assertEquals(View.GONE, unread.getVisibility());
		ListView lv = (ListView) list.findViewById(R.id.lv_sysmessage);
		assertEquals(2, lv.getAdapter().getCount());
		// The list runs newest first. A JSON push shows its own title and description, while plain
		// text gets the title_sysmessage string as its title. For example, row 0 is the JSON push
		// with title "上新".
		String[][] expected = { { "上新", "新品到了" }, { list.getString(R.string.title_sysmessage), "欢迎使用" } };
		for (int i = 0; i < 2; i++) {
			View item = lv.getAdapter().getView(i, null, lv);
			assertEquals(expected[i][1], text(item, R.id.tv_sysmessage_content));
			assertFalse(text(item, R.id.tv_sysmessage_time).isEmpty());
			// Clicking each row opens its detail screen, which must show the same title and
			// content as the expected pair.
			shadowOf(lv).performItemClick(i);
			android.app.Activity detail = TestSupport.follow(TestSupport.nextStarted(list));
			assertEquals(expected[i][0], text(detail.getWindow().getDecorView(), R.id.tv_sys_title));
			assertEquals(expected[i][1], text(detail.getWindow().getDecorView(), R.id.tv_sys_content));
		}
	}

	/**
	 * Sends the MESSAGE action to PushReceiver by class with no custom content extra, so the
	 * receiver sees only the message text.
	 */
	private static void push(android.content.Context context, String message) {
		Intent intent = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		intent.setClass(context, PushReceiver.class);
		intent.putExtra("message_string", message);
		context.sendBroadcast(intent);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
