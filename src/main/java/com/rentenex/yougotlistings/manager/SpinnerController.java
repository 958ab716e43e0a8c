/*
 * Fills Android spinners from caller lists, string-array resources or the logged-in user's city
 * data, and later selects an item in them by name. Pair spinners show NameValuePair items through
 * a pair adapter; string spinners use a plain string adapter. City data is flattened from a nested
 * JSON object into a sorted pair list. The selection helpers look at the type of the currently
 * selected item to decide how to match.
 */
package com.rentenex.yougotlistings.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Spinner;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.adapters.NameValuePairAdapter;
import com.rentenex.yougotlistings.adapters.StringAdapter;
import com.rentenex.yougotlistings.view.MultiSelectSpinner;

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

public class SpinnerController
{
  /**
   * Refreshed on each initCityListSpinner call; no other method reads it.
   */
  private static SettingsManager mSettingsManager;
  
  /**
   * Orders pairs by value, the display text, using case-sensitive String order.
   */
  private static class PairValueComparator implements Comparator<NameValuePair> {

   @Override
   public int compare(NameValuePair pair1, NameValuePair pair2)
   {
    return pair1.getValue().compareTo(pair2.getValue());
   }
  }
  
  /**
   * The input is an outer object whose values are objects mapping a city name to an array of area
   * names. Example: {"X":{"Boston":["Back Bay"]}} gives ("Boston","Boston") and ("Boston:Back
   * Bay","Boston - Back Bay"). Sorting by value then keeps each city just before its areas when
   * the names share that prefix.
   */
  public static List<NameValuePair> citiesJsonToPairList(JSONObject jsonObject)
  {
   Log.i("ygl", jsonObject.toString());
   ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
   
   try
   {
    // Values come back in the order of the keys passed, so index i lines up with the outer
    // object's i-th name.
    JSONArray all_cities = jsonObject.toJSONArray(jsonObject.names());
    for (int i = 0; i < all_cities.length(); i++)
    {
     // The inner names array and its value array share indexes, so name j belongs to area list j.
     JSONArray districts = all_cities.getJSONObject(i).toJSONArray(all_cities.getJSONObject(i).names());
     for (int j = 0; j < districts.length(); j++)
     {
      String city_only = all_cities.getJSONObject(i).names().getString(j);
      nameValuePairs.add(new BasicNameValuePair(city_only, city_only));
      JSONArray areas = districts.getJSONArray(j);
      for (int k = 0; k < areas.length(); k++)
      {
       String city = all_cities.getJSONObject(i).names().getString(j);
       String area = areas.getString(k);
       nameValuePairs.add(new BasicNameValuePair(city+":"+area, city+" - "+area));
      }
     }
    }
   }
   catch (JSONException e)
   {
    // Keep whatever was parsed before the error
   }
   
   PairValueComparator comparator = new PairValueComparator();
   // A partial list left by a parse error is still sorted.
   Collections.sort(nameValuePairs, comparator);
   return nameValuePairs;
  }
  
  /**
   * The beds, agent, baths, landlord fee, lead status, building type and parking spinners all show
   * the caller's pairs unchanged.
   */
  public static void initBedsSpinner(Context context, Spinner spinner, List<NameValuePair> values)
  {
    initPairSpinner(context, spinner, values);
  }  
  
  public static void initAgentSpinner(Context context, Spinner spinner, List<NameValuePair> values)
  {
    initPairSpinner(context, spinner, values);
  }

  private static void initPairSpinner(Context context, Spinner spinner, List<NameValuePair> values)
  {
    // Each pair is bound into the string_item layout; the list is passed to the adapter as given.
    NameValuePairAdapter adapter = new NameValuePairAdapter(context, R.layout.string_item, R.id.mStringItemText, values);
    spinner.setAdapter(adapter);
  }  
  
  /**
   * Prefers the city data of the user currently logged in. Only when no one is logged in does it
   * fall back to the user saved by SettingsManager. If the data is missing, the spinner is left
   * untouched.
   */
  public static void initCityListSpinner(Context context, Spinner spinner)
  {
    mSettingsManager = SettingsManager.getInstance(context);
    if (ConnectionManager.getInstance(context).getLoggedUser() != null)
    {
      if (ConnectionManager.getInstance(context).getLoggedUser().cityNeighborhoodSelection != null)
      {
        List<NameValuePair> values = SpinnerController.citiesJsonToPairList(ConnectionManager.getInstance(context).getLoggedUser().cityNeighborhoodSelection);
        // Inserted after sorting, so the blank choice always stays first.
        values.add(0, new BasicNameValuePair("", ""));
        initPairSpinner(context, spinner, values);
      }
    }
    else 
    {
      if (mSettingsManager.getUser() != null && mSettingsManager.getUser().cityNeighborhoodSelection != null)
      {
        List<NameValuePair> values = SpinnerController.citiesJsonToPairList(mSettingsManager.getUser().cityNeighborhoodSelection);
        values.add(0, new BasicNameValuePair("", ""));
        initPairSpinner(context, spinner, values);
      }
    }
  }
  
  public static void initStatusSpinner(Context context, Spinner spinner)
  {
    initPairSpinner(context, spinner, true, R.array.status);
  }
  
  /**
   * Each resource entry must contain '=' and is split at the first one; for example "a.b=Closed"
   * gives name "a.b" and value "Closed". With doubleOptions false, entries whose name contains a
   * dot are skipped; the status spinner always passes true.
   */
  private static void initPairSpinner(Context context, Spinner spinner, boolean doubleOptions, int arrayId)
  {
    String[] statusArray = context.getResources().getStringArray(arrayId);
    ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
    for (int i = 0; i < statusArray.length; i++)
    {
      String name = statusArray[i].substring(0, statusArray[i].indexOf('='));
      String value = statusArray[i].substring(statusArray[i].indexOf('=')+1);
      if (doubleOptions || !name.contains("."))
      {
        values.add(new BasicNameValuePair(name, value));
      }
    }
    SpinnerController.initPairSpinner(context, spinner, values);
  }
  
  public static void initBathsSpinner(Context context, Spinner spinner, List<NameValuePair> values)
  {
    initPairSpinner(context, spinner, values);
  }

  public static void initLandlordFeeSpinner(Context context, Spinner spinner, List<NameValuePair> values)
  {
    initPairSpinner(context, spinner, values);
  }
  
  public static void initLeadStatusSpinner(Context context, Spinner spinner, List<NameValuePair> values)
  {
    initPairSpinner(context, spinner, values);
  }

  public static void initPetPolicySpinner(Context context, Spinner spinner)
  {
    initStringSpinner(context, spinner, R.array.pet_policy);
  }

  private static void initStringSpinner(Context context, Spinner spinner, int arrayId)
  {
    String[] values = context.getResources().getStringArray(arrayId);
    initStringSpinner(context, spinner, values);
  }
  
  private static void initStringSpinner(Context context, Spinner spinner, String[] values)
  {
    StringAdapter adapter = new StringAdapter(context, R.layout.string_item, R.id.mStringItemText, Arrays.asList(values));
    spinner.setAdapter(adapter);
  }

  public static void initBuildingTypeSpinner(Context context, Spinner spinner, List<NameValuePair> values)
  {
    initPairSpinner(context, spinner, values);
  }

  public static void initParkingSpinner(Context context, Spinner spinner, List<NameValuePair> values)
  {
    initPairSpinner(context, spinner, values);
  }
  
  public static void initStudentPolicySpinner(Context context, Spinner spinner)
  {
    initStringSpinner(context, spinner, R.array.student_policy);    
  }  

  public static void initHeatSourceSpinner(Context context, Spinner spinner)
  {
    initStringSpinner(context, spinner, R.array.heat_source);    
  } 
  
  public static void initUnitLevelSpinner(Context context, Spinner spinner)
  {
    // The spinner shows the resource entries followed by "1" through "50".
    String[] array = context.getResources().getStringArray(R.array.unit_level);
    ArrayList<String> list = new ArrayList<String>(Arrays.asList(array));
    for (int i = 1; i <= 50; i++)
    {
      list.add("" + i);
    }
    String[] values = list.toArray(array);
    initStringSpinner(context, spinner, values);    
  } 
   
  /**
   * When the spinner is empty, the selected item is null, neither branch runs and nothing is
   * selected. Matching is exact; with no match the selection is left unchanged.
   */
  public static void selectItemInSpinner(Spinner spinner, String string)
  {
    Object item = spinner.getSelectedItem();    
    if (item instanceof String)
    {
      selectItemInStringSpinner(spinner, string);
    }
    if (item instanceof NameValuePair)
    {
      selectItemInPairSpinner(spinner, string);
    }     
  }
  
  private static void selectItemInStringSpinner(Spinner spinner, String name)
  {
    Log.i("spinner", "" + spinner.getCount());
    // Every item must be a String, or the cast throws; only the first equal item is selected.
    for (int i = 0; i < spinner.getCount(); i++)
    {
      String item = (String) spinner.getItemAtPosition(i);
      if (item.equals(name))
      {
        spinner.setSelection(i);
        break;
      }
    }    
  }
  
  private static void selectItemInPairSpinner(Spinner spinner, String name)
  {
    Log.i("spinner", "" + spinner.getCount());
    for (int i = 0; i < spinner.getCount(); i++)
    {
      // Matches on the pair's name (the key), not its displayed value.
      NameValuePair pair = (NameValuePair) spinner.getItemAtPosition(i);
      if (pair.getName().equals(name))
      {
        spinner.setSelection(i);
        break;
      }
    }      
  }
  
  public static void selectMultiItemInSpinner(MultiSelectSpinner spinner, String value)
  {
    // The value is a comma-separated list of codes; "0" becomes "Studio" and "1s", "2s", "3s"
    // become "N split", while the others pass through unchanged. For example "0,2,3s" gives
    // ["Studio","2","3 split"]. Parts are not trimmed, so " 1s" stays as it is.
    String[] arrayName = value.split(",");
    for(int i=0; i<arrayName.length; i++)
    {
      if(arrayName[i].equals("0"))
      {
        arrayName[i] = "Studio";
      }
      if(arrayName[i].equals("1s"))
      {
        arrayName[i] = "1 split";
      }
      if(arrayName[i].equals("2s"))
      {
        arrayName[i] = "2 split";
      }
      if(arrayName[i].equals("3s"))
      {
        arrayName[i] = "3 split";
      }
    }
    spinner.setSelection(arrayName);
  }
  
}
