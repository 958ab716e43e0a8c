/*
 * Binds a list of lead history records to rows that each show an icon, a date, a title and an info
 * text, with the text built according to the record's asset type and action. The constructor takes
 * a copy of the records plus lookup maps that turn ids into city, neighborhood, task, agent and
 * rental-address text. getView reuses row views through a ViewHolder, fills the date from the
 * record's UTC action date, and picks a branch by assetType; the branches call getObjectString for
 * inserted objects and getJsonObjectString for changed fields. The getters create an empty map in
 * place of a null one, and getView reads the same fields, so entries a caller adds through a
 * getter are used when rows are next drawn.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.data.LeadHistory;
import com.rentenex.yougotlistings.data.RentalAddress;
import com.rentenex.yougotlistings.tools.TimeTools;
import com.rentenex.yougotlistings.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

/**
 * Adapter for the rows of the lead activity list.
 */
public class ActivityAdapter extends PushedDynamicListAdapter {

    /**
     * Holds the views found once when a row layout is inflated, so a recycled row skips the
     * findViewById lookups; it is stored as the row view's tag.
     */
    public class ViewHolder {
        public ImageView mActivityIcon;
        public ImageView mActivityEndIcon;
        public TextView mActivityTime;
        public TextView mActivityInfo;
        public TextView mActivityTitle;
    }

    private static final String TAG = "ActivityAdapter";

    /**
     * City id to display name, used by the RentalCardCity and SaleCardCity branches; may be null,
     * and every use checks for that first.
     */
    private HashMap<String, String> mCities;
    private HashMap<String, String> mNeighborhoods;
    /**
     * Keyed by the history record's assetId and used only in the Reminder STATUS branch to show
     * the task's text.
     */
    private HashMap<String, String> mTasks;
    /**
     * Agent id to name for "_agentId" values; getObjectString and getJsonObjectString read it
     * without a null check.
     */
    private HashMap<String, String> mAgents;
    /**
     * Rental id to address, used by listing_groups rows; the address shown is the RentalAddress
     * toString().
     */
    private HashMap<String, RentalAddress> mRentals;
    private ActivityAdapter mActivityAdapter = null;

    // -------------------------------------------------------------------------------
    //
    /**
     * @fn    ActivityAdapter
     * constructor
     */
    public ActivityAdapter(Context context,
                           List<?> data,
                           HashMap<String, String> cities,
                           HashMap<String, String> neighborhoods,
                           HashMap<String, String> tasks,
                           HashMap<String, String> agents,
                           HashMap<String, RentalAddress> rentals) {
        // The ArrayList copy constructor stores a new list of the same elements, so later adds or
        // removes on the caller's list do not reach the adapter; a null data list fails here with
        // a NullPointerException.
        super(context, R.layout.activity_item, R.id.mActivityTime, new ArrayList<Object>(data));
        mActivityAdapter = this;
        mCities = cities;
        mNeighborhoods = neighborhoods;
        mTasks = tasks;
        mAgents = agents;
        mRentals = rentals;
    }

    // -------------------------------------------------------------------------------
    //
    /**
     * @fn    getCities
     * getter, creates the map if needed
     */
    public HashMap<String, String> getCities() {
        // Creating the map on first request lets a caller fill it in place after passing null to
        // the constructor.
        if (mCities == null) {
            mCities = new HashMap<String, String>();
        }
        return mCities;
    }

    // -------------------------------------------------------------------------------
    //
    /**
     * @fn    getNeighborhoods
     * getter, creates the map if needed
     */
    public HashMap<String, String> getNeighborhoods() {
        if (mNeighborhoods == null) {
            mNeighborhoods = new HashMap<String, String>();
        }
        return mNeighborhoods;
    }

    // -------------------------------------------------------------------------------
    //
    /**
     * @fn    getTasks
     * getter, creates the map if needed
     */
    public HashMap<String, String> getTasks() {
        if (mTasks == null) {
            mTasks = new HashMap<String, String>();
        }
        return mTasks;
    }

    // -------------------------------------------------------------------------------
    //
    /**
     * @fn    getAgents
     * getter, creates the map if needed
     */
    public HashMap<String, String> getAgents() {
        if (mAgents == null) {
            mAgents = new HashMap<String, String>();
        }
        return mAgents;
    }

    // -------------------------------------------------------------------------------
    //
    /**
     * @fn    getRentals
     * getter, creates the map if needed
     */
    public HashMap<String, RentalAddress> getRentals() {
        // Same lazy creation as the other getters; a non-null map given to the constructor is
        // returned as is, not copied.
        if (mRentals == null) {
            mRentals = new HashMap<String, RentalAddress>();
        }
        return mRentals;
    }

    // -------------------------------------------------------------------------------
    //
    /**
     * @fn    getView
     * overriden parent method, gets called when ever a row in list view needs to be displayed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is being recycled, so the layout is inflated and its
        // child views cached in a new holder.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource , null);
            holder = new ViewHolder();
            holder.mActivityIcon = (ImageView)convertView.findViewById(R.id.mActivityIcon);
            holder.mActivityEndIcon = (ImageView)convertView.findViewById(R.id.mActivityEndIcon);
            holder.mActivityTime = (TextView)convertView.findViewById(R.id.mActivityTime);
            holder.mActivityInfo = (TextView)convertView.findViewById(R.id.mActivityInfo);
            holder.mActivityTitle = (TextView)convertView.findViewById(R.id.mActivityTitle);
            convertView.setTag(holder);
        }
        else {
            // A recycled row already carries its holder as its tag, set when it was first inflated
            // above.
            holder = (ViewHolder) convertView.getTag();
        }

        // With no data the recycled or newly inflated row is returned without binding. Otherwise
        // each element is cast to LeadHistory, so the list must hold only LeadHistory records.
        if(mData != null && mData.size() > 0) {
            LeadHistory mLeadHistory = (LeadHistory) mData.get(position);
            if (mLeadHistory.actionDate != null) {
                // actionDate is read as "yyyy-MM-dd HH:mm:ss" in UTC, so the instant is correct
                // before it is shown in the device's zone.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date =null;
                try {
                    // On a parse failure date stays null, and the time text is cleared below
                    // instead of showing the raw value.
                    date = inputFormat.parse(mLeadHistory.actionDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holder.mActivityTime.setVisibility(View.VISIBLE);
                if (date != null) {
                    // Formatting in the default zone can move the calendar day, which is why the
                    // date part is taken only after the conversion; split(" ") leaves the date as
                    // element 0, which Tools.timeFormatReverse formats for display.
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    outputFormat.setTimeZone(TimeZone.getDefault());
                    String outputText = outputFormat.format(date.getTime());
                    String[] actionDateArray = outputText.split(" ");
                    holder.mActivityTime.setText(Tools.timeFormatReverse(actionDateArray[0]));
                } else {
                    holder.mActivityTime.setText("");
                }
            } else {
                holder.mActivityTime.setVisibility(View.VISIBLE);
                holder.mActivityTime.setText("");
            }
            // Rows are recycled, and the fallback branch at the end hides the title, so it is made
            // visible again before any branch runs.
            holder.mActivityTitle.setVisibility(View.VISIBLE);

            // assetType, and action where a branch reads it, must be non-null here since equals is
            // called on them. Each branch resets icon, end icon and info visibility because a
            // recycled row may last have shown a different type.
            if(mLeadHistory.assetType.equals("RentalCard")){
                holder.mActivityIcon.setVisibility(View.VISIBLE);
                holder.mActivityEndIcon.setVisibility(View.GONE);
                holder.mActivityEndIcon.setBackgroundResource(R.drawable.general_activity_end);
                holder.mActivityInfo.setVisibility(View.VISIBLE);
                holder.mActivityIcon.setBackgroundResource(R.drawable.general_activity_page_time);

                // These are separate ifs, so an action other than INSERT, DELETE or UPDATE changes
                // neither title nor info.
                if(mLeadHistory.action.equals("INSERT")){
                    holder.mActivityTitle.setText("Criteria Added");
                    holder.mActivityInfo.setText(getObjectString(mLeadHistory));
                }
                if(mLeadHistory.action.equals("DELETE")){
                    holder.mActivityTitle.setText("Criteria Deleted");
                    holder.mActivityInfo.setText("");
                }
                if(mLeadHistory.action.equals("UPDATE")){
                    holder.mActivityTitle.setText("Criteria Updated");
                    holder.mActivityInfo.setText(getJsonObjectString(mLeadHistory));
                }
            }
            else if(mLeadHistory.assetType.equals("RentalCardCity")){
                holder.mActivityIcon.setVisibility(View.VISIBLE);
                holder.mActivityEndIcon.setVisibility(View.GONE);
                holder.mActivityEndIcon.setBackgroundResource(R.drawable.general_activity_end);
                holder.mActivityInfo.setVisibility(View.VISIBLE);
                holder.mActivityIcon.setBackgroundResource(R.drawable.general_activity_page_time);
                holder.mActivityTitle.setText("Criteria Updated");
                String cardInfo;
                try {
                    cardInfo = "";
                    // getString throws when "_cityId" is missing, which jumps to the catch and
                    // skips setText. The city text says "Add" only for INSERT; every other action
                    // gives "Remove".
                    if(mCities != null && mCities.get(mLeadHistory.object.getString("_cityId") )!= null){
                        if (mLeadHistory.action.equals("INSERT"))
                            cardInfo = "Add City : " + mCities.get(mLeadHistory.object.getString("_cityId"));
                        else
                            cardInfo = "Remove City : " + mCities.get(mLeadHistory.object.getString("_cityId"));
                    }
                    // A non-empty neighborhood id replaces the city text; if that id is absent
                    // from mNeighborhoods the text is cleared, even when a city was found.
                    // Example: a known city and an unknown neighborhood id give an empty info
                    // line.
                    if(!mLeadHistory.object.optString("_neighborhoodId").equals("")){
                        if(mNeighborhoods != null && mNeighborhoods.get(mLeadHistory.object.getString("_neighborhoodId")) != null) {
                            if (mLeadHistory.action.equals("INSERT"))
                                cardInfo = "Add City : " + mNeighborhoods.get(mLeadHistory.object.getString("_neighborhoodId"));
                            else
                                cardInfo = "Remove City : " + mNeighborhoods.get(mLeadHistory.object.getString("_neighborhoodId"));
                        }
                        else
                            cardInfo = "";
                    }
                    holder.mActivityInfo.setText(cardInfo);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if(mLeadHistory.assetType.equals("Lead")){
                // INSERT lists the new lead's fields; every other action is shown as a field
                // update.
                holder.mActivityIcon.setVisibility(View.VISIBLE);
                holder.mActivityEndIcon.setVisibility(View.GONE);
                holder.mActivityEndIcon.setBackgroundResource(R.drawable.general_activity_end);
                holder.mActivityInfo.setVisibility(View.VISIBLE);
                holder.mActivityIcon.setBackgroundResource(R.drawable.general_activity_page_time);
                if (mLeadHistory.action.equals("INSERT")){
                    holder.mActivityTitle.setText("Lead Added");
                    holder.mActivityInfo.setText(getObjectString(mLeadHistory));
                } else { // update
                    holder.mActivityTitle.setText("Lead Info Update");
                    // Multi-line mode is turned on so each "key: value" line from
                    // getJsonObjectString is shown.
                    holder.mActivityInfo.setSingleLine(false);
                    holder.mActivityInfo.setText(getJsonObjectString(mLeadHistory));
                }
            }
            else if(mLeadHistory.assetType.equals("LeadEmail")){
                holder.mActivityIcon.setVisibility(View.VISIBLE);
                holder.mActivityEndIcon.setVisibility(View.GONE);
                holder.mActivityEndIcon.setBackgroundResource(R.drawable.general_activity_end);
                holder.mActivityInfo.setVisibility(View.VISIBLE);
                holder.mActivityIcon.setBackgroundResource(R.drawable.general_activity_page_email);
                String cardInfo;
                try {
                    cardInfo = "";
                    // "_source" picks the title: LEAD gives "New Email" and AGENT gives "Send
                    // Email"; any other value leaves the title as it was. A missing "_source"
                    // throws and skips the info text.
                    if(mLeadHistory.object.getString("_source").equals("LEAD"))
                        holder.mActivityTitle.setText("New Email");
                    if(mLeadHistory.object.getString("_source").equals("AGENT"))
                        holder.mActivityTitle.setText("Send Email");
                    // Only the subject is shown; a missing "Subject" key throws before setText.
                    cardInfo += "Subject: " + mLeadHistory.object.getString("Subject");
                    holder.mActivityInfo.setText(cardInfo);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if(mLeadHistory.assetType.equals("Reminder")){
                holder.mActivityIcon.setVisibility(View.VISIBLE);
                holder.mActivityEndIcon.setVisibility(View.GONE);
                holder.mActivityEndIcon.setBackgroundResource(R.drawable.general_activity_end);
                holder.mActivityInfo.setVisibility(View.VISIBLE);
                holder.mActivityIcon.setBackgroundResource(R.drawable.general_activity_page_task);
                // The action checks below are separate ifs, not else-ifs, and each later else
                // calls setSingleLine(false) for the other actions. Those elses skip INSERT and
                // UPDATE, so INSERT, UPDATE and STATUS stay single-line.
                if (mLeadHistory.action.equals("INSERT")){
                    // Builds a two-line text "Task: name" and "Due Date: date"; with single-line
                    // mode and end ellipsis only the start of it shows.
                    holder.mActivityTitle.setText("Task Added");
                    holder.mActivityInfo.setSingleLine(true);
                    holder.mActivityInfo.setEllipsize(TextUtils.TruncateAt.END);
                    StringBuilder mCardInfo = new StringBuilder();
                    try {
                        String utcTime = mLeadHistory.object.getString("Due Date");
                        // "Due Date" is taken as UTC, turned into account-local time by TimeTools,
                        // and cut to the part before the first space.
                        String outputText = TimeTools.getAccountLocalTimeFromUTC(utcTime, "yyyy-MM-dd HH:mm:ss").toString();
                        Log.e(TAG, "local time = " + outputText);
                        String[] actionDateArray = outputText.split(" ");
                        mCardInfo.append("Task: ");
                        mCardInfo.append(mLeadHistory.object.getString("Task"));
                        mCardInfo.append("\n");
                        mCardInfo.append("Due Date: ");
                        mCardInfo.append(Tools.timeFormatReverse(actionDateArray[0]));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // Whatever was appended before an exception is still shown; a missing "Due
                    // Date" throws first, so the info text is empty.
                    holder.mActivityInfo.setText(mCardInfo.toString());
                }
                else
                    holder.mActivityInfo.setSingleLine(false);
                if(mLeadHistory.action.equals("DELETE")){
                    holder.mActivityTitle.setText("Task Deleted");
                    holder.mActivityInfo.setText("");
                }
                // UPDATE lists the changed fields through getJsonObjectString, shown single-line
                // with an ellipsis.
                if(mLeadHistory.action.equals("UPDATE")){
                    holder.mActivityTitle.setText("Task Updated");
                    holder.mActivityInfo.setSingleLine(true);
                    holder.mActivityInfo.setEllipsize(TextUtils.TruncateAt.END);
                    holder.mActivityInfo.setText(getJsonObjectString(mLeadHistory));
                }
                else if (!mLeadHistory.action.equals("INSERT"))
                    holder.mActivityInfo.setSingleLine(false);
                // STATUS walks each key of the record; values that are JSON object text read their
                // "new" code, which can replace "Task Completed" as the title.
                if(mLeadHistory.action.equals("STATUS")){
                    holder.mActivityTitle.setText("Task Completed");
                    String mCardInfo = "";
                    // Each key adds a newline, so the info text has one line per key. Example: two
                    // keys, one holding {"new":"CPL"} and one plain value, give the task text
                    // followed by two newlines.
                    Iterator it = mLeadHistory.object.keys();
                    while(it.hasNext()){
                        String n = "";
                        try {
                            n = (String) it.next();
                            String str = mLeadHistory.object.get(n).toString();
                            // Only values whose text starts with "{" and ends with "}" are parsed;
                            // other values add just the newline.
                            if (str.startsWith("{") && str.endsWith("}")) {
                                JSONObject jb = new JSONObject(str);
                                // ACT shows "Task Added" and the task text from mTasks by assetId;
                                // getString throws on a missing "new" and the catch skips this
                                // key's newline.
                                if( jb.getString("new").equals("ACT") ) {
                                    holder.mActivityTitle.setText("Task Added");
                                    if(mTasks != null && mTasks.get(mLeadHistory.assetId) != null)
                                        mCardInfo += mTasks.get(mLeadHistory.assetId);
                                }
                                // CPL keeps the "Task Completed" title and adds the task text.
                                if( jb.getString("new").equals("CPL") ) {
                                    if(mTasks != null && mTasks.get(mLeadHistory.assetId) != null)
                                        mCardInfo += mTasks.get(mLeadHistory.assetId);
                                }
                                // INA changes only the title; no task text is added.
                                if( jb.getString("new").equals("INA") ) {
                                    holder.mActivityTitle.setText("Task Deleted");
                                }
                            }
                            mCardInfo += "\n";
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Single-line with end ellipsis shows only the first line of the multi-line
                    // text.
                    holder.mActivityInfo.setSingleLine(true);
                    holder.mActivityInfo.setEllipsize(TextUtils.TruncateAt.END);
                    holder.mActivityInfo.setText(mCardInfo);
                }
                else if (!mLeadHistory.action.equals("INSERT") && !mLeadHistory.action.equals("UPDATE"))
                    holder.mActivityInfo.setSingleLine(false);
            }
            else if(mLeadHistory.assetType.equals("Comment")){
                holder.mActivityIcon.setVisibility(View.VISIBLE);
                holder.mActivityEndIcon.setVisibility(View.GONE);
                holder.mActivityEndIcon.setBackgroundResource(R.drawable.general_activity_end);
                holder.mActivityInfo.setVisibility(View.VISIBLE);
                holder.mActivityIcon.setBackgroundResource(R.drawable.general_activity_page_note);
                // INSERT shows the note's fields from getObjectString.
                if (mLeadHistory.action.equals("INSERT")){
                    holder.mActivityTitle.setText("Note Added");
                    holder.mActivityInfo.setSingleLine(true);
                    holder.mActivityInfo.setEllipsize(TextUtils.TruncateAt.END);
                    holder.mActivityInfo.setText(getObjectString(mLeadHistory));
                }
                else
                    holder.mActivityInfo.setSingleLine(false);
                if(mLeadHistory.action.equals("DELETE")){
                    holder.mActivityTitle.setText("Note Deleted");
                    holder.mActivityInfo.setText("");
                }
                // This final else runs for every action but UPDATE, INSERT included, so only
                // UPDATE rows end single-line here.
                if(mLeadHistory.action.equals("UPDATE")){
                    holder.mActivityTitle.setText("Note Updated");
                    holder.mActivityInfo.setSingleLine(true);
                    holder.mActivityInfo.setEllipsize(TextUtils.TruncateAt.END);
                    holder.mActivityInfo.setText(getJsonObjectString(mLeadHistory));
                }
                else
                    holder.mActivityInfo.setSingleLine(false);
            }
            else if (mLeadHistory.assetType.equals("listing_groups")) {
                holder.mActivityIcon.setVisibility(View.VISIBLE);
                holder.mActivityEndIcon.setVisibility(View.GONE);
                holder.mActivityEndIcon.setBackgroundResource(R.drawable.general_activity_end);
                holder.mActivityInfo.setVisibility(View.VISIBLE);
                holder.mActivityIcon.setBackgroundResource(R.drawable.general_activity_page_listing);
                // Each id in "_ids" becomes one address line. The DELETE check below has an else
                // that turns off single-line mode for INSERT rows after it is set here.
                if (mLeadHistory.action.equals("INSERT")) {
                    holder.mActivityTitle.setText("Recom'd Listing Added");
                    holder.mActivityInfo.setSingleLine(true);
                    holder.mActivityInfo.setEllipsize(TextUtils.TruncateAt.END);
                    try {
                        JSONArray idsArray = mLeadHistory.object.getJSONArray("_ids");
                        String[] ids = new String[idsArray.length()];
                        String[] listingAddress = new String[idsArray.length()];
                        // An id not found in mRentals gives an empty line instead of skipping the
                        // id, so line positions match the id order; a null mRentals throws into
                        // the catch.
                        for (int i = 0; i < idsArray.length(); i++) {
                            ids[i] = idsArray.getString(i);
                            RentalAddress rentalAddress = mRentals.get(ids[i]);
                            String address = rentalAddress == null ? "" : rentalAddress.toString();
                            listingAddress[i] = address;
                        }
                        StringBuilder sb = new StringBuilder();
                        // Every address but the last is followed by a newline. Example: three ids
                        // give "a\nb\nc", with no trailing newline.
                        for (int i = 0; i < listingAddress.length - 1; i ++) {
                            sb.append(listingAddress[i]).append("\n");
                        }
                        // An empty "_ids" array makes this index -1, which throws and is caught,
                        // so info is left unset.
                        sb.append(listingAddress[listingAddress.length - 1]);
                        holder.mActivityInfo.setText(sb.toString());
                        // Hides the row's icon, title, time and info when the joined text is
                        // empty. Example: one unknown id gives "" and hides them, while two
                        // unknown ids give "\n", which is not empty, so the row stays visible.
                        setViewVisiblility(holder, sb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else
                    holder.mActivityInfo.setSingleLine(false);
                // Same address list as INSERT under a "Removed" title; the else clears single-line
                // mode for every other action.
                if (mLeadHistory.action.equals("DELETE")) {
                    holder.mActivityTitle.setText("Recom'd Listing Removed");
                    holder.mActivityInfo.setSingleLine(true);
                    holder.mActivityInfo.setEllipsize(TextUtils.TruncateAt.END);
                    try {
                        JSONArray idsArray = mLeadHistory.object.getJSONArray("_ids");
                        String[] ids = new String[idsArray.length()];
                        String[] listingAddress = new String[idsArray.length()];
                        for (int i = 0; i < idsArray.length(); i++) {
                            ids[i] = idsArray.getString(i);
                            RentalAddress rentalAddress = mRentals.get(ids[i]);
                            String address = rentalAddress == null ? "" : rentalAddress.toString();
                            listingAddress[i] = address;
                        }
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < listingAddress.length - 1; i ++) {
                            sb.append(listingAddress[i]).append("\n");
                        }
                        sb.append(listingAddress[listingAddress.length - 1]);
                        holder.mActivityInfo.setText(sb.toString());
                        setViewVisiblility(holder, sb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    holder.mActivityInfo.setSingleLine(false);
            }
            else if(mLeadHistory.assetType.equals("SaleCard")) {
                // SaleCard rows set text only for UPDATE; other actions leave the recycled title
                // and info unchanged.
                holder.mActivityIcon.setVisibility(View.VISIBLE);
                holder.mActivityEndIcon.setVisibility(View.GONE);
                holder.mActivityEndIcon.setBackgroundResource(R.drawable.general_activity_end);
                holder.mActivityInfo.setVisibility(View.VISIBLE);
                holder.mActivityIcon.setBackgroundResource(R.drawable.general_activity_page_time);
                if (mLeadHistory.action.equals("UPDATE")) {
                    holder.mActivityTitle.setText("Criteria Updated");
                    holder.mActivityInfo.setText(getJsonObjectString(mLeadHistory));
                }
            } else if(mLeadHistory.assetType.equals("SaleCardCity")) {
                holder.mActivityIcon.setVisibility(View.VISIBLE);
                holder.mActivityEndIcon.setVisibility(View.GONE);
                holder.mActivityEndIcon.setBackgroundResource(R.drawable.general_activity_end);
                holder.mActivityInfo.setVisibility(View.VISIBLE);
                holder.mActivityIcon.setBackgroundResource(R.drawable.general_activity_page_time);
                // Same city and neighborhood logic as the RentalCardCity branch, with the
                // neighborhood id and name also logged.
                holder.mActivityTitle.setText("Criteria Updated");
                String cardInfo;
                try {
                    cardInfo = "";
                    if(mCities != null && mCities.get(mLeadHistory.object.getString("_cityId")) != null){
                        if (mLeadHistory.action.equals("INSERT"))
                            cardInfo = "Add City : " + mCities.get(mLeadHistory.object.getString("_cityId"));
                        else
                            cardInfo = "Remove City : " + mCities.get(mLeadHistory.object.getString("_cityId"));
                    }
                    if(!mLeadHistory.object.optString("_neighborhoodId").equals("")){
                        if(mNeighborhoods != null && mNeighborhoods.get(mLeadHistory.object.getString("_neighborhoodId")) != null) {
                            Log.i("mLeadHistory",mLeadHistory.object.getString("_neighborhoodId"));
                            Log.i("mLeadHistory",mNeighborhoods.get(mLeadHistory.object.getString("_neighborhoodId")));
                            if (mLeadHistory.action.equals("INSERT"))
                                cardInfo = "Add City : " + mNeighborhoods.get(mLeadHistory.object.getString("_neighborhoodId"));
                            else
                                cardInfo = "Remove City : " + mNeighborhoods.get(mLeadHistory.object.getString("_neighborhoodId"));
                        }
                        else
                            cardInfo = "";
                    }
                    holder.mActivityInfo.setText(cardInfo);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if(mLeadHistory.assetType.equals("End")) {
                // "End" rows show only the end icon, with time and title text cleared and info
                // hidden, marking the end of the list.
                holder.mActivityIcon.setVisibility(View.GONE);
                holder.mActivityEndIcon.setVisibility(View.VISIBLE);
                holder.mActivityEndIcon.setBackgroundResource(R.drawable.general_activity_end);
                holder.mActivityTime.setText("");
                holder.mActivityTitle.setText("");
                holder.mActivityInfo.setVisibility(View.GONE);
            }
            else {
                // Any other asset type hides every view in the row, so unknown records take no
                // visible space in the list.
                holder.mActivityTitle.setVisibility(View.GONE);
                holder.mActivityIcon.setVisibility(View.GONE);
                holder.mActivityEndIcon.setVisibility(View.GONE);
                holder.mActivityEndIcon.setBackgroundResource(R.drawable.general_activity_end);
                holder.mActivityInfo.setVisibility(View.GONE);
                holder.mActivityTime.setVisibility(View.GONE);
            }

        }
        // The same view is returned, with its holder left as the tag for the next time it is
        // recycled.
        return convertView;
    }

    // -------------------------------------------------------------------------------
    //
    /**
     * @fn    getJsonObjectString
     * Builds a readable text of the changed fields, one "key: new value" per line.
     */
    private String getJsonObjectString(LeadHistory mLeadHistory){
        // Builds one "label: value" line per key; values are read only from JSON object text
        // through its "new" member. Example: "_status" holding {"new":"NEW"} and "Price" holding
        // {"new":"1200"} give "Status: NEW\nPrice: 1200".
        String mCardInfo = "";
        Iterator it = mLeadHistory.object.keys();
        String n;
        while(it.hasNext()){
            n ="";
            try {
                n = (String) it.next();
                String str = mLeadHistory.object.get(n).toString();
                // "_originalHtml" adds neither label nor newline.
                if(n.equals("_originalHtml"))
                    continue;
                // The empty statement gives "Task" and "Note" no label, so only their new value
                // appears on the line.
                if(n.equals("Task") || n.equals("Note"));
                else if(n.equals("_agentId")){
                    mCardInfo += "Assign to User";
                    mCardInfo += ": ";
                }
                else if(n.equals("_status")){
                    mCardInfo += "Status";
                    mCardInfo += ": ";
                }
                else {
                    mCardInfo += n;
                    mCardInfo += ": ";
                }
                // A value that is not JSON object text leaves the line holding only its label.
                if(str.startsWith("{") && str.endsWith("}")){
                    JSONObject jb = new JSONObject(str);
                    String newStr = jb.optString("new");
                    // The text values "true" and "false" are shown as 1 and 0.
                    if("true".equals(newStr)){
                        mCardInfo += "1";
                    }
                    else if("false".equals(newStr)){
                        mCardInfo += "0";
                    }
                    else if("_agentId".equals(n)){
                        // An agent id missing from mAgents makes get return null, and string
                        // concatenation then adds "null".
                        mCardInfo += mAgents.get(newStr);
                    }
                    else if("_status".equals(n)){
                        String tmpStatus = newStr;
                        // A status other than NEW is looked up in ApplicationYgl.leadStatusMap1; a
                        // mapped "Deactivate" is shown as "Deactivated", and a missing entry is
                        // appended by StringBuilder as "null".
                        if("NEW".equals(tmpStatus)){
                            mCardInfo += "NEW";
                        } else {
                            StringBuilder mMobileStatus = new StringBuilder();
                            if(tmpStatus != null) {
                                if ("Deactivate".equals(ApplicationYgl.leadStatusMap1.get(tmpStatus)))
                                    mMobileStatus.append("Deactivated");
                                else
                                    mMobileStatus.append(ApplicationYgl.leadStatusMap1.get(tmpStatus));
                            }
                            mCardInfo += mMobileStatus.toString();
                        }
                    }
                    else {
                        String dateCandidate = newStr;
                        // Only values TimeTools accepts as a date-time are converted; others are
                        // added unchanged.
                        if(TimeTools.isDateTime(dateCandidate) ) {
                            String utcStr = newStr;
                            try {
                                String local = TimeTools.getAccountLocalTimeFromUTC(utcStr, "yyyy-MM-dd HH:mm:ss").toString();
                                int index = local.indexOf(' ');
                                // Keeps the part before the first space, the date. Without a
                                // space, or with the space first, the whole local text is kept.
                                if (index > 0) {
                                    local = local.substring(0, index);
                                    mCardInfo += local;
                                } else {
                                    mCardInfo += local;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mCardInfo += newStr;
                                Log.e(TAG, "jb.getString(new) = " + newStr);
                            }
                        }
                        else {
                            mCardInfo += newStr;
                        }
                    }
                }
                // A key that throws earlier in this step gets no newline, so any partial label
                // runs into the next line.
                mCardInfo += "\n";
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // Drops the last character, the newline after the last line; an empty result is returned
        // as is, since substring would fail on length -1.
        if (mCardInfo.isEmpty())
            return mCardInfo;
        return mCardInfo.substring(0, mCardInfo.length()-1);
    }

    // -------------------------------------------------------------------------------
    //
    /**
     * @fn    getObjectString
     * LeadHistory details to string
     */
    private String getObjectString(LeadHistory mLeadHistory){
        // Lists the fields of an inserted record, one "label: value" line per key. Example: "Beds"
        // 2 and "Active" true give "Beds: 2\nActive: 1".
        String mCardInfo = "";
        Iterator it = mLeadHistory.object.keys();
        String n;
        while(it.hasNext()){
            try {
                n = (String) it.next();
                String str = mLeadHistory.object.get(n).toString();
                if(n.equals("_originalHtml"))
                    continue;
                // "_agentId" is labeled "Assign to User"; "_status" gets no label, no value and no
                // newline below, so it never appears.
                if(n.equals("_agentId")){
                    mCardInfo += "Assign to User";
                    mCardInfo += ": ";
                }
                else if(n.equals("_status"));
                else {
                    mCardInfo += n;
                    mCardInfo += ": ";
                }
                // The value's text form decides the output: "null" shows "-", booleans show 1 or
                // 0, and an agent id is replaced by its name from mAgents.
                if(str.equals("null"))
                    mCardInfo += "-";
                else if(str.equals("true"))
                    mCardInfo += "1";
                else if(str.equals("false"))
                    mCardInfo += "0";
                else if(n.equals("_agentId")) {
                    Log.i("Assign to User", "" + str);
                    // An id missing from mAgents gives null, which concatenation adds as "null".
                    mCardInfo += mAgents.get(str);
                }
                else if(n.equals("_status"));
                else
                    mCardInfo += str;
                // Skipping the newline for "_status" keeps it from leaving an empty line.
                if(!n.equals("_status"))
                    mCardInfo += "\n";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Drops the trailing newline; an empty result is returned before substring, which would
        // fail on length -1.
        if (mCardInfo.isEmpty())
            return mCardInfo;
        return mCardInfo.substring(0, mCardInfo.length()-1);
    }

    // -------------------------------------------------------------------------------
    //
    /**
     * @fn    setViewVisiblility
     * Will set the visibility of other components.
     */
    void setViewVisiblility(ViewHolder holder, CharSequence sb) {
        // TextUtils.isEmpty treats "" as empty, so empty text hides icon, title, time and info
        // together; the end icon is left as set by the caller.
        int visiblility = TextUtils.isEmpty(sb.toString()) ? View.GONE : View.VISIBLE;
        holder.mActivityIcon.setVisibility(visiblility);
        holder.mActivityTitle.setVisibility(visiblility);
        holder.mActivityTime.setVisibility(visiblility);
        holder.mActivityInfo.setVisibility(visiblility);
    }

}

//*************************************************************************************
//
// EOF
//
//*************************************************************************************
