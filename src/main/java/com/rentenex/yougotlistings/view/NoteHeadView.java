package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rentenex.yougotlistings.R;

/**
 * Notes list header: a note field and its add button.
 */
public class NoteHeadView extends LinearLayout {

	public NoteHeadView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.note_head_view, this, true);
	}
}
