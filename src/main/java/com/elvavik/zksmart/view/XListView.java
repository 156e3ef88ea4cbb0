/*
 * A ListView with a pull-down header and a footer that loads more, either on a pull-up at the end
 * of the list or on a tap. onTouchEvent tracks the raw Y between moves. At the top it grows the
 * header container; at the end it adds to mPullUp. On release it compares these against 60 dp and
 * 50 dp thresholds and calls startRefresh or startLoadMore. Those methods set busy flags, show
 * progress and notify IXListViewListener. The owner ends each phase with stopRefresh or
 * stopLoadMore, which clear the flags and restore the normal hints.
 */
package com.elvavik.zksmart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavik.zksmart.R;

/**
 * 下拉刷新, 上拉(或点击底部)加载更多的 ListView.
 * 头部和底部用 addHeaderView/addFooterView 加入 (不可选中), 所以
 * parent.getAdapter().getItem(position) 仍然得到正确的数据.
 */
public class XListView extends ListView {

	/** 下拉时手指移动距离与头部高度的比例 */
	private static final float	OFFSET_RADIO		= 1.8f;

	/**
	 * -1 means no gesture is being tracked. onTouchEvent seeds it from the first event it sees, so
	 * a MOVE that arrives without a DOWN still gets a delta.
	 */
	private float				mLastY				= -1;
	private IXListViewListener	mListener;

	// 头部
	private LinearLayout		mHeaderView;
	private FrameLayout			mHeaderContainer;
	private TextView			mHeaderHint;
	private TextView			mHeaderTime;
	private ProgressBar			mHeaderProgress;
	/** 超过这个高度松手就刷新 */
	private int					mHeaderHeight;
	private boolean				mPullRefreshing		= false;

	// 底部
	private View				mFooterView;
	private View				mFooterContent;
	private TextView			mFooterHint;
	private ProgressBar			mFooterProgress;
	private boolean				mEnablePullLoad		= false;
	private boolean				mPullLoading		= false;
	/** 在列表末尾上拉的距离 */
	private float				mPullUp				= 0;
	/**
	 * Pixel distance, 50 dp, that mPullUp must exceed for a release to start loading more.
	 */
	private int					mPullLoadDelta;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Both thresholds are in pixels. At density 2.0, mHeaderHeight is 120 and mPullLoadDelta
		// is 100.
		mHeaderHeight = (int) (60 * density);
		mPullLoadDelta = (int) (50 * density);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部: 容器高度随手指变化, 内容固定 60dp 贴底显示
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new FrameLayout(context);
		// The container starts at height 0, so the header is hidden. Its height is the only state
		// the pull-down changes, and getVisibleHeight reads it back.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		View content = inflater.inflate(R.layout.view_xlistview_header, mHeaderContainer, false);
		mHeaderContainer.addView(content);
		mHeaderHint = (TextView) content.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) content.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) content.findViewById(R.id.xlistview_header_progress);
		// The header is added as a non-selectable row at position 0, so getFirstVisiblePosition()
		// == 0 is the "at the top" test in onTouchEvent.
		addHeaderView(mHeaderView, null, false);

		// 底部: 默认不显示, setPullLoadEnable(true) 后显示
		mFooterView = inflater.inflate(R.layout.view_xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progress);
		// Only the footer content is hidden; the footer row stays in the list, so
		// setPullLoadEnable can show it again without adding it again.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	/**
	 * 打开或关闭加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			// Enabling clears mPullLoading, so a load still marked as running no longer blocks new
			// loads, and the footer goes back to its normal hint.
			mPullLoading = false;
			setFooterHint(R.string.view_xlistview_footer_normal, false);
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 结束刷新, 收起头部
	 */
	public void stopRefresh() {
		// Outside a refresh this does nothing, so calling it while the user is pulling leaves the
		// header height alone.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHint(R.string.view_xlistview_header_normal, false);
			resetHeaderHeight();
		}
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		// Does nothing unless a load is running.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterHint(R.string.view_xlistview_footer_normal, false);
		}
	}

	/**
	 * @param time 上次刷新的时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.view_xlistview_header_time, time));
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a MOVE arriving before any DOWN was seen, so deltaY is not measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				mPullUp = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header branch runs while the header is open or the finger moves down, so an
				// upward move first shrinks an open header before the list scrolls. The header
				// grows by deltaY / OFFSET_RADIO: a 90 px drag grows it by 50 px.
				if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
					// 在顶部下拉
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (mEnablePullLoad && !mPullLoading && deltaY < 0
						&& getLastVisiblePosition() == getCount() - 1) {
					// 在底部上拉
					mPullUp -= deltaY;
					// deltaY is negative here, so mPullUp grows. Three moves of -40 px give 120,
					// which is above a 100 px delta, so the hint switches to ready.
					setFooterHint(mPullUp > mPullLoadDelta ? R.string.view_xlistview_footer_ready
							: R.string.view_xlistview_footer_normal, false);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				if (getFirstVisiblePosition() == 0) {
					// A release with the header taller than mHeaderHeight starts a refresh. A
					// refresh already running is not started again.
					if (!mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
						startRefresh();
					}
					// Snaps the header to mHeaderHeight while refreshing, or to 0 otherwise, after
					// every release at the top.
					resetHeaderHeight();
				}
				// A release short of mPullLoadDelta only restores the normal hint.
				if (mEnablePullLoad && !mPullLoading) {
					if (mPullUp > mPullLoadDelta) {
						startLoadMore();
					} else {
						setFooterHint(R.string.view_xlistview_footer_normal, false);
					}
				}
				// Cleared on every release, so the distance never carries over into the next
				// gesture.
				mPullUp = 0;
				break;
			default:
				break;
		}
		// super still receives every event, so ordinary scrolling and clicks keep working
		// alongside the pull handling.
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderHint(R.string.view_xlistview_header_loading, true);
		// Holds the header open at exactly 60 dp while refreshing, showing the progress bar.
		setVisibleHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Stops a footer tap during a running load from calling onLoadMore a second time.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterHint(R.string.view_xlistview_footer_loading, true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// The (int) cast truncates each step, so tiny moves are lost: a 1 px move adds 1/1.8,
		// which becomes 0.
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderHint(getVisibleHeight() > mHeaderHeight ? R.string.view_xlistview_header_ready
					: R.string.view_xlistview_header_normal, false);
		}
		// Keeps the list pinned to the header row while it grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		// Called on release and by stopRefresh.
		setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
	}

	private int getVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		// Clamps at 0, because a negative height would hit the LayoutParams codes -1
		// (MATCH_PARENT) and -2 (WRAP_CONTENT).
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderHint(int resId, boolean loading) {
		mHeaderHint.setText(resId);
		// INVISIBLE keeps the progress bar's space, so the header hint does not shift; the footer
		// uses GONE instead.
		mHeaderProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
	}

	private void setFooterHint(int resId, boolean loading) {
		mFooterHint.setText(resId);
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
