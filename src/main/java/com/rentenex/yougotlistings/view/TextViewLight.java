/*
 * Makes a TextView that applies the light-weight font loaded from assets; all three constructors
 * call initFont.
 */
package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewLight extends TextView {

	public TextViewLight(Context context) {
		super(context);
		initFont();
	}

	public TextViewLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFont();
	}

	public TextViewLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFont();
	}

	/**
	 * Runs after the superclass constructor, so this typeface overrides any typeface given in XML;
	 * each instance creates a new Typeface.
	 */
	void initFont() {
		 Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLight.ttf");   
		 setTypeface(tf);
	}
}
