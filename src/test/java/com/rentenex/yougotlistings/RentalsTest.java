package com.rentenex.yougotlistings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.view.View;

import org.junit.Test;

import com.rentenex.yougotlistings.data.Rental;
import com.rentenex.yougotlistings.fragment.RentalsFragment;

public class RentalsTest extends AppTest {

	@Test
	public void explore() {
		onWifi();
		Dashboard d = loginToDashboard();
		d.findViewById(R.id.dashboardRentals).performClick();
		idleUntil(() -> d.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RentalsFragment);
		RentalsFragment f = (RentalsFragment) d.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		f.mSearchRentalBtn.performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		Rentals r = start(Rentals.class, i);
		ListView lv = r.findViewById(R.id.mRentalsListView);
		idleUntil(() -> lv.getCount() == 3 && lv.getItemAtPosition(0) instanceof Rental);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		RentalDetails rd = start(RentalDetails.class, shadowOf(r).getNextStartedActivity());
		idleUntil(() -> rd.mRental != null && rd.mSummaryAddressLine1.getText().length() > 0);
		System.out.println("ADDR " + rd.mSummaryAddressLine1.getText() + " / " + rd.mSummaryAddressLine2.getText() + " fee " + rd.mRentalDetailsFee.getText());
		System.out.println("TABS " + rd.getTabHost().getTabWidget().getTabCount() + " cur " + rd.getTabHost().getCurrentTabTag());
		rd.getTabHost().setCurrentTabByTag("map");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("MAP content " + rd.getTabHost().getCurrentView());
		android.support.v4.view.ViewPager vp = rd.findViewById(R.id.viewpager);
		System.out.println("PAGER " + vp.getAdapter().getCount() + " children " + vp.getChildCount());
		rd.getTabHost().setCurrentTab(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		vp.getChildAt(0).findViewById(R.id.image).performClick();
		Intent img = shadowOf(rd).getNextStartedActivity();
		System.out.println("IMG " + img + " " + img.getExtras());
		ImageDetails id = start(ImageDetails.class, img);
	}
}
