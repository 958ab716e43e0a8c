/*
 * Fills a LinearLayout with the rental_card_head_item layout when it is built, both from code and
 * from XML.
 */
package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rentenex.yougotlistings.R;

public class CustomRentalCardHead extends LinearLayout {
	public Context mContext;

	public CustomRentalCardHead(Context context) {
		super(context);
		this.mContext = context;
		this.setRentalCardHeadView(mContext);
	}

	public CustomRentalCardHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setRentalCardHeadView(mContext);
	}

	/**
	 * With attachToRoot true, the layout's children become children of this view; no child views
	 * are looked up or kept.
	 */
	public void setRentalCardHeadView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.rental_card_head_item, this, true);

	}
}
