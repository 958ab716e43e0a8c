/*
 * Shows one sale listing: a scrolling photo pager at the top and formatted property and agent
 * details below. Each onResume starts an AsyncOperation with this activity as partner. onOperation
 * fetches the listing for the "id" intent extra into mSaleInfo, and onOperationCompleted either
 * renders it or shows the no-network panel. Photos are set up only once per activity instance.
 * After that, each pager page takes its bitmap from FileCache, from AsyncImageLoader, or from a
 * placeholder, and every bitmap is scaled to 350×245 dp. imageInfoShow is shared between the
 * adapter, which uses it for page count and URLs, and the tap handler that opens ImageDetails.
 */
package com.rentenex.yougotlistings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.data.ImageAndUrl;
import com.rentenex.yougotlistings.data.PhotoBitmapExtend;
import com.rentenex.yougotlistings.data.SaleDetail;
import com.rentenex.yougotlistings.data.SaleInfo;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.AsyncImageLoader;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.tools.FileCache;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

/**
 * show photos in the header and details of this property in the bottom in the page.
 * users can see other photos by scrolling and open them by tapping. Besides, details consists
 * some fundamental info and description.
 */
@SuppressWarnings({ "deprecation", "rawtypes" })
public class SaleDetails extends CoreActivity implements AsyncOperation.AsyncOperationPartner {
    // Id of the only operation this activity runs; getOperationName, onOperation and
    // onOperationCompleted all switch on it, and any other id falls to their default branches.
    private final int OPERATION_GET_SALE = 1;
    
    // UI members of sale details GUI
    public TextView mSaleID;
    public TextView mSummaryAddressLine1;
    public TextView mSummaryAddressLine2;
    public TextView mSaleDetailsStatus;
    public TextView mSaleDetailsListingType;
    public TextView mSaleDetailsPrice;

    public TextView mSaleDetailsNumBaths;
    public TextView mSaleDetailsNumRooms;
    public TextView mSaleDetailsNumBedrooms;
    public TextView mSaleDetailsNumHalfBaths;
    public TextView mSaleDetailsUnitLevel;
    public TextView mSaleDetailsGarageSpaces;
    public TextView mSaleDetailsLotSize;
    public TextView mSaleDetailsLivingArea;
    public TextView mSaleDetailsStyle;
    public TextView mSaleDetailsYearBuilt;
    public TextView mSaleDetailsAgent;
    public TextView mSaleDetailsOffice;
    public TextView mSaleDetailsPhone;
    public TextView mSaleDetailsBrokerNotes;
    public TextView mSaleDetailsShowingInstructions;

    public CustomHeadView mCustomHeadView;
    public RentalDetails.SlideImageLayout mSlideImageLayout;

    // Stays null until the first successful fetch; onResume passes whether it is still null to
    // AsyncOperation.start, so true is passed only before a sale has been rendered.
    public SaleDetail mSaleDetail;
    // Written by onOperation and read by onOperationCompleted; null there means the id extra was
    // missing or the fetch returned nothing.
    public SaleInfo mSaleInfo;

    private ArrayList<JSONObject> mAllPhotos;
    private ArrayList<PhotoBitmapExtend> mPhotos;
    // paths and bitStatus are parallel arrays indexed by photo position and are sized from the
    // photo count when they are first allocated in loadPhotos.
    public String[] paths;
    
    PhotoBitmapExtend photoBitmap;

    private ArrayList<ImageView> images;
    public Boolean[] bitStatus;
    
    private boolean mDestroyed;
    private boolean mPaused;
    
    public TextView noNetworkPrompt;
    public ImageView noNetworkJump;
    public View noNetworkConnection;

    
    private SettingsManager mSettingsManager;
    
    // Raw phone string from the agent JSON; the dial listener reads it at tap time and showRental
    // formats it, so both see the latest fetched value.
    public String agentPhone;
    
    public int nextPage=0;
    // Set after the first successful load so repeated fetches on later resumes refresh the text
    // but do not rebuild the pager.
    private boolean viewPagerLoaded=false;
    
    ViewPager mViewPager;
    ViewPagerAdapter mViewPagerAdapter;

    public AsyncImageLoader asyncImageLoader;
    // One entry per photo URL; its size is the pager's page count and its order defines the
    // position handed to ImageDetails.
    public List<ImageAndUrl> imageInfoShow;
    // Placeholder shown for pages with no bitmap yet; it is scaled once in onCreate so it matches
    // the size of loaded photos.
    public Bitmap defaultbmp;
    public LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before findViews, which looks up every widget in it, and before
        // setHeadView, which uses mCustomHeadView.
        setContentView(R.layout.sale_details);
        
        mSettingsManager = SettingsManager.getInstance(this);
         inflater = getLayoutInflater();
        findViews();
        setHeadView();
        
        asyncImageLoader = new AsyncImageLoader();
        imageInfoShow = new ArrayList<ImageAndUrl>();
        
        defaultbmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.rentaldetails_nonphoto_bg);
        // Scales the placeholder with the same dp-based size as every downloaded photo, so pages
        // do not change size when a real image replaces it.
        defaultbmp=getNewBitmap(defaultbmp);
    }
    
    private void findViews() {
        // Find UI widgets in activity class.
    	mSaleID = (TextView) findViewById(R.id.mSaleID);
        mSummaryAddressLine1 = (TextView) findViewById(R.id.mSummaryAddressLine1);
        mSummaryAddressLine2 = (TextView) findViewById(R.id.mSummaryAddressLine2);

        mSaleDetailsStatus = (TextView) findViewById(R.id.mSaleDetailsStatus);
        mSaleDetailsListingType = (TextView) findViewById(R.id.mSaleDetailsListingType);
        mSaleDetailsPrice = (TextView) findViewById(R.id.mSaleDetailsPrice);
        mSaleDetailsNumBaths = (TextView) findViewById(R.id.mSaleDetailsBaths);
        mSaleDetailsNumRooms = (TextView) findViewById(R.id.mSaleDetailsRooms);
        mSaleDetailsNumBedrooms = (TextView) findViewById(R.id.mSaleDetailsBedrooms);
        mSaleDetailsNumHalfBaths = (TextView) findViewById(R.id.mSaleDetailsHalfBaths);
        mSaleDetailsUnitLevel = (TextView) findViewById(R.id.mSaleDetailsUnitLevel);
        mSaleDetailsGarageSpaces = (TextView) findViewById(R.id.mSaleDetailsGarageSpaces);
        mSaleDetailsLotSize = (TextView) findViewById(R.id.mSaleDetailsLotSize);
        mSaleDetailsLivingArea = (TextView) findViewById(R.id.mSaleDetailsLivingArea);
        mSaleDetailsStyle = (TextView) findViewById(R.id.mSaleDetailsStyle);
        mSaleDetailsYearBuilt = (TextView) findViewById(R.id.mSaleDetailsYearBuilt);

        mSaleDetailsAgent = (TextView) findViewById(R.id.mSaleDetailsAgent);
        mSaleDetailsOffice = (TextView) findViewById(R.id.mSaleDetailsOffice);
        mSaleDetailsPhone = (TextView) findViewById(R.id.mSaleDetailsPhone);

        mSaleDetailsBrokerNotes = (TextView) findViewById(R.id.mSaleDetailsBrokerNotes);
        mSaleDetailsShowingInstructions = (TextView) findViewById(R.id.mSaleDetailsShowingInstructions);

        mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
        mViewPager=(ViewPager)findViewById(R.id.viewpager);

        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        mSaleDetailsPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + agentPhone)));
            }
        });

        noNetworkPrompt = (TextView)findViewById(R.id.noNetworkPrompt);
        noNetworkJump = (ImageView) findViewById(R.id.noNetworkJump);
        noNetworkConnection = (View) findViewById(R.id.noNetworkConnection);
        
        // Tapping the error panel opens wireless settings only when there is no active network;
        // when the network is up but the server failed, the tap does nothing.
        noNetworkConnection.setOnClickListener(new View.OnClickListener() {
        	 @Override
            public void onClick(View arg0) {
        		if( !isConnectInternet() ) {
        			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                 	startActivity(intent); 
        		}
        	}
        });
    }
    
    private void setHeadView() {
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same finish-and-slide-right transition as onBackPressed, so the header arrow and
				// the system back key behave alike.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		mCustomHeadView.mTitleImageView.setText("Sale");
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Start job that will get sale initially, and refresh in the future incase any changes made on server side.
        mPaused = false;
        
        AsyncOperation async = new AsyncOperation(this, OPERATION_GET_SALE);
        // Runs on every resume, including returns from ImageDetails, so the details are refreshed
        // each time the screen comes back.
        async.start(mSaleDetail == null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exposed through isDestroyed to the AsyncOperation partner interface; resetting
        // viewPagerLoaded keeps the flag tied to this instance.
        mDestroyed = true;
        viewPagerLoaded=false;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Reported through isPaused so the operation helper can tell the screen is not in front.
        mPaused = true;
    }

    public Context getContext() {
        return this;
    }

    public String getOperationName(int operationId) {
        switch (operationId) {
            case OPERATION_GET_SALE:
                // Label for the loading operation, e.g. the loading string followed by "...".
                return getString(R.string.loading) + "...";
                
            default:
                return null;
        }
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void onOperation(int operationId) {
        // The sale id comes from the launching intent and is re-read on every run.
        String id = getIntent().getStringExtra("id");
        
        switch (operationId) {
            // Retrieve sale detail
        	case OPERATION_GET_SALE:
        		// Cleared first so that a missing id or failed call leaves null rather than the
        		// previous result, which routes onOperationCompleted to the error panel.
        		mSaleInfo = null;
        		if (id != null)
        			mSaleInfo = ConnectionManager.getInstance(this).getSale(id, mSettingsManager.getUser().id);
        		break;
            default:
                break;
        }
    }

    public void onOperationCompleted(int operationId) {
        switch (operationId) {
        	case OPERATION_GET_SALE:
        		// Success needs both the wrapper and its sale object; anything else is treated as
        		// a failure.
        		if (mSaleInfo != null && mSaleInfo.sale != null) {
        			mSaleDetail = new SaleDetail(mSaleInfo.sale);
        			noNetworkConnection.setVisibility(View.GONE);
        			try {
    					// If "phone" is absent, the exception leaves agentPhone at its previous
    					// value (null on first load), and showRental then prints " -".
    					agentPhone = mSaleInfo.agentInfo.getString("phone");
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}

                    // Photos are loaded only on the first success; later refreshes skip straight
                    // to showRental.
                    if(!viewPagerLoaded){
                        loadPhotos(mSaleInfo);
                        viewPagerLoaded=true;
                    }

        			showRental(mSaleDetail);
        		} else {
        			// The failure message depends on connectivity: with a network the server is
        			// blamed and the settings shortcut icon is hidden; without one the icon is
        			// shown.
        			if( isConnectInternet() ) {
                         noNetworkConnection.setVisibility(View.VISIBLE);
                         noNetworkPrompt.setVisibility(View.VISIBLE);

                         noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
                         
                         noNetworkJump.setVisibility(View.GONE);                        
                       } else {
                         noNetworkConnection.setVisibility(View.VISIBLE);
                         noNetworkPrompt.setVisibility(View.VISIBLE);
                         
                         noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
                         noNetworkJump.setVisibility(View.VISIBLE);
                       }
        		}
        		break;
            default:
                break;
        }
    }
    
    // Flattens the photos JSON array into mAllPhotos, parses each entry into a PhotoBitmapExtend,
    // copies its URL into paths and then into imageInfoShow, and creates one ImageView per entry.
    // It installs the pager adapter only when there is at least one path; otherwise a background
    // image is shown instead.
    private void loadPhotos(SaleInfo mSaleInfo) {
    	
    	WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display = winManager.getDefaultDisplay();
    	
    	Log.i("loadPhotos", "here nextpage");
    	
    	nextPage=0;

        mViewPagerAdapter=null;

    	// Clears any per-photo flags left from an earlier load before new ones are written below.
    	if(bitStatus!=null && bitStatus.length>0){
    		for(int i=0;i<bitStatus.length;i++){
    			bitStatus[i]=false;
    		}
    	}
    	
    	mAllPhotos = new ArrayList<JSONObject>();
	    if (mSaleInfo != null && mSaleInfo.photos != null) {
	        // Entries that fail to parse are skipped without logging, so indexes below count only
	        // the objects that were read.
	        for (int i = 0; i < mSaleInfo.photos.length(); i++) {
	            try {
	                mAllPhotos.add(mSaleInfo.photos.getJSONObject(i));
	            } catch (JSONException e) {
	            }
	        }
	    }
	    
	    if(mPhotos!=null && mViewPagerAdapter!=null){
	    	mPhotos.clear();
	    }else{
	    	mPhotos= new ArrayList<PhotoBitmapExtend>();
	    	mViewPagerAdapter=null;
	    }
	    
	    if(paths==null){
	    	paths=new String[mAllPhotos.size()];
	    }
	    
	    if(bitStatus==null){
	    	bitStatus=new Boolean[mAllPhotos.size()];
	    }
	    
	    // Index idx in paths and bitStatus matches index idx in mAllPhotos and mPhotos.
	    for(int idx = 0; idx < mAllPhotos.size(); ++idx){
		   photoBitmap = PhotoBitmapExtend.fromJson(mAllPhotos.get(idx).toString()); 
			mPhotos.add(photoBitmap);
		    
		    paths[idx]=photoBitmap.url;
		    
		    bitStatus[idx]=false;
		}
		for(int i=0;i<paths.length;i++){
    		
    		 Log.i("paths",paths[i]);
    	}

        for (int i = 0; i < paths.length; i++) {
            ImageAndUrl imageAndUrl = new ImageAndUrl();
            imageAndUrl.setImageurl(paths[i]);
            // The label is only the position text, e.g. "item-->0" for the first photo; the tap
            // handler matches pages by image URL, not by this label.
            imageAndUrl.setUrl("item-->" + i);
            imageInfoShow.add(imageAndUrl);

        }
        images = new ArrayList<ImageView>();
        for (int i = 0; i < imageInfoShow.size(); i++) {
            ImageView img = new ImageView(this);
            images.add(img);
        }

		// With no photos, the placeholder drawable becomes the pager background and no adapter is
		// set.
		if(paths.length>0){
            mViewPagerAdapter = new ViewPagerAdapter();

            mViewPager.setAdapter(mViewPagerAdapter);
            mViewPager.setBackgroundDrawable(null);

        	// A negative page margin makes neighbouring pages overlap by that many pixels.
        	// Example: a 320×480 screen gets -20, exactly 480×800 gets -30, and 720×1280 or
        	// 480×854 fall through to -50.
        	if(display.getWidth() < 480 && display.getHeight() < 800){
        		mViewPager.setPageMargin(-20);
	        }
	        else if(display.getWidth() == 480 && display.getHeight() == 800){
	        	mViewPager.setPageMargin(-30);
	        }
	        else{
	        	mViewPager.setPageMargin(-50);
	        }
    	}else{
    		mViewPager.setBackgroundResource(R.drawable.rentaldetails_nonphoto_bg);
    	}
    }


    // Builds one page per imageInfoShow entry by inflating item_pager_image and filling its
    // ImageView; the page view itself is the key object returned to the ViewPager.
    class ViewPagerAdapter extends PagerAdapter {

        /**
         * Removes the page view that instantiateItem added, since the key object is that view.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Page count follows imageInfoShow, so entries must exist before the adapter is
            // attached.
            return imageInfoShow.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity test works because instantiateItem returns the inflated layout as its key.
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the ViewPager treat every page as changed, so all pages are
            // recreated after a data-set change.
            return POSITION_NONE;
        }

        /**
         * Page content is chosen in order: on a network, a FileCache hit, then the loader's
         * immediate drawable, then the placeholder; offline, a FileCache hit or the placeholder.
         */
        @Override
        public Object instantiateItem(View view, int position) {
            final ImageAndUrl imageInfo = imageInfoShow.get(position);
            View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final String imgUrl = imageInfo.getImageurl();
            // The URL tag lets the click handler find this page's index and lets the load callback
            // find the view again.
            imageView.setTag(imgUrl);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the first entry whose URL equals the tag, so duplicate URLs open at the
                    // earliest one; 0 is the fallback if no entry matches.
                    int position = 0;
                    for (int i = 0; i < imageInfoShow.size(); i++) {
                        if (imageInfoShow.get(i).getImageurl().equals(v.getTag())) {
                            position = i;
                            break;
                        }
                    }
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < imageInfoShow.size(); i++) {
                        list.add(imageInfoShow.get(i).getImageurl());
                    }
                    // ImageDetails receives the full URL list and the start index, e.g. position 2
                    // with three URLs opens on the third photo.
                    Intent intent = new Intent(getContext(), ImageDetails.class);
                    intent.putExtra("image_position", position);
                    intent.putStringArrayListExtra("image_url", list);
                    getContext().startActivity(intent);
                }
            });

            if (checkConnection()) {
                // A cached bitmap is used directly and no download is started.
                Bitmap bitmap = FileCache.getInstance().getBmp(imgUrl);
                if (bitmap != null) {
                    bitmap = getNewBitmap(bitmap);
                    imageView.setImageBitmap(bitmap);
                } else {
                    // The callback may fire later; it converts the drawable, saves it in FileCache
                    // under its URL, and sets it on the view if that view still carries the same
                    // tag.
                    Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl, position,
                            new AsyncImageLoader.ImageCallback() {
                                @Override
                                public void imageLoaded(Drawable imageDrawable, int position, String imageUrl) {

                                    Bitmap bitmap = drawToBmp(imageDrawable);
                                    FileCache.getInstance().savaBmpData(imageUrl, bitmap);
                                    ImageView imageViewTag = null;
                                    if (bitmap != null) {
                                        // findViewWithTag also checks the view itself, so this
                                        // returns imageView while its tag still equals imgUrl and
                                        // null otherwise.
                                        imageViewTag = (ImageView) imageView.findViewWithTag(imgUrl);
                                    }
                                    if (imageViewTag != null) {
                                        if (isWifi(SaleDetails.this)) {

                                            bitmap = getNewBitmap(bitmap);
                                            imageViewTag.setImageBitmap(bitmap);

                                        } else {
                                            if (bitmap != null) {
                                                bitmap = getNewBitmap(bitmap);
                                                imageViewTag.setImageBitmap(bitmap);
                                            }
                                        }
                                    }
                                }
                            });
                    // A null return shows the placeholder for now; a non-null drawable is
                    // converted, scaled and shown at once.
                    if (cachedImage == null) {

                        imageView.setImageBitmap(defaultbmp);
                    } else {

                        if (isWifi(SaleDetails.this)) {
                            Bitmap bitmap_wifi = drawToBmp(cachedImage);
                            bitmap_wifi = getNewBitmap(bitmap_wifi);
                            imageView.setImageBitmap(bitmap_wifi);

                        } else {
                            Bitmap bmp = drawToBmp(cachedImage);
                            bmp = getNewBitmap(bmp);
                            imageView.setImageBitmap(bmp);
                        }
                    }
                }
            } else {
                // Offline pages can only show bitmaps already saved by an earlier online load.
                Bitmap bmp = FileCache.getInstance().getBmp(imgUrl);
                if (bmp != null) {
                    ImageView imageViewTag_ = (ImageView) imageView.findViewWithTag(imgUrl);
                    bmp = getNewBitmap(bmp);
                    imageViewTag_.setImageBitmap(bmp);
                } else {
                    imageView.setImageBitmap(defaultbmp);
                }

            }

            ((ViewPager) view).addView(imageLayout, 0);
            // The inflated layout is both added to the pager and returned as the page's key.
            return imageLayout;

        }

    }
    
    // Returns null for a null drawable; any non-null drawable must be a BitmapDrawable or the cast
    // throws ClassCastException.
    public Bitmap drawToBmp(Drawable drawable){
    	Bitmap bitmap = null;
    	if(drawable!=null){
    		BitmapDrawable bmpDraw = (BitmapDrawable) drawable;
			bitmap = bmpDraw.getBitmap();
    	}
    	return bitmap;
    }
    
    // Scales any bitmap to exactly 350×245 dp, ignoring aspect ratio. Example: at density 1.5 the
    // target is 525×368 px, so a 1050×736 source gets factors 0.5 and 0.5. Filtering is on for
    // smoother scaling.
    private Bitmap getNewBitmap(Bitmap mBitmap) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        
        int newWidth = dip2px(this, 350);
        int newHeight = dip2px(this, 245);
        
        float sacleWidth = ((float) newWidth / width);
        float sacleHeight = ((float) newHeight / height);
        
        Matrix matrix = new Matrix();
        matrix.postScale(sacleWidth, sacleHeight);
        Bitmap resizeBmp = Bitmap.createBitmap(mBitmap, 0, 0, width, height,
                matrix, true);
        return resizeBmp;
    }
    
    // Rounds to the nearest pixel by adding 0.5 before truncating. Example: 245 dp at density 1.5
    // gives 367.5 + 0.5 = 368.
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    // True only when there is an active network and it reports itself available; no active network
    // gives false.
    public boolean checkConnection(){
    	ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo active = manager.getActiveNetworkInfo();
    	return active!=null?active.isAvailable():false;
    }
    
    // Matches the active network's type name against "WIFI"; no active network gives false.
    public boolean isWifi( Context mContext ) {  
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo!=null&&activeNetInfo.getTypeName().equals("WIFI");
    }   
    
    // Fills every text field from one SaleDetail; a null argument leaves the screen unchanged.
    // Present values get a leading space and missing ones show " -".
    private void showRental(SaleDetail saleDetail) {
        if (saleDetail != null) {
        	// Example of the first address line: street number "12", street name "Main St" and
        	// unit "4" give "12 Main St, #4", and a null unit drops the ", #" part.
        	mSaleID.setText(saleDetail.externalId);

            // Update address
            String addr_line_1 = String.format("%s %s%s",
                    saleDetail.streetNumber,
                    saleDetail.streetName,
                    saleDetail.unit != null ? ", #" +saleDetail.unit : "");
            // Wraps the neighbourhood in parentheses only when it is non-empty, so line two ends
            // without "()" when it is absent.
            String neighborhoodStr = (saleDetail.neighborhood != null && saleDetail.neighborhood.length() > 0) ? "(" + saleDetail.neighborhood + ")" : "";
            String addr_line_2 = String.format("%s, %s %s %s",
                    saleDetail.city,
                    saleDetail.state,
                    saleDetail.zip != null ? "" + saleDetail.zip : "",
                    neighborhoodStr);
            mSummaryAddressLine1.setText(addr_line_1);
            mSummaryAddressLine2.setText(addr_line_2);
            
            // Update status
            if (ApplicationYgl.saleStatusMap == null || ApplicationYgl.saleStatusMap.size() == 0) {
            } else {
                // The status code is translated through the application-wide map; an empty code or
                // a code missing from the map shows " -". If the map is empty, the field keeps
                // whatever text it already has.
                String statusValue = " -";
                if (!TextUtils.isEmpty(saleDetail.status)) {
                    String value = ApplicationYgl.saleStatusMap.get(saleDetail.status);
                    if (!TextUtils.isEmpty(value)) {
                    	statusValue = " " + value;
                    }
                }
                mSaleDetailsStatus.setText(statusValue);
            }
            // Update listing type
            mSaleDetailsListingType.setText(Tools.hasData(saleDetail.type) ? " " + saleDetail.type : " -");
            
            // Update property detail info
            mSaleDetailsPrice.setText(saleDetail.price != null ? " " + Tools.formatDollars(saleDetail.price.intValue()) : " -");
            // Tools.hasData decides presence for each field, and numbers and strings are
            // concatenated as-is after a space.
            mSaleDetailsNumBaths.setText(Tools.hasData(saleDetail.noBaths)? " " + saleDetail.noBaths : " -");
            mSaleDetailsNumRooms.setText(Tools.hasData(saleDetail.noRooms)? " " + saleDetail.noRooms : " -");
            mSaleDetailsNumBedrooms.setText(Tools.hasData(saleDetail.noBeds)? " " + saleDetail.noBeds : " -");
            mSaleDetailsNumHalfBaths.setText(Tools.hasData(saleDetail.noHalfBaths)? " " + saleDetail.noHalfBaths : " -");
            mSaleDetailsUnitLevel.setText(Tools.hasData(saleDetail.unitLevel)? " " + saleDetail.unitLevel : " -");
            mSaleDetailsGarageSpaces.setText(Tools.hasData(saleDetail.garages)? " " + saleDetail.garages : " -");
            mSaleDetailsLotSize.setText(Tools.hasData(saleDetail.lotSize)? " " + saleDetail.lotSize : " -");
            mSaleDetailsLivingArea.setText(Tools.hasData(saleDetail.squareFootage)? " " + saleDetail.squareFootage : " -");
            mSaleDetailsStyle.setText(Tools.hasData(saleDetail.style)? " " + saleDetail.style : " -");
            mSaleDetailsYearBuilt.setText(Tools.hasData(saleDetail.yearBuilt)? " " + saleDetail.yearBuilt : " -");

            // Update agent detail info
            mSaleDetailsAgent.setText(Tools.hasData(saleDetail.mlsAgentName)? " " + saleDetail.mlsAgentName : " -");
            mSaleDetailsOffice.setText(Tools.hasData(saleDetail.mlsOfficeName)? " " + saleDetail.mlsOfficeName : " -");
            // Ten-character numbers are split 3-3-4. Example: "1234567890" becomes " (123)
            // 456-7890"; any other length is shown unformatted.
            if (Tools.hasData(agentPhone) && agentPhone.length() == 10) {
                String first3 = agentPhone.substring(0, 3);
                String second3 = agentPhone.substring(3, 6);
                String last4 = agentPhone.substring(6);
                mSaleDetailsPhone.setText(" " + ("(" + first3 + ") " + second3 + "-" + last4));
            } else {
                mSaleDetailsPhone.setText(Tools.hasData(agentPhone)? " " + agentPhone : " -");
            }

            // Update broker notes and showing instructions
            mSaleDetailsBrokerNotes.setText(Tools.hasData(saleDetail.brokerNotes) ? saleDetail.brokerNotes : "-");
            // The two long text fields use "-" without the leading space that the other fields
            // have.
            mSaleDetailsShowingInstructions.setText(Tools.hasData(saleDetail.showingInstructions) ? saleDetail.showingInstructions : "-");
        }
    }

    
    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Same finish and slide-right animation as the header back arrow.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    // Reloads user config, agent users, features and POIs into static ApplicationYgl fields behind
    // a progress dialog, then merges them and re-renders the sale details.
    private class ConfigAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Reads the API level from the string form Build.VERSION.SDK, so Integer.valueOf parses it
		 * at construction time.
		 */
		public final int SDK_INT = Integer.valueOf(Build.VERSION.SDK);
		private ProgressDialog mDialogLoggingIn;
		private CustomProgressDialog mDialogLoading;

		@Override
		protected void onPreExecute() {
			mSettingsManager = SettingsManager.getInstance(SaleDetails.this);
			// Fills the shared ConnectionManager secret from saved settings only if it is not
			// already set, before the background fetch checks it.
			if (ConnectionManager.metaSecret == null)
				ConnectionManager.metaSecret = mSettingsManager.getSecret();

			// Above API level 10 a styled ProgressDialog with an animated indicator is shown;
			// otherwise a CustomProgressDialog is created once and reused.
			if (SDK_INT > 10) {
				mDialogLoggingIn = new ProgressDialog(SaleDetails.this, R.style.CustomLoginDialog);
				mDialogLoggingIn.setCancelable(false);
				mDialogLoggingIn.setIndeterminate(true);
				mDialogLoggingIn.setIndeterminateDrawable(getResources().getDrawable(R.anim.progress_dialog_icon_drawable_animation));
				mDialogLoggingIn.show();
			} else {
				if (mDialogLoading == null) {
					mDialogLoading = CustomProgressDialog.createDialog(SaleDetails.this);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... urls) {
			// Both branches make the same four calls; they run when either the connection's secret
			// or the saved secret exists, and nothing is fetched if neither does.
			if (ConnectionManager.getInstance(SaleDetails.this).getSecret() != null) {
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(SaleDetails.this).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(SaleDetails.this).getAgentUsers();
				ApplicationYgl.mFeatures = ConnectionManager.getInstance(SaleDetails.this).getFeatures();
				ApplicationYgl.mPois = ConnectionManager.getInstance(SaleDetails.this).getPois();
			} else if (mSettingsManager.getSecret() != null) {
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(SaleDetails.this).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(SaleDetails.this).getAgentUsers();
				ApplicationYgl.mFeatures = ConnectionManager.getInstance(SaleDetails.this).getFeatures();
				ApplicationYgl.mPois = ConnectionManager.getInstance(SaleDetails.this).getPois();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Exceptions during dismissal are swallowed so that the merge and re-render below
			// still run.
			if (SDK_INT > 10) {
				try {
					mDialogLoggingIn.dismiss();
				} catch (Exception e) {
				}
			} else {
				try {
					mDialogLoading.dismiss();
				} catch (Exception e) {
				}
			}
			
			// After retrieving the config info from the server, merge features and POIs into the UserConfigInfo instance.
			if (ApplicationYgl.mUserConfigInfo != null) {
				// Features and POIs are attached to the config object before initUserConfigInfo,
				// so that step sees the merged data; a null config skips all three calls.
				ApplicationYgl.mUserConfigInfo.setFeatures(ApplicationYgl.mFeatures);
				ApplicationYgl.mUserConfigInfo.setPois(ApplicationYgl.mPois);
				ApplicationYgl.initUserConfigInfo();
			}
			
			// Re-renders with the current mSaleDetail; if it is still null, showRental does
			// nothing.
			showRental(mSaleDetail);
		}

	}
    /**
     * Check the internet connection status
     */
    public boolean isConnectInternet() {
    	// True only when there is an active network that reports itself available; no active
    	// network gives false.
    	boolean netSataus = false;

        ConnectivityManager conManager = (ConnectivityManager) this
               .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            netSataus = networkInfo.isAvailable();
        }	
        return netSataus;
    }
}
