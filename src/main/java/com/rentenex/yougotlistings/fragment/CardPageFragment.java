/*
 * Shows one lead's rental and sale criteria cards as a ViewPager page and lets the agent add, edit
 * or delete them. create packs the page number, lead id and serialized lead into the arguments,
 * onCreate unpacks them, and onCreateView wires the buttons and calls showLeadDetail, which builds
 * one card view per displayed criteria entry. Deleting a card calls ConnectionManager.deleteCard
 * through an AsyncTask, then removes the matching list entry and the view at the same index. After
 * a rental delete, updateCards reloads the lead through AsyncOperation, and onOperationCompleted
 * redraws the page. The card lists and the children of the two card containers must stay in the
 * same order, because views are removed by list index.
 */
package com.rentenex.yougotlistings.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rentenex.yougotlistings.EditCard;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.Rentals;
import com.rentenex.yougotlistings.data.LeadExtend;
import com.rentenex.yougotlistings.data.RentalCard;
import com.rentenex.yougotlistings.data.SaleCard;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomRentalCard;
import com.rentenex.yougotlistings.view.CustomSaleCard;

import java.util.ArrayList;

import org.richfaces.json.JSONException;

/**
 * A page for the ViewPager in Leads view
 * 
 */
public class CardPageFragment extends Fragment implements AsyncOperation.AsyncOperationPartner {
	private static final String TAG = "CardPageFragment";

	/**
	 * Argument keys written by create and read back in onCreate; changing one side alone leaves
	 * the other reading defaults.
	 */
	public static final String ARG_PAGE = "page";
	public static final String LEAD_ID = "leadId";
	public static final String LEAD = "lead";

	/**
	 * Operation id given to AsyncOperation in updateCards, and the one case that getOperationName
	 * and onOperation handle.
	 */
	private final static int REFRESH_LEADDETAIL = 1;

	private int mPageNumber;
	private boolean mPaused;
	private boolean mDestroyed;

	/**
	 * mCardId, mRentalCardTag and mUser hold a pending rental delete between deleteRentalCard and
	 * the dialog's Yes handler.
	 */
	private int mLeadId, mCardId, mRentalCardTag;
	private LeadExtend mLeadExtend;
	/**
	 * Static, so it is shared by every instance; each call to create replaces it for all pages.
	 */
	private static Handler mHandler;

	public LinearLayout mLeadRentalCard;
	public LinearLayout mLeadSaleCard;

	private SettingsManager mSettingsManager;
	
	public Button mRelatedRental, mAddCard;
	
	/**
	 * mRawRentalCards holds every parsed rental card, while mRentalCards holds the displayed
	 * subset in display order, so index i is also child i of mLeadRentalCard.
	 */
	private ArrayList<RentalCard> mRawRentalCards, mRentalCards;
	private ArrayList<SaleCard> mSaleCards;
	private User mUser;

	/**
	 * Parent containers of the two buttons; the whole row is shown or hidden, not just the button.
	 */
	View mRecommendedRentals, addCriteria;

	private final int OPERATION_GET_LEAD = 1;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the
	 * given page number.
	 */
	public static CardPageFragment create(int pageNumber, int leadId,
			LeadExtend mLead, Handler handler) {
		CardPageFragment fragment;
		// Set before the fragment exists because the field is static rather than an argument.
		mHandler = handler;
		// mLead must be non-null here, since its rentalCards length is read before anything else.
		Log.i(TAG, "mLead rentalCards.length" + mLead.rentalCards.length());

		fragment = new CardPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		args.putInt(LEAD_ID, leadId);
		args.putSerializable(LEAD, mLead);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * The empty constructor lets the framework re-create the fragment, which then gets its state
	 * back from the arguments bundle only.
	 */
	public CardPageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is only filled when the fragment was built through create.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mLeadId = getArguments().getInt(LEAD_ID);

		mLeadExtend = null;
		mLeadExtend = (LeadExtend) getArguments().getSerializable(LEAD);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.card_slide_page, container, false);
		mSettingsManager = SettingsManager.getInstance(getActivity());
		// The font is loaded from assets on every view creation and applied to both buttons below.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLight.ttf");
		Log.i(TAG, "onCreateView rentalCards.length" + (mLeadExtend != null ? mLeadExtend.rentalCards.length() : 0));

		mLeadRentalCard = (LinearLayout) rootView.findViewById(R.id.mLeadRentalCard);
		mLeadSaleCard = (LinearLayout) rootView.findViewById(R.id.mLeadSaleCard);
		
		mRelatedRental = (Button)rootView.findViewById(R.id.mRelatedRental);
		mAddCard = (Button)rootView.findViewById(R.id.mAddCard);

		mAddCard.setTypeface(face);
		// The add-criteria row is kept so showLeadDetail and the delete task can hide it when an
		// agent card exists.
		addCriteria = (View) mAddCard.getParent();
		mAddCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addNewCard();
			}
		});
		
		mRecommendedRentals = (View) mRelatedRental.getParent();
		
		// The related-rentals row appears only when the lead has at least one group listing,
		// matching the check searchRelatedRental makes before opening Rentals.
		if(mLeadExtend != null){
			if(mLeadExtend.groupListings != null && mLeadExtend.groupListings.length() > 0){
				mRecommendedRentals.setVisibility(View.VISIBLE);
			}else{
				mRecommendedRentals.setVisibility(View.GONE);
			}
		}else{
			mRecommendedRentals.setVisibility(View.GONE);
		}

		mRelatedRental.setTypeface(face);
		mRelatedRental.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchRelatedRental();
			}
		});

		Log.i(TAG, "onCreateView");
		showLeadDetail(mLeadExtend);
		return rootView;
	}

	/**
	 * Opens the rentals listed in the lead's group listings
	 */
	private void searchRelatedRental() {
		if(mLeadExtend != null){
			if(mLeadExtend.groupListings != null && mLeadExtend.groupListings.length() > 0){
				// One slot per group listing; a slot whose entry throws JSONException stays null
				// and is still passed on.
				String ids[] = new String[mLeadExtend.groupListings.length()];
				for(int i = 0;i < mLeadExtend.groupListings.length();i++){
					try {
						// Each entry is read as an Integer and converted to its decimal text, e.g.
						// 42 becomes "42".
						ids[i] = String.valueOf((Integer)mLeadExtend.groupListings.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// search=false together with the ids array tells Rentals to show exactly these
				// listings.
				Intent mRentals = new Intent(getActivity(), Rentals.class);
				mRentals.putExtra("search", false);
				mRentals.putExtra("ids", ids);
				startActivity(mRentals);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
		
	}

	private void addNewCard() {
		Intent mEditCard = new Intent(getActivity(), EditCard.class);
		// A zero lead id is treated as no lead, so the id extra is left out.
		if (mLeadId != 0)
			mEditCard.putExtra("id", mLeadId);

		startActivity(mEditCard);
		getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	/**
	 * Rebuilds both card lists and container views from the given lead; on null it returns without
	 * touching the current views, so a failed reload keeps the old cards.
	 */
	private void showLeadDetail(LeadExtend lead) {
		Log.i(TAG, "rentalCards.length" + (lead != null ? lead.rentalCards.length() : 0));
		if(lead != null){
			mRawRentalCards = new ArrayList<RentalCard>();
			mRentalCards = new ArrayList<RentalCard>();
			mSaleCards = new ArrayList<SaleCard>();
			
			mRawRentalCards.clear();
			mRentalCards.clear();
			mSaleCards.clear();
			// The containers are emptied first because this method runs again after each refresh,
			// and old cards would otherwise stay on screen.
			mLeadRentalCard.removeAllViews();
			mLeadSaleCard.removeAllViews();
			
			for (int i = 0; i < lead.rentalCards.length(); i++) {
				try {
					mRawRentalCards.add(new RentalCard(
							lead.rentalCards.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	
			// Only the first agent-made card is kept, and it is placed first; e.g. raw [A agent, B
			// user, C agent] yields [A, B], so C is never shown.
			for (int i = 0; i < mRawRentalCards.size(); i++) {
				if (mRawRentalCards.get(i).isByAgent == true) {
					mRentalCards.add(mRawRentalCards.get(i));
					break;
				}
			}
	
			// Every card not made by the agent follows, keeping its original order.
			for (int i = 0; i < mRawRentalCards.size(); i++) {
				if (mRawRentalCards.get(i).isByAgent == false) {
					mRentalCards.add(mRawRentalCards.get(i));
				}
			}
	
			// Because any agent card sits at index 0, this hides the add row when one exists and
			// shows it otherwise; with no rental cards the visibility is left as it was.
			for (int i = 0; i < mRentalCards.size(); i++) {
				if (mRentalCards.get(i).isByAgent == true) {
					addCriteria.setVisibility(View.GONE);
					break;
				} else {
					addCriteria.setVisibility(View.VISIBLE);
				}
			}
	
			// Sale cards are optional on the lead and are shown in their original order with no
			// filtering.
			if (lead.saleCards != null) {
				for (int i = 0; i < lead.saleCards.length(); i++) {
					try {
						mSaleCards.add(new SaleCard(
								lead.saleCards.getJSONObject(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
	
			for (int i = 0; i < mRentalCards.size(); i++) {
				final RentalCard temp = mRentalCards.get(i);
				CustomRentalCard mRentalCard = new CustomRentalCard(getActivity());
				((View) mRentalCard.mCardContent.mPropertyType
						.getParent()).setVisibility(View.GONE);
	
				// Bed codes arrive comma-separated; "0" becomes Studio and "1s"/"2s"/"3s" become
				// "N split", so "0,1s,2" is shown as "Studio, 1 split, 2".
				String[] tempBeds = temp.beds.split(",");
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < tempBeds.length; j++) {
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
	
				// Joins all but the last item with ", " and then appends the last, so no separator
				// trails; an empty beds string gives one empty item and an empty label.
				for (int j = 0; j < tempBeds.length - 1; j++) {
					sb.append(tempBeds[j]);
					sb.append(", ");
				}
				// The last element is appended separately so the joined text has no trailing
				// separator.
				sb.append(tempBeds[tempBeds.length - 1]);
	
				mRentalCard.mCardContent.mBeds.setText(sb.toString());
				mRentalCard.mCardContent.mCities.setText(Tools
						.extraCities(temp.cityNeighborhoods));
				mRentalCard.mCardContent.mPOI
						.setText(Tools.hasData(temp.poi) ? temp.poi.replace(
								"," , ", ") : "-");
				mRentalCard.mCardContent.mFromPrice
						.setText(temp.rentMin != null ? Tools
								.formatDollars(temp.rentMin) : "-");
				mRentalCard.mCardContent.mToPrice
						.setText(temp.rentMax != null ? Tools
								.formatDollars(temp.rentMax) : "-");
				mRentalCard.mCardContent.mFromDate.setText(Tools
						.hasData(temp.moveFromDate) ? temp.moveFromDate : "N/A");
				mRentalCard.mCardContent.mToDate
						.setText(Tools.hasData(temp.moveToDate) ? temp.moveToDate
								: "N/A");
	
				if (temp.isByAgent) {
					((View) mRentalCard.mCardContent.mFromPropertyScult
							.getParent()).setVisibility(View.GONE);
					((View) mRentalCard.mCardContent.mDeleteCard
							.getParent()).setVisibility(View.VISIBLE);
					// The view tag is the card's index in mRentalCards, while the buttons carry
					// the server card id; click handlers need both.
					mRentalCard.setTag(i);
					mRentalCard.mCardContent.mDeleteCard.setTag(temp.id);
					mRentalCard.mCardContent.mEditCard.setTag(temp.id);
					mRentalCard.mCardContent.mEditCard
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int id = (Integer) v.getTag();
									// Climbs four parents from the button to reach the card view
									// and its index tag, so this depends on that exact nesting in
									// the card layout.
									int rentalCardTag = (Integer) ((View) v
											.getParent().getParent()
											.getParent().getParent()).getTag();
									editCard(id, rentalCardTag);
								}
							});
	
					mRentalCard.mCardContent.mDeleteCard
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int id = (Integer) v.getTag();
									int rentalCardTag = (Integer) ((View) v
											.getParent().getParent()
											.getParent().getParent()).getTag();
									deleteRentalCard(id, rentalCardTag);
								}
							});
	
				} else {
					((View) mRentalCard.mCardContent.mDeleteCard
							.getParent()).setVisibility(View.GONE);
					((View) mRentalCard.mCardContent.mFromPropertyScult
							.getParent()).setVisibility(View.VISIBLE);
				}
				// Views are added in mRentalCards order, which is what lets the delete task remove
				// by the same index.
				mLeadRentalCard.addView(mRentalCard);
			}
	
			Log.i("SaleCard", " " + mSaleCards.size());
			for (int i = 0; i < mSaleCards.size(); i++) {
				final SaleCard temp = mSaleCards.get(i);
				CustomSaleCard mSaleCard = new CustomSaleCard(getActivity());
				Log.i("SaleCard", " " + mSaleCards.size());
				// Sale cards show the property type row that rental cards hide, and hide the POI
				// and date rows instead.
				mSaleCard.mCardContent.mPropertyType.setVisibility(View.VISIBLE);
				mSaleCard.mCardContent.mPropertyType
						.setText(Tools.hasData(temp.propertyType) ? temp.propertyType
								: "-");
				Log.i("SaleCard", " " + temp.propertyType);
	
				// Same bed-code mapping and ", " joining as for rental cards.
				String[] tempBeds = temp.beds.split(",");
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < tempBeds.length; j++) {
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
				for (int j = 0; j < tempBeds.length - 1; j++) {
					sb.append(tempBeds[j]);
					sb.append(", ");
				}
				sb.append(tempBeds[tempBeds.length - 1]);
	
				mSaleCard.mCardContent.mBeds.setText(sb.toString());
				mSaleCard.mCardContent.mCities.setText(Tools
						.extraCities(temp.cityNeighborhoods));
				((View) mSaleCard.mCardContent.mPOI.getParent()).setVisibility(View.GONE);
				// Sale prices come from priceMin and priceMax instead of the rent range, with "-"
				// when absent.
				mSaleCard.mCardContent.mFromPrice
						.setText(temp.priceMin != null ? Tools
								.formatDollars(temp.priceMin) : "-");
				mSaleCard.mCardContent.mToPrice
						.setText(temp.priceMax != null ? Tools
								.formatDollars(temp.priceMax) : "-");
				((View) mSaleCard.mCardContent.mFromDate.getParent()).setVisibility(View.GONE);
	
				if (temp.isByAgent) {
					((View) mSaleCard.mCardContent.mFromPropertyScult
							.getParent()).setVisibility(View.GONE);
					((View) mSaleCard.mCardContent.mDeleteCard
							.getParent()).setVisibility(View.VISIBLE);
					// EditCard edits rental criteria only, so a sale card offers delete alone.
					mSaleCard.mCardContent.mEditCard.setVisibility(View.GONE);
					// Tags mirror the rental card scheme: view tag is the index in mSaleCards,
					// button tags are the card id.
					mSaleCard.setTag(i);
					mSaleCard.mCardContent.mDeleteCard.setTag(temp.id);
					mSaleCard.mCardContent.mEditCard.setTag(temp.id);
					mSaleCard.mCardContent.mEditCard
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int id = (Integer) v.getTag();
									int saleCardTag = (Integer) ((View) v
											.getParent().getParent()
											.getParent().getParent()).getTag();
									editCard(id, saleCardTag);
								}
							});
					mSaleCard.mCardContent.mDeleteCard
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int id = (Integer) v.getTag();
									int saleCardTag = (Integer) ((View) v
											.getParent().getParent()
											.getParent().getParent()).getTag();
									deleteSaleCard(id, saleCardTag);
								}
							});
				} else {
					((View) mSaleCard.mCardContent.mDeleteCard
							.getParent()).setVisibility(View.GONE);
					((View) mSaleCard.mCardContent.mFromPropertyScult
							.getParent()).setVisibility(View.VISIBLE);
				}
				mLeadSaleCard.addView(mSaleCard);
			}
		}
	}

	public void deleteRentalCard(int id, int rentalCardTag) {
		// The values are stored in fields because the dialog's Yes handler runs later and reads
		// them from there.
		final User u = mSettingsManager.getUser();
		this.mCardId = id;
		this.mUser = u;
		this.mRentalCardTag = rentalCardTag;

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setMessage("Delete this Criteria?")
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Arguments are card id, user id (empty text when no user or id) and the
						// card's list index.
						new DeleteRentalCardAsyncTask()
								.execute(String.valueOf(mCardId),
										(mUser != null && mUser.id != null) ? mUser.id
												: "",
										String.valueOf(mRentalCardTag));
					}
				}).create();

		alertDialog.show();
	}

	/*
	 * Updates the Lead cards and sale cards
	 */
	private void updateCards() {
		// The REFRESH_LEADDETAIL id is what onOperation and onOperationCompleted switch on to
		// reload and redraw the lead.
		AsyncOperation async = new AsyncOperation(this, REFRESH_LEADDETAIL);
		async.start(mLeadExtend == null);
	}

	public void editCard(int id, int temp) {
		Bundle mbundle = new Bundle();
		// temp is an index into mRentalCards; that card is passed whole so EditCard can show its
		// current values alongside its cardId.
		mbundle.putSerializable("rentalCard", mRentalCards.get(temp));

		Intent mEditCard = new Intent(getActivity(), EditCard.class);
		if (mLeadId != 0) {
			mEditCard.putExtra("id", mLeadId);
		}
		mEditCard.putExtra("cardId", id);
		mEditCard.putExtras(mbundle);
		startActivity(mEditCard);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public void deleteSaleCard(int id, int temp) {
		final User u = mSettingsManager.getUser();
		// Unlike rental cards, sale cards are deleted at once with no confirmation dialog.
		new DeleteSaleCardAsyncTask().execute(String.valueOf(id), (u != null
				&& u.id != null ? u.id : ""), String.valueOf(temp));
	}

	private class DeleteRentalCardAsyncTask extends
			AsyncTask<String, Void, Void> {
		String id;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			id = params[0];
			// The server delete takes the card id and user id; the index argument is not used here
			// because onPostExecute finds the card by id.
			ConnectionManager.getInstance(getActivity()).deleteCard(params[0],
					params[1]);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			int delNum = -1;

			// The card is found by id rather than by the tag, so an earlier removal that shifted
			// indexes does not pick the wrong card.
			for (int i = 0; i < mRentalCards.size(); i++) {
				RentalCard t = mRentalCards.get(i);
				if (id.equals(String.valueOf(t.id))) {
					delNum = i;
					break;
				}
			}

			if (delNum != -1) {
				// Child index and list index match because showLeadDetail added one view per list
				// entry in order.
				mLeadRentalCard.removeViewAt(delNum);
				mRentalCards.remove(delNum);
			}
			
			// Same rule as in showLeadDetail: hide the add row if an agent card remains, and show
			// it when no rental cards are left.
			if(mRentalCards.size() > 0){
				for (int i = 0; i < mRentalCards.size(); i++) {
					if (mRentalCards.get(i).isByAgent) {
						addCriteria.setVisibility(View.GONE);
						break;
					} else {
						addCriteria.setVisibility(View.VISIBLE);
					}
				}
			}else{
				addCriteria.setVisibility(View.VISIBLE);
			}

			// Reloads the lead from the server so the page reflects the deletion; a sale delete
			// does not reload.
			updateCards();
		}
	}

	private class DeleteSaleCardAsyncTask extends
			AsyncTask<String, Void, Void> {
		String id;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			id = params[0];
			ConnectionManager.getInstance(getActivity()).deleteCard(params[0],
					params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			int delNum = -1;

			// Same id lookup as the rental task, against mSaleCards and the sale container.
			for (int i = 0; i < mSaleCards.size(); i++) {
				SaleCard t = mSaleCards.get(i);
				if (id.equals(String.valueOf(t.id))) {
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

	public int getPageNumber() {
		return mPageNumber;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public String getOperationName(int id) {
		// Ids other than REFRESH_LEADDETAIL get a null name.
		String operationName = null;

		switch (id) {
		case REFRESH_LEADDETAIL:
			operationName = getString(R.string.loading);
			break;
		}

		return operationName;
	}

	@Override
	public boolean isDestroyed() {
		// Flags set in onPause and onDestroy, reported to AsyncOperation through these partner
		// methods.
		return mDestroyed;
	}

	@Override
	public boolean isPaused() {
		return mPaused;
	}

	@Override
	public void onOperation(int id) {
		final User u = mSettingsManager.getUser();

		switch (id) {
		case REFRESH_LEADDETAIL:
			// Cleared first so that with a zero lead id the result is null and showLeadDetail
			// leaves the page untouched.
			mLeadExtend = null;
			// Fetches the full lead with the logged-in user's id, or an empty id when there is no
			// user.
			if (mLeadId != 0)
				mLeadExtend = ConnectionManager
						.getInstance(getActivity()).getLeadExtend(
								String.valueOf(mLeadId),
								(u != null && u.id != null) ? u.id : "");
			break;
		default:
		}
	}

	@Override
	public void onOperationCompleted(int id) {
		// Redraws both card lists from the freshly fetched lead, or leaves them when the fetch
		// gave null.
		showLeadDetail(mLeadExtend);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Once set, isPaused reports true, as nothing here sets it back.
		mPaused = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mDestroyed = true;
	}
}
