/*
 * Wraps the app's REST server API in one singleton that turns domain calls (login, leads, rentals,
 * landlords, photos, notifications) into HTTP requests and parsed results. Every request goes
 * through apiCall, which puts the meta credential pairs ahead of the caller's own pairs, picks an
 * endpoint template whose "{id}" is filled in, and sends it with a new Apache HttpClient as GET,
 * POST, PUT or DELETE. A JSON reply with a 2xx status may refresh the shared session secret, and
 * any failure is passed to ErrorHandler unless silenced. The base URL, key and secret are static,
 * so getInstance(context) must run before any call that builds a URL. The login user, the secret
 * and the cached config are shared by all callers of the single instance.
 */
package com.rentenex.yougotlistings.managers;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.data.Landlord;
import com.rentenex.yougotlistings.data.Lead;
import com.rentenex.yougotlistings.data.ListingsNotification;
import com.rentenex.yougotlistings.data.Rental;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.data.UserConfigInfo;
import com.rentenex.yougotlistings.tools.GsonTools;
import com.rentenex.yougotlistings.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

/**
 * This class handles all relevant things connected with the server.
 * It defines the API format.
 *
 */
public class ConnectionManager
{
    /**
     * Sent as meta[id] with every request by createMetaPairs; login also sends it a second time
     * among its own pairs.
     */
    private final static String metaId = "android-app";
    /**
     * Prefix for every endpoint URL; set only by setApiKeys, so getFunctionUrl depends on
     * getInstance having run first.
     */
    private static String baseUrl;
    /**
     * Sent as meta[key] with every request; read from resources in setApiKeys.
     */
    private static String metaKey;
    /**
     * Session secret shared by all calls: set by setLoggedUser or by extractMeta from a 2xx reply,
     * cleared by logout, and sent as meta[secret] only while it is non-null.
     */
    private static String metaSecret;

    /**
     * Endpoint paths appended to baseUrl; for example LEAD with id "42" becomes baseUrl +
     * "lead/42.json" in getFunctionUrl.
     */
    private final static String CONFIGS = "configs.json";
    private final static String FEATURES = "features.json";
    private final static String LANDLORD = "landlord/{id}.json";
    private final static String LANDLORDS = "landlords.json";
    private final static String LEAD = "lead/{id}.json";
    private final static String LEADS = "leads.json";
    private final static String LISTING_GROUP = "listing-group/{id}.json";
    private final static String NOTIFICATIONS = "notifications.json";
    private final static String PHOTO = "photo/{id}.json";
    private final static String PHOTOS = "photos.json";
    private final static String POIS = "pois.json";
    private final static String REGISTER = "register.json";
    private final static String RENTAL = "rental/{id}.json";
    private final static String RENTALS = "rentals.json";

    /**
     * Method codes tested by apiCall and httpPostOrPut; update_PostNew_Lead_Rental writes them as
     * 02 and 03, which have the same values.
     */
    static final int GET = 1;
    static final int POST = 2;
    static final int PUT = 3;
    static final int DELETE = 4;

    /**
     * volatile so the double-checked test in getInstance sees a fully built instance.
     */
    private static volatile ConnectionManager mInstance;
    /**
     * Null means logged out; set by login and setLoggedUser, cleared by logout, and read by
     * getLead, getRental and getLeads to supply userId.
     */
    private User mLoggedIn;
    /**
     * Cached config; replaced by setLoadUserConfigInfo and by each successful getUserConfigInfo.
     */
    private UserConfigInfo mLoadUserConfigInfo;
    /**
     * Double-checked locking: only the first caller inside the lock loads the API keys and creates
     * the instance, so the context of later calls is ignored.
     */
    public static ConnectionManager getInstance(Context context)
    {
        if(mInstance == null)
        {
            synchronized (ConnectionManager.class)
            {
                if(mInstance == null)
                {
                    // Keys are loaded before the instance is published, so no caller can get the
                    // instance before baseUrl and metaKey are set.
                    setApiKeys(context);
                    mInstance = new ConnectionManager();
                }
            }
        }
        return mInstance;
    }

    private static void setApiKeys(Context context)
    {
        // baseUrl and metaKey are assigned only when the PROD boolean resource is true; metaSecret
        // is not touched here.
        if(context.getResources().getBoolean(R.bool.PROD))
        {
            baseUrl = context.getString(R.string.api_PROD);
            metaKey = context.getString(R.string.metaKey_PROD);
        }
    }

    public boolean isLoggedIn()
    {
        return mLoggedIn != null;
    }
    public User getLoggedUser()
    {
        return mLoggedIn;
    }
    /**
     * Setting the secret here makes every later request carry meta[secret]; a null secret drops
     * that pair again.
     */
    public void setLoggedUser(User user, String secret)
    {
        mLoggedIn = user;
        metaSecret = secret;
    }
    public String getSecret()
    {
        return metaSecret;
    }
    public void setLoadUserConfigInfo(UserConfigInfo userConfigInfo)
    {
        mLoadUserConfigInfo = userConfigInfo;
    }
    public UserConfigInfo getLoadUserConfigInfo()
    {
        return mLoadUserConfigInfo;
    }
    /**
     * The request parameters can be array items too.
     * We use the convention arrayName[param].
     */
    private String createRestParam(String param, String isArray)
    {
        // With param "key" and array name "meta" this gives "meta[key]"; a null array name leaves
        // the bare name, which is how new String[1] or new String[2] in the callers yields plain
        // "userId", "timestamp" and "types".
        return isArray!=null ? isArray + "[" + param + "]" : param;
    }

    /**
     * The secret pair is added only when a secret exists, so a logged-out call sends just meta[id]
     * and meta[key].
     */
    private ArrayList<NameValuePair> createMetaPairs()
    {
        ArrayList<NameValuePair> meta = new ArrayList<>();
        meta.add(new BasicNameValuePair(createRestParam("id", "meta"), metaId));
        meta.add(new BasicNameValuePair(createRestParam("key", "meta"), metaKey));
        if(metaSecret != null)
            meta.add(new BasicNameValuePair(createRestParam("secret", "meta"), metaSecret));
        return meta;
    }

    /**
     * Pairs are made only up to the shortest of the three arrays; for example 3 params with 2
     * values give 2 pairs, and the third param is dropped without error.
     */
    private ArrayList<NameValuePair> createOwnPairs(String[] params, String[] values, String[] isArrayItem)
    {
        ArrayList<NameValuePair> pairs = new ArrayList<>();

        for(int i=0; i<params.length && i<values.length && i<isArrayItem.length; i++)
        {
            pairs.add(new BasicNameValuePair(createRestParam(params[i], isArrayItem[i]), values[i]));
        }
        return pairs;
    }

    /**
     * The first pair gets "?" and each later one "&".
     */
    private String addPairsToGet(String url, ArrayList<NameValuePair> pairs)
    {
        //Appends the pairs to the url as a URL-encoded query string
        for(int i=0; i<pairs.size(); i++)
        {
            try
            {
                // Only the value is URL-encoded; the name goes in raw, so "options[name]" with
                // value "A B" becomes "options[name]=A+B".
                url+=(i==0?"?":"&") + pairs.get(i).getName() + "=" + URLEncoder.encode(pairs.get(i).getValue(), "UTF-8");
            }
            catch(UnsupportedEncodingException e){}
        }

        return url;
    }

    /**
     * A null id leaves "{id}" in the URL unchanged; every "{id}" is replaced when an id is given.
     */
    private String getFunctionUrl(String function, String id)
    {
        String url = baseUrl+function;
        if(id != null)
            url = url.replace("{id}", id);
        return url;
    }

    /**
     * Uses a new client for each call; the ApiCallResult argument is an out parameter that
     * receives the status code, and the return value is the raw body text or null.
     */
    private String httpGet(String url, ArrayList<NameValuePair> pairs, ApiCallResult httpStatusCode) throws
            ClientProtocolException, IOException
    {
        HttpParams httpParams = new BasicHttpParams();
        HttpClient client = new DefaultHttpClient(httpParams);
        String requestUrl = addPairsToGet(url, pairs);
        HttpGet request = new HttpGet(requestUrl);

        HttpResponse response = client.execute(request);
        if(response != null)
        {
            // A status line that cannot be read records 0, which later fails both the 2xx test in
            // apiCall and isOk.
            try{httpStatusCode.httpStatusCode = response.getStatusLine().getStatusCode();}catch(Exception e){httpStatusCode.httpStatusCode=0;}
            InputStream in = response.getEntity().getContent();
            if(in != null)
            {
                String result = Tools.convertStreamToString(in);
                return result;
            }
        }
        return null;
    }

    /**
     * Same flow as httpGet, but all pairs, credentials included, go in the query string of a
     * DELETE request.
     */
    private String httpDelete(String url, ArrayList<NameValuePair> pairs, ApiCallResult httpStatusCode) throws
            ClientProtocolException, IOException
    {
        HttpParams httpParams = new BasicHttpParams();
        HttpClient client = new DefaultHttpClient(httpParams);
        String requestUrl = addPairsToGet(url, pairs);
        HttpDelete request = new HttpDelete(requestUrl);

        HttpResponse response = client.execute(request);
        if(response != null)
        {
            try{httpStatusCode.httpStatusCode = response.getStatusLine().getStatusCode();}catch(Exception e){httpStatusCode.httpStatusCode=0;}
            InputStream in = response.getEntity().getContent();
            if(in != null)
            {
                String result = Tools.convertStreamToString(in);
                return result;
            }
        }
        return null;
    }

    private String httpPost(String url, ArrayList<NameValuePair> pairs, ApiCallResult httpStatusCode, File file) throws
            ClientProtocolException, IOException
    {
        // Thin wrapper so apiCall can name the verb; the shared body builder does the work.
        return httpPostOrPut(url, pairs, POST, httpStatusCode, file);
    }

    private String httpPut(String url, ArrayList<NameValuePair> pairs, ApiCallResult httpStatusCode, File file) throws
            ClientProtocolException, IOException
    {
        return httpPostOrPut(url, pairs, PUT, httpStatusCode, file);
    }

    /**
     * method must be POST or PUT, since request stays null for any other value and setEntity would
     * then fail.
     */
    private String httpPostOrPut(String url, ArrayList<NameValuePair> pairs, int method, ApiCallResult httpStatusCode, File file) throws
            ClientProtocolException, IOException
    {
        HttpParams httpParams = new BasicHttpParams();
        HttpClient client = new DefaultHttpClient(httpParams);
        HttpEntityEnclosingRequestBase request = null;
        if(method == POST)
            request = new HttpPost(url);
        if(method == PUT)
            request = new HttpPut(url);

        // Without a file the pairs go as an application/x-www-form-urlencoded body.
        if(file == null)
            request.setEntity(new UrlEncodedFormEntity(pairs));

        // With a file the body is multipart: one "file" part plus one text part per pair, named
        // with its bracketed name such as options[type].
        if(file != null)
        {
            MultipartEntity entity = new MultipartEntity();
            // The part's content type is always "image/jpg", whatever the file holds.
            FileBody fileBody = new FileBody(file, "image/jpg");
            entity.addPart("file", fileBody);
            for(int i=0; i<pairs.size(); i++)
            {
                FormBodyPart form_body_part = new FormBodyPart(pairs.get(i).getName(), new StringBody(pairs.get(i).getValue()));
                entity.addPart(form_body_part);
            }
            request.setEntity(entity);
        }

        HttpResponse response = client.execute(request);
        if(response != null)
        {
            try{httpStatusCode.httpStatusCode = response.getStatusLine().getStatusCode();}catch(Exception e){httpStatusCode.httpStatusCode=0;}
            InputStream in = response.getEntity().getContent();
            if(in != null)
            {
                String result = Tools.convertStreamToString(in);
                return result;
            }
        }
        return null;
    }

    /**
     * Only a non-null meta.secret in the reply replaces the stored secret; a missing "meta" object
     * or secret leaves the old one, and the JSONException is ignored.
     */
    private void extractMeta(JSONObject json)
    {
        try
        {
            JSONObject meta = json.getJSONObject("meta");
            if(!meta.isNull("secret"))
                metaSecret = meta.getString("secret");
        }
        catch(JSONException e){	}
    }

    /**
     * Status and parsed body of one call; httpStatusCode is filled in by the http helpers as an
     * out parameter.
     */
    public static class ApiCallResult
    {
        int httpStatusCode;
        JSONObject json;
        public boolean isOk()
        {
            // Requires exactly 200, so a 201 with JSON counts as not ok here even though apiCall
            // treats any 2xx as a success when reading meta.
            return httpStatusCode == 200 && json != null;
        }
    }

    /**
     *  A shared function, used for all methods
     */
    private ApiCallResult apiCall(String function, String id, String[] params, String[] values, String[] isArrayItem, int method)
    {
        // Default overload: no file, and errors go to ErrorHandler.
        return apiCall(function, id, params, values, isArrayItem, method, null, false);
    }
    /**
     * Merges pairs, sends the request, parses the reply as JSON, and records at most one error
     * kind for reporting; the returned result always exists, with json null on any failure.
     */
    private ApiCallResult apiCall(String function, String id, String[] params, String[] values, String[] isArrayItem, int method, File file, boolean silentErrors)
    {
        ApiCallResult result = new ApiCallResult();
        String reply = null;
        // errorResult holds a JSON reply with a non-2xx status, errorNonJson an unparsable body,
        // and errorCode 1 for IO errors, 2 for protocol errors and 3 for no reply.
        result.httpStatusCode = 0;
        ApiCallResult errorResult = null;
        String errorNonJson = null;
        int errorCode = 0;

        // Meta pairs come first; a name in both lists, as in login, is sent twice.
        ArrayList<NameValuePair> meta = createMetaPairs();
        ArrayList<NameValuePair> own = createOwnPairs(params, values, isArrayItem);
        ArrayList<NameValuePair> allPairs = new ArrayList<>();
        allPairs.addAll(meta);
        allPairs.addAll(own);

        try
        {
            // A method code that matches no branch sends nothing, so reply stays null and the call
            // ends with errorCode 3.
            if(method == GET)
            {
                reply = httpGet(getFunctionUrl(function, id), allPairs, result);
            }

            if(method == POST)
            {
                reply = httpPost(getFunctionUrl(function, id), allPairs, result, file);
            }

            if(method == PUT)
            {
                reply = httpPut(getFunctionUrl(function, id), allPairs, result, file);
            }

            if(method == DELETE)
            {
                reply = httpDelete(getFunctionUrl(function, id), allPairs, result);
            }
        }
        catch(ClientProtocolException e){errorCode = 2;}
        catch(IOException e){errorCode = 1;}

        // An exception leaves reply null, so a non-null reply means errorCode is still 0; with the
        // parse either working or failing, at most one of the three reports below can fire.
        if(reply != null)
        {
            try
            {
                // A body that is not a JSON object makes the constructor throw, which clears json
                // and keeps the text in errorNonJson.
                result.json = new JSONObject(reply);
                // Integer division groups the status codes; for example 204/100 is 2, so the meta
                // is read, while 404/100 is 4, so the result is kept as an error.
                if(result.httpStatusCode/100 == 2)
                {   //almost ok:
                    extractMeta(result.json);
                }
                else
                {
                    //http protocol error:
                    errorResult = result;
                }
            }
            catch(Exception e){result.json = null; errorNonJson = reply;}
        }
        else
        {
            //no reply at all
            if(errorCode == 0)
                errorCode = 3;
        }

        // silentErrors suppresses the reports only; the caller still gets the same result.
        if(!silentErrors)
        {
            if (errorNonJson != null)
                ErrorHandler.getInstance().handleError(errorNonJson);
            if (errorResult != null)
                ErrorHandler.getInstance().handleError(errorResult);
            if (errorCode != 0)
                ErrorHandler.getInstance().handleError(errorCode);
        }

        return result;
    }


    /**
     * Authentication
     */
    public void login(String user, String pass)
    {
        // Clears the old user and secret first, so the request carries no meta[secret]; a 2xx
        // reply may then store a new secret through extractMeta.
        logout();
        // id and key are passed again as own pairs under "meta", on top of the meta pairs, so each
        // is sent twice; the credentials go as login[username] and login[password].
        ApiCallResult callResult = apiCall("authenticate.json", null, new String[]{"username", "password", "id", "key"}, new String[]{user, pass, metaId, metaKey}, new String[]{"login", "login", "meta", "meta"}, POST);

        // The user is set only for a 200 with a "content" object; for a 2xx other than 200 the
        // secret may be stored while mLoggedIn stays null.
        if(callResult.isOk())
        {
            try
            {
                JSONObject content = callResult.json.getJSONObject("content");
                mLoggedIn = new User(content);
            }
            catch(JSONException e){	}
        }
    }

    public void logout()
    {
        mLoggedIn = null;
        metaSecret = null;
    }


    public Rental getListing() {
        return null;
    }

    /**
     * Get an object
     */
    public Lead getLead(int id)
    {
        // A null array name sends plain "userId", and an empty value is sent when logged out; the
        // int id is turned into the "{id}" part of the URL.
        ApiCallResult callResult = apiCall(LEAD, ""+id, new String[]{"userId"}, new String[]{mLoggedIn !=null ? mLoggedIn.id : ""},new String[1], GET);

        if(callResult.isOk())
        {
            try
            {
                JSONObject content = callResult.json.getJSONObject("content");
                return new Lead(content);
            }
            catch(JSONException e){	}
        }
        return null;
    }
    /**
     * Holds the instance lock, so concurrent getRental calls run one at a time; no other method
     * here takes this lock.
     */
    public synchronized Rental getRental(String id)
    {
        ApiCallResult callResult = apiCall(RENTAL, id, new String[]{"userId"}, new String[]{mLoggedIn !=null ? mLoggedIn.id : "" }, new String[1], GET);
        if(callResult.isOk())
        {
            try
            {
                JSONObject content = callResult.json.getJSONObject("content");
                return new Rental(content);
            }
            catch(JSONException e){	}
        }
        return null;
    }

    /**
     * Get lists of object & meta
     */
    public static class RentalsResult extends ListResult
    {
        /**
         * Always a list, empty on failure; meta is null when the reply has none.
         */
        public ArrayList<Rental> rentals;
        public JSONObject meta;

        public RentalsResult(boolean successful, ArrayList<Rental> rentals, JSONObject meta)
        {
            super(successful);
            this.rentals = rentals;
            this.meta = meta;
        }
    }

    public RentalsResult getRentals
        (
            Integer pageIndex, Integer pageSize,
            String ids,
            String streetNo, String streetName, String cityNeighborhoods,
            String rentMinimum, String rentMaximum,
            String bedsNum, String availFromDate, String availToDate,
            String landlordId, String listingOwnerId,
            boolean statusOnMarket,boolean statusPending,boolean statusOffMarket,
            boolean source_GL,boolean source_Shared,boolean source_Internal,boolean source_MLS
        )
    {
        ArrayList<Rental> rentals = new ArrayList<>();
        JSONObject meta=null;

        ArrayList<BasicNameValuePair> filters = new ArrayList<>();
        // Paging is sent only when both values are given, and the size goes under the name
        // "pageCount".
        if(pageIndex != null && pageSize != null)
        {   filters.add(new BasicNameValuePair("pageIndex", pageIndex.toString()));
            filters.add(new BasicNameValuePair("pageCount", pageSize.toString()));
        }
        if(ids != null)
            filters.add(new BasicNameValuePair("ids", ids));
        if(streetNo != null)
            filters.add(new BasicNameValuePair("streetNo", streetNo));
        if(streetName != null)
            filters.add(new BasicNameValuePair("streetName", streetName));
        if(cityNeighborhoods != null)
            filters.add(new BasicNameValuePair("cityNeighborhoods", cityNeighborhoods));
        if(rentMinimum != null)
            filters.add(new BasicNameValuePair("rentMinimum", rentMinimum));
        if(rentMaximum != null)
            filters.add(new BasicNameValuePair("rentMaximum", rentMaximum));
        if(bedsNum != null)
            filters.add(new BasicNameValuePair("beds", bedsNum));
        if(availFromDate != null)
            filters.add(new BasicNameValuePair("availFromDate", availFromDate));
        if(availToDate != null)
            filters.add(new BasicNameValuePair("availToDate", availToDate));
        if(landlordId!= null)
            filters.add(new BasicNameValuePair("landlord", landlordId));
        // The listing owner filter is sent under the server name "id".
        if(listingOwnerId != null)
            filters.add(new BasicNameValuePair("id", listingOwnerId));

        // The status and source flags are sent on every call, true or false, for example
        // options[onMarket]=false.
        filters.add(new BasicNameValuePair("onMarket", Boolean.toString(statusOnMarket)));
        filters.add(new BasicNameValuePair("pending", Boolean.toString(statusPending)));
        filters.add(new BasicNameValuePair("offMarket", Boolean.toString(statusOffMarket)));
        filters.add(new BasicNameValuePair("sourceYgl", Boolean.toString(source_GL)));
        filters.add(new BasicNameValuePair("sourceShared", Boolean.toString(source_Shared)));
        filters.add(new BasicNameValuePair("sourceInternal", Boolean.toString(source_Internal)));
        filters.add(new BasicNameValuePair("sourceMls", Boolean.toString(source_MLS)));

        //convert pairs to param+value pairs
        String params[] = new String[filters.size()];
        String values[] = new String[filters.size()];
        String isArray[] = new String[filters.size()];
        // Each filter is wrapped in "options", so streetName becomes options[streetName].
        for(int i=0; i<filters.size(); i++)
        {
            params[i] = filters.get(i).getName();
            values[i] = filters.get(i).getValue();
            isArray[i] = "options";
        }

        ApiCallResult callResult = apiCall(RENTALS, null, params, values, isArray, GET);

        // Items parsed before a failing one stay in the list, and meta is still tried on its own;
        // successful reflects only the HTTP result.
        if(callResult.isOk())
        {
            try
            {
                JSONArray content = callResult.json.getJSONArray("content");
                for(int i=0; i<content.length(); i++)
                {
                    rentals.add(new Rental(content.getJSONObject(i)));
                }
            }
            catch(JSONException e){}

            try
            {
                meta = callResult.json.getJSONObject("meta");
            }
            catch(JSONException e){}
        }

        return new RentalsResult(callResult.isOk(), rentals, meta);
    }

    public static class LeadsResult extends ListResult
    {
        /**
         * Always a list, empty on failure; meta is null when the reply has none.
         */
        public ArrayList<Lead> leads;
        public JSONObject meta;
        public LeadsResult(boolean successful, ArrayList<Lead> leads, JSONObject meta)
        {
            super(successful);
            this.leads = leads;
            this.meta = meta;
        }
    }
    /**
     * Same filter scheme as getRentals, but with no boolean flags and userId always first.
     */
    public LeadsResult getLeads(
            Integer pageIndex, Integer pageSize,
            String ids,
            String name, String phone, String email, String id,
            String contactRating, String status
    )
    {
        ArrayList<Lead> leads = new ArrayList<>();
        JSONObject meta=null;

        ArrayList<BasicNameValuePair> filters = new ArrayList<>();
        if(pageIndex != null && pageSize != null)
        {   filters.add(new BasicNameValuePair("pageIndex", pageIndex.toString()));
            filters.add(new BasicNameValuePair("pageCount", pageSize.toString()));
        }
        if(ids != null)
            filters.add(new BasicNameValuePair("ids", ids));
        if(name != null)
            filters.add(new BasicNameValuePair("name", name));
        if(phone != null)
            filters.add(new BasicNameValuePair("phone", phone));
        if(email != null)
            filters.add(new BasicNameValuePair("email", email));
        if(id != null)
            filters.add(new BasicNameValuePair("id", id));
        if(contactRating != null)
            filters.add(new BasicNameValuePair("rating", contactRating));
        if(status != null)
            filters.add(new BasicNameValuePair("status", status));

        //convert pairs to param+value pairs
        String params[] = new String[filters.size()+1];
        String values[] = new String[filters.size()+1];
        String isArray[] = new String[filters.size()+1];

        // mLoggedIn.id is read without a null test, so this method must only be called while
        // logged in.
        params[0] = "userId"; values[0] = mLoggedIn.id; isArray[0] = "options";
        for(int i=0; i<filters.size(); i++)
        {
            params[i+1] = filters.get(i).getName();
            values[i+1] = filters.get(i).getValue();
            isArray[i+1] = "options";
        }

        ApiCallResult callResult = apiCall(LEADS, null, params, values, isArray, GET);

        if(callResult.isOk())
        {
            try
            {
                JSONArray content = callResult.json.getJSONArray("content");
                for(int i=0; i<content.length(); i++)
                {
                    leads.add(new Lead(content.getJSONObject(i)));
                }
            }
            catch(JSONException e){}

            try
            {
                meta = callResult.json.getJSONObject("meta");
            }
            catch(JSONException e){}
        }

        return new LeadsResult(callResult.isOk(), leads, meta);
    }

    /**
     * Base of the list results; successful equals ApiCallResult.isOk of the call.
     */
    public static class ListResult
    {
        public boolean successful;
        public ListResult(boolean successful)
        {
            this.successful = successful;
        }
    }

    public static class LandlordsResult extends ListResult
    {
        /**
         * Always a list, empty on failure; meta is null when the reply has none.
         */
        public ArrayList<Landlord> landlords;
        public JSONObject meta;
        public LandlordsResult(boolean successful, ArrayList<Landlord> landlords, JSONObject meta)
        {
            super(successful);
            this.landlords = landlords;
            this.meta = meta;
        }
    }
    /**
     * Landlord filters are sent as options[...] names, with the three source flags always
     * included.
     */
    public LandlordsResult getLandlords(
            Integer pageIndex, Integer pageSize,
            String name, String phone, String email, String id,
            boolean source_GL, boolean source_Shared, boolean source_Internal
    )
    {
        ArrayList<Landlord> landlords = new ArrayList<>();
        JSONObject meta=null;

        ArrayList<BasicNameValuePair> filters = new ArrayList<>();
        if(pageIndex != null && pageSize != null)
        {   filters.add(new BasicNameValuePair("pageIndex", pageIndex.toString()));
            filters.add(new BasicNameValuePair("pageCount", pageSize.toString()));
        }
        if(name != null)
            filters.add(new BasicNameValuePair("name", name));
        if(phone != null)
            filters.add(new BasicNameValuePair("phone", phone));
        if(email != null)
            filters.add(new BasicNameValuePair("email", email));
        if(id != null)
            filters.add(new BasicNameValuePair("id", id));

        filters.add(new BasicNameValuePair("sourceYgl", Boolean.toString(source_GL)));
        filters.add(new BasicNameValuePair("sourceShared", Boolean.toString(source_Shared)));
        filters.add(new BasicNameValuePair("sourceInternal", Boolean.toString(source_Internal)));

        //convert pairs to param+value pairs
        String params[] = new String[filters.size()];
        String values[] = new String[filters.size()];
        String isArray[] = new String[filters.size()];
        for(int i=0; i<filters.size(); i++)
        {
            params[i] = filters.get(i).getName();
            values[i] = filters.get(i).getValue();
            isArray[i] = "options";
        }

        ApiCallResult callResult = apiCall(LANDLORDS, null, params, values, isArray, GET);

        if(callResult.isOk())
        {
            try
            {
                JSONArray content = callResult.json.getJSONArray("content");
                for(int i=0; i<content.length(); i++)
                {
                    // Each item is converted back to a JSON string and parsed by
                    // Landlord.fromJson, unlike rentals and leads, which are built from the
                    // JSONObject.
                    landlords.add(Landlord.fromJson(content.getJSONObject(i).toString()));
                }
            }
            catch(JSONException e){}

            try
            {
                meta = callResult.json.getJSONObject("meta");
            }
            catch(JSONException e){}
        }

        return new LandlordsResult(callResult.isOk(), landlords, meta);
    }

    public Landlord getLandlord(String id)
    {
        // Empty arrays send only the meta pairs; the id is used only in the URL.
        ApiCallResult callResult = apiCall(LANDLORD, id, new String[0], new String[0], new String[0], GET);

        if(callResult.isOk())
        {
            try
            {
                JSONObject content = callResult.json.getJSONObject("content");
                return Landlord.fromJson(content.toString());
            }
            catch(JSONException e){	}
        }

        return null;
    }

    /**
     * User logic
     */
    public User register(String firstName, String lastName, String email, String phone, String company, String address1, String address2, String locality, String administrative_area, String postal_code, String timezone)
    {
        // Null fields are left out; the others are sent as user[...] under server names, such as
        // locality as user[city] and postal_code as user[zip].
        ArrayList<BasicNameValuePair> userData = new ArrayList<>();
        if(firstName != null)
            userData.add(new BasicNameValuePair("firstName", firstName));
        if(lastName != null)
            userData.add(new BasicNameValuePair("lastName", lastName));
        if(email != null)
            userData.add(new BasicNameValuePair("email", email));
        if(phone != null)
            userData.add(new BasicNameValuePair("phone", phone));
        if(company != null)
            userData.add(new BasicNameValuePair("companyName", company));
        if(address1 != null)
            userData.add(new BasicNameValuePair("address1", address1));
        if(address2 != null)
            userData.add(new BasicNameValuePair("address2", address2));
        if(locality != null)
            userData.add(new BasicNameValuePair("city", locality));
        if(administrative_area != null)
            userData.add(new BasicNameValuePair("state", administrative_area));
        if(postal_code != null)
            userData.add(new BasicNameValuePair("zip", postal_code));
        if(timezone != null)
            userData.add(new BasicNameValuePair("timezone", timezone));

        //convert pairs to param+value pairs
        String params[] = new String[userData.size()];
        String values[] = new String[userData.size()];
        String isArray[] = new String[userData.size()];
        for(int i=0; i<userData.size(); i++)
        {
            params[i] = userData.get(i).getName();
            values[i] = userData.get(i).getValue();
            isArray[i] = "user";
        }

        // The new user is returned but not stored, so mLoggedIn and the secret change only through
        // extractMeta on a 2xx reply.
        ApiCallResult callResult = apiCall(REGISTER, null, params, values, isArray, POST);

        if(callResult.isOk())
        {
            try
            {
                JSONObject content = callResult.json.getJSONObject("content");
                User user = new User(content);
                return user;
            }
            catch(JSONException e){	}
        }
        return null;
    }


    public List<String> getPois()
    {
        // Failure and an empty "content" array both give an empty list, so callers cannot tell
        // them apart.
        ArrayList<String> list = new ArrayList<>();
        ApiCallResult callResult = apiCall(POIS, null, new String[0], new String[0], new String[0], GET);
        if(callResult.isOk())
        {
            try
            {
                JSONArray content = callResult.json.getJSONArray("content");
                for(int i=0; i<content.length(); i++)
                {
                    list.add(content.getString(i));
                }
            }
            catch(JSONException e){	}
        }

        return list;
    }

    public List<String> getFeatures()
    {
        ArrayList<String> list = new ArrayList<>();
        ApiCallResult callResult = apiCall(FEATURES, null, new String[0], new String[0], new String[0], GET);
        if(callResult.isOk())
        {
            // Logs the raw content before parsing, including when it is not an array.
            Log.i("features",String.valueOf(callResult.json.opt("content")));
            try
            {
                JSONArray content = callResult.json.getJSONArray("content");
                for(int i=0; i<content.length(); i++)
                {
                    list.add(content.getString(i));
                }
            }
            catch(JSONException e){	}
        }

        return list;
    }

    public UserConfigInfo getUserConfigInfo()
    {
        // On success the content builds two separate UserConfigInfo objects, one cached in
        // mLoadUserConfigInfo and one returned, so changes to the returned object do not reach the
        // cache.
        ApiCallResult callResult = apiCall(CONFIGS, null, new String[0], new String[0], new String[0], GET);
        if(callResult.isOk()) {
            try
            {
                JSONObject content = callResult.json.getJSONObject("content");
                mLoadUserConfigInfo = new UserConfigInfo(content);
                return new UserConfigInfo(content);
            }
            catch(JSONException e) { }
        }
        // On failure a default UserConfigInfo is returned and the cache is left unchanged.
        return new UserConfigInfo();
    }
    public static class ListingGroupResult extends RentalsResult
    {
        /**
         * Group title from the reply's content; null when absent.
         */
        public String title;
        public ListingGroupResult(boolean successful, ArrayList<Rental> rentals, JSONObject meta, String title)
        {
            super(successful, rentals, meta);
            this.title = title;
        }
    }
    public ListingGroupResult getListingGroup(String listingGroupId)
    {
        ArrayList<Rental> rentals = new ArrayList<>();
        JSONObject meta=null;
        String title=null;

        // The id fills the "{id}" of listing-group/{id}.json; no other params are sent.
        ApiCallResult callResult = apiCall(LISTING_GROUP, listingGroupId, new String[0], new String[0], new String[0], GET);

        if(callResult.isOk())
        {
            try
            {
                // Unlike getRentals, "content" is an object: rentals and title come from inside
                // it, while meta comes from the top level of the reply.
                JSONObject content = callResult.json.getJSONObject("content");
                try
                {
                    JSONArray items = content.getJSONArray("rentals");
                    for(int i=0; i<items.length(); i++)
                    {
                        rentals.add(new Rental(items.getJSONObject(i)));
                    }
                }
                catch(JSONException e){}
                try{meta = callResult.json.getJSONObject("meta");}catch(JSONException e){}
                try{title = content.getString("title");}catch(JSONException e){}

            }
            catch(JSONException e){	}
        }

        // successful follows the HTTP result only, so a 200 without "content" gives true with an
        // empty list and no title.
        return new ListingGroupResult(callResult.isOk(), rentals, meta, title);
    }


    /**
     * Close object
     */
    public boolean deleteLead(int id)
    {
        // Success means the server echoes the same id; for example deleting 42 returns true only
        // when content.id is 42.
        ApiCallResult callResult = apiCall(LEAD, "" + id, new String[0], new String[0], new String[0], DELETE);

        if(callResult.isOk())
        {
            try
            {
                JSONObject content = callResult.json.getJSONObject("content");
                return content.getInt("id") == id;
            }
            catch(JSONException e){	}
        }

        return false;
    }
    public boolean deleteRental(String id)
    {
        // The id is compared as a string, so "07" and "7" do not match.
        ApiCallResult callResult = apiCall(RENTAL, "" + id, new String[0], new String[0], new String[0], DELETE);

        if(callResult.isOk())
        {
            try
            {
                JSONObject content = callResult.json.getJSONObject("content");
                return content.getString("id").equals(id);
            }
            catch(JSONException e){	}
        }

        return false;
    }
    public boolean deleteLandlord(String id)
    {
        // Same check as deleteRental: the echoed id string must equal the requested one.
        ApiCallResult callResult = apiCall(LANDLORD, "" + id, new String[0], new String[0], new String[0], DELETE);

        if(callResult.isOk())
        {
            try
            {
                JSONObject content = callResult.json.getJSONObject("content");
                return content.getString("id").equals(id);
            }
            catch(JSONException e){	}
        }

        return false;
    }

    /**
     * Update / Post object
     */
    public int postNewLead(ArrayList<NameValuePair> pairs,String loggedUserId ) {
        // Copied so the added userId does not change the caller's list; it is then sent as
        // lead[userId].
        ArrayList<NameValuePair> pairsCopy = new ArrayList<>(pairs);//leads.json
        pairsCopy.add(new BasicNameValuePair("userId", loggedUserId));
        // The new lead's id comes back as a string and is returned as an int, with 0 meaning
        // failure.
        ApiCallResult callResult = update_PostNew_Lead_Rental(pairsCopy, POST_NEW_LEAD, null);

        if (callResult.isOk())
        {
            try
            {
                JSONObject content = callResult.json.getJSONObject("content");
                String id = content.getString("id");
                if (id != null && id.length() > 0)
                    return new Integer(id);
            }
            catch (JSONException e) {	}
        }
        return 0;
    }
    public boolean updateLead(ArrayList<NameValuePair> pairs,int leadid) {
        ArrayList<NameValuePair> pairsCopy = new ArrayList<>(pairs);//lead/{id}.json
        // Any non-empty id in the reply counts as success; it is not compared with leadid.
        ApiCallResult callResult = update_PostNew_Lead_Rental(pairsCopy, PUT_LEAD_UPDATE, ""+leadid);
        if (callResult.isOk())	{
            try {
                JSONObject content = callResult.json.getJSONObject("content");
                String id = content.getString("id");
                if (id != null && id.length() > 0)
                    return true;//if update successful
            }
            catch (JSONException e) {	}
        }
        return false;
    }
    public String postNewRental(ArrayList<NameValuePair> pairs,String landlordId ) {
        // landlordId is added to a copy and sent as rental[landlordId]; the result is the new
        // rental id or null.
        ArrayList<NameValuePair> pairsCopy = new ArrayList<>(pairs);//rentals.json
        pairsCopy.add(new BasicNameValuePair("landlordId", landlordId));
        ApiCallResult callResult = update_PostNew_Lead_Rental(pairsCopy, POST_NEW_RENTAL, null);
        if (callResult.isOk())
        {
            try
            {
                JSONObject content = callResult.json.getJSONObject("content");
                String id = content.getString("id");
                if (id != null && id.length() > 0)
                    return id;
            }
            catch (JSONException e) {	}
        }

        return null;
    }

    public boolean updateRental(ArrayList<NameValuePair> pairs,String rentalId) {
        // Sent as PUT to rental/{rentalId}.json with each pair under "rental".
        ArrayList<NameValuePair> pairsCopy = new ArrayList<>(pairs);//	rental/{id}.json
        ApiCallResult callResult = update_PostNew_Lead_Rental(pairsCopy, PUT_RENTAL_UPDATE, rentalId);
        if (callResult.isOk())
        {
            try
            {
                JSONObject content = callResult.json.getJSONObject("content");
                String id = content.getString("id");
                if (id != null && id.length() > 0)
                    return true;//if update successful
            }
            catch (JSONException e) {	}
        }

        return false;
    }

    public String postNewLandlord(ArrayList<NameValuePair> pairs  ) {
        // Sends the pairs under "landlord" to landlords.json and returns the new id or null.
        ArrayList<NameValuePair> pairsCopy = new ArrayList<>(pairs);//landlords.json
        ApiCallResult callResult = update_PostNew_Lead_Rental(pairsCopy, POST_NEW_LANDLORD, null);
        if (callResult.isOk())	{
            try	{
                JSONObject content = callResult.json.getJSONObject("content");
                String id = content.getString("id");
                if (id != null && id.length() > 0)
                    return id;
            }
            catch (JSONException e) {	}
        }
        return null;
    }
    public boolean updateLandlord(ArrayList<NameValuePair> pairs, String landlordId) {
        ArrayList<NameValuePair> pairsCopy = new ArrayList<>(pairs);//landlord/{id}.json
        // Sent as PUT to landlord/{landlordId}.json; any non-empty id in the reply counts as
        // success.
        ApiCallResult callResult = update_PostNew_Lead_Rental(pairsCopy,PUT_LANDLORD_UPDATE, landlordId);
        if (callResult.isOk())
        {
            try
            {
                JSONObject content = callResult.json.getJSONObject("content");
                String id = content.getString("id");
                if (id != null && id.length() > 0)
                    return true;//if update successful
            }
            catch (JSONException e) {	}
        }

        return false;
    }


    //constants
    private static int
            POST_NEW_LEAD=1,
            PUT_LEAD_UPDATE=2,
            POST_NEW_RENTAL=3,
            PUT_RENTAL_UPDATE=4,
            POST_NEW_LANDLORD=5,
            PUT_LANDLORD_UPDATE=6;

    /**
     * Turns one operation code into an array name, an HTTP method and an endpoint, then makes one
     * apiCall; for example PUT_RENTAL_UPDATE gives rental[...] pairs sent by PUT to
     * rental/{urlId}.json.
     */
    private ApiCallResult update_PostNew_Lead_Rental(ArrayList<NameValuePair> pairs,int operation,String urlId)
    {
        // Each pair is wrapped in this array name; it stays null for an unknown code, which leaves
        // the names bare.
        String  mDataArrayName=null;
        if(operation==POST_NEW_LEAD) 		mDataArrayName="lead";
        if(operation==PUT_LEAD_UPDATE) 		mDataArrayName="lead";
        if(operation==POST_NEW_RENTAL)		mDataArrayName="rental";
        if(operation==PUT_RENTAL_UPDATE)	mDataArrayName="rental";
        if(operation==POST_NEW_LANDLORD)    mDataArrayName="landlord";
        if(operation==PUT_LANDLORD_UPDATE)	mDataArrayName="landlord";

        //Prepare data format for the API
        String params[] = new String[pairs.size()];
        String values[] = new String[pairs.size()];
        String isArray[] = new String[pairs.size()];
        for(int i=0; i<pairs.size(); i++)
        {
            params[i] = pairs.get(i).getName();
            values[i] = pairs.get(i).getValue();
            isArray[i] = mDataArrayName;
        }

        // 02 and 03 equal POST and PUT; an unknown code leaves 0, which apiCall sends nothing for
        // and reports as no reply.
        int method =00;
        if(operation==POST_NEW_LEAD)		 	method =02;
        if(operation==PUT_LEAD_UPDATE)		    method =03;
        if(operation==POST_NEW_RENTAL)		 	method =02;
        if(operation==PUT_RENTAL_UPDATE)		method =03;
        if(operation==POST_NEW_LANDLORD)		method =02;
        if(operation==PUT_LANDLORD_UPDATE)		method =03;

        // "Lead", "rental" and "landlord" creates use the list paths; updates use the {id} paths
        // filled from urlId.
        String function="";
        if(operation==POST_NEW_LEAD)		 	function=LEADS;
        if(operation==PUT_LEAD_UPDATE)		    function=LEAD;
        if(operation==POST_NEW_RENTAL)		 	function=RENTALS;
        if(operation==PUT_RENTAL_UPDATE)		function=RENTAL;
        if(operation==POST_NEW_LANDLORD)		function=LANDLORDS;
        if(operation==PUT_LANDLORD_UPDATE)		function=LANDLORD;

        ApiCallResult callResult = apiCall(function, urlId, params, values, isArray, method);
        return callResult;
    }




    /**
     * Files
     */

    public boolean uploadPhoto(File file, String photo_type, String targetId, boolean value)
    {
        // file_type has a null array name, so it stays bare, while type, targetId and isWatermark
        // go under "options".
        String params[] = new String[]{"file_type","type","targetId","isWatermark"};
        String values[] = new String[]{"multipart/form", photo_type, targetId, Boolean.toString(value)};
        String isArray[] = new String[]{null,"options","options","options"};
        // Passing the file makes httpPostOrPut build a multipart body, and success is just isOk.
        ApiCallResult callResult = apiCall(PHOTOS, null, params, values, isArray, POST, file, false);
        return callResult.isOk();
    }
    public boolean deletePhoto(String id)
    {
        //photo/{id}.json
        ApiCallResult callResult = apiCall(PHOTO, id, new String[0], new String[0], new String[0], DELETE);
        if(callResult.isOk())
        {
            try
            {
                // Deletion counts as done only when the echoed id equals the requested one.
                JSONObject content = callResult.json.getJSONObject("content");
                return content.getString("id").equals(id);
            }
            catch(Exception e){	}
        }
        return false;
    }

    /**
     * Notifications
     */

    public static class BasicMeta
    {
        /**
         * Filled by Gson from the notification reply's meta object.
         */
        public int total;
        public Time datetime;

        public BasicMeta()
        {
        }

        public BasicMeta(int total, Time datetime)
        {
            this.total = total;
            // Copies the Time, so later changes to the caller's object do not change this meta.
            this.datetime = new Time(datetime);
        }

    }

    public static class NotificationsResult
    {
        /**
         * Built by Gson from the reply's top-level meta object.
         */
        public BasicMeta meta;
        /**
         * Built by Gson from the reply's content array.
         */
        public List<ListingsNotification> notifications;

        public NotificationsResult(BasicMeta meta, List<ListingsNotification> notifications)
        {
            this.meta = meta;
            this.notifications = notifications;
        }
    }

    /**
     * Unlike the list methods, this returns null on any failure, so callers must test for null.
     */
    public NotificationsResult getNotifications(Time timestamp, boolean get_leads, boolean get_rentals, boolean silent_errors)
    {
        String types = "";
        // Only one flag set gives "Lead" or "Rental"; both or neither leave types empty, and an
        // empty value is still sent.
        if(get_leads && !get_rentals) types="Lead";
        if(get_rentals && !get_leads) types="Rental";
        // new String[2] leaves both names bare; silent_errors is passed on so a failed poll can
        // skip ErrorHandler.
        ApiCallResult callResult = apiCall(NOTIFICATIONS, null, new String[]{"timestamp", "types"}, new String[]{Tools.timeToString(timestamp), types}, new String[2], GET, null, silent_errors);

        if(callResult.isOk())
        {
            try
            {
                JSONObject meta = callResult.json.getJSONObject("meta");
                JSONArray content = callResult.json.getJSONArray("content");

                if (content != null)
                {
                    // Registers the GsonTools Time adapters so Time fields in the meta and in each
                    // notification are converted from the reply's text.
                    Gson gson = new GsonBuilder().registerTypeAdapter(Time.class, new GsonTools.TimeDeserializer()).registerTypeAdapter(Time.class, new GsonTools.TimeSerializer()).create();
                    BasicMeta basic_meta = gson.fromJson(meta.toString(), BasicMeta.class);
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                    // ListingsNotification items and not untyped maps.
                    Type collectionType = new TypeToken<List<ListingsNotification>>(){}.getType();
                    List<ListingsNotification> notifications = gson.fromJson(content.toString(), collectionType);

                    return new NotificationsResult(basic_meta, notifications);
                }
            }
            catch(JSONException e) {	}
        }
        return null;
    }
}
