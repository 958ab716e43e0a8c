/*
 * Shows the landlords the user can access as one unpaged list. getAsyncTask returns a
 * LoadLandlordPageTask, which shows a blocking progress dialog, calls requestPage off the UI
 * thread, and hands the result to receivePage on the UI thread. receivePage either appends the
 * landlords to the adapter or uses the shared no-network panel to report an empty list, a server
 * failure or a missing connection.
 */
package com.rentenex.yougotlistings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.RestrictLandlordsAdapter;
import com.rentenex.yougotlistings.core.DynamicListActivity;
import com.rentenex.yougotlistings.data.DataObject;
import com.rentenex.yougotlistings.data.Landlord;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.view.CustomHeadView;

import java.util.ArrayList;
import java.util.List;

public class RestrictLandlords extends DynamicListActivity{

	@Override
	protected int getMyContentView() {
		return R.layout.landlords;
	}

	@Override
	protected ListView getListView() {
		return (ListView) findViewById(R.id.mLandlordsListView);
	}

	@Override
	protected AsyncTask<Void, Void, Void> getAsyncTask(int pageIndexOneBased) {
		// The page index is ignored, so every task requests the same full landlord list.
		LoadLandlordPageTask task = new LoadLandlordPageTask();
		return task;
	}
	
	protected ConnectionManager.LandlordsResult requestPage() {
		// Runs on the background thread and returns the connection manager's result unchanged;
		// receivePage checks it for null and for failure.
		ConnectionManager.LandlordsResult result = ConnectionManager.getInstance(this).getAccessedLandlords(false);
		return result;
	}
	
	protected void receivePage(ConnectionManager.LandlordsResult result) {
		if (result != null) {
			if (result.successful) {
				
				getListView().setVisibility(View.VISIBLE);
				noNetworkConnection.setVisibility(View.GONE);

				if (getListView().getAdapter() != null) {
					RestrictLandlordsAdapter adapter = (RestrictLandlordsAdapter) getListView().getAdapter();
					List<Object> data = adapter.getData();
					// Landlords are appended after any existing rows rather than placed by page,
					// so a second load into the same adapter adds them again after the first set.
					for (int i = 0; i < result.landlords.size(); i++) {
						data.add(result.landlords.get(i));
					}
					if (data != null){
						// Only an empty adapter combined with an empty result reaches the dialog.
						if(data.size() == 0){
							   AlertDialog.Builder builder = new AlertDialog.Builder(RestrictLandlords.this);
							   builder.setMessage("No Landlords Found.")
							          .setPositiveButton("OK", null);
							   AlertDialog alert = builder.create();
							   alert.show();
						}
					}

					adapter.notifyDataSetChanged();
				} else {
					// With no adapter attached yet, the base class builds the list instead.
					initListView();
				}
			} else {
				// Online with an unsuccessful result means the server failed, so the settings
				// shortcut is hidden. When offline it is shown so a tap can open settings.
				if(isConnectInternet()){
				getListView().setVisibility(View.GONE);
				noNetworkConnection.setVisibility(View.VISIBLE);
				noNetworkPrompt.setVisibility(View.VISIBLE);
				noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
				noNetworkJump.setVisibility(View.GONE);
				}else{
				getListView().setVisibility(View.GONE);
				noNetworkConnection.setVisibility(View.VISIBLE);
				noNetworkPrompt.setVisibility(View.VISIBLE);
				noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
				noNetworkJump.setVisibility(View.VISIBLE);
				}
			}
		}else{
			// A null result gets the same two-way error handling as an unsuccessful one.
			if(isConnectInternet()){
				getListView().setVisibility(View.GONE);
				noNetworkConnection.setVisibility(View.VISIBLE);
				noNetworkPrompt.setVisibility(View.VISIBLE);
				noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
				noNetworkJump.setVisibility(View.GONE);
				}else{
				getListView().setVisibility(View.GONE);
				noNetworkConnection.setVisibility(View.VISIBLE);
				noNetworkPrompt.setVisibility(View.VISIBLE);
				noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
				noNetworkJump.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected DataObject getSelectedObject() {
		// Assumes the selected item is a Landlord; any other type throws ClassCastException.
		return (Landlord) mSelectedObject;
	}

	@Override
	protected void openDetails(DataObject object) {
		// Selecting a landlord opens no detail screen.
		return;
	}

	@Override
	protected ListAdapter getDataAdapter() {
		return new RestrictLandlordsAdapter(this, new ArrayList<Object>());
	}

	@Override
	protected void setHeadView() {
		  mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
		  mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		  mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
		  mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener(){

			  @Override
			  public void onClick(View v) {
				  finish();
				  overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			  }
		  });

		  mCustomHeadView.mTitleImageView.setText("Landlords");

	}
	
	
	
	@Override
	protected void findViews() {
		// get views
		noNetworkPrompt = (TextView) this.findViewById(R.id.noNetworkPrompt);
		noNetworkJump = (ImageView) this.findViewById(R.id.noNetworkJump);
		noNetworkConnection = (View) this.findViewById(R.id.noNetworkConnection);
				
		// set listeners
		noNetworkConnection.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// if not connect internet, jump to system settings
						if(!isConnectInternet()){
						// Only taps made while offline open wireless settings.
						Intent intent=new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			            startActivity(intent);
						}
					}
				});
	}
	
	/**
	 * True only when an active network exists and reports itself available; server reachability is
	 * not checked.
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}
	
	class LoadLandlordPageTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		private ProgressDialog mDialogLoading;
				
		/**
		 * Kept on the task, so each load carries its own result from doInBackground to
		 * onPostExecute.
		 */
		public ConnectionManager.LandlordsResult mResult;

		@Override
		protected void onPreExecute() {
			mDialogLoading = new ProgressDialog(RestrictLandlords.this);
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses the
			// dialog.
			mDialogLoading.setCancelable(false);
			mDialogLoading.setMessage("Loading...");
			mDialogLoading.setIndeterminateDrawable(getResources().getDrawable(R.anim.progress_dialog_icon_drawable_animation));
			mDialogLoading.show();
		}
		
		@Override
		protected Void doInBackground(Void... urls) {
			mResult = requestPage();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Any exception from dismiss is swallowed so that receivePage still runs.
			try{
			mDialogLoading.dismiss();
			}catch(Exception e){}
			receivePage(mResult);
		}
	}

	
}
