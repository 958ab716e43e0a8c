/*
 * Holds a sale card read from JSON: bed and city text, a price range, a property type, dates, and
 * four arrays of sale ids kept as raw JSONArrays. Unlike RentalCard it has no setDefaults step and
 * does not implement Serializable.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class SaleCard {

	public String beds;
	public String cityNeighborhoods;
	public String createDate;
	public Integer id;
	public boolean isByAgent;
	public JSONArray offMarketSaleIds;
	public JSONArray onMarketSaleIds;
	public JSONArray priceDownSaleIds;
	public Integer priceMax;
	public Integer priceMin;
	public JSONArray priceUpSaleIds;
	public String propertyType;
	public String updateDate;
	
	
	public SaleCard() {}
	
	
	public SaleCard(JSONObject jsource) {
		load(jsource);
	}
	
	/**
	 * getInt, getBoolean and getJSONArray throw when a present value has another type. The shared
	 * catch then ends the load, so keys after the failing one stay null or false. For example a
	 * non-array onMarketSaleIds leaves priceDownSaleIds through updateDate unset.
	 */
	private void load(JSONObject jsource) {
		try {
			if (!jsource.isNull("beds"))
				beds = jsource.getString("beds");
			if (!jsource.isNull("cityNeighborhoods"))
				cityNeighborhoods = jsource.getString("cityNeighborhoods");
			if (!jsource.isNull("createDate"))
				createDate = jsource.getString("createDate");
			if (!jsource.isNull("id"))
				id = jsource.getInt("id");
			if (!jsource.isNull("isByAgent"))
				isByAgent = jsource.getBoolean("isByAgent");
			if (!jsource.isNull("offMarketSaleIds"))
				offMarketSaleIds = jsource.getJSONArray("offMarketSaleIds");
			if (!jsource.isNull("onMarketSaleIds"))
				onMarketSaleIds = jsource.getJSONArray("onMarketSaleIds");
			if (!jsource.isNull("priceDownSaleIds"))
				priceDownSaleIds = jsource.getJSONArray("priceDownSaleIds");
			if (!jsource.isNull("priceMax"))
				priceMax = jsource.getInt("priceMax");
			if (!jsource.isNull("priceMin"))
				priceMin = jsource.getInt("priceMin");
			if (!jsource.isNull("priceUpSaleIds"))
				priceUpSaleIds = jsource.getJSONArray("priceUpSaleIds");
			if (!jsource.isNull("propertyType"))
				propertyType = jsource.getString("propertyType");
			if (!jsource.isNull("updateDate"))
				updateDate = jsource.getString("updateDate");
		} catch (JSONException e) {}
	}
	

}
