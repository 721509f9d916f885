/*
 * Shows guide images in a ViewPager, one page per drawable in GUIDES. The last page wraps its
 * image in a FrameLayout that adds a start button near the bottom. Clicking either the last image
 * or the button opens MainActivity and closes this screen. Page views are built once in initView;
 * the adapter only adds them to and removes them from the pager.
 */
package com.garvalio.shoppingchat.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garvalio.shoppingchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次运行时由SplashActivity打开，三页引导图，最后一页点击进入主界面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private static final int[] GUIDES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	private ViewPager viewPager;
	private List<View> pages = new ArrayList<View>();
	private ImageView iv_last;
	private Button bt_start;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_guideview);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		for (int i = 0; i < GUIDES.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(GUIDES[i]);
			// Every page except the last is a bare image.
			if (i < GUIDES.length - 1) {
				pages.add(imageView);
			} else {
				// 最后一页：引导图上加“立即体验”按钮
				FrameLayout last = new FrameLayout(this);
				last.addView(imageView);
				bt_start = new Button(this);
				bt_start.setText("立即体验");
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				// The margin is in pixels, so its visual size depends on screen density.
				params.bottomMargin = 80;
				last.addView(bt_start, params);
				iv_last = imageView;
				pages.add(last);
			}
		}
		viewPager.setAdapter(new GuideAdapter());
	}

	@Override
	protected void initEvent() {
		// Both views are set in initView's last loop pass, so initEvent must run after it.
		iv_last.setOnClickListener(this);
		bt_start.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both clickable views do the same thing, so no view ID check is needed.
		startActivity(new Intent(GuideActivity.this, MainActivity.class));
		finish();
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key, so a page matches only itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instances are reused; destroyItem removes them so they can be added
			// again when the user pages back.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
