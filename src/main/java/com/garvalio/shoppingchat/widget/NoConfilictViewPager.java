/*
 * Asks its parent not to intercept from the moment the finger goes down. On each move it lets the
 * parent intercept again if the vertical distance from the down point is larger than the
 * horizontal one; equal distances count as horizontal. Lifting the finger or a cancel always lets
 * the parent intercept again.
 */
package com.garvalio.shoppingchat.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 横向滑动时不让外层控件拦截的ViewPager
 */
public class NoConfilictViewPager extends ViewPager {

	private float downX, downY;

	public NoConfilictViewPager(Context context) {
		super(context);
	}

	public NoConfilictViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向为主时自己处理,纵向为主时交还外层
			getParent().requestDisallowInterceptTouchEvent(
					Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
