/*
 * Shows the building and unit photos of one rental in a thumbnail grid and, in edit mode, lets the
 * user add photos from the camera or the image picker and delete them. onResume starts
 * LoadRentalAsyncTask, whose result flows through loadPhotos into mPhotos and the adapter, while
 * BitmapCache fills in thumbnails by list index through onBitmapArrived. Adding a photo takes two
 * steps: a type dialog sets mSelectedPhotoType, then the chosen source starts an activity whose
 * result uploadPhoto hands to UploadPhotoAsyncTask. Uploads and deletes both end by reloading the
 * rental, and four broadcast receivers can start the same flows from outside this screen.
 */
package com.rentenex.yougotlistings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rentenex.yougotlistings.adapters.PhotoAdapter;
import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.data.Photo;
import com.rentenex.yougotlistings.data.PhotoBitmap;
import com.rentenex.yougotlistings.data.Rental;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.PermissionManager;
import com.rentenex.yougotlistings.tools.BitmapCache;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomPopupWindowForCamera;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class PhotoGallery extends CoreActivity implements BitmapCache.GetBitmapListener
{
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * CAMERA_CAPTURE and GALLERY_SELECTION also serve as the mPhotoSource value that the type
	 * dialog switches on.
	 */
	private final int SHOW_PHOTO = 1;
	private final int GALLERY_SELECTION = 2;
	private final int CAMERA_CAPTURE = 3;

	/**
	 * Ids for showDialog, built in onCreateDialog.
	 */
	private final int DIALOG_SELECT_PHOTO_TYPE = 1;
	private final int DIALOG_PHOTO_ACTIONS = 2;

	/**
	 * Values stored in mSelectedPhotoType and sent as the upload type; uploadPhoto compares
	 * against them to choose the target id.
	 */
	private final String UNIT = "UNIT";
	private final String BUILDING = "BUILDING";

	/**
	 * Read once from the launching intent; it gates the add buttons, the header back arrow and
	 * long-press deletion.
	 */
	private boolean mEditMode;

	/**
	 * Thumbnail edge in pixels, used as the grid column width and as the size limit given to
	 * BitmapCache and PhotoAdapter.
	 */
	private int mThumbMaxSize;
	private PhotoAdapter mPhotosAdapter;
	/**
	 * Set by the click handlers before the type dialog opens, so the dialog knows whether to start
	 * the camera or the picker.
	 */
	private int mPhotoSource;
	private String mSelectedPhotoType;
	/**
	 * Captured on long press and read later when Delete is chosen in the actions dialog.
	 */
	private Photo mSelectedPhoto;

	/**
	 * Written on the background thread of LoadRentalAsyncTask; uploadPhoto reads its buildingId
	 * for building photos.
	 */
	private Rental mRental;

	GridView mPhotoGalleryGrid;
	LinearLayout mPhotoGalleryButtonLayout;

	/**
	 * Raw photo JSON, building photos first and unit photos after, rebuilt on every load.
	 */
	private ArrayList<JSONObject> mAllPhotos;
	/**
	 * Parallel to mAllPhotos; an index into this list is the id BitmapCache hands back to
	 * onBitmapArrived, so both lists must keep the same order.
	 */
	private ArrayList<PhotoBitmap> mPhotos;

	CustomHeadView mCustomHeadView;
    /**
     * Actions for the four receivers registered in onCreate; the two upload actions are registered
     * as not exported on newer platforms.
     */
    public static final String BORADCAST_ACTION_TAKE_PHOTOS = "com.rentenex.yougotlistings.rentals.take.photos";
    public static final String BORADCAST_ACTION_CHOOSE_PHOTOS = "com.rentenex.yougotlistings.rentals.choose.photos";
    public static final String BORADCAST_ACTION_TAKE_PHOTOS_UPLOAD = "com.rentenex.yougotlistings.rentals.take.photos.upload";
    public static final String BORADCAST_ACTION_CHOOSE_PHOTOS_UPLOAD = "com.rentenex.yougotlistings.rentals.choose.photos.upload";

    // menu window
    public CustomPopupWindowForCamera menuWindow;

	/**
	 * findViews must run before the grid, button layout and header are touched. Every receiver
	 * registered here is unregistered in onDestroy, so a new registration needs a matching
	 * unregister call there.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);

		findViews();

		// Determine if the user is allowed to edit the rental.
		mEditMode = getIntent().getBooleanExtra("editMode", false);

		// Calculate the max photo size: 60x60 dp
		mThumbMaxSize = (int) Tools.dpToPx(this, 60f);
		mPhotoGalleryGrid.setColumnWidth(mThumbMaxSize);

		// Show/Hide at bottom right buttons: Take Photo/Choose Existing.
		mPhotoGalleryButtonLayout.setVisibility(mEditMode ? View.VISIBLE : View.GONE);

		if(mEditMode)
		    setHeadView();
		else
		{
		    // Without edit mode the header stays in the layout but is given zero height, so it
		    // takes no space.
		    ViewGroup.LayoutParams mCustomHeadViewParams=mCustomHeadView.getLayoutParams();
		    mCustomHeadViewParams.height=0;
		    mCustomHeadView.setLayoutParams(mCustomHeadViewParams);
		}

		// Prepare menu window
        menuWindow = new CustomPopupWindowForCamera(this, itemsOnClick);

        // Register Broadcast Receivers
		// take photo action
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(BORADCAST_ACTION_TAKE_PHOTOS);
		registerReceiver(mTakePhotosBoradcastReceiver, filter1);

		// choose photo action
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(BORADCAST_ACTION_CHOOSE_PHOTOS);
		registerReceiver(mChoosePhotosBoradcastReceiver, filter2);

		// take photo and upload action
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction(BORADCAST_ACTION_TAKE_PHOTOS_UPLOAD);
		// The upload receivers go through registerPrivateReceiver, so on newer platforms they do
		// not accept broadcasts from other apps.
		registerPrivateReceiver(mTakePhotosUploadBoradcastReceiver, filter3);

		// choose photo and upload action
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction(BORADCAST_ACTION_CHOOSE_PHOTOS_UPLOAD);
		registerPrivateReceiver(mChoosePhotosUploadBoradcastReceiver, filter4);
	}

	@Override
	protected void onResume()
	{
		// Reloading on every resume also refreshes the grid after returning from the viewer,
		// camera or picker.
		super.onResume();

		// Asynchronously get details for the current rental.
		loadAsync();
	}

	// Gallery Items OnClick Listener
	private AdapterView.OnItemClickListener mGridItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Passes every url in grid order plus the tapped position, so the viewer can page
			// through all photos; the index it ends on comes back under SHOW_PHOTO.
			try
			{
				PhotoAdapter adapter = (PhotoAdapter) parent.getAdapter();

				String[] urls = new String[adapter.getCount()];
				for (int i = 0; i < urls.length; i++)
					urls[i] = adapter.getItem(i).url;

				final Intent intent = new Intent(PhotoGallery.this, ShowPhoto.class);
				intent.putExtra("urls", urls);
				intent.putExtra("urlIndex", position);
				startActivityForResult(intent, SHOW_PHOTO);
				// push left in / out
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			catch (Exception e)
			{
			}
		}
	};

	private AdapterView.OnItemLongClickListener mGridItemLongClick = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// The long press is consumed only when a delete is offered; otherwise it is left
			// unconsumed.
			boolean result = false;

			final PhotoAdapter adapter = (PhotoAdapter) parent.getAdapter();
			if (mEditMode && PermissionManager.canDelete(adapter.getItem(position)))
			{
				mSelectedPhoto = adapter.getItem(position);
				showDialog(DIALOG_PHOTO_ACTIONS);
				result = true;
			}

			return result;
		}
	};

	private void findViews()
	{
		mPhotoGalleryGrid = (GridView) findViewById(R.id.mPhotoGalleryGrid);
		mPhotoGalleryButtonLayout = (LinearLayout) findViewById(R.id.mPhotoGalleryButtonLayout);
		mCustomHeadView = (CustomHeadView)findViewById(R.id.customHeadView);
	}

	 /**
	  * Shows the header back arrow, which closes the screen with the same slide-out as
	  * onBackPressed, and sets the title image.
	  */
	 private void setHeadView()
	    {
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
	    mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener()
	    {

		@Override
		public void onClick(View v)
		{
		    finish();
		    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	    });

	    mCustomHeadView.mTitleImageView.setBackgroundResource(R.drawable.general_title_photo);
	    }

	/**
	 * Flattens the rental's building and unit photo arrays into mAllPhotos, skipping entries that
	 * fail to parse, then fills mPhotos with one PhotoBitmap per entry and asks BitmapCache for
	 * each thumbnail keyed by its list index. For example, two building photos and one unit photo
	 * get indices 0 and 1 for the building and 2 for the unit. The adapter and grid listeners are
	 * set up on the first call; later calls reuse the same mPhotos list and only notify the
	 * adapter.
	 */
	private void loadPhotos(Rental rental)
	{
		mAllPhotos = new ArrayList<JSONObject>();
		// A null rental yields an empty grid.
		if (rental != null)
		{
			if (rental.buildingPhotos != null)
				for (int i = 0; i < rental.buildingPhotos.length(); i++)
				{
					try
					{
						mAllPhotos.add(rental.buildingPhotos.getJSONObject(i));
					}
					catch (JSONException e)
					{
					}
				}

			if (rental.unitPhotos != null)
				for (int i = 0; i < rental.unitPhotos.length(); i++)
				{
					try
					{
						mAllPhotos.add(rental.unitPhotos.getJSONObject(i));
					}
					catch (JSONException e)
					{
					}
				}
		}

		// Clearing in place keeps the list the current adapter holds; a new list is made only when
		// there is no adapter yet, and a new adapter is then built below.
		if (mPhotos != null && mPhotosAdapter != null)
			mPhotos.clear();
		else
		{
			mPhotos = new ArrayList<PhotoBitmap>();
			mPhotosAdapter = null;
		}

		for (int i = 0; i < mAllPhotos.size(); i++)
		{
			final PhotoBitmap photoBitmap = PhotoBitmap.fromJson(mAllPhotos.get(i)
					.toString());
			mPhotos.add(photoBitmap);

			try
			{
				// The index i comes back as the id in onBitmapArrived, tying the bitmap to this
				// slot in mPhotos.
				BitmapCache.getBitmap(photoBitmap.url, this, i, true, mThumbMaxSize);
			}
			catch (Exception e)
			{
			}
		}

		if (mPhotosAdapter == null)
		{
			mPhotosAdapter = new PhotoAdapter(this, mPhotos, mThumbMaxSize);
			mPhotoGalleryGrid.setAdapter(mPhotosAdapter);
			mPhotoGalleryGrid.setOnItemClickListener(mGridItemClick);
			mPhotoGalleryGrid.setOnItemLongClickListener(mGridItemLongClick);
		}
		else
			mPhotosAdapter.notifyDataSetChanged();
	}

	/**
	 * Stores the bitmap in the slot given by id and redraws the grid; this relies on mPhotos still
	 * having the order it had when loadPhotos made the request.
	 */
	@Override
	public void onBitmapArrived(int id, Bitmap bitmap)
	{
		mPhotos.get(id).bitmap = bitmap;
		mPhotosAdapter.notifyDataSetChanged();
	}

	/**
	 * The View overloads ignore their argument; the no-argument forms are called by the broadcast
	 * receivers. Each one records the source and opens the type dialog.
	 */
	public void onTakePhotosClick(View v)
	{
		mPhotoSource = CAMERA_CAPTURE;
		showDialog(DIALOG_SELECT_PHOTO_TYPE);
	}

	public void onTakePhotosClick()
	{
		mPhotoSource = CAMERA_CAPTURE;
		showDialog(DIALOG_SELECT_PHOTO_TYPE);
	}

	public void onChoosePhotoClick(View v)
	{
		mPhotoSource = GALLERY_SELECTION;
		showDialog(DIALOG_SELECT_PHOTO_TYPE);
	}

	public void onChoosePhotoClick()
	{
		mPhotoSource = GALLERY_SELECTION;
		showDialog(DIALOG_SELECT_PHOTO_TYPE);
	}

	/**
	 * showDialog keeps each dialog by id after it is first built, but the listeners read
	 * mPhotoSource and mSelectedPhoto when tapped, not when built, so a reused dialog still sees
	 * the latest values. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case DIALOG_SELECT_PHOTO_TYPE:
				final CharSequence[] itemsType = { "Unit", "Building" };

				dialog = new AlertDialog.Builder(this)
						.setTitle("Select Photos Type:")
						.setItems(itemsType, new DialogInterface.OnClickListener()
						{
							// The type is set before the activity starts because uploadPhoto reads
							// mSelectedPhotoType when that activity returns; e.g. tapping Building
							// after Take Photo sets BUILDING and opens the camera.
							public void onClick(DialogInterface dialog, int item)
							{
								switch (item)
								{
									case 0:
										mSelectedPhotoType = UNIT;
										break;
									case 1:
										mSelectedPhotoType = BUILDING;
										break;
								}

								switch (mPhotoSource)
								{
									case GALLERY_SELECTION:
										selectOnePhoto();
										break;
									case CAMERA_CAPTURE:
										captureOnePhoto();
										break;
								}
							}
						}).create();
				break;

			case DIALOG_PHOTO_ACTIONS:
				final CharSequence[] itemsActions = { "Delete" };

				dialog = new AlertDialog.Builder(this)
						.setTitle("Photo Action:")
						.setItems(itemsActions, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int item)
							{
								switch (item)
								{
									case 0:
										deletePhoto(mSelectedPhoto);
										break;
								}
							}
						}).create();
				break;
		}

		return dialog;
	}

	private Uri getPhotoLocation()
	{
		// One fixed file at the root of external storage: the camera writes there, and both the
		// camera result and the take-upload receiver read it back, so each capture overwrites the
		// previous one.
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ "ygl_photo.jpg");
		return Uri.fromFile(file);
	}

	private void captureOnePhoto()
	{
		// The camera app writes its full-size image to the file given as EXTRA_OUTPUT; the result
		// arrives under CAMERA_CAPTURE.
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoLocation());
		startActivityForResult(intent, CAMERA_CAPTURE);
		// push left in / out
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void selectOnePhoto()
	{
		// The chosen image comes back as a content uri in the result intent's data.
		final Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, GALLERY_SELECTION);
		// push left in / out
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("onActivityResult", "onActivityResult");
		switch (requestCode)
		{
			case SHOW_PHOTO:
			{
				// The photo viewer returns the last shown index as result code.
				int photoIndex = resultCode;
				// The result code is used as the grid index; e.g. a result of 4 scrolls to the
				// fifth thumbnail.
				mPhotoGalleryGrid.setSelection(photoIndex);
				break;
			}
			case GALLERY_SELECTION:
			{
				// Canceled picks and any other result code do nothing.
				if (resultCode == RESULT_OK)
				{
					if (data != null)
					{
						final Uri selectedImage = data.getData();
						if (selectedImage != null)
						{
							try
							{
								final InputStream is = getContentResolver().openInputStream(
										selectedImage);
								// The stream is handed over unread; the upload task reads and
								// closes it on its background thread.
								uploadPhoto(is);
							}
							catch (Exception e)
							{
								String exceptionString = e.toString();
								int len = exceptionString.length();
								Tools.messageBox(this, "Error: photo could not be uploaded: " + exceptionString);
							}
						}
						else
							Tools.messageBox(this, "Error: photo-image uri is null");
					}
					else
						Tools.messageBox(this, "Error: intent is null");
				}
				break;
			}
			case CAMERA_CAPTURE:
			{
				Log.i("onActivityResult1", "onActivityResult1");
				if (resultCode == RESULT_OK)
				{
					Log.i("onActivityResult2", "onActivityResult2");
					// The camera wrote to the file named in EXTRA_OUTPUT, so that file is tried
					// before the result intent.
					final Uri selectedImage = getPhotoLocation();
					if (selectedImage != null)
					{
						InputStream is = null;
						try
						{
							is = getContentResolver().openInputStream(selectedImage);
                        }
                        catch (FileNotFoundException e)
                        {
                        }

                        // Falls back to a uri in the result intent when the fixed file cannot be
                        // opened.
                        if (is == null && data != null)
                        {
                            final Uri selectedImage2 = data.getData();
                            if (selectedImage2 != null)
                            {
                                try
                                {
                                    is = getContentResolver().openInputStream(selectedImage2);
                                }
                                catch (FileNotFoundException e2)
                                {
                                }
                            }
                        }

                        try
                        {
                            // A stream reporting zero available bytes counts as no captured image,
                            // e.g. an empty file.
                            if (is != null && is.available() > 0)
                            {
                            	Log.i("onActivityResult3", "onActivityResult3");
                                // The photo is read fully before the camera reopens on the same file.
                                uploadPhoto(Tools.readToMemory(is));
                                // Reopens the camera at once so photos can be taken one after
                                // another; cancelling the camera ends the loop, since RESULT_OK is
                                // then not returned.
                                captureOnePhoto();
                            }
                            else
                            {
                                Tools.closeQuietly(is);
                                Tools.messageBox(this, "Error: captured photo could not be read");
                            }
                        }
                        catch (Exception e2)
                        {
                            Tools.closeQuietly(is);
                            Tools.messageBox(this, "Error: captured photo could not be read");
                        }
					}
					else
						Tools.messageBox(this, "Error: photo-image uri is null");
				}
				break;
			}
		}
	}

	/**
	 * Copies the current photo type and target id into a new task; mSelectedPhotoType must already
	 * be set by the type dialog. A unit upload targets the rental id from the launching intent; a
	 * building upload targets mRental.buildingId, and when that is null targetId stays null.
	 */
	private void uploadPhoto(InputStream inputStream)
	{
		UploadPhotoAsyncTask task = new UploadPhotoAsyncTask();
		task.mInputStream = inputStream;
		task.type = mSelectedPhotoType;

		if (mSelectedPhotoType.equals(UNIT))
			task.targetId = getIntent().getStringExtra("id");
		if (mSelectedPhotoType.equals(BUILDING) && mRental.buildingId != null)
			task.targetId = mRental.buildingId.toString();
		
		task.isWatermark = true;
		task.execute();
	}

	private void registerPrivateReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) on; older platforms use the plain
		// registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	private void deletePhoto(Photo photo)
	{
		// Only the photo id is sent; the grid refreshes when the task reloads the rental.
		DeletePhotoAsyncTask task = new DeletePhotoAsyncTask();
		task.id = photo.id;
		task.execute();
	}

	@Override
	public void onBackPressed()
	{
		finish();
		// Uses the reverse of the slide used when screens are opened from here.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mTakePhotosBoradcastReceiver);
		unregisterReceiver(mChoosePhotosBoradcastReceiver);
		unregisterReceiver(mTakePhotosUploadBoradcastReceiver);
		unregisterReceiver(mChoosePhotosUploadBoradcastReceiver);
	}

	/**
	 * Fetches the rental named by the intent's id off the UI thread, then rebuilds the grid on the
	 * UI thread; a null result leaves the current grid as it is.
	 */
	private class LoadRentalAsyncTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... param)
		{
			final String id = getIntent().getStringExtra("id");
			mRental = ConnectionManager.getInstance(PhotoGallery.this).getRental(id);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (mRental != null)
				loadPhotos(mRental);
		}
	}

	/**
	 * Copies the stream into a cache file, uploads that file and deletes it afterwards, then
	 * reports the outcome and reloads.
	 */
	private class UploadPhotoAsyncTask extends AsyncTask<Void, Void, Void>
	{
		private boolean mSuccess;
		InputStream mInputStream;
		String type;
		String targetId;
		boolean isWatermark;

		@Override
		protected void onPreExecute()
		{
			Toast.makeText(PhotoGallery.this, "Uploading photo to server",
					Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(Void... param)
		{
			// Save the InputStream in a temporary file.
			String cacheDir = getCacheDir().getAbsolutePath();
			// Makes the path below contain exactly one separator before the file name.
			if (!cacheDir.endsWith("/"))
				cacheDir += "/";

			// Create temporary file.
			String tempFileName = System.currentTimeMillis() + ".jpg";
			// The name is the current time in milliseconds plus .jpg; if that file already exists,
			// createNewFile returns false and the task gives up with mSuccess false.
			File tempFile = new File(cacheDir + tempFileName);
			try
			{
				try
				{
					boolean newFile = tempFile.createNewFile();
					if (newFile)
					{
						FileOutputStream tempFileStream = new FileOutputStream(tempFile);
						try
						{
							int current;
							byte[] buf = new byte[1024];
							// Copies in 1024-byte chunks until read returns -1 at end of stream.
							while ((current = mInputStream.read(buf)) != -1)
								tempFileStream.write(buf, 0, current);

							mInputStream.close();
							tempFileStream.close();
						}
						finally
						{
							// Covers the path where read or write throws; after a normal close the
							// second close has no effect.
							Tools.closeQuietly(tempFileStream);
						}
					}
					else
						throw new IOException("Temporary file already exists");
				}
				catch (IOException e)
				{
					// A copy failure leaves mSuccess false, so onPostExecute reports failure; the
					// outer finally still deletes the partial file.
					return null;
				}
				finally
				{
					// The source stream is closed on every path, including when the file could not
					// be created.
					Tools.closeQuietly(mInputStream);
				}

				mSuccess = ConnectionManager.getInstance(PhotoGallery.this).uploadPhoto(tempFile,
						type, targetId, isWatermark);
			}
			finally
			{
				// Removes the temporary file once the upload returns or throws.
				tempFile.delete();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (mSuccess)
				Toast.makeText(PhotoGallery.this, "Photo has been uploaded",
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(PhotoGallery.this, "Photo could not be uploaded",
						Toast.LENGTH_LONG).show();
			// Reloads whatever the outcome, so the grid shows what the server now holds.
			loadAsync();
		}
	}

	private class DeletePhotoAsyncTask extends AsyncTask<Void, Void, Void>
	{
		String id;
		private boolean mSuccess;

		@Override
		protected void onPreExecute()
		{
			Toast.makeText(PhotoGallery.this, "Deleting photo from server",
					Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(Void... param)
		{
			mSuccess = ConnectionManager.getInstance(PhotoGallery.this).deletePhoto(id);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (mSuccess)
				Toast.makeText(PhotoGallery.this, "Succefully deleted", Toast.LENGTH_LONG)
						.show();
			// Reloads even on failure; a failed delete shows no message.
			loadAsync();
		}
	}

	private void loadAsync()
	{
		// Starts a new task on each call, so several loads can overlap and each calls loadPhotos
		// when it finishes.
		new LoadRentalAsyncTask().execute();
	}

    // Broadcast receiver section;
    private BroadcastReceiver mTakePhotosBoradcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if (action.equals(BORADCAST_ACTION_TAKE_PHOTOS))
            {
                // Same path as the button: record the camera as source and ask for the photo type.
                onTakePhotosClick();
            }
        }
    };

    private BroadcastReceiver mChoosePhotosBoradcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if (action.equals(BORADCAST_ACTION_CHOOSE_PHOTOS))
            {
                onChoosePhotoClick();
            }
        }
    };

    private BroadcastReceiver mTakePhotosUploadBoradcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if (action.equals(BORADCAST_ACTION_TAKE_PHOTOS_UPLOAD))
            {
                // Reads the captured image from the fixed camera file or, failing that, from the
                // broadcast's data uri, then uploads it and reopens the camera; unlike
                // onActivityResult it passes the stream unread and shows no error when nothing can
                // be read.
                Uri selectedImage = getPhotoLocation();
                if (selectedImage != null)
                {
                    InputStream is = null;
                    try
                    {
                        is = getContentResolver().openInputStream(selectedImage);
                    }
                    catch (FileNotFoundException e)
                    {
                    }

                    if (is == null && intent != null)
                    {
                        final Uri selectedImage2 = intent.getData();
                        if (selectedImage2 != null)
                        {
                            try
                            {
                                is = getContentResolver().openInputStream(selectedImage2);
                            }
                            catch (FileNotFoundException e2)
                            {
                            }
                        }
                    }

                    try
                    {
                        if (is != null && is.available() > 0)
                        {
                            uploadPhoto(is);
                            captureOnePhoto();
                        }
                    }
                    catch (Exception e2)
                    {
                    }
                }
            }
        }
    };

    private BroadcastReceiver mChoosePhotosUploadBoradcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if (action.equals(BORADCAST_ACTION_CHOOSE_PHOTOS_UPLOAD))
            {
                if (intent != null)
                {
                    // Uploads the image at the broadcast's data uri under whatever
                    // mSelectedPhotoType was chosen last; errors show no message.
                    final Uri selectedImage = intent.getData();
                    if (selectedImage != null)
                    {
                        try
                        {
                            final InputStream is = getContentResolver().openInputStream(selectedImage);
                            uploadPhoto(is);
                        }
                        catch (Exception e)
                        {
                            String exceptionString = e.toString();
                            int len = exceptionString.length();
                        }
                    }
                }
            }
        }
    };
    // End of Broadcast receiver section

    // menu window section
    // click listerner for menu window
    private View.OnClickListener itemsOnClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Dismisses the popup and starts capture or pick directly, skipping the type dialog,
            // so the upload uses the type chosen last.
            menuWindow.dismiss();
            switch (v.getId())
            {
                case R.id.btn_take_photos:
                    captureOnePhoto();
                    break;
                case R.id.btn_choose_photos:
                    selectOnePhoto();
                    break;
            }
        }
    };
}
