// Small working replacement of the android-wheel library adapter that the app copied into its packages; only what the app calls.
package com.rentenex.yougotlistings.controls;

/** The numbers min..max as wheel items, each printed with an optional String.format pattern. */
public class NumericWheelAdapter implements WheelAdapter {

	private final int mMin, mMax;
	private final String mFormat;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		mMin = minValue;
		mMax = maxValue;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = mMin + index;
		return mFormat == null ? Integer.toString(value) : String.format(mFormat, value);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
