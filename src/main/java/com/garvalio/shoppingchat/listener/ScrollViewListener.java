/*
 * Callback that receives a NoConfilictScrollView's new and previous scroll positions.
 */
package com.garvalio.shoppingchat.listener;

import com.garvalio.shoppingchat.widget.NoConfilictScrollView;

/**
 * 滚动监听
 */
public interface ScrollViewListener {

	void onScrollChanged(NoConfilictScrollView scrollView, int x, int y, int oldx, int oldy);
}
