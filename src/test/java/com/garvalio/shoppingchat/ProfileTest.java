/*
 * Tests another user's profile screen, reusing ChatTest's setUp, tearDown and its login, logout
 * and open helpers. Each test logs in as a seeded user, opens a profile by youId and checks the
 * attention icon's drawable, which blacklist rows are visible and the intents that clicks start.
 * Reopening a profile after a change shows the server kept it.
 */
package com.garvalio.shoppingchat;

import static com.garvalio.shoppingchat.ChatTest.login;
import static com.garvalio.shoppingchat.ChatTest.logout;
import static com.garvalio.shoppingchat.ChatTest.open;
import static com.garvalio.shoppingchat.ChatTest.started;
import static com.garvalio.shoppingchat.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.garvalio.shoppingchat.activity.HeadPicMagnifyActivity;
import com.garvalio.shoppingchat.activity.PersonalDataActivity;
import com.garvalio.shoppingchat.activity.PersonalDataAddRemoveActivity;
import com.garvalio.shoppingchat.application.MyApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Another user's profile: follow, unfollow, chat, the large avatar, blacklist and lifting it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		// A new ChatTest instance runs the same setup, so both test classes start from one state.
		new ChatTest().setUp();
	}

	@After
	public void tearDown() {
		new ChatTest().tearDown();
	}

	static Activity profile(String youId) throws Exception {
		// open returns a controller; get yields the profile activity for that youId.
		return open(new Intent(MyApplication.getInstance(), PersonalDataAddRemoveActivity.class).putExtra("youId", youId)).get();
	}

	static int attention(Activity profile) {
		// The resource the background was created from tells the two attention states apart.
		return shadowOf(profile.findViewById(R.id.iv_attention).getBackground()).getCreatedFromResId();
	}

	static int shown(Activity profile, int id) {
		return profile.findViewById(id).getVisibility();
	}

	@Test
	public void profileFollowsUnfollowsOpensChatAndLargeAvatar() throws Exception {
		// chat chosen before the profile's answer has come (here it does not come: the server is away)
		ShopServer.stop();
		// Built with the server down, so the profile's own answer never arrives.
		Activity early = Robolectric.buildActivity(PersonalDataAddRemoveActivity.class,
				new Intent(MyApplication.getInstance(), PersonalDataAddRemoveActivity.class).putExtra("youId", "2")).setup().get();
		early.findViewById(R.id.ll_chat).performClick();
		// The chat click still carries the youId from the starting intent.
		assertEquals("2", TestSupport.nextStarted(early).getStringExtra("userId"));
		ShopServer.start();
		login("13800000002");
		PersonalDataActivity own = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		File head = File.createTempFile("head", ".png");
		Files.write(head.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		// Uploading as user 2 gives that profile an avatar stored on the server, used for the
		// large avatar below.
		own.uploadFile(head.getPath(), "http://app.shop.example/index.php/Member/Index/editLogo");
		TestSupport.idleUntil(() -> "修改头像成功！".equals(ShadowToast.getTextOfLatestToast()));
		logout();

		login("13800000001");
		Activity p = profile("2");
		assertEquals("小红", text(p.getWindow().getDecorView(), R.id.personal_add_tv_userName));
		// The icon starts as attentioned; one click turns it to attention, a second one turns it
		// back.
		assertEquals(R.drawable.attentioned, attention(p));
		p.findViewById(R.id.personaladd_ll_attention).performClick();
		TestSupport.idleUntil(() -> attention(p) == R.drawable.attention);
		// A freshly opened profile shows the same icon, so the server kept the change.
		assertEquals(R.drawable.attention, attention(profile("2")));
		p.findViewById(R.id.personaladd_ll_attention).performClick();
		TestSupport.idleUntil(() -> attention(p) == R.drawable.attentioned);
		assertEquals(R.drawable.attentioned, attention(profile("2")));

		p.findViewById(R.id.ll_chat).performClick();
		Intent chat = TestSupport.nextStarted(p);
		assertEquals("2", chat.getStringExtra("userId"));
		// The chat intent also carries the nickname loaded into the profile.
		assertEquals("小红", chat.getStringExtra("otherNickname"));
		p.findViewById(R.id.personaladd_iv_portrait).performClick();
		Intent large = TestSupport.nextStarted(p);
		// The avatar path comes from the earlier upload.
		assertTrue(large.getStringExtra("headPicMagnify").contains("/upload/"));
		Activity magnify = open(large).get();
		assertEquals(HeadPicMagnifyActivity.class, magnify.getClass());
		// A tap on the large image finishes its screen.
		magnify.findViewById(R.id.iv_headPic_magnify).performClick();
		assertTrue(magnify.isFinishing());
	}

	@Test
	public void blacklistDropsTheConversationAtTheOtherUsersNextLoginAndIsLifted() throws Exception {
		// Gives user 2 a conversation from user 1, so dropping it can be checked.
		ChatTest.sendFrom("1", "2", "在吗");
		login("13800000001");
		Activity p = profile("2");
		p.findViewById(R.id.ll_blacklist).performClick();
		// Blacklisting swaps the add row for the cancel row and removes the local conversation
		// with user 2.
		TestSupport.idleUntil(() -> shown(p, R.id.personal_ll_cancleblacklist) == View.VISIBLE);
		assertEquals(View.GONE, shown(p, R.id.personal_ll_addblacklist));
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("2"));
		logout();

		login("13800000002");
		// At user 2's next login, the conversation with user 1 is gone too.
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("1"));
		Activity mine = profile("1");
		// User 2 sees neither blacklist row on user 1's profile.
		assertEquals(View.GONE, shown(mine, R.id.personal_ll_addblacklist));
		assertEquals(View.GONE, shown(mine, R.id.personal_ll_cancleblacklist));
		mine.findViewById(R.id.personaladd_ll_attention).performClick(); // the server refuses
		TestSupport.idleUntil(() -> "对方在黑名单中，无法关注".equals(ShadowToast.getTextOfLatestToast()));
		// The refused follow leaves the icon as attention.
		assertEquals(R.drawable.attention, attention(mine));
		logout();

		login("13800000001");
		Activity again = profile("2");
		assertEquals(View.VISIBLE, shown(again, R.id.personal_ll_cancleblacklist));
		again.findViewById(R.id.personal_bt_cancleblacklist).performClick();
		TestSupport.idleUntil(() -> shown(again, R.id.personal_ll_addblacklist) == View.VISIBLE);
		// Freshly opened profiles confirm that the server lifted the blacklist.
		assertEquals(View.VISIBLE, shown(profile("2"), R.id.personal_ll_addblacklist));
		assertEquals(View.GONE, shown(profile("2"), R.id.personal_ll_cancleblacklist));
	}
}
