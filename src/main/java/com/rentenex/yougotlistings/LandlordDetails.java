/*
 * Shows one landlord's full record, identified by the "id" intent extra, and offers call and email
 * shortcuts. Each onResume starts an AsyncOperation with this activity as partner. onOperation
 * fetches the landlord through ConnectionManager into mLandlord. onOperationCompleted then either
 * fills the views via showLandlord or shows the no-network banner, with a message that depends on
 * current connectivity. The mPaused and mDestroyed flags, kept by the lifecycle callbacks, are
 * what isPaused and isDestroyed report to that operation. findViews runs in onCreate, before any
 * load can complete, because the completion handler uses the banner views it binds.
 */
package com.rentenex.yougotlistings;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.data.Landlord;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.tools.PairList;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;

public class LandlordDetails extends CoreActivity implements AsyncOperation.AsyncOperationPartner
{
    public TextView mLandlordID;
    public TextView mLandlordName;
    public Button mLandlordDetailsPhone;
    public Button mLandlordDetailsEmail;
    public TextView mLandlordDetailsSource;
    public TextView mLandlordDetailsPhone1;
    public TextView mLandlordDetailsPhone2;
    public TextView mLandlordDetailsEmail1;
    public TextView mLandlordDetailsWebSite;
    public TextView mLandlordDetailsFax1;
    public TextView mLandlordDetailsFax2;
    public TextView mLandlordDetailsAddress;
    public TextView mLandlordDetailsContact;
    public TextView mLandlordDetailsBrokerNotes;
    public TextView mLandlordDetailsInternalNotes;
    /**
     * Result of the latest load; null until one succeeds, and reset to null at the start of each
     * load.
     */
    Landlord mLandlord;
    CustomHeadView mCustomHeadView;
    boolean mDeleted;
    public TextView noNetworkPrompt;
    public ImageView noNetworkJump;
    public View noNetworkConnection;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.landlord_details);

        findViews();
        setHeadView();
    }

    private void setHeadView()
    {
        mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
        
        mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
        mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
        // The header back arrow closes the screen with the same right-slide animation as
        // onBackPressed.
        mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		finish();
        		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        	}
		});
        mCustomHeadView.mTitleImageView.setText("Landlord");
    }
    
    private void findViews()
    {
        mLandlordID = (TextView) findViewById(R.id.mLandlordID);
        mLandlordName = (TextView) findViewById(R.id.mLandlordName);
        mLandlordDetailsPhone = (Button) findViewById(R.id.mLandlordDetailsPhone);
        mLandlordDetailsEmail = (Button) findViewById(R.id.mLandlordDetailsEmail);
        mLandlordDetailsSource = (TextView) findViewById(R.id.mLandlordDetailsSource);
        mLandlordDetailsPhone1 = (TextView) findViewById(R.id.mLandlordDetailsPhone1);
        mLandlordDetailsPhone2 = (TextView) findViewById(R.id.mLandlordDetailsPhone2);
        mLandlordDetailsEmail1 = (TextView) findViewById(R.id.mLandlordDetailsEmail1);
        mLandlordDetailsWebSite = (TextView) findViewById(R.id.mLandlordDetailsWebSite);
        mLandlordDetailsFax1 = (TextView) findViewById(R.id.mLandlordDetailsFax1);
        mLandlordDetailsFax2 = (TextView) findViewById(R.id.mLandlordDetailsFax2);
        mLandlordDetailsAddress = (TextView) findViewById(R.id.mLandlordDetailsAddress);
        mLandlordDetailsContact = (TextView) findViewById(R.id.mLandlordDetailsContact);
        mLandlordDetailsBrokerNotes = (TextView) findViewById(R.id.mLandlordDetailsBrokerNotes);
        mLandlordDetailsInternalNotes = (TextView) findViewById(R.id.mLandlordDetailsInternalNotes);
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
        
        mLandlordDetailsPhone.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Dials whatever text the primary-phone field shows; ACTION_CALL places the call
				// directly and needs the CALL_PHONE permission. After a load, showLandlord hides
				// this button when there is no primary phone, so the "-" placeholder is not
				// offered for dialling.
				startActivity(new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + mLandlordDetailsPhone1.getText().toString())));
			}
		});

        mLandlordDetailsEmail.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Builds a plain-text send intent addressed to the shown email with an empty
				// subject and body, and lets the user pick the app through a chooser with no
				// title.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);

				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[]
						{ mLandlordDetailsEmail1.getText().toString() });
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(intent, null));

			}
		});
        
        noNetworkPrompt = (TextView) findViewById(R.id.noNetworkPrompt);
        noNetworkJump = (ImageView)findViewById(R.id.noNetworkJump);
        noNetworkConnection = (View)findViewById(R.id.noNetworkConnection); 
        noNetworkConnection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the banner opens wireless settings only while offline; when a network is
				// available the tap does nothing.
				if(isConnectInternet() == false)
				{
				Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);   
				startActivity(intent);  
				}
			}
		});
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        mPaused = false;

        // Reloads the landlord on every resume, not just the first; the boolean passed is true
        // only while mLandlord is null, as on the first resume or after a load that found nothing.
        AsyncOperation async = new AsyncOperation(this, OPERATION_GET_LANDLORD);
        async.start(mLandlord == null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        mDestroyed = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        mPaused = true;
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    public String getOperationName(int operationId)
    {
        // Label shown for the load, built from the loading string plus an ellipsis; any other
        // operation id yields null.
        switch (operationId)
        {
            case OPERATION_GET_LANDLORD:
                return getString(R.string.loading) + "...";
        }

        return null;
    }

    private boolean mDestroyed;

    @Override
    public boolean isDestroyed()
    {
        return mDestroyed;
    }

    private boolean mPaused;

    @Override
    public boolean isPaused()
    {
        return mPaused;
    }

    private final int OPERATION_GET_LANDLORD = 1;

    @Override
    public void onOperation(int operationId)
    {
        // The id comes from the launching intent, as Landlords.openDetails puts it there.
        String id = getIntent().getStringExtra("id");

        switch (operationId)
        {
            case OPERATION_GET_LANDLORD:

                // Cleared first so that a missing id or a null lookup result leaves mLandlord
                // null, which onOperationCompleted treats as a failed load.
                mLandlord = null;

                if (id != null)
                {
                    mLandlord = ConnectionManager.getInstance(this).getLandlord(id);
                }

                break;
        }
    }

    @Override
    public void onOperationCompleted(int operationId)
    {
        switch (operationId)
        {
            case OPERATION_GET_LANDLORD:

                // Three outcomes. A landlord hides the banner and fills the views. No landlord
                // while a network is available reports the server as unreachable, with the
                // settings arrow hidden. No landlord while offline shows the no-internet text and
                // the arrow, matching the banner's click handler that opens settings only when
                // offline.
                if (mLandlord != null)
                {
                    noNetworkConnection.setVisibility(View.GONE);
                    showLandlord(mLandlord);
                }
                else
                {
                	if(isConnectInternet())
                	{
                		noNetworkConnection.setVisibility(View.VISIBLE);
                		noNetworkPrompt.setVisibility(View.VISIBLE);
                		noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
                		noNetworkJump.setVisibility(View.GONE);
                	}else
                	{
                		noNetworkConnection.setVisibility(View.VISIBLE);
                		noNetworkPrompt.setVisibility(View.VISIBLE);
                		noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
                		noNetworkJump.setVisibility(View.VISIBLE);
                	}
                }

                break;
        }
    }

    private void showLandlord(Landlord landlord)
    {
        if (landlord != null)
        {
            String name = landlord.name;
            // Translates the stored source through the R.array.source pair list into display text.
            String source = PairList.nameToValue(this, R.array.source, landlord.source);
            String phone1 = landlord.primaryPhone;
            String phone2 = landlord.secondaryPhone;
            String email = landlord.email;
            String webSite = landlord.website;
            String fax1 = landlord.primaryFax;
            String fax2 = landlord.secondaryFax;
            // Address lines one and two, plus a city, state and zip line joined by ", ", are put
            // on separate lines through the same joining helper.
            String address = Tools.uniteStringsSkipNulls(new String[]
            { landlord.addressLine1, landlord.addressLine2,
                    Tools.uniteStringsSkipNulls(new String[]
                    { landlord.city, landlord.state, landlord.zip }, ", ") }, "\n");
            String contactForTenants = landlord.contact;
            String brokerNotes = landlord.brokerNotes;
            String internalNotes = landlord.internalNotes;

            mLandlordID.setText(landlord.id);
            mLandlordName.setText(name);
            // Each empty field falls back to "-", judged by Tools.hasData.
            mLandlordDetailsSource.setText(Tools.hasData(source) ? source : "-");
            mLandlordDetailsPhone1.setText(Tools.hasData(phone1) ? phone1 : "-");
            mLandlordDetailsPhone2.setText(Tools.hasData(phone2) ? phone2 : "-");
            mLandlordDetailsEmail1.setText(Tools.hasData(email) ? email : "-");
            mLandlordDetailsWebSite.setText(Tools.hasData(webSite) ? webSite : "-");
            mLandlordDetailsFax1.setText(Tools.hasData(fax1) ? fax1 : "-");
            mLandlordDetailsFax2.setText(Tools.hasData(fax2) ? fax2 : "-");
            mLandlordDetailsAddress.setText(Tools.hasData(address) ? address : "-");
            mLandlordDetailsContact.setText(Tools.hasData(contactForTenants) ? contactForTenants : "-");
            mLandlordDetailsBrokerNotes.setText(Tools.hasData(brokerNotes) ? brokerNotes : "-");
            mLandlordDetailsInternalNotes.setText(Tools.hasData(internalNotes) ? internalNotes : "-");

            // The call and email buttons are shown only when the landlord has a primary phone or
            // an email, respectively.
            mLandlordDetailsPhone.setVisibility(Tools.hasData(landlord.primaryPhone) ? View.VISIBLE : View.GONE);
            mLandlordDetailsEmail.setVisibility(Tools.hasData(landlord.email) ? View.VISIBLE : View.GONE);

            // Must stay after the setText above: it overwrites the "-" default, so a missing
            // source reads "(not available)".
            if (!Tools.hasData(source))
            {
                mLandlordDetailsSource.setText("(not available)");
            }
        }
    }

    /**
     * Back closes with the right-slide animation, the reverse of the left slide Landlords uses
     * when opening this screen.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    /**
     * True only when the system reports an active network that is available; with no active
     * network it returns false. Used to pick the error message and to gate the settings shortcut.
     */
    public boolean isConnectInternet(){
		boolean netSataus = false;  
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			netSataus =  networkInfo.isAvailable();
		}
	return netSataus;
	}
}
