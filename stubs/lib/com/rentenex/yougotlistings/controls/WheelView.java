// Small working replacement of the android-wheel library view that the app copied into its packages; only what the app calls.
package com.rentenex.yougotlistings.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items of a WheelAdapter around the current one; a vertical drag steps through them,
 * wrapping round when cyclic, and tells the changing listeners.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final int mItemHeight;
	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	private float mLastY, mOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics()));
		mItemHeight = (int) (mPaint.getTextSize() * 1.6f);
	}

	/** Keeps the current item, moved into the new adapter's range. */
	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = Math.max(0, Math.min(mCurrentItem, adapter.getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Out-of-range indexes wrap round on a cyclic wheel and are ignored otherwise. */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		if (mCyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private String getItemText(int index) {
		int count = mAdapter.getItemsCount();
		if (mCyclic) {
			index = (index % count + count) % count;
		}
		return index >= 0 && index < count ? mAdapter.getItem(index) : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = mAdapter == null ? 1 : Math.max(1, mAdapter.getMaximumLength());
		setMeasuredDimension(
				resolveSize((int) (mPaint.measureText("0") * (length + 2)) + getPaddingLeft()
						+ getPaddingRight(), widthMeasureSpec),
				resolveSize(VISIBLE_ITEMS * mItemHeight + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		float center = getHeight() / 2f;
		float shift = -(mPaint.ascent() + mPaint.descent()) / 2;
		mPaint.setColor(0x22000000);
		canvas.drawRect(0, center - mItemHeight / 2f, getWidth(), center + mItemHeight / 2f, mPaint);
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			String text = getItemText(mCurrentItem + i);
			if (text != null) {
				mPaint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
				canvas.drawText(text, getWidth() / 2f, center + i * mItemHeight + mOffset + shift, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			while (Math.abs(mOffset) >= mItemHeight) {
				int next = mCurrentItem + (mOffset > 0 ? -1 : 1);
				if (!mCyclic && (next < 0 || next >= mAdapter.getItemsCount())) {
					mOffset = 0;
					break;
				}
				mOffset += mOffset > 0 ? -mItemHeight : mItemHeight;
				setCurrentItem(next);
			}
			invalidate();
			break;
		// On release the leftover offset drops to zero at once, whereas the android-wheel view
		// flings after a fast swipe and scrolls back to the item with an animation.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
