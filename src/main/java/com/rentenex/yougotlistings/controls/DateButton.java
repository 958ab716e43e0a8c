/*
 * Button whose text is its only state: a date in the American format that Tools reads and writes.
 * A tap opens a date picker seeded from the current text, a long press offers Change or Clear, and
 * a picked date is formatted back into the text. setDate and the picker both end in setText, so
 * whatever text is set is what the next tap tries to parse.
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

public class DateButton extends Button implements DatePickerDialog.OnDateSetListener, View.OnLongClickListener, View.OnClickListener {
    
	private Context mContext;
	
	public DateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.mContext = context;
        
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

	@Override
	public void onClick(View v) {
		
		String timeStr = getText().toString();
		// When the text does not parse to a Time, for example after Clear, the null result sends
		// the picker to today's date.
		Time t = Tools.americanDateToTime(timeStr);
		
		if(t==null){
			t = new Time();
			t.setToNow();
		}
		
		// Time.month is zero-based, the same as the month argument DatePickerDialog expects, so it
		// is passed through unchanged.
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
					DateButton.this.onClick(null);
					break;
				case 1:
					// Setting null text leaves the button empty, which the next tap treats as an
					// unparsable date.
					DateButton.this.setText(null);
					break;
				default:
					break;
				}
				
			}
		})
		.create()
		.show();
		
		// Returning true consumes the long press so the ordinary click handler does not also open
		// the picker.
		return true;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// Only the date fields are filled; the time-of-day fields keep the defaults of a new Time.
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
	 * The string is stored as is with no format check; onClick later falls back to today if it
	 * cannot be parsed.
	 */
	public void setDate(String date){
		
		this.setText(date);
	}
}
