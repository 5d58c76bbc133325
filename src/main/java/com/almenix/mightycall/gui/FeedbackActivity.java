/*
 * Screen where the user types feedback and sends it from the toolbar's done item. On done, it
 * builds a diagnostic text (user name, app version, device, OS version, application diagnostics
 * and the current UTC time) and sends it with the message through the mobile API. A progress
 * dialog stays open during the request. Success closes the screen, and failure shows a notice
 * while the screen stays open. Resuming also asks the SIP manager to log in when one exists.
 */
package com.almenix.mightycall.gui;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NoConnectionError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.network.api.MobileAPI;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.util.MightyCallUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FeedbackActivity extends AppCompatActivity {

    public static final String TAG = "FeedbackActivity";

    private EditText mMessage;

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.feedback_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.feedback_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_i_24_close);
            actionBar.setElevation(2.0F);
        }

        mMessage = (EditText) findViewById(R.id.feedback_editText);

        MixpanelManager.getInstance().record("Page_View", "UI", "Feedback");
    }

    @Override
    public void onResume() {
        super.onResume();

        MightyCallApplication app = MightyCallApplication.getInstance();

        // The login request is skipped when the application has no SIP manager.
        if(app.getSIPManager() != null) {
            app.getSIPManager().requestLogin();
        }

    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before finishing so it does not stay open over the previous screen.
        MightyCallUtils.hideKeyboard(this);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        if (item.getItemId() == R.id.activity_done) {

            User currentUser = MightyCallApplication.getInstance().getUser();

            // Stays "0" when the package lookup fails, so the report still builds.
            String versionName = "0";
            try {
                versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();
            // The date uses the device locale's date-time format but is shifted to UTC, so reports
            // from different time zones can be compared.
            dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utcDate = dateTimeFormat.format(new Date());

            // The diagnostics are built before the message is checked, so they are also built when
            // nothing is sent.
            String diagInfo = "user name: " + currentUser.getFullName() + "\napp version: " + versionName + "\n" +
                    "device: " + MightyCallUtils.getDeviceName() + "\nOS: " + MightyCallUtils.getAndroidVersion() + "\n\n" +
                    MightyCallApplication.getInstance().getDiagInfoString() + "\n\nDateTime of report: " + utcDate;

            // Trimmed text must be non-empty, but the untrimmed text is what gets sent.
            if (mMessage.getText().toString().trim().length() > 0) {


                showProgressDialog(getString(R.string.sms_sending), false);

                MobileAPI.getInstance().sendFeedbackMessage(String.valueOf(mMessage.getText()), diagInfo,
                        response -> {
                            // On success the dialog is closed and onBackPressed hides the keyboard
                            // and finishes the activity.
                            dismissProgressDialog();
                            onBackPressed();
                        },
                        error -> {

                            // A missing connection shows a short notice; any other failure goes to
                            // the general network error display, and the screen stays open for a
                            // retry.
                            if (error instanceof NoConnectionError) {
                                MightyCallUtils.showCrouton(this, getString(R.string.no_internet_connection_message));
                            } else {
                                MightyCallUtils.showNetworkError(this, error);
                            }
                            dismissProgressDialog();
                        });
            } else {
                // Closes any dialog left open from an earlier send before showing the
                // empty-message notice.
                dismissProgressDialog();
                MightyCallUtils.showCrouton(this, getString(R.string.leave_feedback_message_about_not_filled_data));
            }
        }

        // Every menu item is reported as handled, including ones that match neither branch.
        return true;
    }

    /**
     * The message and the cancelable flag take effect only when a new dialog is created; an
     * existing dialog is shown again unchanged.
     */
    protected ProgressDialog showProgressDialog(String message, boolean cancelable) {

        if (mProgressDialog == null) {
            ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(message);
            pd.setIndeterminate(true);
            pd.setCancelable(cancelable);
            mProgressDialog = pd;
        }

        mProgressDialog.show();

        return mProgressDialog;
    }

    protected void dismissProgressDialog() {

        if (mProgressDialog != null) {
            // The field is cleared only after a successful dismiss, so a failed dismiss leaves the
            // old dialog in place.
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e) {
            }
        }
    }
}
