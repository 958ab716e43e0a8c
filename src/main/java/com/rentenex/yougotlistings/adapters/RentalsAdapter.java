/*
 * Renders a rental list. A Loading entry that wraps a Rental is drawn as that Rental, and other
 * Loading entries get the loading layout. Any other item type becomes an "Error" text. A Rental
 * row shows the address, then city or neighbourhood with the source, then rent, beds and fee. The
 * icon is chosen from source, statusFlag and status.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.data.Loading;
import com.rentenex.yougotlistings.data.Rental;
import com.rentenex.yougotlistings.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class RentalsAdapter extends DynamicListAdapter {

    public RentalsAdapter(Context context, List<?> data) {
        super(context, R.layout.rental_item, R.id.mRentalItemName, new ArrayList<Object>(data));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object datum = mData.get(position);
        // A loading entry whose previous object is a Rental is unwrapped, so the row keeps showing
        // that rental.
        if(datum instanceof Loading && ((Loading)datum).mPreviousObject instanceof Rental) {
            datum = ((Loading)datum).mPreviousObject;
        }
        View view;
        if(datum instanceof Rental) {
            // convertView is ignored, so every call inflates a fresh row.
            view = mInflater.inflate(mResource, null);
            ViewHolderRental holder = new ViewHolderRental();
            holder.mRentalItemName = (TextView)view.findViewById(R.id.mRentalItemName); // 显示地址
            holder.mRentalItemInfo1 = (TextView)view.findViewById(R.id.mRentalItemInfo1);
            holder.mRentalItemInfo2 = (TextView)view.findViewById(R.id.mRentalItemInfo2);
            holder.mRentalItemIcon = (ImageView)view.findViewById(R.id.mRentalItemIcon);
            view.setTag(holder); // 将view与holder关联起来
            // Fill in specific data
            Rental data = (Rental)datum;

            holder.mRentalItemName.setText(data.getAddressLine());

            String cityNeigh = data.getCityNeigh();
			String source = data.getSourceAsText(mContext, null);
            holder.mRentalItemInfo1.setTextColor(mContext.getResources().getColor(R.color.leads_text_color));
            holder.mRentalItemInfo1.setText(Tools.uniteStringsSkipNulls(new String[]{cityNeigh, source}, " | "));
            
            String rent;
            String beds;
            // A missing rent or beds value becomes an empty string rather than being dropped.
            if(data.rent != null) {
            	rent = Tools.formatDollars(data.rent);
            } else {
            	rent = "";
            }
            if(data.beds != null) {
	            // A beds value of 0 reads "Studio". Otherwise the suffix is "bed", and a value
	            // above 1 gives "beds".
	            if(data.beds == 0) {
	                beds = "Studio";
	            } else {
	            	if(data.bedInfo == null) {
	            		// A null bedInfo is replaced with "" on the Rental object itself, not only
	            		// for this row.
	            		data.bedInfo = "";
	            	}
	            	beds = Tools.doubleToStringNoZero(data.beds) + data.bedInfo + " bed" + (data.beds > 1 ? "s" : "");
	            }
            } else {
            	beds = "";
            }
            String fee;
            // 来源为M或D时直接显示费用信息，否则显示映射后的已付费用
            if (data.source.equals("M") || data.source.equals("D")) {
            	fee = "Fee Info: " + (Tools.hasData(data.landlordFee) ? data.landlordFee : "-");
            } else {
            	fee = "Fee Paid: " + (Tools.hasData(data.landlordFee) ? ApplicationYgl.feeMap.get(data.landlordFee) : "-");
            }
            
            // All three parts are always joined, even when a part is empty.
            holder.mRentalItemInfo2.setText(rent + "  |  " + beds + "  |  " + fee);

            holder.mRentalItemIcon.setImageResource(getImageResource(data));
        } else if(datum instanceof Loading) {
            view = mInflater.inflate(R.layout.loading_item, null);
        } else {
            TextView error = new TextView(mContext);
            error.setText("Error");
            error.setTextSize(30);
            return error;
        }
        return view;
    }

    public class ViewHolderRental {
        public TextView mRentalItemName, mRentalItemInfo1, mRentalItemInfo2;
        public ImageView mRentalItemIcon;
    }
    
    // 根据rental的source、statusFlag和status选择图标
    private int getImageResource(Rental rental) {
        // Source "F" gets house icons: green for ONMARKET, yellow for APP, red for anything else.
        // Other sources get flags: statusFlag "R" gives red and "P" gives yellow, and otherwise
        // status ONMARKET gives green and APP gives yellow. For example, source "X" with a null
        // statusFlag and status "APP" ends at flag_yellow, and the same with status null stays
        // flag_red.
        int resource = R.drawable.flag_red;
        if (rental.source != null && rental.source.equals("F")) {
            resource = rental.status != null && rental.status.equals("ONMARKET") ? R.drawable.house_green : (rental.status != null && rental.status.equals("APP") ? R.drawable.house_yellow : R.drawable.house_red);
        } else if (rental.statusFlag != null && rental.statusFlag.equals("R")) {
            resource = R.drawable.flag_red;
        } else if (rental.statusFlag != null && rental.statusFlag.equals("P")) {
            resource = R.drawable.flag_yellow;
        } else {
            resource = rental.status != null && rental.status.equals("ONMARKET") ? R.drawable.flag_green : (rental.status != null && rental.status.equals("APP") ? R.drawable.flag_yellow : resource);
        }
        return resource;
    }
    
}
