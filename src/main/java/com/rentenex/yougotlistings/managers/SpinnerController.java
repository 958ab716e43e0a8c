/*
 * Fills Android spinners with adapters built from string-array resources, caller-supplied lists or
 * the logged-in user's city and neighborhood JSON. It can also select an entry by value. Pair
 * spinners hold name/value pairs whose name is the code that selectItemInSpinner matches, while
 * string spinners match the text itself.
 */
package com.rentenex.yougotlistings.managers;

import android.content.Context;
import android.util.Log;
import android.widget.Spinner;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.adapters.NameValuePairAdapter;
import com.rentenex.yougotlistings.adapters.StringAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class SpinnerController {

	/**
	 * Expects {state: {city: [neighborhood, ...]}} and emits one pair per city and one per
	 * neighborhood; state names themselves are left out. Example: {"MA":{"Boston":["Allston"]}}
	 * gives ("Boston","Boston") and ("Boston:Allston","Boston - Allston"). Sorting by value puts
	 * each city before its neighborhoods, because a string sorts before any longer string it
	 * prefixes. A JSONException stops the walk, and the pairs built so far are still sorted and
	 * returned.
	 */
	public static List<NameValuePair> citiesJsonToPairList(JSONObject json) {

		Log.i("ygl", json.toString());

		List<NameValuePair> result = new ArrayList<NameValuePair>();
		
		try {
			
			
			JSONArray states = json.toJSONArray(json.names());
			
			for (int s = 0; s < states.length(); s++){
				
				// City keys are read again from names() below, so c indexes both the city key and
				// its neighborhood array in the same order.
				JSONArray cities = (states.getJSONObject(s)).toJSONArray((states.getJSONObject(s)).names());
				
				for (int c = 0; c < cities.length(); c++){
					
					String city_only = (states.getJSONObject(s)).names().getString(c);
					
					result.add(new BasicNameValuePair(city_only, city_only));
					
					JSONArray neighborhoods = cities.getJSONArray(c); 
					
					for (int i1 = 0; i1 < neighborhoods.length(); i1++){
						String city = (states.getJSONObject(s)).names().getString(c);
						String neighborhood = neighborhoods.getString(i1);
						
						result.add(new BasicNameValuePair(city + ":" + neighborhood, city + " - " + neighborhood));
						
					}
				}
			
			}

		} catch (JSONException e) {
		}

		PairValueComparator comparator = new PairValueComparator();
		Collections.sort(result, comparator);

		return result;

	}

	/**
	 * Does nothing when no user is logged in or the user has no city selection. The blank pair is
	 * inserted after sorting, so it stays first as an empty choice.
	 */
	public static void initCityListSpinner(Context context, Spinner spinner) {
		if (ConnectionManager.getInstance(context).getLoggedUser() != null
				&& ConnectionManager.getInstance(context).getLoggedUser().cityNeighborhoodSelection != null) {
			List<NameValuePair> cities = citiesJsonToPairList(ConnectionManager.getInstance(context).getLoggedUser().cityNeighborhoodSelection);
			cities.add(0, new BasicNameValuePair("", ""));

			initPairSpinner(context, spinner, cities);
		}
	}

	private static void initPairSpinner(Context context, Spinner spinner, List<NameValuePair> list) {
		NameValuePairAdapter adapter = new NameValuePairAdapter(context,
				R.layout.string_item, R.id.mStringItemText, list);

		spinner.setAdapter(adapter);
	}

	/**
	 * Each array entry must contain '=' and is split at its first one into code and text, so
	 * "2=Two" becomes ("2","Two"). When includeDecimals is false, codes containing a dot, such as
	 * "2.5", are left out.
	 */
	private static void initPairSpinner(Context context, Spinner spinner,
			boolean includeDecimals, int id) {
		String[] nouns = context.getResources().getStringArray(id);

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		for (int i = 0; i < nouns.length; i++) {
			
			String code = nouns[i].substring(0, nouns[i].indexOf('='));
			String text = nouns[i].substring(nouns[i].indexOf('=') + 1);
			
			if (includeDecimals || !code.contains(".")) list.add(new BasicNameValuePair(code, text));
			
		}

		initPairSpinner(context, spinner, list);
	}

	public static void initBedsSpinner(Context context, Spinner spinner, List<NameValuePair> list) {
		initPairSpinner(context, spinner, list);
	}

	private static void initStringSpinner(Context context, Spinner spinner, String[] data) {
		StringAdapter adapter = new StringAdapter(context,
				R.layout.string_item, R.id.mStringItemText, Arrays.asList(data));

		spinner.setAdapter(adapter);
	}

	private static void initStringSpinner(Context context, Spinner spinner, int id) {
		
		String[] data = null;
		
		data = context.getResources().getStringArray(id);

		initStringSpinner(context, spinner, data);
	}

	public static void initLandlordFeeSpinner(Context context, Spinner spinner, List<String> list) {
		StringAdapter adapter = new StringAdapter(context,
				R.layout.string_item, R.id.mStringItemText, list);

		spinner.setAdapter(adapter);
	}	

	public static void initPetPolicySpinner(Context context, Spinner spinner) {
		initStringSpinner(context, spinner, R.array.pet_policy);
	}
	
	public static void initBuildingTypeSpinner(Context context, Spinner spinner, List<String> list) {
		StringAdapter adapter = new StringAdapter(context,
				R.layout.string_item, R.id.mStringItemText, list);

		spinner.setAdapter(adapter);
	}
	public static void initParkingSpinner(Context context, Spinner spinner, List<String> list) {
		StringAdapter adapter = new StringAdapter(context,
				R.layout.string_item, R.id.mStringItemText, list);

		spinner.setAdapter(adapter);
	}	

	public static void initStudentPolicySpinner(Context context, Spinner spinner) {
		initStringSpinner(context, spinner, R.array.student_policy);
	}	

	public static void initHeatSourceSpinner(Context context, Spinner spinner) {
		initStringSpinner(context, spinner, R.array.heat_source);
	}	
	/**
	 * Resource entries come first, followed by the numbers 1 to 50 as strings. toArray receives
	 * the shorter resource array, so it returns a new array of the full size.
	 */
	public static void initUnitLevelSpinner(Context context, Spinner spinner) {
		String[] data = context.getResources().getStringArray(R.array.unit_level);
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(data));
		
		for (int i = 1; i <= 50; i++){
			list.add("" + i);
		}
		
		data =  list.toArray(data);
		
		initStringSpinner(context, spinner, data);
	}	
	
	public static void initStatusSpinner(Context context, Spinner spinner) {
		initPairSpinner(context, spinner, true, R.array.status);
	}	 

	/**
	 * The type of the currently selected item decides which search runs; with nothing selected, as
	 * in an empty spinner, the selection does not change.
	 */
	public static void selectItemInSpinner(Spinner spinner, String value) {
		Object item = spinner.getSelectedItem();
		if (item instanceof String) {
			selectItemInStringSpinner(spinner, value);
		}

		if (item instanceof NameValuePair) {
			selectItemInPairSpinner(spinner, value);
		}
	}

	/**
	 * Stops at the first equal entry; if none matches, the current selection stays.
	 */
	private static void selectItemInStringSpinner(Spinner spinner, String value) {
		for (int i = 0; i < spinner.getCount(); i++) { 
			String item = (String) spinner.getItemAtPosition(i);
			if (item.equals(value)) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	private static void selectItemInPairSpinner(Spinner spinner, String value) {
		for (int i = 0; i < spinner.getCount(); i++) {
			NameValuePair item = (NameValuePair) spinner.getItemAtPosition(i);
			// Matches the pair's name, not its value, so callers pass the code, for example
			// "Boston:Allston" rather than "Boston - Allston".
			if (item.getName().equals(value)) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Orders pairs by value with case-sensitive String.compareTo, so uppercase letters sort before
	 * lowercase.
	 */
	private static class PairValueComparator implements Comparator<NameValuePair> {

		public int compare(NameValuePair object1, NameValuePair object2) {
			return object1.getValue().compareTo(object2.getValue());
		}
	}

}
