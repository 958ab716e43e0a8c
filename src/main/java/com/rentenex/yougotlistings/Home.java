/*
 * Builds the home screen as a tab host with four tabs (chats, leads, rentals and more), each
 * hosting its own activity through an intent. Each tab's indicator is a separate inflation of the
 * tab_indicator layout, and its first child image gets that tab's icon. Tabs appear in the order
 * they are added.
 */
package com.rentenex.yougotlistings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.rentenex.yougotlistings.core.CoreTabActivity;

public class Home extends CoreTabActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		setContentView(R.layout.home);

		// Runs after setContentView because createTabs looks up android.R.id.tabs in the inflated
		// home layout.
		createTabs();
	}

	private void createTabs()
	{
    	getResources();
    	TabHost tabHost = getTabHost();
    	TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
    	// Removes the separator drawn between tab indicators.
    	tabWidget.setDividerDrawable(null);

    	RelativeLayout tabIndicatorChats = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabWidget, false);
    	// The cast assumes the first child of tab_indicator is an ImageView; a different layout
    	// would throw ClassCastException here and in the three copies below.
    	ImageView image1 = ((ImageView) tabIndicatorChats.getChildAt(0));
    	image1.setBackgroundResource(R.drawable.tab_chats);
    	RelativeLayout tabIndicatorLeads = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabWidget, false);
    	ImageView image2 = ((ImageView) tabIndicatorLeads.getChildAt(0));
    	image2.setBackgroundResource(R.drawable.tab_leads);
    	RelativeLayout tabIndicatorRentals = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabWidget, false);
    	ImageView image3 = ((ImageView) tabIndicatorRentals.getChildAt(0));
    	image3.setBackgroundResource(R.drawable.tab_rentals);
    	RelativeLayout tabIndicatorMore = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabWidget, false);
    	ImageView image4 = ((ImageView) tabIndicatorMore.getChildAt(0));
    	image4.setBackgroundResource(R.drawable.tab_more);

    	TabHost.TabSpec spec;
    	Intent intent;

    	intent = new Intent().setClass(this, PushedChats.class);
    	// The tag "chats" identifies the tab within the TabHost; each spec pairs one indicator
    	// with the activity its intent names.
    	spec = tabHost.newTabSpec("chats").setIndicator(tabIndicatorChats).setContent(intent);
    	tabHost.addTab(spec);

    	intent = new Intent().setClass(this, PushedLeads.class);
    	spec = tabHost.newTabSpec("leads").setIndicator(tabIndicatorLeads).setContent(intent);
    	tabHost.addTab(spec);

    	intent = new Intent().setClass(this, PushedRentals.class);
    	spec = tabHost.newTabSpec("rentals").setIndicator(tabIndicatorRentals).setContent(intent);
    	tabHost.addTab(spec);

    	intent = new Intent().setClass(this, More.class);
    	spec = tabHost.newTabSpec("more").setIndicator(tabIndicatorMore).setContent(intent);
    	tabHost.addTab(spec);
	}
}
