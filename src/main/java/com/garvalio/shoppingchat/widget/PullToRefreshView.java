/*
 * A vertical LinearLayout that holds a header, the wrapped content and a footer. One value, the
 * header's top margin, moves all three: -headerHeight hides the header, 0 shows it, and
 * -(header+footer) shifts the content up so the footer shows. Touch handling decides whether a
 * vertical drag belongs to this view and moves the margin by half the finger travel. On release it
 * either starts a refresh and calls the matching listener, or snaps the header back. A started
 * refresh blocks new pulls until the caller calls onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
package com.garvalio.shoppingchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvalio.shoppingchat.R;

/**
 * 下拉刷新、上拉加载更多。在布局中包裹一个ScrollView或AdapterView;
 * 头部以负的上边距隐藏,尾部位于内容下方,拖动时改变头部上边距使其露出。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * State of each end: the label and arrow follow PULL_TO_REFRESH and RELEASE_TO_REFRESH during
	 * a drag, and REFRESHING lasts until the caller reports completion.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	/**
	 * Direction of the current drag, kept in mPullState, where -1 means no pull has been claimed
	 * yet.
	 */
	private static final int PULL_UP = 0;
	private static final int PULL_DOWN = 1;

	private View mHeaderView, mFooterView;
	private ImageView mHeaderImageView, mFooterImageView;
	private ProgressBar mHeaderProgressBar, mFooterProgressBar;
	private TextView mHeaderTextView, mFooterTextView;
	private int mHeaderViewHeight, mFooterViewHeight;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private int mLastMotionX, mLastMotionY;
	private int mHeaderState = PULL_TO_REFRESH, mFooterState = PULL_TO_REFRESH;
	private int mPullState = -1;
	private boolean enablePullLoadMore = true;
	private final int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The header is added here, before the layout's XML children, so it ends up first. It is
		// measured without limits because no layout pass has run yet.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is appended only after inflation, so it sits after the content.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterViewHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// The scan keeps the last AdapterView and the last ScrollView among the children; the edge
		// checks test the ScrollView first.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			} else if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
			}
		}
	}

	private static int measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int x = (int) e.getRawX();
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// The down point is not updated while intercepting, so deltaY is the whole distance
			// since touch down and must pass the touch slop. isRefreshViewScroll also records the
			// pull direction.
			int deltaY = y - mLastMotionY;
			if (Math.abs(deltaY) > Math.abs(x - mLastMotionX) && isRefreshViewScroll(deltaY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Consuming the down event makes the rest of the gesture's events come here.
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// Until a direction is claimed, moves are swallowed without moving the header.
			if (mPullState < 0 && !isRefreshViewScroll(deltaY)) {
				return true;
			}
			if (mPullState == PULL_DOWN) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP) {
				footerPrepareToRefresh(deltaY);
			}
			// Updating the last position makes each later deltaY the step since the previous move.
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN) {
				// A pull-down refreshes only if the header was dragged fully into view, at margin
				// 0 or more. A pull-up needs the margin at or below -(header+footer), for example
				// -110 with a 60 px header and a 50 px footer.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP) {
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			// Clearing the direction makes the next gesture decide it again.
			mPullState = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 内容在顶部且下拉,或在底部且上拉时,由本控件处理拖动
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No pull starts while either end is refreshing, or for moves smaller than the touch slop.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING
				|| Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (deltaY > 0 && isContentAtTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && enablePullLoadMore && isContentAtBottom()) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private boolean isContentAtTop() {
		if (mScrollView != null) {
			return mScrollView.getScrollY() <= 0;
		}
		if (mAdapterView != null) {
			View child = mAdapterView.getChildAt(0);
			// An empty list counts as being at the top. Otherwise the first visible item must be
			// position 0, with its top not above the list's top padding.
			return child == null || (mAdapterView.getFirstVisiblePosition() == 0
					&& child.getTop() >= mAdapterView.getPaddingTop());
		}
		return false;
	}

	private boolean isContentAtBottom() {
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// A ScrollView is at the bottom when its content height fits within its height plus
			// its scroll offset: 1000 px of content in a 600 px view scrolled by 400 qualifies.
			return child == null
					|| child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		if (mAdapterView != null) {
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			// For a list, the last child must be the adapter's last item and must end inside the
			// list's height.
			return last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight());
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The label and arrow change only when the margin crosses the threshold, not on every
		// move.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_down);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		boolean release = Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight;
		if (release && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_down);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (!release && mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * 按拖动距离(减半)移动头部,返回新的上边距
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		// The header moves by half the finger travel, so a 40 px drag shifts the margin by 20. The
		// clamps stop a reversed drag from crossing the hidden position: in a pull-down with a 60
		// px header at -60, a step of -20 would give -70 and is held at -60.
		int newTopMargin = (int) (getHeaderTopMargin() + deltaY * 0.5f);
		if (deltaY > 0 && mPullState == PULL_UP && newTopMargin > -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		} else if (deltaY < 0 && mPullState == PULL_DOWN && newTopMargin < -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		setHeaderTopMargin(newTopMargin);
		return newTopMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Margin 0 keeps the header in view for the whole refresh. The listener is called directly
		// from inside the touch handling.
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// This margin keeps the content shifted up so the footer stays visible during loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		// Restores the hidden margin and resets the state so new pulls can start again.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_down);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
	}

	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterState = PULL_TO_REFRESH;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// setLayoutParams triggers a new layout, and that layout is what actually moves the views.
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		// Turning this off only blocks new pull-ups; a footer refresh already running is not
		// affected.
		enablePullLoadMore = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
