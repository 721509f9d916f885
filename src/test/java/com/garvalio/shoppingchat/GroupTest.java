/*
 * Takes users 1 and 2 through the group g1 of goods 1, reusing ChatTest's setUp, tearDown and
 * static helpers. The first test switches logins so each user's group messages reach the other and
 * show on the messages and friends screens. The second test works the group screens while user 1
 * alone is in g1. The group screen's three tabs are fetched as intents and opened as activities of
 * their own, so their state is checked by reopening them. It covers collecting, the shopping state
 * carried by later messages, muting, clearing and leaving the group.
 */
package com.garvalio.shoppingchat;

import static com.garvalio.shoppingchat.ChatTest.close;
import static com.garvalio.shoppingchat.ChatTest.login;
import static com.garvalio.shoppingchat.ChatTest.logout;
import static com.garvalio.shoppingchat.ChatTest.messageRow;
import static com.garvalio.shoppingchat.ChatTest.open;
import static com.garvalio.shoppingchat.ChatTest.ready;
import static com.garvalio.shoppingchat.ChatTest.row;
import static com.garvalio.shoppingchat.ChatTest.send;
import static com.garvalio.shoppingchat.ChatTest.started;
import static com.garvalio.shoppingchat.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.garvalio.applib.controller.HXSDKHelper;
import com.garvalio.shoppingchat.activity.FriendActivity;
import com.garvalio.shoppingchat.activity.GoodsDetailActivity;
import com.garvalio.shoppingchat.activity.GoodsListActivity;
import com.garvalio.shoppingchat.activity.GroupActivity;
import com.garvalio.shoppingchat.activity.MessageActivity;
import com.garvalio.shoppingchat.activity.MyFavoriteActivity;
import com.garvalio.shoppingchat.activity.PersonalDataActivity;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.bean.Goods;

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

/** A goods' group chat between two users, and the group screens over the server's data. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	/**
	 * The goods name that titles the group chat, the group screen and its messages row.
	 */
	static final String NAME = "碎花连衣裙女装"; // goods 1

	@Before
	public void setUp() {
		// A new ChatTest is made only to run its setUp: start the server, clear both users' chats,
		// log out and reset the static activity fields.
		new ChatTest().setUp();
	}

	@After
	public void tearDown() {
		new ChatTest().tearDown();
	}

	/** Joins goods 1's group from its detail screen and opens the group chat it leads to. */
	static ActivityController<Activity> joinFromDetail() throws Exception {
		// Opens the detail through ChatTest.open, which waits until the server's answer has been
		// shown.
		Activity detail = open(new Intent(MyApplication.getInstance(), GoodsDetailActivity.class).putExtra("goodsId", "1")).get();
		detail.findViewById(R.id.tv_add_group).performClick();
		Intent intent = started(detail);
		// Joining from the detail of goods 1 starts a chat for group g1.
		assertEquals("g1", intent.getStringExtra("goupId"));
		ActivityController<Activity> chat = open(intent);
		assertEquals(NAME, text(chat.get().getWindow().getDecorView(), R.id.tv_title));
		return chat;
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> true);
	}

	static int icon(Activity a, int id) {
		// Gives the drawable resource the ImageView was made from, so collect states can be
		// compared by resource id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void twoUsersChatInAGoodsGroup() throws Exception {
		login("13800000001");
		ActivityController<Activity> chat = joinFromDetail();
		close(chat);
		Activity detail = open(new Intent(MyApplication.getInstance(), GoodsDetailActivity.class).putExtra("goodsId", "1")).get();
		detail.findViewById(R.id.tv_add_group).performClick();
		Intent again = started(detail); // already in: the same group, not as a new member
		assertEquals("g1", again.getStringExtra("goupId"));
		// A repeated join carries isFirst false, so it does not count as a new member.
		assertFalse(again.getBooleanExtra("isFirst", false));
		logout();

		login("13800000002");
		// The hot goods list has goods 1 first.
		Activity list = open(new Intent(MyApplication.getInstance(), GoodsListActivity.class).putExtra("isHot", true)).get();
		AdapterView<?> goods = (AdapterView<?>) list.findViewById(R.id.gv_goods);
		assertEquals("1", ((Goods) goods.getAdapter().getItem(0)).getGoodId());
		// ll_goods_add on a goods row joins that goods' group and starts its chat.
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.ll_goods_add).performClick();
		chat = open(started(list));
		send(chat.get(), "一起买吗");
		close(chat);
		logout();

		login("13800000001");
		ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class).setup();
		// User 1 sees the group row named after the goods, with the one message from user 2
		// unread.
		messageRow(messages.get(), NAME, "1", "一起买吗");
		ActivityController<FriendActivity> friends = Robolectric.buildActivity(FriendActivity.class).setup();
		ExpandableListView lv = (ExpandableListView) friends.get().findViewById(R.id.lv_friends);
		ExpandableListAdapter fa = lv.getExpandableListAdapter();
		// Groups are section 3 of the friends list; this waits until it holds g1.
		TestSupport.idleUntil(() -> fa.getChildrenCount(3) == 1);
		assertEquals("群组(1)", text(fa.getGroupView(3, false, null, lv), R.id.tv_group_name));
		fa.getChildView(3, 0, true, null, lv).performClick();
		chat = open(started(friends.get()));
		// The only message in the group, from user 2, is row 0.
		assertEquals("小红", text(row(chat.get(), R.id.lv_chat, 0), R.id.tv_nickname));
		// Opening the group chat leaves nothing unread.
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
		send(chat.get(), "好的");
		close(chat);
		close(friends);
		close(messages);
		logout();

		login("13800000002");
		messages = Robolectric.buildActivity(MessageActivity.class).setup();
		messageRow(messages.get(), NAME, "1", "好的").findViewById(R.id.ll_slide_content).performClick();
		chat = open(started(messages.get()));
		// Row 0 is user 2's own message, so user 1's reply is row 1.
		assertEquals("小明", text(row(chat.get(), R.id.lv_chat, 1), R.id.tv_nickname));
	}

	@Test
	public void groupScreensShowAndChangeTheServersData() throws Exception {
		// collect tapped before the group's answer has come (here it does not come: the server is away)
		ShopServer.stop();
		// The collect tap comes with no group data loaded, and the step passes as long as the tap
		// does not throw.
		Robolectric.buildActivity(GroupActivity.class, new Intent(MyApplication.getInstance(), GroupActivity.class)
				.putExtra("groupId", "g1")).setup().get().findViewById(R.id.ll_collect).performClick();
		ShopServer.start();
		login("13800000001");
		Activity chat = joinFromDetail().get();
		// iv_right on the group chat opens the group screen.
		chat.findViewById(R.id.iv_right).performClick();
		Activity group = open(started(chat)).get();
		assertEquals(NAME, text(group.getWindow().getDecorView(), R.id.tv_left));
		// The goods starts uncollected.
		assertEquals(R.drawable.collect_normal, icon(group, R.id.iv_collect));
		group.findViewById(R.id.ll_collect).performClick();
		// Waits for the collect request to finish.
		ready(group);
		assertEquals(R.drawable.collect_selected, icon(group, R.id.iv_collect));
		// The favourites screen shows the one goods just collected.
		Activity favorite = open(new Intent(group, MyFavoriteActivity.class)).get();
		AdapterView<?> favorites = (AdapterView<?>) favorite.findViewById(R.id.gv_goods);
		assertEquals(1, favorites.getAdapter().getCount());
		group.findViewById(R.id.ll_collect).performClick();
		// The favourites screen opened earlier loses the goods once it is uncollected on the group
		// screen.
		TestSupport.idleUntil(() -> favorites.getAdapter().getCount() == 0);
		group.findViewById(R.id.bt_buy).performClick();
		// Buy opens the goods detail for goods 1.
		assertEquals("1", TestSupport.nextStarted(group).getStringExtra("goodsId"));

		TabHost tabs = (TabHost) group.findViewById(R.id.tb_host);
		Intent[] tab = new Intent[3];
		for (int i = 0; i < 3; i++)
			tab[i] = shadowOf(shadowOf(tabs).getSpecByTag("TAB" + i)).getContentAsIntent();
		Activity setting = open(tab[2]).get();
		// Only user 1 has joined in this test, so the group has one member.
		assertEquals("1人", text(setting.getWindow().getDecorView(), R.id.tv_group_num));
		setting.findViewById(R.id.ll_shopping_state).performClick();
		// Changing the shopping state asks for confirmation first.
		confirm();
		ready(setting);
		assertEquals("已采购", text(setting.getWindow().getDecorView(), R.id.tv_shopping_state));
		send(chat, "我买了");
		// Messages sent afterwards carry the shopping state as the myShoppingState attribute, "1"
		// here.
		assertEquals("1", EMChatManager.getInstance().getConversation("g1").getLastMessage().getStringAttribute("myShoppingState"));
		Activity members = open(tab[0]).get();
		View member = row(members, R.id.gv_group_member, 0);
		assertEquals("小明", text(member, R.id.tv_user_name));
		// The member row shows the shopping state icon once the state is set.
		assertEquals(View.VISIBLE, member.findViewById(R.id.iv_shopping_state).getVisibility());
		((AdapterView<?>) members.findViewById(R.id.gv_group_member)).performItemClick(null, 0, 0);
		// Tapping a member starts a profile with that member's id in youId.
		assertEquals("1", TestSupport.nextStarted(members).getStringExtra("youId"));

		((CheckBox) setting.findViewById(R.id.cb_message_ignore)).setChecked(true);
		assertTrue(HXSDKHelper.getInstance().getModel().getSettingMsgIgnoreGroup().contains("g1"));
		assertTrue(((CheckBox) open(tab[2]).get().findViewById(R.id.cb_message_ignore)).isChecked());
		setting.findViewById(R.id.ll_message_delete).performClick();
		confirm();
		// Confirming the delete empties the g1 conversation and shows the cleanOver toast.
		assertEquals(0, EMChatManager.getInstance().getConversation("g1").getMsgCount());
		assertEquals(getString(R.string.cleanOver), ShadowToast.getTextOfLatestToast());

		// Leaving the group, once confirmed, finishes both the settings screen and the group chat
		// and drops g1 from the group list.
		setting.findViewById(R.id.bt_group_exit).performClick();
		confirm();
		TestSupport.idleUntil(setting::isFinishing);
		assertTrue(chat.isFinishing());
		for (EMGroup g : EMGroupManager.getInstance().getAllGroups())
			assertFalse(g.getGroupId().equals("g1"));
		// Once user 1 has left, the members tab lists nobody.
		assertEquals(0, ((AdapterView<?>) open(tab[0]).get().findViewById(R.id.gv_group_member)).getAdapter().getCount());
		Activity history = open(tab[1]).get();
		// Tab 1 still lists user 1 after leaving.
		assertEquals("小明", text(row(history, R.id.gv_group_member, 0), R.id.tv_user_name));
		((AdapterView<?>) history.findViewById(R.id.gv_group_member)).performItemClick(null, 0, 0);
		Intent self = TestSupport.nextStarted(history);
		assertEquals("1", self.getStringExtra("youId"));
		Activity profile = open(self).get(); // one's own profile opens one's own data screen
		// A profile opened with one's own id finishes at once and opens PersonalDataActivity
		// instead.
		assertTrue(profile.isFinishing());
		assertEquals(PersonalDataActivity.class.getName(), TestSupport.nextStarted(profile).getComponent().getClassName());
	}

	static String getString(int id) {
		return MyApplication.getInstance().getString(id);
	}
}
