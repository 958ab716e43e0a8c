package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.tools.Tools;

/**
 * ListView with a header row that asks for a refresh when pulled down past its height, and a
 * footer row that asks for more rows when clicked or when a scroll stops at the end. Both rows
 * are added here, so getAdapter() is a HeaderViewListAdapter and positions count the header.
 */
public class CustomListView extends ListView {

	public interface CustomListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private CustomListViewListener mListener;
	private TextView mHeaderText, mFooterText;
	private int mRefreshHeight;
	private float mLastY = -1;
	private boolean mIsRefreshing, mIsLoading, mNoMoreData;
	private String mRefreshTimePrompt = "Last Updated: ", mRefreshTime;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshHeight = (int) Tools.dpToPx(context, 60);

		// The texts sit in wrappers: a list row keeps its space when hidden or given height 0.
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setMinHeight(mRefreshHeight);
		mFooterText.setVisibility(GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		updateFooter();

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setCustomListViewListener(CustomListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mFooterText.setVisibility(enable ? VISIBLE : GONE);
	}

	public void goneFootView(boolean gone) {
		mFooterText.setVisibility(gone ? GONE : VISIBLE);
	}

	public void setIsRefreshing(boolean isRefreshing) {
		mIsRefreshing = isRefreshing;
	}

	public void setIsLoading(boolean isLoading) {
		mIsLoading = isLoading;
		updateFooter();
	}

	public void setNoMoreData(boolean noMoreData) {
		mNoMoreData = noMoreData;
		updateFooter();
	}

	public void setRefreshTimePrompt(String prompt) {
		mRefreshTimePrompt = prompt;
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	public void stopRefresh() {
		mIsRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore(boolean noMoreData) {
		mIsLoading = false;
		setNoMoreData(noMoreData);
	}

	private void updateFooter() {
		mFooterText.setText(mIsLoading ? "Loading..." : mNoMoreData ? "No more data" : "Load more");
	}

	private void setHeaderHeight(int height) {
		mHeaderText.getLayoutParams().height = Math.max(height, 0);
		mHeaderText.setText(mIsRefreshing ? "Refreshing..."
				: height > mRefreshHeight ? "Release to refresh" : "Pull down to refresh");
		if (mRefreshTime != null) {
			mHeaderText.append("\n" + mRefreshTimePrompt + mRefreshTime);
		}
		mHeaderText.requestLayout();
	}

	/**
	 * Load-more is not asked for while the footer is hidden, a load or refresh runs, or the
	 * data has ended.
	 */
	private void startLoadMore() {
		if (mFooterText.getVisibility() == VISIBLE && !mIsLoading && !mNoMoreData && !mIsRefreshing
				&& mListener != null) {
			setIsLoading(true);
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderText.getLayoutParams().height;
			// At the top, pulling down (or back up while the header shows) resizes the header.
			if (!mIsRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight(height + (int) (deltaY / 2));
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mIsRefreshing) {
				if (mHeaderText.getLayoutParams().height > mRefreshHeight && mListener != null) {
					mIsRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
		}
		return super.onTouchEvent(ev);
	}
}
