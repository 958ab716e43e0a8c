/*
 * Displays one rental listing in three tabs (summary, notes and map), fetching it by the "id"
 * intent extra through AsyncOperation on every resume. When the fetch completes,
 * onOperationCompleted fills the views through showRental, builds the photo ViewPager on the first
 * success only, and sets the header buttons from PermissionManager and the rental's source; a null
 * result shows a server or no-connection banner instead. Photos are added by picking a source and
 * a Unit or Building type, then the gallery or camera stream is copied to a temporary file that
 * UploadPhotoAsyncTask sends through ConnectionManager. Pager pages draw from FileCache,
 * AsyncImageLoader or a placeholder, each stretched to 350 by 245 dp.
 */
package com.rentenex.yougotlistings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenex.yougotlistings.asynctasks.AsyncTaskManager;
import com.rentenex.yougotlistings.asynctasks.AsyncTaskManager.OnDoneListener;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.CoreTabActivity;
import com.rentenex.yougotlistings.data.ImageAndUrl;
import com.rentenex.yougotlistings.data.PhotoBitmap;
import com.rentenex.yougotlistings.data.Rental;
import com.rentenex.yougotlistings.dataformats.FormatSource;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.PermissionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.support.Compat;
import com.rentenex.yougotlistings.tools.AsyncImageLoader;
import com.rentenex.yougotlistings.tools.AsyncImageLoader.ImageCallback;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.tools.BitmapCache;
import com.rentenex.yougotlistings.tools.FileCache;
import com.rentenex.yougotlistings.tools.PairList;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomPopupWindowForCamera;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

/**
 * As the AsyncOperation partner it supplies the context, the operation name, the paused and
 * destroyed flags and the onOperation and onOperationCompleted hooks. As the BitmapCache listener
 * it receives bitmaps through onBitmapArrived, indexed into mPhotos.
 */
public class RentalDetails extends CoreTabActivity implements AsyncOperation.AsyncOperationPartner,BitmapCache.GetBitmapListener{

	private static final String TAG = "RentalDetails";
	public TextView mRentalID;
	public TextView mRentalListingAgentName;
	public TextView mRentalListingAgentNamePrompt;
	public TextView mSummaryAddressLine1;
	public TextView mSummaryAddressLine2;
	public TextView mRentalDetailsRent;
	public TextView mRentalDetailsBeds;
	public TextView mRentalDetailsBaths;
	public TextView mRentalDetailFeedPaidOrInfo;
	public TextView mRentalDetailsFee;
	public TextView mRentalDetailsAvailable;
	public TextView mRentalDetailsStatus;
	public TextView mRentalDetailsPets;
	public TextView mRentalDetailsIncludes;
	public TextView mRentalDetailsCurrentContacts;
	public TextView mRentalDetailsKeyInfo;
	public TextView mRentalDetailsBuildingType;
	public TextView mRentalDetailsStudentPolicy;
	public TextView mRentalDetailsUnitLevel;
	public TextView mRentalDetailsParking;
	public TextView mRentalDetailsParkingType;
	public TextView mRentalDetailsParkingNum;
	public TextView mRentalDetailsParkingPrice;
	public TextView mRentalDetailsHeatSource;
	public TextView mRentalDetailsSquareFootage;
	public Button mRentalEmail;
	
	public Button mRentalDetailsLandlord;
	public TextView mListingAgentOrLandlord;									// 前面listingAgent或Landlord标识
	public TextView mRentalDetailsLandlordName;
	public TextView mRentalDetailsLandlordPhone;
	public ImageView listingAgentOrLandlordDivider;
	public TextView mRentalDetailsFeatures;
	public TextView mRentalDetailsPoi;
	public TextView mRentalDetailsUnitBrokerNotes;
	public TextView mRentalDetailsBuildingBrokerNotes;
	
	public TextView mRentalDetailsInternalUnitNotes;
	public TextView mRentalDetailsInternalBuildingNotes;
	
	/**
	 * Current listing. It is null until onOperation fetches it and is reset to null at the start
	 * of every fetch, so click handlers and tab listeners check it before use.
	 */
	public Rental mRental;
	
	public CustomPopupWindowForCamera menuWindow;
	public DisplayMetrics mDisplayMetrics;
	
	/**
	 * Operation id passed to AsyncOperation and switched on in getOperationName, onOperation and
	 * onOperationCompleted.
	 */
	private final int OPERATION_GET_RENTAL = 1;
	
	/**
	 * mPaused and mDestroyed are reported back to AsyncOperation through isPaused and isDestroyed.
	 * mPaused flips in onPause and onResume; mDestroyed is set once in onDestroy.
	 */
	private boolean mPaused;
	private boolean mDestroyed;
	boolean mDeleted;
	
	public AsyncImageLoader asyncImageLoader;
	public SlideImageLayout mSlideImageLayout;
	public ArrayList<View> mImageViewList;
	ViewPager mViewPager;
	ViewPagerAdapter mViewPagerAdapter;
	public int nextPage = 0;
	public LayoutInflater inflater;
	private ArrayList<ImageView> images;
	/**
	 * paths[i] holds the URL of the i-th photo in mAllPhotos order, with building photos first and
	 * unit photos after; bitStatus[i] is reset to false alongside it.
	 */
	public String[] paths;
	public Boolean[] bitStatus;
	/**
	 * One entry per photo URL, appended by loadPhotos. The adapter counts and builds pages from
	 * this list, and page clicks search it by URL to recover their index.
	 */
	public List<ImageAndUrl> imageInfoShow; 
	public Bitmap bitmap;
	/**
	 * Placeholder shown when a photo isn't cached and the loader has nothing yet. It is scaled
	 * once in onCreate to the page size, so every page reuses it without rescaling.
	 */
	Bitmap defaultbmp;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Set once the pager has been built, so later resumes refresh the text fields without
	 * rebuilding the photo list; cleared in onDestroy.
	 */
	private boolean viewPagerLoaded = false;
	public ProgressBar progressBar;
	
	public CustomHeadView mCustomHeadView;
	private ImageView viewpagerCamera;
	public ImageView testImage;
	PhotoBitmap photoBitmap;
	private LinearLayout viewPagerContainer;
	private SettingsManager mSettingsManager;
	
	/**
	 * Request codes for startActivityForResult. GALLERY_SELECTION and CAMERA_CAPTURE also serve as
	 * the values of mPhotoSource, which the type dialog switches on.
	 */
	private final int SHOW_PHOTO = 1;
	private final int GALLERY_SELECTION = 2;
	private final int CAMERA_CAPTURE = 3;
	
	/**
	 * Dialog ids handled by onCreateDialog and opened through showDialog.
	 */
	private final int DIALOG_SELECT_PHOTO_TYPE = 1;
	
	private final int DIALOG_PHOTO_ACTIONS = 2;
	
	/**
	 * Photo type strings sent as the upload type. UNIT uploads against the intent id and BUILDING
	 * against the rental's buildingId.
	 */
	private final String UNIT = "UNIT";
	private final String BUILDING = "BUILDING";
	
	
	/**
	 * Source of the photo to upload (GALLERY_SELECTION or CAMERA_CAPTURE)
	 */
	private int mPhotoSource;

	/**
	 * Used for storing the type of the photo (UNIT or BUILDING) with the
	 * photos intent
	 */
	private String mSelectedPhotoType;
	/**
	 * One PhotoBitmap per photo, in the same order as paths. onBitmapArrived writes into it by
	 * index.
	 */
	private ArrayList<PhotoBitmap> mPhotos;
	/** List (JSONArray) containing information about all building and unit
	photos */
	private ArrayList<JSONObject> mAllPhotos;
	
	/**
	 * Number dialled when the phone field is tapped. It is set only in the M and D source branch
	 * of showRental, either in formatted or in raw form.
	 */
	private String listingAgentPhone;
	public static final String BORADCAST_ACTION_TAKE_PHOTOS = "com.rentenex.yougotlistings.rentals.take.photos";
	public static final String BORADCAST_ACTION_TAKE_PHOTOS_UPLOAD = "com.rentenex.yougotlistings.rentals.take.photos.upload";
	public static final String BORADCAST_ACTION_CHOOSE_PHOTOS = "com.rentenex.yougotlistings.rentals.choose.photos";
	public static final String BORADCAST_ACTION_CHOOSE_PHOTOS_UPLOAD = "com.rentenex.yougotlistings.rentals.choose.photos.upload";
	
	/**
	 * Banner shown when the fetch returns no rental. noNetworkPrompt carries the message, and
	 * noNetworkJump marks the case where tapping the banner opens wireless settings.
	 */
	public View noNetworkConnection;
	public ImageView noNetworkJump;
	public TextView noNetworkPrompt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews looks up ids, and findViews must run before
		// createTabs, because createTabs calls setHeadView, which uses mCustomHeadView.
		setContentView(R.layout.rental_details);
		mSettingsManager = SettingsManager.getInstance(this);
		
		inflater = getLayoutInflater();
		findViews();
		
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		screenWidth = mDisplayMetrics.widthPixels;
		screenHeight = mDisplayMetrics.heightPixels;
		imageInfoShow = new ArrayList<ImageAndUrl>(); 
		asyncImageLoader = new AsyncImageLoader();       
		// Decoded and scaled here once, so every uncached page shows the same ready-sized
		// placeholder.
		defaultbmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.rentaldetails_nonphoto_bg);
		defaultbmp = getNewBitmap(defaultbmp);
		
		createTabs();
	}
	/**
	 * Binds every view field and attaches the click handlers for the phone, landlord, email, pager
	 * camera and no-network banner. The handlers read mRental or listingAgentPhone at click time,
	 * so clicks before the first successful fetch do nothing.
	 */
	private void findViews() {
		Typeface face = Typeface.createFromAsset(this.getAssets(), "fonts/HelveticaNeueLight.ttf"); 
		mRentalID = (TextView) findViewById(R.id.mRentalID);
		mRentalListingAgentNamePrompt = (TextView) findViewById(R.id.mListingAgentNamePrompt);
		mRentalListingAgentName = (TextView) findViewById(R.id.mListingAgentName);
		mSummaryAddressLine1 = (TextView) findViewById(R.id.mSummaryAddressLine1);
		mSummaryAddressLine2 = (TextView) findViewById(R.id.mSummaryAddressLine2);
		mRentalDetailsRent = (TextView) findViewById(R.id.mRentalDetailsRent);
		mRentalDetailsBeds = (TextView) findViewById(R.id.mRentalDetailsBeds);
		mRentalDetailsBaths = (TextView) findViewById(R.id.mRentalDetailsBaths);
		mRentalDetailFeedPaidOrInfo = (TextView) findViewById(R.id.feedPaidOrInfo);
		mRentalDetailsFee = (TextView) findViewById(R.id.mRentalDetailsFee);
		mRentalDetailsAvailable = (TextView) findViewById(R.id.mRentalDetailsAvailable);
		mRentalDetailsStatus = (TextView) findViewById(R.id.mRentalDetailsStatus);
		mRentalDetailsPets = (TextView) findViewById(R.id.mRentalDetailsPets);
		mRentalDetailsIncludes = (TextView) findViewById(R.id.mRentalDetailsIncludes);
		mRentalDetailsCurrentContacts = (TextView) findViewById(R.id.mRentalDetailsCurrentContacts);
		mRentalDetailsKeyInfo = (TextView) findViewById(R.id.mRentalDetailsKeyInfo);
		mRentalDetailsBuildingType = (TextView) findViewById(R.id.mRentalDetailsBuildingType);
		mRentalDetailsStudentPolicy = (TextView) findViewById(R.id.mRentalDetailsStudentPolicy);
		mRentalDetailsUnitLevel = (TextView) findViewById(R.id.mRentalDetailsUnitLevel);
		mRentalDetailsParking = (TextView) findViewById(R.id.mRentalDetailsParking);
		mRentalDetailsParkingType = (TextView) findViewById(R.id.mRentalDetailsParkingType);
		mRentalDetailsParkingNum = (TextView) findViewById(R.id.mRentalDetailsParkingNum);
		mRentalDetailsParkingPrice = (TextView) findViewById(R.id.mRentalDetailsParkingPrice);
		mRentalDetailsHeatSource = (TextView) findViewById(R.id.mRentalDetailsHeatSource);
		mRentalDetailsSquareFootage = (TextView) findViewById(R.id.mRentalDetailsSquareFootage);

		mRentalEmail = (Button) findViewById(R.id.mRentalEmail);
		
		mRentalDetailsLandlord = (Button) findViewById(R.id.mRentalDetailsLandlord);
		mRentalDetailsLandlord.setTypeface(face);
		mListingAgentOrLandlord = (TextView) findViewById(R.id.listingAgentOrLandlord);
		mRentalDetailsLandlordName = (TextView) findViewById(R.id.mRentalDetailsLandlordName);
		mRentalDetailsLandlordPhone = (TextView) findViewById(R.id.mRentalDetailsLandlordPhone);
		mRentalDetailsLandlordPhone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials only after showRental has stored a number. For example, a stored "(617)
				// 555-0123" is passed as "tel:(617) 555-0123".
				if(Tools.hasData(listingAgentPhone)){
					startActivity(new Intent(Intent.ACTION_DIAL,
                			 Uri.parse("tel:" +listingAgentPhone)));
				}
			}
		});
		listingAgentOrLandlordDivider = (ImageView) findViewById(R.id.listingAgentOrLandlordDivider);
		
		mRentalDetailsLandlord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLandlordDetails();
			}
		});
		
		mRentalDetailsFeatures = (TextView) findViewById(R.id.mRentalDetailsFeatures);
		mRentalDetailsPoi = (TextView) findViewById(R.id.mRentalDetailsPoi);
		mRentalDetailsUnitBrokerNotes = (TextView) findViewById(R.id.mRentalDetailsUnitBrokerNotes);
		mRentalDetailsBuildingBrokerNotes = (TextView) findViewById(R.id.mRentalDetailsBuildingBrokerNotes);
		mRentalDetailsInternalUnitNotes = (TextView) findViewById(R.id.mRentalDetailsInternalUnitNotes);
		mRentalDetailsInternalBuildingNotes = (TextView) findViewById(R.id.mRentalDetailsInternalBuildingNotes);
		
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
		viewpagerCamera = (ImageView) findViewById(R.id.viewpagerCamera);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		testImage = (ImageView) findViewById(R.id.testImage);
		viewPagerContainer = (LinearLayout)findViewById(R.id.mLayout);
		mRentalEmail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(mRental != null) {
					// MLS listings can be emailed only once the user's profile has an MLS id;
					// otherwise an alert explaining this replaces the share.
					if (mRental.isMls == true && mSettingsManager.getUser().mlsId == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(RentalDetails.this);
						builder.setMessage("To email MLS listings, please visit your account profile and enter your MLS ID."
								)
								.setPositiveButton("OK", null);
						AlertDialog alert = builder .create();
						alert.show();
					} else {
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						// The shared text is the application-wide message converted from HTML.
						// When that message is null, the chooser opens with no body.
						if (ApplicationYgl.rentalEmailMessage != null) {
							intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(ApplicationYgl.rentalEmailMessage));
						}
						startActivity(Intent.createChooser(intent, null));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
		});
		viewpagerCamera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The photo popup opens only when the screen was started with an id, the same id
				// that loads the rental.
				String id = getIntent().getStringExtra("id");
				if (id != null) {
					managePhotos(id);
				}
			}
		});
		
		noNetworkPrompt = (TextView)findViewById(R.id.noNetworkPrompt);
		noNetworkJump = (ImageView)findViewById(R.id.noNetworkJump);
		noNetworkConnection = findViewById(R.id.noNetworkConnection);
		// Tapping the banner does something only while offline; when the server was unreachable
		// but a network exists, the tap is ignored.
		noNetworkConnection.setOnClickListener(new OnClickListener()
		{

		@Override
		public void onClick(View arg0) {
			// Open up system settings if no internet connection
			if (! isConnectInternet())
			{
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
			}
			
		}

		});
	}
	
	/**
	 * Wires the header's back, edit and action buttons, and is called once from createTabs. The
	 * action button listener set here can later be replaced in onOperationCompleted by an
	 * edit-only one.
	 */
	private void setHeadView()
	{
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
		mCustomHeadView.mBackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				
			}
		});
		mCustomHeadView.mSearchEditView.setImageResource(R.drawable.general_edit);
		mCustomHeadView.mSearchEditView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = getIntent().getStringExtra("id");
				if(id != null) {
					editRental(id);
				}
			}
		});
		
		mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_delete);
		// The same header button means "camera" on the photos tab and, on every other tab, "delete",
		// or "edit" without delete permission.
		// Which action runs is decided at click time from the current tab tag.
		mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = getIntent().getStringExtra("id");
				TabHost tHost = getTabHost();
				// Delete takes priority when it is permitted. Edit is the fallback only if a
				// rental is loaded and the id is present; otherwise the click does nothing.
				if(tHost.getCurrentTabTag().equals("photos")){
					if(id != null) {
						managePhotos(id);
					}
				}else {
					if (mRental != null && PermissionManager.canDelete(mRental)) {
						deleteRental(mRental);
					} else if (mRental != null && id != null) {
						editRental(id);
					}
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
		
		// Each resume fetches the listing again, so changes made in EditRental show on return. The
		// flag passed is true only while no rental has been loaded yet.
		AsyncOperation async = new AsyncOperation(this, OPERATION_GET_RENTAL);
		async.start(mRental == null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		viewPagerLoaded = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
	}
	/**
	 * Builds three tabs tagged summary, notes and map, each with an image indicator inflated from
	 * tab_indicator. It then installs the header and a listener that retitles the header and sets
	 * button visibility for each tab.
	 */
	private void createTabs(){
		getResources();
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabSpec spec; // Reusable TabSpec for each tab
		
		TabWidget widget = (TabWidget) findViewById(android.R.id.tabs);
		widget.setDividerDrawable(null);										// to remove tab divider
		
		//Tab Summary
		RelativeLayout tabIndicatorSummary = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.tab_indicator, widget, false);
		ImageView tabImageSummary = (ImageView)tabIndicatorSummary.getChildAt(0);
		tabImageSummary.setBackgroundResource(R.drawable.tab_rentaldetails_summary);
		
		//Tab Notes
		RelativeLayout tabIndicatorNotes = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.tab_indicator, widget, false);
		ImageView tabImageNotes = (ImageView)tabIndicatorNotes.getChildAt(0);
		tabImageNotes.setBackgroundResource(R.drawable.tab_rentaldetails_notes);
		
		//Tab Map
		RelativeLayout tabIndicatorMap = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.tab_indicator, widget, false);
		ImageView tabImageMap = (ImageView)tabIndicatorMap.getChildAt(0);
		tabImageMap.setBackgroundResource(R.drawable.tab_rentaldetails_map);
		
		
		// Tab for Summary
		spec = tabHost.newTabSpec("summary").setIndicator(tabIndicatorSummary)
				.setContent(R.id.mRentalDetailsSummaryFrame);
		tabHost.addTab(spec);
		// Tab for Notes
		spec = tabHost.newTabSpec("notes").setIndicator(tabIndicatorNotes)
				.setContent(R.id.mRentalDetailsNotesFrame);
		tabHost.addTab(spec);
		// Tab for Map
		try {
			Intent intent = new Intent().setClass(this, RentalDetailsMap.class);
			spec = tabHost.newTabSpec("map").setIndicator(tabIndicatorMap)
					.setContent(intent);
			tabHost.addTab(spec);
		} catch (Throwable e) {
			// Map tab could not be created
			spec = tabHost.newTabSpec("map").setIndicator(tabIndicatorMap)
					.setContent(R.id.mGoogleMapsLibraryNotInstalled);
			tabHost.addTab(spec);
		}
		// The first tab is selected before the change listener exists. The initial header
		// therefore comes from setHeadView and the explicit Summary title, and
		// onOperationCompleted corrects its buttons later.
		tabHost.setCurrentTab(0);
		setHeadView();
		mCustomHeadView.mTitleImageView.setText("Summary");	
		// Listen for tab changes and update header accordingly
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// For summary and notes, edit plus delete rights show the edit button with a
				// delete action icon. Edit rights alone hide the edit button and turn the action
				// icon into edit, and no edit rights hide both buttons. Nothing changes while
				// mRental is null.
				if (tabId.equals("summary")) {
					mCustomHeadView.mTitleImageView.setText("Summary");
					if (mRental != null) {
						if (PermissionManager.canEdit(mRental)) {
							boolean canDelete = PermissionManager.canDelete(mRental);
							mCustomHeadView.mSearchEditView.setVisibility(canDelete ? View.VISIBLE : View.INVISIBLE);
							mCustomHeadView.mAddDeleteCameraView.setImageResource(canDelete ? R.drawable.general_delete : R.drawable.general_edit);
							mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
						} else {
							mCustomHeadView.mSearchEditView.setVisibility(View.INVISIBLE);
							mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_delete);
							mCustomHeadView.mAddDeleteCameraView.setVisibility(View.INVISIBLE);
						}
					}
				}
				if (tabId.equals("notes")) {
					mCustomHeadView.mTitleImageView.setText("Notes");
					if (mRental != null) {
						if (PermissionManager.canEdit(mRental)) {
							boolean canDelete = PermissionManager.canDelete(mRental);
							mCustomHeadView.mSearchEditView.setVisibility(canDelete ? View.VISIBLE : View.INVISIBLE);
							mCustomHeadView.mAddDeleteCameraView.setImageResource(canDelete ? R.drawable.general_delete : R.drawable.general_edit);
							mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
						} else {
							mCustomHeadView.mSearchEditView.setVisibility(View.INVISIBLE);
							mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_delete);
							mCustomHeadView.mAddDeleteCameraView.setVisibility(View.INVISIBLE);
						}
					}
				}
				// The map tab hides both header buttons whatever the permissions; the branches
				// differ only in the icon left behind.
				if (tabId.equals("map")) {
					mCustomHeadView.mTitleImageView.setText("Map");
					if (mRental != null) {
						if (PermissionManager.canEdit(mRental)) {
							mCustomHeadView.mSearchEditView.setVisibility(View.INVISIBLE);
							mCustomHeadView.mAddDeleteCameraView.setVisibility(View.INVISIBLE);
						} else {
							mCustomHeadView.mSearchEditView.setVisibility(View.INVISIBLE);
							mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_delete);
							mCustomHeadView.mAddDeleteCameraView.setVisibility(View.INVISIBLE);
						}
					}
				}
				// Here the action button acts as the camera and is hidden for sources M and D,
				// matching the rule applied to the pager's camera overlay.
				if (tabId.equals("photos")) {
					mCustomHeadView.mTitleImageView.setText("PHOTO");
					mCustomHeadView.mSearchEditView.setVisibility(View.INVISIBLE);
					mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_camera);
					// hide camera for sources "M" and "D"
					if(mRental!=null && (mRental.source.equals("M")||mRental.source.equals("D"))){
						mCustomHeadView.mAddDeleteCameraView.setVisibility(View.GONE);
					}else {
						mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
		
	/**
	 * Opens LandlordDetails only when the loaded rental has a landlordId.
	 */
	private void showLandlordDetails() {
		if (mRental != null && mRental.landlordId != null) {
			
			Intent intent = new Intent(RentalDetails.this, LandlordDetails.class);
			intent.putExtra("id", mRental.landlordId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	@Override
	public Context getContext() {
		return this;
	}
	
	@Override
	public String getOperationName(int operationId) {
		String operationName = null;
		switch (operationId) {
			case OPERATION_GET_RENTAL:
				operationName = getString(R.string.loading) + "...";
				break;
		}
		return operationName;
	}
	
	@Override
	public boolean isDestroyed() {
		return mDestroyed;
	}
	
	@Override
	public boolean isPaused() {
		return mPaused;
	}
	
	@Override
	public void onOperation(int operationId) {
		// mRental is cleared before fetching, so a missing id, or a null result from getRental,
		// leaves it null, which onOperationCompleted treats as the failure case.
		String id = getIntent().getStringExtra("id");
		switch (operationId) {
			case OPERATION_GET_RENTAL:
				mRental = null;
				if (id != null) {
					mRental = ConnectionManager.getInstance(this).getRental(id);
				}
				break;
		}
	}
	@Override
	public void onOperationCompleted(int operationId)
	{
		switch (operationId) {
	    case OPERATION_GET_RENTAL:
	       	// The pager is built only on the first successful load; after that only the text views
	       	// and header are refreshed.
	       	if(mRental!=null){
	       		if(!viewPagerLoaded) {
		       		loadPhotos(mRental);
	       			viewPagerLoaded = true;
	       		}
	       		showRental(mRental);
	       		noNetworkConnection.setVisibility(View.GONE);
	       	}else {
	    		// With a connection the failure is blamed on the server and the settings arrow is
	    		// hidden. Without one the arrow shows, and tapping the banner opens wireless
	    		// settings.
	    		if(isConnectInternet())
	    		{
	    			noNetworkConnection.setVisibility(View.VISIBLE);
	    			noNetworkPrompt.setVisibility(View.VISIBLE);
	    			noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
	    			noNetworkJump.setVisibility(View.GONE);
	    		}else {
	    			noNetworkConnection.setVisibility(View.VISIBLE);
	    			noNetworkPrompt.setVisibility(View.VISIBLE);
	    			noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
	    			noNetworkJump.setVisibility(View.VISIBLE);
	    		}

	    	}
	    break;
		}
		// Set header elements correctly for first tab
		
		TabHost tabHost = getTabHost();
		
		// Header visibility is applied again only while the summary tab is current. Delete rights
		// show the action button and keep its current icon, and also show edit if permitted. Edit
		// rights alone turn it into an edit button, and no rights hide both buttons.
		if(tabHost.getCurrentTab()==0)
		{
			tabHost.setCurrentTab(0);
			if(mRental!=null){
				if(PermissionManager.canDelete(mRental))
				{
					mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
					
					if(PermissionManager.canEdit(mRental))
					{
						mCustomHeadView.mSearchEditView.setVisibility(View.VISIBLE);
					}else {
						mCustomHeadView.mSearchEditView.setVisibility(View.INVISIBLE);
					}
				}else {
					if(PermissionManager.canEdit(mRental))
					{
						mCustomHeadView.mSearchEditView.setVisibility(View.INVISIBLE);
						mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
						mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_edit);
						// This replaces the listener installed by setHeadView, so from now on this
						// button only edits, whatever tab is current.
						mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String id = getIntent().getStringExtra("id");
								if(id != null) {
									editRental(id);
								}
							}
						});
					}else {
						mCustomHeadView.mSearchEditView.setVisibility(View.INVISIBLE);
						mCustomHeadView.mAddDeleteCameraView.setVisibility(View.INVISIBLE);
					}
				}
				// Show camera icon on photo view according to source type.
				if(mRental!=null && mRental.source!=null){
					if(mRental.source.equals("M")||mRental.source.equals("D")){
						viewpagerCamera.setVisibility(View.GONE);
					}
					else{
						viewpagerCamera.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	/*
	 * Set up photos tab
	 */
	
	@SuppressWarnings("deprecation")
	private void loadPhotos(Rental rental){
		// Gathers building photos and then unit photos into mAllPhotos, turns each into a
		// PhotoBitmap, and records its URL in paths and in a new ImageAndUrl. It then makes one
		// ImageView per entry and installs the adapter. viewPagerLoaded limits this to once per
		// activity instance, and imageInfoShow is only ever appended to.
		mViewPager.setBackgroundResource(R.drawable.rentaldetails_nonphoto_bg);	 //Change Background Photo	
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
       
		Log.i("loadPhotos", "here nextpage");
		nextPage =0;
		mViewPagerAdapter = null;
		if(bitStatus!=null && bitStatus.length>0){
			for(int i = 0;i<bitStatus.length;i++){
				bitStatus[i]=false;
			}
		}
		
		
		mAllPhotos = new ArrayList<JSONObject>();
		if (rental != null) {
			// Create list of all building and unit photos
			if (rental.buildingPhotos != null) {
				// An entry that isn't a JSON object is printed and skipped, so the indexes below
				// count positions in mAllPhotos, not in the rental's arrays.
				for (int i = 0; i < rental.buildingPhotos.length(); i += 1) {
					try {
						mAllPhotos.add(rental.buildingPhotos.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (rental.unitPhotos != null) {
				for (int i = 0; i < rental.unitPhotos.length(); i += 1) {
					try {
						mAllPhotos.add(rental.unitPhotos.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if (mPhotos != null && mViewPagerAdapter != null) {
			mPhotos.clear();
		} else {
			mPhotos = new ArrayList<PhotoBitmap>();
			mViewPagerAdapter = null;
		}
		// paths and bitStatus are sized from the photo count of the first load and are kept if
		// they already exist.
		if(paths==null)
			paths= new String[mAllPhotos.size()];
		if(bitStatus==null)
			bitStatus = new Boolean[mAllPhotos.size()];
		// Example: two building photos and one unit photo give paths[0] and paths[1] from the
		// building entries, paths[2] from the unit entry, and three pages.
		for (int i = 0; i < mAllPhotos.size(); i += 1) {
			photoBitmap = PhotoBitmap.fromJson(mAllPhotos.get(i).toString());
			mPhotos.add(photoBitmap);

			paths[i] = photoBitmap.url;
			bitStatus[i] = false;
		}
		for(int i=0;i<paths.length;i++)
		{
			Log.i("paths", paths[i]);
		}
		for (int i = 0; i < paths.length; i++) {
			ImageAndUrl ig = new ImageAndUrl();
			ig.setImageurl(paths[i]);
			ig.setUrl(paths[i]);
			imageInfoShow.add(ig);
		}
		
		images = new ArrayList<ImageView>();
		
		for(int i = 0; i < imageInfoShow.size(); i++) {
			ImageView iv = new ImageView(this);
			images.add(iv);
			
		}
        
		// With at least one photo, the adapter is installed and the background cleared. With none,
		// the empty-photo background replaces the placeholder background.
		if(paths.length>0){
			mViewPagerAdapter = new ViewPagerAdapter();
			mViewPager.setAdapter(mViewPagerAdapter);
			Compat.setBackgroudDrawable(mViewPager, null);
			
			// Negative margins make neighbouring pages overlap by that many pixels. A 320x480
			// screen counts as small (-20), exactly 480x800 gets -30, and 480x854 or 720x1280 fall
			// to -60, since the middle case needs both sizes to match exactly.
			if(display.getWidth()<480&&display.getHeight()<800){			//small screen
				mViewPager.setPageMargin(-20);
			}else if(display.getWidth()==480&&display.getHeight()==800){
				mViewPager.setPageMargin(-30);       
			}else																	//other bigger screen
				{
				mViewPager.setPageMargin(-60);
				}
		}else {
			mViewPager.setBackgroundResource(R.drawable.rentaldetails_emptyphoto);
			Log.e("image", "***************+===========");
		}
}
	/**
	 * Copies the rental's fields into the summary and notes views, putting "-" wherever a value is
	 * missing. It picks the listing-agent or landlord layout, and the notes layout, from the
	 * source and the user's settings.
	 */
	private void showRental(Rental rental) {
		if(rental!=null){
			mRentalID.setText(rental.id);
			
			if (Tools.hasData(rental.listingAgentName)) {
				mRentalListingAgentNamePrompt.setVisibility(View.VISIBLE);
				mRentalListingAgentName.setVisibility(View.VISIBLE);
				mRentalListingAgentName.setText(rental.listingAgentName);
			} else {
				mRentalListingAgentNamePrompt.setVisibility(View.INVISIBLE);
				mRentalListingAgentName.setVisibility(View.INVISIBLE);
			}
			
			// Example: streetNumber "12", streetName "Oak St" and unit "4B" give "12 Oak St, #4B",
			// and a null unit drops the suffix. City "Springfield", state "MA", zip "01103" and
			// neighborhood "Downtown" give "Springfield, MA 01103 (Downtown)"; a null zip or an
			// empty neighborhood leaves a blank in its place.
			String addr_line_1 = String.format("%s %s%s", rental.streetNumber, rental.streetName, rental.unit!=null?", #" + rental.unit: "");
			String neighborhoodStr = "";
			if(rental.neighborhood != null && rental.neighborhood.length()>0) {
				neighborhoodStr = "(" + rental.neighborhood + ")";
			}
			String addr_line_2 = String.format("%s, %s %s %s", rental.city, rental.state, rental.zip!=null? rental.zip:"", neighborhoodStr);
			mSummaryAddressLine1.setText(addr_line_1);
			mSummaryAddressLine2.setText(addr_line_2);
			 
			mRentalDetailsRent.setText((rental.rent!=null)?Tools.formatDollars(rental.rent):"-");
			// beds info, with suffix from bedInfo
			String bedInfo = "";	
			// Zero beds shows "Studio". Otherwise the count text is followed directly by bedInfo,
			// and a null count shows "-" and ignores bedInfo.
			if(rental.beds != null && rental.beds == 0){															
				mRentalDetailsBeds.setText("Studio");
			} else {
	
				if(TextUtils.isEmpty(rental.bedInfo)){
					bedInfo = "";
				} else{
					bedInfo = rental.bedInfo;
				}
				mRentalDetailsBeds.setText((rental.beds != null ) ? Tools.doubleToStringNoZero(rental.beds) + bedInfo : "-");
	
			}

			mRentalDetailsBaths.setText((rental.baths!=null)?Tools.doubleToStringNoZero(rental.baths):"-");	
			// rental.source must be non-null here. Sources M and D show the landlord fee text as
			// is under "Fee Info:". Other sources use it as a key into ApplicationYgl.feeMap and
			// show the mapped label under "Fee Paid:".
			if (rental.source.equals("M") || rental.source.equals("D")) {
				mRentalDetailFeedPaidOrInfo.setText("Fee Info:");
				mRentalDetailsFee.setText(Tools.hasData(rental.landlordFee) ? rental.landlordFee : "-");
			}else {
				mRentalDetailFeedPaidOrInfo.setText("Fee Paid:");
				mRentalDetailsFee.setText(Tools.hasData(rental.landlordFee) ? (String) ApplicationYgl.feeMap.get((rental.landlordFee)) : "-");

			}
			mRentalDetailsAvailable.setText(Tools.timeToAmericanDate(rental.availableDate, "-"));
			mRentalDetailsStatus.setText(Tools.hasData(rental.status) ? PairList.nameToValue(RentalDetails.this,
					R.array.status, rental.status) : "-");
			mRentalDetailsPets.setText((rental.pet != null) ? rental.pet : "-");
			String includes = rental.getIncludedList();
			mRentalDetailsIncludes.setText(Tools.hasData(includes) ? includes : "-");
			mRentalDetailsCurrentContacts.setText(Tools.hasData(rental.currentContacts)? rental.currentContacts : "-");
			// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
			// the contacts text into tappable links.
			Linkify.addLinks(mRentalDetailsCurrentContacts, Linkify.ALL);
			mRentalDetailsKeyInfo.setText((Tools.hasData(rental.keyInfo))? rental.keyInfo : "-");
			mRentalDetailsBuildingType.setText(Tools.hasData(rental.buildingType)?rental.buildingType : "-");
			
			// Scans the shared parking list for entries whose name equals the rental's code and
			// shows their value. If none matches, the view keeps its previous text.
			for (int i = 0;i<ApplicationYgl.parkingList.size();i++) {
				if (ApplicationYgl.parkingList.get(i).getName().equals(rental.parking_availability)) {
					mRentalDetailsParking.setText(ApplicationYgl.parkingList.get(i).getValue());
				}
			}
			mRentalDetailsParkingType.setText(Tools.hasData(rental.parkingType)? rental.parkingType : "-");
			String parkingNum;
			String parkingPrice;
			// A positive parkingNumber is shown, and zero or less shows "-". The price is shown
			// only when a number is shown. The == test compares references, which match only for
			// the "-" literal assigned in the else branch, never for the concatenated number.
			if (rental.parkingNumber>0) {
				 parkingNum = rental.parkingNumber+"";
			} else {
				parkingNum = "-";
			}
			mRentalDetailsParkingNum.setText(parkingNum);
			if (parkingNum == "-") {
				parkingPrice = "-";
			} else if(Tools.hasData(rental.parkingPrice)){
				parkingPrice = rental.parkingPrice;
			} else {
				parkingPrice = "-";
			}
			mRentalDetailsParkingPrice.setText(parkingPrice);
			mRentalDetailsStudentPolicy.setText(Tools.hasData(rental.studentPolicy)?rental.studentPolicy:"-");
			mRentalDetailsHeatSource.setText(Tools.hasData(rental.heatSource)?rental.heatSource:"-");
			mRentalDetailsUnitLevel.setText(Tools.hasData(rental.unitLevel)? rental.unitLevel : "-");
			mRentalDetailsSquareFootage.setText((rental.squareFootage!=null)?rental.squareFootage+"":"-");
			
			//unified listing agent/landlord
			if (rental.source.equals("M") || rental.source.equals("D")) {
				mListingAgentOrLandlord.setText(R.string.rentaldetail_listing_agent);
				mRentalDetailsLandlord.setVisibility(View.GONE);		
				mRentalDetailsLandlordName.setVisibility(View.VISIBLE);				
				mRentalDetailsLandlordPhone.setVisibility(View.VISIBLE);				
				mRentalDetailsLandlordName.setText(Tools.hasData(rental.landlordName) ? rental.landlordName : "-");
				// Exactly ten characters are grouped as area code, exchange and line, so
				// "6175550123" becomes "(617) 555-0123". Any other length is shown and dialled
				// unchanged. An empty phone shows "-" and leaves listingAgentPhone as it was.
				if (Tools.hasData(rental.landlordPhone) && rental.landlordPhone.length() == 10) {
					StringBuilder sb = new StringBuilder();
					sb.append("(");
					sb.append(rental.landlordPhone.substring(0, 3));
					sb.append(") ");
					sb.append(rental.landlordPhone.substring(3, 6));
					sb.append("-");
					sb.append(rental.landlordPhone.substring(6));
					mRentalDetailsLandlordPhone.setText(sb.toString());
					listingAgentPhone = sb.toString();
				} else {
					if (Tools.hasData(rental.landlordPhone)) {
						listingAgentPhone = rental.landlordPhone;
					}
					mRentalDetailsLandlordPhone.setText(Tools.hasData(rental.landlordPhone) ? rental.landlordPhone : "-");
				}
			} else if (rental.landlordId == null) {
				mListingAgentOrLandlord.setVisibility(View.GONE);
				mRentalDetailsLandlord.setVisibility(View.GONE);
				mRentalDetailsLandlordName.setVisibility(View.GONE);
				mRentalDetailsLandlordPhone.setVisibility(View.GONE);
				listingAgentOrLandlordDivider.setVisibility(View.GONE);	
			} else {
				if(mSettingsManager.getUser().isShareAll){
					mListingAgentOrLandlord.setVisibility(View.GONE);
					mRentalDetailsLandlord.setVisibility(View.GONE);
					mRentalDetailsLandlordName.setVisibility(View.GONE);
					mRentalDetailsLandlordPhone.setVisibility(View.GONE);
					listingAgentOrLandlordDivider.setVisibility(View.GONE);	
				}else {
					mListingAgentOrLandlord.setText(R.string.rentaldetail_landlord);
					mRentalDetailsLandlord.setVisibility(View.VISIBLE);				
					if (rental.landlordName != null) {
						Log.i("rental.landlordName",rental.landlordName);
					}
					mRentalDetailsLandlord.setText(Tools.hasData(rental.landlordName) ? rental.landlordName : "-");
				}
				
			}
			String features = "";
			// Features and points of interest are each joined one per line with nulls skipped, and
			// an empty result shows "-".
			features = Tools.uniteStringsSkipNulls(rental.getAllFeatures(), "\n");
			mRentalDetailsFeatures.setText(Tools.hasData(features)? features : "-");
			String poi = "";
			poi = Tools.uniteStringsSkipNulls(rental.getPoi(), "\n");
			mRentalDetailsPoi.setText(Tools.hasData(poi)?poi:"-");
			
			//notes
			View layout_UnitBrokerNotes = (View) mRentalDetailsUnitBrokerNotes.getParent().getParent();
			View layout_BuildingBrokerNotes = (View) mRentalDetailsBuildingBrokerNotes.getParent().getParent();
			View layout_InternalUnitNotes = (View) mRentalDetailsInternalUnitNotes.getParent().getParent();
			View Layout_InternalBuildingNotes = (View) mRentalDetailsInternalBuildingNotes.getParent().getParent();
			// Share-all users without premium see only the broker notes, with the internal rows
			// hidden. Everyone else sees internal unit and building notes, and sees broker notes
			// unless FormatSource reports the source as internal.
			if(mSettingsManager.getUser().isShareAll && !mSettingsManager.getUser().isPremium ) {
				layout_UnitBrokerNotes.setVisibility(View.VISIBLE);
				layout_BuildingBrokerNotes.setVisibility(View.VISIBLE);
				layout_InternalUnitNotes.setVisibility(View.GONE);
				Layout_InternalBuildingNotes.setVisibility(View.GONE);
				mRentalDetailsUnitBrokerNotes.setText(Tools.hasData(rental.brokerNotes)? rental.brokerNotes : "-");
				mRentalDetailsBuildingBrokerNotes.setText(Tools.hasData(rental.buildingBrokerNotes)? rental.buildingBrokerNotes : "-");
			} else {
				if (FormatSource.isInternal(rental.source)) {
					layout_UnitBrokerNotes.setVisibility(View.GONE);
					layout_BuildingBrokerNotes.setVisibility(View.GONE);
				} else {
					layout_UnitBrokerNotes.setVisibility(View.VISIBLE);
					layout_BuildingBrokerNotes.setVisibility(View.VISIBLE);
					mRentalDetailsUnitBrokerNotes.setText(Tools.hasData(rental.brokerNotes)? rental.brokerNotes : "-");
					mRentalDetailsBuildingBrokerNotes.setText(Tools.hasData(rental.buildingBrokerNotes)? rental.buildingBrokerNotes : "-");
				}
				mRentalDetailsInternalUnitNotes.setText(Tools.hasData(rental.unitNotes)? rental.unitNotes : "-");
				mRentalDetailsInternalBuildingNotes.setText(Tools.hasData(rental.buildingNotes)? rental.buildingNotes : "-");
			}
				// RentalDetailsMap is updated through a static method, and any Throwable from it
				// is ignored so the summary still shows.
				try {
					RentalDetailsMap.updatePoint(rental.latitude,rental.longitude);
				}
				catch (Throwable e)
				{
					// Do nothing
				}
		}

	}
	
	// Create popup window for photo management
	private void managePhotos(String id) {
		 // Shows the camera popup anchored at the bottom centre of the root view; its buttons
		 // route through itemsOnClick.
		 menuWindow = new CustomPopupWindowForCamera(this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.rentalDetails), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);	
		
		
	}
	/**
	 * Opens the system image picker. The chosen URI comes back in onActivityResult under
	 * GALLERY_SELECTION.
	 */
	private void selectOnePhoto(){
		Intent intent = new Intent(Intent.ACTION_PICK,
		android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, GALLERY_SELECTION);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	/**
	 * The View and no-argument forms of onTakePhotosClick and onChoosePhotoClick do the same
	 * thing: they record the source and then ask for the photo type. The type dialog's click
	 * starts the camera or the picker.
	 */
	public void onTakePhotosClick(View v) {
		mPhotoSource = CAMERA_CAPTURE;
		showDialog(DIALOG_SELECT_PHOTO_TYPE);
	}
	public void onTakePhotosClick() {
		mPhotoSource = CAMERA_CAPTURE;
		showDialog(DIALOG_SELECT_PHOTO_TYPE);
	}
	public void onChoosePhotoClick(View v) {
		mPhotoSource = GALLERY_SELECTION;
		showDialog(DIALOG_SELECT_PHOTO_TYPE);
	}
	public void onChoosePhotoClick() {
		mPhotoSource = GALLERY_SELECTION;
		showDialog(DIALOG_SELECT_PHOTO_TYPE);
	}
	 // Handles the buttons of the camera popup window
    private OnClickListener itemsOnClick = new OnClickListener(){
    	// The popup is dismissed before either action runs. The choose case falls through to
    	// default, which only breaks.
    	public void onClick(View v) {
    		menuWindow.dismiss();
    		switch(v.getId()){
    		case R.id.btn_take_photos:
    			onTakePhotosClick();
    			break;
    		case R.id.btn_choose_photos:
    			onChoosePhotoClick();
    		default:
    			break;
    		}
    	}
    };
	/**
	 * Activity-managed dialogs are created once per id and then reused by showDialog. This is why
	 * the type dialog reads mPhotoSource at click time instead of capturing it here.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
		case DIALOG_SELECT_PHOTO_TYPE:
			final String[] itemsType = { "Unit", "Building" };
			d = new AlertDialog.Builder(RentalDetails.this)
					.setTitle("Select Photos Type:")
					.setItems(
							itemsType,
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Item 0 is Unit and item 1 is Building. The chosen type is
									// kept in mSelectedPhotoType for uploadPhoto, then
									// mPhotoSource picks the gallery or the camera.
									switch(which) {
									case 0:
										mSelectedPhotoType = UNIT;
										break;
									case 1:
										mSelectedPhotoType = BUILDING;
										break;
									default:
										break;
									}
									switch(mPhotoSource) {
									case GALLERY_SELECTION:
										selectOnePhoto();
										break;
									case CAMERA_CAPTURE:
										captureOnePhoto();
										break;
									default:
										break;
									}
								}
							}).create();
			break;
		case DIALOG_PHOTO_ACTIONS:
			final String[] itemsActions = { "Delete" };
			
			d = new AlertDialog.Builder(RentalDetails.this)
					.setTitle("Photo Action:")
					.setItems(					
							itemsActions, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
								
							}).create();
			break;
		default:
			d = null;
			break;
		}
		return d;
	}


	 /**
	  * Asks the camera to write to the fixed file from getPhotoLocation. Each capture overwrites
	  * that file, and onActivityResult reopens the same path.
	  */
	 private void captureOnePhoto(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		Uri photoLocation = getPhotoLocation();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoLocation);
		startActivityForResult(intent, CAMERA_CAPTURE);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	/**
	 * Builds the path from the external storage root plus ygl_photo.jpg, so every call returns the
	 * same URI.
	 */
	private Uri getPhotoLocation() {
		File photo = new File(
				Environment.getExternalStorageDirectory() + "/ygl_photo.jpg");
		return Uri.fromFile(photo);
	}
	/**
	 * Passes the id, and this class's simple name as "caller", to EditRental.
	 */
	private void editRental(String id) {
		// Edit an existing rental
		Intent intent = new Intent(this, EditRental.class);
		intent.putExtra("id", id);
		intent.putExtra("caller", RentalDetails.class.getSimpleName());
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	 private void deleteRental(Rental rental) {
	    	// Runs the delete through AsyncTaskManager, which reports the outcome to
	    	// mDeleteListener.
	    	AsyncTaskManager.deleteRental(rental, this,mDeleteListener);
	    }
	    private OnDoneListener mDeleteListener = new OnDoneListener() {
			
			@Override
			public void onDone(boolean result) {
				// Shows the outcome box either way, and closes this screen with the back animation
				// only when the delete succeeded.
				AsyncTaskManager.deleteRentalMessageBox(RentalDetails.this, result);
				if (result) {
					finish();
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
			}
			
		};
	/**
	 * Stores the bitmap on the PhotoBitmap at index vacancyId and refreshes the pager. It needs
	 * loadPhotos to have filled mPhotos and created the adapter, and vacancyId must lie within
	 * mPhotos.
	 */
	@Override
	public void onBitmapArrived(int vacancyId, Bitmap bitmap) {
		mPhotos.get(vacancyId).bitmap = bitmap;
		mViewPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Adapter that displays photos
	 *
	 */
	class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Removes the page view that instantiateItem added and returned for this position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// The page count follows imageInfoShow, not mPhotos or paths.
			return imageInfoShow.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged call, for example from
			// onBitmapArrived, destroy and rebuild all live pages.
			return POSITION_NONE;
		}

		/**
		 * Inflates a page, tags its ImageView with the photo URL and chooses the picture. Online,
		 * a FileCache hit is scaled and shown, an empty URL shows the empty-photo image, and
		 * otherwise AsyncImageLoader returns a cached drawable now or calls back later. Offline,
		 * only the file cache or the placeholder is used.
		 */
		public Object instantiateItem(View view, int position) {					 
			ImageAndUrl ig = imageInfoShow.get(position);
	        View viewLayout = inflater.inflate(R.layout.item_pager_image, null);
	        ImageView imageView = ((ImageView) viewLayout.findViewById(R.id.image));
	        String imgUrl =  ig.getImageurl();
	        imageView.setTag(imgUrl);
	        imageView.setOnClickListener(new OnClickListener()
	        {
	        	public void onClick(View v)
	        	{
	        		// The page index is recovered by matching the tag URL against imageInfoShow.
	        		// With duplicate URLs the first match wins, and no match falls back to 0.
	        		// ImageDetails receives that index and the full URL list.
	        		int position = 0;
	        		for(int i = 0;i<imageInfoShow.size();i++)
	        		{
	        			if(imageInfoShow.get(i).getImageurl().equals((String)v.getTag()))
	        			{
	        				position = i;
	        				break;
	        			}
	        		}
	        		ArrayList <String> urlList = new ArrayList<String>(); 
	        		for(int i = 0;i<imageInfoShow.size();i++)
	        		{
	        			urlList.add(imageInfoShow.get(i).getUrl());
	        		}
	        		Log.i(TAG, "open ImageDetails");	        		
                    Intent intent = new Intent(getContext(),ImageDetails.class);	//open up viewImage
                    
                    intent.putExtra("image_position", position);
                    intent.putStringArrayListExtra("image_url", urlList);
                    getContext().startActivity(intent);
	        	}
	        });
	        Log.e("picture", "image url = "+imgUrl);
	        
	        
	       
	        if(checkConnection()) {
	        	Bitmap b =FileCache.getInstance().getBmp(imgUrl);  
	        	if(b!=null){
	        		b = getNewBitmap(b);
	        		imageView.setImageBitmap(b);
	        	}else {
	        		if(TextUtils.isEmpty(imgUrl)) {
	        			imageView.setImageResource(R.drawable.rentaldetails_emptyphoto);
	        			
	        		}else {
	        			// When the loader calls back, the bitmap is saved to FileCache for later
	        			// pages and offline use. It is then scaled and shown on the view found by
	        			// the URL tag, and a null bitmap skips display.
	        			Drawable cacheImage = asyncImageLoader.loadDrawable(imgUrl, position, new ImageCallback() {
	        				public void imageLoaded(Drawable imageDrawable, int position, String imageUrl) {
	        					{
	        						 Bitmap bitmap = drawToBmp(imageDrawable);
	        						  FileCache.getInstance().savaBmpData(imageUrl, bitmap);
	        						 ImageView imageViewByTag = null;
	        						 if(bitmap != null) {
	        							  imageViewByTag = (ImageView)imageView.findViewWithTag(imgUrl);
	        						 }
	        				        
	        						 if(imageViewByTag != null) {
	        							  if(isWifi(RentalDetails.this))
	        							  {
	        								  bitmap = getNewBitmap(bitmap);
	        								  imageViewByTag.setImageBitmap(bitmap); 
	        						      }else
	        						      {
	        						    	  if(bitmap != null) {
	        						    		  bitmap = getNewBitmap(bitmap);
	        						    		  imageViewByTag.setImageBitmap(bitmap); 
	        						    	  }
	        						    	  
	        						      }
	        						 }
	        					}
	        				}
	        			});
	        			// A null return means the image isn't cached yet, so the placeholder shows
	        			// until the callback replaces it. A cached drawable is converted, scaled
	        			// and shown at once, and both network branches do this the same way.
	        			if(cacheImage==null){
	        				imageView.setImageBitmap(defaultbmp);
	        			}else {
	        				if(isWifi(RentalDetails.this))
							{
	        					Bitmap tempbitmap = drawToBmp(cacheImage);
	        					     tempbitmap = getNewBitmap(tempbitmap);
	     							 imageView.setImageBitmap(tempbitmap);
							}else
							{
								Bitmap  tempbitmap = drawToBmp(cacheImage);
	        					        tempbitmap = getNewBitmap(tempbitmap);
	     							    imageView.setImageBitmap(tempbitmap);
							}
							
	        			}
	        		}
	        	}
	        }else {
	        	
	        	Bitmap b = FileCache.getInstance().getBmp(imgUrl);
	        	
				 // findViewWithTag on the ImageView returns the view itself, because its tag was
				 // set to this same URL above.
				 if(b != null) {
					 ImageView imageViewByTag = (ImageView)imageView.findViewWithTag(imgUrl);					
					b = getNewBitmap(b);
					imageViewByTag.setImageBitmap(b); 
				 }else {
					 imageView.setImageBitmap(defaultbmp);
				 }
			}
	      
	        ((ViewPager) view).addView(viewLayout,0);
			return viewLayout;
		}	
		
	}
	/**
	 * Builds a page view with the shared inflater and shows the given bitmap in it; mContext is
	 * only stored.
	 */
	class SlideImageLayout {
		public Context mContext;
		public SlideImageLayout(Context context) {
			this.mContext = context;
		}
		public View getSlideImageLayout(Bitmap bitmap) {
			//Inflate item_pager_image.xml for each page
			View layoutView = (View) inflater.inflate(R.layout.item_pager_image, null);
			//get the element from view
			ImageView imageView = (ImageView) layoutView.findViewById(R.id.image);
			imageView.setImageBitmap(bitmap);
			return layoutView;
		}
		
	}
	/**
	 * Stretches any bitmap to exactly 350 by 245 dp, ignoring its aspect ratio. Example at density
	 * 2.0: the target is 700x490 px, so a 1400x700 source scales by 0.5 across and 0.7 down.
	 * Filtering is enabled for the scaled copy.
	 */
	private Bitmap getNewBitmap(Bitmap mBitmap)
	{
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		int px = dip2px(this, 350);
		int py = dip2px(this,245);
		float scaleWidth = ((float)px)/w;
		float scaleHeight = ((float)py)/h;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth,scaleHeight);
		mBitmap = Bitmap.createBitmap(mBitmap,0,0,w,h,matrix,true);
		return mBitmap;
	}
	
	 /**
	  * Adding 0.5 before truncation rounds to the nearest pixel for positive values. For example,
	  * 245 dp at density 1.5 is 367.5, plus 0.5 gives 368 px.
	  */
	 public static int dip2px(Context context, float dipValue) 
	    { 
		 float scale = context.getResources().getDisplayMetrics().density;    
	     return (int) (dipValue * scale + 0.5f); 
		  
	    }
	 
	 /**
	  * Implements every page-change callback with an empty body.
	  */
	 class ImageChangeListener implements OnPageChangeListener{
			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int arg0) {}
		}
	 
/**
 * True only when an active network exists and reports itself available; this is the same test as
 * isConnectInternet.
 */
public boolean checkConnection() {
	
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null)
		{
			return activeNetInfo.isAvailable(); 
		}
		return false;
	}

/**
 * Compares the active network's type name with "WIFI", and returns false when there is no active
 * network.
 */
public boolean isWifi(Context mContext) {  
    ConnectivityManager connectivityManager = (ConnectivityManager) mContext  
            .getSystemService(Context.CONNECTIVITY_SERVICE);  
    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
    if (activeNetInfo != null  
            && activeNetInfo.getTypeName().equals("WIFI")) {  
        return true;  
    }  
    return false;  
}

/**
 * Returns the bitmap inside a BitmapDrawable, or null for a null drawable. Any other Drawable
 * subclass throws ClassCastException at the cast.
 */
public Bitmap drawToBmp(Drawable d)
	{
		Bitmap bitmap = null;
		if(d!=null){
			BitmapDrawable bd = (BitmapDrawable)d;
			bitmap = bd.getBitmap();
			return bitmap;
		}else{
			return bitmap;
		}
	}

/**
 * Finishes with the same right-slide animation as the header back button.
 */
@Override
public void onBackPressed() {
	finish();
	overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
}
/**
 * Gallery results upload the picked stream directly. Camera results first try the fixed capture
 * file, then the URI in the returned intent. After a successful read the camera is relaunched, so
 * shooting repeats until the user cancels and the result isn't RESULT_OK.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {

	switch (requestCode) {
		case GALLERY_SELECTION:
		if (resultCode == RESULT_OK) {
			if (data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					try {
						// Any failure to open the picked image is caught and reported to the user.
						InputStream is = getContentResolver().openInputStream(selectedImage);
						// The open stream is handed to the upload task, which closes it after
						// copying.
						uploadPhoto(is);
					} catch (Exception e) {
						Tools.messageBox(this, "Error: " + e.toString());
						}
					} else {
						Tools.messageBox(this, "Error: photo-image uri is null");
					}
				} else {
					Tools.messageBox(this, "Error: intent is null");
				}
		}
			break;
			
		case CAMERA_CAPTURE:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = getPhotoLocation();
				if (selectedImage != null) {
					InputStream is = null;
					try {
						is = getContentResolver().openInputStream(selectedImage);
					} catch (FileNotFoundException e) {
						is= null;
					}
					
					// If the fixed file can't be opened, the URI in the returned intent is tried
					// instead, when one is present.
					if (is == null && data!=null) {
						selectedImage = data.getData();
						if (selectedImage!=null) {
							try {
								is = getContentResolver().openInputStream(selectedImage);
								} catch (FileNotFoundException e1) {
									 is= null;
								}
						}
					}
					try {
						// A stream reporting zero available bytes is treated as unreadable: it is
						// closed and an error is shown instead of uploading.
						if (is != null && is.available()>0) {
							Log.i("onActivityResult3", "onActivityResult3");
							// The photo is read fully before the camera reopens on the same file.
							uploadPhoto(Tools.readToMemory(is));
							// start the camera again to take another photo
							captureOnePhoto();
						} else {
							Tools.closeQuietly(is);
							Tools.messageBox(this, "Error: photo could not be read");
						}
					} catch (Exception e) {
						Tools.closeQuietly(is);
						Tools.messageBox(this, "Error: " + e.toString());
					}
					
				} else {
					Tools.messageBox(this, "Error: photo-image uri is null");
				}
			}
			break;
			
		default:
			break;
	}
}
/**
 * mSelectedPhotoType must already be set by the type dialog, since equals is called on it. UNIT
 * uploads against the intent id. BUILDING uses the rental's buildingId, and leaves targetId null
 * when that id is null. Every upload asks for a watermark.
 */
private void uploadPhoto(InputStream inputStream){
	UploadPhotoAsyncTask task = new UploadPhotoAsyncTask();
	task.mInputStream = inputStream;
	task.type = mSelectedPhotoType;
	if(mSelectedPhotoType.equals(UNIT)){
		task.targetId = getIntent().getStringExtra("id");
	}
	if(mSelectedPhotoType.equals(BUILDING)&&mRental.buildingId!=null){
		task.targetId = mRental.buildingId.toString();
	}
	task.isWatermark = true;
	task.execute();
}
/**
 * Its package-visible fields are filled by uploadPhoto before execute. mSuccess is written in
 * doInBackground and read in onPostExecute.
 */
private class UploadPhotoAsyncTask extends AsyncTask<Void, Void, Void>
{
	InputStream mInputStream;
	String type;
	String targetId;
	private boolean mSuccess;
	boolean isWatermark;
	@Override
	protected void onPreExecute()
	{
		Toast.makeText(RentalDetails.this, "Uploading photo to server", Toast.LENGTH_LONG).show();
	}
	@Override
	protected Void doInBackground(Void... param)
	{
		File tempFile;
		// The temporary file is placed at the external storage root and named after the current
		// time in milliseconds plus ".jpg".
		String cacheDir = Environment.getExternalStorageDirectory().toString();
		if(!cacheDir.endsWith("/")){
			cacheDir = cacheDir+"/";
		}
		String tempFileName = System.currentTimeMillis() + ".jpg";
		tempFile = new File(cacheDir + tempFileName);
		boolean created = false;
		boolean copied = false;
		FileOutputStream tempFileStream = null;
		try
		{
			// createNewFile returns false if the name already exists. In that case nothing is
			// copied or uploaded, and mSuccess stays false.
			created = tempFile.createNewFile();
			if(created)
			{
				tempFileStream = new FileOutputStream(tempFile);
				// Copies in 1 KB chunks until read returns -1. Any IOException leaves copied
				// false, so no upload is attempted.
				byte[] buf = new byte[1024];
				int current;
				while((current = mInputStream.read(buf)) != -1)
				{
					tempFileStream.write(buf, 0, current);
				}
				mInputStream.close();
				tempFileStream.close();
				copied = true;
			}
		} catch(IOException e)
		{
		} finally
		{
			Tools.closeQuietly(mInputStream);
			Tools.closeQuietly(tempFileStream);
		}
		// Runs on the background thread. The upload only happens when the copy succeeded, and
		// onPostExecute shows a success or failure toast.
		if(copied)
		{
			mSuccess = ConnectionManager.getInstance(RentalDetails.this).uploadPhoto(tempFile, type, targetId, isWatermark);
		}
		if(created)
		{
			// The file is deleted only when this call created it, whether or not the upload
			// succeeded.
			tempFile.delete();
		}
		return null;
	}
	@Override
	protected void onPostExecute(Void result)
	{
		// mSuccess starts false, so a skipped copy or upload is reported as a failure.
		if(!mSuccess)
		{
			Toast.makeText(RentalDetails.this, "Photo could not be uploaded", Toast.LENGTH_LONG).show();
		}
		if(mSuccess)
		{
			Toast.makeText(RentalDetails.this, "Photo has been uploaded", Toast.LENGTH_LONG).show();
			
		}
	}
	
}
/**
 * Used by the banner click and the failure message to tell a missing connection apart from an
 * unreachable server.
 */
public boolean isConnectInternet(){
	boolean netSataus = false;
	ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
	if(networkInfo!=null){
		netSataus = networkInfo.isAvailable();
	}
	return netSataus;
}
}
