/*
 * Makes an EditText that loads a font file from assets and applies it, whichever constructor is
 * used.
 */
package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressWarnings("unused")
public class EditTextNeue extends EditText {

	public EditTextNeue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EditTextNeue(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextNeue(Context context) {
		super(context);
		init();
	}

	/**
	 * Runs after the superclass constructor, so the asset typeface replaces any typeface set by
	 * XML attributes; each instance loads the file again.
	 */
	private void init() {
		 Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLight.ttf");   
		 setTypeface(tf);
	}
}
