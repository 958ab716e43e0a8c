/*
 * Saves the logged-in user, a secret string and user config info in a private app file. The file
 * is read once when the single instance is built and rewritten in full by every setter. It holds
 * one JSON object whose user and config entries are themselves Gson-produced JSON strings, so load
 * and toJson must build matching Gson setups.
 */
package com.rentenex.yougotlistings.managers;

import android.content.Context;
import android.text.format.Time;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.data.UserConfigInfo;
import com.rentenex.yougotlistings.tools.GsonTools;
import com.rentenex.yougotlistings.tools.Tools;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class SettingsManager {
	private static SettingsManager mInstance;
	private final String SETTINGS_FILE = "settings.cfg";
	private User mUser;
	private String mSecret;
	private Context mContext;
	private UserConfigInfo mUserConfigInfo;
    
    private SettingsManager(Context context) {
    	mContext = context;
    	load();
    }
    
    /**
     * Only the first call uses the context, to build the instance and load the file; later calls
     * ignore it.
     */
    public static SettingsManager getInstance(Context context) {
		if (mInstance == null)
		{
			synchronized (SettingsManager.class) {
				if (mInstance==null){
					mInstance = new SettingsManager(context);
				}
			}
		}
		return mInstance;    
    	
    }
    
    public User getUser() {
		return mUser;
	}

	public String getSecret() {
		return mSecret;
	}
	
	public UserConfigInfo getUserConfigInfo(){
		return mUserConfigInfo;
	}

	public void setUser(User user) {
		mUser = user;
		commit();
	}

	public void setSecret(String secret) {
		this.mSecret = secret;
		commit();
	}
	
	public void setUserConfigInfo(UserConfigInfo userConfigInfo){
		mUserConfigInfo = userConfigInfo;
		commit();
	}
	
    
    
    /**
     * Overwrites the file with the current values of all three fields; I/O exceptions are caught
     * and discarded, so setters never report a failed save.
     */
    private void commit(){
		String data = toJson().toString();
		try {
			FileOutputStream f = mContext.openFileOutput(SETTINGS_FILE, Context.MODE_PRIVATE);
			try {
				f.write(data.getBytes());
			} finally {
				f.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
    	
    }
    
    /**
     * A missing file, as on first run, silently leaves all fields null; any other failure is shown
     * in a message box with the exception text.
     */
    private void load(){
        try {
        	
        	
        	FileInputStream f = mContext.openFileInput(SETTINGS_FILE);
        	byte[] buffer;
        	try {
        		buffer = new byte[f.available()];
        		f.read(buffer);
        	} finally {
        		f.close();
        	}
        	// Example content: {"mUser":"{...}","mSecret":"s","mUserConfigInfo":"{...}"}, where
        	// each brace value is an escaped JSON string that Gson parses a second time.
        	JSONObject json = new JSONObject(new String(buffer));

        	try {

	    		Gson gson = new GsonBuilder()
				.registerTypeAdapter(Time.class, new GsonTools.TimeDeserializer())
				.registerTypeAdapter(Time.class, new GsonTools.TimeSerializer())
				.registerTypeAdapter(JSONObject.class, new GsonTools.JSONObjectDeserializer())
				.registerTypeAdapter(JSONObject.class, new GsonTools.JSONObjectSerializer())				
				.create();
				
				mUser = gson.fromJson(json.getString("mUser"), User.class);
				mUserConfigInfo = gson.fromJson(json.getString("mUserConfigInfo"), UserConfigInfo.class);
        	} catch (JSONException e) {
            	// If either key is missing, both objects are reset together, even when the user
            	// entry parsed.
            	mUser = null;
            	mUserConfigInfo = null;
        	}
        	
        	
        	try {
        		// The secret is read in its own try, so its absence does not discard the user.
        		mSecret = json.getString("mSecret");
			} catch (JSONException e) {
				mSecret = null;
			}

		} catch (Exception e) {
			if (!(e instanceof FileNotFoundException))
				Tools.messageBox(mContext, e.getMessage());
		}
    }
    
    
    private JSONObject toJson(){
    	JSONObject result = new JSONObject();

		try {
			Gson gson = new GsonBuilder()
			.registerTypeAdapter(Time.class, new GsonTools.TimeDeserializer())
			.registerTypeAdapter(Time.class, new GsonTools.TimeSerializer())
			.registerTypeAdapter(JSONObject.class, new GsonTools.JSONObjectDeserializer())
			.registerTypeAdapter(JSONObject.class, new GsonTools.JSONObjectSerializer())			
			
			.create();
			
			// A null mUser becomes the string "null" through gson.toJson, which load turns back
			// into null.
			result.put("mUser", gson.toJson(mUser));
			result.put("mSecret", mSecret);
			result.put("mUserConfigInfo", gson.toJson(mUserConfigInfo));
		} catch (JSONException e) {
		}
    	
		return result;
    }
    


}
