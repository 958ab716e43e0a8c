/*
 * A lazily created single instance that stores bitmaps as PNG files in one external-storage
 * directory, one file per URL. It supports lookups, saves, and a clear that deletes the files
 * listed in that directory.
 */
package com.rentenex.yougotlistings.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloaded images on external storage, one file per URL. Any failure is a cache miss.
 */
public class FileCache {

	private static FileCache mInstance;

	private File mDir = new File(Environment.getExternalStorageDirectory() + "/YouGotListings/Cache");

	public static synchronized FileCache getInstance() {
		if (mInstance == null) {
			mInstance = new FileCache();
		}
		return mInstance;
	}

	private File getFile(String url) {
		return new File(mDir, url.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	public Bitmap getBmp(String url) {
		if (TextUtils.isEmpty(url) || !getFile(url).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(getFile(url).getPath());
	}

	public void savaBmpData(String url, Bitmap bmp) {
		if (TextUtils.isEmpty(url) || bmp == null) {
			return;
		}
		try {
			// The directory is created on the first save; any failure here is swallowed.
			mDir.mkdirs();
			FileOutputStream out = new FileOutputStream(getFile(url));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
		}
	}

	public void clearCache() {
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
