/*
 * Supplies the fragments of a lead's paged detail view: notes, tasks, info and email pages, plus
 * an activity page for any extra position. The caller stores the lead id, name, data sets and
 * Handler through the setters, and getItem passes them into each fragment's create factory.
 * FragmentPagerAdapter calls getItem only for pages it has not built yet, so data set after a page
 * exists does not reach that page. The page count starts at four and can be changed with setCount.
 */
package com.rentenex.yougotlistings.adapters;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rentenex.yougotlistings.data.EmailsInfo;
import com.rentenex.yougotlistings.data.LeadActivity;
import com.rentenex.yougotlistings.data.LeadExtend;
import com.rentenex.yougotlistings.fragment.ActivityFragment;
import com.rentenex.yougotlistings.fragment.CardPageFragment;
import com.rentenex.yougotlistings.fragment.EmailPageFragment;
import com.rentenex.yougotlistings.fragment.NotePageFragment;
import com.rentenex.yougotlistings.fragment.TasksPageFragment;
import com.rentenex.yougotlistings.manager.ConnectionManager.ApiCallResultForJsonArray;

import java.util.ArrayList;
import java.util.List;

public class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
	private static final String TAG = "ScreenSlidePagerAdapter";

	 /**
	  * Titles are looked up by position modulo this length, so positions past the last title reuse
	  * the titles from the start.
	  */
	 private static final String[] CONTENT = new String[] {"NOTES", "TASKS", "INFO", "EMAIL"};
	 private int mCount = CONTENT.length;
	 
	 private LeadExtend mLeadExtend;
	 private LeadActivity mLeadActivity;
	 private EmailsInfo mEmailsInfo;
	 private int leadId;
	 private String leadName;
	 /**
	  * Alerts feed the tasks page and comments feed the notes page; both are handed over as
	  * stored, without being read here.
	  */
	 private ApiCallResultForJsonArray mAlertJsonArray;
	 private ApiCallResultForJsonArray mCommentJsonArray;
	 private Handler mHandler;
	 
	 private List<Fragment> slidePageFragment = new ArrayList<Fragment>();
	 
	 public ScreenSlidePagerAdapter(FragmentManager fm) {
		  super(fm);
	 }

	 @Override
	 public Fragment getItem(int position) {
		  Fragment frag = null;

		  // Positions 0 to 3 map to notes, tasks, info and email; the Handler goes to the first
		  // three pages only, and the email page gets the lead name instead.
		  switch (position) {
		  	case 0:
		  		frag = NotePageFragment.create(position, this.leadId, this.mCommentJsonArray, this.mHandler);
		  		break;
		  	case 1:
		  		frag = TasksPageFragment.create(position, this.leadId, this.mAlertJsonArray, this.mHandler);
		  		break;
		  	case 2:
		  		frag = CardPageFragment.create(position, this.leadId, this.mLeadExtend, this.mHandler);
		  		break;
		  	case 3:
		  		frag = EmailPageFragment.create(position, this.leadId, this.leadName, this.mEmailsInfo);
		  		break;
		  	default:
		  		// Reached only when setCount has raised the count above four.
		  		frag = ActivityFragment.create(position, this.leadId, this.mLeadActivity);
		  		break;
		  }
		  
		  return frag;
	 }

	 @Override
	 public int getCount() {
		 return mCount;
	 }

	 @Override
	 public CharSequence getPageTitle(int position) {
		 // For example, position 5 gives 5 % 4 = 1, "TASKS", and an activity page at position 4 is
		 // titled "NOTES".
		 return CONTENT[position % CONTENT.length];
	 }
	 
	 public void setCount(int count) {
		 // Counts outside 1 to 10 are ignored without notifying the pager; an accepted count
		 // refreshes it.
		 if (count > 0 && count <= 10) {
			 mCount = count;
			 notifyDataSetChanged();
		 }
	 }

	 public void setLeadId(int leadId) {
		 this.leadId = leadId;
	 }

	 public int getLeadId() {
		 return this.leadId;
	 }
	 
	 public void setLeadName(String leadName) {
		 this.leadName = leadName;
	 }

	 public String getLeadName() {
		 return this.leadName;
	 }

	 public void setLead(LeadExtend mLead) {
		 this.mLeadExtend = mLead;
	 }

	 public LeadExtend getLead() {
		 return this.mLeadExtend;
	 }

	 public void setEmails(EmailsInfo mEmails) {
		 this.mEmailsInfo = mEmails;
	 }

	 public EmailsInfo getEmails() {
		 return this.mEmailsInfo;
	 }
	 
	 public void setAlerts(ApiCallResultForJsonArray alertJsonArray) {
		 this.mAlertJsonArray = alertJsonArray;
	 }

	 public ApiCallResultForJsonArray getAlerts() {
		 return this.mAlertJsonArray;
	 }
	 
	 public void setNotes(ApiCallResultForJsonArray commentJsonArray) {
		 this.mCommentJsonArray = commentJsonArray;
	 }

	 public ApiCallResultForJsonArray getNotes() {
		 return this.mCommentJsonArray;
	 }
	 
	 public void setActivities(LeadActivity leadActivity) {
		 this.mLeadActivity = leadActivity;
	 }

	 public LeadActivity getActivities() {
		 return this.mLeadActivity;
	 }
	 
	 /**
	  * The notes, tasks and info pages receive this Handler when they are created.
	  */
	 public void setHandler(Handler mHandler) {
		 this.mHandler = mHandler;
	 }
 
	 public Handler getHandler() {
		 return this.mHandler;
	 }
	 
	 public int getMiddlePageIndex() {
		 // With four titles this is 4 / 2 = 2, the "INFO" page.
		 return CONTENT != null ? CONTENT.length/2 : 0;
	 }
}
