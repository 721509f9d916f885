/*
 * Drives the home screen under Robolectric against a local ShopServer that setUp starts and
 * tearDown stops around every test. One test loads the recommendations and checks the banner
 * pager, its dots, the grids and the hot-goods list. It then restarts with the server down to see
 * the kept answer and an error toast. The other tests first run splash() so the server's
 * categories are saved as channels, then open channel tabs, refresh and page their goods, recover
 * from a failed request and edit the channel lists. Waits go through TestSupport.idleUntil, and
 * started screens are read back with TestSupport.nextStarted and follow.
 */
package com.garvalio.shoppingchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.shoppingchat.activity.GoodsListActivity;
import com.garvalio.shoppingchat.activity.GoodsListFragment;
import com.garvalio.shoppingchat.activity.HomeActivity;
import com.garvalio.shoppingchat.activity.MainActivity;
import com.garvalio.shoppingchat.activity.SplashActivity;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.bean.ChannelItem;
import com.garvalio.shoppingchat.bean.ChannelManage;
import com.garvalio.shoppingchat.bean.Goods;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** The home tab: recommendations with their cache, channel editing, and a channel's goods list. */
@RunWith(RobolectricTestRunner.class)
public class HomeChannelTest {

	@Before
	public void setUp() {
		// The server must be up before any activity is built, because activities request their
		// data while being set up.
		ShopServer.start();
		// The built MainActivity is not kept; only what its setup does to the application matters
		// to the tests.
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() {
		// Runs after every test, including those that already stopped the server themselves.
		ShopServer.stop();
	}

	/**
	 * Casts the view found by id, so an id that belongs to another view type fails with a
	 * ClassCastException.
	 */
	private static GridView grid(Activity a, int id) {
		return (GridView) a.findViewById(id);
	}

	@Test
	public void recommendationsAreShownAndKeptForTheNextStart() {
		ActivityController<HomeActivity> shown = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = shown.get();
		// Waits until the recommendation answer has filled the hot grid with six goods; the dot,
		// banner and grid checks below assume that answer has arrived.
		TestSupport.idleUntil(() -> grid(home, R.id.gv_hot).getCount() == 6);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.ll_dots);
		// Two dots, one per banner image.
		assertEquals(2, dots.getChildCount());
		ViewPager banner = (ViewPager) home.findViewById(R.id.vp_images);
		// Settles the first scroll and checks that a tap on page 0 opens the first banner's page.
		bannerShown(home, banner);
		// the banner turns by itself every 4 seconds: the next dot lights up and its image stands on the page shown
		int next = banner.getCurrentItem() + 1;
		// idleUntil advances the main looper until the automatic turn has moved the pager exactly
		// one page.
		TestSupport.idleUntil(() -> banner.getCurrentItem() == next);
		bannerShown(home, banner);
		// Dots are indexed modulo 2 because the page number runs past the two images, so next = 1
		// lights dot 1 and next = 2 would light dot 0.
		assertEquals(R.drawable.img_selected, shadowOf(dots.getChildAt(next % 2).getBackground()).getCreatedFromResId());
		// a swipe back by one page
		long t = SystemClock.uptimeMillis();
		// Eleven events 50 ms apart: DOWN at x=40, MOVEs stepping 20 px to x=220, and UP at x=220,
		// because min(i, 9) holds the last point. That is a 180 px rightward drag, which pulls in
		// the previous page.
		for (int i = 0; i <= 10; i++)
			banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 40 + 20 * Math.min(i, 9), 50, 0));
		bannerShown(home, banner);
		// A rightward drag moves back, so the pager must stand one page before the one the timer
		// reached.
		assertEquals(next - 1, banner.getCurrentItem());
		assertEquals("女装", ((TextView) home.findViewById(R.id.tv_type1)).getText().toString());
		assertEquals("数码", ((TextView) home.findViewById(R.id.tv_type2)).getText().toString());
		assertEquals(4, grid(home, R.id.gv_man).getCount());
		assertEquals("男装商务衬衫", ((Goods) grid(home, R.id.gv_hot).getAdapter().getItem(2)).getName());
		home.findViewById(R.id.ll_hot).performClick();
		// Clicking the hot header records a GoodsListActivity intent; follow builds the activity
		// from it.
		GoodsListActivity hot = TestSupport.follow(TestSupport.nextStarted(home));
		TestSupport.idleUntil(() -> grid(hot, R.id.gv_goods).getCount() > 0);
		assertEquals(16, grid(hot, R.id.gv_goods).getCount()); // every hot goods of the seed
		// The same name at index 2 in both grids shows the full list keeps the home grid's order.
		assertEquals("男装商务衬衫", ((Goods) grid(hot, R.id.gv_goods).getAdapter().getItem(2)).getName());
		// the banner's timer ends with the page
		List<Fragment> pages = ReflectionHelpers.getField(home, "fragments");
		ScheduledExecutorService timer = ReflectionHelpers.getField(pages.get(0), "scheduledExecutorService");
		// Pausing and stopping the activity must shut the banner's scheduler, or it would keep
		// turning a page that is gone.
		shown.pause().stop();
		assertTrue(timer.isShutdown());

		// the next start shows the kept answer while the server cannot be reached
		ShopServer.stop();
		// Built with the server down, yet the grid holds six goods right after setup, so the kept
		// answer is shown before any request ends.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(6, grid(again, R.id.gv_hot).getCount());
		assertEquals("数码", ((TextView) again.findViewById(R.id.tv_type2)).getText().toString());
		String error = again.getString(R.string.httpError);
		// The toast comes from the failed request; the count checked again afterwards shows the
		// failure does not clear the kept list.
		TestSupport.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, grid(again, R.id.gv_hot).getCount());
	}

	/** Runs the pager's scroll as a device's frames do, then taps the page shown: it opens that page's banner. */
	private static void bannerShown(HomeActivity home, ViewPager banner) {
		// Sixty steps of 16 ms, about 960 ms, each followed by computeScroll, advance the pager's
		// scroll as a device's frames would.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			banner.computeScroll();
		}
		int page = banner.getCurrentItem();
		// When the scroll has ended, scrollX is page times width; for example page 3 on a 320 px
		// pager is 960. A mismatch means the tap below could land on a page still moving.
		assertEquals(page * banner.getWidth(), banner.getScrollX());
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at the same point 50 ms apart form a tap, not a drag.
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 50, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = TestSupport.nextStarted(home);
		assertNotNull("no banner on page " + page, opened);
		// Pages repeat over two banners: pages 0 and 2 open 1.html, pages 1 and 3 open 2.html.
		assertEquals("http://www.shop.example/activity/" + (page % 2 + 1) + ".html", opened.getStringExtra("url"));
	}

	/**
	 * Keeps list order, so the tests can compare a whole channel list as one bracketed string.
	 */
	private static List<String> names(List<ChannelItem> list) {
		List<String> names = new ArrayList<String>();
		for (ChannelItem item : list)
			names.add(item.getName());
		return names;
	}

	/** Starts the app as a user does: the splash screen saves the server's categories as channels. */
	private static ChannelManage splash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.afterSplash(splash);
		// The manager is built on the application's SQL helper, so it reads what the splash screen
		// saved.
		return ChannelManage.getManage(MyApplication.instance.getSQLHelper());
	}

	@Test
	public void channelTabListsItsGoodsRefreshesAndPages() {
		splash();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((LinearLayout) home.findViewById(R.id.ll_type)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GoodsListFragment list = (GoodsListFragment) home.getSupportFragmentManager().findFragmentById(R.id.ll_type_fragment);
		GridView goods = (GridView) list.getView().findViewById(R.id.gv_goods);
		TestSupport.idleUntil(() -> goods.getCount() == 4);
		assertEquals("数码相机入门款", ((Goods) goods.getAdapter().getItem(0)).getName());
		// A one-element array lets the inner observer change a count that the lambda below reads;
		// a local int could not be changed there.
		int[] shown = { 0 };
		goods.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				shown[0]++;
			}
		});
		// A header refresh with a null view should change the data exactly once and keep four
		// goods, so refresh replaces the list rather than appending to it.
		list.onHeaderRefresh(null);
		TestSupport.idleUntil(() -> shown[0] == 1);
		assertEquals(4, goods.getCount());
		// A footer refresh asks for the next page; the no-more-data toast and the unchanged count
		// show that page is empty.
		list.onFooterRefresh(null);
		String none = home.getString(R.string.noMoreData);
		TestSupport.idleUntil(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, goods.getCount());
	}

	@Test
	public void channelTabReloadsAfterAFailedRequest() {
		splash();
		// The channels already exist from splash, so only the tab's goods request fails.
		ShopServer.stop();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((LinearLayout) home.findViewById(R.id.ll_type)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View reload = home.findViewById(R.id.bt_reload);
		TestSupport.idleUntil(() -> reload.isShown());
		// reloaded, then the tabs are rebuilt before the answer: the removed page drops its answer
		reload.performClick();
		home.findViewById(R.id.iv_type_choice).performClick();
		home.findViewById(R.id.iv_type_return).performClick();
		// Runs the rebuild's fragment transactions now, so the new page's view can be looked up.
		home.getSupportFragmentManager().executePendingTransactions();
		View again = home.findViewById(R.id.bt_reload);
		// again != reload proves the visible button belongs to the rebuilt page, not to the
		// removed one.
		TestSupport.idleUntil(() -> again != reload && again.isShown());
		ShopServer.start();
		again.performClick();
		// With the server back, the rebuilt page's own reload fills its four goods.
		TestSupport.idleUntil(() -> grid(home, R.id.gv_goods).getCount() == 4);
	}

	@Test
	public void channelsAreEditedSavedAndRebuilt() {
		ChannelManage manage = splash();
		// The splash screen saves three user channels, in this order.
		assertEquals("[女装, 数码, 美食]", names(manage.getUserChannel()).toString());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		LinearLayout tabs = (LinearLayout) home.findViewById(R.id.ll_type);
		assertEquals(3, tabs.getChildCount());
		tabs.getChildAt(1).performClick();
		home.findViewById(R.id.tv_type_first).performClick();
		home.findViewById(R.id.iv_type_choice).performClick();
		home.findViewById(R.id.tv_sort).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView mine = (GridView) home.findViewById(R.id.gv_my_type), others = grid(home, R.id.gv_other_type);
		// 女装 from mine to others, then 男装 to mine (dragging is in WidgetsTest)
		mine.getChildAt(0).findViewById(R.id.iv_type_delete).performClick();
		// Two seconds let the move animation end before the next item is touched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Clicking the first item of the other list moves it into mine.
		others.performItemClick(others.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Complete saves the edit, then return closes the panel and rebuilds the tabs.
		home.findViewById(R.id.tv_complete).performClick();
		home.findViewById(R.id.iv_type_return).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A removed channel goes to the end of the other list, and an added one to the end of the
		// user's list.
		assertEquals("[数码, 美食, 男装]", names(manage.getUserChannel()).toString());
		assertEquals("[家居, 运动, 母婴, 女装]", names(manage.getOtherChannel()).toString());
		assertEquals(3, tabs.getChildCount());
		assertEquals("男装", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertTrue(home.findViewById(R.id.tv_type_first).isSelected()); // the first tab chosen before stays
		// A new splash reads the saved channels, so the edit was written to the database.
		assertEquals("[数码, 美食, 男装]", names(splash().getUserChannel()).toString());
	}
}
