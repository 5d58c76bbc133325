/*
 * Runs a tour screen that offers to turn on call receiving for this phone, open the call receiving
 * settings, or skip. Opening the screen and each button record an analytics event, and each button
 * clears the flag that shows this tour. Activate and setup first wait for an endpoint-updated
 * broadcast, checking once a second up to a cap. Then activate fetches the voice contacts,
 * switches one on and uploads the list, while setup opens the settings screen. The skip, setup,
 * success and error paths go through startApp, which unregisters the receiver and opens
 * MainActivity before this activity finishes.
 */
package com.almenix.mightycall.ui.tours;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.models.types.VoiceContact;
import com.almenix.mightycall.models.types.VoiceContacts;
import com.almenix.mightycall.network.api.MobileAPI;
import com.almenix.mightycall.network.json.VoiceContactsParser;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.settings.callreceiving.CallReceivingActivity;
import com.almenix.mightycall.util.ext.ContextExtKt;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ContactActivationTourActivity extends AppCompatActivity {
	
	// region Variables

	private final String CATEGORY = "UI";
	private SharedPreferences tourPrefs;
	
	private Button skipButton;
	private Button activateButton;
	private Button setupButton;
	private ProgressBar progressBar;
	
	private Map<String, String> props;

	/**
	 * Becomes true when the broadcast arrives or when a polling loop reaches its cap; both polling
	 * methods read it.
	 */
	private Boolean endpointUpdated = false;

	/**
	 * Bound to the main looper, so retries run on the UI thread; onDestroy removes pending retries
	 * so none run after the activity is gone.
	 */
	private final Handler retryHandler = new Handler(Looper.getMainLooper());

	// endregion
	
	// region Initialization
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_contact_activation_tour);
		
		tourPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		props = new HashMap<>();
		props.put("Category", CATEGORY);
		// The same props map is reused by every button's analytics event, so all of them carry
		// Category "UI".
		AnalyticsManager.getInstance().record("Receiving_Calls_Disable_Popup", props);

		setupUI();
		setupEvents();
	}
	
	@Override
	protected void onDestroy() {
		
		retryHandler.removeCallbacksAndMessages(null);
		// startApp may already have unregistered the receiver, in which case this call throws and
		// the exception is swallowed.
		try { unregisterReceiver(endpointUpdatedReceiver);} catch (Exception ignore) {}
		super.onDestroy();
	}
	
	private void setupUI() {
		
		progressBar = findViewById(R.id.progressBar);
		
		// Get the image height (screen height / 2)
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
		float density = getResources().getDisplayMetrics().density;
		// Dividing by density and then converting back from dp cancels out, so containerHeight is
		// about heightPixels; for example 1920 px at density 3 gives 640 dp, then 1920 px, and the
		// image gets 960 px.
		float dpHeight = outMetrics.heightPixels / density;
		
		// Container height
		int containerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, getResources().getDisplayMetrics());
		
		int imageHeight = containerHeight / 2;
		
		// Add the height to the image
		ImageView layout = findViewById(R.id.tourImage);
		// This runs in onCreate before the first layout pass, so the changed height is picked up
		// when the view is first measured.
		layout.getLayoutParams().height = imageHeight;
	}
	
	private void setupEvents() {
		
		skipButton = findViewById(R.id.tourSkipBtn);
		activateButton = findViewById(R.id.tourActivateBtn);
		setupButton = findViewById(R.id.tourSetupBtn);
		
		skipButton.setOnClickListener(skipOnClick);
		setupButton.setOnClickListener(setupOnClick);
		activateButton.setOnClickListener(activateOnClick);
		
		// This is unregistered in startApp, which the skip, setup and response paths call
		// before finishing, and in onDestroy.
		ContextExtKt.registerReceiverCompat(this, endpointUpdatedReceiver, new IntentFilter("com.almenix.mightycall.intent.action.ENDPOINT_UPDATED"));
	}
	
	// endregion
	
	// region OnClick events
	
	private final View.OnClickListener skipOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Analytics event
			AnalyticsManager.getInstance().record("Receiving_Calls_Disable_Popup_Skip", props);
			
			// Already shown
			Preferences.setNeedToShowCallReceivingTour(tourPrefs.edit(), false);
			
			startApp();
			finish();
		}
	};
	
	private final View.OnClickListener setupOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Analytics event
			AnalyticsManager.getInstance().record("Receiving_Calls_Disable_Popup_Setup", props);
			
			// Already shown
			Preferences.setNeedToShowCallReceivingTour(tourPrefs.edit(), false);
			
			// Hiding all three buttons stops a second click from starting another polling loop or
			// navigation while this one waits.
			progressBar.setVisibility(View.VISIBLE);
			activateButton.setVisibility(View.INVISIBLE);
			setupButton.setVisibility(View.INVISIBLE);
			skipButton.setVisibility(View.INVISIBLE);
			
			startCallReceivingSettings();
		}
	};
	
	private final View.OnClickListener activateOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Analytics event
			AnalyticsManager.getInstance().record("Receiving_Calls_Disable_Popup_Activate", props);
			
			// Already shown
			Preferences.setNeedToShowCallReceivingTour(tourPrefs.edit(), false);
			
			progressBar.setVisibility(View.VISIBLE);
			activateButton.setVisibility(View.INVISIBLE);
			setupButton.setVisibility(View.INVISIBLE);
			skipButton.setVisibility(View.INVISIBLE);
			
			performActivateMobileContact();
		}
	};
	
	// endregion
	
	// region Intent
	
	public void startApp() {
		
		// This is normally the first unregister; the later call in onDestroy then lands in its
		// catch.
		try { unregisterReceiver(endpointUpdatedReceiver);} catch (Exception ignore) {ignore.printStackTrace();}
		
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("MainActivity.FROM_LOGIN", true);
		// CLEAR_TOP removes any activities above an existing MainActivity in the task instead of
		// stacking a new copy over them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
	}

	/**
	 * Only sets the flag; the polling loops notice it within about a second.
	 */
	public final BroadcastReceiver endpointUpdatedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {endpointUpdated = true;}
	};
	
	/**
	 * Polls every 1000 ms using the shared endpointCheckCount, which starts at 0. If no broadcast
	 * arrives, checks 0 through 9 reschedule, and at count 10 (about 10 s) it forces
	 * endpointUpdated and requests the contacts anyway.
	 */
	private void performActivateMobileContact() {
		
		if(endpointUpdated) {
			
			// Request voice contact list
			MobileAPI.getInstance().getVoiceContactsList(this::onVoiceContactsReceived, this::onVoiceContactsError, true);
		}
		else {
			
			if(endpointCheckCount == 10) {
				endpointUpdated = true;
				performActivateMobileContact();
			}
			else {
				++endpointCheckCount;
				
				// Wait 1 second and try again
				retryHandler.postDelayed(this::performActivateMobileContact, 1000);
			}
		}
	}
	
	/**
	 * Works like performActivateMobileContact but with a cap of 13 checks. startApp runs first and
	 * CallReceivingActivity is started right after, so the settings screen opens on top of
	 * MainActivity.
	 */
	private void startCallReceivingSettings() {
		
		if(endpointUpdated) {
			
			startApp();
			Intent intent = new Intent(getApplicationContext(), CallReceivingActivity.class);
			startActivity(intent);
			finish();
		}
		else {
			
			if(endpointCheckCount == 13) {
				endpointUpdated = true;
				startCallReceivingSettings();
			}
			else {
				
				++endpointCheckCount;
				
				// Wait 1 second and try again
				retryHandler.postDelayed(this::startCallReceivingSettings, 1000);
			}
		}
	}
	
	// endregion
	
	// region Responses
	
	private int endpointCheckCount = 0;
	
	private void onVoiceContactsReceived(VoiceContacts iResult) {
		
		List<VoiceContact> voiceContacts = iResult.getVoiceContacts();
		// Reversing and then taking the first match turns on the last type-5 contact in the
		// original order. For example, with types [5, 3, 5] the third contact is turned on. The
		// reversed order is what gets stored back and uploaded.
		Collections.reverse(voiceContacts);
		
		// Turn on the last contact of address type 5 in the original order
		for(VoiceContact item : voiceContacts) {
			
			if(item.getAddressType() == 5) {
				item.setOn(true);
				break;
			}
		}
		
		iResult.setVoiceContacts(voiceContacts);
		
		try {
			
			// Serializes the changed list and sends it; success and error both end in startApp.
			MobileAPI.getInstance().putVoiceContactsList(VoiceContactsParser.objectToJSON(iResult), this::onActivationSuccess, this::onActivationError, false);
		}
		catch (JSONException e) {e.printStackTrace();}
	}

	private void onActivationSuccess(String iResult) {
		startApp();
		finish();
	}

	private void onActivationError(VolleyError iError) {
		
		startApp();
		// The application context is used because the activity finishes straight after showing the
		// toast.
		Toast.makeText(getApplicationContext(), getString(R.string.TryAgainError), Toast.LENGTH_SHORT).show();
		finish();
	}

	private void onVoiceContactsError(VolleyError iError) {
		
		startApp();
		Toast.makeText(getApplicationContext(), getString(R.string.TryAgainError), Toast.LENGTH_SHORT).show();
		finish();
	}
	
	// endregion
}
