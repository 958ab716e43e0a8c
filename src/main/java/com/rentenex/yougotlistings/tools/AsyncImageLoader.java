package com.rentenex.yougotlistings.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads images off the UI thread and keeps them in memory. The cache is only touched on the UI
 * thread.
 */
public class AsyncImageLoader {

	private HashMap<String, SoftReference<Drawable>> mImageCache = new HashMap<String, SoftReference<Drawable>>();

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, int position, String imageUrl);
	}

	/**
	 * Returns the drawable when it is in memory. Otherwise returns null and calls back on the UI
	 * thread once loading ends, with a null drawable if it failed.
	 */
	public Drawable loadDrawable(final String imageUrl, final int position, final ImageCallback imageCallback) {
		SoftReference<Drawable> ref = mImageCache.get(imageUrl);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		new Thread() {
			@Override
			@SuppressWarnings("deprecation")
			public void run() {
				Bitmap bitmap = Tools.urlToBitmap(imageUrl);
				final Drawable drawable = bitmap == null ? null : new BitmapDrawable(bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (drawable != null) {
							mImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						}
						imageCallback.imageLoaded(drawable, position, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}
}
