/*
 * Adds a pull-to-refresh header and a load-more footer to ListView, driven by its own touch
 * handling. At the top, a downward drag opens the header by half the finger's travel; releasing it
 * beyond the header's full height starts a refresh. With the footer on screen, upward travel is
 * summed, and releasing after more than 50 px loads more. mPullRefreshing and mPullLoading stay
 * set until the owner calls the matching stop method, which keeps either callback from firing
 * twice. The view makes itself the ListView scroll listener and forwards to any listener set from
 * outside.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.superlib.R;

/**
 * A ListView that refreshes when pulled down at its top (or on startRelresh()) and loads more
 * when pulled up at its end or when its footer is tapped. The owner gets onRefresh/onLoadMore
 * and ends them with stopRefresh/stopLoadMore.
 */
public class ExtListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * onRefresh and onLoadMore each fire once per cycle; until the owner calls stopRefresh or
	 * stopLoadMore, no new one starts.
	 */
	public interface ExtListViewListener {
		public void onRefresh();

		public void onLoadMore();

		/** Shows, in tvTime, when the list was last refreshed. */
		public void updateRefreshTime(TextView tvTime);
	}

	/** The header follows the finger at half its distance. */
	private static final float PULL_RATIO = 2.0f;
	/** How far (px) an upward pull at the end of the list must go to load more. */
	private static final int PULL_LOAD_DISTANCE = 50;

	private ExtListViewListener mListViewListener;
	private OnScrollListener mScrollListener;

	private View mHeaderView;
	/** The part of the header that is shown; its height follows the pull. */
	private View mHeaderContent;
	private TextView mTvHeaderHint;
	private TextView mTvHeaderTime;
	private int mHeaderHeight;
	private View mFooterView;
	private TextView mTvFooterHint;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	/**
	 * -1 means no previous finger position; it is reset on up and cancel.
	 */
	private float mLastY = -1;
	/**
	 * Pixels of upward travel at the end of the list since the last down event.
	 */
	private float mPullUpDistance = 0;
	/**
	 * Comes from onScroll, whose count includes the header and footer rows.
	 */
	private int mTotalItemCount;

	public ExtListView(Context context) {
		super(context);
		init(context);
	}

	public ExtListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExtListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Calls super because the override below only stores the outside listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.ext_list_view_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.llExtListHeader);
		mTvHeaderHint = (TextView) mHeaderView.findViewById(R.id.tvExtListHeaderHint);
		mTvHeaderTime = (TextView) mHeaderView.findViewById(R.id.tvExtListHeaderTime);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.ext_list_header_height);
		// The header and footer are added with isSelectable false, so they are not clicked or
		// selected as items. They are added in init, before any adapter is set, which older
		// ListView versions require.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.ext_list_view_footer, null);
		mTvFooterHint = (TextView) mFooterView.findViewById(R.id.tvExtListFooterHint);
		mTvFooterHint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer row stays in the list, but its hint is hidden until setPullLoadEnable(true).
		mTvFooterHint.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	public void setListViewListener(ExtListViewListener listener) {
		mListViewListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// While a refresh runs, the header stays open; stopRefresh closes it later.
		if (!enable && !mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears a load in progress, so the footer reads load more again even if
			// stopLoadMore was never called.
			mPullLoading = false;
			mTvFooterHint.setText(R.string.ext_list_load_more);
			mTvFooterHint.setVisibility(View.VISIBLE);
		} else {
			mTvFooterHint.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the header as refreshing and asks the listener to refresh, as a pull would.
	 */
	public void startRelresh() {
		// A second call during a refresh does nothing, so onRefresh never fires twice before
		// stopRefresh.
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mTvHeaderHint.setText(R.string.ext_list_refreshing);
		updateRefreshTime();
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mTvFooterHint.setText(R.string.ext_list_load_more);
		}
	}

	private void startLoadMore() {
		// The footer tap also goes through this guard, so no load starts during a refresh, during
		// another load or while loading is disabled.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mTvFooterHint.setText(R.string.loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateRefreshTime() {
		if (mListViewListener != null) {
			mListViewListener.updateRefreshTime(mTvHeaderTime);
		}
	}

	private int getHeaderHeight() {
		// Reads the layout-params height rather than the measured one, so it returns the value
		// last set by setHeaderHeight.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamping lets an upward drag close the header fully without a negative height.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no down event before it gets a zero delta instead of a jump measured
			// from -1.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling applies only at the first row, and only while the header is open or the
			// finger moves down, so an ordinary upward scroll at the top is left to the list.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				if (getHeaderHeight() == 0) {
					// The refresh time is updated just as the header starts to open.
					updateRefreshTime();
				}
				// A 40 px downward move adds 20 px; an upward move shrinks the header again.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATIO));
				mTvHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? R.string.ext_list_release_refresh
						: R.string.ext_list_pull_refresh);
				// Pins the list to its first row so the drag opens the header instead of
				// scrolling.
				setSelection(0);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1 && deltaY < 0) {
				// deltaY is negative on an upward move, so subtracting it adds its size. Three 20
				// px moves give 60, which passes the 50 px threshold.
				mPullUpDistance -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// On release, an open header either starts a refresh, if pulled beyond its full
			// height, or snaps shut. During a refresh it is left as it is.
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && getHeaderHeight() > mHeaderHeight) {
					startRelresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPullUpDistance > PULL_LOAD_DISTANCE) {
				startLoadMore();
			}
			mPullUpDistance = 0;
			break;
		}
		// Always passes the event on, so the list still scrolls and handles taps.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored for the end-of-list test in onTouchEvent before forwarding.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
