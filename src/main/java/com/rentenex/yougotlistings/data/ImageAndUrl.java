package com.rentenex.yougotlistings.data;

/**
 * One photo of a listing pager: the image to load and the URL handed on when it is opened.
 */
public class ImageAndUrl {
	private String imageurl;
	private String url;

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
