/*
 * Binds EmailDetail rows into the emails_item layout and reuses row views through a ViewHolder
 * stored as each row's tag. For each row it converts the UTC creation time to the device time zone
 * with an am/pm clock. It picks the received or replied icon from the source and shows an
 * attachment icon when attachment info is non-empty. It sets the From or Sent To line from the
 * owner entry of the lead name map. The agent and lead maps are passed in at construction and can
 * be fetched through the getters, which create them on demand.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.data.AgentForEmail;
import com.rentenex.yougotlistings.data.EmailDetail;
import com.rentenex.yougotlistings.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.richfaces.json.JSONException;

public class EmailsAdapter extends PushedDynamicListAdapter {
	/**
	 * Agent lookup keyed by the strings in an email's receiverAgents; may be null until
	 * getAgentsForEmail is called.
	 */
	private HashMap<String, AgentForEmail> agentsForEmail;
	
	/**
	 * Lead names by key; getView reads only the "owner" entry, and it reads this field directly,
	 * so the map must be non-null once rows with a LEAD or AGENT source are drawn.
	 */
	private HashMap<String, String> leadName;
	
	public static final String LEAD_SOURCE = "LEAD";//source type(lead)
	public static final String AGENT_SOURCE = "AGENT";//source type(agent)
	
	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	public class ViewHolder{
		public TextView mCreateDate;
		public ImageView mReceiveEmail;
		public ImageView mReplyEmail;
		public TextView mSubject;
		public ImageView mAttachment;
		public TextView mToNamePrompt;
		public TextView mToName;
	}

	public EmailsAdapter(Context context, List<?> objects,HashMap<String,AgentForEmail> agents,HashMap<String, String> leadName) {
		//mData is an array list.
		super(context, R.layout.emails_item, R.id.createDate, new ArrayList<>(objects));
		this.agentsForEmail=agents;
		this.leadName=leadName;
	}
	
	/**
	 * Creates an empty map on the first call when none was given, so callers can fill it and
	 * getView sees the same instance.
	 */
	public HashMap<String,AgentForEmail> getAgentsForEmail(){
		if (agentsForEmail == null) {
			agentsForEmail = new HashMap<String, AgentForEmail>();
		}
		return agentsForEmail;
	}
	
	public HashMap<String, String> getLeadName() {
		if (leadName == null) {
			leadName = new HashMap<String, String>();
		}
		return leadName;
	}
	
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.mCreateDate=(TextView) convertView.findViewById(R.id.createDate);
			holder.mReceiveEmail=(ImageView) convertView.findViewById(R.id.receiveEmail);
			holder.mReplyEmail=(ImageView) convertView.findViewById(R.id.replyEmail);
			holder.mSubject=(TextView) convertView.findViewById(R.id.subject);
			holder.mAttachment=(ImageView) convertView.findViewById(R.id.attachment);
			holder.mToNamePrompt=(TextView) convertView.findViewById(R.id.toNamePrompt);
			holder.mToName=(TextView) convertView.findViewById(R.id.toName);
			convertView.setTag(holder);		
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or empty list leaves the row unbound; otherwise every element must be an
		// EmailDetail with a non-null source and createDate.
		if(mData==null?false:mData.size()>0){
		EmailDetail emails = (EmailDetail) mData.get(position);
		// between source to determine setVisibility for different icons.
		
		//UTC to Local
		SimpleDateFormat utcDateChange = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		utcDateChange.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date changeDate = null;
		try {
			// The T between date and time becomes a space to match the pattern; on a parse failure
			// changeDate stays null and the raw string is shown instead.
			changeDate = utcDateChange.parse(emails.createDate.replace("T", " "));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat utcToLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        utcToLocal.setTimeZone(TimeZone.getDefault());
		if(changeDate != null){
        // Formatting in the default zone yields the local date and time split by a space: index 0
        // is the date, index 1 the time.
        String[] dateTime=utcToLocal.format(changeDate.getTime()).split(" ");
		String time=dateTime[1].substring(0);
		String[] temp=time.split(":");
		StringBuilder sb= new StringBuilder();
		// The suffix follows the hour: "09:30:00" gives "9:30am", "14:05:00" gives "2:05pm".
		if(Integer.parseInt(temp[0]) < 12){
			sb.append(Integer.parseInt(temp[0]));
			sb.append(":");
			sb.append(temp[1]);
			sb.append("am");
		}else{
			sb.append(Integer.parseInt(temp[0]) == 12 ? 12 : Integer.parseInt(temp[0]) - 12);
			sb.append(":");
			sb.append(temp[1]);
			sb.append("pm");
		}
			
		//add the time text
		holder.mCreateDate.setText(Tools.timeFormatReverse(dateTime[0])+" "+sb.toString());
		}else{
			holder.mCreateDate.setText(emails.createDate);
		}
		
		// LEAD shows only the received icon and AGENT only the reply icon; any other source hides
		// both.
		if(emails.source.equals(LEAD_SOURCE)){
			holder.mReceiveEmail.setVisibility(View.VISIBLE);
		}else{
			holder.mReceiveEmail.setVisibility(View.GONE);
		}
		
		if(emails.source.equals(AGENT_SOURCE)){
			holder.mReplyEmail.setVisibility(View.VISIBLE);
		}else{
			holder.mReplyEmail.setVisibility(View.GONE);
		}
		
		holder.mSubject.setText(emails.subject);
		
		//by using attachmentsInfo to check whether there is a "ATTACHMENT" icon.
		if(emails.attachmentsInfo != null){
			if(emails.attachmentsInfo.length() > 0){
				holder.mAttachment.setVisibility(View.VISIBLE);
			}else{
				holder.mAttachment.setVisibility(View.GONE);
			}
		}else{
			holder.mAttachment.setVisibility(View.GONE);
		}
		
		//compare between to or from
		if(emails.source.equals(LEAD_SOURCE)){
			StringBuilder agentName = new StringBuilder();
			if(emails.receiverAgents!=null && emails.receiverAgents.length()>0){
				for(int i=0;i<emails.receiverAgents.length()-1;i++){
					try {
						agentName.append(agentsForEmail.get((String) emails.receiverAgents.get(i)).name);
						agentName.append(", ");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				try {
					agentName.append(agentsForEmail.get((String) emails.receiverAgents.get(emails.receiverAgents.length()-1)).name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//change promt from to
			holder.mToNamePrompt.setText("From: ");
			holder.mToName.setText(leadName.get("owner"));
		}else if(emails.source.equals(AGENT_SOURCE)){
			//change promt from to
			holder.mToNamePrompt.setText("Sent To: ");
			holder.mToName.setText(leadName.get("owner"));
		}
		}
		return convertView;
	}
}
