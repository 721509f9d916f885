/*
 * Drives the home screen: a row of channel tabs, each backed by a fragment stacked in one
 * container, and a slide-in panel where the user moves channels between their own drag grid and an
 * "other" grid. initData loads both channel lists through ChannelManage and wraps them in the two
 * grid adapters. initTabColumn then builds one tab view and one GoodsListFragment per user
 * channel, after a fixed recommendation fragment at index 0. A tab click hides the current
 * fragment and shows the chosen one, tracked by columnSelectIndex and selectedChannelItem. Moving
 * a channel snapshots its tile, animates it over an overlay on the window decor and then updates
 * both adapters; closing the panel saves both lists and rebuilds the tabs.
 */
package com.garvalio.shoppingchat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.adapter.NewsFragmentPagerAdapter;
import com.garvalio.shoppingchat.adapter.TypeDragAdapter;
import com.garvalio.shoppingchat.adapter.TypeOtherAdapter;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.bean.ChannelItem;
import com.garvalio.shoppingchat.bean.ChannelManage;
import com.garvalio.shoppingchat.tool.CommonTool;
import com.garvalio.shoppingchat.widget.DragGridView;
import com.garvalio.shoppingchat.widget.NoConfilictViewPager;

import java.util.ArrayList;

/**
 * 首页页面
 *
 */
public class HomeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 首页实例
	 */
	public static HomeActivity homeActivity;
	/** 类型标签滚动栏 */
	private HorizontalScrollView hsc_type;
	/** 第一个tab,热门推荐,不可修改 */
	private TextView tv_type_first;
	/**
	 * Grid of the user's own channels; tapping an item's delete control ends in deleteItem, and
	 * tapping an "other" item adds to it.
	 */
	private DragGridView gv_my_type;
	/**
	 * Grid of channels not in the user's list; item taps go to onItemClick, which moves the item
	 * into gv_my_type.
	 */
	private GridView gv_other_type;
	/** 自定义ViewPager */
	private NoConfilictViewPager vp_type;
	/** 展示fragment */
	public LinearLayout ll_type_fragment;
	/** 商品类型选择Linearlayout */
	public LinearLayout ll_choice_type;
	/** 首页类型布局 */
	public LinearLayout ll_type;
	/** 其他标签布局 */
	public LinearLayout ll_other_type;
	/** 打开关闭商品标签 */
	private ImageView iv_type_choice;
	/** 直接关闭商品标签 */
	private ImageView iv_type_return;
	/** 排序 */
	private TextView tv_sort;
	/** 完成排序 */
	private TextView tv_complete;
	/** 频道管理有效栏目 */
	private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	/** 频道管理其它栏目 */
	private ArrayList<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();
	/** 记录被选中Tab */
	private ChannelItem selectedChannelItem;
	/**
	 * Adapters own the lists the grids show; saveChannel reads their lists, not userChannelList or
	 * otherChannelList.
	 */
	private TypeDragAdapter userAdapter;
	private TypeOtherAdapter otherAdapter;

	/**
	 * Set true while a tile move animation is running and false once it ends.
	 */
	private boolean isMove = false;

	/** 商品标签是否处于编辑状态 */
	public boolean typeIsEdit = false;
	/** 底部加载的fragment集合 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Holds the measured width of hsc_type, read each time selectTab centres a tab.
	 */
	private int mScreenWidth = 0;

	private NewsFragmentPagerAdapter mAdapetr;
	/**
	 * Index into fragments of the visible fragment: 0 is the recommendation fragment and i + 1 is
	 * the fragment for userChannelList[i].
	 */
	private int columnSelectIndex;
	/** 底部布局trx */
	private FragmentTransaction trx;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_home);
		// Static handle so other screens can reach this instance; onDestroy clears it.
		homeActivity = this;
		initTitle();
		hsc_type = (HorizontalScrollView) findViewById(R.id.hsc_type);
		tv_type_first = (TextView) findViewById(R.id.tv_type_first);
		gv_my_type = (DragGridView) findViewById(R.id.gv_my_type);
		gv_other_type = (GridView) findViewById(R.id.gv_other_type);
		vp_type = (NoConfilictViewPager) findViewById(R.id.vp_type);
		ll_type_fragment = (LinearLayout) findViewById(R.id.ll_type_fragment);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_choice_type = (LinearLayout) findViewById(R.id.ll_choice_type);
		ll_other_type = (LinearLayout) findViewById(R.id.ll_other_type);
		iv_type_choice = (ImageView) findViewById(R.id.iv_type_choice);
		iv_type_return = (ImageView) findViewById(R.id.iv_type_return);
		tv_sort = (TextView) findViewById(R.id.tv_sort);
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		// Title-bar views come from the base class; the home screen swaps the plain title for a
		// search bar and a message button with its unread badge hidden.
		tv_title.setVisibility(View.GONE);
		et_hidden.setVisibility(View.GONE);
		ll_search.setVisibility(View.VISIBLE);
		rl_messages.setVisibility(View.VISIBLE);
		iv_unread.setVisibility(View.GONE);
		tv_search.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		// Both lists come from the channel store behind the application's SQL helper and must be
		// loaded before the adapters and initTabColumn use them.
		userChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage(
				MyApplication.instance.getSQLHelper()).getUserChannel();
		otherChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage(
				MyApplication.instance.getSQLHelper()).getOtherChannel();
		userAdapter = new TypeDragAdapter(this, this, userChannelList);
		gv_my_type.setAdapter(userAdapter);
		otherAdapter = new TypeOtherAdapter(this, otherChannelList);
		gv_other_type.setAdapter(otherAdapter);
		initTabColumn();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void initEvent() {
		ll_search.setOnClickListener(this);
		rl_messages.setOnClickListener(this);
		iv_type_choice.setOnClickListener(this);
		iv_type_return.setOnClickListener(this);
		tv_sort.setOnClickListener(this);
		tv_complete.setOnClickListener(this);
		gv_other_type.setOnItemClickListener(this);
		tv_type_first.setOnClickListener(this);
		// Returning true consumes touches that reach the panel itself, so taps on its empty area
		// do not fall through to views behind it.
		ll_choice_type.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * 初始化栏目数据
	 */
	@SuppressLint("ResourceAsColor")
	private void initTabColumn() {
		// Rebuild step one: drop every channel fragment but keep the recommendation fragment at
		// index 0.
		trx = getSupportFragmentManager().beginTransaction();
		// 保留第一个推荐fragment,移除其余全部
		int i = 1;
		// The index stays at 1 and each removal shifts the next fragment down; with four fragments
		// the loop runs three times and leaves one.
		while (i < fragments.size()) {
			trx.remove(fragments.get(i));
			fragments.remove(i);
		}
		trx.commitAllowingStateLoss();
		ll_type.removeAllViews();
		int count = userChannelList.size();
		ll_type.measure(0, 0);
		// Only on the first build is the list empty, so the recommendation fragment is created
		// once and reused on every later rebuild.
		if (fragments.size() == 0) {
			trx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			HomeRecommendFragment fragment = new HomeRecommendFragment();
			fragments.add(fragment);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.ll_type_fragment, fragment)
					.commitAllowingStateLoss();
		}
		// Each pass appends one tab view and one fragment, so fragments[i + 1] lines up with tab i
		// and userChannelList[i].
		for (i = 0; i < count; i++) {
			addType(i, userChannelList.get(i).getName());
		}
		if (ll_type.getChildCount() > 0) {
			if (selectedChannelItem == null) {
				showFirst();
			} else {
				// Restores the last chosen channel if it is still in the user list (by ChannelItem
				// equality); e.g. list [A, B, C] with B chosen gives index 1, tab 1 selected and
				// fragment index 2.
				if (userChannelList.contains(selectedChannelItem)) {
					int size = userChannelList.indexOf(selectedChannelItem);
					ll_type.getChildAt(size).setSelected(true);
					columnSelectIndex = size + 1;
					trx = getSupportFragmentManager().beginTransaction();
					// The rebuilt fragment is new, so it is added to the container before it can
					// be shown.
					if (!fragments.get(columnSelectIndex).isAdded()) {
						trx.add(R.id.ll_type_fragment,
								fragments.get(columnSelectIndex));
					}
					trx.hide(fragments.get(0));
					trx.show(fragments.get(columnSelectIndex))
							.commitAllowingStateLoss();
					tv_type_first.setSelected(false);
				} else {
					// The remembered channel was moved to the other list, so the view falls back
					// to the first tab.
					showFirst();
				}
			}
		} else {
			// With no user channels only the first tab exists.
			showFirst();
		}
	}

	/**
	 * 显示第一个标签(热门推荐)
	 */
	private void showFirst() {
		// Used whenever no channel tab can be restored; requires fragments[0] to exist, which
		// initTabColumn guarantees before calling it.
		columnSelectIndex = 0;
		tv_type_first.setSelected(true);
		trx = getSupportFragmentManager().beginTransaction();
		trx.show(fragments.get(0)).commitAllowingStateLoss();
	}

	/**
	 * 添加首页类型
	 * 
	 * @param i
	 * @param name
	 */
	public void addType(int i, String name) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Spacing between tabs is 20 dp converted to pixels for the current screen.
		params.rightMargin = CommonTool.dip2px(this, 20.0f);
		TextView columnTextView = new TextView(this);
		columnTextView.setGravity(Gravity.CENTER);
		// The view id is the tab's position, so ids run 0 to count - 1.
		columnTextView.setId(i);
		columnTextView.setText(name);
		columnTextView.setTextSize(14.0f);
		columnTextView.setSingleLine(true);
		@SuppressWarnings("deprecation")
		ColorStateList oldColors = getResources().getColorStateList(
				R.drawable.home_type_text);
		columnTextView.setTextColor(oldColors);
		// Captured copy of the position for the click listener; it is also the index into
		// userChannelList, so the listener reads the channel at click time.
		final int index = i;
		columnTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedChannelItem = userChannelList.get(index);
				// Only the clicked tab stays selected, and the fixed first tab is cleared.
				for (int j = 0; j < ll_type.getChildCount(); j++) {
					View tabView = ll_type.getChildAt(j);
					if (tabView != v)
						tabView.setSelected(false);
					else {
						tabView.setSelected(true);
						tv_type_first.setSelected(false);
					}
				}
				// Skips the fragment swap when the clicked tab is already showing; otherwise hides
				// the current fragment and shows index + 1, adding it first if the container does
				// not hold it yet.
				if (columnSelectIndex != index + 1) {
					trx = getSupportFragmentManager().beginTransaction();
					trx.hide(fragments.get(columnSelectIndex));
					if (!fragments.get(index + 1).isAdded()) {
						trx.add(R.id.ll_type_fragment, fragments.get(index + 1));
					}

					trx.show(fragments.get(index + 1)).commitAllowingStateLoss();
				}
				columnSelectIndex = index + 1;
			}
		});
		// Arguments tell the goods list which category ids, channel id and keyword to load.
		Bundle data = new Bundle();
		data.putString("cateIds", userChannelList.get(index).getCateId());
		data.putString("typeId", userChannelList.get(index).getChannelId());
		data.putString("keyword", userChannelList.get(index).getName());
		GoodsListFragment gFragment = new GoodsListFragment();
		gFragment.setArguments(data);
		fragments.add(gFragment);
		trx = getSupportFragmentManager().beginTransaction();
		trx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		trx.add(R.id.ll_type_fragment, gFragment);
		ll_type.addView(columnTextView, i, params);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_type_first:
			// Switching to the first tab clears every channel tab's selected state and the
			// remembered channel, so a rebuild keeps the first tab.
			selectedChannelItem = null;
			for (int j = 0; j < ll_type.getChildCount(); j++) {
				View tabView = ll_type.getChildAt(j);
				tabView.setSelected(false);
			}
			tv_type_first.setSelected(true);
			// Swaps fragments only when a channel tab was showing.
			if (columnSelectIndex != 0) {
				FragmentTransaction trx = getSupportFragmentManager()
						.beginTransaction();
				trx.hide(fragments.get(columnSelectIndex));
				trx.show(fragments.get(0)).commitAllowingStateLoss();
			}
			columnSelectIndex = 0;
			break;
		case R.id.iv_type_choice:
			ll_choice_type.setVisibility(View.VISIBLE);
			Animation showAnimation = AnimationUtils.loadAnimation(this,
					R.anim.type_show);
			ll_choice_type.startAnimation(showAnimation);
			// The main screen's bottom tab bar is hidden while the panel is open and shown again
			// when it closes.
			MainActivity.mainActivity.hideTab();
			break;
		case R.id.tv_sort:
			// Enters sort mode: the adapter redraws its items in edit state and the return button
			// is hidden until completeEdit.
			typeIsEdit = true;
			tv_sort.setVisibility(View.GONE);
			tv_complete.setVisibility(View.VISIBLE);
			iv_type_return.setVisibility(View.GONE);
			userAdapter.isEdit = true;
			userAdapter.notifyDataSetChanged();
			break;
		case R.id.iv_type_return:
			returnType();
			break;
		case R.id.tv_complete:
			completeEdit();
			break;
		case R.id.ll_search:
			// Closes an open panel first, ending sort mode, so channel edits are saved and tabs
			// rebuilt before leaving for search.
			if (ll_choice_type.getVisibility() == View.VISIBLE) {
				if (typeIsEdit) {
					completeEdit();
				}
				returnTypeNoAnim();
			}
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_messages:
			// Same closing steps as for search, before opening system messages.
			if (ll_choice_type.getVisibility() == View.VISIBLE) {
				if (typeIsEdit) {
					completeEdit();
				}
				returnTypeNoAnim();
			}
			Intent sysMessageIntent = new Intent(this, SysMessageActivity.class);
			startActivity(sysMessageIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 完成排序编辑
	 */
	public void completeEdit() {
		// Reverses the sort-mode changes and also makes the other-channels section visible.
		typeIsEdit = false;
		tv_sort.setVisibility(View.VISIBLE);
		tv_complete.setVisibility(View.GONE);
		ll_other_type.setVisibility(View.VISIBLE);
		iv_type_return.setVisibility(View.VISIBLE);
		userAdapter.isEdit = false;
		userAdapter.notifyDataSetChanged();
	}

	/**
	 * 关闭商品标签
	 */
	public void returnType() {
		// Closing saves the adapters' lists before initTabColumn rebuilds tabs from
		// userChannelList.
		Animation hideAnimation = AnimationUtils.loadAnimation(this,
				R.anim.type_hide);
		ll_choice_type.startAnimation(hideAnimation);
		ll_choice_type.setVisibility(View.GONE);
		saveChannel();
		initTabColumn();
		MainActivity.mainActivity.showTab();
	}

	/**
	 * 无动画关闭商品标签
	 */
	public void returnTypeNoAnim() {
		// Same as returnType but without the hide animation, for when another screen is about to
		// open.
		ll_choice_type.setVisibility(View.GONE);
		saveChannel();
		initTabColumn();
		MainActivity.mainActivity.showTab();
	}

	/**
	 * 删除页面标签,并将其添加到可以添加的商品列表中
	 * 
	 * @param position
	 */
	public void deleteItem(final int position) {
		// A remove_position of -1 means no move is pending; while one is, further delete taps are
		// ignored.
		if (-1 == userAdapter.remove_position) { // 没有滑动状态
			final ChannelItem channel = userChannelList.get(position);
			final View view = gv_my_type.getChildAt(position);
			final ImageView moveImageView = getView(view);
			final int[] startLocation = new int[2];
			TextView tv_type = (TextView) view.findViewById(R.id.tv_type_name);
			tv_type.getLocationInWindow(startLocation);
			// The channel is added to the other list first so its grid lays out a new last cell to
			// fly to.
			otherAdapter.addItem(channel);
			// The 50 ms delay gives the other grid time to lay out the added item before its
			// location is read.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						int[] endLocation = new int[2];
						// getChildAt returns null when the last visible cell is not a child yet;
						// the resulting exception lands in the catch, which removes the item
						// without animation.
						gv_other_type.getChildAt(
								gv_other_type.getLastVisiblePosition())
								.getLocationInWindow(endLocation);
						userAdapter.setRemove(position);
						moveAnim(moveImageView, startLocation, endLocation,
								channel, gv_my_type);
					} catch (Exception e) {
						userAdapter.setRemove(position);
						userAdapter.remove();
					}
				}
			}, 50L);
		}
	}

	/**
	 * 移动动画
	 * 
	 * @param moveView
	 * @param startLocation
	 * @param endLocation
	 * @param moveChannel
	 * @param clickGridView
	 */
	private void moveAnim(View moveView, int[] startLocation,
			int[] endLocation, final ChannelItem moveChannel,
			final GridView clickGridView) {
		// Places the snapshot on a full-window overlay so it can fly across both grids.
		int[] initLocation = new int[2];
		moveView.getLocationInWindow(initLocation);
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView,
				initLocation);
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],
				endLocation[1]);
		// The move lasts 300 ms; fill-after is off, so the snapshot does not stay at the end
		// point.
		moveAnimation.setDuration(300L);
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				isMove = true;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// When the move ends the overlay is removed, the item becomes visible in the target
			// grid and is dropped from the source grid; the branch is chosen by whether the source
			// was the drag grid.
			public void onAnimationEnd(Animation animation) {
				moveViewGroup.removeView(mMoveView);
				((ViewGroup) getWindow().getDecorView()).removeView(moveViewGroup);
				if (clickGridView instanceof DragGridView) {
					otherAdapter.setVisible(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.remove();
				} else {
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.remove();
				}
				isMove = false;
			}
		});
	}

	/**
	 * 创建移动view
	 * 
	 * @param viewGroup
	 * @param view
	 * @param initLocation
	 * @return
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		// Uses the passed location as left and top margins inside the overlay LinearLayout.
		int x = initLocation[0];
		int y = initLocation[1];
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/**
	 * 创建移动View的父布局,添加到窗口的DecorView上
	 */
	private ViewGroup getMoveViewGroup() {
		// The overlay is a full-size LinearLayout added to the window decor, so moveAnim can
		// remove it again when the animation ends.
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	/**
	 * Snapshots a grid cell as an ImageView: the old drawing cache is cleared so the bitmap
	 * reflects the current state, and a bitmap is built from the cache before caching is turned
	 * off again.
	 */
	private ImageView getView(View view) {
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// 如果点击时，之前动画还没结束，那么就让点击事件无效
		if (-1 == otherAdapter.remove_position) {
			final ImageView moveImageView = getView(view);
			if (moveImageView != null) {
				TextView newTextView = (TextView) view
						.findViewById(R.id.tv_type_name);
				final int[] startLocation = new int[2];
				newTextView.getLocationInWindow(startLocation);
				final ChannelItem channel = ((TypeOtherAdapter) parent
						.getAdapter()).getItem(position);// 获取点击的频道内容
				// The new last item in the user grid stays hidden until the flying snapshot lands;
				// moveAnim's end handler makes it visible.
				userAdapter.setVisible(false);
				// 添加到最后一个
				userAdapter.addItem(channel);
				// Waits 50 ms so the user grid has laid out the added item before its position is
				// read.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							int[] endLocation = new int[2];
							// 获取终点的坐标
							gv_my_type
									.getChildAt(
											gv_my_type.getLastVisiblePosition())
									.getLocationInWindow(endLocation);
							otherAdapter.setRemove(position);
							moveAnim(moveImageView, startLocation, endLocation,
									channel, gv_other_type);
						} catch (Exception e) {
							// If the end point cannot be read, the move completes at once: the
							// item is shown in the user grid and removed from the other grid.
							userAdapter.setVisible(true);
							userAdapter.notifyDataSetChanged();
							otherAdapter.setRemove(position);
							otherAdapter.remove();
						}
					}
				}, 50L);
			}
		}
	}

	/**
	 * 保存可用商品标签和需要新增商品标签
	 */
	private void saveChannel() {
		// All stored channels are deleted before saving, so the store ends up holding exactly the
		// two adapters' current lists.
		ChannelManage.getManage(MyApplication.instance.getSQLHelper())
				.deleteAllChannel();
		ChannelManage.getManage(MyApplication.instance.getSQLHelper())
				.saveUserChannel(userAdapter.getChannnelLst());
		ChannelManage.getManage(MyApplication.instance.getSQLHelper())
				.saveOtherChannel(otherAdapter.getChannnelLst());
	}

	@Override
	public void onBackPressed() {
		// While the panel is open, Back first leaves sort mode; a second Back closes the panel,
		// which saves and rebuilds the tabs.
		if (ll_choice_type.getVisibility() == View.VISIBLE) {
			if (typeIsEdit) {
				completeEdit();
			} else {
				returnType();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops the fragment references and the static handle so they are not held after the
		// activity is gone.
		fragments.clear();
		homeActivity = null;
		super.onDestroy();
	}

	/**
	 * Selects tab view tab_postion and scrolls the strip to centre it: left 500, width 100 and
	 * strip width 720 give 500 + 50 - 360 = 190.
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int j = 0; j < ll_type.getChildCount(); j++) {
			View checkView = ll_type.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
		View checkView = ll_type.getChildAt(tab_postion);
		int width = checkView.getMeasuredWidth();
		int left = checkView.getLeft();
		mScreenWidth = hsc_type.getMeasuredWidth();
		// 将选中的标签滚动到中间
		int scrollX = left + width / 2 - mScreenWidth / 2;
		hsc_type.smoothScrollTo(scrollX, 0);
	}

	/**
	 * Maps a pager position to the tabs: position 0 is the fixed first tab and position p is
	 * channel p - 1.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				tv_type_first.setSelected(true);
				for (int j = 0; j < ll_type.getChildCount(); j++) {
					View checkView = ll_type.getChildAt(j);
					checkView.setSelected(false);
				}
			} else {
				selectedChannelItem = userChannelList.get(position - 1);
				tv_type_first.setSelected(false);
				selectTab(position - 1);
			}
		}
	};

	/**
	 * Shows the unread-message badge on the title bar; setMessageRead hides it again.
	 */
	public void setMessageUnRead() {
		iv_unread.setVisibility(View.VISIBLE);
	}

	public void setMessageRead() {
		iv_unread.setVisibility(View.GONE);
	}


}
