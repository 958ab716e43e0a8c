/*
 * Button that stores a date as American-format text: a tap shows a date picker starting at the
 * date in the text, or today when the text cannot be parsed; a long press offers to change or
 * clear it; the chosen date is formatted through Tools and written back as the label. Both setDate
 * overloads just replace that label.
 */
package com.rentenex.yougotlistings.controls;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.rentenex.yougotlistings.tools.Tools;

public class StandardDateButton extends Button implements DatePickerDialog.OnDateSetListener, View.OnLongClickListener, View.OnClickListener {

	private Context mContext;

	public StandardDateButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;

		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {

		String timeStr = getText().toString();
		// A null result means the label held no readable date; the picker then starts at the
		// current date.
		Time t = Tools.americanDateToTime(timeStr);

		if(t==null){
			t = new Time();
			t.setToNow();
		}

		// Both Time and DatePickerDialog count months from zero, so no adjustment is needed.
		DatePickerDialog dialog = new DatePickerDialog(mContext, this, t.year, t.month, t.monthDay);
		dialog.show();
	}

	@Override
	public boolean onLongClick(View v) {

		String[] items={"Change","Clear"};

		new AlertDialog.Builder(mContext)
		.setTitle("Date value:")
		.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch(which){
				case 0:
					//change
					StandardDateButton.this.onClick(null);
					break;
				case 1:
					// Clearing sets null text, which shows an empty label.
					StandardDateButton.this.setText(null);
					break;
				default:
					break;
				}

			}
		})
		.create()
		.show();

		// Consuming the long press stops the short-click handler from firing as well.
		return true;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// Only year, month and day are set on the new Time before formatting.
		Time time = new Time();
		time.year = year;
		time.month = monthOfYear;
		time.monthDay = dayOfMonth;

		String s = Tools.timeToAmericanDate(time, "");
		this.setText(s);

	}



	public void setDate(Time date){

		this.setText(Tools.timeToAmericanDate(date, ""));
	}

	/**
	 * Stores the given text without validating it against the American format.
	 */
	public void setDate(String date){

		this.setText(date);
	}
}
