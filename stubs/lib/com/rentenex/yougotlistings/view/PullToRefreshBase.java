// Small working replacement of the Android-PullToRefresh library view that the app copied into its packages; only what the app calls.
package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view under a header: pulling down while the view is at its top shows the header,
 * and releasing far enough starts a refresh that calls the listener; onRefreshComplete ends it.
 * Children given in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final int mSlop, mTrigger;
	private OnRefreshListener<T> mOnRefreshListener;
	private float mDownY;
	private boolean mPulling, mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(View.GONE);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing
				&& ev.getY() - mDownY > mSlop && !mRefreshableView.canScrollVertically(-1)) {
			mPulling = true;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return false;
		}
		boolean release = ev.getY() - mDownY > mTrigger;
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mHeader.setText(release ? "Release to refresh..." : "Pull to refresh...");
			mHeader.setVisibility(View.VISIBLE);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && release) {
			mPulling = false;
			mRefreshing = true;
			mHeader.setText("Loading...");
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh(this);
			}
		} else if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
			mPulling = false;
			mHeader.setVisibility(View.GONE);
		}
		return true;
	}
}
