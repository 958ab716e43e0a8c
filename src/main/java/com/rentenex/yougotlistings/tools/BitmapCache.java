/*
 * Loads bitmaps from URLs on one new thread per request and delivers each result on the Looper the
 * static handler was bound to when the class loaded. getBitmap records the thread in a shared list
 * before starting it. The thread loads the image, optionally shrinks it, then posts its id. The
 * handler finds the matching entry, calls its listener and drops it from the list.
 */
package com.rentenex.yougotlistings.tools;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class BitmapCache {

    private static ArrayList<LoadingThread> mThreads = new ArrayList<BitmapCache.LoadingThread>();
    
    final static Handler mHandlerLoadingComplete = new Handler() {
		@Override
		public synchronized void handleMessage(Message msg) {
			int id = msg.getData().getInt("id");
			for (int i = 0; i < mThreads.size(); i++) {
				// Only the first entry with this id is served per message; with duplicate ids the
				// earlier-added request is matched, whichever thread sent the message.
				if (mThreads.get(i).mId == id) {
					mThreads.get(i).mListener.onBitmapArrived(id, mThreads.get(i).bitmap);	
					mThreads.remove(i);
					break;
				}
			}
		}
	};
	
	private static class LoadingThread extends Thread {
		
		public LoadingThread(Handler h, String url, GetBitmapListener listener, int id, boolean makeTumb, int thumbMaxSize) {
			mHandler = h;
			mUrl = url;
			mListener = listener;
			mId = id;
			mMakeThumb = makeTumb;
			mThumbMaxSize = thumbMaxSize;
		}
		
		private Handler mHandler;
		private String mUrl;
		private GetBitmapListener mListener;
		private int mId;
		public Bitmap bitmap;
		private boolean mMakeThumb;
		private int mThumbMaxSize;
		
		@Override
		public void run() 
		{
			bitmap = load(mUrl, mMakeThumb, mThumbMaxSize);
			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("id", mId);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
		
		private synchronized Bitmap load(String url, boolean makeThumb, int thumbMaxSize) {
			
			Bitmap bitmap = Tools.urlToBitmap(mUrl);
			// Scales so the longer side equals thumbMaxSize and keeps the aspect ratio with
			// integer division: 800x600 with 200 gives 200x150, 600x800 gives 150x200, and a
			// square falls to the else branch as 200x200.
			if (makeThumb && bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
				int newWidth, newHeight;
				if (bitmap.getWidth() > bitmap.getHeight()) {
					newWidth = thumbMaxSize; 
					newHeight = thumbMaxSize * bitmap.getHeight() / bitmap.getWidth();
				} else {
					newHeight = thumbMaxSize; 
					newWidth = thumbMaxSize * bitmap.getWidth() / bitmap.getHeight();
				}
				return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
			}
			return bitmap;
		}
	}

	public static synchronized void getBitmap(String url, GetBitmapListener listener, int id, boolean makeTumb, int thumbMaxSize) {
		LoadingThread loadingThread = new LoadingThread(mHandlerLoadingComplete, url, listener, id, makeTumb, thumbMaxSize);
		mThreads.add(loadingThread);
		loadingThread.start();
	}

	public interface GetBitmapListener {
		public void onBitmapArrived(int id, Bitmap bitmap);
	}
}
