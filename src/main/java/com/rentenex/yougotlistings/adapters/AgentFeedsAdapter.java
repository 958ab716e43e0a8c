/*
 * Renders agent feed rows chosen by the entry's type code: "AS", "NL", "EN", "UC" and "TT" each
 * get their own header and comment text. Rows look up the lead by leadId in the leads map and,
 * depending on type, the sending agent in agentInfo or the email in agentEmails. The time shown is
 * either relative to the "loadingTime" entry or the raw date. Rows whose position is below the
 * Integer stored under "refreshNum" run a reminder animation.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.data.AgentFeed;
import com.rentenex.yougotlistings.data.AgentInfo;
import com.rentenex.yougotlistings.data.AgentLead;
import com.rentenex.yougotlistings.data.EmailDetail;
import com.rentenex.yougotlistings.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgentFeedsAdapter extends PushedDynamicListAdapter
{

	public class ViewHolder
	{
		public TextView mAgentFeedName;
		public TextView mPushedTime;
		public TextView mUnclaimed;
		public ImageView mLeadReminder;
		public TextView mComment;
	}

	private HashMap<String, AgentInfo> agentInfo;
	private HashMap<String, AgentLead> leads;
	private HashMap<String, String> loadingTime;
	/**
	 * Holds an Integer under the key "refreshNum", which is compared with row positions without
	 * parsing.
	 */
	HashMap<String, Integer> refreshNum;
	private HashMap<String, EmailDetail> agentEmails;

	/**
	 * The feed list is copied into a new ArrayList for the superclass; the maps are kept by
	 * reference and may be null.
	 */
	public AgentFeedsAdapter(Context context, List<?> data, HashMap<String, AgentInfo> agentInfo, HashMap<String, AgentLead> leads,
			HashMap<String, String> loadingTime, HashMap<String, Integer> refreshNum, HashMap<String, EmailDetail> agentEmails)
	{
		super(context, R.layout.agentfeed_item, R.id.mAgentFeedName, new ArrayList<Object>(data));
		this.agentInfo = agentInfo;
		this.leads = leads;
		this.loadingTime = loadingTime;
		this.refreshNum = refreshNum;
		this.agentEmails = agentEmails;
	}

	/**
	 * This getter and those below return the stored map, creating an empty one first when the
	 * field is null.
	 */
	public HashMap<String, AgentInfo> getAgentInfo()
	{
		if (agentInfo == null)
			agentInfo = new HashMap<String, AgentInfo>();
		return agentInfo;
	}

	public HashMap<String, AgentLead> getLeads()
	{
		if (leads == null)
			leads = new HashMap<String, AgentLead>();
		return leads;
	}

	public HashMap<String, String> getLoadingTime()
	{
		if (loadingTime == null)
			loadingTime = new HashMap<String, String>();
		return loadingTime;
	}

	public HashMap<String, Integer> getRefreshNum()
	{
		if (refreshNum == null)
			refreshNum = new HashMap<String, Integer>();
		return refreshNum;
	}

	public HashMap<String, EmailDetail> getEmails()
	{
		if (agentEmails == null)
			agentEmails = new HashMap<String, EmailDetail>();
		return agentEmails;
	}

	/**
	 * Each type code is tested in its own if statement, and each test reads loadingTime directly.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.mAgentFeedName = (TextView) convertView.findViewById(R.id.mAgentFeedName);
			holder.mPushedTime = (TextView) convertView.findViewById(R.id.mPushedTime);
			holder.mUnclaimed = (TextView) convertView.findViewById(R.id.mUnclaimed);
			holder.mLeadReminder = (ImageView) convertView.findViewById(R.id.newLeadReminder);
			holder.mComment = (TextView) convertView.findViewById(R.id.mComment);
			convertView.setTag(holder);
		}

		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		if (mData != null && mData.size() > 0)
		{
			AgentFeed feedData = ((AgentFeed) (mData.get(position)));
			if (feedData.type.equals("AS"))
			{
				holder.mAgentFeedName.setText(("Assigned Lead"));
				if (loadingTime.get("loadingTime") != null)
				{
					holder.mPushedTime.setText(Tools.timeSpan(feedData.date, loadingTime.get("loadingTime")));
				}
				else
				{
					holder.mPushedTime.setText(feedData.date);
				}
				holder.mUnclaimed.setVisibility(View.INVISIBLE);
				if (agentInfo != null && leads != null)
				{
					// The comment "lead from agent" needs both the lead and the sending agent; if
					// either is missing, only the map size is logged.
					if (agentInfo.get(feedData.fromAgentId) != null && leads.get(feedData.leadId) != null)
						holder.mComment.setText(leads.get(feedData.leadId).toString() + " from " + agentInfo.get(feedData.fromAgentId).toString());
					else
					{
						Log.i("agentInfo.get(feed.fromAgentId)", "false");
						Log.i("agentInfo", "false" + agentInfo.size());
					}
				}
			}
			if (feedData.type.equals("NL"))
			{
				holder.mAgentFeedName.setText(("New Lead"));
				if (loadingTime.get("loadingTime") != null)
				{
					Log.i("timeSpan", Tools.timeSpan(feedData.date, loadingTime.get("loadingTime")));
					holder.mPushedTime.setText(Tools.timeSpan(feedData.date, loadingTime.get("loadingTime")));
				}
				else
				{
					holder.mPushedTime.setText(feedData.date);
				}
				holder.mUnclaimed.setVisibility(View.INVISIBLE);
				if (agentInfo != null && leads != null && leads.get(feedData.leadId) != null)
				{
					holder.mComment.setText(leads.get(feedData.leadId).toString() + " from " + leads.get(feedData.leadId).source);
				}

			}
			if (feedData.type.equals("EN"))
			{
				// The header names the lead only when the lead is known.
				if (agentInfo != null && leads != null && leads.get(feedData.leadId) != null)
				{
					holder.mAgentFeedName.setText(("Email from " + leads.get(feedData.leadId).toString()));
				}
				if (loadingTime.get("loadingTime") != null)
				{
					Log.i("timeSpan", Tools.timeSpan(feedData.date, loadingTime.get("loadingTime")));
					holder.mPushedTime.setText(Tools.timeSpan(feedData.date, loadingTime.get("loadingTime")));
				}
				else
				{
					holder.mPushedTime.setText(feedData.date);
				}
				holder.mUnclaimed.setVisibility(View.INVISIBLE);
				if (agentEmails != null)
				{
					// Shows the email subject, or clears the comment when the email or its subject
					// is missing.
					if (agentEmails.get(feedData.emailId) != null && agentEmails.get(feedData.emailId).subject != null)
						holder.mComment.setText(agentEmails.get(feedData.emailId).subject);
					else
						holder.mComment.setText("");
				}

			}
			if (feedData.type.equals("UC"))
			{
				if (leads.get(feedData.leadId) != null)
				{
					holder.mAgentFeedName.setText(("Unclaimed Lead"));
				}
				if (loadingTime.get("loadingTime") != null)
				{
					holder.mPushedTime.setText(Tools.timeSpan(feedData.date, loadingTime.get("loadingTime")));
				}
				else
				{
					holder.mPushedTime.setText(feedData.date);
				}
				if (leads.get(feedData.leadId) != null)
				{
					// A lead with an empty agentId is labelled "unclaimed"; any other agentId is
					// labelled "claimed", each in its own color.
					if (leads.get(feedData.leadId).agentId.equals(""))
					{
						holder.mUnclaimed.setText("unclaimed");
						holder.mUnclaimed.setTextColor(Color.rgb(191, 26, 32));
						holder.mUnclaimed.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.mUnclaimed.setText("claimed");
						holder.mUnclaimed.setTextColor(Color.rgb(153, 153, 153));
						holder.mUnclaimed.setVisibility(View.VISIBLE);
					}
				}
				if (agentInfo != null && leads != null && leads.get(feedData.leadId) != null)
				{
					holder.mComment.setText(leads.get(feedData.leadId).toString() + " from " + leads.get(feedData.leadId).source);
				}
			}

			if (feedData.type.equals("TT"))
			{
				holder.mAgentFeedName.setText("Task Due");
				if (loadingTime.get("loadingTime") != null)
					holder.mPushedTime.setText(Tools.timeSpan(feedData.date, loadingTime.get("loadingTime")));
				else
					holder.mPushedTime.setText(feedData.date);
				holder.mUnclaimed.setVisibility(View.INVISIBLE);
				if (agentInfo != null && leads != null && leads.get(feedData.leadId) != null)
					holder.mComment.setText(String.valueOf(feedData.taskCount) + " " + (Integer.valueOf(feedData.taskCount) > 1 ? "Tasks" : "Task")
							+ " " + "Due for " + leads.get(feedData.leadId).toString());
			}
		}
		// For example, a stored 2 runs the reminder on rows 0 and 1.
		if (refreshNum != null && refreshNum.get("refreshNum") != null)
		{
			if (position < refreshNum.get("refreshNum"))
			{
				holder.mLeadReminder.setVisibility(View.VISIBLE);
				TranslateAnimation translateAnimation = new TranslateAnimation(0.1f, 0.1f, 0.1f, 0.1f);
				translateAnimation.setDuration(3000L);
				holder.mLeadReminder.startAnimation(translateAnimation);
				holder.mLeadReminder.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

}
