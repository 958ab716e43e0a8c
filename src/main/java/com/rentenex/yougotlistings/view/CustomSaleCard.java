/*
 * Stacks a CustomSaleCardHead above a CustomCardContent in a vertical LinearLayout. Both are built
 * and added when the card is constructed. It also offers a static dp-to-pixel helper.
 */
package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomSaleCard extends LinearLayout {
	public Context mContext;

	/**
	 * Holds the CustomSaleCardHead that is added first and so appears at the top.
	 */
	public CustomSaleCardHead mRentalCardHead;
	public CustomCardContent mCardContent;

	public CustomSaleCard(Context context) {
		super(context);
		this.mContext = context;
		this.setRentalCardView(mContext);
	}

	public CustomSaleCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setRentalCardView(mContext);
	}

	public void setRentalCardView(Context context) {
		// The orientation is set to vertical before the children are added, so the head is placed
		// above mCardContent.
		this.setOrientation(LinearLayout.VERTICAL);

		mRentalCardHead = new CustomSaleCardHead(context);
		mCardContent = new CustomCardContent(context);

		this.addView(mRentalCardHead);
		this.addView(mCardContent);
	}
	
	/**
	 * Multiplies by the screen density and adds 0.5 before the int cast truncates, which rounds
	 * positive results to the nearest pixel; with density 1.5, 10dp gives 15.5 and becomes 15, and
	 * 3dp gives 5.0 and becomes 5.
	 */
	public static int dip2px(Context context, float dipValue){ 
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dipValue * scale + 0.5f); 
	} 
}
