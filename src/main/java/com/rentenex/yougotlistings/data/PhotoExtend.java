/*
 * Minimal photo record with an id and a url, created from a JSON string by Gson.
 */
package com.rentenex.yougotlistings.data;

import com.google.gson.Gson;

public class PhotoExtend {
	public String id;
	public String url;
	
	public static PhotoExtend fromJson( String json ) {
		Gson gson = new Gson();
		return gson.fromJson(json, PhotoExtend.class);
	}
}
