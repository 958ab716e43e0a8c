/*
 * A popup that inflates a panel with three group buttons and a cancel button. It fills the screen
 * width and uses the bottom animation style. The three group buttons share the caller's listener.
 * Cancel, or a touch released above the panel, dismisses the popup.
 */
package com.rentenex.yougotlistings.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.rentenex.yougotlistings.R;

/**
 * Bottom sheet for choosing the new listings, pending or rented group. Those clicks go only to
 * itemsOnClick; cancel dismisses.
 */
public class CustomPopupWindow extends PopupWindow {

	private View mMenuView;

	public Button btn_NewListings;
	public Button btn_Pending;
	public Button btn_Rented;

	public CustomPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the popup's own width and height, set below, size it.
		mMenuView = inflater.inflate(R.layout.custom_popup_window, null);
		btn_NewListings = (Button) mMenuView.findViewById(R.id.btn_new_listings);
		btn_Pending = (Button) mMenuView.findViewById(R.id.btn_pending);
		btn_Rented = (Button) mMenuView.findViewById(R.id.btn_rented);
		mMenuView.findViewById(R.id.btn_cancel_rentals).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// One shared listener serves all three buttons, and dismissing after a choice is left to
		// it.
		btn_NewListings.setOnClickListener(itemsOnClick);
		btn_Pending.setOnClickListener(itemsOnClick);
		btn_Rented.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, so the back key and outside touches go to the popup rather than the activity.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Transparent background, so outside touches and back are handled.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// A release above the panel dismisses the popup.
				int height = mMenuView.findViewById(R.id.popup_layout_rentals).getTop();
				// For example, a release at y 300 with the panel top at 420 dismisses; a release
				// on the panel does not.
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
					dismiss();
				}
				// Returning true for ACTION_DOWN is what makes the later ACTION_UP reach this
				// listener.
				return true;
			}
		});
	}

}
