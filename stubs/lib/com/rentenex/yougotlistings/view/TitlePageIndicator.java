// Small working replacement of the ViewPagerIndicator library view that the app copied into its packages; only what the app calls.
package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.rentenex.yougotlistings.view.internal.PageIndicator;

/**
 * Shows the title of the pager's current page (from the adapter's getPageTitle) between the titles
 * of its neighbours, with an optional footer triangle; a tap on a side third turns the page.
 */
public class TitlePageIndicator extends View implements PageIndicator {

	public enum IndicatorStyle {
		None, Triangle
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mFooter;
	private ViewPager mViewPager;
	private IndicatorStyle mStyle = IndicatorStyle.None;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mFooter = 6 * getResources().getDisplayMetrics().density;
		// A page change scrolls the pager, so redrawing on scrolls follows the pages without
		// replacing the OnPageChangeListener that the code sets on the pager.
		getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				invalidate();
			}
		});
	}

	public void setFooterIndicatorStyle(IndicatorStyle style) {
		mStyle = style;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (mPaint.descent() - mPaint.ascent() + 2 * mFooter) + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		int current = mViewPager.getCurrentItem();
		float center = getWidth() / 2f;
		for (int i = -1; i <= 1; i++) {
			if (current + i >= 0 && current + i < adapter.getCount()) {
				mPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
				mPaint.setFakeBoldText(i == 0);
				canvas.drawText(String.valueOf(adapter.getPageTitle(current + i)),
						center + i * getWidth() / 3f, getPaddingTop() - mPaint.ascent(), mPaint);
			}
		}
		if (mStyle == IndicatorStyle.Triangle) {
			float bottom = getHeight() - getPaddingBottom();
			Path triangle = new Path();
			triangle.moveTo(center, bottom - mFooter);
			triangle.lineTo(center + mFooter, bottom);
			triangle.lineTo(center - mFooter, bottom);
			triangle.close();
			mPaint.setColor(0xFF33B5E5);
			canvas.drawPath(triangle, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mViewPager == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if (ev.getX() < getWidth() / 3f) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			} else if (ev.getX() > getWidth() * 2 / 3f) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
		}
		return true;
	}
}
