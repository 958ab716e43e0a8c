package com.rentenex.yougotlistings.data;

import android.graphics.Bitmap;

import com.google.gson.Gson;

public class PhotoBitmap extends Photo {
	public transient Bitmap bitmap;
	
	/**
	 * This static method hides Photo.fromJson. Call it through PhotoBitmap to get a PhotoBitmap,
	 * whose bitmap stays null: being transient, it is never read from JSON.
	 */
	public static PhotoBitmap fromJson( String json ) {
		Gson gson = new Gson();
		return gson.fromJson(json, PhotoBitmap.class);
	}
}
