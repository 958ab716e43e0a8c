/*
 * Inflates card_detail_item into this LinearLayout and keeps public references to its text fields
 * and its edit and delete images, so a caller can fill in one card's details and attach click
 * handlers directly.
 */
package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;

public class CustomCardContent extends LinearLayout
{

    public TextView mPropertyType;
    public TextView mBeds;
    public TextView mCities;
    public TextView mPOI;
    public TextView mFromPrice;
    public TextView mToPrice;
    public TextView mFromDate;
    public TextView mToDate;
    public TextView mFromPropertyScult;

    public ImageView mEditCard;
    public ImageView mDeleteCard;

    /**
     * cardId and updaterId are not set here; a caller stores them with the card.
     */
    public int cardId;
    public String updaterId;

    public Context mContext;

    public CustomCardContent(Context context)
    {
        super(context);
        mContext = context;
        setCardContentView(mContext);
    }

    public CustomCardContent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        setCardContentView(mContext);
    }

    /**
     * Each call inflates another copy of the layout into this view, so the constructors call it
     * exactly once.
     */
    public void setCardContentView(Context context)
    {
        // With attachToRoot true the layout's contents are added to this view; each lookup below
        // gives null if its id is missing from card_detail_item.
        View contentView = LayoutInflater.from(context).inflate(R.layout.card_detail_item, this, true);
        mPropertyType = (TextView) contentView.findViewById(R.id.mPropertyType);
        mBeds = (TextView) contentView.findViewById(R.id.mCardBeds);
        mCities = (TextView) contentView.findViewById(R.id.mCities);
        mPOI = (TextView) contentView.findViewById(R.id.mPOI);
        mFromPrice = (TextView) contentView.findViewById(R.id.fromPrice);
        mToPrice = (TextView) contentView.findViewById(R.id.toPrice);
        mFromDate = (TextView) contentView.findViewById(R.id.fromDate);
        mToDate = (TextView) contentView.findViewById(R.id.toDate);
        mFromPropertyScult = (TextView) contentView.findViewById(R.id.fromPropertyScult);
        mEditCard = (ImageView) contentView.findViewById(R.id.editCard);
        mDeleteCard = (ImageView) contentView.findViewById(R.id.deleteCard);
    }


}
