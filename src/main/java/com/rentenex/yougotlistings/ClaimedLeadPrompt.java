/*
 * Shows a screen whose header has a back button that closes the activity with a slide-right
 * animation and a title reading LEAD; onCreate inflates the layout, then finds the header, then
 * configures it.
 */
package com.rentenex.yougotlistings;

import android.os.Bundle;
import android.view.View;

import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.view.CustomHeadView;

public class ClaimedLeadPrompt extends CoreActivity {
	
	public CustomHeadView mCustomHeadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.claimed_lead_prompt);
		// Must follow setContentView, since the header lookup searches the inflated layout.
		findViews();
		// Relies on findViews having set mCustomHeadView first.
		setHeadView();
	}
	
	private void findViews(){
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
	}
	
	private void setHeadView(){
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClaimedLeadPrompt.this.finish();
				// Called right after finish so this animation replaces the default exit
				// transition.
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		mCustomHeadView.mTitleImageView.setText("LEAD");
	}
}
