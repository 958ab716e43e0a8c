/*
 * Fills a LinearLayout with the sale_card_head_item layout during construction, so it can be
 * created both from code and from XML.
 */
package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rentenex.yougotlistings.R;

public class CustomSaleCardHead extends LinearLayout {
	public Context mContext;
	
	public CustomSaleCardHead(Context context) {
		super(context);
		this.mContext = context;
		this.setSaleCardHeadView(mContext);
	}

	public CustomSaleCardHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setSaleCardHeadView(mContext);
	}

	/**
	 * attachToRoot true adds the inflated children directly to this view; none of them is kept in
	 * a field.
	 */
	public void setSaleCardHeadView(Context context) {		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.sale_card_head_item, this, true);

	}
}
