/*
 * Shows a logo screen whose close button marks the tour as passed on the application object, opens
 * LoginActivity with a fade transition, and then finishes itself.
 */
package com.almenix.mightycall.ui.tours;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.ui.login.LoginActivity;

public class TourActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tour);

		((ImageView) findViewById(R.id.imageViewLogo)).setImageResource(R.drawable.logo);
		
		setCloseClickListener();
	}
	
	// region Helpers

	private void onCloseClick(View view) {
		
		((MightyCallApplication)this.getApplication()).setTourPassed();

		Intent intent = new Intent(this, LoginActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		// ACTION_MAIN with CLEAR_TOP reuses an existing LoginActivity in the task and removes
		// anything above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		// Finish is posted 300 ms later rather than called at once, so this screen stays in place
		// while the fade animation runs.
		new Handler(Looper.getMainLooper()).postDelayed(this::finish, 300);
	}
	
	public void setCloseClickListener() {findViewById(R.id.closeButton).setOnClickListener(this::onCloseClick);}
	
	// endregion
}
