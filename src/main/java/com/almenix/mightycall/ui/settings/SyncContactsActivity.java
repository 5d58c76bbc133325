/*
 * Settings screen where the user turns contact syncing on or off, grants contacts permission and
 * sees warnings about contact limits. onCreate takes the sync and contacts managers from the
 * application, then setupViews binds the views and sets their visibility, and setupEvents attaches
 * the listeners. setupEvents must follow setupViews because it uses the views bound there.
 * onResume re-checks permission and sets the switch from whether a sync account exists. Toggling
 * the switch creates or removes that account, may show a limit dialog, and locks the switch behind
 * a progress bar for three seconds.
 */
package com.almenix.mightycall.ui.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.configuration.PolicyManager;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.managers.ContactsManager;
import com.almenix.mightycall.managers.ContactsSyncManager;
import com.almenix.mightycall.managers.PermissionsManager;
import com.almenix.mightycall.notifications.NotificationInternalHelper;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.ui.dialogues.DialogHelper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class SyncContactsActivity extends AppCompatActivity {
  /**
   * Shared analytics recorder; most events here are tagged with CATEGORY and SCREEN, and the
   * limit-dialog events use "Limit Dialog" instead.
   */
  private final AnalyticsManager mixpanel = AnalyticsManager.getInstance();

  private final String CATEGORY = "UI";
  private final String SCREEN = "Settings_Contacts";

  private MightyCallApplication app;
  private ConstraintLayout showContactsBlockLayout;
  private Switch showContactsSwitch;
  private ScrollView infoScrollView;
  private ConstraintLayout noAccessPermissionsBlockLayout;
  private Button noAccessPermissionsButton;
  private Button infoBlockButton;
  private SharedPreferences syncPrefs;
  private ConstraintLayout syncInfoBlockLayout;
  private ConstraintLayout limitsBlockLayout;
  private TextView limitsInfoBlockTitleTextView;
  private TextView limitsInfoBlockMessageTextView, limitsInfoBlockMessageTextView2;
  private ContactsSyncManager syncManager;
  private ContactsManager contactsManager;
  /**
   * In-memory copy of the "info block dismissed" preference, so changeViewsVisibility can hide the
   * block without reading preferences again.
   */
  boolean showInfoBlockAlready;
  private TextView syncDescriptionTextView, syncDescriptionTextView2;
  private ImageButton dividingLine2, dividingLine3;

  /**
   * The managers and preferences must be assigned before setupViews, because it reads syncPrefs
   * and changeViewsVisibility uses both managers. Page_View is recorded last so the state it
   * reports reflects the switch that setupViews may have checked.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sync_contacts);

    app = MightyCallApplication.getInstance();

    syncManager = app.syncManager;
    syncPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    contactsManager = app.contactsManager;

    setupViews();

    setupEvents();

    mixpanel.record("Page_View", CATEGORY, SCREEN,
            "Current_State", getCurrentState());
  }

  /**
   * Shows either the sync controls or the "no access" block, depending on contacts permission. The
   * limits block appears only when a contacts manager exists, contacts are not unlimited and a
   * sync account exists.
   */
  private void changeViewsVisibility(){
    if (PermissionsManager.Companion.getPermissionStatus(this, PermissionsManager.Permissions.CONTACTS)) {
      infoScrollView.setVisibility(View.VISIBLE);
      showContactsBlockLayout.setVisibility(View.VISIBLE);
      dividingLine2.setVisibility(View.VISIBLE);

      // Hidden first so that a later call, such as from onResume, hides a limits block that an
      // earlier pass or a toggle left visible.
      limitsBlockLayout.setVisibility(View.GONE);
      dividingLine3.setVisibility(View.GONE);

      if (contactsManager != null && !contactsManager.isUnlimited() && syncManager.isAccountAvailable()){
        limitsBlockLayout.setVisibility(View.VISIBLE);
        dividingLine3.setVisibility(View.VISIBLE);
        setTextOfLimitsInfoBlockTextViews();
      }

      // The info block stays hidden once dismissed. The flag is read from preferences in
      // setupViews and set when the block is dismissed.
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

  /**
   * The switch state wins over permission. For example, unchecked with permission granted gives
   * "Off", and unchecked without permission gives "Access_Required".
   */
  private String getCurrentState() {
    return showContactsSwitch.isChecked() ? "On" :
        (PermissionsManager.Companion.getPermissionStatus(this, PermissionsManager.Permissions.CONTACTS) ?
            "Off" : "Access_Required");
  }

  /**
   * Shows the message as an in-app crouton with a single button, passing null for the options this
   * screen does not use.
   */
  private void showPermissionDialog(Context context, String title, String content, String buttonText) {
    NotificationInternalHelper.INSTANCE
        .showCroutonInfo(context, title, null, null, buttonText, content, true, null);
  }

  /**
   * Only the contacts request code is handled, and only a denial shows feedback here. After a
   * grant, the visible blocks are updated by changeViewsVisibility when onResume runs.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == PermissionsManager.Request.CONTACTS_REQUEST.getCode()) {
      if (!PermissionsManager.Companion.verifyPermissionsResult(grantResults)) {
        showPermissionDialog(this, getString(R.string.notification_contactSyncing),
            getString(R.string.notification_contactAccessNotGranted),
            getString(R.string.notification_continue));
      }
    }
  }

  /**
   * Binds every view field and fills titles with the app name from PolicyManager. It finishes by
   * setting visibility and the initial switch state, both of which need the bound views.
   */
  private void setupViews() {
    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      actionBar.setTitle(getString(R.string.sync_contacts_activity_title, PolicyManager.INSTANCE.getAppName()));
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setElevation(getResources().getDimension(R.dimen.action_bar_elevation));

      Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back);

      if (upArrow != null) {
        // Tints the back arrow with SRC_ATOP, which recolors the icon's opaque pixels and keeps
        // its shape.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.third_party_service_subView_background), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);
      }
    }

    // sync contacts
    showContactsBlockLayout = (ConstraintLayout) findViewById(R.id.sync_contacts_show_block_layout);

    syncInfoBlockLayout = (ConstraintLayout) findViewById(R.id.sync_contacts_info_block_layout);

    limitsBlockLayout = (ConstraintLayout) findViewById(R.id.sync_contacts_limits_block_layout);

    noAccessPermissionsBlockLayout = (ConstraintLayout) findViewById(R.id.sync_contacts_no_access_block_layout);

    infoScrollView = (ScrollView) findViewById(R.id.sync_contacts_scroll_view);

    // Must be read before changeViewsVisibility runs below, because that method decides whether
    // the info block is shown.
    showInfoBlockAlready = Preferences.getDidShowSyncInfoBlock(syncPrefs);

    syncDescriptionTextView = (TextView) findViewById(R.id.sync_contacts_description_text_view);
    syncDescriptionTextView2 = (TextView) findViewById(R.id.sync_contacts_description2_text_view);
    syncDescriptionTextView.setText(getString(R.string.sync_contacts_description, PolicyManager.INSTANCE.getAppName()));
    // INVISIBLE rather than GONE, so the second description keeps its layout space while sync is
    // off.
    syncDescriptionTextView2.setVisibility(View.INVISIBLE);

    limitsInfoBlockTitleTextView = (TextView) findViewById(R.id.sync_contacts_limits_title_text_view);
    limitsInfoBlockMessageTextView = (TextView) findViewById(R.id.sync_contacts_limits_message_text_view);
    limitsInfoBlockMessageTextView2 = (TextView) findViewById(R.id.sync_contacts_limits_message2_text_view);

    showContactsSwitch = (Switch) findViewById(R.id.sync_contacts_show_switch);

    infoBlockButton = (Button) findViewById(R.id.sync_contacts_info_block_button);
    noAccessPermissionsButton = (Button) findViewById(R.id.sync_contact_grant_access_button);

    dividingLine2 = (ImageButton) findViewById(R.id.sync_contacts_dividing_line_2);
    dividingLine3 = (ImageButton) findViewById(R.id.sync_contacts_dividing_line_3);

    ((TextView) findViewById(R.id.sync_contacts_title_text_view)).setText(getString(R.string.sync_contacts_title,
            PolicyManager.INSTANCE.getAppShortName()));
    ((TextView) findViewById(R.id.sync_contacts_permissions_title_text_view)).setText(getString(R.string.sync_contacts_permission_block_text,
            PolicyManager.INSTANCE.getAppName()));
    ((TextView) findViewById(R.id.sync_contacts_info_block_text_view)).setText(getString(R.string.ocs_organized_into_groups,
            PolicyManager.INSTANCE.getAppName()));
    ((TextView) findViewById(R.id.sync_contacts_info_block_title_text_view)).setText(getString(R.string.sync_contacts_info_block_title,
            PolicyManager.INSTANCE.getAppName()));

    changeViewsVisibility();

    noAccessPermissionsButton.setOnClickListener(v -> onAllowAccessClick());

    // The checked-change listener is not attached until setupEvents, so checking the switch here
    // does not run onShowContactsToggled. The texts are set directly to match the turned-on state.
    if (syncManager.isAccountAvailable()) {
      showContactsSwitch.setChecked(true);
      syncDescriptionTextView.setText(getString(R.string.sync_contacts_description_turned_on, PolicyManager.INSTANCE.getAppName()));
      syncDescriptionTextView2.setText(getString(R.string.sync_contacts_description2_turned_on, PolicyManager.INSTANCE.getAppName()));
      syncDescriptionTextView2.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Asks the system for contacts permission; the outcome arrives in onRequestPermissionsResult.
   */
  private void onAllowAccessClick() {
    PermissionsManager.Companion.requestPermission(this, PermissionsManager.Permissions.CONTACTS, PermissionsManager.Request.CONTACTS_REQUEST);
    mixpanel.record("Allow_Access", CATEGORY, SCREEN);
  }

  /**
   * Turning the switch on creates the sync account if permission is held, otherwise it asks for
   * permission. Turning it off removes the account. Both paths end by locking the switch behind
   * the progress bar.
   */
  private void onShowContactsToggled(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      if (PermissionsManager.Companion.getPermissionStatus(this, PermissionsManager.Permissions.CONTACTS)) {
        // If createAccount returns false, the texts, dialogs and "On" event below are skipped, but
        // the switch is still locked for three seconds.
        boolean isAccountAdd = syncManager.createAccount();

        if (isAccountAdd) {
          // Unlimited contacts only show a toast, with no dialog and no limits block. Limited
          // contacts get a dialog chosen by isLimitExceeded and then the limits block.
          if (app.contactsManager.isUnlimited()) {
            Toast.makeText(this, getString(R.string.sync_contacts_show_unlimited_message, PolicyManager.INSTANCE.getAppName()),
                    Toast.LENGTH_SHORT).show();
          } else {
            if (app.contactsManager.isLimitExceeded()) {
              DialogHelper.INSTANCE.showDialog(this, getString(R.string.sync_contacts_activity_excess_limit_popup_title,
                      PolicyManager.INSTANCE.getAppName()), getString(R.string.excess_limit_popup_message,
                      PolicyManager.INSTANCE.getAppName()), getString(R.string.excess_limit_popup_button), false, null,
                      (dialog, which) -> onExcessLimitPopupOk(dialog, which));

              mixpanel.record("Set_Up_Sync_Contacts_Excess_Limit_Popup", CATEGORY, "Limit Dialog");
            } else {
              DialogHelper.INSTANCE.showDialog(this, getString(R.string.sync_contacts_activity_popup_title,
                      PolicyManager.INSTANCE.getAppName()), getString(R.string.sync_contacts_activity_popup_message,
                      PolicyManager.INSTANCE.getAppName()), getString(R.string.syncLim_acceptButton), false, null,
                      (dialog, which) -> onLimitPopupOk(dialog, which));

              mixpanel.record("Set_Up_Sync_Contacts_Limit_Popup", CATEGORY, "Limit Dialog");
            }

            limitsBlockLayout.setVisibility(View.VISIBLE);
            dividingLine3.setVisibility(View.VISIBLE);
            setTextOfLimitsInfoBlockTextViews();
          }

          syncDescriptionTextView.setText(getString(R.string.sync_contacts_description_turned_on, PolicyManager.INSTANCE.getAppName()));
          syncDescriptionTextView2.setText(getString(R.string.sync_contacts_description2_turned_on, PolicyManager.INSTANCE.getAppName()));
          syncDescriptionTextView2.setVisibility(View.VISIBLE);

          mixpanel.record("Sync_Contacts", CATEGORY, SCREEN,
              "Current_State", "On");
        }
      } else { // ask for permissions
        // Sync cannot start without permission, so the switch is put back to off.
        buttonView.setChecked(false);

        // When the "no access" block is visible, its grant button already offers the request, so
        // the system prompt is raised directly only when that block is hidden.
        if (noAccessPermissionsBlockLayout.getVisibility() != View.VISIBLE) {
          PermissionsManager.Companion.requestPermission(this,
                  PermissionsManager.Permissions.CONTACTS, PermissionsManager.Request.CONTACTS_REQUEST);
        }
      }
    } else { // remove account by action on switch
      // Removal runs asynchronously, and onClearAccount clears the saved account when it finishes.
      // The texts and limits block below change at once, without waiting for it.
      syncManager.removeAccountAsync(() -> onClearAccount());

      syncDescriptionTextView.setText(getString(R.string.sync_contacts_description, PolicyManager.INSTANCE.getAppName()));
      syncDescriptionTextView2.setVisibility(View.INVISIBLE);

      limitsBlockLayout.setVisibility(View.GONE);
      dividingLine3.setVisibility(View.GONE);

      mixpanel.record("Sync_Contacts", CATEGORY, SCREEN,
          "Current_State", "Off");
    }

    // Every branch reaches this point, so each toggle disables the switch and shows the progress
    // bar until onToggleCompleted runs 3000 ms later on the main thread.
    buttonView.setEnabled(false); // switch frozen
    View progress = findViewById(R.id.sync_contacts_progressBar);
    progress.setVisibility(View.VISIBLE);
    // unfreeze the switch and hide the progress after 3 seconds
    new Handler(Looper.getMainLooper()).postDelayed(() -> onToggleCompleted(buttonView), 3000);
  }

  /**
   * Wires the switch to onShowContactsToggled and the info block's button to a persistent
   * dismissal.
   */
  private void setupEvents() {
    showContactsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onShowContactsToggled(buttonView, isChecked));

    infoBlockButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Persisted so that later visits read true in setupViews and keep the block hidden.
        Preferences.setDidShowSyncInfoBlock(syncPrefs.edit(), true);
        // Set in memory as well, so changeViewsVisibility on the next onResume keeps the block
        // hidden in this instance.
        showInfoBlockAlready = true;

        // Tilts the block 20 degrees, slides it down by its own height and fades it out over 500
        // ms. At zero alpha it would still take space, so the listener sets it to GONE when the
        // animation ends.
        syncInfoBlockLayout.animate()
            .rotationX(20)
            .translationY(syncInfoBlockLayout.getHeight())
            .alpha(0)
            .setDuration(500)
            .setListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                syncInfoBlockLayout.setVisibility(View.GONE);
              }
            });

        mixpanel.record("Banner_OK", CATEGORY, SCREEN);
      }
    });
  }

  /**
   * Runs on first display and again after leaving the screen, for example to grant permission in
   * system settings, so visibility reflects the current permission.
   */
  @Override public void onResume() {
    super.onResume();

    changeViewsVisibility();

    // The listener is attached by now, so if the account state differs from the switch, this call
    // runs onShowContactsToggled. Setting the same state does not fire it.
    showContactsSwitch.setChecked(syncManager.isAccountAvailable());
  }

  /**
   * The home arrow goes through onBackPressed to get the same slide transition. Any other item
   * returns false whatever super returned.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return false;
  }

  /**
   * The transition override comes right after finish so the slide animations replace the default
   * exit animation.
   */
  @Override public void onBackPressed() {
    finish();
    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
  }

  /**
   * Only called when contacts are not unlimited. When the limit is exceeded, one message is shown,
   * using the short app name. When it is approaching, both messages are shown.
   */
  private void setTextOfLimitsInfoBlockTextViews() {
    if (contactsManager.isLimitExceeded()) {
      limitsInfoBlockTitleTextView.setText(R.string.sync_contacts_activity_limit_exceeded);
      limitsInfoBlockMessageTextView2.setText(getString(R.string.sync_contacts_activity_limit_exceeded_message, PolicyManager.INSTANCE.getAppShortName()));
      limitsInfoBlockMessageTextView.setVisibility(View.GONE);
    } else {
      limitsInfoBlockTitleTextView.setText(R.string.sync_contacts_activity_limit_approaching);
      limitsInfoBlockMessageTextView.setText(getString(R.string.sync_contacts_activity_limit_approaching_message_2));
      limitsInfoBlockMessageTextView2.setText(getString(R.string.sync_contacts_activity_limit_approaching_message, PolicyManager.INSTANCE.getAppName()));
      limitsInfoBlockMessageTextView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Runs when asynchronous account removal completes, and clears the stored account by saving
   * null.
   */
  private void onClearAccount() {
    syncManager.saveUserAccount(null);
  }

  /**
   * Undoes the lock from onShowContactsToggled: it re-enables the switch and hides the progress
   * bar again.
   */
  private void onToggleCompleted(CompoundButton buttonView) {
    buttonView.setEnabled(true);

    View progress = findViewById(R.id.sync_contacts_progressBar);
    progress.setVisibility(View.INVISIBLE);
  }

  /**
   * Records the acknowledgement of the limit dialog, then closes it.
   */
  private void onLimitPopupOk(DialogInterface dialog, int which) {
    mixpanel.record("Set_Up_Sync_Contacts_Limit_Popup_OK", CATEGORY, "Limit Dialog");
    dialog.dismiss();
  }

  /**
   * Records the acknowledgement of the excess-limit dialog, then closes it.
   */
  private void onExcessLimitPopupOk(DialogInterface dialog, int which) {
    mixpanel.record("Set_Up_Sync_Contacts_Excess_Limit_Popup_OK", CATEGORY, "Limit Dialog");
    dialog.dismiss();
  }
}
