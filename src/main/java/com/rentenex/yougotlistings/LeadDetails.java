/*
 * Shows one lead's contact data, status and rental and sale criteria cards, and lets the user call
 * the lead, open related rentals, edit the lead, and add, edit or delete cards. Each onResume
 * starts an AsyncOperation with this activity as its partner. onOperation fetches the lead into
 * mLeadExtend, using the int "id" intent extra and the stored user's id, and onOperationCompleted
 * hands the result to showLead, which rebuilds every field and card view. The card lists
 * mRentalCards and mSaleCards stay in the same order as the child views of their layouts, so the
 * delete tasks can remove a card by its list position. Card buttons find their card view by
 * walking four parents up and reading its index tag.
 */
package com.rentenex.yougotlistings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenex.yougotlistings.adapters.ScreenSlidePagerAdapter;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.data.LeadExtend;
import com.rentenex.yougotlistings.data.RentalCard;
import com.rentenex.yougotlistings.data.SaleCard;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomRentalCard;
import com.rentenex.yougotlistings.view.CustomSaleCard;
import com.rentenex.yougotlistings.view.TitlePageIndicator;
import com.rentenex.yougotlistings.view.internal.PageIndicator;

import java.util.ArrayList;

import org.richfaces.json.JSONException;

/**
 * Serves as the AsyncOperation partner: it supplies the context, a name string per operation, its
 * pause and destroy state, and the work and completion callbacks.
 */
public class LeadDetails extends FragmentActivity implements AsyncOperation.AsyncOperationPartner{
	/**
	 * Set from EditLead's result; true means the lead was reassigned, and this screen then closes.
	 */
	private boolean isChangeAgent;
	/**
	 * Operation ids passed to AsyncOperation and switched on in the callbacks; only
	 * OPERATION_GET_LEAD has any handling.
	 */
	private final int OPERATION_GET_LEAD = 1;
	private final int OPERATION_DELETE_CARD = 3;
	/**
	 * Result extra key read in onActivityResult; a result without this extra counts as true.
	 */
	public static final String EXTRA_STRING_SELECTED_AGENT = "EXTRA_STRING_SELECTED_AGENT";
	public TextView mLeadID,mLeadName,mLeadOwner,mLeadDetailsPhoneNumberText,mLeadDetailsEmailText,
		mLeadDetailsCities,
		mLeadDetailsStatus,mLeadDetailsSource,mLeadDetailsNotes,mLeadDetailsBeds,
		mLeadDetailsMoveIn,mLeadDetailsPOI,mLeadDetailsPets,mLeadDetailsRent;
	public Button mLeadDetailsPhoneNumber,mLeadDetailsEmail,mAddCard,mRelatedRental;
	LeadExtend mLeadExtend;
	public LinearLayout mLeadRentalCard,mLeadSaleCard;
	private SettingsManager mSettingsManager;
	/**
	 * Reported to AsyncOperation through isPaused and isDestroyed.
	 */
	private boolean mPaused, mDestroyed;
	/**
	 * mRawRentalCards holds cards in server order; mRentalCards is the display order and matches
	 * the child order of mLeadRentalCard.
	 */
	private ArrayList<RentalCard> mRawRentalCards,mRentalCards;
	private ArrayList<SaleCard> mSaleCards;
	/**
	 * Copied from deleteRentalCard's arguments so that the confirm button's listener can read them
	 * when it runs later.
	 */
	private int mCardId,mRentalCardTag;
	private User mUser;
	/**
	 * Parent rows of the add-card and related-rental buttons; showLead shows or hides whole rows
	 * through these.
	 */
	View addCriteria;
	View relateRentals;
    CustomHeadView mCustomHeadView;
	ScreenSlidePagerAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
    /**
     * Request code for EditLead, checked in onActivityResult. It equals OPERATION_GET_LEAD in
     * value, but the two are never compared with each other.
     */
    private static final int CALL_SELECT_LEADAGENT = 1;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lead_details);
		mSettingsManager = SettingsManager.getInstance(this);
		// Views must be bound before setHeadView, which uses mCustomHeadView.
		findViews();
		setHeadView();
	}
	
	private void findViews() {
		mLeadID = (TextView) findViewById(R.id.mLeadID);
		mLeadName = (TextView) findViewById(R.id.mLeadName);
		mLeadOwner = (TextView) findViewById(R.id.mLeadOwner);
		mLeadDetailsPhoneNumber = (Button) findViewById(R.id.mLeadDetailsPhoneNumber);
		mLeadDetailsEmail = (Button) findViewById(R.id.mLeadDetailsEmail);
		
		mAddCard = (Button) findViewById(R.id.mAddCard);
		mRelatedRental = (Button) findViewById(R.id.mRelatedRental);
		
		mLeadDetailsPhoneNumberText = (TextView) findViewById(R.id.mLeadDetailsPhoneNumberText);
		mLeadDetailsEmailText = (TextView) findViewById(R.id.mLeadDetailsEmailText);
		mLeadDetailsStatus = (TextView) findViewById(R.id.mLeadDetailsStatus);
		mLeadDetailsSource = (TextView) findViewById(R.id.mLeadDetailsSource);
		mLeadDetailsNotes = (TextView) findViewById(R.id.mLeadDetailsNotes);
		mCustomHeadView = (CustomHeadView)this.findViewById(R.id.customHeadView);
		
		mLeadDetailsPhoneNumber.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Places the call at once with the text in the number view; showLead hides this
				// button when the lead has no phone, so the "-" placeholder never reaches here by
				// a click.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ mLeadDetailsPhoneNumberText.getText().toString())));
			}
		});
		
		// Opens LeadDetailFragmentActivity on page 3 for this lead, or shows a toast while the
		// lead has not loaded.
		mLeadDetailsEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mLeadExtend != null) {
					Intent intent = new Intent(LeadDetails.this,
							LeadDetailFragmentActivity.class);
					// The id comes from the string extra "leadId", parsed to int; Integer.valueOf
					// throws if that extra is missing or not numeric.
					intent.putExtra("id", Integer.valueOf((getIntent().getStringExtra("leadId"))).intValue());
					intent.putExtra("page", 3);
					// If that activity is already in the task, the activities above it are cleared
					// instead of another copy being stacked.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Toast.makeText(LeadDetails.this, "Lead Detail Is Null",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mAddCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addNewCard();
			}
		});
		
		mRelatedRental.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchRelatedRental();
			}
		});
		
		mLeadRentalCard = (LinearLayout) findViewById(R.id.mLeadRentalCard);
		mLeadSaleCard = (LinearLayout) findViewById(R.id.mLeadSaleCard);
		// Parents are cached so that whole rows, not just the buttons, can be hidden.
		addCriteria = (View) mAddCard.getParent();
		relateRentals = (View)mRelatedRental.getParent();
		// The pager takes its pages from ScreenSlidePagerAdapter, and the title indicator follows
		// the pager with a triangle footer.
		mAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
		TitlePageIndicator indicator = (TitlePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
        mIndicator = indicator;
	}
	
    /**
     * Configures the header: back closes the screen with a right-slide animation, and the edit
     * icon opens EditLead.
     */
    private void setHeadView(){

    	mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
    	mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
    	mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
    	});
    	mCustomHeadView.mTitleImageView.setText("LEAD");
    	// The search field is hidden, but it is still wired to editLead in the same way as the
    	// edit icon.
    	mCustomHeadView.mSearchEditView.setVisibility(View.INVISIBLE);
    	mCustomHeadView.mSearchEditView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// An id of 0 means no lead id was passed, so editing is skipped.
				int id = getIntent().getIntExtra("id", 0);
				if (id != 0) {
					editLead(id);
				}
			}
    	});
    	mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
    	mCustomHeadView.mAddDeleteCameraView.setBackgroundResource(R.drawable.general_edit);
    	mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int id = getIntent().getIntExtra("id", 0);
				if (id != 0) {
					editLead(id);
				}
			}    		
    	});
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
		// A new AsyncOperation runs on every resume, so changes made in EditLead or EditCard show
		// on return. The flag passed is true only until a lead has loaded.
		AsyncOperation async = new AsyncOperation(this,
				OPERATION_GET_LEAD);
		async.start(mLeadExtend == null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Only OPERATION_GET_LEAD has a name; any other id yields null.
	 */
	public String getOperationName(int operationId) {
		String operation = null;
		switch (operationId) {
		case OPERATION_GET_LEAD:
			operation = this.getString(R.string.loading);
			break;
		}
		return operation;
	}
	
	public boolean isDestroyed() {
		return mDestroyed;
	}

	public boolean isPaused() {
		return mPaused;
	}

	public void onOperation(int operationId) {
		
		int id = this.getIntent().getIntExtra("id", 0);
		String idVal = "";

		switch (operationId) {
		case OPERATION_GET_LEAD:
			// Cleared first, so a missing id (0) or a failed fetch leaves mLeadExtend null for
			// onOperationCompleted.
			mLeadExtend = null;
			if (id != 0){
				Log.i("mLead", id+"");
				User u = mSettingsManager.getUser();
				// An empty string is sent as the user id when no user or user id is stored.
				idVal = (u != null && u.id != null)?u.id:"";
				mLeadExtend = ConnectionManager.getInstance(this).getLeadExtend(String.valueOf(id), idVal);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A null lead with status code 400 shows a no-permission dialog whose OK closes the screen.
	 * Any other null result shows nothing and leaves the earlier views as they were.
	 */
	public void onOperationCompleted(int operationId) {
		switch (operationId) {
		case OPERATION_GET_LEAD:
			if (mLeadExtend != null) {
				showLead(mLeadExtend);
			} else {
				if (ConnectionManager.getInstance(this).leadDetailStatusCode == 400) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("You do not have the permission to this lead.")
					       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   finish();
					        	   overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			break;
		}
	}
	
	/**
	 * Started for a result so that onActivityResult can close this screen after a reassign; the
	 * "caller" extra names this class.
	 */
	private void editLead(int id) {
		Intent intent = new Intent(LeadDetails.this, EditLead.class);
		intent.putExtra("id", id);
		intent.putExtra("caller", LeadDetails.class.getSimpleName());
		startActivityForResult(intent, CALL_SELECT_LEADAGENT);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if (requestCode == CALL_SELECT_LEADAGENT) {
			if (resultCode == RESULT_OK) {
				// getBooleanExtra defaults to true here, so RESULT_OK without the agent extra
				// still counts as a reassign.
				isChangeAgent = data.getBooleanExtra(EXTRA_STRING_SELECTED_AGENT,true);
				if (isChangeAgent) {
					Toast.makeText(LeadDetails.this,
							"Reassign Lead Successful", Toast.LENGTH_SHORT)
							.show();
					finish();
	    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the screen from the lead. The owner row shows only when another agent owns the
	 * lead, and contact rows show only when data exists. It then writes the status line and
	 * replaces the old rental and sale card views with new ones.
	 */
	private void showLead(LeadExtend lead) {
		if (lead != null) {
			if (!lead.agentId.equals(mSettingsManager.getUser().id)) {
				// The owner name is looked up in ApplicationYgl.mAgentUsersMap by agent id, with
				// "-" when the id is empty.
				mLeadOwner.setText((Tools.hasData(lead.agentId)?ApplicationYgl.mAgentUsersMap.get(lead.agentId):"-"));
				((View)mLeadOwner.getParent()).setVisibility(View.VISIBLE);
			} else {
				((View)mLeadOwner.getParent()).setVisibility(View.GONE);
			}
			mLeadID.setText("" + lead.id.intValue());
			// An empty last name is dropped, which leaves a trailing space after the first name.
			mLeadName.setText(lead.firstName + " " + (Tools.hasData(lead.lastName) ? lead.lastName : ""));
			mLeadDetailsPhoneNumberText.setText(Tools.hasData(lead.phone)?lead.phone:"-");
			mLeadDetailsEmailText.setText(Tools.hasData(lead.email)?lead.email:"-");
			mLeadDetailsPhoneNumber.setVisibility(Tools.hasData(lead.phone)?View.VISIBLE:View.GONE);
			((View)mLeadDetailsPhoneNumber.getParent()).setVisibility(Tools.hasData(lead.phone)?View.VISIBLE:View.GONE);
			mLeadDetailsEmail.setVisibility(Tools.hasData(lead.email)?View.VISIBLE:View.GONE);
			((View)mLeadDetailsEmail.getParent()).setVisibility(Tools.hasData(lead.email)?View.VISIBLE:View.GONE);
			// NEW is shown as it is. Any other status is built as the mapped status, then ":
			// reason", then ": comments"; for example, a status mapped to Deactivate, a reason
			// mapped to X and the comment "y" give "Deactivated: X: y".
			if ("NEW".equals(lead.status)) {
				mLeadDetailsStatus.setText(lead.status);
			} else {
				StringBuilder sb = new StringBuilder();
				if (lead.status != null) {
					// A mapped "Deactivate" is shown as "Deactivated".
					if ("Deactivate".equals(ApplicationYgl.leadStatusMap1.get(lead.status))) {
						sb.append("Deactivated");
					} else {
						sb.append(ApplicationYgl.leadStatusMap1.get(lead.status));
					}
				}
				// Each part is added only when its raw value is non-null, so a null status with a
				// reason makes the text start with ": ".
				if (lead.deactivateReason != null) {
					sb.append(": ").append(ApplicationYgl.leadInactiveReasonsMap1.get(lead.deactivateReason));
				}
				if (lead.deactivateComments != null) {
					sb.append(": ").append(lead.deactivateComments);
				}
				mLeadDetailsStatus.setText(sb.toString());
			}
			mLeadDetailsSource.setText(Tools.hasData(lead.source)?lead.source:"-");
			mLeadDetailsNotes.setText(Tools.hasData(lead.note)?lead.note:"-");
			// The related-rentals row shows only when the lead has at least one grouped listing.
			if (lead.groupListings == null) {
				relateRentals.setVisibility(View.GONE);
			} else {
				if (lead.groupListings.length() > 0) {
					relateRentals.setVisibility(View.VISIBLE);
				} else {
					relateRentals.setVisibility(View.GONE);
				}
			}
			// New lists are made on each load, and both layouts are emptied, so the lists and the
			// child views start index-aligned.
			mRawRentalCards = new ArrayList<RentalCard>();
			mRentalCards = new ArrayList<RentalCard>();
			mSaleCards = new ArrayList<SaleCard>();
			mRawRentalCards.clear();
			mRentalCards.clear();
			mSaleCards.clear();
			mLeadRentalCard.removeAllViews();
			mLeadSaleCard.removeAllViews();
			// A card whose JSON object cannot be read is logged and skipped, and the later cards
			// move up one place.
			for (int i=0;i<lead.rentalCards.length();i++){
				try {
					mRawRentalCards.add(new RentalCard(lead.rentalCards.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// the first card made by the agent goes on top, followed by all other cards
			for (int i = 0; i < mRawRentalCards.size(); i++) {
				if (mRawRentalCards.get(i).isByAgent) {
					mRentalCards.add(mRawRentalCards.get(i));
					break;
				}
			}			
			// Only non-agent cards are added here, so agent cards after the first are not shown.
			// For example, raw [client A, agent B, agent C] becomes [B, A].
			for (int i = 0; i < mRawRentalCards.size(); i++) {
				if (!mRawRentalCards.get(i).isByAgent) {
					mRentalCards.add(mRawRentalCards.get(i));
				}
			}
			
			// The add-criteria row is hidden once an agent card exists, and with the agent card
			// first the loop stops at index 0. An empty list leaves the row's visibility
			// unchanged.
			for (int i = 0; i < mRentalCards.size(); i++) {
				if (mRentalCards.get(i).isByAgent) {
					addCriteria.setVisibility(View.GONE);
					break;
				} else {
					addCriteria.setVisibility(View.VISIBLE);
				}
			}
			
			// Sale cards keep server order; unreadable ones are skipped in the same way as rental
			// cards.
			for (int i=0;i<lead.saleCards.length();i++){
				try {
					mSaleCards.add(new SaleCard (lead.saleCards.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (int i=0;i<mRentalCards.size();i++){
				RentalCard temp = mRentalCards.get(i);
				CustomRentalCard mRentalCard = new CustomRentalCard(this);
				((View) mRentalCard.mCardContent.mPropertyType.getParent()).setVisibility(View.GONE);
				// Beds is a comma list of codes: 0 becomes Studio and 1s to 3s become "N split".
				// For example, "0,2s,3" is shown as "Studio, 2 split, 3".
				String[] tempBeds = temp.beds.split(",");
				StringBuilder sb  = new StringBuilder();
				for (int j=0;j<tempBeds.length;j++){
					if (tempBeds[j].equals("0")) {
						tempBeds[j] = "Studio";
					}
					if (tempBeds[j].equals("1s")) {
						tempBeds[j] = "1 split";
					}
					if (tempBeds[j].equals("2s")) {
						tempBeds[j] = "2 split";
					}
					if (tempBeds[j].equals("3s")) {
						tempBeds[j] = "3 split";
					}
				}
				// Appends all but the last part with a ", " after each, then the last part alone,
				// so no separator trails.
				for ( int j=0;j<(tempBeds.length-1);j++ )
				{		        	
					sb.append(tempBeds[j]);
					sb.append(", ");
			    }
				sb.append(tempBeds[tempBeds.length-1]);
				
				mRentalCard.mCardContent.mBeds.setText(sb.toString());
				
				mRentalCard.mCardContent.mCities.setText(Tools.extraCities(temp.cityNeighborhoods));
				// Commas in the POI get a following space for display; a missing price shows "-"
				// and a missing date shows "N/A".
				mRentalCard.mCardContent.mPOI.setText(Tools.hasData(temp.poi)?temp.poi.replace(",", ", "):"-");
				mRentalCard.mCardContent.mFromPrice.setText(temp.rentMin!=null?Tools.formatDollars(temp.rentMin):"-");
				mRentalCard.mCardContent.mToPrice.setText(temp.rentMax!=null?Tools.formatDollars(temp.rentMax):"-");
				mRentalCard.mCardContent.mFromDate.setText(Tools.hasData(temp.moveFromDate)?temp.moveFromDate:"N/A");
				mRentalCard.mCardContent.mToDate.setText(Tools.hasData(temp.moveToDate)?temp.moveToDate:"N/A");
				// Only agent cards get edit and delete buttons; other cards show the row holding
				// mFromPropertyScult instead.
				if (temp.isByAgent) {
					((View) mRentalCard.mCardContent.mFromPropertyScult.getParent())
							.setVisibility(View.GONE);
					((View) mRentalCard.mCardContent.mDeleteCard.getParent())
							.setVisibility(View.VISIBLE);
					// the card view carries its list index, the buttons carry the card id
					mRentalCard.setTag(i);
					mRentalCard.mCardContent.mDeleteCard.setTag(temp.id);
					mRentalCard.mCardContent.mEditCard.setTag(temp.id);
					mRentalCard.mCardContent.mEditCard
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int cardId = (Integer) v.getTag();
									// The card view is four parents above the button. Its tag is
									// the card's index in mRentalCards, which editCard uses to
									// pick the card.
									int rentalCardTag = (Integer) ((View) v
											.getParent().getParent()
											.getParent().getParent()).getTag();
									editCard(cardId, rentalCardTag);
								}
							});
					mRentalCard.mCardContent.mDeleteCard
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int cardId = (Integer) v.getTag();
									int rentalCardTag = (Integer) ((View) v
											.getParent().getParent()
											.getParent().getParent()).getTag();
									deleteRentalCard(cardId, rentalCardTag);
								}
							});
				} else {
					((View) mRentalCard.mCardContent.mDeleteCard.getParent())
							.setVisibility(View.GONE);
					((View) mRentalCard.mCardContent.mFromPropertyScult.getParent())
							.setVisibility(View.VISIBLE);
				}
				
				// Views are added in list order, so child index i matches mRentalCards index i.
				mLeadRentalCard.addView(mRentalCard);
			}
			
			for (int i=0;i<mSaleCards.size();i++){
				SaleCard temp = mSaleCards.get(i);
				CustomSaleCard mSaleCard = new CustomSaleCard(this);
				// Sale cards show the property type, hide the POI and date rows, and use price
				// bounds rather than rent bounds.
				mSaleCard.mCardContent.mPropertyType.setText(Tools.hasData(temp.propertyType)?temp.propertyType:"-");
				String[] tempBeds = temp.beds.split(",");
				StringBuilder sb  = new StringBuilder();
				for (int j=0;j<tempBeds.length;j++){
					if (tempBeds[j].equals("0")) {
						tempBeds[j] = "Studio";
					}
					if (tempBeds[j].equals("1s")) {
						tempBeds[j] = "1 split";
					}
					if (tempBeds[j].equals("2s")) {
						tempBeds[j] = "2 split";
					}
					if (tempBeds[j].equals("3s")) {
						tempBeds[j] = "3 split";
					}
				}
				for ( int j=0;j<(tempBeds.length-1);j++ )
				{		        	
					sb.append(tempBeds[j]);
					sb.append(", ");
			    }
				sb.append(tempBeds[tempBeds.length-1]);
				mSaleCard.mCardContent.mBeds.setText(sb.toString());
				mSaleCard.mCardContent.mCities.setText(Tools.extraCities(temp.cityNeighborhoods));
				((View) mSaleCard.mCardContent.mPOI.getParent()).setVisibility(View.GONE);
				mSaleCard.mCardContent.mFromPrice.setText(temp.priceMin!=null?Tools.formatDollars(temp.priceMin):"-");
				mSaleCard.mCardContent.mToPrice.setText(temp.priceMax!=null?Tools.formatDollars(temp.priceMax):"-");
				((View) mSaleCard.mCardContent.mFromDate.getParent().getParent()).setVisibility(View.GONE);
				if (temp.isByAgent) {
					((View) mSaleCard.mCardContent.mFromPropertyScult.getParent())
							.setVisibility(View.GONE);
					((View) mSaleCard.mCardContent.mDeleteCard.getParent())
							.setVisibility(View.VISIBLE);
					// EditCard edits rental criteria only, so a sale card offers delete alone.
					mSaleCard.mCardContent.mEditCard.setVisibility(View.GONE);
					// Tagged the same way as rental cards: the view gets its index in mSaleCards,
					// and the buttons get the card id.
					mSaleCard.setTag(i);
					mSaleCard.mCardContent.mDeleteCard.setTag(temp.id);
					mSaleCard.mCardContent.mEditCard.setTag(temp.id);
					mSaleCard.mCardContent.mEditCard
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int cardId = (Integer) v.getTag();
									int saleCardTag = (Integer) ((View) v
											.getParent().getParent()
											.getParent().getParent()).getTag();
									editCard(cardId, saleCardTag);
								}
							});
					mSaleCard.mCardContent.mDeleteCard
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int cardId = (Integer) v.getTag();
									int saleCardTag = (Integer) ((View) v
											.getParent().getParent()
											.getParent().getParent()).getTag();
									deleteSaleCard(cardId, saleCardTag);
								}
							});
				} else {
					((View) mSaleCard.mCardContent.mDeleteCard.getParent())
							.setVisibility(View.GONE);
					((View) mSaleCard.mCardContent.mFromPropertyScult.getParent())
							.setVisibility(View.VISIBLE);
				}
				// Added in mSaleCards order, which keeps child index and list index equal for
				// deletion.
				mLeadSaleCard.addView(mSaleCard);
			}
		}
	}
	
	/**
	 * Opens EditCard with no card and no cardId extra, unlike editCard; the lead id is passed only
	 * when it is non-zero.
	 */
	private void addNewCard() {
		int id = this.getIntent().getIntExtra("id", 0);
		Intent intent = new Intent(LeadDetails.this, EditCard.class);
		if (id != 0) {
			intent.putExtra("id", id);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Turns the grouped listing ids into strings and opens Rentals with "search" false. Nothing
	 * happens before the lead loads or when the list is empty. An entry that cannot be read stays
	 * null in the array.
	 */
	private void searchRelatedRental() {
		if (mLeadExtend != null) {
			String[] ids = new String[mLeadExtend.groupListings.length()];
			if (mLeadExtend.groupListings.length() > 0) {
				for (int i = 0; i < mLeadExtend.groupListings.length(); i++) {
					try {
						ids[i] = String.valueOf((Integer) mLeadExtend.groupListings
								.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(LeadDetails.this, Rentals.class);
				intent.putExtra("search", false);
				intent.putExtra("ids", ids);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	/**
	 * Deletes one rental card in the background, then removes its view and its list entry in
	 * onPostExecute.
	 */
	private class DeleteRentalCardAsyncTask extends AsyncTask<String, Void, Void> {
		
		String cardId;
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// Kept for onPostExecute, which does not receive the params.
			this.cardId = params[0];
			ConnectionManager.getInstance(LeadDetails.this).deleteCard(params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The position is found by card id, not by the view tag. The same index is used for
			// both the view and the list because they were built in the same order. If no card
			// matches, nothing is removed.
			int delNum = -1;
			for (int i=0;i<mRentalCards.size();i++){
				RentalCard temp = mRentalCards.get(i);
				if (cardId.equals(String.valueOf(temp.id))) {
					delNum = i;
					break;
				}
			}
			if (delNum != -1) {
				mLeadRentalCard.removeViewAt(delNum);
				mRentalCards.remove(delNum);
			}
			// After a removal the add-criteria row shows again when no agent card is left. For
			// example, deleting the agent card from [agent, client] leaves [client], and the row
			// is shown.
			if (mRentalCards.size() > 0) {
				for (int i = 0; i < mRentalCards.size(); i++) {
					if (mRentalCards.get(i).isByAgent) {
						addCriteria.setVisibility(View.GONE);
						break;
					} else {
						addCriteria.setVisibility(View.VISIBLE);
					}
				}
			} else {
				addCriteria.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Sale version of the rental delete task; it does not change the add-criteria row.
	 */
	private class DeleteSaleCardAsyncTask extends AsyncTask<String, Void, Void> {
		
		String cardId;
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(String... params) {
			this.cardId = params[0];
			ConnectionManager.getInstance(LeadDetails.this).deleteCard(params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Removes the view and the entry at the first index whose id matches, or nothing if
			// none does.
			int delNum = -1;
			for (int i=0;i<mSaleCards.size();i++){
				SaleCard temp = mSaleCards.get(i);
				if (cardId.equals(String.valueOf(temp.id))) {
					delNum = i;
					break;
				}
			}
			if (delNum != -1) {
				mLeadSaleCard.removeViewAt(delNum);
				mSaleCards.remove(delNum);
			}
		}
	}
	
	/**
	 * Asks for confirmation first, and only Yes starts the delete; the Yes listener reads the card
	 * id, user and tag from fields.
	 */
	public void deleteRentalCard(final int cardId,final int rentalCardTag){

		User u = mSettingsManager.getUser();
		mCardId = cardId;
		mUser = u;
		mRentalCardTag = rentalCardTag;
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		// 设置对话框参数
				.setMessage("Delete this Criteria?")
				.setNegativeButton("No",// 设置“否”按钮
						new DialogInterface.OnClickListener() {
							// No only dismisses the dialog.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton("Yes",// 设置“是”按钮
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Passes the card id, the user id (empty when unknown) and the
								// view index.
								new DeleteRentalCardAsyncTask()
										.execute(
												String.valueOf(mCardId),
												(mUser != null && mUser.id != null) ? mUser.id
														: "",
												String.valueOf(mRentalCardTag));
							}
						}).create();// 创建
		// 对话框显示
		alertDialog.show();
	}
	
	/**
	 * Starts the sale delete at once, with the same three arguments as the rental delete.
	 */
	public void deleteSaleCard(final int cardId,final int rentalCardTag){

		User u = mSettingsManager.getUser();
		new DeleteSaleCardAsyncTask().execute(String.valueOf(cardId),
				(u != null && u.id != null) ? u.id : "",String.valueOf(rentalCardTag));
	}
	
	/**
	 * Puts the rental card at list index rentalCardTag into a serializable "rentalCard" extra,
	 * along with cardId and the lead id when it is non-zero.
	 */
	public void editCard(int cardId,int rentalCardTag){
    	Bundle mbundle = new Bundle(); 
		mbundle.putSerializable("rentalCard", mRentalCards.get(rentalCardTag));
		int id = this.getIntent().getIntExtra("id", 0);
		Intent intent = new Intent(LeadDetails.this, EditCard.class);
		if (id != 0) {
			intent.putExtra("id", id);
		}
		intent.putExtra("cardId", cardId);
		intent.putExtras(mbundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	public void onBackPressed() {
		// Closes with the same right-slide animation as the header's back button.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
