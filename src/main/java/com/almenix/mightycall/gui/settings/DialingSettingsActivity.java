/*
 * Shows the dialing preferences from R.xml.dialing and copies changes to the country-code and
 * city-code options into MightyCallApplication. It listens for SharedPreferences changes only
 * between onResume and onPause. It records Mixpanel events on page view, on toggling the
 * country-code option and on Up navigation. Each resume also asks the SIP manager, when there is
 * one, to log in.
 */
package com.almenix.mightycall.gui.settings;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.MixpanelManager;

public class DialingSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    private MightyCallApplication app;

    /**
     * Category and screen names sent with every Mixpanel event from this screen.
     */
    private final String CATEGORY = "UI";

    private final String SCREEN = "Settings_Dialing";

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The new value is read from the check box, not from the passed prefs, so both keys must
        // be CheckBoxPreference entries on this screen. A country-code change also records an
        // Add_Prefix event with On or Off, while a city-code change records nothing.
        if (key.equals("countryCodeAutocomplete")) {
            Preference connectionPref = findPreference(key);
            ((MightyCallApplication) getApplicationContext()).setAppendCountryCode(((CheckBoxPreference) connectionPref).isChecked());
            if (((CheckBoxPreference) connectionPref).isChecked()) {
                MixpanelManager.getInstance().record("Add_Prefix", CATEGORY, SCREEN, "Current_State", "On");
            } else {
                MixpanelManager.getInstance().record("Add_Prefix", CATEGORY, SCREEN, "Current_State", "Off");
            }
        } else if (key.equals("cityCodeAutocomplete")) {
            Preference connectionPref = findPreference(key);
            ((MightyCallApplication) getApplicationContext()).setAppendCityCode(((CheckBoxPreference) connectionPref).isChecked());
        }
    }

    @SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.dialing_settings_title);
        actionBar.setElevation(2f);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

		addPreferencesFromResource(R.xml.dialing);

		getListView().setBackgroundColor(Color.WHITE);

        // Picks the back indicator by API level: the tinted white arrow with the home icon shown
        // on API 18 to 20, and the tinted action-back icon with the home icon hidden on 21 and
        // later.
        if(Build.VERSION.SDK_INT > 17 && Build.VERSION.SDK_INT < 21) {
            Drawable icBack = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
            icBack.setColorFilter(getResources().getColor(R.color.mainBlueColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(icBack);
            actionBar.setDisplayShowHomeEnabled(true);
        } else if(Build.VERSION.SDK_INT >= 21) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            Drawable icBack = getResources().getDrawable(R.drawable.ic_i_24dp_action_back);
            icBack.setColorFilter(getResources().getColor(R.color.mainBlueColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(icBack);
        }

        // On API 18 to 20 only, the home view gets 40 pixels of right padding.
        if(Build.VERSION.SDK_INT > 17 && Build.VERSION.SDK_INT < 21) {
            ImageView home = (ImageView) findViewById(android.R.id.home);
            home.setPadding(0,0,40,0);
        }

        app = (MightyCallApplication) getApplication();
        // The Page_View event carries the country-code option's current state as On or Off.
        Boolean appendCountryCode = app.getAppendCountryCode();

        if(appendCountryCode) {
            MixpanelManager.getInstance().record("Page_View", CATEGORY, SCREEN, "Current_State", "On");
        } else {
            MixpanelManager.getInstance().record("Page_View", CATEGORY, SCREEN, "Current_State", "Off");
        }
	}

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so preference changes are handled only while the
        // screen is in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        MightyCallApplication application = (MightyCallApplication) getApplication();
        Tracker tracker = application.getTracker();
        tracker.setScreenName("Dial Settings screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Login is requested only if the application already has a SIP manager.
        if (application.getSIPManager() != null) {
            application.getSIPManager().requestLogin();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // The Back event is recorded only for the Up button. The hardware Back key goes straight
        // to onBackPressed and records nothing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            // Mixpanel tracking
            MixpanelManager.getInstance().record("Back", CATEGORY, SCREEN);

            return true;
        }
        return false;
    }
}
