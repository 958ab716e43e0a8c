// Small working replacement of the SlidingMenu library view that the app copied into its packages; only what the app calls.
package com.rentenex.yougotlistings.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Holds a menu behind the content; showing the menu slides the content aside, leaving the behind
 * offset of it in view. A horizontal swipe (touch mode 1: anywhere on the content) opens or closes
 * the menu, a tap on the content beside the open menu closes it.
 */
public class SlidingMenu extends RelativeLayout {

	private static final int TOUCHMODE_FULLSCREEN = 1;
	private static final int RIGHT = 1;

	private final FrameLayout mBehind, mAbove;
	/**
	 * The library draws a shadow only from a drawable the app sets, while this stub always draws
	 * this fixed gradient.
	 */
	private final GradientDrawable mShadow = new GradientDrawable(
			GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0, 0x66000000 });
	private final int mSlop;
	private int mShadowWidth, mOffset, mTouchMode, mDir = 1;
	private float mFade, mDownX, mDownY;
	private boolean mShowing, mSwiped;

	public SlidingMenu(Context context) {
		super(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		mAbove.addView(view, params);
	}

	public void setMenu(View view, ViewGroup.LayoutParams params) {
		mBehind.removeAllViews();
		mBehind.addView(view, params);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mOffset = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	public void setFadeDegree(float degree) {
		mFade = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	/** 0 puts the menu on the left, 1 on the right; 2 (both) has no secondary menu here and acts as 0. */
	public void setMode(int mode) {
		mDir = mode == RIGHT ? -1 : 1;
		mShadow.setOrientation(mode == RIGHT ? GradientDrawable.Orientation.RIGHT_LEFT
				: GradientDrawable.Orientation.LEFT_RIGHT);
		layoutBehind();
	}

	private void layoutBehind() {
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.leftMargin = mDir < 0 ? mOffset : 0;
		lp.rightMargin = mDir > 0 ? mOffset : 0;
		mBehind.setLayoutParams(lp);
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu() {
		mShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		slideTo(mDir * (getWidth() - mOffset));
	}

	public void showContent() {
		mShowing = false;
		slideTo(0);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void slideTo(float x) {
		mAbove.animate().cancel();
		mAbove.animate().translationX(x).setDuration(250)
				.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float open = Math.abs(mAbove.getTranslationX()) / Math.max(1, getWidth() - mOffset);
						mBehind.setAlpha(1 - mFade * (1 - open));
						invalidate();
					}
				}).withEndAction(new Runnable() {
					@Override
					public void run() {
						if (!mShowing) {
							mBehind.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int edge = (int) mAbove.getTranslationX() + (mDir > 0 ? 0 : getWidth());
		mShadow.setBounds(mDir > 0 ? edge - mShadowWidth : edge, 0,
				mDir > 0 ? edge : edge + mShadowWidth, getHeight());
		mShadow.draw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiped = false;
			float left = mAbove.getLeft() + mAbove.getTranslationX();
			return mShowing && mDownX >= left && mDownX < left + mAbove.getWidth();
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			swipe(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mSwiped && mShowing) {
			showContent();
		}
		return true;
	}

	private boolean swipe(MotionEvent ev) {
		float dx = (ev.getX() - mDownX) * mDir;
		// In the library, touch mode 0 lets a swipe that starts at the screen edge open the menu,
		// but here any mode but 1 lets a swipe act only while the menu shows.
		if (!mSwiped && (mShowing || mTouchMode == TOUCHMODE_FULLSCREEN) && Math.abs(dx) > mSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			mSwiped = true;
			if (dx > 0) {
				showMenu();
			} else {
				showContent();
			}
		}
		return mSwiped;
	}
}
