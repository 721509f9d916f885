/*
 * Drives the search screen and the find tab against the local shop server, which is started before
 * and stopped after each test. The search test runs in this order: an empty search shows a notice,
 * a keyword opens a goods list of four, and a pasted item link opens the detail screen. A fresh
 * search screen then shows the remembered keyword, replays it and clears it. The find test waits
 * for the hot goods grid, switches to the categories grid and checks the intent that a category
 * starts.
 */
package com.garvalio.shoppingchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.garvalio.shoppingchat.activity.FindActivity;
import com.garvalio.shoppingchat.activity.GoodsDetailActivity;
import com.garvalio.shoppingchat.activity.GoodsListActivity;
import com.garvalio.shoppingchat.activity.SearchActivity;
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

/** Search (history, keyword lists, pasted links, the empty search's notice) and the find tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchFindTest {

	@Before
	public void setUp() {
		// The screens fetch goods from this server when they open, so it must be up before any
		// activity is built.
		ShopServer.start();
	}

	@After
	public void tearDown() {
		ShopServer.stop();
	}

	/**
	 * Reads the Goods the adapter holds at that position; this throws if the adapter holds another
	 * type.
	 */
	private static String name(GridView grid, int position) {
		return ((Goods) grid.getAdapter().getItem(position)).getName();
	}

	@Test
	public void searchListsGoodsKeepsHistoryAndOpensLinks() {
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = controller.get();
		EditText input = (EditText) search.findViewById(R.id.et_search);
		View go = search.findViewById(R.id.iv_search);
		// The input is still empty here, so the click only shows the notice toast and starts no
		// screen.
		go.performClick();
		assertEquals(search.getString(R.string.search_notice), ShadowToast.getTextOfLatestToast());

		input.setText("运动");
		go.performClick();
		// nextStarted gives the intent the click started, and follow builds and shows the list
		// activity from it.
		GoodsListActivity list = TestSupport.follow(TestSupport.nextStarted(search));
		GridView goods = (GridView) list.findViewById(R.id.gv_goods);
		// idleUntil keeps running the main looper until the server's answer has filled the grid
		// with the four matching goods.
		TestSupport.idleUntil(() -> goods.getCount() == 4);
		assertEquals("运动跑鞋", name(goods, 0));

		// Text that is a link, not a keyword, leads to the detail screen rather than the goods
		// list.
		input.setText("http://item.taobao.com/item.htm?id=5");
		go.performClick();
		Intent detail = TestSupport.nextStarted(search);
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://item.taobao.com/item.htm?id=5", detail.getStringExtra("url"));
		WebView page = (WebView) TestSupport.follow(detail).findViewById(R.id.wv_goods);
		// The web view ends on a different host with the same path and id as the link in the
		// intent, so the assertion checks the loaded address, not the extra.
		TestSupport.idleUntil(() -> "http://item.shop.example/item.htm?id=5".equals(shadowOf(page).getLastLoadedUrl()));
		// The first screen is destroyed before a new one is built, so the history checked below
		// has to outlive that instance.
		controller.pause().stop().destroy();

		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		GridView history = (GridView) search.findViewById(R.id.gv_search);
		// The history holds one entry: the keyword search adds one, and the empty search and the
		// link add none.
		assertEquals(1, history.getCount());
		history.getChildAt(0).performClick();
		assertEquals("运动", TestSupport.nextStarted(search).getStringExtra("keyword"));
		// Replaying a keyword from the history adds no duplicate, so the count stays at 1.
		assertEquals(1, history.getCount());
		View clear = search.findViewById(R.id.tv_empty);
		clear.performClick();
		assertEquals(0, history.getCount());
		// Clearing the history also hides the clear control.
		assertEquals(View.GONE, clear.getVisibility());
	}

	@Test
	public void findShowsHotGoodsThenHotCategories() {
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		GridView hot = (GridView) find.findViewById(R.id.gv_ranking);
		TestSupport.idleUntil(() -> hot.getCount() == 10);
		assertEquals("男装商务衬衫", name(hot, 2));

		// The radio button swaps which grid is shown; the assertion below checks that exactly one
		// is visible.
		find.findViewById(R.id.rb_ranking_type).performClick();
		GridView types = (GridView) find.findViewById(R.id.gv_ranking2);
		TestSupport.idleUntil(() -> types.getCount() == 7);
		assertTrue(types.isShown() && !hot.isShown());
		// Position 1 is the second category, whose id "2" and name travel to the goods list as the
		// cateIds and keyword extras.
		types.performItemClick(null, 1, 1);
		Intent intent = TestSupport.nextStarted(find);
		assertEquals(GoodsListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("cateIds"));
		assertEquals("男装", intent.getStringExtra("keyword"));
	}
}
