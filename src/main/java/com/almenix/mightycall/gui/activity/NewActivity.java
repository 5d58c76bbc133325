/*
 * Screen for creating a plain to-do item: the user types a message, can use the inherited giveIt
 * through the assign button, and submits from the action bar with addTODOActivity. It follows the
 * same flow as the email request screen but has no name, phone or email fields, so the message is
 * the only required input. onCreate fills the inherited view fields and clears mLogin before
 * updateUI renders the assignment line. Success runs processResponse and then closes the screen,
 * while failure leaves it open; both broadcast ACTIVITY_UPDATED with reload flags.
 */
package com.almenix.mightycall.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.BaseActivityCreatorActivity;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.Users;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.Date;
import java.util.List;

public class NewActivity extends BaseActivityCreatorActivity {

    public static final String TAG = "gui.NewActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.activities_filter_add_todo_item);
            getSupportActionBar().setElevation(2f);
        }
        setContentView(R.layout.add_todo_item);

        View parent = findViewById(R.id.add_todo_content_frame);

        //update activity details
        TextView tx = parent.findViewById(R.id.activity_details_time);
        // Creation time in whole seconds: integer division of epoch milliseconds by 1000 turns
        // 5,999 ms into 5 s before formatting.
        tx.setText(MightyCallUtils.getFullTime(NewActivity.this, Math.round((new Date().getTime() / 1000))));

        // Cleared before updateUI so the first render shows the unassigned state.
        mLogin = null;
        mGiveItTextView = parent.findViewById(R.id.activity_assign_status_textview);
        mGiveItValueView = parent.findViewById(R.id.activity_assign_value_textview);

        mMessage = parent.findViewById(R.id.activity_todo_edit);
        // The message is limited to 500 characters; input past that is dropped.
        mMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});

        parent.findViewById(R.id.assign_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveIt();
            }
        });

        updateUI();

        // Focus and keyboard are requested 800 ms after creation rather than immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMessage.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 800);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Blue-tinted back arrow used as the Up indicator; SRC_ATOP recolours the icon while
        // keeping its shape.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Closes the keyboard two ways, finishes, and slides the screen out to the right; Up and a
        // successful submit both route here.
        MightyCallUtils.hideKeyboard(this);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mMessage.getWindowToken(), 0);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is reported on every resume.
        Tracker t = ((MightyCallApplication) getApplication()).getTracker();
        t.setScreenName("Action Item screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns true, so the menu event is always consumed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.activity_done) {
            // The message is trimmed before the check, so whitespace-only text is rejected with a
            // crouton and nothing is sent.
            if (mMessage.getText().toString().trim().length() > 0) {
                MightyCallHttpApiV2.UpdateActivityParams params = new MightyCallHttpApiV2.UpdateActivityParams();
                params.setMessage(mMessage.getText().toString());

                // A null or empty mLogin is sent as the literal "none".
                if (mLogin != null && mLogin.length() > 0) {
                    params.setAssignedTo(mLogin);
                } else {
                    params.setAssignedTo("none");
                }

                // Without a network only a crouton appears; the request is not sent or retried.
                if (MightyCallUtils.getNetworkStatus(NewActivity.this)) {
                    // On success processResponse reports and broadcasts, then onBackPressed closes
                    // the screen.
                    MightyCallHttpApiV2.getInstance().addTODOActivity(params, result -> {
                            processResponse();
                            onBackPressed();
                    }, error -> {
                            MightyCallUtils.showNetworkError(NewActivity.this, error);
                            dismissProgressDialog();
                            Intent intent = new Intent();
                            intent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
                            intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", true);
                            intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", true);
                            sendBroadcast(intent);
                        });
                    // Shown after the request is issued; both callbacks dismiss it.
                    showProgressDialog(getString(R.string.activity_details_creating), false);
                } else {
                    MightyCallUtils.showCrouton(NewActivity.this, getString(R.string.no_internet_connection_message));
                }

            } else {
                dismissProgressDialog();
                MightyCallUtils.showCrouton(NewActivity.this, getString(R.string.activity_todo_empty_msg));
            }
        }
        return true;
    }


    @Override
    public void updateUI() {
        Users users = ((MightyCallApplication) getApplication()).getUsers();
        List<User> usersList = null;
        if (null != users) {
            usersList = users.getUsersList();
        }
        User me = ((MightyCallApplication) getApplication()).getUser_2();
        if (me != null && null != mLogin && mLogin.length() > 0) {
            if (me.getLogin().equals(mLogin)) {
                mGiveItTextView.setText(R.string.activity_details_assigned_to_me);
                mGiveItValueView.setVisibility(View.GONE);
            } else {
                mGiveItTextView.setText(R.string.activity_details_assigned_to);
                mGiveItValueView.setVisibility(View.VISIBLE);

                // Otherwise the first case-insensitive login match supplies the full name; with no
                // match or no list, the value view keeps its previous text.
                if (null != usersList) {
                    for (User user : usersList) {
                        if (user.getLogin().equalsIgnoreCase(mLogin)) {
                            mGiveItValueView.setText(user.getFullName());
                            break;
                        }
                    }
                }
            }
        } else {
            mGiveItValueView.setVisibility(View.GONE);
            mGiveItTextView.setText(R.string.activity_details_unassigned);
        }
    }

    /**
     * Dismisses the progress dialog, shows the success crouton and broadcasts ACTIVITY_UPDATED
     * with both reload flags; closing is left to the caller.
     */
    public void processResponse() {
        dismissProgressDialog();
        MightyCallUtils.showCrouton(this, getString(R.string.activity_details_successfully_created));
        Intent intent = new Intent();
        intent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
        intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", true);
        intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", true);
        sendBroadcast(intent);
    }
}
