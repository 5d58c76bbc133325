/*
 * Shows one welcome image and waits for the action button. A tap marks the tour as passed on the
 * application object, starts the login screen with a fade transition, and finishes this screen 300
 * ms later.
 */
package com.almenix.mightycall.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.ui.login.LoginActivity;

public class TourActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
	// Called before super.onCreate and before the layout is inflated, so AppCompat vector support
	// is on when resource drawables load.
	AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_tour);
	ImageView tourImg = findViewById(R.id.imageView);
	tourImg.setImageResource(R.drawable.img_welcome);
	setCloseClickListner();
    }





    public void setCloseClickListner() {
	findViewById(R.id.button_action).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		((MightyCallApplication) getApplication()).setTourPassed();
		Intent mainIntent = new Intent(TourActivity.this, LoginActivity.class);
		mainIntent.setAction(Intent.ACTION_MAIN);
		// If a LoginActivity already sits in the task, CLEAR_TOP removes the activities above it
		// and brings it forward instead of stacking another.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
		TourActivity.this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		// Finishing is delayed 300 ms rather than done at once, so this screen stays in place
		// while the fade animation starts.
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
			finish();
		    }
		}, 300);
	    }
	});
    }
}
