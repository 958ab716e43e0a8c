/*
 * Builds a bar in code with a text field and a send button, both centered vertically: the field
 * spans the width less its margins, and the button sits at the right edge. Both views are public
 * so callers can read the text and set a click listener.
 */
package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.rentenex.yougotlistings.R;

public class CustomFootView extends RelativeLayout {

    private Context mContext;
    public EditText mEditText;
    public Button mButton;

    public CustomFootView(Context context) {
        super(context);
        mContext = context;
        setHeadView(mContext);
    }

    public CustomFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setHeadView(mContext);
    }

    public void setHeadView(Context context){
        setBackgroundResource(R.drawable.general_headview_background);

        mEditText = new EditText(context);
        addView(mEditText);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Because the field is MATCH_PARENT and the button is not positioned relative to it, this
        // separate right margin alone sets how far the field reaches toward the button.
        params1.setMargins(context.getResources().getDimensionPixelSize(R.dimen.footview_leftmargin), 0, context.getResources().getDimensionPixelSize(R.dimen.footview_rightmargin_editview), 0);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        mEditText.setLayoutParams(params1);
        mEditText.setBackgroundResource(R.drawable.edit_bg_large);
        // The typeface is loaded from the app's assets again each time a bar is built.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue.ttf");
        mEditText.setTypeface(tf);

        mButton = new Button(context);
        // The button is added after the field, so wherever they overlap it is drawn on top.
        addView(mButton);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.setMargins(context.getResources().getDimensionPixelSize(R.dimen.footview_leftmargin), 0, context.getResources().getDimensionPixelSize(R.dimen.footview_rightmargin), 0);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mButton.setLayoutParams(params3);
        mButton.setBackgroundResource(R.drawable.general_send_btn);

    }


}
