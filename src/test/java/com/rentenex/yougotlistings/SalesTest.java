/*
 * Tests the Sales search from the Dashboard's slide menu, the sale details screen, its photos and
 * its agent's phone. The search helper logs in, opens the Sales form, fills it by view id, ticks
 * one type checkbox and starts the list the button queues, waiting until its first page is in.
 * Spinner items are NameValuePairs, picked by name with select.
 */
package com.rentenex.yougotlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.data.Sale;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs: search sales (menu Sales), view one with its photos, dial its agent. */
public class SalesTest extends AppTest {

	/**
	 * Checks every item and selects each one whose name matches, so the last match wins; with no
	 * match the selection stays as it was.
	 */
	private static void select(Spinner s, String name) {
		for (int i = 0; i < s.getCount(); i++)
			if (((NameValuePair) s.getItemAtPosition(i)).getName().equals(name))
				s.setSelection(i);
	}

	/** Fills the Sales search of the slide menu and starts the list it opens. */
	private static Sales search(String street, String city, String beds, int type) {
		Dashboard d = loginToDashboard();
		d.findViewById(R.id.dashboardSales).performClick();
		// The Sales form appears asynchronously, so its views exist only after this wait.
		idleUntil(() -> d.findViewById(R.id.mStreetName) != null);
		((TextView) d.findViewById(R.id.mStreetName)).setText(street);
		((TextView) d.findViewById(R.id.mMinPrice)).setText("600000");
		((TextView) d.findViewById(R.id.mMaxPrice)).setText("1300000");
		// An empty name picks a blank entry where the spinner has one.
		select((Spinner) d.findViewById(R.id.mCityNeighborhoods), city);
		select((Spinner) d.findViewById(R.id.mBeds), beds);
		((CheckBox) d.findViewById(type)).setChecked(true);
		d.findViewById(R.id.mSearchSalesBtn).performClick();
		Sales s = start(Sales.class, shadowOf(d).getNextStartedActivity());
		// The wait ends on an empty list or once row 0 holds a Sale.
		idleUntil(() -> s.getListView().getCount() == 0 || s.getListView().getItemAtPosition(0) instanceof Sale);
		return s;
	}

	@Test
	public void searchByAddressPriceBedsAndTypeAndNone() {
		Sales s = search("commonwealth", "Boston:Back Bay", "2", R.id.mCondominium);
		assertEquals(1, s.getListView().getCount());
		// Only sale "1" matches street, neighborhood, price, 2 beds and condominium.
		assertEquals("1", ((Sale) s.getListView().getItemAtPosition(0)).id);

		// the 4-bed sale is a single-family house
		search("", "", "4", R.id.mCondominium);
		assertEquals("No Sales Found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void viewWithPhotosAndDialTheAgent() {
		onWifi();
		Sales s = search("", "", "", R.id.mCondominium);
		ListView list = s.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		SaleDetails d = start(SaleDetails.class, shadowOf(s).getNextStartedActivity());
		// Page views exist only after the photos load.
		idleUntil(() -> d.mViewPager.getChildCount() > 0);
		assertEquals("88 Commonwealth Ave, #4", d.mSummaryAddressLine1.getText().toString());
		// The shown phone keeps a leading space and its formatting.
		assertEquals(" (617) 555-0130", d.mSaleDetailsPhone.getText().toString());

		// Tapping the first photo starts ImageDetails with the photo URLs as an extra.
		d.mViewPager.getChildAt(0).findViewById(R.id.image).performClick();
		Intent photos = shadowOf(d).getNextStartedActivity();
		String url = photos.getStringArrayListExtra("image_url").get(0);
		assertEquals("http://localhost:8765/files/sale1.jpg", url);
		ViewPager big = (ViewPager) start(ImageDetails.class, photos).findViewById(R.id.mImageDetailsPager);
		idleUntil(() -> big.getChildCount() > 0);
		// the server's 64 x 48 picture, not the placeholder
		assertEquals(64, ((BitmapDrawable) ((ImageView) big.getChildAt(0)).getDrawable()).getBitmap().getWidth());

		d.mSaleDetailsPhone.performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dialed number has digits only, unlike the shown text.
		assertEquals("tel:6175550130", dial.getDataString());
	}

	@Test
	public void bedsComeWithTheConfigWhenItIsMissing() {
		Dashboard d = loginToDashboard();
		// Clearing the bed list makes the Sales form load the beds again before its spinner fills.
		ApplicationYgl.bedList = null;
		d.findViewById(R.id.dashboardSales).performClick();
		idleUntil(() -> d.findViewById(R.id.mBeds) != null && ((Spinner) d.findViewById(R.id.mBeds)).getCount() > 0);
		// the blank and 22 sizes of the config, less the 3 splits
		assertEquals(20, ((Spinner) d.findViewById(R.id.mBeds)).getCount());
	}

	@Test
	public void saleWithoutPhotosHasNoPager() {
		loginToDashboard();
		// SaleDetails is started directly with the sale id as its "id" extra.
		SaleDetails d = start(SaleDetails.class, new Intent().putExtra("id", "2"));
		idleUntil(() -> d.mSaleDetail != null);
		assertEquals("3 Fayerweather St", d.mSummaryAddressLine1.getText().toString());
		// With no photos the pager gets no adapter but still has a background.
		assertNull(d.mViewPager.getAdapter());
		assertNotNull(d.mViewPager.getBackground());
	}
}
