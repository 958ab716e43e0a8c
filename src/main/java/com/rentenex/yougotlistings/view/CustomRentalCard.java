/*
 * Stacks a CustomRentalCardHead above a CustomCardContent in a vertical LinearLayout and exposes
 * both, so callers fill each part through its own fields.
 */
package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomRentalCard extends LinearLayout {

    public CustomRentalCardHead mRentalCardHead;
    public CustomCardContent mCardContent;

    public Context mContext;

    public CustomRentalCard(Context context) {
        super(context);
        mContext = context;
        setRentalCardView(mContext);
    }

    public CustomRentalCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setRentalCardView(mContext);
    }

    public void setRentalCardView(Context context){
        setOrientation(LinearLayout.VERTICAL);
        mRentalCardHead = new CustomRentalCardHead(context);
        mCardContent = new CustomCardContent(context);

        this.addView(mRentalCardHead);
        this.addView(mCardContent);

    }

    /**
     * Converts dp to whole pixels, adding 0.5 so positive values round to the nearest pixel; 3 dp
     * at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
