/*
 * Shows a one-time prompt for turning on call receiving, with three choices: skip, activate, or
 * open settings. Each choice records an analytics event and clears the tour preference. Activate
 * and setup first wait for an endpoint-updated broadcast, which sets a shared flag. They poll that
 * flag once a second and proceed anyway after a fixed number of tries. Activate then fetches the
 * voice contacts, switches one mobile contact on, and saves the list. Every path ends by starting
 * MainActivity and finishing this screen.
 */
package com.almenix.mightycall.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.network.api.MobileAPI;
import com.almenix.mightycall.R;
import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.settings.callreceiving.CallReceivingActivity;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.parsers.json.VoiceContactsParser;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.models.types.VoiceContact;
import com.almenix.mightycall.models.types.VoiceContacts;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ContactActivationTourActivity extends AppCompatActivity {

    /**
     * Stored under "Category" in props, and props goes with every analytics event recorded here.
     */
    private final String CATEGORY = "UI";
    private MightyCallApplication app;
    private Button activateButton;
    private Button skipButton;
    private Button setupButton;
    private Map<String,String> props;
    private SharedPreferences tourPrefs;
    private ProgressBar progressBar;
    /**
     * Gates both the activate and setup flows. The receiver sets it, or a flow forces it once its
     * retry cap is reached.
     */
    private Boolean endpointUpdated = false;
    /**
     * Counts one-second retries. Both flows share it, but all buttons are hidden after the first
     * tap, so only one flow ever increments it.
     */
    private int endpointCheckCount = 0;
    /**
     * Lets startApp and onDestroy unregister the receiver exactly once between them.
     */
    private boolean receiverRegistered = false;



    /**
     * Skip does not wait for the endpoint flag and goes straight to the main screen.
     */
    private View.OnClickListener skipOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            MixpanelManager.getInstance().record("Receiving_Calls_Disable_Popup_Skip", props);
            Preferences.setNeedToShowCallReceivingTour(tourPrefs.edit(), false);
            startApp();
            finish();
        }
    };

    /**
     * Hiding all three buttons stops a second tap from starting a parallel retry chain on the
     * shared counter.
     */
    private View.OnClickListener setupOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            MixpanelManager.getInstance().record("Receiving_Calls_Disable_Popup_Setup", props);
            Preferences.setNeedToShowCallReceivingTour(tourPrefs.edit(), false);
            progressBar.setVisibility(View.VISIBLE);
            activateButton.setVisibility(View.INVISIBLE);
            setupButton.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.INVISIBLE);
            startCallReceivingSettings();
        }
    };

    /**
     * Same hiding as setup, then the contact activation runs once the endpoint flag is set.
     */
    private View.OnClickListener activateOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            MixpanelManager.getInstance().record("Receiving_Calls_Disable_Popup_Activate", props);
            Preferences.setNeedToShowCallReceivingTour(tourPrefs.edit(), false);
            progressBar.setVisibility(View.VISIBLE);
            activateButton.setVisibility(View.INVISIBLE);
            setupButton.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.INVISIBLE);
            performActivateMobileContact();
        }
    };


    /**
     * Only flips the flag. A pending retry picks it up on its next one-second tick.
     */
    public BroadcastReceiver endpointUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            endpointUpdated = true;
        }
    };


    /**
     * props is filled before the first event is recorded, so that event carries the category too.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_activation_tour);

        app = (MightyCallApplication) getApplication();
        tourPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        props = new HashMap<>();
        props.put("Category", CATEGORY);
        MixpanelManager.getInstance().record("Receiving_Calls_Disable_Popup", props);


        setupUI();
        setupEvents();
    }

    private void setupUI() {

        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        // The pixel height is converted to dp by dividing by the density.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;

        // Converting the dp value back gives roughly the screen's pixel height again. For example,
        // 1920 px at density 3 gives 640 dp, which turns back into 1920 px, so the image gets 960
        // px.
        int imageDimensionPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, getResources().getDisplayMetrics());

        ImageView img = (ImageView) findViewById(R.id.tour_img);

        ViewGroup.LayoutParams params = img.getLayoutParams();

        // Resize our image
        params.height = imageDimensionPx / 2;

    }

    /**
     * The receiver is registered during creation, before any tap, so a broadcast that arrives
     * early still sets the flag.
     */
    private void setupEvents() {
        skipButton = (Button) findViewById(R.id.tour_skip_button);
        activateButton = (Button) findViewById(R.id.tour_activate_button);
        setupButton = (Button) findViewById(R.id.tour_setup_button);

        skipButton.setOnClickListener(skipOnClick);
        setupButton.setOnClickListener(setupOnClick);
        activateButton.setOnClickListener(activateOnClick);

        registerReceiver(endpointUpdatedReceiver,new IntentFilter("com.almenix.mightycall.intent.action.ENDPOINT_UPDATED"));
        receiverRegistered = true;
    }

    /**
     * Waits for the endpoint flag, then loads the contact list, updates it, and sends it back to
     * the server.
     */
    private void performActivateMobileContact() {
        if (endpointUpdated) {
            MobileAPI.getInstance().getVoiceContactsList(new Response.Listener<VoiceContacts>() {
                @Override
                public void onResponse(VoiceContacts voiceContacts) {
                    List<VoiceContact> contacts = voiceContacts.getVoiceContacts();
                    // After reversing, the loop with its break switches on only the last
                    // address-type-5 contact in the server's order.
                    Collections.reverse(contacts);
                    for (VoiceContact contact : contacts) {
                        // address type 5: the mobile contact to switch on
                        if (contact.getAddressType() == 5) {
                            contact.setOn(true);
                            break;
                        }
                    }
                    // The list goes back in its reversed order.
                    voiceContacts.setVoiceContacts(contacts);
                    try {
                        // Success and failure both go to the main screen and close this one.
                        // Failure also shows a generic error toast.
                        MobileAPI.getInstance().putVoiceContactsList(VoiceContactsParser.objectToJSON(voiceContacts), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                startApp();
                                finish();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                startApp();
                                Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // If the list cannot be fetched, nothing is changed on the server, and the user
                // still reaches the main screen.
                @Override
                public void onErrorResponse(VolleyError error) {
                    startApp();
                    Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }, true);

        } else {
            // The count rises from 0 to 10, one per second. At 10 the flag is forced true, so
            // activation proceeds after about ten seconds even without the broadcast.
            if (endpointCheckCount == 10) {
                endpointUpdated = true;
                performActivateMobileContact();
            } else {
                endpointCheckCount++;
                // The Handler is created on the main thread, so the retry runs there one second
                // later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performActivateMobileContact();
                    }
                }, 1000);

            }
        }
    }

    /**
     * Same polling as activation, but with a cap of 13 tries, about thirteen seconds. startApp
     * runs first, so CallReceivingActivity opens on top of MainActivity.
     */
    private void startCallReceivingSettings() {
        if (endpointUpdated) {
            startApp();
            startActivity(new Intent(getApplicationContext(), CallReceivingActivity.class));
            finish();
        } else {

            // When the counter reaches 13 the flag is forced true, and the recursive call takes
            // the proceed branch.
            if (endpointCheckCount == 13) {
                endpointUpdated = true;
                startCallReceivingSettings();
            } else {
                endpointCheckCount++;
                new Handler().postDelayed(() -> startCallReceivingSettings(), 1000);

            }
        }
    }

    /**
     * Starts the main screen with the FROM_LOGIN extra. FLAG_ACTIVITY_CLEAR_TOP removes activities
     * above an existing MainActivity instance instead of stacking a new copy on top of them.
     */
    public void startApp(){

        // Registered in setupEvents. Unregistered here or in onDestroy, whichever runs first,
        // since unregistering the same receiver twice throws IllegalArgumentException.
        if (receiverRegistered) {
            unregisterReceiver(endpointUpdatedReceiver);
            receiverRegistered = false;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("MainActivity.FROM_LOGIN", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Covers leaving the screen without pressing any button, so the receiver registered in
     * setupEvents is still released.
     */
    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(endpointUpdatedReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }
}
