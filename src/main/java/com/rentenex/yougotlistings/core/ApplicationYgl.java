/*
 * Holds app-wide state in public static fields of the Application subclass and turns the
 * downloaded user configuration into the lookup lists and maps that screens read. The constructor
 * records the single instance, so getContext and messageToast can reach it from static code.
 * messageToast hands text to a Handler, which shows it as a toast. initUserConfigInfo must run
 * after mUserConfigInfo and mAgentUsers are assigned. It replaces every lookup collection with a
 * new one and fills them section by section, each section in its own try, so a JSON failure stops
 * only that section.
 */
package com.rentenex.yougotlistings.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rentenex.yougotlistings.data.Account;
import com.rentenex.yougotlistings.data.Agencies;
import com.rentenex.yougotlistings.data.AgentUser;
import com.rentenex.yougotlistings.data.Agents;
import com.rentenex.yougotlistings.data.UserConfigInfo;
import com.rentenex.yougotlistings.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;

public class ApplicationYgl extends Application {
	
	/**
	 * Log tag for the null checks and progress lines written by initUserConfigInfo.
	 */
	private static final String TAG = "ApplicationYgl";
	
    /**
     * Set by the constructor and null until Android creates the application object, so getContext
     * returns null and messageToast does nothing before then.
     */
    private static ApplicationYgl mInstance;
    
    /**
     * Built by initUserConfigInfo from mAgentUsers as three structures: the parsed users, (id,
     * "first last") pairs in the same order, and an id-to-name map. If two users share an id, the
     * list keeps both but the map keeps only the later name.
     */
    public static ArrayList<AgentUser> mAgentUsersList;
    public static ArrayList<NameValuePair> mAgentUsersPairList;
    public static HashMap<String, String> mAgentUsersMap;
    
    // configuration item
    public static ArrayList<NameValuePair> buildingTypeList;
    /**
     * These tables are null until the first initUserConfigInfo call and are replaced, not cleared,
     * on each call, so a reference kept from an earlier call keeps the old entries. Pair order
     * differs per table: some lists store (key, configured text) and others (configured text,
     * key). The maps named with a trailing 1 that are filled here map key to text.
     */
    public static ArrayList<NameValuePair> parkingList;
    
    /**
     * initUserConfigInfo creates rentIncludList and both rentIncludMap tables empty and adds
     * nothing to them in this class.
     */
    public static ArrayList<String> rentIncludList;
    public static HashMap<String,String> rentIncludMap;
    public static HashMap<String,String> rentIncludMap1;
    
    public static ArrayList<NameValuePair> feeList;
    /**
     * Declared with Object keys, but initUserConfigInfo puts only String keys in it, so lookup by
     * configured text works as with bedMap.
     */
    public static HashMap<Object,String> feeMap;
    public static HashMap<String,Object> feeMap1;
    
    public static ArrayList<NameValuePair> bedList;
    public static HashMap<String,String> bedMap;
    public static HashMap<String,String> bedMap1;
	
    public static ArrayList<NameValuePair> bathList;
	
	/**
	 * Keyed by rental source code (F, Y, S or MLS), with the configured text as the value.
	 */
	public static ArrayList<NameValuePair> rentalSourceList;
	public static HashMap<String,String> rentalSourceMap;
	
	public static ArrayList<NameValuePair> leadStatusList;
	/**
	 * Differs from leadStatusList in two ways: it starts with a blank entry and NEW, and it stores
	 * (code, text) where leadStatusList stores (text, code).
	 */
	public static ArrayList<NameValuePair> leadStatusListForSearchLead;
	public static HashMap<String,String> leadStatusMap;
	public static HashMap<String,String> leadStatusMap1;
	
	public static ArrayList<NameValuePair> leadInactiveReasonsList;
	public static HashMap<String,String> leadInactiveReasonsMap;
	public static HashMap<String,String> leadInactiveReasonsMap1;
	
	public static ArrayList<NameValuePair> saleStatusList;
	/**
	 * Replaced by the map that Tools.JSONToMap returns when saleStatus is present; otherwise it
	 * stays the empty map that initUserConfigInfo creates.
	 */
	public static Map<String,String> saleStatusMap;
	
    public static String rentalEmailMessage;
    
    /**
     * The source of every table built in initUserConfigInfo; that method reads its fields without
     * checking it for null, so it must be assigned first.
     */
    public static UserConfigInfo mUserConfigInfo;
    /**
     * The array of agent user objects parsed into mAgentUsersList. Its length is read without a
     * null guard, so it must be set before initUserConfigInfo runs.
     */
    public static JSONArray mAgentUsers;
    
    /**
     * initUserConfigInfo does not read mFeatures or mPois; it fills mFeaturesList and mPiosList
     * from mUserConfigInfo.features and pois instead.
     */
    public static JSONArray mFeatures;
    public static List<String> mFeaturesList;
    
    public static JSONArray mPois;
    public static List<String> mPiosList;
    
    public static Account mAccount;
    
    /**
     * Created when the class loads, so unlike agencies it is never null as far as this class is
     * concerned.
     */
    public static HashMap<String, Agents> mLocalAgents = new HashMap<String, Agents>();
    public static HashMap<String, Agencies> agencies;
    
    public static boolean isRefreshChats = false;
    
    public static boolean isRefreshLeads = false;
    
    public static boolean isRefreshRentals = false;
    
    public static String refreshTab = null;
    
    public static String chatRefreshTime;
    
    public static String leadRefreshTime;
    
    public static String rentalRefreshTime;
    
    public static boolean backToFront = false;
    
    public static boolean isChangeAccount = false;
    
    public static boolean pushNotification;
    
    public static String mLastConvTime = null;
    
    /**
     * Android creates the Application object once per process; storing it statically gives static
     * helpers a Context without one being passed in.
     */
    public  ApplicationYgl()
    {
    	 	mInstance = this;
    }
    
    public static Context getContext()
    {
        return mInstance;
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, because
     * field initializers run during construction. Its messages are therefore handled on that
     * thread, and each one becomes a toast of the "Text" string, with the application as context.
     */
    public Handler mToastHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Tools.messageToast(ApplicationYgl.this, msg.getData().getString("Text"));
        }
    };
    
    /**
     * Can be called from a background thread, since it only queues a Message carrying the text
     * under "Text" and the handler's thread shows the toast. If no instance exists yet, the text
     * is silently dropped.
     */
    public static void messageToast(String text)
    {
        if(mInstance != null)
        {
            Message msg = mInstance.mToastHandler.obtainMessage();
            msg.getData().putString("Text", text);
            mInstance.mToastHandler.sendMessage(msg);
        }
    }
    
    /**
     * Rebuilds every lookup table in a fixed order: building type, parking, bed, bath, lead
     * status, inactive reasons, sale status, fee, rental source, agents, features, points of
     * interest. JSON sections catch their own exception, so one malformed section leaves earlier
     * and later tables intact. A null mUserConfigInfo, a null section without a guard, or a null
     * mAgentUsers causes a NullPointerException, which is not caught here and aborts the rest of
     * the rebuild.
     */
    public static void initUserConfigInfo() {
		buildingTypeList = new ArrayList<NameValuePair>();
		parkingList = new ArrayList<NameValuePair>();
		rentIncludList = new ArrayList<String>();
		rentIncludMap = new HashMap<String, String>();
		rentIncludMap1 = new HashMap<String, String>();
		feeList = new ArrayList<NameValuePair>();
		feeMap = new HashMap<Object, String>();
		feeMap1 = new HashMap<String, Object>();
		bedList = new ArrayList<NameValuePair>();
		bedMap = new HashMap<String,String>();
		bedMap1 = new HashMap<String,String>();
		bathList = new ArrayList<NameValuePair>();
		rentalSourceList = new ArrayList<NameValuePair>();
		rentalSourceMap = new HashMap<String, String>();
		leadStatusList = new ArrayList<NameValuePair>();
		leadStatusListForSearchLead = new ArrayList<NameValuePair>();
		leadStatusMap = new HashMap<String, String>();
		leadStatusMap1 = new HashMap<String, String>();
		leadInactiveReasonsList = new ArrayList<NameValuePair>();
		leadInactiveReasonsMap = new HashMap<String,String>();
		leadInactiveReasonsMap1 = new HashMap<String,String>();
		saleStatusList = new ArrayList<NameValuePair>();
		saleStatusMap = new HashMap<String, String>();
		try {
			// The blank first entry lets a picker start with nothing chosen. Building types are
			// stored as (key, configured text), for example ("Condominium", text from the config).
			buildingTypeList.add(new BasicNameValuePair("", ""));
			String value = "";
			if(mUserConfigInfo.buildingType == null) {
				Log.i(TAG,"mUserConfigInfo.buildingType == null");
				// Throwing JSONException sends control to this section's own catch. A missing
				// buildingType then leaves only the blank entry, and the NullPointerException from
				// the next getString never happens.
				throw new JSONException("mUserConfigInfo.buildingType == null");
			} else {
				Log.i(TAG,"mUserConfigInfo.buildingType != null");
			}
			// getString throws JSONException when the key is absent. Because all the types share
			// one try, a missing "Brownstone" drops it and every type after it, while
			// "Multi-Family" stays.
			value = mUserConfigInfo.buildingType.getString("Multi-Family");
			if (value != null) {
				buildingTypeList.add(new BasicNameValuePair("Multi-Family", value));
			}
			value = mUserConfigInfo.buildingType.getString("Brownstone");
			if (value != null) {
				buildingTypeList.add(new BasicNameValuePair("Brownstone", value));
			}
			value = mUserConfigInfo.buildingType.getString("Apartment Complex");
			if (value != null) {
				buildingTypeList.add(new BasicNameValuePair("Apartment Complex", value));
			}
			value = mUserConfigInfo.buildingType.getString("Townhouse");
			if (value != null) {
				buildingTypeList.add(new BasicNameValuePair("Townhouse",
						value));
			}
			value = mUserConfigInfo.buildingType.getString("Single-Family");
			if (value != null) {
				buildingTypeList.add(new BasicNameValuePair("Single-Family", value));
			}
			value = mUserConfigInfo.buildingType.getString("Condominium");
			if (value != null) {
				buildingTypeList.add(new BasicNameValuePair("Condominium", value));
			}
			// optString does not throw on a missing key and returns its default text. These two
			// types are therefore added whenever the earlier keys all exist, even when absent from
			// the config.
			value = mUserConfigInfo.buildingType.optString("Co-operative");
			if (value != null) {
				buildingTypeList.add(new BasicNameValuePair("Co-operative", value));
			}
			value = mUserConfigInfo.buildingType.optString("Condop");
			if (value != null) {
				buildingTypeList.add(new BasicNameValuePair("Condop", value));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// Parking pairs are reversed compared with building types: (configured text, key).
			// parking is read without a null guard.
			parkingList.add(new BasicNameValuePair("", ""));
			String value = "";
			value = mUserConfigInfo.parking.getString("For Rent");
			if (value != null) {
				parkingList.add(new BasicNameValuePair(value, "For Rent"));
			}
			value = mUserConfigInfo.parking.getString("Street");
			if (value != null) {
				parkingList.add(new BasicNameValuePair(value, "Street"));
			}

			value = mUserConfigInfo.parking.getString("Included");
			if (value != null) {
				parkingList.add(new BasicNameValuePair(value, "Included"));
			}

			value = mUserConfigInfo.parking.getString("None");
			if (value != null) {
				parkingList.add(new BasicNameValuePair(value, "None"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// Every entry stores (configured text, key). bedMap maps text to key and bedMap1
			// maps key to text. Both maps are seeded with "" so a blank choice resolves both
			// ways.
			bedList.add(new BasicNameValuePair("", ""));
			bedMap.put("", "");
			bedMap1.put("","");
			String value = "";
			
			// Worked example: if the config maps "1" to "One Bedroom", bedList gets ("One
			// Bedroom", "1"), bedMap gets "One Bedroom" to "1", and bedMap1 gets "1" to "One
			// Bedroom". A key that fails ends the section, so keys before it sit in all three
			// structures and keys after it in none. If two keys share the same text, the list
			// holds both but bedMap keeps the later key.
			value = mUserConfigInfo.bed.getString("Studio");
			Log.i("Studio",value);
			if (value != null) {
				bedList.add(new BasicNameValuePair(value, "Studio"));
				bedMap.put(value, "Studio");
				bedMap1.put("Studio", value);
				
				
			}
			
			value = mUserConfigInfo.bed.getString("1");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "1"));
				bedMap.put(value, "1");
				bedMap1.put("1",value);
			}
			value = mUserConfigInfo.bed.getString("1 split");
			Log.i("1 spilt", value);
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "1 split"));
				bedMap.put(value, "1 split");
				bedMap1.put("1 split",value);
			}
			value = mUserConfigInfo.bed.getString("1.5");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "1.5"));
				bedMap.put(value, "1.5");
				bedMap1.put("1.5",value);
			}
			value = mUserConfigInfo.bed.getString("2");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "2"));
				bedMap.put(value, "2");
				bedMap1.put("2",value);
			}
			value = mUserConfigInfo.bed.getString("2 split");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "2 split"));
				bedMap.put(value, "2 split");
				bedMap1.put("2 split",value);
			}
			value = mUserConfigInfo.bed.getString("2.5");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "2.5"));
				bedMap.put(value, "2.5");
				bedMap1.put("2.5", value);
			}
			value = mUserConfigInfo.bed.getString("3");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "3"));
				bedMap.put(value, "3");
				bedMap1.put("3", value);
			}
			value = mUserConfigInfo.bed.getString("3 split");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "3 split"));
				bedMap.put(value, "3 split");
				bedMap1.put("3 split",value);
			}
			value = mUserConfigInfo.bed.getString("3.5");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "3.5"));
				bedMap.put(value, "3.5");
				bedMap1.put("3.5", value);
			}
			value = mUserConfigInfo.bed.getString("4");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "4"));
				bedMap.put(value, "4");
				bedMap1.put("4",value);
			}
			value = mUserConfigInfo.bed.getString("5");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "5"));
				bedMap.put(value, "5");
				bedMap1.put("5", value);
			}
			value = mUserConfigInfo.bed.getString("6");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "6"));
				bedMap.put(value, "6");
				bedMap1.put("6",value);
			}
			value = mUserConfigInfo.bed.getString("7");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "7"));
				bedMap.put(value, "7");
				bedMap1.put("7",value);
			}
			value = mUserConfigInfo.bed.getString("8");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "8"));
				bedMap.put(value, "8");
				bedMap1.put("8",value);
			}
			value = mUserConfigInfo.bed.getString("9");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "9"));
				bedMap.put(value, "9");
				bedMap1.put("9", value);
			}
			value = mUserConfigInfo.bed.getString("10");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "10"));
				bedMap.put(value, "10");
				bedMap1.put("10",value);
			}
			value = mUserConfigInfo.bed.getString("11");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "11"));
				bedMap.put(value, "11");
				bedMap1.put("11", value);
			}
			value = mUserConfigInfo.bed.getString("12");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "12"));
				bedMap.put(value, "12");
				bedMap1.put("12",value);
			}
			value = mUserConfigInfo.bed.getString("13");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "13"));
				bedMap.put(value, "13");
				bedMap1.put("13",value);
			}
			value = mUserConfigInfo.bed.getString("14");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "14"));
				bedMap.put(value, "14");
				bedMap1.put("14",value);
			}
			value = mUserConfigInfo.bed.getString("15");
			if(value != null) {
				bedList.add(new BasicNameValuePair(value, "15"));
				bedMap.put(value, "15");
				bedMap1.put("15",value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// Bath entries are stored as (key, configured text) and have no maps. The first
			// missing key ends the list at that point.
			bathList.add(new BasicNameValuePair("", ""));
			String value = "";
			
			value = mUserConfigInfo.bath.getString("0");
			if (value != null) {
				bathList.add(new BasicNameValuePair("0", value));
			}
			
			value = mUserConfigInfo.bath.getString("1");
			if(value != null) {
				bathList.add(new BasicNameValuePair("1", value));
			}
			value = mUserConfigInfo.bath.getString("1.5");
			if(value != null) {
				bathList.add(new BasicNameValuePair("1.5", value));
			}
			value = mUserConfigInfo.bath.getString("2");
			if(value != null) {
				bathList.add(new BasicNameValuePair("2", value));
			}
			value = mUserConfigInfo.bath.getString("2.5");
			if(value != null) {
				bathList.add(new BasicNameValuePair("2.5", value));
			}
			value = mUserConfigInfo.bath.getString("3");
			if(value != null) {
				bathList.add(new BasicNameValuePair("3", value));
			}
			value = mUserConfigInfo.bath.getString("3.5");
			if(value != null) {
				bathList.add(new BasicNameValuePair("3.5", value));
			}
			value = mUserConfigInfo.bath.getString("4");
			if(value != null) {
				bathList.add(new BasicNameValuePair("4", value));
			}
			value = mUserConfigInfo.bath.getString("4.5");
			if(value != null) {
				bathList.add(new BasicNameValuePair("4.5", value));
			}
			value = mUserConfigInfo.bath.getString("5");
			if(value != null) {
				bathList.add(new BasicNameValuePair("5", value));
			}
			value = mUserConfigInfo.bath.getString("5.5");
			if(value != null) {
				bathList.add(new BasicNameValuePair("5.5", value));
			}
			value = mUserConfigInfo.bath.getString("6");
			if(value != null) {
				bathList.add(new BasicNameValuePair("6", value));
			}
			value = mUserConfigInfo.bath.getString("7");
			if(value != null) {
				bathList.add(new BasicNameValuePair("7", value));
			}
			value = mUserConfigInfo.bath.getString("8");
			if(value != null) {
				bathList.add(new BasicNameValuePair("8", value));
			}
			value = mUserConfigInfo.bath.getString("9");
			if(value != null) {
				bathList.add(new BasicNameValuePair("9", value));
			}
			value = mUserConfigInfo.bath.getString("10");
			if(value != null) {
				bathList.add(new BasicNameValuePair("10", value));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		/*
		 * LEAD STATUS
		 */
		
		try {
			// The search list is seeded with a blank choice and NEW, which is not read from the
			// config. leadStatusList gets neither, so NEW can be searched for but not picked
			// there.
			leadStatusListForSearchLead.add(new BasicNameValuePair("", ""));
			leadStatusListForSearchLead.add(new BasicNameValuePair("NEW", "NEW"));
			String value = "";
			Log.e("lead Status", "Lead status = " + mUserConfigInfo.leadStatus);
			// Each status goes into four structures: (text, code) in the edit list, (code, text)
			// in the search list, text to code in leadStatusMap, and code to text in
			// leadStatusMap1.
			value = mUserConfigInfo.leadStatus.getString("WAG");
			if (value != null) {
				leadStatusList.add(new BasicNameValuePair(value, "WAG"));
				leadStatusListForSearchLead.add(new BasicNameValuePair("WAG", value));
				leadStatusMap.put(value, "WAG");
				leadStatusMap1.put("WAG", value);
			}
			
			value = mUserConfigInfo.leadStatus.getString("WLD");
			if (value != null) {
				leadStatusList.add(new BasicNameValuePair(value, "WLD"));
				leadStatusListForSearchLead.add(new BasicNameValuePair("WLD", value));
				leadStatusMap.put(value, "WLD");
				leadStatusMap1.put("WLD", value);
			}
			
			value = mUserConfigInfo.leadStatus.getString("APT");
			if (value != null) {
				leadStatusList.add(new BasicNameValuePair(value, "APT"));
				leadStatusListForSearchLead.add(new BasicNameValuePair("APT", value));
				leadStatusMap.put(value, "APT");
				leadStatusMap1.put("APT", value);
			}
			
			value = mUserConfigInfo.leadStatus.getString("INP");
			if (value != null) {
				leadStatusList.add(new BasicNameValuePair(value, "INP"));
				leadStatusListForSearchLead.add(new BasicNameValuePair("INP", value));
				leadStatusMap.put(value, "INP");
				leadStatusMap1.put("INP", value);
			}
			
			value = mUserConfigInfo.leadStatus.getString("CLO");
			if (value != null) {
				leadStatusList.add(new BasicNameValuePair(value, "CLO"));
				leadStatusListForSearchLead.add(new BasicNameValuePair("CLO", value));
				leadStatusMap.put(value, "CLO");
				leadStatusMap1.put("CLO", value);
			}
			value = mUserConfigInfo.leadStatus.getString("INA");
			if(value != null) {
				// INA is added only when its configured text is exactly "Deactivated". For INA =
				// "Deactivated", leadStatusList gets ("Deactivate", "INA") and the maps use
				// "Deactivate", while the search list keeps ("INA", "Deactivated"). Any other INA
				// text adds nothing anywhere.
				if(value.equals("Deactivated")) {
					leadStatusList.add(new BasicNameValuePair("Deactivate", "INA"));
					leadStatusListForSearchLead.add(new BasicNameValuePair("INA", value));
					leadStatusMap.put("Deactivate", "INA");
					leadStatusMap1.put("INA", "Deactivate");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// With no leadInactiveReasons in the config, the three reason structures stay empty.
			// Unlike bed or fee, no blank entry is added here.
			if(mUserConfigInfo.leadInactiveReasons != null) {
				String value = "";	
				value = mUserConfigInfo.leadInactiveReasons.getString("ICI");
				if(value != null) {
					leadInactiveReasonsList.add(new BasicNameValuePair(value, "ICI"));
					leadInactiveReasonsMap.put(value, "ICI");
					leadInactiveReasonsMap1.put("ICI", value);
				}
				value = mUserConfigInfo.leadInactiveReasons.getString("NRP");
				if(value != null) {
					leadInactiveReasonsList.add(new BasicNameValuePair(value, "NRP"));
					leadInactiveReasonsMap.put(value, "NRP");
					leadInactiveReasonsMap1.put("NRP", value);
				}
				value = mUserConfigInfo.leadInactiveReasons.getString("NRR");
				if(value != null) {
					leadInactiveReasonsList.add(new BasicNameValuePair(value, "NRR"));
					leadInactiveReasonsMap.put(value, "NRR");
					leadInactiveReasonsMap1.put("NRR", value);
				}
				value = mUserConfigInfo.leadInactiveReasons.getString("NMP");
				if(value != null) {
					leadInactiveReasonsList.add(new BasicNameValuePair(value, "NMP"));
					leadInactiveReasonsMap.put(value, "NMP");
					leadInactiveReasonsMap1.put("NMP", value);
				}
				value = mUserConfigInfo.leadInactiveReasons.getString("AUQ");
				if(value != null) {
					leadInactiveReasonsList.add(new BasicNameValuePair(value, "AUQ"));
					leadInactiveReasonsMap.put(value, "AUQ");
					leadInactiveReasonsMap1.put("AUQ", value);
				}
				value = mUserConfigInfo.leadInactiveReasons.getString("OTH");
				if(value != null) {
					leadInactiveReasonsList.add(new BasicNameValuePair(value, "OTH"));
					leadInactiveReasonsMap.put(value, "OTH");
					leadInactiveReasonsMap1.put("OTH", value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			Log.e("status", "states = " + mUserConfigInfo.saleStatus);
			// The catch covers any Exception from Tools.JSONToMap as well as JSON errors. When
			// saleStatus is null, the log line reports size 0 from the fresh empty map.
			if(mUserConfigInfo.saleStatus != null) {
				saleStatusMap = Tools.JSONToMap(mUserConfigInfo.saleStatus);
			}
			Log.e("status map", "status map is null = " + saleStatusMap.size());
		} catch (Exception e) {
			e.printStackTrace();
		}

		/*
		 * FEE
		 */
		try {
			// Seeded with a blank entry in both directions as with bed, so a blank fee choice maps
			// to itself either way.
			feeList.add(new BasicNameValuePair("", ""));
			feeMap.put("", "");
			feeMap1.put("","");
			String value = "";
			value = mUserConfigInfo.fee.getString("None");
			if (value != null) {
				feeList.add(new BasicNameValuePair(value, "None"));
				feeMap.put(value, "None");
				feeMap1.put("None", value);
			}
			value = mUserConfigInfo.fee.getString("Quarter Fee");
			if (value != null) {
				feeList.add(new BasicNameValuePair(value, "Quarter Fee"));
				feeMap.put(value, "Quarter Fee");
				feeMap1.put("Quarter Fee", value);
			}
			value = mUserConfigInfo.fee.getString("Half Fee");
			if (value != null) {
				feeList.add(new BasicNameValuePair(value, "Half Fee"));
				feeMap.put(value, "Half Fee");
				feeMap1.put("Half Fee", value);
			}
			value = mUserConfigInfo.fee.getString("75% Fee");
			if (value != null) {
				feeList.add(new BasicNameValuePair(value, "75% Fee"));
				feeMap.put(value, "75% Fee");
				feeMap1.put("75% Fee", value);
			}
			value = mUserConfigInfo.fee.getString("Full Fee");
			if (value != null) {
				feeList.add(new BasicNameValuePair(value, "Full Fee"));
				feeMap.put(value, "Full Fee");
				feeMap1.put("Full Fee", value);
			}
			value = mUserConfigInfo.fee.getString("Co-Broke");
			if (value != null) {
				feeList.add(new BasicNameValuePair(value, "Co-Broke"));
				feeMap.put(value, "Co-Broke");
				feeMap1.put("Co-Broke", value);
			}
			value = mUserConfigInfo.fee.getString("Negotiable");
			if (value != null) {
				feeList.add(new BasicNameValuePair(value, "Negotiable"));
				feeMap.put(value, "Negotiable");
				feeMap1.put("Negotiable", value);
			}
			value = mUserConfigInfo.fee.getString("Other");
			if (value != null) {
				feeList.add(new BasicNameValuePair(value, "Other"));
				feeMap.put(value, "Other");
				feeMap1.put("Other", value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// optString never throws, so this section needs no try and all four codes are added
		// whenever rentalSource is present. Pairs are (code, text), and no blank entry is added.
		if(mUserConfigInfo.rentalSource != null) {
			String source = "";
			source = mUserConfigInfo.rentalSource.optString("F");
			if(source != null) {
				rentalSourceList.add(new BasicNameValuePair("F", source));
				rentalSourceMap.put("F", source);
			}
			
			source = mUserConfigInfo.rentalSource.optString("Y");
			if(source != null) {
				rentalSourceList.add(new BasicNameValuePair("Y", source));
				rentalSourceMap.put("Y", source);
			}
			
			source = mUserConfigInfo.rentalSource.optString("S");
			if(source != null) {
				rentalSourceList.add(new BasicNameValuePair("S", source));
				rentalSourceMap.put("S", source);
			}
			
			source = mUserConfigInfo.rentalSource.optString("MLS");
			if(source != null) {
				rentalSourceList.add(new BasicNameValuePair("MLS", source));
				rentalSourceMap.put("MLS", source);
			}
		}
		
		mAgentUsersList = new ArrayList<AgentUser>();
		mAgentUsersPairList = new ArrayList<NameValuePair>();
		mAgentUsersMap = new HashMap<String, String>();
		// An element that getJSONObject cannot read is skipped, and the loop continues with the
		// next index.
		for(int i = 0; i < mAgentUsers.length(); i++) {
			try {
				mAgentUsersList.add(new AgentUser(mAgentUsers.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The display name is built as firstName + " " + lastName. A null part appears as "null"
		// through string concatenation.
		for (int i = 0; i < mAgentUsersList.size(); i++) {
			AgentUser tempAgentUser = mAgentUsersList.get(i);
			mAgentUsersPairList.add(new BasicNameValuePair(tempAgentUser.id,
					tempAgentUser.firstName + " " + tempAgentUser.lastName));
			mAgentUsersMap.put(tempAgentUser.id, tempAgentUser.firstName + " "
					+ tempAgentUser.lastName);
		}   	

		// Each array element is copied as a string; an element that fails is skipped. A null or
		// empty features array leaves the list empty but non-null.
		mFeaturesList = new ArrayList<String>();
		if(mUserConfigInfo.features == null) {
			Log.i(TAG,"Features: null");
		} else {
			Log.i(TAG,"Features: not null");
		}
		if (mUserConfigInfo.features != null && mUserConfigInfo.features.length() > 0) {
			for (int i = 0; i < mUserConfigInfo.features.length(); i++) {
				try {
					mFeaturesList.add(mUserConfigInfo.features.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Built the same way as mFeaturesList, from mUserConfigInfo.pois, so the list exists but
		// is empty when pois is null or has no entries.
		mPiosList = new ArrayList<String>();
		if (mUserConfigInfo.pois != null && mUserConfigInfo.pois.length() > 0) {
			for (int i = 0; i < mUserConfigInfo.pois.length(); i++) {
				try {
					mPiosList.add(mUserConfigInfo.pois.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
