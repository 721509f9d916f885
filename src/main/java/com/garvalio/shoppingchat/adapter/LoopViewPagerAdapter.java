/*
 * Backs an endlessly looping banner pager with a fixed list of ImageViews. With two or more images
 * the page count is Integer.MAX_VALUE and each page maps to an image by modulo, so one view object
 * can serve many pages. With one image there is a single page.
 */
package com.garvalio.shoppingchat.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 广告图循环滚动适配器：多于一张图时页数无限，第position页显示第position % size张
 */
public class LoopViewPagerAdapter extends PagerAdapter {

	private List<ImageView> imageList;

	public LoopViewPagerAdapter(List<ImageView> imageList) {
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		return imageList.size() > 1 ? Integer.MAX_VALUE : imageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 images page 7 shows image 7 % 3 = 1.
		ImageView imageView = imageList.get(position % imageList.size());
		// 图少于三张时同一张图会轮到几页上：已在容器里的图留着，重新排版挪到它现在的页
		if (imageView.getParent() == null) {
			container.addView(imageView);
		} else {
			container.requestLayout();
		}
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 图可能还挂在别的页上，不取下，只重新排版（换数据时ViewPager自己清掉）
		container.requestLayout();
	}
}
