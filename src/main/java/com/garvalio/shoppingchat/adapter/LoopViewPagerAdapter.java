package com.garvalio.shoppingchat.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告图循环滚动适配器：多于一张图时页数无限，第position页显示第position % size张
 */
public class LoopViewPagerAdapter extends PagerAdapter {

	private List<ImageView> imageList;
	/** 每张图现在挂在哪一页：图少于三张时同一张图会轮到几页上 */
	private Map<View, Integer> pageOf = new HashMap<View, Integer>();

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
		ImageView imageView = imageList.get(position % imageList.size());
		// 图片少时同一张图可能还挂在相邻页上，先取下再添加
		if (imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		container.addView(imageView);
		pageOf.put(imageView, position);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 图已被别的页取走时留给那一页
		Integer page = pageOf.get(object);
		if (page != null && page == position) {
			container.removeView((View) object);
			pageOf.remove(object);
		}
	}
}
