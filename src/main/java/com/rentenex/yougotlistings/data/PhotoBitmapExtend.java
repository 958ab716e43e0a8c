package com.rentenex.yougotlistings.data;

import android.graphics.Bitmap;

import com.google.gson.Gson;

public class PhotoBitmapExtend extends PhotoExtend {
	public transient Bitmap bitmap;
	
	/**
	 * This static method hides PhotoExtend.fromJson. Call it through this class to get a
	 * PhotoBitmapExtend, whose bitmap stays null: being transient, it is never read from JSON.
	 */
	public static PhotoBitmapExtend fromJson( String json ) {
		Gson gson = new Gson();
		return gson.fromJson(json, PhotoBitmapExtend.class);
	}
}
