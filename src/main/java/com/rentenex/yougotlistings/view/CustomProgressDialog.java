package com.rentenex.yougotlistings.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.rentenex.yougotlistings.R;

/**
 * The app's loading spinner: a themed, non-cancelable, indeterminate progress dialog.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Creates the dialog and shows it; callers only dismiss it.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomDialog);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.progress_dialog_icon_drawable_animation));
		dialog.show();
		return dialog;
	}
}
