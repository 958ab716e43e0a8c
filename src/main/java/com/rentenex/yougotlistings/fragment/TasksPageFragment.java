/*
 * Shows one page of the task (alert) list for a lead: a ListView whose header holds inputs for a
 * new task's description and due date. Server calls go through AsyncOperation, with onOperation
 * issuing the ConnectionManager request into fields and onOperationCompleted applying those fields
 * to the UI. The list reloads on every resume, after a successful add, and when the adapter posts
 * REFRESH_TASK to RefreshHandler. Loaded alerts are buffered in mAlerts and then copied into the
 * adapter's own list. The mPaused and mDestroyed flags are exposed to AsyncOperation through
 * isPaused and isDestroyed.
 */
package com.rentenex.yougotlistings.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.adapters.TasksAdapter;
import com.rentenex.yougotlistings.controls.ScreenInfo;
import com.rentenex.yougotlistings.controls.WheelMain;
import com.rentenex.yougotlistings.data.Alert;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.tools.TimeTools;
import com.rentenex.yougotlistings.view.TaskHeadView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.richfaces.json.JSONException;

public class TasksPageFragment extends Fragment implements AsyncOperation.AsyncOperationPartner {
	public static final String ARG_PAGE = "page";
	private static final String TAG = "TasksPageFragment";
	
	public static final String LEAD_ID = "lead_id";
	public static final String TASK = "task";
	
	
	
	/**
	 * The fragment's page id.
	 */
	private int mPageNumber;
	private ListView mTasksList;
	private Button mAddTaskBtn;
	private int mLeadId;	
	/**
	 * Starts as the array passed to create; onResume starts the load with true only while this is
	 * still null. A GET operation replaces it.
	 */
	private ConnectionManager.ApiCallResultForJsonArray mAlertJsonArray;
	private boolean mDestroyed;
	private boolean mPaused;
	private SettingsManager mSettingsManager;
	private ArrayList<Alert> mAlerts;
	private final int OPERATION_GET_ALERTS = 1;
	private final int OPERATION_ADD_ALERTS = 2;
	private final int OPERATION_UPDATE_ALERTS = 3;
	private final int OPERATION_DELETE_ALERTS = 4;
	private boolean mSavedSucceed;
	private TaskHeadView mHeaderView;
	private EditText mHeaderDescription;
	public Button mHeaderDueDate;
	 WheelMain wheelMain;
	 private LinearLayout mHeaderViewContent;
	 public TextView noNetworkPrompt;
	 public ImageView noNetworkJump;
	 public View noNetworkConnection;
	 /**
	  * The handler is stored statically, so every instance sees the one passed to the most recent
	  * create call.
	  */
	 private static Handler mHandler;
	  ListAdapter adapter;
	  /**
	   * Set by updateTasks() just before a reload and cleared again in showTasks.
	   */
	  private boolean updateTasks=false;
	  
	
	private RefreshHandler mRefreshHandler;
	/**
	 * REFRESH_TASK is the message code RefreshHandler acts on; it triggers a reload.
	 */
	private static final int REFRESH_TASK = 1;
	private static final int NO_NETWORK = 2;  
	private static final int OK_NETWORK = 3;
	
	
	
	/**
	 * Factory method for this fragment class. Constructs a new fragment for the
	 * given page number.
	 */
	public static TasksPageFragment create(int pageNumber, int leadId,ConnectionManager.ApiCallResultForJsonArray alertJsonArray,Handler handler) {
		// Lead id, page and initial array travel in the arguments Bundle so onCreate can read them
		// back. For putSerializable to work, ApiCallResultForJsonArray must be Serializable.
		mHandler = handler;
		TasksPageFragment mTasksPageFragment = new TasksPageFragment();
		Bundle args = new Bundle();
		args.putInt(LEAD_ID, leadId);
		args.putInt(ARG_PAGE, pageNumber);
		
		args.putSerializable(TASK,alertJsonArray);  
		
        mTasksPageFragment.setArguments(args);
        
        return mTasksPageFragment;
	}

	public TasksPageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null here, so instances have to be built through create; the
		// bare constructor leaves no arguments and this line would throw.
		mLeadId = getArguments().getInt(LEAD_ID);
	
		mPageNumber = getArguments().getInt(ARG_PAGE);
		
		mAlertJsonArray = (ConnectionManager.ApiCallResultForJsonArray) getArguments().getSerializable(TASK);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.tasks_slide_page, container, false);
		mSettingsManager = SettingsManager.getInstance(getActivity());		
	
		Log.i(TAG, "onCreateView");
		
		 mTasksList = (ListView) rootView.findViewById(R.id.mTasksPageListView);
	        
	        noNetworkPrompt= (TextView) rootView.findViewById(R.id.noNetworkPrompt);
	        noNetworkJump = (ImageView) rootView.findViewById(R.id.noNetworkJump);
	        noNetworkConnection= (View) rootView.findViewById(R.id.noNetworkConnection);
	        // Tapping the no-network view opens the wireless settings screen only while there is
	        // no available network.
	        noNetworkConnection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(!isConnectInternet()){
						Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						TasksPageFragment.this.startActivity(intent);
					}
					
				}
			});
	        
	        mHeaderView = new TaskHeadView(getActivity());
	        mHeaderViewContent = (LinearLayout) mHeaderView.findViewById(R.id.listview_task_header_content);
	        mHeaderDescription = (EditText) mHeaderView.findViewById(R.id.mDescription);
	        mHeaderDueDate = (Button) mHeaderView.findViewById(R.id.mDueDate);
	        mAddTaskBtn =(Button) mHeaderView.findViewById(R.id.mAddTaskBtn);
	        // The header is added before setAdapter, so the ListView wraps the adapter in a
	        // HeaderViewListAdapter. showTasks depends on that wrapper when it casts getAdapter().
	        mTasksList.addHeaderView(mHeaderView);
	        
	        
	        // The handler must exist before getDataAdapter passes it to TasksAdapter. The no-arg
	        // Handler binds to the looper of the thread running onCreateView.
	        mRefreshHandler = new RefreshHandler();
	         		
	        adapter = getDataAdapter();
	        
	    	mTasksList.setAdapter(adapter);
	    	
	    	
	    	// Buffer filled by onOperationCompleted and then copied into the adapter's list by
	    	// showTasks.
	    	mAlerts = new ArrayList<Alert>();
	    	setTasksListener();
		
		
		return rootView;
	}
private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");	 
	private void setTasksListener(){
		mAddTaskBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AsyncOperation(TasksPageFragment.this, OPERATION_ADD_ALERTS).start(true);
			}
		});
		
		mHeaderDueDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens a wheel picker seeded with today's year, month and day (Calendar.MONTH is
				// zero-based). OK writes wheelMain.getTime() into the due-date button, and Cancel
				// leaves it unchanged.
				final View timepickerview=LayoutInflater.from(TasksPageFragment.this.getActivity()).inflate(R.layout.timepicker, null);		
				ScreenInfo screenInfo = new ScreenInfo(TasksPageFragment.this.getActivity());
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();  

				Calendar calendar = Calendar.getInstance();  

				int year = calendar.get(Calendar.YEAR);  
				int month = calendar.get(Calendar.MONTH);  
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int second = calendar.get(Calendar.SECOND);

				wheelMain.initDateTimePicker(year,month,day);
				new AlertDialog.Builder(TasksPageFragment.this.getActivity()).setTitle("Select Time").setView(timepickerview).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
								mHeaderDueDate.setText(wheelMain.getTime());
							}
						}).setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
							}
						}).show();				
			}

		});
		
	}
	
	public ListAdapter getDataAdapter(){
		// The adapter starts empty and receives the refresh handler plus the lead id as a string.
		return new TasksAdapter(getActivity(), new ArrayList(), mRefreshHandler,  String.valueOf(mLeadId)); 
	}
	
	/**
	 * Returns the page number represented by this fragment object.
	 */
	public int getPageNumber() {
		return mPageNumber;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public String getOperationName(int operationId) {
		switch (operationId) {
			case OPERATION_GET_ALERTS:
				return getString(R.string.loading);
			case OPERATION_ADD_ALERTS:
				return getString(R.string.loading);				
		}
		return null;
	}

	@Override
	public boolean isDestroyed() {
		return mDestroyed;
	}

	@Override
	public boolean isPaused() {
		return mPaused;
	}

	@Override
	public void onOperation(int operationId) {
		// mSavedSucceed is reset for every operation, so an add's completion never sees a value
		// left from an earlier add. A missing user or user id is sent as "".
		User user = mSettingsManager.getUser();
		mSavedSucceed = false;
		switch (operationId) {
			case OPERATION_GET_ALERTS:
				mAlertJsonArray = null;
				// With lead id 0 no request is made and the array stays null, so completion leaves
				// the list untouched.
				if (mLeadId != 0)
					mAlertJsonArray = ConnectionManager.getInstance(getActivity()).getAlerts(user != null && user.id != null ? user.id : "", String.valueOf(mLeadId),"NLD","ACT");
				break;
			case OPERATION_ADD_ALERTS:
				// The due-date text gets " 00:00:00" appended and is parsed with the pattern
				// yyyy-MM-dd HH:mm:ss, so the button must hold a date in yyyy-MM-dd form.
				String utc = TimeTools.getUTCTime(mHeaderDueDate.getText().toString() + " 00:00:00", "yyyy-MM-dd HH:mm:ss").toString();
				Log.e(TAG,"utc = " + utc);
				mSavedSucceed = ConnectionManager.getInstance(getActivity()).addAlerts(user != null && user.id != null ? user.id : "", String.valueOf(mLeadId),"NLD",mHeaderDescription.getText().toString(), utc);
				break;
		}
	}

	@Override
	public void onOperationCompleted(int operationId) {
		switch (operationId) {
			case OPERATION_GET_ALERTS:
				// A null result leaves the list showing its previous contents.
				if (mAlertJsonArray != null && mAlertJsonArray.json != null) {
					// The buffer is rebuilt from scratch. An element that fails to parse as an
					// Alert is logged and skipped, and the rest are still shown.
					mAlerts.clear();
					
					if(updateTasks)
						 mAlerts.clear();
					
					for (int i = 0; i < mAlertJsonArray.json.length(); i++) {						
						try {
							mAlerts.add(new Alert(mAlertJsonArray.json.getJSONObject(i)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					showTasks();
				}				
				break;
			case OPERATION_ADD_ALERTS:
				// Only a successful add clears the header inputs and reloads the list; on failure
				// the entered text stays for another try.
				if (mSavedSucceed) {					
					mHeaderDescription.setText("");
					mHeaderDueDate.setText("");
					updateTasks();
				
				}
				break;
		}
	}
	/**
	 * Sets the flag, then starts a GET with start(false), unlike the add button and the first
	 * load, which may pass true.
	 */
	private void updateTasks() {
		
		 updateTasks = true;
		
		new AsyncOperation(this, OPERATION_GET_ALERTS).start(false);
	}
	
	private void showTasks() {
		
 
		// Unwraps the HeaderViewListAdapter to reach the TasksAdapter and refills its data list in
		// place. This relies on getData() returning the list the adapter renders, so
		// notifyDataSetChanged shows the new rows.
		TasksAdapter taskAdapter = (TasksAdapter)((HeaderViewListAdapter) mTasksList.getAdapter()).getWrappedAdapter();
		 
		List<Object> data = (List<Object>) taskAdapter.getData();
		data.clear();
		if (updateTasks) {
			
			data.clear();
			updateTasks = false;
		}
		
		for (int i = 0 ; i < mAlerts.size(); i++) {
			 data.add(mAlerts.get(i));
		}
		 
		taskAdapter.notifyDataSetChanged();
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		mPaused = false;
		
		// A reload starts on every resume; mPaused is cleared first so AsyncOperation sees the
		// fragment as active.
		AsyncOperation async = new AsyncOperation(this, OPERATION_GET_ALERTS);
		async.start(mAlertJsonArray == null);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Read by AsyncOperation through isPaused().
		mPaused = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Read by AsyncOperation through isDestroyed().
		mDestroyed = true;
	}
	/**
	 * Returns false when there is no active network, otherwise whether that network is available.
	 */
	public boolean isConnectInternet(){
		boolean netSataus = false;
		ConnectivityManager conManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null)  // 注意，这个判断一定要的哦，要不然会出错
		{
		   netSataus = networkInfo.isAvailable();
		}
		return netSataus;
		
		
	}
	
	/**
	 * Created in onCreateView and given to TasksAdapter, which can post REFRESH_TASK to reload the
	 * page. Messages with any other what value are ignored.
	 */
	class RefreshHandler extends Handler {

		public RefreshHandler() {
			super();
		}

		public RefreshHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_TASK:
						
				updateTasks();
				break;
			
			
			}
		}
	};

}
