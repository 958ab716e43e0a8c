/*
 * Photo record created from a JSON string by Gson, which maps keys onto the four public fields.
 */
package com.rentenex.yougotlistings.data;

import com.google.gson.Gson;

public class Photo {
	public boolean canDelete;
	public String id;
	public String source;
	public String url;
	
	public static Photo fromJson( String json ) {
		Gson gson = new Gson();
		return gson.fromJson(json, Photo.class);
	}
}
