/*
 * Keeps the signed-in user, its config info, its account and a secret string in memory and stores
 * them in two private app files. The main file holds one JSON object with the Gson output of user,
 * config and account as string values; the second file holds only the secret. The single instance
 * loads both files once, at construction. Each setter updates memory and then rewrites the whole
 * matching file on the calling thread.
 */
package com.rentenex.yougotlistings.manager;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rentenex.yougotlistings.data.Account;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.data.UserConfigInfo;
import com.rentenex.yougotlistings.tools.GsonTools;
import com.rentenex.yougotlistings.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class SettingsManager
{
  /**
   * Names relative to the app's private files directory, used with openFileOutput and
   * openFileInput.
   */
  private final String SETTINGS_FILE = "settings.cfg";
  private final String SETTINGS_SECRET_FILE = "settings_secret.cfg";

  private static SettingsManager mInstance = null;

  private User mUser;
  private String mSecret;
  private UserConfigInfo mUserConfigInfo;
  private Account mUserAccount;
  private Context mContext;

  /**
   * Both files are read here, so the first getInstance call does disk I/O.
   */
  private SettingsManager(Context context)
  {
    mContext = context;
    load();
    loadSecret();
  }

  /**
   * The context from the first call is kept for the life of the instance; contexts passed later
   * are ignored.
   */
  public static SettingsManager getInstance(Context context)
  {

    if (mInstance == null)
    {
      synchronized (SettingsManager.class)
      {
        if (mInstance == null)
        {
          mInstance = new SettingsManager(context);
        }
      }
    }
    return mInstance;
  }

  public User getUser()
  {
    return mUser;
  }

  public String getSecret()
  {
    return mSecret;
  }

  public UserConfigInfo getUserConfigInfo()
  {
    return mUserConfigInfo;
  }

  public Account getUserAccount()
  {
    return mUserAccount;
  }

  public void setUser(User user)
  {
    mUser = user;
    // Rewrites settings.cfg with all three objects, not only the user.
    commit();
  }

  public void setSecret(String secret)
  {
    mSecret = secret;
    // The secret lives in its own file, so rewriting the main settings never touches it.
    commitSecret();
  }

  public void setUserConfigInfo(UserConfigInfo userConfigInfo)
  {
    mUserConfigInfo = userConfigInfo;
    commit();
  }

  public void setUserAccount(Account userAccount)
  {
    mUserAccount = userAccount;
    commit();
  }

  // Clear file
  public void clearFile()
  {
    // Truncates the main settings file to empty; the in-memory fields and the secret file are left
    // as they are, so the next commit writes the fields back.
    try
    {
      File clearFile = new File(mContext.getFilesDir(), SETTINGS_FILE);
      FileWriter clear = new FileWriter(clearFile);
      clear.write("");
      clear.close();
    }
    catch (FileNotFoundException e)
    {

    }
    catch (IOException io)
    {

    }
  }

  // Commit data
  private void commit()
  {
    // Serializes all current fields and logs the result; I/O errors are swallowed, so setters give
    // callers no failure signal.
    String data = toJson().toString();
    Log.i("data", data);
    try
    {
      writeFile(SETTINGS_FILE, data);
    }
    catch (FileNotFoundException e)
    {

    }
    catch (IOException io)
    {

    }
  }

  private void commitSecret()
  {
    String data = toJsonSecret().toString();
    try
    {
      writeFile(SETTINGS_SECRET_FILE, data);
    }
    catch (FileNotFoundException e)
    {

    }
    catch (IOException io)
    {

    }
  }

  private void writeFile(String name, String data) throws IOException
  {
    // MODE_PRIVATE replaces any existing content, so each write holds the whole file. The finally
    // block closes the stream even when write throws.
    FileOutputStream fos = mContext.openFileOutput(name, Context.MODE_PRIVATE);
    try
    {
      fos.write(data.getBytes());
    }
    finally
    {
      fos.close();
    }
  }

  private String readFile(String name) throws IOException
  {
    FileInputStream fis = mContext.openFileInput(name);
    try
    {
      byte[] buffer = new byte[fis.available()];
      fis.read(buffer);
      // Decodes with the platform default charset, the same one getBytes uses in writeFile.
      return new String(buffer);
    }
    finally
    {
      fis.close();
    }
  }

  // Load data
  private void load()
  {
    try
    {
      // On first run the file is absent; the FileNotFoundException is caught below and ignored,
      // leaving every field null.
      JSONObject obj = new JSONObject(readFile(SETTINGS_FILE));
      try
      {
        // Uses the same adapters as toJson so Time, JSONObject and JSONArray fields round-trip.
        Gson gson = new GsonBuilder().registerTypeAdapter(Time.class, new GsonTools.TimeDeserializer()).registerTypeAdapter(Time.class, new GsonTools.TimeSerializer()).registerTypeAdapter(JSONObject.class, new GsonTools.JSONObjectDeserializer()).registerTypeAdapter(JSONObject.class, new GsonTools.JSONObjectSerializer()).registerTypeAdapter(JSONArray.class, new GsonTools.JSONArrayDeserializer()).registerTypeAdapter(JSONArray.class, new GsonTools.JSONArraySerializer()).create();
        mUser = gson.fromJson(obj.getString("mUser"), User.class);
        mUserConfigInfo = gson.fromJson(obj.getString("mUserConfigInfo"), UserConfigInfo.class);
        mUserAccount = gson.fromJson(obj.getString("mUserAccount"), Account.class);
      }
      catch (JSONException e1)
      {
        mUser = null;
        mUserConfigInfo = null;
        mUserAccount = null;
      }
    }
    catch (Exception fe)
    {
      // Other failures, such as unreadable JSON or read errors, are shown in a message box built
      // on the stored context.
      if (!(fe instanceof FileNotFoundException))
      {
        Tools.messageBox(mContext, fe.getMessage());
      }
    }
  }

  private void loadSecret()
  {
    try
    {
      JSONObject obj = new JSONObject(readFile(SETTINGS_SECRET_FILE));
      try
      {
        mSecret = obj.getString("mSecret");
      }
      catch (JSONException e)
      {
        mSecret = null;
      }
    }
    catch (Exception fe)
    {
      if (!(fe instanceof FileNotFoundException))
      {
        Tools.messageBox(mContext, fe.getMessage());
      }
    }
  }

  /**
   * Example layout: {"mUser":"{...}","mUserConfigInfo":"{...}","mUserAccount":"{...}"}. A null
   * field is written as the string "null", which Gson reads back as null.
   */
  private JSONObject toJson()
  {
    JSONObject obj = new JSONObject();
    try
    {
      Gson gson = new GsonBuilder().registerTypeAdapter(Time.class, new GsonTools.TimeDeserializer()).registerTypeAdapter(Time.class, new GsonTools.TimeSerializer()).registerTypeAdapter(JSONObject.class, new GsonTools.JSONObjectDeserializer()).registerTypeAdapter(JSONObject.class, new GsonTools.JSONObjectSerializer()).registerTypeAdapter(JSONArray.class, new GsonTools.JSONArrayDeserializer()).registerTypeAdapter(JSONArray.class, new GsonTools.JSONArraySerializer()).create();
      obj.put("mUser", gson.toJson(mUser));
      obj.put("mUserConfigInfo", gson.toJson(mUserConfigInfo));
      obj.put("mUserAccount", gson.toJson(mUserAccount));
    }
    catch (JSONException e)
    {

    }
    return obj;
  }

  private JSONObject toJsonSecret()
  {
    JSONObject obj = new JSONObject();
    try
    {
      obj.put("mSecret", mSecret);
    }
    catch (JSONException e)
    {

    }
    return obj;
  }
}
