/*
 * Shows a one-off feature popup promoting contact history, but only when the launching intent
 * carries the PUSH_POPUP flag; without it the activity finishes at once. onCreate inflates the
 * layout, binds the views in setupUI and then fills in texts, image and button handlers in
 * setupPushPopup, so that order must hold. There are three exits: the action button goes through
 * finishPopup and selects the contacts fragment in Router, while the close button and a tap on the
 * background record a cancel event. Every exit passes CURRENT_POPUP to Preferences.setPopup and
 * closes with the same fade animation.
 */
package com.almenix.mightycall.gui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;

import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.routing.Router;

import java.util.HashMap;
import java.util.Map;

public class PopupActivity extends Activity {

    /**
     * Sent as the "Category" property with every analytics event recorded here.
     */
    private final String CATEGORY = "UI";

    private SharedPreferences popupPrefs;
    private Map<String, String> props;

    public static final String PUSH_POPUP =  "push_string";

    private TextView titleView;

    private TextView textView;

    private Button actionButton;

    private Button closeButton;

    private Button backgroundView;

    /**
     * Public and not final, so other code can change which key is passed to Preferences.setPopup
     * when this popup closes.
     */
    public static String CURRENT_POPUP = "contact_history";

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked to portrait everywhere except on API 26
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        popupPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // One property map is shared by the shown, open and cancel events; it is filled before
        // setupUI so the click listeners see it ready.
        props = new HashMap<>();
        props.put("Category", CATEGORY);

        // Turns on AppCompat vector support from resources before the layout and the popup image
        // are inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        boolean isPush = getIntent().getBooleanExtra(PUSH_POPUP, false);

        if (isPush) {
            setContentView(R.layout.popup_contacts);
            setupUI();
            setupPushPopup();
            MixpanelManager.getInstance().record("Contact_History_Popup", props);
        } else {
            finish();
        }
    }

    private void setupUI() {
        titleView = findViewById(R.id.textView_title);
        textView = findViewById(R.id.textView_text);
        actionButton = findViewById(R.id.button_action);
        closeButton = findViewById(R.id.button_close);
        imageView = findViewById(R.id.imageView);
        backgroundView = findViewById(R.id.button_background);
        // Tapping outside the card counts as a cancel, the same as the close button.
        backgroundView.setOnClickListener(view -> {
            MixpanelManager.getInstance().record("Contact_History_Popup_Cancel", props);
            Preferences.setPopup(popupPrefs.edit(), CURRENT_POPUP);
            finish();
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        });
    }

    private void setupPushPopup() {
        titleView.setText(getString(R.string.popup_feature_title));
        actionButton.setText(getString(R.string.popup_feature_action));
        closeButton.setText(getString(R.string.popup_feature_cancel));
        Drawable vectorDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_img_popup_contact_history);
        imageView.setImageDrawable(vectorDrawable);

        // Hiding both buttons and making the background unclickable first stops a second tap from
        // also recording a cancel while the popup is closing.
        actionButton.setOnClickListener(view -> {
            actionButton.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);

            backgroundView.setClickable(false);
            finishPopup();
        });

        closeButton.setOnClickListener(view -> {
            MixpanelManager.getInstance().record("Contact_History_Popup_Cancel", props);
            Preferences.setPopup(popupPrefs.edit(), CURRENT_POPUP);
            finish();
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        });
    }

    private void finishPopup() {
        MixpanelManager.getInstance().record("Contact_History_Popup_Open", props);
        Preferences.setPopup(popupPrefs.edit(), CURRENT_POPUP);
        // Selects the contacts fragment in Router before this activity finishes, so that fragment
        // is the one chosen once the popup is gone.
        Router.INSTANCE.setFragment(Router.MCFragments.CONTACTS);
        finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
}
