/*
 * Shows one photo at a time from the URL list in the "urls" extra, starting at "urlIndex". openUrl
 * asks BitmapCache for the bitmap with this activity as the listener, and onBitmapArrived displays
 * it and keeps it for saving. Left and right d-pad keys and the onClickLeft/onClickRight handlers
 * step through the list with wrap-around, and every move sets the result code to the new index.
 * The header's save action writes the last delivered bitmap as a JPEG under YouGotListings/Photos
 * on external storage.
 */
package com.rentenex.yougotlistings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.tools.BitmapCache;
import com.rentenex.yougotlistings.view.CustomHeadView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ShowPhoto extends CoreActivity implements BitmapCache.GetBitmapListener {
    ImageView mShowPhotoImage;
    CustomHeadView mCustomHeadView;
    int mUrlIndex;
    String[] mUrls;
    /**
     * The most recently delivered bitmap, null until the first one arrives; saveToTheDisk writes
     * this one.
     */
    private Bitmap mBitmap;

    private View.OnTouchListener mPhotoTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.show_photo);

        findViews();

        mShowPhotoImage.setOnTouchListener(mPhotoTouch);        // consumes all touches on the photo

        mUrls = this.getIntent().getStringArrayExtra("urls");
        // Starts at index 0 when the extra is absent.
        mUrlIndex = this.getIntent().getIntExtra("urlIndex", 0);

        setHeadView();

        // Runs after the listener and the header are set up, so the first bitmap can be shown and
        // saved.
        openUrl(mUrlIndex);
    }

    private void findViews() {
        mShowPhotoImage = (ImageView)this.findViewById(R.id.mShowPhotoImage);
        mCustomHeadView = (CustomHeadView)findViewById(R.id.customHeadView);
    }

    private void setHeadView() {
        mCustomHeadView.setFocusable(true);
        mCustomHeadView.requestFocus();
        mCustomHeadView.setFocusableInTouchMode(true);
    	
    	mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
    	mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View v) {
    	        finish();
    	        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    		}
    	});
    	mCustomHeadView.mTitleImageView.setBackgroundResource(R.drawable.general_title_photo);
    	mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_save);
    	mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
    	mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View v) {
    			saveToTheDisk();
    		}
    	});
    }
    
    @Override
    public void onBitmapArrived(int id, Bitmap bitmap) {
        mBitmap = bitmap;
        mShowPhotoImage.setImageBitmap(bitmap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            prev();
            handled = true;
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            next();
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        return handled;
    }

    public void onClickLeft(View view) {
        prev();
    }

    public void onClickRight(View view) {
        next();
    }

    private void prev() {
        // Wraps from the first photo to the last: with 3 URLs, index 0 becomes 2.
        mUrlIndex--;
        if (mUrlIndex < 0) {
            mUrlIndex = mUrls.length - 1;
        }
        openUrl(mUrlIndex);
    }

    private void next() {
        // Wraps from the last photo to the first: with 3 URLs, index 2 becomes 0.
        mUrlIndex++;
        if (mUrlIndex >= mUrls.length) {
            mUrlIndex = 0;
        }
        openUrl(mUrlIndex);
    }

    private void openUrl(final int urlIndex) {
        // An out-of-range index or a null URL skips loading, so the previous image stays on
        // screen; the result code is still updated.
        if (urlIndex >= 0 && urlIndex < mUrls.length && mUrls[urlIndex] != null) {
            BitmapCache.getBitmap(mUrls[urlIndex], this, 0, false, 0);
        }
        this.setResult(urlIndex);      // the current index is passed back as the result code
    }
    
    private void saveToTheDisk(){
/* Saving photo function */
    	// nothing to save until the photo has loaded
    	if (mBitmap == null) {
    		return;
    	}
    	// mkdir creates one level only, so the parent folder is made before Photos.
    	File folderydir = new File(Environment.getExternalStorageDirectory()+"/YouGotListings");
    	if(!folderydir.exists()){
    		folderydir.mkdir();
    	}
    	File folderphotosdir = new File(Environment.getExternalStorageDirectory()+"/YouGotListings/Photos");
    	if(!folderphotosdir.exists()){
    		folderphotosdir.mkdir();
    	}
    	// A random UUID in each name makes every save a new file rather than overwriting an
    	// earlier one.
    	File file = new File(Environment.getExternalStorageDirectory()+"/YouGotListings/Photos/ygl_"+UUID.randomUUID().toString()+".jpg");
    	if(file.exists()){
        	file.delete();
        }
    	try {
			// A failure here is only logged; opening the stream below decides whether the save
			// goes on.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
    	
    	// Writes at full JPEG quality. The success flag is cleared if compress returns false or if
    	// flush or close fails, and the toast appears only when everything succeeded.
    	boolean saved = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
    	try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
			saved = false;
		}
    	try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			saved = false;
		}
    	if (saved) {
    		Toast.makeText(ShowPhoto.this, "Save in the SDCard YGL Folder", Toast.LENGTH_SHORT).show();
    	}
    }
}
