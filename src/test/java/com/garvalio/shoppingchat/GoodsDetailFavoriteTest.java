/*
 * Drives GoodsDetailActivity and MyFavoriteActivity against the shop server. setUp logs the chat
 * service out, and a test logs user 1 in by writing the stored userId preference directly. A
 * detail screen counts as ready once its WebView's last loaded URL is the shop's item page for
 * that goods id, and a collect tap counts as done once the expected toast appears. The favourites
 * test collects eight goods through the detail screen, deletes two in a batch, and removes one
 * more by uncollecting it on a detail opened from the grid, with the result handed back by hand.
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
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.garvalio.shoppingchat.activity.GoodsDetailActivity;
import com.garvalio.shoppingchat.activity.LoginActivity;
import com.garvalio.shoppingchat.activity.MyFavoriteActivity;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.bean.Goods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The goods detail (login gate, collect, buy) and the favourites built on it; joining its group is in GroupTest. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailFavoriteTest {

	@Before
	public void setUp() {
		ShopServer.start();
		// Leaves the chat service logged out, so the only login in these tests is the stored user
		// id.
		EMChatManager.getInstance().logout();
	}

	@After
	public void tearDown() {
		ShopServer.stop();
	}

	private static void logIn() {
		// commit writes at once, so screens opened next see the user id.
		MyApplication.instance.getSharedPreferences("shoppingChat", 0).edit().putString("userId", "1").commit();
	}

	private static void waitForPage(Activity detail, String url) {
		// Waits until the WebView's last loaded URL equals the given one.
		TestSupport.idleUntil(() -> url.equals(shadowOf((WebView) detail.findViewById(R.id.wv_goods)).getLastLoadedUrl()));
	}

	/** Opens the detail as a goods list does, once the server's answer is shown. */
	private static GoodsDetailActivity open(Intent intent, String id) {
		GoodsDetailActivity detail = TestSupport.follow(intent.putExtra("goodsId", id));
		// The item page URL is built from the goods id, so "5" waits for the page with id=5.
		waitForPage(detail, "http://item.shop.example/item.htm?id=" + id);
		return detail;
	}

	private static GoodsDetailActivity open(String id) {
		return open(new Intent(MyApplication.instance, GoodsDetailActivity.class), id);
	}

	private static GoodsDetailActivity link(String url) {
		// A screen opened from a link gets the url extra instead of goodsId.
		return TestSupport.follow(new Intent(MyApplication.instance, GoodsDetailActivity.class).putExtra("url", url));
	}

	@Test
	public void linksGiveTheirGoodsOrAPageWithoutTheBar() {
		// A goods link from another host is loaded as the shop's item page for id 7, without its
		// other query parameters.
		waitForPage(link("https://detail.tmall.com/item.htm?id=7&spm=a1"), "http://item.shop.example/item.htm?id=7");
		GoodsDetailActivity page = link("www.shop.example/activity/1.html");
		waitForPage(page, "http://www.shop.example/activity/1.html");
		// A page that names no goods hides the bottom bar.
		assertEquals(View.GONE, page.findViewById(R.id.ll_bottom).getVisibility());
		// a link on the goods host with no id is a page too
		assertEquals(View.GONE, link("https://item.taobao.com/item.htm?spm=a1").findViewById(R.id.ll_bottom).getVisibility());
		// a link in the page that names a goods is loaded once, as that goods' page
		WebView web = (WebView) page.findViewById(R.id.wv_goods);
		// Returning true means the WebView does not load the link itself, because the client has
		// loaded the goods page instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://a.m.taobao.com/i7.htm?spm=1"));
		assertEquals("http://item.taobao.com/item.htm?id=7", shadowOf(web).getLastLoadedUrl());
		// an id that is no number has nothing to buy
		GoodsDetailActivity odd = link("https://item.taobao.com/item.htm?id=x7");
		// An id that is not a number makes buy show the getDataError toast.
		odd.findViewById(R.id.tv_buy).performClick();
		assertEquals(odd.getString(R.string.getDataError), ShadowToast.getTextOfLatestToast());
	}

	private static boolean collected(Activity detail) {
		ImageView icon = (ImageView) detail.findViewById(R.id.iv_good_collect);
		// Whether a goods is collected is read from the drawable resource the icon was made from.
		return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.collect_selected;
	}

	private static void tapCollect(Activity detail, String toast) {
		// Counting the toasts first makes the wait need a new toast, so an older toast with the
		// same text cannot satisfy it.
		int shown = ShadowToast.shownToastCount();
		detail.findViewById(R.id.ll_collect_detail).performClick();
		TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void detailAsksForALoginThenCollectsAndBuys() {
		GoodsDetailActivity detail = open("5");
		// With no stored user id, the join tap starts LoginActivity instead of joining.
		detail.findViewById(R.id.tv_add_group).performClick();
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(detail).getComponent().getClassName());

		logIn();
		tapCollect(detail, "添加收藏成功！");
		// Reopening reads the collected state back from the server.
		GoodsDetailActivity again = open("5");
		assertTrue(collected(again));
		tapCollect(again, "取消收藏成功！");
		assertFalse(collected(open("5")));

		detail.findViewById(R.id.tv_buy).performClick();
		// The buy tap ends with the "交易取消" toast.
		assertEquals("交易取消", ShadowToast.getTextOfLatestToast());
	}

	private static GridView favorites(MyFavoriteActivity list, int count) {
		GridView grid = (GridView) list.findViewById(R.id.gv_goods);
		// Waits until the grid holds exactly count goods.
		TestSupport.idleUntil(() -> grid.getCount() == count);
		return grid;
	}

	@Test
	public void favoritesAreDeletedInBatchAndWhenLeftUncollected() {
		logIn();
		// Collects goods 1 to 8 in that order, each through its own detail screen.
		for (String id : new String[] { "1", "2", "3", "4", "5", "6", "7", "8" })
			tapCollect(open(id), "添加收藏成功！");
		ActivityController<MyFavoriteActivity> first = Robolectric.buildActivity(MyFavoriteActivity.class).setup();
		MyFavoriteActivity list = first.get();
		GridView grid = favorites(list, 8);
		// tv_right switches the grid to choosing, which shows a checkbox on each goods.
		list.findViewById(R.id.tv_right).performClick();
		// Runs the relayout that shows the checkboxes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.cb_goods_selected).getVisibility());
		grid.getChildAt(0).findViewById(R.id.cb_goods_selected).performClick();
		grid.getChildAt(1).findViewById(R.id.cb_goods_selected).performClick();
		// the chosen goods stay chosen while their rows scroll away and back
		int away = grid.getChildAt(2).getTop() * 2;
		grid.scrollListBy(away);
		shadowOf(Looper.getMainLooper()).idle();
		grid.scrollListBy(-away);
		shadowOf(Looper.getMainLooper()).idle();
		// The count of chosen goods is still 2 after the views were reused.
		assertEquals("已选(2)", LoginRegisterTest.text(list, R.id.tv_select));
		list.findViewById(R.id.bt_delete).performClick();
		// The batch delete is done once the server's list shows 6 goods.
		TestSupport.idleUntil(() -> grid.getCount() == 6);
		int receivers = TestSupport.receivers(list);
		first.pause().stop().destroy();
		assertEquals(receivers - 1, TestSupport.receivers(list));

		list = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		GridView left = favorites(list, 6);
		// Goods 6 is now first, so the grid lists the newest first and the two deleted were 8 and
		// 7.
		assertEquals("6", ((Goods) left.getAdapter().getItem(0)).getGoodId());
		left.getChildAt(0).findViewById(R.id.iv_goods_img).performClick();
		Intent started = TestSupport.nextStarted(list);
		// A copy is opened so that the added extra does not change started, which receiveResult
		// matches against below.
		GoodsDetailActivity detail = open(new Intent(started), "6");
		tapCollect(detail, "取消收藏成功！");
		detail.findViewById(R.id.ll_left).performClick();
		// Robolectric does not deliver results by itself, so the detail's result is handed to the
		// list, which drops the uncollected goods: 6 goods become 5.
		shadowOf(list).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(5, left.getCount());
	}
}
