/*
 * Shows call settings as a preference screen with one check box per business number of the current
 * user and three outgoing-call options. onPostCreate builds the business-number boxes and checks
 * every box from values stored in MightyCallApplication. One shared click listener then leaves
 * only the tapped box checked in its group and writes the choice back through the application.
 * Each tap on these controls sends an analytics event, and each resume sends a screen view.
 */
package com.almenix.mightycall.gui.settings;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.util.MightyCallUtils;

public class CallSettingsActivity extends PreferenceActivity {

    public static final boolean DEBUG = false;

    private User mUser;
    private Menu mMenu;

    /**
     * Serves both groups and tells them apart by key prefix; it returns true when it handled the
     * click and false for any other key.
     */
    private Preference.OnPreferenceClickListener mClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Tracker globalTracker = ((MightyCallApplication) getApplication()).getTracker();
            if (preference.getKey().startsWith("bnumber_")) {
                globalTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("profile_control_pressed")
                        .setLabel("change_primary_bn").build());

                // By the time this runs the click has already toggled the box. An unchecked state
                // therefore means the selected number was tapped again, and re-checking it stops
                // the selection from being cleared.
                CheckBoxPreference currentPreference = (CheckBoxPreference) preference;
                if (!currentPreference.isChecked()) {
                    currentPreference.setChecked(true);
                    return true;
                }

                // Unchecks every other generated box. Keys bnumber_0 to bnumber_(n-1) match the
                // indices assigned in onPostCreate, and any key with no box is skipped.
                for (int i = 0; i < mUser.getBNumbers().size(); i++) {
                    CheckBoxPreference checkBox = (CheckBoxPreference) findPreference("bnumber_" + i);
                    if (checkBox == null) {
                        continue;
                    }

                    if (!currentPreference.getKey().equalsIgnoreCase("bnumber_" + i)) {
                        checkBox.setChecked(false);
                    }
                }

                // The box title holds the number as formatPhoneNumber displayed it, so it goes
                // through stripPhoneNumber before it is stored as the user's business number.
                String preferenceValue = MightyCallUtils.stripPhoneNumber(currentPreference.getTitle().toString());
                ((MightyCallApplication) getApplication()).storeUserBusinessNumber(preferenceValue);
                return true;
            } else if (preference.getKey().startsWith("dialvia")) {
                globalTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("profile_control_pressed")
                        .setLabel("change_outgoing_call_option").build());

                CheckBoxPreference currentPreference = (CheckBoxPreference) preference;
                // Same rule as for business numbers: tapping the option that is already selected
                // re-checks it instead of leaving no option.
                if (!currentPreference.isChecked()) {
                    currentPreference.setChecked(true);
                    return true;
                }

                CheckBoxPreference dialViaBusinessNumber = (CheckBoxPreference) findPreference("dialviabnumber");
                CheckBoxPreference dialViaPhone = (CheckBoxPreference) findPreference("dialviaphone");
                CheckBoxPreference dialViaSoftPhone = (CheckBoxPreference) findPreference("dialviasoftphone");

                // Each of the three boxes is unchecked if it exists and is not the tapped one;
                // otherwise its code is stored. Example: tapping dialviaphone unchecks the other
                // two boxes and stores "1". A box that is not found also takes the store branch,
                // so its code is written and may be replaced by a later branch.
                if (dialViaBusinessNumber != null && !currentPreference.getKey().equalsIgnoreCase("dialviabnumber")) {
                    dialViaBusinessNumber.setChecked(false);
                } else {
                    ((MightyCallApplication) getApplication()).storeUserDialOption("0");
                }

                if (dialViaPhone != null && !currentPreference.getKey().equalsIgnoreCase("dialviaphone")) {
                    dialViaPhone.setChecked(false);
                } else {
                    ((MightyCallApplication) getApplication()).storeUserDialOption("1");
                }

                if (dialViaSoftPhone != null && !currentPreference.getKey().equalsIgnoreCase("dialviasoftphone")) {
                    dialViaSoftPhone.setChecked(false);
                } else {
                    ((MightyCallApplication) getApplication()).storeUserDialOption("2");
                }
                return true;
            }

            return false;
        }
    };

    /**
     * Determines whether the simplified settings UI should be
     * shown. This is true on pre-Honeycomb devices and on devices
     * without an extra-large screen.
     */
    private static boolean isSimplePreferences(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || !isXLargeTablet(context);
    }

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // Masks the size bits out of screenLayout and compares them with the xlarge size constant.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The action bar is used directly, so the activity's theme must provide one.
        final ActionBar actionBar = getActionBar();

        actionBar.setTitle(R.string.call_settings_title);
        // Elevation is set only on API 21 and later, where ActionBar.setElevation exists.
        if (Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(2f);
        }
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        getListView().setBackgroundColor(Color.WHITE);

        // API 18 to 20 get the white back arrow tinted main blue, with the home icon shown. API 21
        // and later use the action-back icon with the same tint and hide the home icon. Earlier
        // versions keep the default indicator.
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
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // Wraps the application's user data in a new User. Its business numbers decide both the
        // boxes generated below and the loop bound in the click listener.
        mUser = new User(((MightyCallApplication) getApplication()).getUser_2());

        addPreferencesFromResource(R.xml.call_settings);

        // Clears any entries the XML put in this category, so it holds only the boxes generated
        // below.
        PreferenceCategory bnumbers = (PreferenceCategory) findPreference("bnumbes");
        bnumbers.removeAll();

        int numberIndex = 0;
        String bNumber = ((MightyCallApplication) getApplication()).getUserBusinessNumber();
        for (String number : mUser.getBNumbers()) {
            CheckBoxPreference bNumPref = new CheckBoxPreference(this);
            bNumPref.setKey("bnumber_" + numberIndex);
            // These boxes are not persisted. Each one's checked state comes only from comparing
            // its number with the stored business number, so no box is checked when nothing
            // matches.
            bNumPref.setPersistent(false);
            bNumPref.setChecked(number.equals(bNumber));
            bNumPref.setTitle(MightyCallUtils.formatPhoneNumber(number));
            bnumbers.addPreference(bNumPref);

            bNumPref.setOnPreferenceClickListener(mClickListener);
            numberIndex++;
        }

        // All three are cast and used without null checks, so call_settings.xml must declare these
        // keys as check boxes.
        CheckBoxPreference dialViaBusinessNumber = (CheckBoxPreference) findPreference("dialviabnumber");
        CheckBoxPreference dialViaPhone = (CheckBoxPreference) findPreference("dialviaphone");
        CheckBoxPreference dialViaSoftPhone = (CheckBoxPreference) findPreference("dialviasoftphone");

        dialViaBusinessNumber.setOnPreferenceClickListener(mClickListener);
        dialViaPhone.setOnPreferenceClickListener(mClickListener);
        dialViaSoftPhone.setOnPreferenceClickListener(mClickListener);

        // "0" selects the business number and "1" the phone. Any other stored value selects the
        // soft phone.
        String dialingOption = ((MightyCallApplication) getApplication()).getUserDialingOption();
        if (dialingOption.equalsIgnoreCase("0")) {
            dialViaBusinessNumber.setChecked(true);
            dialViaPhone.setChecked(false);
            dialViaSoftPhone.setChecked(false);
        } else if (dialingOption.equalsIgnoreCase("1")) {
            dialViaBusinessNumber.setChecked(false);
            dialViaPhone.setChecked(true);
            dialViaSoftPhone.setChecked(false);
        } else {
            dialViaBusinessNumber.setChecked(false);
            dialViaPhone.setChecked(false);
            dialViaSoftPhone.setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a screen view is counted each time and not
        // only on creation.
        Tracker tracker = ((MightyCallApplication) getApplication()).getTracker();
        tracker.setScreenName("Call Settings Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private ProgressDialog mProgressDialog;

    /**
     * The dialog is created on first use only. Later calls show the same dialog, and the message
     * passed then is not applied.
     */
    private ProgressDialog showProgressDialog(String message) {
        if (mProgressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);

            mProgressDialog = dialog;
        }

        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * An IllegalArgumentException thrown by dismiss is caught and ignored here.
     */
    private void dismissProgressDialog() {
        try {
            mProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Closes with the right-slide animation pair instead of the default transition.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // The Up button behaves like Back and gets the same slide-out animation. Every other item
        // is reported as not handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    /**
     * Hides the save item of the shared profile_menu. It does nothing until onCreateOptionsMenu
     * has stored the menu.
     */
    private void updateSaveButton() {
        if (mMenu != null) {
            MenuItem saveButton = mMenu.findItem(R.id.profile_save);
            saveButton.setVisible(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.profile_menu, menu);

        // Kept so updateSaveButton can reach the menu items.
        mMenu = menu;
        updateSaveButton();

        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onIsMultiPane() {
        // isSimplePreferences is true whenever the screen is not xlarge, so this is true only for
        // an xlarge screen on Honeycomb or later.
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }
}
