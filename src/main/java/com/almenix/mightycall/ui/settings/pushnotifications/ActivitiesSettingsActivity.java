/*
 * Lets the user choose which activity types raise push notifications, using a
 * PushNotificationsSettingsManager created in onCreate. The three checkboxes carry their type bit
 * as a tag. setupViews loads each checkbox's state from the manager before attaching listeners,
 * and every later toggle writes its bit back through setActivityTypeStatus. The options menu
 * offers Select All, Unselect All or both, depending on how many boxes are checked, and those
 * items also set the master status and the whole mask. Page views, toggles, menu actions and back
 * presses are recorded through AnalyticsManager, and onDestroy calls forceUpdateProfile on the
 * manager.
 */
package com.almenix.mightycall.ui.settings.pushnotifications;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.AnalyticsManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivitiesSettingsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Item ids used for the menu entries added in onCreateOptionsMenu.
     */
    private static final int MENU_SELECT_ALL = 101;
    private static final int MENU_UNSELECT_ALL = 102;
    private final String CATEGORY = "UI";
    private final String SCREEN = "Settings_Notifications_Types";
    /**
     * Holds the missed-call, call and SMS checkboxes in that order. It is filled in setupViews and
     * scanned by the select-all helpers and the menu handlers.
     */
    private List<CheckBox> checkBoxArray;

    private PushNotificationsSettingsManager pushSetManager;
    /**
     * The tag and the new state of the most recently toggled checkbox. The change listener sets
     * them, and onClick reads them for analytics.
     */
    int activityType;
    boolean isCheck;
    final CompoundButton.OnCheckedChangeListener checkboxChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is the type bit, so toggling SMS (tag 1024) calls
            // setActivityTypeStatus(1024, isChecked).
            pushSetManager.setActivityTypeStatus((Integer) buttonView.getTag(), isChecked);
            isCheck = isChecked;
            activityType= (Integer) buttonView.getTag();
        }
    };

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Requests a menu rebuild so that onCreateOptionsMenu runs again and its entries follow
        // the current checkbox states.
        invalidateOptionsMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All unchecked shows only Select All, all checked shows only Unselect All, and a mix
        // shows both. On an empty list both helpers return true, so only Select All would appear.
        if (isAllItemUnSelect())
            menu.add(Menu.NONE, MENU_SELECT_ALL, Menu.NONE, R.string.select_all);
        else if (isAllItemSelect())
            menu.add(Menu.NONE, MENU_UNSELECT_ALL, Menu.NONE, R.string.unselect_all);
        else if (!isAllItemSelect() && !isAllItemUnSelect()) {
            menu.add(Menu.NONE, MENU_SELECT_ALL, Menu.NONE, R.string.select_all);
            menu.add(Menu.NONE, MENU_UNSELECT_ALL, Menu.NONE, R.string.unselect_all);
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * True when no checkbox is unchecked; an empty list counts as all selected.
     */
    private boolean isAllItemSelect() {
        for (CheckBox chBox : checkBoxArray) {
            if (!chBox.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when no checkbox is checked; an empty list counts as all unselected.
     */
    private boolean isAllItemUnSelect() {
        for (CheckBox chBox : checkBoxArray) {
            if (chBox.isChecked()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        HashMap<String, String> props = new HashMap<>();
        props.put("Category", CATEGORY);
        props.put("Screen", SCREEN);
        // The filter may be null, and then an empty string is logged instead.
        props.put("Current_Numbers", pushSetManager.getAWSPushTelephonesFilter() != null
                ? pushSetManager.getAWSPushTelephonesFilter().toString() : "");

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case MENU_SELECT_ALL:
                // Each setChecked call that changes a state fires checkboxChangeListener, which
                // writes that bit. The mask is then overwritten as a whole.
                for (CheckBox chBox : checkBoxArray) {
                    chBox.setChecked(true);
                }
                pushSetManager.setPushNotificationsStatus(true);
                // 1064 is 8 + 32 + 1024, the sum of the three checkbox tags.
                pushSetManager.setPushActivityTypesMask(1064);
                props.put("Current_State", "On");
                AnalyticsManager.getInstance().record("Select_All", props);
                return true;
            case MENU_UNSELECT_ALL:
                for (CheckBox chBox : checkBoxArray) {
                    chBox.setChecked(false);
                }
                pushSetManager.setPushNotificationsStatus(false);
                pushSetManager.setPushActivityTypesMask(0);
                props.put("Current_State", "Off");
                // Both menu actions log the same "Select_All" event, and Current_State tells them
                // apart.
                AnalyticsManager.getInstance().record("Select_All", props);
                return true;
        }
        // Items not handled here report false.
        return false;
    }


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
        // Applied right after finish so that the screen leaves with a slide to the right.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_activites);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.notifications_activities);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
            actionBar.setElevation(getResources().getDimension(R.dimen.elevation));
        }

        // Must exist before setupViews, which reads each checkbox state from it.
        pushSetManager = new PushNotificationsSettingsManager();

        //UI
        setupViews();

        HashMap<String, String> props = new HashMap<>();
        props.put("Category", CATEGORY);
        props.put("Screen", SCREEN);
        props.put("Current_Notifications", pushSetManager.getNameListOfAWSPushActivitiesType().toString());
        props.put("Current_Numbers", pushSetManager.getAWSPushTelephonesFilter() != null
                ? pushSetManager.getAWSPushTelephonesFilter().toString() : "");
        AnalyticsManager.getInstance().record("Page_View", props);

    }

    private void setupViews() {

        CheckBox missedCallCheckBox = (CheckBox) findViewById(R.id.missed_call_check);
        CheckBox callCheckBox = (CheckBox) findViewById(R.id.call_check);
        CheckBox smsCheckBox = (CheckBox) findViewById(R.id.sms_check);

        // Tags hold the activity type bit of each checkbox
        callCheckBox.setTag(8);
        missedCallCheckBox.setTag(32);
        smsCheckBox.setTag(1024);


        checkBoxArray = new ArrayList<>();
        checkBoxArray.add(missedCallCheckBox);
        checkBoxArray.add(callCheckBox);
        checkBoxArray.add(smsCheckBox);


        // States are loaded before the listeners are attached below, so this setup does not write
        // back to the manager or change isCheck or activityType.
        for (CheckBox aCheckBoxArray : checkBoxArray) {
            CheckBox chBox = aCheckBoxArray;
            chBox.setChecked(pushSetManager.getActivityTypeStatus((Integer) chBox.getTag()));
        }

        for (CheckBox aCheckBoxArray : checkBoxArray) {
            CheckBox chBox = aCheckBoxArray;
            // On a tap, CompoundButton toggles (firing this listener) before calling the click
            // listener, so onClick sees the updated activityType and isCheck.
            chBox.setOnCheckedChangeListener(checkboxChangeListener);
            chBox.setOnClickListener(this);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after every toggle made on this screen has been applied to the manager.
        pushSetManager.forceUpdateProfile();
    }

    public void onClick(View view) {

        HashMap<String, String> props = new HashMap<>();
        props.put("Category", CATEGORY);
        props.put("Screen", SCREEN);
        props.put("Current_Notifications", pushSetManager.getNameListOfAWSPushActivitiesType().toString());
        props.put("Current_Numbers", pushSetManager.getAWSPushTelephonesFilter() != null
                ? pushSetManager.getAWSPushTelephonesFilter().toString() : "");
        // Uses the type of the last toggled checkbox, set by the change listener that ran just
        // before.
        props.put("Notification_Type", pushSetManager.getStringNameOfActivityType(activityType));
        if (isCheck)
            props.put("Current_State", "On");
        else
            props.put("Current_State", "Off");
        AnalyticsManager.getInstance().record("Notification_Type_Status", props);

    }


}
