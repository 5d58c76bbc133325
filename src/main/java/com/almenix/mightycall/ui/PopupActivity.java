/*
 * Shows a one-off popup whose title, buttons and icon come from resources, but only when started
 * with the PUSH_POPUP extra set to true; otherwise it closes at once. onCreate inflates the
 * layout, binds views in setupUI, then fills text, icon and button actions in setupPushPopup, in
 * that order. Every exit path records an analytics event with the shared props map, stores
 * CURRENT_POPUP through Preferences.setPopup, finishes, and plays a slide-up transition; only the
 * accept path also points the Router at the contacts fragment.
 */
package com.almenix.mightycall.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.preference.PreferenceManager;

import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.routing.Router;

import java.util.HashMap;
import java.util.Map;

public class PopupActivity extends Activity {

    private final String CATEGORY = "UI";
    public final static String CURRENT_POPUP = "contact_history";
    public final static String PUSH_POPUP = "push_string";

    private Map<String, String> props;
    private SharedPreferences popupPrefs;
    private TextView titleView;
    private TextView textView;
    private Button actionButton;
    private Button closeButton;
    private Button backgroundView;
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is requested on every API level except Build.VERSION_CODES.O (API 26), where
        // the requested orientation is left as declared.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        popupPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The map is built once per launch and reused by every analytics call, so each recorded
        // event carries Category set to UI.
        props = new HashMap<>();
        props.put("Category", CATEGORY);

        // Without a true PUSH_POPUP extra the activity finishes before setContentView, so no views
        // are bound and none of the click handlers can run.
        if (getIntent().getBooleanExtra(PUSH_POPUP, false)) {
            setContentView(R.layout.popup_layout);
            // setupUI must come before setupPushPopup, because setupPushPopup dereferences the
            // view fields that setupUI assigns.
            setupUI();
            setupPushPopup();
            AnalyticsManager.getInstance().record("Contact_History_Popup", props);
        } else
            finish();
    }

    private void setupPushPopup() {
        titleView.setText(getString(R.string.received_calls_message_contacts_ck));
        actionButton.setText(getString(R.string.change_settings));
        closeButton.setText(getString(R.string.no_thanks));
        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_call_blue);
        imageView.setImageDrawable(drawable);
        actionButton.setOnClickListener(this::runPushAction);
        closeButton.setOnClickListener(this::cancelPushPopup);
    }

    private void setupUI() {
        titleView = findViewById(R.id.title);
        textView = findViewById(R.id.text);
        actionButton = findViewById(R.id.ok);
        closeButton = findViewById(R.id.cancel);
        imageView = findViewById(R.id.icon);
        backgroundView = findViewById(R.id.bg);
        // Tapping the background view dismisses the popup the same way the close button does,
        // recording the same cancel event.
        backgroundView.setOnClickListener(this::cancelPopup);
    }

    // Entry points used by the click listener classes
    public static void onCloseClicked(PopupActivity activity, View view) {
        activity.cancelPushPopup(view);
    }

    public static void onBackgroundClicked(PopupActivity activity, View view) {
        activity.cancelPopup(view);
    }

    public static void onActionClicked(PopupActivity activity, View view) {
        activity.runPushAction(view);
    }

    private void runPushAction(View v) {
        // Making both buttons invisible and the background unclickable stops further taps from
        // starting a second cancel or accept flow while the activity finishes.
        actionButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        backgroundView.setClickable(false);
        finishPopup();
    }

    private void cancelPushPopup(View v) {
        AnalyticsManager.getInstance().record("Contact_History_Popup_Cancel", props);
        // The key is stored whether the user dismisses or accepts, so every exit path takes the
        // same preference step before finishing.
        Preferences.setPopup(popupPrefs.edit(), CURRENT_POPUP);
        finish();
        // overridePendingTransition is called right after finish so that the slide animation
        // applies to this exit.
        overridePendingTransition(R.anim.slide_up_out, R.anim.slide_up_in);
    }

    private void cancelPopup(View v) {
        AnalyticsManager.getInstance().record("Contact_History_Popup_Cancel", props);
        Preferences.setPopup(popupPrefs.edit(), CURRENT_POPUP);
        finish();
        overridePendingTransition(R.anim.slide_up_out, R.anim.slide_up_in);
    }

    private void finishPopup() {
        AnalyticsManager.getInstance().record("Contact_History_Popup_Open", props);
        Preferences.setPopup(popupPrefs.edit(), CURRENT_POPUP);
        // Only the accept path sets the Router fragment; the dismiss paths leave it as it was.
        Router.INSTANCE.setFragment(Router.MCFragments.CONTACTS);
        finish();
        overridePendingTransition(R.anim.slide_up_out, R.anim.slide_up_in);
    }

}
