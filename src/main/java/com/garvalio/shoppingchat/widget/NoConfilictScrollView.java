/*
 * A ScrollView that passes scroll offsets to an optional listener. On any move where the summed
 * horizontal travel exceeds the summed vertical travel, it declines to intercept, so children that
 * swipe sideways keep the gesture.
 */
package com.garvalio.shoppingchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.garvalio.shoppingchat.listener.ScrollViewListener;

/**
 * 报告滚动位置、不拦截横向滑动的ScrollView
 */
public class NoConfilictScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;
	private float xDistance, yDistance, xLast, yLast;

	public NoConfilictScrollView(Context context) {
		super(context);
	}

	public NoConfilictScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The distances restart with every new gesture.
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The totals add up absolute steps, so two moves of 5 across and 2 down give 10
			// against 4, and the gesture is left to the child.
			xDistance += Math.abs(ev.getX() - xLast);
			yDistance += Math.abs(ev.getY() - yLast);
			xLast = ev.getX();
			yLast = ev.getY();
			// 横向滑动交给子控件
			if (xDistance > yDistance) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
