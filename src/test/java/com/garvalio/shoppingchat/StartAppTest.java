package com.garvalio.shoppingchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.garvalio.shoppingchat.activity.GuideActivity;
import com.garvalio.shoppingchat.activity.MainActivity;
import com.garvalio.shoppingchat.activity.SplashActivity;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.bean.ChannelManage;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/**
 * The start, as a user meets it: the splash screen asks the shop server (the stand-in in stubs/) for the categories,
 * saves the default channels, opens the guide on a first run, and the guide's last page leads to MainActivity.
 * The README's start command runs this test; it prints the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@After
	public void tearDown() {
		ShopServer.stop();
	}

	@Test
	public void splashLeadsThroughTheGuideToMain() {
		System.out.println("shop server stand-in at " + ShopServer.start());
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = TestSupport.afterSplash(splash);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, ChannelManage.getManage(MyApplication.instance.getSQLHelper()).getUserChannel().size());

		GuideActivity guide = TestSupport.follow(next);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		ArrayList<View> start = new ArrayList<View>();
		pager.findViewsWithText(start, "立即体验", View.FIND_VIEWS_WITH_TEXT);
		start.get(0).performClick();
		MainActivity main = TestSupport.follow(TestSupport.nextStarted(guide));
		TabHost tabs = (TabHost) main.findViewById(R.id.tb_host);
		assertEquals("tab0", tabs.getCurrentTabTag());
		assertNotNull(shadowOf(tabs).getSpecByTag("tab4"));
		System.out.println("reached " + main.getClass().getSimpleName() + ", showing " + tabs.getCurrentTabTag());
	}
}
