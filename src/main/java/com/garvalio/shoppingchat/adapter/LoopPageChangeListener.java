/*
 * Keeps a row of indicator dots in step with a looping ViewPager. On each page selection, the
 * position is mapped to a dot by modulo, and that dot is enlarged and given the selected drawable.
 * When built with a fragment and index 1, it also writes the selected position back to the
 * fragment's currentItem. A single dot is hidden, and a null dot array makes selection do nothing.
 */
package com.garvalio.shoppingchat.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.activity.HomeRecommendFragment;

/**
 * 轮播页切换监听，更新指示点
 */
public class LoopPageChangeListener implements ViewPager.OnPageChangeListener {
	private HomeRecommendFragment fragment;
	/**
	 * Only the value 1 turns on the write-back to the fragment.
	 */
	private int index;
	private ImageView[] dots;

	public LoopPageChangeListener(HomeRecommendFragment f, int index,
			ImageView[] dots) {
		this.fragment = f;
		this.dots = dots;
		this.index = index;
	}

	/**
	 * Leaves the fragment null, so selections never update currentItem.
	 */
	public LoopPageChangeListener(int index, ImageView[] dots) {
		this.dots = dots;
		this.index = index;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (dots != null) {
			if (dots.length > 1) {
				if (fragment != null && index == 1) {
					fragment.currentItem = position;
				}
				// Modulo folds unbounded loop positions onto the dots; position 7 with 3 dots
				// selects dot 1.
				setImageBackground(position % dots.length, dots);
			} else if (dots.length == 1) {
				dots[0].setVisibility(View.GONE);
			}
		}
	}

	private void setImageBackground(int selectItems, ImageView[] dots) {
		for (int i = 0; i < dots.length; i++) {
			if (i == selectItems) {

	            // The selected dot is 25×25 px and the others 15×15 px, each with 5 px side
	            // margins, so dots change size as well as drawable.
	            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(25, 25);
	            lp.setMargins(5, 0, 5, 0);
	            dots[i].setLayoutParams(lp);
				dots[i].setBackgroundResource(R.drawable.img_selected);
			} else {

	            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
	            lp.setMargins(5, 0, 5, 0);
	            dots[i].setLayoutParams(lp);
				dots[i].setBackgroundResource(R.drawable.img_normal);
			}
		}
	}

}
