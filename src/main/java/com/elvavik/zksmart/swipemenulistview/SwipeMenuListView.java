/*
 * setAdapter wraps the caller's adapter in MenuAdapter, whose getView puts each row inside a
 * SwipeMenuLayout and builds that row's menu through the SwipeMenuCreator when the layout is first
 * created. Touch handling is split in two: onInterceptTouchEvent records the down point, the row
 * under it and that row's starting scroll, and closes any other open row. Once a move is judged
 * horizontal, the gesture is claimed and onTouchEvent scrolls the row. On release the row snaps
 * fully open or shut. mTouchView and mOpenView are shared by these steps and by the menu click
 * listeners, so tapping a different row closes the one that is open.
 */
package com.elvavik.zksmart.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.elvavik.zksmart.R;

/**
 * A ListView whose rows show a menu (built by a SwipeMenuCreator) when swiped left.
 * Each row is wrapped in a layout holding [row view, menu]; a left swipe scrolls the
 * menu into view and a tap on a menu item calls the OnMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Used only when MenuAdapter.getView builds a new layout; recycled layouts keep the menu they
     * were built with.
     */
    private SwipeMenuCreator mMenuCreator;
    /**
     * Consulted when a menu item is tapped; with no listener, every tap just closes the menu.
     */
    private OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * Minimum horizontal travel in pixels, taken from ViewConfiguration, before a move counts as a
     * swipe.
     */
    private int mTouchSlop;
    /**
     * Down point of the current gesture; all travel is measured from here.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Row scroll at touch-down, so a drag on an already open row continues from its open offset.
     * E.g. open at 200 px and dragged 50 px right gives 200 + (-50) = 150.
     */
    private int mStartScroll;
    /**
     * True once the current gesture is claimed as a row swipe; cleared on every ACTION_DOWN and
     * after UP or CANCEL.
     */
    private boolean mSwiping = false;
    /** row under the finger */
    private SwipeMenuLayout mTouchView;
    /** row whose menu is open */
    private SwipeMenuLayout mOpenView;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called by all three constructors, so the slop is set however the view is created.
     */
    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null is passed on unwrapped; any other adapter goes through MenuAdapter, and
        // getWrappedAdapter returns the original.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        // Each gesture starts here: record the point, find the row, and close a different row that
        // is still open before anything moves.
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            // Null when the point is outside every row or the child there is not a
            // SwipeMenuLayout.
            mTouchView = rowAt((int) mDownX, (int) mDownY);
            if (mOpenView != null && mOpenView != mTouchView) {
                mOpenView.closeMenu();
                mOpenView = null;
            }
            // With no row under the finger the start scroll is 0. isHorizontalSwipe then returns
            // false for the whole gesture, so mTouchView is not used while null.
            mStartScroll = mTouchView == null ? 0 : mTouchView.getScrollX();
            break;
        case MotionEvent.ACTION_MOVE:
            if (isHorizontalSwipe(ev)) {
                mSwiping = true;
                // Returning true takes the gesture from the child row; the remaining events go to
                // onTouchEvent with mSwiping already set.
                return true;
            }
            break;
        default:
            break;
        }
        // For other actions, and for moves that are not horizontal, ListView's own decision
        // applies, e.g. for vertical scrolling.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // When no child took the down event, later moves skip onInterceptTouchEvent and arrive
        // here directly, so the horizontal test is repeated.
        if (!mSwiping && action == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            mSwiping = true;
            // stop the list's own press / scroll handling
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mSwiping) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Target scroll is the start offset plus leftward travel, clamped by swipe to
                // 0..menu width. E.g. start 0, down at x=300 and now at x=180 gives 120.
                mTouchView.swipe(mStartScroll + (int) (mDownX - ev.getX()));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Snap rule: more than half the menu showing opens it fully. E.g. with a 240 px
                // menu, a scroll of 130 (> 120) opens and 120 closes.
                if (mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2) {
                    mTouchView.openMenu();
                    mOpenView = mTouchView;
                } else {
                    mTouchView.closeMenu();
                    // Clears mOpenView only if it pointed at this row.
                    if (mOpenView == mTouchView) {
                        mOpenView = null;
                    }
                }
                mSwiping = false;
            }
            // While swiping, every event is consumed, so the list neither scrolls nor fires item
            // clicks.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        // A row whose menu measures 0 wide, such as one with no items, is never swiped.
        if (mTouchView == null || mTouchView.getMenuWidth() == 0) {
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Travel must exceed the slop and be more horizontal than vertical. E.g. slop 16, dx 20
        // and dy 25 is left to vertical scrolling.
        return dx > mTouchSlop && dx > dy;
    }

    private SwipeMenuLayout rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof SwipeMenuLayout) {
            return (SwipeMenuLayout) child;
        }
        return null;
    }

    /**
     * Return true to keep the menu open after the tap; false, or no listener, closes it. index is
     * the item's place in the order the creator added items.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Wraps the caller's adapter: every row view goes into a SwipeMenuLayout.
     */
    private class MenuAdapter implements WrapperListAdapter {

        /**
         * Every method except getView forwards to this adapter, so counts, ids, view types and
         * observers stay the caller's.
         */
        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A recycled layout keeps its menu and hands its inner row view back to the caller's
            // adapter for reuse. Otherwise a fresh menu is filled by the creator, if one is set,
            // and a new layout is made.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), mAdapter.getView(position, null, parent), menu);
            }
            // The position is stored for menu clicks, and the menu is closed so a recycled layout
            // never shows a menu left open by the row it held before.
            layout.setPosition(position);
            layout.closeMenu();
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * One row: the row view at full width, and the menu laid out to its right.
     * Scrolling the layout left by the menu width shows the menu.
     */
    private class SwipeMenuLayout extends ViewGroup {

        private View mContentView;
        private LinearLayout mMenuView;
        private int mPosition;

        SwipeMenuLayout(Context context, View contentView, final SwipeMenu menu) {
            super(context);
            mContentView = contentView;
            addView(mContentView);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            LayoutInflater inflater = LayoutInflater.from(context);
            // One inflated view per item, in order, so item 0 is leftmost; each gets the item's
            // width and the full row height.
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                View v = inflater.inflate(R.layout.view_swipe_menu_item, mMenuView, false);
                v.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                v.setBackground(item.getBackground());
                // Icon 0 means none was set, which leaves the inflated image view untouched.
                if (item.getIcon() != 0) {
                    ((ImageView) v.findViewById(R.id.swipe_menu_icon)).setImageResource(item.getIcon());
                }
                // Copied into a final local so each click listener reports its own index.
                final int index = i;
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // mPosition is read at click time, so a recycled layout reports the row it
                        // now shows.
                        boolean keepOpen = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index);
                        if (!keepOpen) {
                            closeMenu();
                            if (mOpenView == SwipeMenuLayout.this) {
                                mOpenView = null;
                            }
                        }
                    }
                });
                mMenuView.addView(v);
            }
            // Content is child 0 and the menu is child 1; setContentView keeps that order by
            // re-adding content at index 0.
            addView(mMenuView);
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            // Swaps only when the adapter returned a different view from the one it was given.
            if (contentView != mContentView) {
                removeView(mContentView);
                mContentView = contentView;
                addView(mContentView, 0);
            }
        }

        void setPosition(int position) {
            mPosition = position;
        }

        int getMenuWidth() {
            // Measured width, so it is 0 until the first measure pass and no swipe starts before
            // then.
            return mMenuView.getMeasuredWidth();
        }

        void swipe(int scroll) {
            // E.g. with a 240 px menu, 300 becomes 240 and -40 becomes 0.
            scrollTo(Math.max(0, Math.min(scroll, getMenuWidth())), 0);
        }

        void openMenu() {
            scrollTo(getMenuWidth(), 0);
        }

        void closeMenu() {
            scrollTo(0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row view gets the full list width exactly. Its height is exact only when its
            // layout params give a positive pixel height; MATCH_PARENT and WRAP_CONTENT are
            // negative, so they fall to UNSPECIFIED and the natural height.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
            int heightSpec = (lp != null && lp.height > 0)
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = mContentView.getMeasuredHeight();
            // The menu takes its natural width and exactly the row's height, and the layout
            // reports list width by row height, so the menu lies outside its own bounds.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            mContentView.layout(0, 0, width, height);
            // The menu sits just past the right edge. E.g. width 1080 and menu 240 place it at
            // 1080 to 1320, fully in view at scrollX 240.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
        }
    }
}
