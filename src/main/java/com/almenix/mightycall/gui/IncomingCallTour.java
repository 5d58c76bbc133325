/*
 * Shows the incoming call tour screen, which the user leaves through either the close button or
 * the confirm button. Both buttons record in MightyCallApplication that the tour was passed and
 * then finish the activity.
 */
package com.almenix.mightycall.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;

public class IncomingCallTour extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incoming_tour);

		setCloseTourOnClickListener();
	}
	
	public void setCloseTourOnClickListener(){
		ImageButton ibTourCloseButton = (ImageButton) findViewById(R.id.tour_close_button);
		ibTourCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MightyCallApplication) getApplication()).setIncomingCallTourTourPassed();
				finish();
			}
		});

		Button btnConfirmed = (Button) findViewById(R.id.confirm_button);
		btnConfirmed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((MightyCallApplication) getApplication()).setIncomingCallTourTourPassed();
				finish();
			}
		});
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		MightyCallApplication cApplication = (MightyCallApplication) getApplication();
		// Every resume reports a screen view to the analytics tracker.
		Tracker t = cApplication.getTracker();
		t.setScreenName("Incoming Call Tour Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// A SIP login is requested on each resume, but only when the application has a SIP
		// manager.
		if(cApplication.getSIPManager()!=null){
			cApplication.getSIPManager().requestLogin();
		}
	}
}
