/*
 * Binds AgencyFeed items to rows of the agency feed list, using PushedDynamicListAdapter's
 * inflater, layout and data list. A row's text depends on the feed type: landlord rows read a
 * landlord map, while rental and building photo rows read rental and building maps, each keyed by
 * an id on the feed. Two more maps hold one value each under a fixed key: the load time used for
 * relative ages, and a count of new rows that get a reminder animation. The adapter keeps the
 * caller's map instances, so filling them and refreshing the list changes what getView shows next.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.data.AgencyFeed;
import com.rentenex.yougotlistings.data.AgencyLandlord;
import com.rentenex.yougotlistings.data.AgencyRental;
import com.rentenex.yougotlistings.data.AgencyRentalBuildings;
import com.rentenex.yougotlistings.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgencyFeedsAdapter extends PushedDynamicListAdapter {

	private HashMap<String, AgencyLandlord> agencyLandlord;
	private HashMap<String, AgencyRental> agencyRental;
	private HashMap<String, String> loadingTime;
	private HashMap<String, AgencyRentalBuildings> agencyRentalBuildings;
    HashMap<String, Integer> refreshNum;
	
	public AgencyFeedsAdapter(
			Context context, List<?> data,
			HashMap<String, AgencyLandlord> agencyLandlord,
			HashMap<String, AgencyRental> agencyRental,
			HashMap<String, String> loadingTime,
			HashMap<String,AgencyRentalBuildings> agencyRentalBuildings,
			HashMap<String, Integer> refreshNum) {
		// The data is copied into a new list, so later changes to the caller's list do not reach
		// the adapter; the maps are kept by reference.
		super(context, R.layout.agencyfeed_rental_item,
				R.id.mAgencyFeedRentalName, new ArrayList<Object>(data));
		this.agencyLandlord = agencyLandlord;
		this.agencyRental = agencyRental;
		this.loadingTime = loadingTime;
		this.agencyRentalBuildings = agencyRentalBuildings;
		this.refreshNum = refreshNum;
	}
	
	/**
	 * Each getter creates an empty map when none was passed and returns the same instance getView
	 * reads, so callers can fill it in place.
	 */
	public HashMap<String, AgencyLandlord> getAgencyLandlord(){
		if(agencyLandlord == null){
			agencyLandlord = new HashMap<String, AgencyLandlord>();
		}
		return agencyLandlord;
	}
	
	public HashMap<String, AgencyRental> getAgencyRental(){
		if(agencyRental == null){
			agencyRental = new HashMap<String, AgencyRental>();
		}
		return agencyRental;
	}
	
	public HashMap<String, String> getLoadingTime(){
		if(loadingTime == null){
			loadingTime = new HashMap<String, String>();
		}
		return loadingTime;
	}
	
	public HashMap<String, AgencyRentalBuildings> getAgencyRentalBuildings(){
		if(agencyRentalBuildings == null){
			agencyRentalBuildings = new HashMap<String, AgencyRentalBuildings>();
		}
		return agencyRentalBuildings;
	}
	
	public HashMap<String,Integer> getRefreshNum(){
		if(refreshNum == null){
			refreshNum = new HashMap<String, Integer>();
		}
		return refreshNum;
	}
	
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// A newly inflated row looks up its child views once and stores them as its tag; recycled
		// rows reuse them.
		ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(mResource, null);

			holder = new ViewHolder();

			holder.mAgencyFeedRentalName = (TextView) convertView
					.findViewById(R.id.mAgencyFeedRentalName);
			holder.mClock = (ImageView) convertView
					.findViewById(R.id.mClock);
			holder.mPushedTime = (TextView) convertView
					.findViewById(R.id.mPushedTime);
			holder.mRealTime = (TextView) convertView
					.findViewById(R.id.mRealTime);
			holder.mRentalReminder = (ImageView) convertView
					.findViewById(R.id.newRentalReminder);
			holder.mDividerLine = (ImageView) convertView
					.findViewById(R.id.mDividerLine);
			holder.mComment = (TextView) convertView
					.findViewById(R.id.mComment);
		
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mData != null && mData.size() > 0) {
			AgencyFeed feed = (AgencyFeed) mData.get(position);
			// For "RS" rows an empty name is set when landlordId is null or missing from the map,
			// so a recycled row does not keep an old name.
			if(feed.type.equals("RS")){
				if (feed.landlordId != null && agencyLandlord.get(feed.landlordId) != null)
					holder.mAgencyFeedRentalName.setText(agencyLandlord.get(feed.landlordId).name);
				else
					holder.mAgencyFeedRentalName.setText("");
				
				// With a load time stored under "loadingTime", Tools.timeSpan measures the age
				// against it; without one, the raw date string is shown.
				if (loadingTime.get("loadingTime") != null) {
					holder.mPushedTime.setText(Tools.timeSpan(feed.date, loadingTime.get("loadingTime")));
				} else {
					holder.mPushedTime.setText(feed.date);
				}
				
				// If isRealtime is false, source must be non-null.
				if (feed.landlordId != null && agencyLandlord.get(feed.landlordId) != null) {
					if (agencyLandlord.get(feed.landlordId).isRealtime || agencyLandlord.get(feed.landlordId).source.equals("S")) {
						Log.i("agencyLandlord.get(feed.landlordId).isRealtime",agencyLandlord.get(feed.landlordId).isRealtime+"");
						holder.mRealTime.setVisibility(View.VISIBLE);
					} else {
						Log.i("agencyLandlord.get(feed.landlordId).isRealtime",agencyLandlord.get(feed.landlordId).isRealtime+"");
						holder.mRealTime.setVisibility(View.GONE);
					}
				}
				else
					holder.mRealTime.setVisibility(View.GONE);
				// Counts are the lengths of the three id lists, e.g. 3, 1 and 0 ids give "New
				// Listings(3), Pending(1), Rented(0)".
				holder.mComment.setText("New Listings(" + feed.OnMarketRentalIds.length() + "), Pending(" + feed.PendingRentalIds.length() + "), Rented("  + feed.OffMarketRentalIds.length() + ")");
			}
			
			// "UP" rows describe photos added to one rental, looked up by rentalId.
			if(feed.type.equals("UP")){
				holder.mAgencyFeedRentalName.setText("New Photo(s)");
				AgencyRental temp = agencyRental.get(feed.rentalId);
				if (loadingTime.get("loadingTime") != null) {
					holder.mPushedTime.setText(Tools.timeSpan(feed.date, loadingTime.get("loadingTime")));
				} else {
					holder.mPushedTime.setText(feed.date);
				}
				if(temp!=null){
					// Null address parts are skipped, e.g. 2 photo ids with street number "12",
					// street name "Main St" and the rest null give "2 added for 12, Main St".
					String comment = feed.photoIds.length() + " added for ";
					if(temp.streetNumber!=null)
						comment+=temp.streetNumber;
					if(temp.streetName!=null)
						comment+=", "+temp.streetName;
					if(temp.unit!=null)
						comment+=", #"+temp.unit;
					if(temp.city!=null)
						comment+=", "+temp.city;
					if(temp.neighborhood!=null)
						comment+=", "+temp.neighborhood;
					holder.mComment.setText(comment);
				}else
					holder.mComment.setText("");
			}
			
			// "BP" rows do the same for a building looked up by buildingId; buildings have no
			// unit, so the "#unit" part never appears.
			if(feed.type.equals("BP")){
				holder.mAgencyFeedRentalName.setText("New Photo(s)");
				if (loadingTime.get("loadingTime") != null) {
					holder.mPushedTime.setText(Tools.timeSpan(feed.date, loadingTime.get("loadingTime")));
				} else {
					holder.mPushedTime.setText(feed.date);
				}
				AgencyRentalBuildings temp = agencyRentalBuildings.get(feed.buildingId);
				if(temp!=null){
					String comment = feed.photoIds.length() + " added for ";
					if(temp.streetNumber!=null)
						comment+=temp.streetNumber;
					if(temp.streetName!=null)
						comment+=", "+temp.streetName;
					if(temp.city!=null)
						comment+=", "+temp.city;
					if(temp.neighborhood!=null)
						comment+=", "+temp.neighborhood;
					holder.mComment.setText(comment);
				}else
					holder.mComment.setText("");
			}
		}
		
		// Only rows below the stored count get the reminder, e.g. a count of 2 marks positions 0
		// and 1: the icon is shown, a 3000 ms animation starts, and the icon is then set
		// INVISIBLE.
		if(refreshNum!=null){
			if(refreshNum.get("refreshNum")!=null){
				if(position<refreshNum.get("refreshNum")){
					holder.mRentalReminder.setVisibility(View.VISIBLE);
					Animation translateAnimation = new TranslateAnimation(0.1f, 0.1f, 0.1f, 0.1f);
			        translateAnimation.setDuration(3000);
			        holder.mRentalReminder.startAnimation(translateAnimation);
			        holder.mRentalReminder.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		return convertView;
	}

	/**
	 * Holds one row's child views, stored as the row's tag in getView.
	 */
	public class ViewHolder {
		public TextView mAgencyFeedRentalName;
		public ImageView mClock;
		public TextView mPushedTime;
		public TextView mRealTime;
		public ImageView mRentalReminder;
		public ImageView mDividerLine;
		public TextView mComment;
	}

}
