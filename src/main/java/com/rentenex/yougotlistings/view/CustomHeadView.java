/*
 * Builds a title bar in code: a back button on the left, a title text centered horizontally, an
 * action button at the right edge and a search button just left of it. The three buttons start
 * invisible with fully transparent backgrounds, so only their images show once a caller makes them
 * visible. Title text, images for the right-hand buttons and click handlers are left to callers
 * through the public fields.
 */
package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;

public class CustomHeadView extends RelativeLayout {

    public ImageButton mBackView;
    public TextView mTitleImageView;
    public ImageButton mAddDeleteCameraView;
    public ImageButton mSearchEditView;

    private Context mContext;

    public CustomHeadView(Context context) {
        super(context);
        mContext = context;
        setHeadView(mContext);
    }

    public CustomHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setHeadView(mContext);
    }

    public void setHeadView(Context context){
        // Resource 0 clears any background.
        setBackgroundResource(0);

        mBackView = new ImageButton(context);
        addView(mBackView);
        // MATCH_PARENT height makes the back button as tall as the bar.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params1.setMargins(context.getResources().getDimensionPixelSize(R.dimen.headview_leftmargin), 0, 0, 0);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        mBackView.setLayoutParams(params1);
        mBackView.setVisibility(View.INVISIBLE);
        // Alpha 0 hides the default button background while the image stays visible.
        mBackView.getBackground().setAlpha(0);
        mBackView.setImageResource(R.drawable.general_dashboard);

        mTitleImageView = new TextView(context);
        addView(mTitleImageView);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title is placed by a top margin rather than centered vertically.
        params2.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.headview_topmargin), 0, 0);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTitleImageView.setLayoutParams(params2);
        TextPaint paint = mTitleImageView.getPaint();
        mTitleImageView.setTextColor(Color.BLACK);
        mTitleImageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        mAddDeleteCameraView = new ImageButton(context);
        // The id is set before params4 refers to it with LEFT_OF; without an id the search button
        // could not be anchored to this button.
        mAddDeleteCameraView.setId(1);
        addView(mAddDeleteCameraView);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.headview_rightmargin), 0);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mAddDeleteCameraView.setLayoutParams(params3);
        mAddDeleteCameraView.setVisibility(View.INVISIBLE);
        mAddDeleteCameraView.getBackground().setAlpha(0);


        mSearchEditView = new ImageButton(context);
        addView(mSearchEditView);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.CENTER_VERTICAL);
        // Places the search button directly left of the action button, so it shifts when that
        // button's width changes.
        params4.addRule(RelativeLayout.LEFT_OF, mAddDeleteCameraView.getId());
        mSearchEditView.setLayoutParams(params4);
        mSearchEditView.setVisibility(View.INVISIBLE);
        mSearchEditView.getBackground().setAlpha(0);

    }

}
