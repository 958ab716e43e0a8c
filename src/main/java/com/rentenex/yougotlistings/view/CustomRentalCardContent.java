/*
 * Turns a LinearLayout into the body of a rental card. Construction inflates a detail layout into
 * it and binds five TextViews. Callers then append extra rows by calling the row-building methods.
 * Each of those methods creates fresh views and adds them after whatever children already exist,
 * so the order of calls fixes the order of rows. Calling a method twice adds a second copy, and
 * its field then points to the newer one. Rows built in code take their height from the
 * card_item_height dimension.
 */
package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;

@SuppressWarnings("unused")
public class CustomRentalCardContent extends LinearLayout {
	/**
	 * Holds the context given at construction; both constructors pass this same context to
	 * setRentalCardContentView.
	 */
	public Context mContext;

	/**
	 * Filled by setRentalCardContentView from the inflated card_detail_item layout; findViewById
	 * leaves a field null when the layout has no view with that id.
	 */
	public TextView mState;
	public TextView mBeds;
	public TextView mCities;
	public TextView mFromPrice;
	public TextView mToPrice;
	/**
	 * mPrice, mPriceRange, mStateBed and mNewSold are assigned only by setPriceView,
	 * setPriceRange, setStateBedView and setNewSoldView, so each stays null until its method has
	 * run.
	 */
	public LinearLayout mPrice;
	public LinearLayout mCity;
	public LinearLayout mPriceRange;
	public LinearLayout mStateBed;
	public LinearLayout mNewSold;
	
	/**
	 * Both constructors run the same setup, so a card created in code and one inflated from XML
	 * start with the same content.
	 */
	public CustomRentalCardContent(Context context) {
		super(context);
		this.mContext = context;
		this.setRentalCardContentView(mContext);
	}

	public CustomRentalCardContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setRentalCardContentView(mContext);
	}

	/**
	 * Inflating with attachToRoot true adds the layout's content to this view and returns this
	 * view, so the finds below search the card's own subtree; rows added later by other methods
	 * come after this content.
	 */
	public void setRentalCardContentView(Context context) {
		this.setBackgroundResource(R.drawable.general_card_background);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View rental_detail = inflater.inflate(R.layout.card_detail_item, this,
				true);
		
		mState = (TextView) rental_detail.findViewById(R.id.mState);
		mBeds = (TextView) rental_detail.findViewById(R.id.mCardBeds);
		mCities = (TextView) rental_detail.findViewById(R.id.mCities);
		mFromPrice = (TextView) rental_detail.findViewById(R.id.fromPrice);
		mToPrice = (TextView) rental_detail.findViewById(R.id.toPrice);
	}

	/**
	 * Builds a row of two cells, NEW and SOLD, each holding a label TextView and a value TextView,
	 * and stores the row in mNewSold.
	 */
	public void setNewSoldView(Context context) {

		mNewSold = new LinearLayout(context);

		LinearLayout mNew = new LinearLayout(context);
		TextView newPrompt = new TextView(context);

		newPrompt.setText("NEW");
		// In a new LinearLayout, which is horizontal by default, two children with FILL_PARENT
		// width and equal weight 1 each end up with half the width; for a 400px cell the label and
		// the value get 200px each.
		newPrompt
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1));
		newPrompt.setGravity(Gravity.CENTER_VERTICAL);

		TextView newValue = new TextView(context);
		newValue.setText("9999");
		newValue
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1));
		newValue.setGravity(Gravity.CENTER_VERTICAL);

		mNew.addView((View) newPrompt);
		mNew.addView((View) newValue);
		mNew.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));
		mNew.setBackgroundColor(0xffff0000);

		LinearLayout mSold = new LinearLayout(context);
		TextView soldPrompt = new TextView(context);
		soldPrompt.setText("SOLD");
		soldPrompt
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1));
		soldPrompt.setGravity(Gravity.CENTER_VERTICAL);

		TextView soldValue = new TextView(context);
		soldValue.setText("9999");
		soldValue
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1));
		soldValue.setGravity(Gravity.CENTER_VERTICAL);

		mSold.addView((View) soldPrompt);
		mSold.addView((View) soldValue);
		// Unlike the NEW cell, the SOLD cell also sets vertical centring on the container itself.
		mSold.setGravity(Gravity.CENTER_VERTICAL);
		mSold.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));
		mSold.setBackgroundColor(Color.GRAY);

		mNewSold.addView(mNew);
		mNewSold.addView(mSold);
		// getDimensionPixelSize converts card_item_height to whole pixels for the row height; the
		// two weighted cells then split the full width equally.
		mNewSold.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, context.getResources()
						.getDimensionPixelSize(R.dimen.card_item_height)));

		// Appended after the existing children; a second call adds another row and mNewSold then
		// refers only to the newest one.
		this.addView(mNewSold);		
	}

	/**
	 * Same structure as setNewSoldView, with two PRICE cells stored in mPrice; the two cells use
	 * the same two background colours as the NEW and SOLD cells, but in the opposite order.
	 */
	public void setPriceView(Context context) {
		mPrice = new LinearLayout(context);

		LinearLayout mPrice1 = new LinearLayout(context);
		TextView price1Prompt = new TextView(context);
		price1Prompt.setText("PRICE");
		price1Prompt
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1));
		price1Prompt.setGravity(Gravity.CENTER_VERTICAL);

		TextView price1Value = new TextView(context);
		price1Value.setText("9999");
		price1Value
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1));
		price1Value.setGravity(Gravity.CENTER_VERTICAL);

		mPrice1.addView((View) price1Prompt);
		mPrice1.addView((View) price1Value);
		mPrice1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));
		mPrice1.setBackgroundColor(Color.GRAY);

		LinearLayout mPrice2 = new LinearLayout(context);
		TextView price2Prompt = new TextView(context);
		price2Prompt.setText("PRICE");
		price2Prompt
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1));
		price2Prompt.setGravity(Gravity.CENTER_VERTICAL);

		TextView price2Value = new TextView(context);
		price2Value.setText("9999");
		price2Value
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1));
		price2Value.setGravity(Gravity.CENTER_VERTICAL);

		mPrice2.addView((View) price2Prompt);
		mPrice2.addView((View) price2Value);
		mPrice2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));
		mPrice2.setBackgroundColor(0xffff0000);

		mPrice.addView(mPrice1);
		mPrice.addView(mPrice2);
		mPrice.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, context.getResources()
						.getDimensionPixelSize(R.dimen.card_item_height)));
		this.addView(mPrice);
	}

	/**
	 * Adds a header row of two centred labels, STATE and BEDS, using the same equal-weight split
	 * as setStateBedView so the labels sit above its values; the row is kept in no field.
	 */
	public void setStateBedPrompt(Context context) {

		LinearLayout mStateBedPrompt = new LinearLayout(context);
		LinearLayout mStatePrompt = new LinearLayout(context);
		TextView mStatePromptText = new TextView(context);
		mStatePromptText.setText("STATE");
		mStatePromptText
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1));
		// Gravity.CENTER centres the text both ways, while the price and NEW/SOLD rows centre only
		// vertically.
		mStatePromptText.setGravity(Gravity.CENTER);

		mStatePrompt.addView(mStatePromptText);
		mStatePrompt.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));

	LinearLayout mBedPrompt = new LinearLayout(context);
		TextView mBedPromptText = new TextView(context);
		mBedPromptText.setText("BEDS");
		mBedPromptText
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1));
		mBedPromptText.setGravity(Gravity.CENTER);

		mBedPrompt.addView(mBedPromptText);
		mBedPrompt.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));

		mStateBedPrompt.addView(mStatePrompt);
		mStateBedPrompt.addView(mBedPrompt);
		mStateBedPrompt.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, context.getResources()
						.getDimensionPixelSize(R.dimen.card_item_height)));

		this.addView(mStateBedPrompt);
	}

	/**
	 * Adds the value row that goes under setStateBedPrompt, with fixed state and bed text, and
	 * stores it in mStateBed.
	 */
	public void setStateBedView(Context context) {
		mStateBed = new LinearLayout(context);

		// This local LinearLayout shadows the TextView field mState, so nothing in this method
		// changes the field bound by setRentalCardContentView.
		LinearLayout mState = new LinearLayout(context);
		TextView mStateText = new TextView(context);
		mStateText.setText("MA");
		mStateText
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1));
		mStateText.setGravity(Gravity.CENTER);

		mState.addView(mStateText);
		mState.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));

		LinearLayout mBed = new LinearLayout(context);
		TextView mBedText = new TextView(context);
		mBedText.setText("2 BEDS");
		mBedText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));
		mBedText.setGravity(Gravity.CENTER);

		mBed.addView(mBedText);
		mBed.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));

		mStateBed.addView(mState);
		mStateBed.addView(mBed);
		mStateBed.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, context.getResources()
						.getDimensionPixelSize(R.dimen.card_item_height)));

		this.addView(mStateBed);
	}

	/**
	 * The ImageView gets no LayoutParams, so addView gives it this LinearLayout's default params,
	 * and its size comes from the divider background drawable.
	 */
	public void setDividerLine(Context context) {
		ImageView mDividerLine = new ImageView(context);
		mDividerLine.setBackgroundResource(R.drawable.general_divider_line);
		this.addView(mDividerLine);
	}

	/**
	 * Adds a single CITY label filling a row of card_item_height; the label has no weight, and the
	 * row is kept in no field.
	 */
	public void setCityPrompt(Context context) {
		LinearLayout mCityPrompt = new LinearLayout(context);
		TextView mCityPromptText = new TextView(context);
		mCityPromptText.setText("CITY");
		mCityPromptText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		mCityPrompt.addView(mCityPromptText);
		mCityPrompt.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, context.getResources()
						.getDimensionPixelSize(R.dimen.card_item_height)));

		this.addView(mCityPrompt);
	}

	/**
	 * Works like setCityPrompt with a PRICE RANGE label, but keeps the row in mPriceRange; its
	 * inner container fills the row in both directions.
	 */
	public void setPriceRange(Context context) {
		mPriceRange = new LinearLayout(context);
		LinearLayout mPriceRangePrompt = new LinearLayout(context);
		TextView mPriceRangePromptText = new TextView(context);
		mPriceRangePromptText.setText("PRICE RANGE: ");
		mPriceRangePromptText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		mPriceRangePrompt.addView(mPriceRangePromptText);
		mPriceRangePrompt.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		mPriceRange.addView(mPriceRangePrompt);
		mPriceRange.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, context.getResources()
						.getDimensionPixelSize(R.dimen.card_item_height)));

		this.addView(mPriceRange);
	}

	public void setEditDeleteButton(Context context) {
		
	}
}
