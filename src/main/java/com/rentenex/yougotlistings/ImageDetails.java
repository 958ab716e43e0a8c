/*
 * Shows a list of image URLs passed in the intent as full-screen pages in a ViewPager, opening at
 * the given position. Each page is a new ImageView, filled from the shared FileCache when a file
 * exists. Otherwise the page shows a placeholder and asks the activity's AsyncImageLoader. When
 * the image arrives, it is saved to the file cache and shown. The adapter adds each page to the
 * pager's container and removes it again on destroy.
 */
package com.rentenex.yougotlistings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentenex.yougotlistings.tools.AsyncImageLoader;
import com.rentenex.yougotlistings.tools.FileCache;

import java.util.ArrayList;

/**
 * Full-screen photos of a listing ("image_url"), swiped in a pager that opens at
 * "image_position".
 */
public class ImageDetails extends Activity {

	private ArrayList<String> mUrls;
	/**
	 * There is one loader per activity, so its in-memory cache is shared by every page for as long
	 * as the activity lives.
	 */
	private AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_details);

		// The adapter reads this list for its count and its URLs, so it is set before the adapter
		// is attached.
		mUrls = getIntent().getStringArrayListExtra("image_url");
		ViewPager pager = (ViewPager) findViewById(R.id.mImageDetailsPager);
		pager.setAdapter(new ImagePagerAdapter());
		// When the extra is absent, the pager opens at the first page.
		pager.setCurrentItem(getIntent().getIntExtra("image_position", 0));
	}

	/**
	 * Loads like RentalDetails: the file cache first, else the network, saving what arrives.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView imageView = new ImageView(ImageDetails.this);
			String url = mUrls.get(position);
			Bitmap bitmap = FileCache.getInstance().getBmp(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.rentaldetails_nonphoto_bg);
				// The callback keeps this page's imageView and fills it whenever the load ends.
				Drawable cached = mAsyncImageLoader.loadDrawable(url, position, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, int position, String imageUrl) {
						if (imageDrawable != null) {
							// The loader only builds BitmapDrawables, so this cast holds, and the
							// next open of this URL reads from the file.
							FileCache.getInstance().savaBmpData(imageUrl, ((BitmapDrawable) imageDrawable).getBitmap());
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
				// loadDrawable returns non-null only on a memory hit, and then no callback
				// follows, so the image is shown here.
				if (cached != null) {
					imageView.setImageDrawable(cached);
				}
			}
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
