/*
 * Top-level push notification settings screen: a master switch, an entry row that opens the
 * activity-type screen, and a list of business numbers. One PushNotificationsSettingsManager is
 * shared with the PushNotificationsAdapter, so the switch and the per-number checkboxes read and
 * write the same settings. The switch's checked-change listener stores the master status, dims the
 * list and refreshes texts. onResume syncs the switch from the manager each time the screen
 * returns. When notifications are switched on or types are opened while system notifications are
 * disabled, a dialog offers to open the system settings or turn the switch back off. Analytics
 * events are recorded for each interaction, and onDestroy calls forceUpdateProfile.
 */
package com.almenix.mightycall.ui.settings.pushnotifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.configuration.PolicyManager;
import com.almenix.mightycall.managers.AnalyticsManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import androidx.core.app.NotificationManagerCompat;

public class PushNotificationsActivity extends AppCompatActivity implements View.OnClickListener {
    private Switch notificationsSwitch;
    private TextView activitiesTypeSelectedTextView;

    private RecyclerView businessNumberRView;
    private PushNotificationsAdapter businessNumbersAdapter;
    private PushNotificationsSettingsManager pushSetManager;
    /**
     * The last state seen by the switch's checked-change listener, read by onClick for analytics
     * and for the system-permission check.
     */
    boolean isSwitch;
    private ConstraintLayout activitiesLayout;
    private ConstraintLayout bnumbersLayout;
    private View dividingLine;
    private final String CATEGORY = "UI";
    private final String SCREEN = "Settings_Notifications";
    /**
     * The activity-type screen opens only when the system allows notifications for this app;
     * otherwise the dialog is shown instead. The slide transition and the analytics event run in
     * both cases.
     */
    final View.OnClickListener clickOnActivities = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent
                    (PushNotificationsActivity.this, ActivitiesSettingsActivity.class);
            if (NotificationManagerCompat.from(PushNotificationsActivity.this).areNotificationsEnabled()) {
                startActivity(intent);
            } else
                showDialogAboutNotificationsSettings();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

            HashMap<String, String> props = new HashMap<>();
            props.put("Category", CATEGORY);
            props.put("Screen", SCREEN);
            props.put("Current_Notifications", pushSetManager.getNameListOfAWSPushActivitiesType().toString());
            props.put("Current_Numbers", pushSetManager.getAWSPushTelephonesFilter() != null
                    ? pushSetManager.getAWSPushTelephonesFilter().toString() : "");
            AnalyticsManager.getInstance().record("Notification_Types", props);
        }
    };

    @Override
    public void onBackPressed() {

        HashMap<String, String> props = new HashMap<>();
        props.put("Category", CATEGORY);
        props.put("Screen", SCREEN);
        props.put("Current_Notifications", pushSetManager.getNameListOfAWSPushActivitiesType().toString());
        props.put("Current_Numbers", pushSetManager.getAWSPushTelephonesFilter() != null
                ? pushSetManager.getAWSPushTelephonesFilter().toString() : "");
        AnalyticsManager.getInstance().record("Back", props);

        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled here, and it behaves like back.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_push_notifications);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.setting_push_notifications);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
            actionBar.setElevation(getResources().getDimension(R.dimen.elevation));
        }

        pushSetManager = new PushNotificationsSettingsManager();
        // Used below to read the user's business numbers.
        MightyCallApplication app = (MightyCallApplication) getApplication();

        activitiesLayout = (ConstraintLayout) findViewById(R.id.push_notifications_activities_constraint_layout);

        bnumbersLayout = (ConstraintLayout) findViewById(R.id.push_notifications_bnumbers_constraint_layout);

        bnumbersLayout = (ConstraintLayout) findViewById(R.id.push_notifications_bnumbers_constraint_layout);
        dividingLine = findViewById(R.id.push_notifications_divider_line);
        notificationsSwitch = (Switch) findViewById(R.id.notifications_switch);
        activitiesTypeSelectedTextView = (TextView) findViewById(R.id.activities_status);
        businessNumberRView = (RecyclerView) findViewById(R.id.businessnumbers_recycler_view);

        activitiesLayout.setOnClickListener(clickOnActivities);
        // On a tap the checked-change listener runs before this click listener, so onClick sees
        // the updated isSwitch.
        notificationsSwitch.setOnClickListener(this);
        notificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The rows are rebound on the next layout pass, after the status below has been
            // stored, so each checkbox's enabled state follows the new value.
            businessNumbersAdapter.notifyDataSetChanged();
            if (isChecked) {
                businessNumberRView.setAlpha(1.0f);
                pushSetManager.setPushNotificationsStatus(true);
                isSwitch = true;
            } else {
                // Dims the number list while the master switch is off. The adapter also disables
                // the checkboxes then.
                businessNumberRView.setAlpha(0.40f);
                pushSetManager.setPushNotificationsStatus(false);
                isSwitch = false;
            }

            String text = getString(R.string.off);
            if (isChecked) {
                text = getString(R.string.on);
            }
            notificationsSwitch.setText(text);

            // Refreshes the subtitle from the manager after the status change.
            activitiesTypeSelectedTextView.setText(pushSetManager.getActivitiesSubTitle());
        });

        // Copied into a new list that the adapter keeps and indexes by position.
        ArrayList<String> businessNumberList = new ArrayList<>(app.getUser().getBNumbers());

        businessNumberRView.setHasFixedSize(true);
        // Vertical orientation
        LinearLayoutManager llm = new LinearLayoutManager(this);
        businessNumberRView.setLayoutManager(llm);
        // The adapter gets the same manager instance, so its per-number writes and this screen's
        // status share one state.
        businessNumbersAdapter = new PushNotificationsAdapter(this, businessNumberList, pushSetManager);
        businessNumberRView.setAdapter(businessNumbersAdapter);
        businessNumbersAdapter.notifyDataSetChanged();

        // With zero or one business number, the number section and its divider are hidden
        // (INVISIBLE still keeps their space). With two or more, they are shown.
        if (businessNumberList.size() < 2) {
            bnumbersLayout.setVisibility(View.INVISIBLE);
            dividingLine.setVisibility(View.INVISIBLE);
        } else {
            bnumbersLayout.setVisibility(View.VISIBLE);
            dividingLine.setVisibility(View.VISIBLE);
        }

        HashMap<String, String> props = new HashMap<>();
        props.put("Category", CATEGORY);
        props.put("Screen", SCREEN);
        props.put("Current_Notifications", pushSetManager.getNameListOfAWSPushActivitiesType().toString());
        if (pushSetManager.getAWSPushTelephonesFilter() != null)
            props.put("Current_Numbers", pushSetManager.getAWSPushTelephonesFilter().toString());
        else
            props.put("Current_Numbers", "");
        // Unlike the click handler, this reads the stored status rather than isSwitch, which is
        // still false at this point.
        if (pushSetManager.getPushNotificationsStatus())
            props.put("Current_State", "On");
        else
            props.put("Current_State", "Off");
        AnalyticsManager.getInstance().record("Page_View", props);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Called after all changes made on this screen, including any made by the adapter.
        pushSetManager.forceUpdateProfile();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each return, for example from the activity-type screen or the system settings,
        // so that the rows and texts reflect the manager.
        businessNumbersAdapter.notifyDataSetChanged();

        String switchText = getString(R.string.off);
        if (pushSetManager.getPushNotificationsStatus()) {
            // setChecked fires the checked-change listener only when the state differs, and that
            // listener writes the same status back and sets isSwitch.
            notificationsSwitch.setChecked(true);
            switchText = getString(R.string.on);
        } else {
            notificationsSwitch.setChecked(false);
        }

        notificationsSwitch.setText(switchText);
        activitiesTypeSelectedTextView.setText(pushSetManager.getActivitiesSubTitle());
    }


    public void onClick(View view) {
        HashMap<String, String> props = new HashMap<>();
        props.put("Category", CATEGORY);
        props.put("Screen", SCREEN);
        props.put("Current_Notifications", pushSetManager.getNameListOfAWSPushActivitiesType().toString());
        props.put("Current_Numbers", pushSetManager.getAWSPushTelephonesFilter() != null
                ? pushSetManager.getAWSPushTelephonesFilter().toString() : "");
        if (isSwitch)
            props.put("Current_State", "On");
        else
            props.put("Current_State", "Off");
        AnalyticsManager.getInstance().record("Notification_Switch", props);

        // Only when switching on: if the system blocks notifications for this app, the user is
        // asked to fix it.
        if (isSwitch)
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled())
                showDialogAboutNotificationsSettings();
    }

    private void showDialogAboutNotificationsSettings() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.notifications_dialog_title);
        // The message is formatted with the app name from PolicyManager.
        String notificationWording = getString(R.string.notification_wording, PolicyManager.INSTANCE.getAppName());
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setMessage(notificationWording).setCancelable(false)
                .setNegativeButton(R.string.notifications_dialog_cancel,
                        (dialog, which) -> cancelNotificationsDialog(this, dialog))
                .setPositiveButton(R.string.notifications_dialog_open,
                        (dialog, which) -> openAppNotificationSettings(this, dialog));

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Opens the system notification settings for this app in a new task. Older platform releases
     * read the app_package and app_uid extras, and newer ones read the provider package extra.
     */
    private static void openAppNotificationSettings(PushNotificationsActivity instance, DialogInterface dialogInterface) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", instance.getPackageName());
        intent.putExtra("app_uid", instance.getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", instance.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
    }


    private static void cancelNotificationsDialog(PushNotificationsActivity instance, DialogInterface dialogInterface) {
        // Unchecking fires the switch's checked-change listener, which stores the status as off,
        // dims the list and updates the texts before the dialog closes.
        instance.notificationsSwitch.setChecked(false);
        dialogInterface.cancel();

    }
}
