/*
 * Fills a grid with square photo thumbnails from a PhotoBitmap list. Recycled ImageViews are
 * reused. An entry, or its bitmap, that is still null shows the loading drawable until it arrives.
 * The list is held by reference, so the caller's later changes show up after a data-change
 * notification.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.data.PhotoBitmap;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PhotoBitmap> mData;
	private int mThumbMaxSize;

    public PhotoAdapter(Context c, ArrayList<PhotoBitmap> data, int thumbMaxSize) {
    	mContext = c;
    	this.mData = data;
    	mThumbMaxSize = thumbMaxSize;
    }

    public int getCount() {
        // mData must be non-null; there is no null guard here.
        return mData.size();
    }

    public PhotoBitmap getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable when items move.
        return position;
    }

    // ImageView for each item referenced by the Adapter, reused when recycled
    public View getView(int position, View convertView, @SuppressWarnings("unused") ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            // Each cell is mThumbMaxSize pixels square, and CENTER draws the bitmap at its own
            // size, centered, without scaling.
            imageView.setLayoutParams(new AbsListView.LayoutParams(mThumbMaxSize, mThumbMaxSize));
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            imageView = (ImageView) convertView;
        }
        // A null entry or a null bitmap both fall back to the loading drawable.
        if(mData.get(position) == null || mData.get(position).bitmap == null) {
        	imageView.setImageResource(R.drawable.common_loading);
        } else {
        	imageView.setImageBitmap(mData.get(position).bitmap);
        }
        return imageView;
    }
}
