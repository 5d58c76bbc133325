/*
 * Settings screen that turns contact sync on and off by creating or removing a sync account
 * through ContactsSyncManager. changeViewsVisibility picks the panels from the contacts permission
 * state. With permission, the switch block, a dismissible info banner and a limits panel are
 * shown; the limits panel appears only on a limited plan with an account present. Without
 * permission, a panel with its own request button is shown instead. onCreate must find the views
 * in setupViews before setupEvents attaches listeners. onResume re-runs the panel logic and
 * re-derives the switch from account presence. Page views, toggles and dialog taps are recorded
 * through MixpanelManager.
 */
package com.almenix.mightycall.gui.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.ContactsManager;
import com.almenix.mightycall.managers.ContactsSyncManager;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.managers.PermissionsManager;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.util.MightyCallUtils;

public class SyncContactsActivity extends AppCompatActivity {

    /**
     * Its isUnlimited and isLimitExceeded decide whether the limits panel shows and which wording
     * it uses.
     */
    private ContactsManager contactsManager;

    private ConstraintLayout showContactsBlockLayout;
    private ConstraintLayout syncInfoBlockLayout;
    private ConstraintLayout limitsBlockLayout;
    private ConstraintLayout noAccessPermissionsBlockLayout;
    private ScrollView infoScrollView;
    private TextView limitsInfoBlockTitleTextView;
    private TextView limitsInfoBlockMessageTextView;
    private TextView limitsInfoBlockMessageTextView2;
    private TextView syncDescriptionTextView;
    private TextView syncDescriptionTextView2;
    private Switch showContactsSwitch;
    private Button infoBlockButton;
    private Button noAccessPermissionsButton;
    private ImageButton dividingLine2;
    private ImageButton dividingLine3;
    /**
     * Read from preferences in setupViews and set when the banner is dismissed. Once the info
     * banner has been dismissed, it stays hidden on later visits.
     */
    boolean showInfoBlockAlready;
    private SharedPreferences syncPrefs;
    private ContactsSyncManager syncManager;
    private MightyCallApplication app;

    /**
     * Every event from this screen is recorded with CATEGORY; most also carry SCREEN, while the
     * limit dialog events use their own screen name.
     */
    private MixpanelManager mixpanel = MixpanelManager.getInstance();
    private final String CATEGORY = "UI";
    private final String SCREEN = "Settings_Contacts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_contacts);

        // These must be set before setupViews, because changeViewsVisibility and the account check
        // there already use them.
        app = MightyCallApplication.getInstance();
        syncManager = app.syncManager;
        syncPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        contactsManager = app.contactsManager;

        // setupViews runs before setupEvents, so setting the switch for an existing account does
        // not fire the listener and create an account. getCurrentState then reads the already
        // initialised switch.
        setupViews();
        setupEvents();
        mixpanel.record(
                "Page_View", CATEGORY, SCREEN, "Current_State", getCurrentState()
        );
    }

    private void setupViews() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MightyCallUtils.setupActionBar(this, actionBar, getString(R.string.sync_settings_activity_action_bar_title));
            actionBar.setElevation(2);
        }

        showContactsBlockLayout = findViewById(R.id.show_contacts_block);
        syncInfoBlockLayout = findViewById(R.id.sync_info_block);
        limitsBlockLayout = findViewById(R.id.sync_limits_block);
        noAccessPermissionsBlockLayout = findViewById(R.id.no_access_permissions_block);
        infoScrollView = findViewById(R.id.info_ScrollView);
        // Read before changeViewsVisibility below, which hides the banner when this is true.
        showInfoBlockAlready = Preferences.getDidShowSyncInfoBlock(syncPrefs);

        syncDescriptionTextView = findViewById(R.id.sync_description_textView);
        syncDescriptionTextView2 = findViewById(R.id.sync_description_textView2);
        // Starts with the "off" wording; it is replaced just below when an account already exists.
        syncDescriptionTextView.setText(getString(R.string.sync_settings_activity_turned_off_description));
        syncDescriptionTextView2.setVisibility(View.INVISIBLE);

        limitsInfoBlockTitleTextView = findViewById(R.id.limits_info_block_title_textView);
        limitsInfoBlockMessageTextView = findViewById(R.id.limits_info_block_message_textView);
        limitsInfoBlockMessageTextView2 = findViewById(R.id.limits_info_block_message2_textView);

        showContactsSwitch = findViewById(R.id.show_contacts_switch);
        infoBlockButton = findViewById(R.id.info_block_button);
        noAccessPermissionsButton = findViewById(R.id.no_access_permissions_Btn);
        dividingLine2 = findViewById(R.id.dividingLine2);
        dividingLine3 = findViewById(R.id.dividingLine3);

        changeViewsVisibility();
        // The panels are refreshed from the new permission state by changeViewsVisibility in
        // onResume.
        noAccessPermissionsButton.setOnClickListener((v) -> {
            PermissionsManager.Companion.requestPermission(
                    this,
                    PermissionsManager.Permissions.CONTACTS,
                    PermissionsManager.Request.CONTACTS_REQUEST
            );
            mixpanel.record(
                    "Allow_Access", CATEGORY, SCREEN
            );
        });


        // This runs before the change listener exists, so checking the switch here only mirrors
        // state and creates nothing.
        if (syncManager.isAccountAvailable()) {
            showContactsSwitch.setChecked(true);
            syncDescriptionTextView.setText(getString(R.string.sync_settings_activity_turned_on_description));
            syncDescriptionTextView2.setText(getString(R.string.sync_settings_activity_turned_on_description2));
            syncDescriptionTextView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With the contacts permission, it shows the scroll view and switch block and hides the
     * no-access panel. The limits panel is first hidden, then shown only for a limited plan with
     * an account. The banner shows unless already dismissed. Without the permission, the switch
     * block and scroll view are hidden and the no-access panel is shown.
     */
    private void changeViewsVisibility() {
        if (PermissionsManager.Companion.getPermissionStatus(this, PermissionsManager.Permissions.CONTACTS)) {

            infoScrollView.setVisibility(View.VISIBLE);
            showContactsBlockLayout.setVisibility(View.VISIBLE);
            dividingLine2.setVisibility(View.VISIBLE);

            // Hidden first so a panel shown on an earlier pass disappears once the plan is
            // unlimited or the account is gone.
            limitsBlockLayout.setVisibility(View.GONE);
            dividingLine3.setVisibility(View.GONE);

            if (!contactsManager.isUnlimited() && syncManager.isAccountAvailable()) {
                limitsBlockLayout.setVisibility(View.VISIBLE);
                dividingLine3.setVisibility(View.VISIBLE);
                setTextOfLimitsInfoBlockTextViews();
            }

            syncInfoBlockLayout.setVisibility(View.VISIBLE);
            if (showInfoBlockAlready) {
                syncInfoBlockLayout.setVisibility(View.GONE);
            }

            noAccessPermissionsBlockLayout.setVisibility(View.GONE);

        } else {
            showContactsBlockLayout.setVisibility(View.GONE);
            infoScrollView.setVisibility(View.GONE);
            noAccessPermissionsBlockLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupEvents() {

        // Fires on user toggles and on any setChecked that changes the value. That includes the
        // setChecked(false) calls inside this listener, which re-enter it through the off branch.
        showContactsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (PermissionsManager.Companion.getPermissionStatus(this, PermissionsManager.Permissions.CONTACTS)) {
                    // If createAccount fails but an account already exists, the switch stays on.
                    // If it fails with no account, the switch is turned back off.
                    if (syncManager.createAccount()) {
                        // An unlimited plan gets a toast. A limited plan gets one of two dialogs,
                        // depending on whether the limit is already exceeded, and the limits panel
                        // is shown.
                        if (app.contactsManager.isUnlimited()) {
                            Toast.makeText(this, getString(R.string.account_created_message), Toast.LENGTH_SHORT).show();
                        } else {
                            if (app.contactsManager.isLimitExceeded()) {
                                MightyCallUtils.showDialog(
                                        this,
                                        getString(R.string.contacts_limit_downshift_dialogue_title),
                                        getString(R.string.contacts_limit_downshift_dialogue_message),
                                        getString(R.string.contacts_limit_downshift_dialogue_positive_button),
                                        null,
                                        (dialog, which) -> {
                                            mixpanel.record("Set_Up_Sync_Contacts_Excess_Limit_Popup_OK", CATEGORY, "Limit Dialog");
                                            dialog.dismiss();
                                        },
                                        false
                                );
                                mixpanel.record("Set_Up_Sync_Contacts_Excess_Limit_Popup", CATEGORY, "Limit Dialog");
                            } else {
                                MightyCallUtils.showDialog(
                                        this,
                                        getString(R.string.contacts_limit_dialogue_title),
                                        getString(R.string.contacts_limit_dialogue_message),
                                        getString(R.string.contacts_limit_dialogue_positive_button),
                                        null,
                                        (dialog, which) -> {
                                            mixpanel.record("Set_Up_Sync_Contacts_Limit_Popup_OK", CATEGORY, "Limit Dialog");
                                            dialog.dismiss();
                                        },
                                        false
                                );
                                mixpanel.record("Set_Up_Sync_Contacts_Limit_Popup", CATEGORY, "Limit Dialog");
                            }

                            limitsBlockLayout.setVisibility(View.VISIBLE);
                            dividingLine3.setVisibility(View.VISIBLE);
                            setTextOfLimitsInfoBlockTextViews();
                        }
                        syncDescriptionTextView.setText(getString(R.string.sync_settings_activity_turned_on_description));
                        syncDescriptionTextView2.setText(getString(R.string.sync_settings_activity_turned_on_description2));
                        syncDescriptionTextView2.setVisibility(View.VISIBLE);

                        mixpanel.record("Sync_Contacts", CATEGORY, SCREEN, "Current_State", "On");
                    } else if (!syncManager.isAccountAvailable()) {
                        buttonView.setChecked(false);
                    }
                } else {
                    // Without permission the switch is turned off. A request is made only when the
                    // no-access panel is not already on screen, since that panel offers its own
                    // request button.
                    buttonView.setChecked(false);

                    if (noAccessPermissionsBlockLayout.getVisibility() != View.VISIBLE) {
                        PermissionsManager.Companion.requestPermission(
                                this,
                                PermissionsManager.Permissions.CONTACTS,
                                PermissionsManager.Request.CONTACTS_REQUEST
                        );
                    }
                }
            } else {
                // Removes the account, clears the saved one, and restores the "off" texts with the
                // limits panel hidden.
                syncManager.removeAccount();
                syncManager.saveUserAccount(null);

                syncDescriptionTextView.setText(getString(R.string.sync_settings_activity_turned_off_description));
                syncDescriptionTextView2.setVisibility(View.INVISIBLE);
                limitsBlockLayout.setVisibility(View.GONE);
                dividingLine3.setVisibility(View.GONE);

                mixpanel.record("Sync_Contacts", CATEGORY, SCREEN, "Current_State", "Off");
            }

            // After any change the switch is locked, and the progress bar shown, for 3000 ms. For
            // example, a toggle at 0 s is usable again at 3 s.
            buttonView.setEnabled(false);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> {
                buttonView.setEnabled(true);
                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            }, 3000);
        });

        infoBlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissal is saved before the animation starts, so the banner stays hidden
                // on later visits even if the screen closes mid-animation.
                Preferences.setDidShowSyncInfoBlock(syncPrefs.edit(), true);
                showInfoBlockAlready = true;
                // Tilts the banner, slides it down by its own height and fades it over 500 ms,
                // then removes it from layout at the end.
                syncInfoBlockLayout.animate().rotationX(20f)
                        .translationY(syncInfoBlockLayout.getHeight())
                        .alpha(0f)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                syncInfoBlockLayout.setVisibility(View.GONE);
                            }
                        });

                mixpanel.record("Banner_OK", CATEGORY, SCREEN);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-run on every resume, e.g. after the user grants contacts permission in the system
        // dialog or system settings.
        changeViewsVisibility();
        // setChecked reaches the listener only when the value changes. An account removed
        // elsewhere while the switch is on therefore runs the off branch and the 3-second lock.
        if (syncManager.isAccountAvailable()) {
            showContactsSwitch.setChecked(true);
        } else {
            showContactsSwitch.setChecked(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Exceeded limit: the downshift title and text go in the second message view, and the first is
     * hidden. Otherwise both message views are filled and the first is shown again.
     */
    private void setTextOfLimitsInfoBlockTextViews() {
        if (contactsManager.isLimitExceeded()) {
            limitsInfoBlockTitleTextView.setText(R.string.limit_info_block_downshift_title);
            limitsInfoBlockMessageTextView2.setText(R.string.limit_info_block_downshift_text1);
            limitsInfoBlockMessageTextView.setVisibility(View.GONE);
        } else {
            limitsInfoBlockTitleTextView.setText(R.string.limit_info_block_title);
            limitsInfoBlockMessageTextView.setText(R.string.limit_info_block_text1);
            limitsInfoBlockMessageTextView2.setText(R.string.limit_info_block_text2);
            limitsInfoBlockMessageTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives "On" when the switch is checked. Otherwise it gives "Off" with the contacts permission
     * and "Access_Required" without it.
     */
    private String getCurrentState() {
        String state;
        if (showContactsSwitch.isChecked()) {
            state = "On";
        } else {
            if (PermissionsManager.Companion.getPermissionStatus(this, PermissionsManager.Permissions.CONTACTS)) {
                state = "Off";
            } else {
                state = "Access_Required";
            }
        }
        return state;
    }
}
