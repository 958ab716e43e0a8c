package com.rentenex.yougotlistings.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rentenex.yougotlistings.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Tasks list header: a description, a due date button and the add button.
 */
public class TaskHeadView extends LinearLayout {

	public TaskHeadView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.task_head_view, this, true);
		// The due date starts at today, in the yyyy-MM-dd form the tasks page parses.
		((Button) findViewById(R.id.mDueDate)).setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}
}
