/*
 * Talks to two HTTP backends for the app and keeps the session state those calls need, behind one
 * process-wide singleton. Each public method turns its arguments into name/value pairs and hands
 * them to a dispatcher. apiCall targets the REST base URL, prefixes pairs into bracketed groups
 * and adds meta[id], meta[key] and meta[secret]; apiCallFeeds and apiCallForJsonArray target the
 * feeds URL with flat pairs. Each dispatcher picks a GET, POST, PUT or DELETE helper, which writes
 * the status code into a result object and returns the body as a string. JSON replies with a 2xx
 * status may replace the shared static secret, which every later REST call sends. getInstance must
 * first run with a non-null Context, or the URLs and key stay null.
 */
package com.rentenex.yougotlistings.manager;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.data.Account;
import com.rentenex.yougotlistings.data.AgencyFeeds;
import com.rentenex.yougotlistings.data.AgentFeeds;
import com.rentenex.yougotlistings.data.EmailDetailInfo;
import com.rentenex.yougotlistings.data.EmailsInfo;
import com.rentenex.yougotlistings.data.Landlord;
import com.rentenex.yougotlistings.data.Lead;
import com.rentenex.yougotlistings.data.LeadActivity;
import com.rentenex.yougotlistings.data.LeadExtend;
import com.rentenex.yougotlistings.data.Rental;
import com.rentenex.yougotlistings.data.Sale;
import com.rentenex.yougotlistings.data.SaleInfo;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.data.UserConfigInfo;
import com.rentenex.yougotlistings.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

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
 * Static fields hold endpoint settings and the secret, so they apply to every request. The
 * instance holds the logged-in user, the account and cached lookup data, and is shared through
 * getInstance.
 */
public class ConnectionManager {

	/**
	 * Builds the singleton lazily under a class-level lock; the second null check stops two
	 * threads that both saw null from each creating an instance. Endpoint settings come from
	 * resources only during that first creation. A Context passed on a later call is ignored, and
	 * a null Context on the first call leaves baseUrl, feedUrl and metaKey unset.
	 */
	public static ConnectionManager getInstance(Context ctx) {
		if (mInstance == null) {
			synchronized (ConnectionManager.class) {
				if (mInstance == null) {
					if (ctx != null) {
						setApiKeys(ctx);
						setFeedsUrl(ctx);
					}
					mInstance = new ConnectionManager();
				}
			}
		}

		return mInstance;
	}

	/**
	 * Reads the REST base URL and API key only when the PROD boolean resource is true; otherwise
	 * both static fields keep their current value, which is null before the first assignment.
	 */
	private static void setApiKeys(Context ctx) {
		if (ctx.getResources().getBoolean(R.bool.PROD)) {
			baseUrl = ctx.getString(R.string.api_PROD);
			metaKey = ctx.getString(R.string.metaKey_PROD);
		}
	}

	/**
	 * Same PROD gate as setApiKeys, for the feeds base URL that getFeedsUrl prepends to every
	 * feeds endpoint.
	 */
	private static void setFeedsUrl(Context ctx) {
		if (ctx.getResources().getBoolean(R.bool.PROD)) {
			feedUrl = ctx.getString(R.string.api_feeds);
		}
	}

	/**
	 * The secret is static, so storing it here makes createMetaPairs add it as meta[secret] to
	 * every later apiCall, whichever caller triggers it.
	 */
	public void setLoggedUser(User user, String secret) {
		mLoggedIn = user;
		metaSecret = secret;
	}

	/**
	 * Set secret.
	 */
	public void setLoggedUserSecret(String secret) {
		// A later 2xx reply whose meta object holds a non-null secret overwrites this value
		// through extractMeta.
		metaSecret = secret;
	}

	/**
	 * get secret
	 */
	public String getSecret() {
		return metaSecret;
	}

	public void setLoadedUserConfigInfo(UserConfigInfo info) {
		this.mLoadedUserConfigInfo = info;
	}

	public UserConfigInfo getLoadedUserConfigInfo() {
		return mLoadedUserConfigInfo;
	}

	/**
	 * getFeatures also fills this cache after a successful fetch, so the last loaded array can be
	 * read without another request.
	 */
	public void setLoadedFeatures(JSONArray feaArray) {
		this.mLoadedFeatures = feaArray;
	}

	public JSONArray getLoadedFeatures() {
		return mLoadedFeatures;
	}

	public void setLoadedPois(JSONArray poisArray) {
		this.mLoadedPois = poisArray;
	}

	public JSONArray getLoadedPois() {
		return mLoadedPois;
	}

	/**
	 * logout runs first, so no stale meta[secret] goes out with the credentials and a failed login
	 * leaves no user behind. The credentials go out as login[username] and login[password]. id and
	 * key are also passed explicitly as meta[id] and meta[key], alongside the same-named pairs
	 * that createMetaPairs adds.
	 */
	public void login(String username, String password) {

		logout();

		ApiCallResult r = apiCall(AUTHENTICATE, null, new String[] { "username", "password", "id", "key" }, new String[] { username, password, metaId,
				metaKey }, new String[] { "login", "login", "meta", "meta" }, POST);
		// Only a 200 reply with a JSON body builds the user. On any other outcome, including a
		// reply without a content object, mLoggedIn stays null, so callers learn the result from
		// isLoggedIn. apiCall may already have stored a new secret from the reply's meta.
		if (r.isOK()) {
			try {
				JSONObject content = r.json.getJSONObject("content");
				Log.i("UserInfomation", content.toString());
				mLoggedIn = new User(content);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Re-authenticates from a stored user id and secret without a password. logout clears
	 * metaSecret first, so the only secret sent is the argument, as meta[secret]. The id fills the
	 * {id} placeholder, giving a GET on user/<id>.json.
	 */
	public void loginNotFirst(String id, String secret) {

		logout();

		ApiCallResult r = apiCall(AUTHENTICATENOTFIRST, id, new String[] { "secret", }, new String[] { secret, }, new String[] { "meta", }, GET);
		if (r.isOK()) {
			try {
				JSONObject content = r.json.getJSONObject("content");
				mLoggedIn = new User(content);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Clears only local state and sends no request. Because metaSecret is static, the secret is
	 * dropped for every caller of the singleton.
	 */
	public void logout() {
		mLoggedIn = null;
		metaSecret = null;
	}

	public boolean isLoggedIn() {
		return mLoggedIn != null;
	}

	public User getLoggedUser() {
		return mLoggedIn;
	}

	public Account getUserAccount() {
		return mUserAccount;
	}

	public void setUserAccount(Account userAccount) {
		mUserAccount = userAccount;
	}

	/**
	 * httpStatusCode stays 0 when no response was read. isOK needs exactly 200, so a 201 or 204
	 * counts as a failure, and it also needs a body that parsed as a JSON object.
	 */
	public static class ApiCallResult {
		public int httpStatusCode;
		public JSONObject json;

		public boolean isOK() {
			return httpStatusCode == 200 && json != null;
		}
	}

	/**
	 * Used only by getAttachment; in holds the response stream when one was returned.
	 */
	public static class ApiCallResultForFile {
		public int httpStatusCode;
		public InputStream in;

		public boolean isOK() {
			return httpStatusCode == 200 && in != null;
		}
	}

	/**
	 * Same contract as ApiCallResult but for replies whose top level is a JSON array; it is
	 * Serializable so it can be passed between components.
	 */
	public static class ApiCallResultForJsonArray implements Serializable {
		private static final long serialVersionUID = -3276145840417513044L;
		public int httpStatusCode;
		public JSONArray json;

		public boolean isOK() {
			return httpStatusCode == 200 && json != null;
		}
	}

	/**
	 * successful copies the isOK of the underlying call. Callers should check it before trusting
	 * the other fields, because lists may be empty or partly filled.
	 */
	public static class ListResult {
		public ListResult(boolean successful) {
			this.successful = successful;
		}

		public boolean successful;
	}

	public static class RentalsResult extends ListResult {
		public RentalsResult(boolean successful, ArrayList<Rental> rentals, JSONObject meta) {
			super(successful);
			this.rentals = rentals;
			this.meta = meta;
		}

		public ArrayList<Rental> rentals;
		public JSONObject meta;
	}

	/**
	 * meta is the integer total from the reply, not a meta object; cards is the results.cards
	 * object or null.
	 */
	public static class LeadsResult extends ListResult {
		public LeadsResult(boolean successful, JSONObject cards, ArrayList<Lead> leads, int meta) {
			super(successful);
			this.cards = cards;
			this.leads = leads;
			this.meta = meta;
		}

		public JSONObject cards;
		public ArrayList<Lead> leads;
		public int meta;
	}

	public static class LandlordsResult extends ListResult {
		public LandlordsResult(boolean successful, ArrayList<Landlord> landlords, JSONObject meta) {
			super(successful);
			this.landlords = landlords;
			this.meta = meta;
		}

		public ArrayList<Landlord> landlords;
		public JSONObject meta;
	}

	public static class AlertResult extends ListResult {
		public JSONArray alert;

		public AlertResult(boolean successful, JSONArray alert) {
			super(successful);
			this.alert = alert;
		}
	}

	public static class SalesResult extends ListResult {
		public ArrayList<Sale> sales;
		public int meta;

		public SalesResult(boolean successful, ArrayList<Sale> sales, int meta) {
			super(successful);
			this.sales = sales;
			this.meta = meta;
		}
	}

	public static class DashboardCountResult extends ListResult {
		public JSONObject counts;

		public DashboardCountResult(boolean successful, JSONObject counts) {
			super(successful);
			this.counts = counts;
		}
	}

	/**
	 * Shorthand for requests with no file upload. The trailing boolean is accepted but not read by
	 * the full overload.
	 */
	private ApiCallResult apiCall(String f, String id_or_null, String[] params, String[] values, String[] paramTo, int method) {
		return apiCall(f, id_or_null, params, values, paramTo, method, null, false);
	}

	/**
	 * Returns a result object on every path and never throws for network errors. Callers
	 * distinguish outcomes only through httpStatusCode and json.
	 */
	private ApiCallResult apiCall(String f, String id_or_null, String[] params, String[] values, String[] paramTo, int method, File imageFile,
			boolean addtHeader) {
		ApiCallResult r = new ApiCallResult();
		String reply = null;
		int errorCode = 0;
		r.httpStatusCode = 0;
		String temp1 = null;

		// Meta pairs come first, then the caller's pairs. For getLead(7) the request is baseUrl +
		// "lead/7.json?meta[id]=…&meta[key]=…&meta[secret]=…&userId=…", with meta[secret] present
		// only after a secret has been set.
		ArrayList<NameValuePair> metaPairs = createMetaPairs();
		ArrayList<NameValuePair> ownPairs = createOwnPairs(params, values, paramTo);
		ArrayList<NameValuePair> totalPairs = new ArrayList<NameValuePair>();
		totalPairs.addAll(metaPairs);
		totalPairs.addAll(ownPairs);

		// The URL is built here only for the log; each branch below builds it again.
		temp1 = getFunctionUrl(f, id_or_null);
		Log.i("HttpTest", temp1);

		// Only the branch matching one of the four method codes runs. Any other value sends
		// nothing, leaving reply null and the status 0.
		try {
			if (method == GET)
				reply = httpGet(getFunctionUrl(f, id_or_null), totalPairs, r);
			if (method == POST)
				reply = httpPost(getFunctionUrl(f, id_or_null), totalPairs, r, imageFile);
			if (method == PUT)
				reply = httpPut(getFunctionUrl(f, id_or_null), totalPairs, r, imageFile);
			if (method == DELETE)
				reply = httpDelete(getFunctionUrl(f, id_or_null), totalPairs, r);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			errorCode = 2;
		} catch (IOException e) {
			e.printStackTrace();
			errorCode = 1;
		}

		// Bodies are parsed even for non-2xx statuses so callers can inspect an error JSON. A new
		// secret is taken only from 2xx replies, so an error reply cannot replace the session
		// secret.
		if (reply != null) {
			try {
				r.json = new JSONObject(reply);

				if (r.httpStatusCode / 100 == 2) {
					extractMeta(r.json);
				}

			} catch (Exception e) {
				e.printStackTrace();
				r.json = null; // on error -- should be already null
			}
		}

		return r;
	}

	/**
	 * meta[secret] is added only when a secret is held. Right after logout, requests carry just
	 * the id and key.
	 */
	private ArrayList<NameValuePair> createMetaPairs() {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair(createRestParam("id", "meta"), metaId));
		pairs.add(new BasicNameValuePair(createRestParam("key", "meta"), metaKey));
		if (metaSecret != null)
			pairs.add(new BasicNameValuePair(createRestParam("secret", "meta"), metaSecret));
		return pairs;
	}

	/**
	 * Iterates to the shortest of the three arrays, so surplus entries in any array are silently
	 * dropped. An empty array for any of them sends no own pairs, and a null array throws on
	 * .length.
	 */
	private ArrayList<NameValuePair> createOwnPairs(String[] fields, String[] values, String[] toField) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		int i;
		for (i = 0; i < fields.length && i < values.length && i < toField.length; i++) {
			pairs.add(new BasicNameValuePair(createRestParam(fields[i], toField[i]), values[i]));
		}
		return pairs;
	}

	/**
	 * ("username", "login") gives "login[username]"; a null target such as ("userId", null) gives
	 * the bare "userId".
	 */
	private String createRestParam(String field, String toField) {
		return toField != null ? toField + "[" + field + "]" : field;
	}

	/**
	 * A missing or non-object meta, or a missing secret, throws a JSONException that is swallowed
	 * here. An explicit JSON null is skipped by isNull. In all three cases the current secret is
	 * kept.
	 */
	private void extractMeta(JSONObject json) {
		try {
			JSONObject meta = json.getJSONObject("meta");
			if (meta.isNull("secret") == false)
				metaSecret = meta.getString("secret");
		} catch (JSONException e) {
		}
	}

	/**
	 * String.replace swaps every "{id}", so RENTAL with "42" becomes baseUrl + "rental/42.json". A
	 * null id leaves the literal "{id}" in the path.
	 */
	private String getFunctionUrl(String f, String id) {
		String url = baseUrl + f;
		if (id != null)
			url = url.replace("{id}", id);
		return url;
	}

	/**
	 * Builds the feeds url for a function.
	 * 
	 * @param f
	 * @return
	 */
	private String getFeedsUrl(String f) {
		String url = feedUrl + f;
		return url;
	}

	/**
	 * The first pair is joined with "?", so the input URL must not already have a query string.
	 * Names are appended raw, keeping brackets such as meta[id], while values are encoded as UTF-8
	 * form data; "a b" becomes "a+b". Values go through URLEncoder.encode, so each must be
	 * non-null.
	 */
	private String addPairsToGet(String s, ArrayList<NameValuePair> pairs) {
		for (int i = 0; i < pairs.size(); i++) {

			try {
				s += (i == 0 ? "?" : "&") + pairs.get(i).getName() + "=" + URLEncoder.encode(pairs.get(i).getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return s;
	}

	/**
	 * Creates a fresh DefaultHttpClient with empty parameters for every request; nothing is reused
	 * between calls.
	 */
	private String httpGet(String u, ArrayList<NameValuePair> pairs, ApiCallResult r) throws ClientProtocolException, IOException {
		HttpParams httpParams = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		u = addPairsToGet(u, pairs);
		HttpGet httpGet = new HttpGet(u);
		HttpResponse response = httpClient.execute(httpGet);

		if (response != null) {
			try {
				// The status is stored before the body is read, so a failure while reading the
				// body still leaves the real code in r.
				r.httpStatusCode = response.getStatusLine().getStatusCode();
				Log.i("net", "code = " + r.httpStatusCode);
			} catch (Exception e) {
				e.printStackTrace();
				r.httpStatusCode = 0;
			}

			// The whole body is read into a string whatever the status, so error payloads reach
			// apiCall for parsing.
			InputStream inputStream = response.getEntity().getContent();
			if (inputStream != null) {
				String result = Tools.convertStreamToString(inputStream);

				return result;
			}
		}

		return null;
	}

	private String httpPost(String u, ArrayList<NameValuePair> pairs, ApiCallResult r, File imageFile) throws ClientProtocolException, IOException {
		return httpPostOrPut(u, pairs, POST, r, imageFile);
	}

	private String httpPut(String u, ArrayList<NameValuePair> pairs, ApiCallResult r, File imageFile) throws ClientProtocolException, IOException {
		return httpPostOrPut(u, pairs, PUT, r, imageFile);
	}

	/**
	 * method must be POST or PUT; any other value leaves post null. Without a file, the pairs
	 * become a URL-encoded form body. With a file, the request is multipart: the file goes in a
	 * part named "file" with type image/jpg, and every pair, meta pairs included, becomes a text
	 * part.
	 */
	private String httpPostOrPut(String u, ArrayList<NameValuePair> pairs, int method, ApiCallResult r, File imageFile) throws ClientProtocolException,
			IOException {
		HttpParams httpParams = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpEntityEnclosingRequestBase post = null;
		if (method == POST)
			post = new HttpPost(u);

		if (method == PUT)
			post = new HttpPut(u);

		// The form entity is set only when there is no file; otherwise the multipart entity set
		// below is the only body.
		if (imageFile == null)
			post.setEntity(new UrlEncodedFormEntity(pairs));
		Log.i("Post Auth", u);

		if (imageFile != null) {
			MultipartEntity mpEntity = new MultipartEntity();
			Log.i("ConnectionManager", "file not null");
			mpEntity.addPart("file", new FileBody(imageFile, "image/jpg"));
			for (int i = 0; i < pairs.size(); i++) {
				FormBodyPart form_body_part = new FormBodyPart(pairs.get(i).getName(), new StringBody(pairs.get(i).getValue()));
				mpEntity.addPart(form_body_part);
			}
			post.setEntity(mpEntity);
		} else {
			Log.i("ConnectionManager", "file is null");
		}
		HttpResponse response = httpClient.execute(post);

		if (response != null) {
			try {
				r.httpStatusCode = response.getStatusLine().getStatusCode();
				Log.i("net", "http code = " + r.httpStatusCode);
			} catch (Exception e) {
				e.printStackTrace();
				r.httpStatusCode = 0;
			}

			InputStream inputStream = response.getEntity().getContent();

			if (inputStream != null) {
				String result = Tools.convertStreamToString(inputStream);

				return result;
			}
		}

		return null;
	}

	/**
	 * Parameters go in the query string exactly as for GET, because the delete request is sent
	 * without a body.
	 */
	private String httpDelete(String u, ArrayList<NameValuePair> pairs, ApiCallResult r) throws ClientProtocolException, IOException {
		HttpParams httpParams = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		u = addPairsToGet(u, pairs);

		HttpDelete httpDel = new HttpDelete(u);
		HttpResponse response = httpClient.execute(httpDel);

		if (response != null) {
			try {
				r.httpStatusCode = response.getStatusLine().getStatusCode();
			} catch (Exception e) {
				r.httpStatusCode = 0;
			}

			InputStream inputStream = response.getEntity().getContent();
			if (inputStream != null) {
				String result = Tools.convertStreamToString(inputStream);

				return result;
			}
		}

		return null;
	}

	/**
	 * new String[1] holds a single null, so userId is sent unprefixed rather than in a bracketed
	 * group. When no user is logged in its value is "". Any failure, including a reply without
	 * content, returns null.
	 */
	public Lead getLead(int leadId) {
		ApiCallResult r = apiCall(LEAD, "" + leadId, new String[] { "userId" }, new String[] { mLoggedIn != null ? mLoggedIn.id : "" }, new String[1],
				GET);

		if (r.isOK()) {
			try {
				JSONObject content = r.json.getJSONObject("content");
				return new Lead(content);
			} catch (JSONException e) {
			}
		}

		return null;
	}

	/**
	 * Every filter is sent as options[name]. A null filter is left out, and paging is sent only
	 * when both pageIndex and pageSize are non-null. The seven booleans are always sent as "true"
	 * or "false", under different wire names: status_PUBLIC as onMarket, status_PRIVATE as
	 * pending, status_ARCHIVE as offMarket and source_REFFERRAL as sourceYgl.
	 */
	public RentalsResult getRentals(Integer pageIndex, Integer pageSize, String ids, String streetNo, String streetName, String cityNeighborhoods,
			String rentMinimum, String rentMaximum, String beds, String availFromDate, String availToDate, String landlord, String id, boolean status_PUBLIC,
			boolean status_PRIVATE, boolean status_ARCHIVE, boolean source_REFFERRAL, boolean source_SHARED, boolean source_INTERNAL,
			boolean source_MLS) {
		ArrayList<Rental> rentals = new ArrayList<Rental>();
		JSONObject meta = null;

		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if ((pageIndex != null) && (pageSize != null)) {
			list.add(new BasicNameValuePair("pageIndex", pageIndex.toString()));
			list.add(new BasicNameValuePair("pageCount", pageSize.toString()));
		}

		if (ids != null)
			list.add(new BasicNameValuePair("ids", ids));

		if (streetNo != null)
			list.add(new BasicNameValuePair("streetNo", streetNo));
		if (streetName != null)
			list.add(new BasicNameValuePair("streetName", streetName));
		if (cityNeighborhoods != null)
			list.add(new BasicNameValuePair("cityNeighborhoods", cityNeighborhoods));
		if (rentMinimum != null)
			list.add(new BasicNameValuePair("rentMinimum", rentMinimum));
		if (rentMaximum != null)
			list.add(new BasicNameValuePair("rentMaximum", rentMaximum));
		if (beds != null)
			list.add(new BasicNameValuePair("beds", beds));
		if (availFromDate != null)
			list.add(new BasicNameValuePair("availFromDate", availFromDate));
		if (availToDate != null)
			list.add(new BasicNameValuePair("availToDate", availToDate));
		if (landlord != null)
			list.add(new BasicNameValuePair("landlord", landlord));
		if (id != null)
			list.add(new BasicNameValuePair("id", id));

		list.add(new BasicNameValuePair("onMarket", Boolean.toString(status_PUBLIC)));
		list.add(new BasicNameValuePair("pending", Boolean.toString(status_PRIVATE)));
		list.add(new BasicNameValuePair("offMarket", Boolean.toString(status_ARCHIVE)));
		list.add(new BasicNameValuePair("sourceYgl", Boolean.toString(source_REFFERRAL)));
		list.add(new BasicNameValuePair("sourceShared", Boolean.toString(source_SHARED)));
		list.add(new BasicNameValuePair("sourceInternal", Boolean.toString(source_INTERNAL)));
		list.add(new BasicNameValuePair("sourceMls", Boolean.toString(source_MLS)));

		// Turns the list into the three parallel arrays apiCall expects, with the same "options"
		// group for every pair; pageIndex 2 and pageSize 20 go out as
		// options[pageIndex]=2&options[pageCount]=20.
		String[] params = new String[list.size()];
		String[] values = new String[list.size()];
		String[] paramTos = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
			paramTos[i] = "options";
		}

		ApiCallResult r = apiCall(RENTALS, null, params, values, paramTos, GET);

		// Rentals parsed before a bad element are kept and the rest are dropped. A missing meta
		// leaves it null. successful still reports the HTTP outcome, not whether parsing worked.
		if (r.isOK()) {
			try {
				JSONArray results = r.json.getJSONArray("content");
				for (int i = 0; i < results.length(); i++) {
					rentals.add(new Rental(results.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				meta = r.json.getJSONObject("meta");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return new RentalsResult(r.isOK(), rentals, meta);
	}

	/**
	 * Goes to the feeds backend through apiCallFeeds, so the pairs are flat names with no meta id,
	 * key or secret. Paging again needs both values.
	 */
	public LeadsResult getLeads(Integer pageIndex, Integer pageSize, String agentId, String name, String phone, String email, String ids, String status) {
		ArrayList<Lead> leads = new ArrayList<Lead>();
		JSONObject cards = null;
		int meta = 0;

		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if ((pageIndex != null) && (pageSize != null)) {
			list.add(new BasicNameValuePair("pageIndex", pageIndex.toString()));
			list.add(new BasicNameValuePair("pageCount", pageSize.toString()));
		}

		if (agentId != null)
			list.add(new BasicNameValuePair("agentId", agentId));

		if (name != null)
			list.add(new BasicNameValuePair("name", name));
		if (phone != null)
			list.add(new BasicNameValuePair("phone", phone));
		if (email != null)
			list.add(new BasicNameValuePair("email", email));
		if (ids != null)
			list.add(new BasicNameValuePair("ids", ids));
		if (status != null)
			list.add(new BasicNameValuePair("status", status));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(LEADS_GO, null, params, values, GET);

		// leads, cards and total are read independently, each in its own try, so one missing field
		// does not stop the others. Missing leads give an empty list, missing cards give null and
		// a missing total gives 0.
		if (r.isOK()) {
			try {
				JSONArray results = r.json.getJSONObject("results").getJSONArray("leads");
				for (int i = 0; i < results.length(); i++) {
					leads.add(new Lead(results.getJSONObject(i)));
				}
			} catch (JSONException e) {
			}

			try {
				cards = r.json.getJSONObject("results").getJSONObject("cards");
			} catch (JSONException e) {
			}

			try {
				meta = r.json.getInt("total");
			} catch (JSONException e) {
			}
		}

		return new LeadsResult(r.isOK(), cards, leads, meta);
	}

	/**
	 * Copies the list so the caller's pairs are not changed, then appends userId. Everything is
	 * sent as lead[name] in a POST to leads.json. Returns the new numeric id from content.id, or 0
	 * on any failure.
	 */
	public int postNewLead(ArrayList<NameValuePair> nameValuePairs, String loginedUserID) {
		ArrayList<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(nameValuePairs);
		nameValuePairs2.add(new BasicNameValuePair("userId", loginedUserID));
		ApiCallResult r = update_PostNew_Lead_Rental(nameValuePairs2, POST_NEW_LEAD, null);

		if (r.isOK()) {
			try {
				JSONObject content = r.json.getJSONObject("content");
				String id = content.getString("id");
				if ((id != null) && (id.length() > 0))
					return Integer.valueOf(id);
				else
					return 0;

			} catch (JSONException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * On success it caches one UserConfigInfo and returns a second one built from the same JSON,
	 * so the caller's copy and the cache are separate objects. On failure it returns an empty
	 * UserConfigInfo and leaves the cache untouched.
	 */
	public UserConfigInfo getUserConfigInfo() {
		ApiCallResult r = apiCall(CONFIGS, null, new String[] {}, new String[] {}, new String[] {}, GET);

		if (r.isOK()) {
			try {
				JSONObject content = r.json.getJSONObject("content");

				mLoadedUserConfigInfo = new UserConfigInfo(content);
				return new UserConfigInfo(content);
			} catch (JSONException e) {
			}
		}

		return new UserConfigInfo();
	}

	/**
	 * Always filters with options[status]=ACT. Failure and an empty list both return an empty
	 * array, so callers cannot tell them apart.
	 */
	public JSONArray getAgentUsers() {

		ApiCallResult r = apiCall(AGENTUSERS, null, new String[] { "status" }, new String[] { "ACT" }, new String[] { "options" }, GET);

		if (r.isOK()) {
			Log.i("AGENTUSERS", r.json.toString());
			try {

				JSONArray content = r.json.getJSONArray("content");
				return content;
			} catch (JSONException e) {
			}
		}

		return new JSONArray();
	}

	/**
	 * The cache is updated only when content parses as an array; a failed call leaves the previous
	 * features in place.
	 */
	public JSONArray getFeatures() {
		ApiCallResult r = apiCall(FEATURES, null, new String[] {}, new String[] {}, new String[] {}, GET);
		Log.i("test features", "" + r.httpStatusCode);
		if (r.isOK()) {
			Log.i("features", r.json.toString());
			try {
				JSONArray content = r.json.getJSONArray("content");
				setLoadedFeatures(content);
				return content;
			} catch (JSONException e) {
			}
		}

		return new JSONArray();
	}

	/**
	 * Same pattern as getFeatures, with the same empty-array return on failure, for the
	 * points-of-interest list.
	 */
	public JSONArray getPois() {
		ApiCallResult r = apiCall(POIS, null, new String[] {}, new String[] {}, new String[] {}, GET);
		if (r.isOK()) {
			try {
				JSONArray content = r.json.getJSONArray("content");
				mLoadedPois = content;
				return content;
			} catch (JSONException e) {
			}
		}

		return new JSONArray();
	}

	/**
	 * Operation codes for update_PostNew_Lead_Rental only. They share the values 1–4 with the HTTP
	 * method constants, but the two sets are not interchangeable.
	 */
	private static int POST_NEW_LEAD = 1;
	private static int PUT_LEAD_UPDATE = 2;
	private static int POST_NEW_RENTAL = 3;
	private static int PUT_RENTAL_UPDATE = 4;

	/**
	 * Maps an operation code to a pair group, a method and an endpoint: 1 gives lead, POST,
	 * leads.json; 2 gives lead, PUT, lead/{id}.json; 3 gives rental, POST, rentals.json; 4 gives
	 * rental, PUT, rental/{id}.json. Any other code leaves the method at 0, so apiCall sends
	 * nothing.
	 */
	private ApiCallResult update_PostNew_Lead_Rental(ArrayList<NameValuePair> nameValuePairs, int whatToDo, String id) {
		String mDataArrayName = null;

		if (whatToDo == POST_NEW_LEAD)
			mDataArrayName = "lead";
		if (whatToDo == PUT_LEAD_UPDATE)
			mDataArrayName = "lead";

		if (whatToDo == POST_NEW_RENTAL)
			mDataArrayName = "rental";
		if (whatToDo == PUT_RENTAL_UPDATE)
			mDataArrayName = "rental";

		// Every pair goes into the same group; for a lead, "name" is sent as lead[name].
		String[] params = new String[nameValuePairs.size()];
		String[] values = new String[nameValuePairs.size()];
		String[] paramTos = new String[nameValuePairs.size()];
		for (int i = 0; i < nameValuePairs.size(); i++) {
			params[i] = nameValuePairs.get(i).getName();
			values[i] = nameValuePairs.get(i).getValue();
			paramTos[i] = mDataArrayName;
		}

		int method = 0;
		if (whatToDo == POST_NEW_LEAD)
			method = POST;
		if (whatToDo == PUT_LEAD_UPDATE)
			method = PUT;
		if (whatToDo == POST_NEW_RENTAL)
			method = POST;
		if (whatToDo == PUT_RENTAL_UPDATE)
			method = PUT;

		String br_u = "";
		if (whatToDo == POST_NEW_LEAD)
			br_u = LEADS;
		if (whatToDo == PUT_LEAD_UPDATE)
			br_u = LEAD;
		if (whatToDo == POST_NEW_RENTAL)
			br_u = RENTALS;
		if (whatToDo == PUT_RENTAL_UPDATE)
			br_u = RENTAL;
		// id matters only for the PUT endpoints, which hold the {id} placeholder. The POST callers
		// pass null.
		return apiCall(br_u, id, params, values, paramTos, method);
	}

	/**
	 * Follows getRentals: options[...] filters, null ones omitted, paging only when both values
	 * are given, and three source flags that are always sent.
	 */
	public LandlordsResult getLandlords(Integer pageIndex, Integer pageSize, String ids, String name, String phone, String email, String id, boolean source_REFFERRAL,
			boolean source_SHARED, boolean source_INTERNAL) {
		ArrayList<Landlord> landlords = new ArrayList<Landlord>();
		JSONObject meta = null;

		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if ((pageIndex != null) && (pageSize != null)) {
			list.add(new BasicNameValuePair("pageIndex", pageIndex.toString()));
			list.add(new BasicNameValuePair("pageCount", pageSize.toString()));
		}

		if (ids != null)
			list.add(new BasicNameValuePair("ids", ids));

		if (name != null)
			list.add(new BasicNameValuePair("name", name));

		if (phone != null)
			list.add(new BasicNameValuePair("phone", phone));
		if (email != null)
			list.add(new BasicNameValuePair("email", email));
		if (id != null)
			list.add(new BasicNameValuePair("id", id));

		list.add(new BasicNameValuePair("sourceYgl", Boolean.toString(source_REFFERRAL)));
		list.add(new BasicNameValuePair("sourceShared", Boolean.toString(source_SHARED)));
		list.add(new BasicNameValuePair("sourceInternal", Boolean.toString(source_INTERNAL)));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];
		String[] paramTos = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
			paramTos[i] = "options";
		}

		ApiCallResult r = apiCall(LANDLORDS, null, params, values, paramTos, GET);

		if (r.isOK()) {
			try {
				// Each element is turned back into a JSON string for Landlord.fromJson. An
				// unparsable element ends the loop and keeps the landlords read before it.
				JSONArray results = r.json.getJSONArray("content");
				for (int i = 0; i < results.length(); i++) {
					landlords.add(Landlord.fromJson(results.getJSONObject(i).toString()));
				}
			} catch (JSONException e) {
			}

			try {
				meta = r.json.getJSONObject("meta");
			} catch (JSONException e) {
			}
		}

		return new LandlordsResult(r.isOK(), landlords, meta);
	}

	/**
	 * Synchronized on the instance, so concurrent getRental calls run one at a time. The reply
	 * needs both content and a top-level emailMessage; if either is missing the method returns
	 * null and the static message is left unchanged.
	 */
	public  synchronized Rental getRental(String rentalId) {
		ApiCallResult r = apiCall(RENTAL, rentalId, new String[] { "userId" }, new String[] { mLoggedIn != null ? mLoggedIn.id : "" }, new String[1], GET);

		if (r.isOK()) {
			try {
				JSONObject content = r.json.getJSONObject("content");
				String contentJson = r.json.getString("emailMessage");
				// Publishes the reply's email text through a static field of ApplicationYgl for
				// other screens to read.
				ApplicationYgl.rentalEmailMessage = contentJson;
				return new Rental(content);
			} catch (JSONException e) {
			}
		}

		return null;
	}

	/**
	 * Appends landlordId set to the second argument, then POSTs the fields as rental[name].
	 * Returns the new id string, or null when the call fails or the id is empty.
	 */
	public String postNewRental(ArrayList<NameValuePair> nameValuePairs, String loginedUserID) {
		ArrayList<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(nameValuePairs);
		nameValuePairs2.add(new BasicNameValuePair("landlordId", loginedUserID));
		ApiCallResult r = update_PostNew_Lead_Rental(nameValuePairs2, POST_NEW_RENTAL, null);

		if (r.isOK()) {
			try {
				JSONObject content = r.json.getJSONObject("content");
				String id = content.getString("id");
				if ((id != null) && (id.length() > 0)) {
					return id;
				} else
					return null;
			} catch (JSONException e) {
				return null;
			}
		}

		return null;
	}

	/**
	 * PUTs the fields as rental[name] to rental/<rentalId>.json. Returns true only when the
	 * reply's content carries a non-empty id.
	 */
	public boolean updateRental(ArrayList<NameValuePair> nameValuePairs, String rentalId) {
		ArrayList<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(nameValuePairs);

		ApiCallResult r = update_PostNew_Lead_Rental(nameValuePairs2, PUT_RENTAL_UPDATE, rentalId);

		if (r.isOK()) {
			try {
				JSONObject content = r.json.getJSONObject("content");
				String id = content.getString("id");
				if ((id != null) && (id.length() > 0)) {
					return true;
				} else
					return false;
			} catch (JSONException e) {
				return false;
			}
		}

		return false;
	}

	/**
	 * Sent as multipart because a file is given. file_type has a null group and goes out bare,
	 * while type, targetId and isWatermark are wrapped as options[...], for example
	 * options[isWatermark]=true. The meta pairs travel as text parts next to the file.
	 */
	public boolean uploadPhoto(File imageFile, String photo_property_Type, String property_id, boolean isWatermark) {
		String[] nameValue = new String[] { "file_type", "type", "targetId", "isWatermark" };
		String[] values = new String[] { "multipart/form", photo_property_Type, property_id, Boolean.toString(isWatermark) };
		String[] paramTos = new String[] { null, "options", "options", "options" };
		ApiCallResult r = apiCall(PHOTOS, null, nameValue, values, paramTos, POST, imageFile, false);

		if (r.isOK())
			return true;

		return false;
	}

	/**
	 * Sends DELETE photo/<id>.json with the meta pairs in the query. Returns true only if the
	 * reply echoes the same id. Any exception, including a null or missing id, yields false.
	 */
	public boolean deletePhoto(String photoId) {
		ApiCallResult r = apiCall(PHOTO, photoId, new String[] {}, new String[] {}, new String[] {}, DELETE);

		if (r.isOK()) {
			try {
				JSONObject content = r.json.getJSONObject("content");
				return content.getString("id").equals(photoId);
			} catch (Exception e) {
			}
		}

		return false;
	}

	public Landlord getLandlord(String landlordId) {

		// Returns null on any failure; the content object goes through Landlord.fromJson as a
		// string, as in getLandlords.
		ApiCallResult r = apiCall(LANDLORD, landlordId, new String[] {}, new String[] {}, new String[] {}, GET);
		if (r.isOK()) {
			try {
				JSONObject content = r.json.getJSONObject("content");
				return Landlord.fromJson(content.toString());
			} catch (JSONException e) {
			}
		}

		return null;
	}

	/**
	 * Returns true only when content.id equals rentalId; a null rentalId becomes the path segment
	 * "null".
	 */
	public boolean deleteRental(String rentalId) {
		ApiCallResult r = apiCall(RENTAL, "" + rentalId, new String[] {}, new String[] {}, new String[] {}, DELETE);

		if (r.isOK()) {
			try {

				JSONObject content = r.json.getJSONObject("content");
				return content.getString("id").equals(rentalId);
			} catch (JSONException e) {
			}
		}

		return false;
	}

	/**
	 * This is true only when the server echoes the same landlord id.
	 */
	public boolean deleteLandlord(String id) {
		ApiCallResult r = apiCall(LANDLORD, "" + id, new String[] {}, new String[] {}, new String[] {}, DELETE);

		if (r.isOK()) {
			try {

				JSONObject content = r.json.getJSONObject("content");
				return content.getString("id").equals(id);
			} catch (JSONException e) {
			}
		}

		return false;
	}

	/**
	 * The int id becomes the {id} path segment. Fields are PUT as lead[name], and success means a
	 * non-empty content.id.
	 */
	public boolean updateLead(ArrayList<NameValuePair> nameValuePairs, int leadid) {

		ArrayList<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(nameValuePairs);

		ApiCallResult r = update_PostNew_Lead_Rental(nameValuePairs2, PUT_LEAD_UPDATE, "" + leadid);

		if (r.isOK()) {

			try {
				JSONObject content = r.json.getJSONObject("content");
				String id = content.getString("id");
				if ((id != null) && (id.length() > 0))
					return true;
				else
					return false;
			} catch (JSONException e) {
				return false;
			}
		}

		return false;
	}

	/**
	 * The echoed id is read with getInt and compared numerically with the requested one.
	 */
	public boolean deleteLead(int id) {
		ApiCallResult r = apiCall(LEAD, "" + id, new String[] {}, new String[] {}, new String[] {}, DELETE);

		if (r.isOK()) {
			try {

				JSONObject content = r.json.getJSONObject("content");
				int _id = content.getInt("id");
				return _id == id;
			} catch (JSONException e) {
			}
		}

		return false;
	}

	/**
	 * The feeds variant of apiCall: pairs go out unprefixed, with no meta id, key or secret, and
	 * both URLs come from getFeedsUrl. It still calls extractMeta on 2xx replies, so a feeds reply
	 * with meta.secret replaces the shared secret.
	 */
	private ApiCallResult apiCallFeeds(String f, String id_or_null, String[] params, String[] values, int method) {
		ApiCallResult r = new ApiCallResult();
		String reply = null;
		int errorCode = 0;
		r.httpStatusCode = 0;

		ArrayList<NameValuePair> totalPairs = new ArrayList<NameValuePair>();
		int i;
		// Pairs are zipped up to the shorter of the two arrays.
		for (i = 0; i < params.length && i < values.length; i++) {
			totalPairs.add(new BasicNameValuePair(params[i], values[i]));
		}

		try {
			if (method == GET)
				reply = httpGetFeeds(getFeedsUrl(f), totalPairs, r);
			if (method == POST)
				reply = httpPostFeeds(getFeedsUrl(f), totalPairs, r);
			// Calls the three-argument httpPut overload, which sends a plain form body.
			if (method == PUT)
				reply = httpPut(getFeedsUrl(f), totalPairs, r);
			if (method == DELETE)
				reply = httpDelete(getFeedsUrl(f), totalPairs, r);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			errorCode = 2;
		} catch (IOException e) {
			e.printStackTrace();
			errorCode = 1;
		}

		if (reply != null) {
			Log.i("Test AgentFeeds", reply);
			try {
				r.json = new JSONObject(reply);

				if (r.httpStatusCode / 100 == 2) {
					extractMeta(r.json);
				}

			} catch (Exception e) {
				e.printStackTrace();
				r.json = null; // on error -- should be already null
			}
		}

		// The raw reply, or null, is logged at error level after every call.
		Log.e("net", "reply = " + reply);

		return r;
	}

	/**
	 * agentId is always sent. lastEntryDate and numOfFeed are added only when non-null, and types
	 * is joined with commas, so {"a","b","c"} becomes "a,b,c". types must be null or non-empty,
	 * since the last element is read at index length-1.
	 */
	public AgentFeeds getAgentFeeds(String agentId, String lastEntryDate, Integer numOfFeed, String[] types) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		String typeTemp = "";

		list.add(new BasicNameValuePair("agentId", agentId));

		if (lastEntryDate != null)
			list.add(new BasicNameValuePair("lastEntryDate", lastEntryDate));

		if (numOfFeed != null)
			list.add(new BasicNameValuePair("numOfFeed", numOfFeed.toString()));

		if (types != null) {
			for (int i = 0; i < types.length - 1; i++)
				typeTemp += types[i] + ",";

			typeTemp += types[types.length - 1];
			list.add(new BasicNameValuePair("types", typeTemp));
		}

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(AGENTFEEDS, "" + agentId, params, values, GET);

		AgentFeeds agentFeeds = null;
		if (r.isOK()) {

			Log.i("AgentFeeds Test", "here");

			// The whole reply object is handed to AgentFeeds. Any failure returns null.
			agentFeeds = new AgentFeeds(r.json);
		}

		return agentFeeds;
	}

	/**
	 * Same request shape as getAgentFeeds against the agency feeds endpoint.
	 */
	public AgencyFeeds getAgencyFeeds(String agentId, String lastEntryDate, Integer numOfFeed, String[] types) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		String typeTemp = "";
		list.add(new BasicNameValuePair("agentId", agentId));

		if (lastEntryDate != null)
			list.add(new BasicNameValuePair("lastEntryDate", lastEntryDate));

		if (numOfFeed != null)
			list.add(new BasicNameValuePair("numOfFeed", numOfFeed.toString()));

		if (types != null) {
			for (int i = 0; i < types.length - 1; i++)
				typeTemp += types[i] + ",";

			typeTemp += types[types.length - 1];
			list.add(new BasicNameValuePair("types", typeTemp));
		}

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(AGENCYFEEDS, "" + agentId, params, values, GET);

		AgencyFeeds agencyFeeds = null;
		if (r.isOK()) {
			agencyFeeds = new AgencyFeeds(r.json);
		}

		return agencyFeeds;
	}

	/**
	 * The two flags are sent only when true. A false flag is left out entirely rather than sent as
	 * "false".
	 */
	public boolean postAgencyFeed(String agentId, String content, boolean isEmailUsers, boolean isIncludeBrokers) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		list.add(new BasicNameValuePair("agentId", agentId));

		list.add(new BasicNameValuePair("content", content));

		if (isEmailUsers)
			list.add(new BasicNameValuePair("isEmailUsers", Boolean.toString(isEmailUsers)));
		if (isIncludeBrokers)
			list.add(new BasicNameValuePair("isIncludeBrokers", Boolean.toString(isIncludeBrokers)));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(POSTAGENCYFEED, "" + agentId, params, values, POST);

		if (r.isOK()) {
			return true;
		}

		return false;
	}

	/**
	 * comment is optional, but agentId, targetId and type are always sent. Success is a 200 with a
	 * JSON object body.
	 */
	public boolean postAgencyComment(String agentId, String postId, String comment, String type) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		list.add(new BasicNameValuePair("agentId", agentId));

		list.add(new BasicNameValuePair("targetId", postId));

		if (comment != null)
			list.add(new BasicNameValuePair("comment", comment));

		list.add(new BasicNameValuePair("type", type));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(POSTAGENCYCOMMENT, "" + agentId, params, values, POST);

		if (r.isOK()) {
			return true;
		}

		return false;
	}

	/**
	 * Same as httpGet, but logs the full URL instead of the status code.
	 */
	private String httpGetFeeds(String u, ArrayList<NameValuePair> pairs, ApiCallResult r) throws ClientProtocolException, IOException {
		HttpParams httpParams = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		u = addPairsToGet(u, pairs);
		Log.i("TestAgentFeed", u);
		HttpGet httpGet = new HttpGet(u);
		HttpResponse response = httpClient.execute(httpGet);

		if (response != null) {
			try {
				r.httpStatusCode = response.getStatusLine().getStatusCode();
			} catch (Exception e) {
				r.httpStatusCode = 0;
			}
			InputStream inputStream = response.getEntity().getContent();
			if (inputStream != null) {
				String result = Tools.convertStreamToString(inputStream);
				return result;
			}
		}

		return null;
	}

	private String httpPostFeeds(String u, ArrayList<NameValuePair> pairs, ApiCallResult r) throws ClientProtocolException, IOException {
		return httpPostOrPut(u, pairs, POST, r, null);
	}

	/**
	 * This three-argument overload is chosen for feeds calls and never attaches a file; the
	 * four-argument httpPut is the REST one.
	 */
	private String httpPut(String u, ArrayList<NameValuePair> pairs, ApiCallResult r) throws ClientProtocolException, IOException {
		return httpPostOrPut(u, pairs, PUT, r, null);
	}

	/**
	 * The argument secret is sent as meta[secret], in addition to the one createMetaPairs adds
	 * when a secret is already held. On success the account is cached in mUserAccount and
	 * returned.
	 */
	public Account getUserAccountInfo(String id, String secret) {
		ApiCallResult r = apiCall(ACCOUNT, id, new String[] { "secret" }, new String[] { secret }, new String[] { "meta" }, GET);

		Log.i("test network ", "" + r.httpStatusCode);

		if (r.isOK()) {
			try {
				JSONObject content = r.json.getJSONObject("content");
				Log.i("UserAccount", content.toString());
				mUserAccount = new Account(content);
				return mUserAccount;
			} catch (JSONException e) {
			}
		}

		return null;

	}

	/**
	 * leadId: the lead id.
	 * 
	 * agentId : the agent id.
	 */
	public ApiCallResult getClaimedLead(String leadId, String agentId) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		list.add(new BasicNameValuePair("id", leadId));
		list.add(new BasicNameValuePair("agentId", agentId));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(LEADEXTEND, null, params, values, GET);

		return r;
	}

	// get all landlord this broker can access
	public LandlordsResult getAccessedLandlords(boolean isIncludeAll) {
		ArrayList<Landlord> landlords = new ArrayList<Landlord>();
		JSONObject meta = null;

		// isIncludeAll is sent as options[isIncludeAll] with the value "true" or "false".
		ApiCallResult r = apiCall(LANDLORDSSELECTION, null, new String[] { "isIncludeAll" }, new String[] { Boolean.toString(isIncludeAll) },
				new String[] { "options" }, GET);

		if (r.isOK()) {
			try {
				JSONArray results = r.json.getJSONArray("content");
				for (int i = 0; i < results.length(); i++) {
					landlords.add(Landlord.fromJson(results.getJSONObject(i).toString()));
				}
			} catch (JSONException e) {
			}

			try {
				meta = r.json.getJSONObject("meta");
			} catch (JSONException e) {
			}
		}

		return new LandlordsResult(r.isOK(), landlords, meta);
	}

	/**
	 * Posts the card fields plus leadId and updaterId, flat, to the rental criteria endpoint. Only
	 * the status is checked (200), and the new id is read from a top-level "id" rather than a
	 * content object. "15" returns 15, while a failure, an empty id or "0" returns 0.
	 */
	public int postNewCard(ArrayList<NameValuePair> nameValuePairs, String leadId, String updaterId) {
		ArrayList<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(nameValuePairs);
		nameValuePairs2.add(new BasicNameValuePair("leadId", leadId));
		nameValuePairs2.add(new BasicNameValuePair("updaterId", updaterId));

		String[] params = new String[nameValuePairs2.size()];
		String[] values = new String[nameValuePairs2.size()];

		for (int i = 0; i < nameValuePairs2.size(); i++) {
			params[i] = nameValuePairs2.get(i).getName();
			values[i] = nameValuePairs2.get(i).getValue();
		}

		ApiCallResult result = apiCallFeeds(RENTAL_CRITERIAS, null, params, values, POST);
		int newId = 0;

		if (result.httpStatusCode == 200) {
			Log.i("httpDetail", "" + result.json.toString());
			try {
				String id =  result.json.getString("id");
				if ((id != null) && (id.length() > 0))
					newId = Integer.valueOf(id);
				if (newId != 0)
					return newId;
			} catch (JSONException e) {
			}
		}
		Log.i("httpCode", "" + result.httpStatusCode);
		return 0;

	}

	/**
	 * Same endpoint as postNewCard, sent with PUT and an added cardId. Returns the id from the
	 * reply, or 0.
	 */
	public int updateCard(ArrayList<NameValuePair> nameValuePairs, String leadId, String cardId, String updaterId) {
		ArrayList<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(nameValuePairs);
		nameValuePairs2.add(new BasicNameValuePair("leadId", leadId));
		nameValuePairs2.add(new BasicNameValuePair("cardId", cardId));
		nameValuePairs2.add(new BasicNameValuePair("updaterId", updaterId));

		String[] params = new String[nameValuePairs2.size()];
		String[] values = new String[nameValuePairs2.size()];

		for (int i = 0; i < nameValuePairs2.size(); i++) {
			params[i] = nameValuePairs2.get(i).getName();
			values[i] = nameValuePairs2.get(i).getValue();
		}

		ApiCallResult result = apiCallFeeds(RENTAL_CRITERIAS, null, params, values, PUT);
		int newId = 0;

		if (result.httpStatusCode == 200) {
			Log.i("httpDetail", "" + result.json.toString());
			try {
				String id =  result.json.getString("id");
				if ((id != null) && (id.length() > 0))
					newId = Integer.valueOf(id);
				if (newId != 0)
					return newId;
			} catch (JSONException e) {
			}
		}
		Log.i("httpCode", "" + result.httpStatusCode);
		return 0;

	}

	/**
	 * Returns null on failure and records that call's status in leadDetailStatusCode. The field is
	 * not cleared on success, so callers should read it only after a null return.
	 */
	public LeadExtend getLeadExtend(String leadId, String agentId) {
		LeadExtend leadExtend = null;
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		list.add(new BasicNameValuePair("id", leadId));
		list.add(new BasicNameValuePair("agentId", agentId));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(LEADEXTEND, null, params, values, GET);

		if (r.isOK()) {
			leadExtend = new LeadExtend(r.json);
		} else {
			// keep the failing status code for the caller
			leadDetailStatusCode = r.httpStatusCode;
			Log.i("leadDetailStatusCode", "" + leadDetailStatusCode);
		}

		return leadExtend;
	}

	/**
	 * Appends id, updaterId and status to a copy of the caller's pairs and PUTs them to the lead
	 * endpoint, logging each pair. Returns the numeric id from the reply's top level, or 0.
	 */
	public int updateLeadExtend(ArrayList<NameValuePair> nameValuePairs, String leadId, String updaterId, String status) {
		ArrayList<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(nameValuePairs);
		nameValuePairs2.add(new BasicNameValuePair("id", leadId));
		nameValuePairs2.add(new BasicNameValuePair("updaterId", updaterId));
		nameValuePairs2.add(new BasicNameValuePair("status", status));

		String[] params = new String[nameValuePairs2.size()];
		String[] values = new String[nameValuePairs2.size()];

		for (int i = 0; i < nameValuePairs2.size(); i++) {
			params[i] = nameValuePairs2.get(i).getName();
			values[i] = nameValuePairs2.get(i).getValue();
			Log.e("EditLead", params[i] + " => " + values[i]);
		}

		ApiCallResult result = apiCallFeeds(LEADEXTEND, null, params, values, PUT);

		if (result.httpStatusCode == 200) {
			try {
				String id = result.json.getString("id");
				if ((id != null) && (id.length() > 0))
					return Integer.valueOf(id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("httpCode", "" + result.httpStatusCode);
		return 0;
	}

	/**
	 * Sends cardId and updaterId in the query string of a DELETE to the rental criteria endpoint.
	 */
	public boolean deleteCard(String cardId, String updaterId) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		list.add(new BasicNameValuePair("cardId", cardId));
		list.add(new BasicNameValuePair("updaterId", updaterId));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(RENTAL_CRITERIAS, null, params, values, DELETE);

		return false;

	}

	/**
	 * POSTs the agent id, device token, device type and time zone to agent/device; the method
	 * returns nothing to its caller.
	 */
	public void putAgent(String agentId, String deviceToken, String deviceType, String timeZone) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		list.add(new BasicNameValuePair("agentId", agentId));
		list.add(new BasicNameValuePair("deviceToken", deviceToken));
		list.add(new BasicNameValuePair("deviceType", deviceType));
		list.add(new BasicNameValuePair("timeZone", timeZone));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(AGENTDEVICE, null, params, values, POST);
	}

	/**
	 * agentId and paging are optional, but the eight filter pairs are always added even when their
	 * value is null. The reply's top-level sales array becomes the list and total becomes meta.
	 */
	public SalesResult getSales(String agentId, Integer pageIndex, Integer pageSize, String cityNeighborhoods, String streetNumber, String streetName,
			String minPrice, String maxPrice, String beds, String propertyIds, String propertyTypes) {
		ArrayList<Sale> sales = new ArrayList<Sale>();
		int meta = 0;
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if (agentId != null) {
			list.add(new BasicNameValuePair("agentId", agentId));
		}
		if ((pageIndex != null) && (pageSize != null)) {
			list.add(new BasicNameValuePair("pageIndex", pageIndex.toString()));
			list.add(new BasicNameValuePair("pageCount", pageSize.toString()));
		}

		list.add(new BasicNameValuePair("cityNeighborhoods", cityNeighborhoods));
		list.add(new BasicNameValuePair("streetNumber", streetNumber));
		list.add(new BasicNameValuePair("streetName", streetName));
		list.add(new BasicNameValuePair("minPrice", minPrice));
		list.add(new BasicNameValuePair("maxPrice", maxPrice));
		list.add(new BasicNameValuePair("beds", beds));
		list.add(new BasicNameValuePair("propertyIds", propertyIds));
		list.add(new BasicNameValuePair("propertyTypes", propertyTypes));
		String[] params = new String[list.size()];
		String[] values = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(SALES, null, params, values, GET);
		if (r.isOK()) {
			try {
				JSONArray jsonArray = r.json.getJSONArray("sales");
				for (int i = 0; i < jsonArray.length(); i++) {
					sales.add(new Sale(jsonArray.getJSONObject(i)));
				}
			} catch (JSONException e) {
			}

			try {
				meta = r.json.getInt("total");
			} catch (JSONException e) {
			}

		}

		return new SalesResult(r.isOK(), sales, meta);
	}

	/**
	 * Both keys are optional. The whole reply object is handed to SaleInfo, and the method returns
	 * null on failure.
	 */
	public SaleInfo getSale(String id, String agentId) {
		SaleInfo saleInfo = null;
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if (id != null) {
			list.add(new BasicNameValuePair("id", id));
		}
		if (agentId != null) {
			list.add(new BasicNameValuePair("agentId", agentId));
		}
		String[] params = new String[list.size()];
		String[] values = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(SALE, null, params, values, GET);

		if (r.isOK()) {
			JSONObject jsonObject = r.json;

			saleInfo = new SaleInfo(jsonObject);
		}
		return saleInfo;
	}

	/**
	 * Returns null on failure; otherwise the full reply is wrapped in EmailsInfo.
	 */
	public EmailsInfo getEmailsInfo(String agentId, String leadId) {
		EmailsInfo emailsInfo = null;
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if (agentId != null) {
			list.add(new BasicNameValuePair("agentId", agentId));
		}
		if (leadId != null) {
			list.add(new BasicNameValuePair("leadId", leadId));
		}

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(EMAILS, null, params, values, GET);

		if (r.isOK()) {
			JSONObject jsonObject = r.json;
			emailsInfo = new EmailsInfo(jsonObject);
		}

		return emailsInfo;
	}

	/**
	 * Each of the three keys is added only when non-null. The full reply is wrapped in
	 * EmailDetailInfo.
	 */
	public EmailDetailInfo getEmailDetailInfo(String agentId, String leadId, String emailId) {
		EmailDetailInfo emailDetailInfo = null;
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		if (agentId != null) {
			list.add(new BasicNameValuePair("agentId", agentId));
		}
		if (leadId != null) {
			list.add(new BasicNameValuePair("leadId", leadId));
		}
		if (emailId != null) {
			list.add(new BasicNameValuePair("emailId", emailId));
		}

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(EMAIL, null, params, values, GET);
		if (r.isOK()) {
			JSONObject jsonObject = r.json;
			emailDetailInfo = new EmailDetailInfo(jsonObject);
		}

		return emailDetailInfo;
	}

	/**
	 * Returns null on failure rather than an unsuccessful result, so a non-null result always has
	 * successful set to true.
	 */
	public DashboardCountResult getDashboardCounts(String agentId) {
		DashboardCountResult dashboardCountResult = null;
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		if (agentId != null) {
			list.add(new BasicNameValuePair("agentId", agentId));
		}

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(DASHBOARD_COUNTS, null, params, values, GET);
		if (r.isOK()) {
			JSONObject jsonObject = r.json;
			dashboardCountResult = new DashboardCountResult(r.isOK(), jsonObject);
		}

		return dashboardCountResult;
	}

	/**
	 * url is used exactly as given, not joined to baseUrl or feedUrl, and no meta pairs are added.
	 * emailId goes out as "id" and newFile as "file". Exceptions are swallowed, so the status
	 * stays 0 when no response arrived.
	 */
	public ApiCallResultForFile getAttachment(String url, String emailId, String agentId, String oldFile, String type, String newFile) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if (emailId != null) {
			list.add(new BasicNameValuePair("id", emailId));
		}

		if (agentId != null) {
			list.add(new BasicNameValuePair("agentId", agentId));
		}

		if (oldFile != null) {
			list.add(new BasicNameValuePair("oldFile", oldFile));
		}

		if (type != null) {
			list.add(new BasicNameValuePair("type", type));
		}

		if (newFile != null) {
			list.add(new BasicNameValuePair("file", newFile));
		}

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResultForFile r = new ApiCallResultForFile();
		int errorCode = 0;
		r.httpStatusCode = 0;

		ArrayList<NameValuePair> totalPairs = new ArrayList<NameValuePair>();
		int i;
		for (i = 0; i < params.length && i < values.length; i++) {
			totalPairs.add(new BasicNameValuePair(params[i], values[i]));
		}

		try {
			InputStream inputStream = httpGetFile(url, totalPairs, r);
			if (inputStream != null) {
				r.in = inputStream;
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return r;
	}

	/**
	 * Saves the response body into an attachments folder on external storage before returning. The
	 * file name is the value of the fifth pair, which is the "file" pair only when emailId,
	 * agentId, oldFile and type were all non-null.
	 */
	private InputStream httpGetFile(String u, ArrayList<NameValuePair> pairs, ApiCallResultForFile r) throws ClientProtocolException, IOException {
		HttpParams httpParams = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		u = addPairsToGet(u, pairs);
		Log.i("Download Url", u);
		HttpGet httpGet = new HttpGet(u);
		HttpResponse response = httpClient.execute(httpGet);

		if (response != null) {
			try {
				r.httpStatusCode = response.getStatusLine().getStatusCode();
			} catch (Exception e) {
				r.httpStatusCode = 0;
			}
			InputStream inputStream = response.getEntity().getContent();
			if (inputStream != null) {
				// A folder named ygl at the storage root is deleted recursively on every download
				// that returns a body.
				File f1 = new File(Environment.getExternalStorageDirectory() + "/ygl");
				if (f1.exists() && f1.isDirectory()) {
					deleteDir(f1);
				}
				// mkdir creates only one level, so the parent folder must be made before the
				// EmailAttach subfolder below.
				File file_ygl = new File(Environment.getExternalStorageDirectory() + "/YouGotListings");
				if (!file_ygl.exists()) {
					file_ygl.mkdir();
				}

				File file_ygl_photos = new File(Environment.getExternalStorageDirectory() + "/YouGotListings/EmailAttach");
				if (!file_ygl_photos.exists()) {
					file_ygl_photos.mkdir();
				}

				File dest = new File(Environment.getExternalStorageDirectory() + "/YouGotListings/EmailAttach" + "/" + pairs.get(4).getValue());
				// Rejects names that resolve outside the attachments folder, such as "../x". The
				// IOException thrown here is swallowed by getAttachment, leaving in null.
				if (!isInsideDir(file_ygl_photos, dest)) {
					throw new IOException("Invalid attachment file name");
				}

				// Any existing file with the same name is replaced.
				if (dest.exists()) {
					dest.delete();
				}
				FileOutputStream fileOutputStream = null;
				try {
					dest.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					fileOutputStream = new FileOutputStream(dest);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}

				try {

					// Copies one byte per read until read returns -1, which marks the end of the
					// stream.
					for (int ch = 0; (ch = inputStream.read()) != -1;) {
						fileOutputStream.write(ch);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				return inputStream;
			}
		}
		return null;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator keeps a sibling such
	 * as ".../EmailAttachX" from matching ".../EmailAttach", and the folder itself does not count
	 * as inside.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Deletes children depth-first before the folder itself. It stops at the first failed delete
	 * and returns false, leaving the rest of the tree in place.
	 */
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	/**
	 * Same as httpGetFeeds, but records the status in the JSON-array result type.
	 */
	private String httpGetForJsonArray(String u, ArrayList<NameValuePair> pairs, ApiCallResultForJsonArray r) throws ClientProtocolException, IOException {
		HttpParams httpParams = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		u = addPairsToGet(u, pairs);
		Log.i("TestAgentFeed", u);
		HttpGet httpGet = new HttpGet(u);
		HttpResponse response = httpClient.execute(httpGet);

		if (response != null) {
			try {
				r.httpStatusCode = response.getStatusLine().getStatusCode();
			} catch (Exception e) {
				r.httpStatusCode = 0;
			}
			InputStream inputStream = response.getEntity().getContent();
			if (inputStream != null) {
				String result = Tools.convertStreamToString(inputStream);
				return result;
			}
		}

		return null;
	}

	private String httpPostForJsonArray(String u, ArrayList<NameValuePair> pairs, ApiCallResultForJsonArray r) throws ClientProtocolException, IOException {
		return httpPostOrPutForJsonArray(u, pairs, POST, r, null);
	}

	private String httpPutForJsonArray(String u, ArrayList<NameValuePair> pairs, ApiCallResultForJsonArray r) throws ClientProtocolException, IOException {
		return httpPostOrPutForJsonArray(u, pairs, PUT, r, null);
	}

	/**
	 * Mirrors httpPostOrPut for the JSON-array result type; again method must be POST or PUT. It
	 * also logs the request URI before sending.
	 */
	private String httpPostOrPutForJsonArray(String u, ArrayList<NameValuePair> pairs, int method, ApiCallResultForJsonArray r, File imageFile)
			throws ClientProtocolException, IOException {
		HttpParams httpParams = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpEntityEnclosingRequestBase post = null;

		if (method == POST)
			post = new HttpPost(u);

		if (method == PUT)
			post = new HttpPut(u);
		if (imageFile == null)
			post.setEntity(new UrlEncodedFormEntity(pairs));
		Log.i("Post Auth", u);

		if (imageFile != null) {
			MultipartEntity mpEntity = new MultipartEntity();

			mpEntity.addPart("file", new FileBody(imageFile, "image/jpg"));
			for (int i = 0; i < pairs.size(); i++) {
				FormBodyPart form_body_part = new FormBodyPart(pairs.get(i).getName(), new StringBody(pairs.get(i).getValue()));
				mpEntity.addPart(form_body_part);
			}

			post.setEntity(mpEntity);
		}

		Log.i("Post Auth", post.getRequestLine().getUri());

		HttpResponse response = httpClient.execute(post);

		if (response != null) {
			try {
				r.httpStatusCode = response.getStatusLine().getStatusCode();
			} catch (Exception e) {
				r.httpStatusCode = 0;
			}

			InputStream inputStream = response.getEntity().getContent();
			if (inputStream != null) {
				String result = Tools.convertStreamToString(inputStream);

				return result;
			}
		}

		return null;
	}

	/**
	 * Mirrors httpDelete, with parameters in the query string, for the JSON-array result type.
	 */
	private String httpDeleteForJsonArray(String u, ArrayList<NameValuePair> pairs, ApiCallResultForJsonArray r) throws ClientProtocolException, IOException {
		HttpParams httpParams = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		u = addPairsToGet(u, pairs);

		HttpDelete httpDel = new HttpDelete(u);
		HttpResponse response = httpClient.execute(httpDel);

		if (response != null) {
			try {
				r.httpStatusCode = response.getStatusLine().getStatusCode();
			} catch (Exception e) {
				r.httpStatusCode = 0;
			}

			InputStream inputStream = response.getEntity().getContent();
			if (inputStream != null) {
				String result = Tools.convertStreamToString(inputStream);

				return result;
			}
		}

		return null;
	}

	/**
	 * Calls the feeds backend and parses the body as a top-level JSON array. extractMeta is not
	 * called, so these replies never change the secret. Network failures leave the status at 0,
	 * and a non-array body leaves json null.
	 */
	private ApiCallResultForJsonArray apiCallForJsonArray(String f, String id_or_null, String[] params, String[] values, int method) {
		ApiCallResultForJsonArray r = new ApiCallResultForJsonArray();
		String reply = null;
		int errorCode = 0;
		r.httpStatusCode = 0;

		ArrayList<NameValuePair> totalPairs = new ArrayList<NameValuePair>();
		int i;
		for (i = 0; i < params.length && i < values.length; i++) {
			totalPairs.add(new BasicNameValuePair(params[i], values[i]));
		}

		try {
			if (method == GET)
				reply = httpGetForJsonArray(getFeedsUrl(f), totalPairs, r);
			if (method == POST)
				reply = httpPostForJsonArray(getFeedsUrl(f), totalPairs, r);
			if (method == PUT)
				reply = httpPutForJsonArray(getFeedsUrl(f), totalPairs, r);
			if (method == DELETE)
				reply = httpDeleteForJsonArray(getFeedsUrl(f), totalPairs, r);

		} catch (ClientProtocolException e) {
			errorCode = 2;
		} catch (IOException e) {
			errorCode = 1;
		}

		if (reply != null) {
			Log.i("Test Reply Data", reply);
			try {
				r.json = new JSONArray(reply);
			} catch (Exception e) {
				r.json = null; // on error -- should be already null
			}
		}

		return r;
	}

	/************************************** Alert **********************************/
	public ApiCallResultForJsonArray getAlerts(String agentId, String targetId, String type, String status) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		if (agentId != null)
			list.add(new BasicNameValuePair("agentId", agentId));

		if (targetId != null)
			list.add(new BasicNameValuePair("targetId", targetId));

		if (type != null)
			list.add(new BasicNameValuePair("type", type));

		if (status != null)
			list.add(new BasicNameValuePair("status", status));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResultForJsonArray r = apiCallForJsonArray(ALERTS, null, params, values, GET);

		if (!r.isOK()) {
			r = null;
		}
		return r;
	}

	/**
	 * POSTs the optional fields to the alerts collection endpoint. Returns true only for a 200
	 * with a JSON object body.
	 */
	public boolean addAlerts(String agentId, String targetId, String type, String comment, String alertDate) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		if (agentId != null)
			list.add(new BasicNameValuePair("agentId", agentId));

		if (targetId != null)
			list.add(new BasicNameValuePair("targetId", targetId));

		if (type != null)
			list.add(new BasicNameValuePair("type", type));

		if (comment != null)
			list.add(new BasicNameValuePair("comment", comment));

		if (alertDate != null)
			list.add(new BasicNameValuePair("alertDate", alertDate));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(ALERTS, null, params, values, POST);

		if (r.isOK())
			return true;

		return false;
	}

	/**
	 * PUTs to the single-alert endpoint, the same one deleteAlert uses. The description is sent
	 * under the name "comment".
	 */
	public void updateAlert(String agentId, String alertId, String alertDescription, String alertDate, String alertStatus) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		if (agentId != null)
			list.add(new BasicNameValuePair("agentId", agentId));

		if (alertId != null)
			list.add(new BasicNameValuePair("alertId", alertId));

		if (alertDescription != null)
			list.add(new BasicNameValuePair("comment", alertDescription));

		if (alertDate != null)
			list.add(new BasicNameValuePair("alertDate", alertDate));

		if (alertStatus != null)
			list.add(new BasicNameValuePair("status", alertStatus));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(DELETEALERT, null, params, values, PUT);
	}

	/**
	 * Same endpoint as updateAlert, with DELETE, so agentId and alertId travel in the query
	 * string.
	 */
	public void deleteAlert(String agentId, String alertId) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		if (agentId != null)
			list.add(new BasicNameValuePair("agentId", agentId));

		if (alertId != null)
			list.add(new BasicNameValuePair("alertId", alertId));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(DELETEALERT, null, params, values, DELETE);
	}

	/***********************************************
	 * Comment Related
	 ******************************************************/
	public ApiCallResultForJsonArray getComments(String agentId, String targetId, String type) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		if (agentId != null)
			list.add(new BasicNameValuePair("agentId", agentId));

		if (targetId != null)
			list.add(new BasicNameValuePair("targetId", targetId));

		if (type != null)
			list.add(new BasicNameValuePair("types", type));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResultForJsonArray r = apiCallForJsonArray(ADDCOMMENTS, null, params, values, GET);

		if (!r.isOK()) {
			r = null;
		}
		return r;
	}

	/**
	 * POST to post/comment creates the comment; the same path with PUT or DELETE is used by
	 * updateComment and deleteComment.
	 */
	public boolean addComments(String agentId, String targetId, String type, String comment) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		if (agentId != null)
			list.add(new BasicNameValuePair("agentId", agentId));

		if (targetId != null)
			list.add(new BasicNameValuePair("targetId", targetId));

		if (comment != null)
			list.add(new BasicNameValuePair("comment", comment));

		if (type != null)
			list.add(new BasicNameValuePair("type", type));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(ADDCOMMENTS, null, params, values, POST);

		if (r.isOK())
			return true;

		return false;
	}

	/**
	 * DELETE on post/comment with agentId and commentId in the query string.
	 */
	public void deleteComment(String agentId, String commentId) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		if (agentId != null)
			list.add(new BasicNameValuePair("agentId", agentId));

		if (commentId != null)
			list.add(new BasicNameValuePair("commentId", commentId));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(ADDCOMMENTS, null, params, values, DELETE);
	}

	/**
	 * PUT on post/comment with the ids and the new text as a form body.
	 */
	public void updateComment(String agentId, String commentId, String comment) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		if (agentId != null)
			list.add(new BasicNameValuePair("agentId", agentId));

		if (commentId != null)
			list.add(new BasicNameValuePair("commentId", commentId));

		if (comment != null)
			list.add(new BasicNameValuePair("comment", comment));

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(ADDCOMMENTS, null, params, values, PUT);
	}
	
	/**
	 * get agent history activity.
	 */
	public LeadActivity getLeadHistory(String agentId, String leadId) {
		// Returns null on failure; otherwise the whole reply is wrapped in LeadActivity.
		LeadActivity leadActivity = null;
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		if (agentId != null)
			list.add(new BasicNameValuePair("agentId", agentId));

		if (leadId != null)
			list.add(new BasicNameValuePair("leadId", leadId));
		

		String[] params = new String[list.size()];
		String[] values = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			params[i] = list.get(i).getName();
			values[i] = list.get(i).getValue();
		}

		ApiCallResult r = apiCallFeeds(LEADHISTORY, null, params, values, GET);
		
		if (r.isOK()) {
			leadActivity = new LeadActivity(r.json);
		}

		return leadActivity;
	}

	/**
	 * Prepended to every REST endpoint by getFunctionUrl; null until setApiKeys runs with the PROD
	 * flag set.
	 */
	private static String baseUrl;
	private static final String AUTHENTICATE = "authenticate.json"; // login
	/**
	 * The {id} placeholder is filled by getFunctionUrl; with a null id the placeholder stays in
	 * the path.
	 */
	private static final String AUTHENTICATENOTFIRST = "user/{id}.json"; // agent second authentication.

	private static final String ACCOUNT = "account/{id}.json";
	private static final String CONFIGS = "configs.json"; // user config

	/**
	 * Prepended to every feeds endpoint by getFeedsUrl; set only by setFeedsUrl.
	 */
	private static String feedUrl;
	private static final String AGENTFEEDS = "agentfeeds";
	private static final String AGENTDEVICE = "agent/device";
	private static final String AGENCYFEEDS = "agencyfeeds";

	/* alert & comment */
	private static final String ALERTS = "alerts";
	/**
	 * Despite its name, this single-alert path serves both updateAlert (PUT) and deleteAlert
	 * (DELETE).
	 */
	private static final String DELETEALERT = "alert";
	/**
	 * Same path as POSTAGENCYCOMMENT; the comment methods tell operations apart by HTTP verb.
	 */
	private static final String ADDCOMMENTS = "post/comment";
	private static final String LEADHISTORY = "lead/histories";
	private static final String COMMENTS = "post/comments";

	/* post agency comment */
	private static final String POSTAGENCYCOMMENT = "post/comment";
	private static final String POSTAGENCYFEED = "posts";

	private static final String RENTALS = "rentals.json";
	private static final String PHOTOS = "photos.json";
	private static final String PHOTO = "photo/{id}.json";
	private static final String LEAD = "lead/{id}.json";
	private static final String LEADS = "leads.json";
	/**
	 * Feeds-side lead endpoint used for extended lead details and updates, separate from the REST
	 * LEAD path.
	 */
	private static final String LEADEXTEND = "lead";
	private static final String LEADS_GO = "leads";
	
	private static final String LANDLORDS = "landlords.json";
	private static final String LANDLORDSSELECTION = "landlords/selection.json";
	private static final String LANDLORD = "landlord/{id}.json";
	/**
	 * One endpoint for creating (POST), updating (PUT) and deleting (DELETE) cards.
	 */
	private static final String RENTAL_CRITERIAS = "lead/criteria/rental";
	private static final String RENTAL = "rental/{id}.json";

	private static final String FEATURES = "features.json";
	private static final String POIS = "pois.json";
	
	private static final String SALES = "sales";
	private static final String SALE = "sale";

	private static final String EMAILS = "lead/emails";
	private static final String EMAIL = "lead/email";

	private static final String DASHBOARD_COUNTS = "dashboard/counts";

	/**
	 * Sent as meta[id] on every REST call.
	 */
	private static final String metaId = "android-app";

	/**
	 * Sent as meta[key] on every REST call; null unless setApiKeys ran with the PROD flag set.
	 */
	private static String metaKey;

	private static final String AGENTUSERS = "users.json";

	/**
	 * Public and static, so it is shared across the process and other classes can write it. It is
	 * replaced from meta.secret in 2xx replies.
	 */
	public static String metaSecret = null;
	private static ConnectionManager mInstance = null;;
	private User mLoggedIn;
	private Account mUserAccount;
	private UserConfigInfo mLoadedUserConfigInfo;
	/**
	 * Public fields alongside their accessors; getFeatures and getPois fill them on success.
	 */
	public JSONArray mLoadedFeatures;
	public JSONArray mLoadedPois;

	/**
	 * Method codes checked by the dispatchers; any other value sends no request.
	 */
	static final int GET = 1;
	static final int POST = 2;
	static final int PUT = 3;
	static final int DELETE = 4;
	/**
	 * Status of the last failed getLeadExtend call.
	 */
	public int leadDetailStatusCode;
}
