package com.rentenex.yougotlistings.controls;

import android.view.View;

import com.rentenex.yougotlistings.R;

import java.util.Calendar;

/**
 * Date picker made of the year, month and day wheels of the timepicker layout.
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	/**
	 * Screen height in px, set by callers from ScreenInfo.
	 */
	public int screenheight;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;

	public WheelMain(View view) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
	}

	/**
	 * Shows the given date. The month is zero-based, as in Calendar.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setCurrentItem(month);
		wv_day.setCyclic(true);
		updateDays();
		wv_day.setCurrentItem(day - 1);
		// The day range follows the chosen month and year.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		// The wheel keeps its day, moved into the new range.
		wv_day.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
	}

	/**
	 * The chosen date as yyyy-MM-dd.
	 */
	public String getTime() {
		return String.format("%d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}
}
