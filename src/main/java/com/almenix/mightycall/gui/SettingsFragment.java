/*
 * Builds the app's settings screen from the preferences XML resource and wires each entry either
 * to a sub-settings activity, to an external terms page or to an in-place action.
 * onCreatePreferences loads the XML, caches the application singleton and then attaches listeners
 * and initial summaries through initializePreferences. onCreateView later captures the hosting
 * MainActivity, which the reconnect action reads when it is clicked. onResume re-reads the
 * push-notification and contact-sync state so that summaries reflect changes made in the
 * sub-screens. Most navigation clicks also record an analytics event tagged with the shared
 * CATEGORY and SCREEN values.
 */
package com.almenix.mightycall.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.MightyCallNotificationManager;
import com.almenix.mightycall.R;
import com.almenix.mightycall.configuration.ConfigurationManager;
import com.almenix.mightycall.gui.settings.DialingSettingsActivity;
import com.almenix.mightycall.gui.settings.PrivacyActivity;
import com.almenix.mightycall.gui.settings.ProfileActivity;
import com.almenix.mightycall.gui.settings.RingToneSettingsActivity;
import com.almenix.mightycall.gui.settings.SyncContactsActivity;
import com.almenix.mightycall.gui.settings.callreceiving.CallReceivingActivity;
import com.almenix.mightycall.gui.settings.pushnotifications.PushNotificationsActivity;
import com.almenix.mightycall.gui.settings.pushnotifications.PushNotificationsSettingsManager;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.managers.PermissionsManager;
import com.almenix.mightycall.managers.ProfileManager;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.util.MightyCallUtils;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Assigned in onCreatePreferences before initializePreferences runs; every method here that
     * reads it depends on that order.
     */
    private MightyCallApplication app;
    /**
     * Passed with SCREEN as the second and third arguments of every analytics record call in this
     * fragment.
     */
    private final String CATEGORY = "UI";

    private final String SCREEN = "Settings";

    /**
     * Set in onCreateView and read only by the reconnect click handler, which checks it for null
     * before using it.
     */
    private MainActivity mainActivity;
    /**
     * Found again in onResume so that summary refresh works on the current preference instance.
     */
    Preference notificationPref;

    // Sync contacts preference
    Preference syncContactsSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the preference list view; this override only adjusts the action
        // bar afterwards.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The cast assumes the fragment is hosted by MainActivity, and a null host skips the
        // elevation change.
        mainActivity = (MainActivity)getActivity();
        if ((mainActivity != null) && (mainActivity.getSupportActionBar() != null))
            mainActivity.getSupportActionBar().setElevation(2);

        return v;

    }

    /**
     * Rewrites only the ringtone summary from the application's current ringtone name, and does
     * nothing while the fragment is detached from an activity.
     */
    public void updateUserData() {
        if (getActivity() != null) {
            Preference ringTonePreference = findPreference("ringtone_preference");
            if (ringTonePreference != null) {
                ringTonePreference.setSummary(app.getRingtoneName());
            }
        }
    }

    private void initializePreferences() {
        final User user = app.getUser();

        // The profile and call-receiving entries get click handlers only when a user is loaded;
        // otherwise clicking them does nothing.
        Preference profilePreference = findPreference("profile_preference");
        if (user != null) {
            profilePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_slide_in_left,
                            R.anim.anim_slide_out_left);
                    MixpanelManager.getInstance().record("Profile", CATEGORY, SCREEN);
                    return true;
                }
            });
        }

        Preference callReceivingPreference = findPreference("profile_call_receiving");
        if (user != null) {
            callReceivingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), CallReceivingActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_slide_in_left,
                            R.anim.anim_slide_out_left);
                    MixpanelManager.getInstance().record("Receiving_Calls", CATEGORY, SCREEN);
                    return true;
                }
            });
        }
        //reconnect
        Preference reconnectGMSPref = findPreference("reconnect_gms");
        // Tints the whole reconnect title by spanning the color from index 0 to the string's
        // length, for example 0..9 for a nine-character title.
        String reconnectTitle =  getString(R.string.reconnect_title);
        int color = getResources().getColor(R.color.colorPrimaryDark);
        SpannableString spannableString = new SpannableString(reconnectTitle);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, reconnectTitle.length(), 0);
        if (reconnectGMSPref != null) {
            reconnectGMSPref.setTitle(spannableString);

            // Handler order: refresh the user, reconnect, make sure a notification manager exists,
            // recreate the push endpoint only if the reconnect succeeded, and then register for
            // remote notifications.
            reconnectGMSPref.setOnPreferenceClickListener(preference -> {
                if (mainActivity != null) {
                    // updateUser runs before reconnectUser so the reconnect acts on refreshed
                    // profile data.
                    ProfileManager.Companion.updateUser(mainActivity);
                    boolean success = ProfileManager.Companion.reconnectUser(true);

                    // Creates the activity's notification manager on first use, so
                    // reCreateEndpoint and the registration below have an instance to act on.
                    if (mainActivity.notificationManager == null) {
                        mainActivity.notificationManager = new MightyCallNotificationManager(mainActivity);
                    }
                    // reRegister AWS for push notification
                    if (success) {
                        mainActivity.notificationManager.reCreateEndpoint();
                    }

                    // Registration runs whether or not the reconnect succeeded; only endpoint
                    // recreation depends on success.
                    mainActivity.notificationManager.registerForRemoteNotifications();
                }

                // re-save the current AWS endpoint
                app.setAWSEndpoint(app.getAWSEndpoint());

                // The completion banner is shown even when mainActivity was null and no reconnect
                // took place.
                MightyCallUtils.showCrouton(getActivity(), getActivity().getString(R.string.reconnect_complete));
                MixpanelManager.getInstance().record("Reconnect", CATEGORY, SCREEN);
                return true;
            });
        }

        Preference dialingPreference = findPreference("dial_numberer_preference");
        if (dialingPreference != null) {
            dialingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), DialingSettingsActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_slide_in_left,
                            R.anim.anim_slide_out_left);
                    MixpanelManager.getInstance().record("Dialing_Settings", CATEGORY, SCREEN);
                    return true;
                }
            });
        }

        Preference ringTonePreference = findPreference("ringtone_preference");
        if (ringTonePreference != null) {
            // The summary is set once here and refreshed later through updateUserData.
            ringTonePreference.setSummary(app.getRingtoneName());
            ringTonePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), RingToneSettingsActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_slide_in_left,
                            R.anim.anim_slide_out_left);
                    MixpanelManager.getInstance().record("Ringtone", CATEGORY, SCREEN);
                    return true;
                }
            });
        }
        //Notification settings
        notificationPref = findPreference("notifications_preference");
        if (getActivity() != null) {
            PushNotificationsSettingsManager pushSettingsManager = new PushNotificationsSettingsManager(this.getActivity());
            // The summary shows the on or off state reported by the push settings manager, which
            // is built from the hosting activity.
            if (pushSettingsManager.getPushNotificationsStatus()) {
                notificationPref.setSummary(R.string.settings_push_notifications_state_on);
            } else {
                notificationPref.setSummary(R.string.settings_push_notifications_state_off);
            }
        }
        notificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), PushNotificationsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

                MixpanelManager.getInstance().record("Notifications", CATEGORY, SCREEN);
                return true;
            }
        });

        // Kept in a field because onResume rewrites its summary from the live sync and permission
        // state.
        syncContactsSettings = findPreference("sync_preference");
        if (syncContactsSettings != null) {
            // The not-shown status acts as the default until onResume computes the real one.
            syncContactsSettings.setSummary(getString(R.string.contacts_status_not_shown));

            syncContactsSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), SyncContactsActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    MixpanelManager.getInstance().record("MightyCall_Contacts", CATEGORY, SCREEN);
                    return true;
                }
            });
        }

        Preference privacyPreference = findPreference("privacy_policy_preference");
        if (privacyPreference != null) {
            // The privacy entry opens its activity without recording an analytics event, unlike
            // its neighbours.
            privacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), PrivacyActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_slide_in_left,
                            R.anim.anim_slide_out_left);
                    return true;
                }
            });
        }

        Preference termsPreference = findPreference("terms_of_service_preference");
        if (termsPreference != null) {
            termsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // An ACTION_VIEW intent with a web URI is handed to whichever installed app
                    // handles it, so no slide animation is applied.
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://www.vendor.example/terms/"));
                    startActivity(intent);
                    MixpanelManager.getInstance().record("Term_Of_Service", CATEGORY, SCREEN);
                    return true;
                }
            });
        }

        Preference versionPreference = findPreference("version_preference");
        try {
            // Reads this app's own package info with flags 0 to get the versionName shown in the
            // summary.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            // The resource string is a format pattern whose placeholder receives the version name.
            versionPreference.setSummary(String.format(getString(R.string.settings_version_summary), version));
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Hidden from the user, but the change listener still sends any value change into
        // changeStatusOfSendingEventsToTheMixpanel.
        Preference mixPanelPreference = findPreference("status_of_sending_events_to_the_mixpanel");
        mixPanelPreference.setVisible(false);
        mixPanelPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The cast assumes the preference stores a Boolean value, as a switch or checkbox
                // preference does.
                boolean isOn = (boolean) newValue;
                changeStatusOfSendingEventsToTheMixpanel(isOn);
                return true;
            }
        });

        Preference configTestMode = findPreference("config_test_mode_preference");
        // Hidden like the entry above it; a toggle passes the new flag directly to the
        // configuration manager's test mode.
        configTestMode.setVisible(false);
        configTestMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isOn = (boolean) newValue;
                ConfigurationManager.INSTANCE.setConfigTestMode(isOn);
                return true;
            }
        });
    }

    /**
     * Writes the flag through a new editor of the default shared preferences, passing true or
     * false to match the isOn argument.
     */
    private void changeStatusOfSendingEventsToTheMixpanel(boolean isOn) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (isOn) {
            Preferences.setStatusOfSendingEventsToTheMixpanel(mPrefs.edit(), true);
        } else {
            Preferences.setStatusOfSendingEventsToTheMixpanel(mPrefs.edit(), false);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must be loaded before initializePreferences, because every findPreference call
        // there resolves keys from it.
        addPreferencesFromResource(R.xml.preferences);
        app = MightyCallApplication.getInstance();
        initializePreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
       MightyCallUtils.hideKeyboard(getActivity());

        // Starts a user fetch with both arguments null each time the screen resumes.
        MightyCallHttpApiV2.getInstance().getUser(null, null);

        // Repeats the initial notification-summary logic so that a change made in the push
        // notifications screen shows after returning.
        notificationPref = findPreference("notifications_preference");
        if (getActivity() != null) {
            PushNotificationsSettingsManager pushSettingsManager = new PushNotificationsSettingsManager(this.getActivity());
            if (pushSettingsManager.getPushNotificationsStatus()) {
                notificationPref.setSummary(R.string.settings_push_notifications_state_on);
            } else {
                notificationPref.setSummary(R.string.settings_push_notifications_state_off);
            }
        }

        // Summary choice: an active sync shows the shown status; otherwise a missing contacts
        // permission shows access required, and a granted one shows not shown. For example, with
        // sync off and permission granted, the result is not shown.
        if (MightyCallApplication.getInstance().syncManager.isSyncActive()) {
            syncContactsSettings.setSummary(getString(R.string.contacts_status_shown));
        } else {
            if (!PermissionsManager.Companion.getPermissionStatus(getContext(), PermissionsManager.Permissions.CONTACTS)) {
                syncContactsSettings.setSummary(getString( R.string.contacts_status_access_required ));
            } else {
                syncContactsSettings.setSummary(getString(R.string.contacts_status_not_shown));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
