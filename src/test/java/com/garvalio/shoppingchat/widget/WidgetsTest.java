/*
 * Lays out real widgets in a bare Activity and drives them with synthetic touch sequences. touch
 * dispatches one event and idles the looper so posted work runs before the next event, and pull
 * builds a whole gesture from such events. One test checks that PullToRefreshView's header and
 * footer listeners fire once per pull, and that disabling load-more stops the footer. The other
 * drags one DragGridView cell onto another and checks the backing list.
 */
package com.garvalio.shoppingchat.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.adapter.TypeDragAdapter;
import com.garvalio.shoppingchat.bean.ChannelItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The widgets' behaviour that the screens rest on, driven by touches on a laid-out screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * JUnit makes a new test instance for each test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// The down time and event time are both now, and meta state is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pull(View v, int from, int to) {
		touch(v, MotionEvent.ACTION_DOWN, 100, from);
		// The gesture moves in two steps: first 30 pixels in the pull's direction, then to the end
		// point.
		touch(v, MotionEvent.ACTION_MOVE, 100, from + (to > from ? 30 : -30));
		touch(v, MotionEvent.ACTION_MOVE, 100, to);
		touch(v, MotionEvent.ACTION_UP, 100, to);
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsMoreUntilDisabled() {
		activity.setContentView(R.layout.activity_goodslist);
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshView pull = (PullToRefreshView) activity.findViewById(R.id.fv_pull);
		final int[] calls = new int[2];
		pull.setOnHeaderRefreshListener(v -> calls[0]++);
		pull.setOnFooterRefreshListener(v -> calls[1]++);
		// A downward pull from y 50 to 450 calls the header listener once.
		pull(pull, 50, 450);
		assertEquals(1, calls[0]);
		// Completing the header refresh comes before the next pull, which is then counted
		// separately.
		pull.onHeaderRefreshComplete();
		pull(pull, 450, 50);
		assertEquals(1, calls[1]);
		pull.onFooterRefreshComplete();
		pull.setEnablePullLoadMoreDataStatus(false);
		// With load-more disabled, an upward pull calls neither listener, so both counts stay at
		// 1.
		pull(pull, 450, 50);
		assertEquals(1, calls[1]);
		assertEquals(1, calls[0]);
	}

	@Test
	public void dropExchangesTheDraggedChannel() {
		List<ChannelItem> channels = new ArrayList<ChannelItem>();
		for (String name : new String[] { "女装", "数码", "美食" }) {
			channels.add(new ChannelItem(name, name, channels.size(), 1));
		}
		DragGridView grid = new DragGridView(activity);
		grid.setNumColumns(3);
		grid.setAdapter(new TypeDragAdapter(activity, null, channels));
		activity.setContentView(grid);
		shadowOf(Looper.getMainLooper()).idle();
		// With three columns, children 0 and 2 are the first and last cells of one row.
		View first = grid.getChildAt(0), last = grid.getChildAt(2);
		int y = first.getTop() + first.getHeight() / 2;
		touch(grid, MotionEvent.ACTION_DOWN, first.getLeft() + 5, y);
		// The press is held for one second of looper time before the move starts the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(grid, MotionEvent.ACTION_MOVE, last.getLeft() + 5, y);
		touch(grid, MotionEvent.ACTION_UP, last.getLeft() + 5, y);
		// Dropping the first cell on the third swaps the two items in the caller's own list, so
		// the list passed to the adapter is what changes.
		assertEquals("数码", channels.get(0).getName());
		assertEquals("女装", channels.get(2).getName());
	}
}
