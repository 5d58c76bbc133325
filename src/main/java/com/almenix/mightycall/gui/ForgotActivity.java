/*
 * Runs the password recovery screen: a submit click hides the keyboard, validates the email and,
 * once the server has asked for it, the phone, then shows a progress dialog and sends both values
 * through the shared HTTP API instance. The activity is also the error listener, so success and
 * failure each arrive in a callback that dismisses the dialog, records an analytics event and,
 * unless onDestroy has set mDestroyed, updates the screen. A server code of "300" turns on
 * mPhoneRequired, which makes the next submit check the phone too. Success closes the screen with
 * a fade and a toast.
 */
package com.almenix.mightycall.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.model.BadResultError;
import com.almenix.mightycall.types.Result;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.regex.Pattern;

// Обработка интерфейса создания восстановления пароля
public class ForgotActivity extends BaseFragmentActivity implements DialogInterface.OnDismissListener,
        Response.ErrorListener {

    private AppCompatEditText mEmailEditText;
    private AppCompatEditText mPhoneEditText;

    private static final String EMAIL_PATTERN =
            "^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,})$";

    /**
     * Set only by onErrorResponse on code "300", and cleared at the start of every later response,
     * so the phone is checked only on submits made after such an error.
     */
    private boolean mPhoneRequired;

    /**
     * Created on the first submit and reused after that; dismissProgressDialog relies on it
     * existing, which holds for callbacks started by the submit click.
     */
    private ProgressDialog mProgressDialog;
    private Pattern mEmailPattern;
    /**
     * Set in onDestroy so that network callbacks arriving after the activity is gone skip every
     * view and state change.
     */
    private boolean mDestroyed;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.forgot);
        getSupportActionBar().setTitle(R.string.forgot_title);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mEmailPattern = Pattern.compile(EMAIL_PATTERN);

        mEmailEditText = (AppCompatEditText) findViewById(R.id.forgotEmailEdit);
        mPhoneEditText = (AppCompatEditText) findViewById(R.id.forgotPhoneEdit);


        findViewById(R.id.forgotSubmitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mEmailEditText.getText().toString();
                String phone = mPhoneEditText.getText().toString();


                hideKeybord();
                hideError();

                // The &= operator does not short-circuit, so the email check still runs, and can
                // show its own error, after the phone check has failed.
                boolean passed = true;
                if (mPhoneRequired) {
                    passed &= testPhoneValidity(phone);
                }
                passed &= testEmailValidity(email);

                if (passed) {
                    // The dialog is shown before the request starts, so it is already in place
                    // when either callback dismisses it.
                    showProgressDialog().setOnDismissListener(ForgotActivity.this);

                    recoveryPassword(email, phone);

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        Tracker tracker = ((MightyCallApplication) getApplication()).getTracker();
        tracker.setScreenName("Password Recovery Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The checks run in order and stop at the first failure, each with its own message: empty,
     * then longer than 60 characters (exactly 60 passes), then the pattern.
     */
    private boolean testEmailValidity(String email) {
        if (email.length() <= 0) {
            showError(R.string.signup_required_email_message);
            return false;
        } else if (email.length() > 60) {
            showError(R.string.signup_required_email_too_long_message);
            return false;
        } else if (!mEmailPattern.matcher(email).matches()) {
            showError(R.string.signup_invalid_email_message);
            return false;
        }

        return true;
    }

    /**
     * Accepts 9 to 16 characters that start with '+' and, per isNumeric, have only digits after
     * it. "+12345678" passes, "12345678901" fails the '+' rule and "+1 555 0100" fails isNumeric.
     * Every failure also makes the phone field visible.
     */
    private boolean testPhoneValidity(String phone) {
        if (phone.length() < 9) {
            showError(R.string.forgot_phone_short_message);
            findViewById(R.id.forgotPhoneEdit).setVisibility(View.VISIBLE);
            return false;
        } else if (phone.length() > 16) {
            showError(R.string.forgot_phone_long_message);
            findViewById(R.id.forgotPhoneEdit).setVisibility(View.VISIBLE);
            return false;
        } else if (phone.charAt(0) != '+') {
            showError(R.string.forgot_phone_international_message);
            findViewById(R.id.forgotPhoneEdit).setVisibility(View.VISIBLE);
            return false;
        } else if (!isNumeric(phone)) {
            showError(R.string.forgot_phone_incorrect_message);
            findViewById(R.id.forgotPhoneEdit).setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    void recoveryPassword(final String email, final String phone) {
        final Tracker tracker = ((MightyCallApplication) getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("recover_control_pressed")
                .setLabel("recover_password_btn")
                .build());

        // The anonymous listener handles success and this activity handles failure in
        // onErrorResponse; email and phone are both sent whether or not the phone was required.
        MightyCallHttpApiV2.getInstance().recoveryPassword(new Response.Listener<Result>() {
            @Override
            public void onResponse(Result result) {
                // The analytics event is sent before the mDestroyed check, so the result is
                // recorded even after the screen is gone.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("server_action")
                        .setAction("password_recovered")
                        .setLabel("success")
                        .build());

                dismissProgressDialog();
                if (mDestroyed) return;

                mPhoneRequired = false;

                findViewById(R.id.forgotSubmitButton).setVisibility(View.GONE);
                findViewById(R.id.first_line_text).setVisibility(View.GONE);

                // onBackPressed finishes with a fade. The toast uses the application context,
                // which is not tied to the finishing activity.
                onBackPressed();
                Toast.makeText(getApplicationContext(), R.string.forgot_instructions_sent,
                        Toast.LENGTH_LONG).show();
            }
        }, this, email, phone);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored; only the home item is handled, and every other item
        // returns false.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    private ProgressDialog showProgressDialog() {
        if (mProgressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);

            dialog.setMessage(getString(R.string.forgot_sending));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);

            mProgressDialog = dialog;
        }
        mProgressDialog.show();

        return mProgressDialog;
    }

    /**
     * Dismissing a dialog whose window is no longer attached throws IllegalArgumentException;
     * catching it keeps a late callback from crashing.
     */
    private void dismissProgressDialog() {
        try {
            mProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            //just in case - not attached
        }
    }

    private void showError(int errorId) {
        MightyCallUtils.showCrouton(this, getString(errorId));
    }

    private void hideError() {
    }

    public void hideKeybord() {
        InputMethodManager inputMgr =
                (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard only when some view has focus and that view is attached to a window;
        // otherwise the call is skipped.
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null)
            inputMgr.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        // The null check covers an activity destroyed before any submit, when no dialog was ever
        // created.
        if (mProgressDialog != null) {
            dismissProgressDialog();
        }
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgressDialog();

        Tracker tracker = ((MightyCallApplication) getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("server_action")
                .setAction("password_recovered")
                .setLabel("error")
                .build());

        if (mDestroyed) return;

        // The flag is reset first, so only a fresh "300" keeps the phone requirement and any other
        // failure drops it.
        mPhoneRequired = false;

        if (error instanceof NoConnectionError) {
            showError(R.string.no_internet_connection_message);
        } else if (error instanceof BadResultError && error.getMessage() != null) {
            String errorCode = error.getMessage();
            if (errorCode.equals("300")) {
                mPhoneRequired = true;
                showError(R.string.forgot_phone_required_message);
            } else if (errorCode.equals("404")) {
                showError(R.string.forgot_user_not_found_message);
            } else {
                showError(R.string.try_again_later_message);
            }
        } else {
            showError(R.string.try_again_later_message);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * The string must match one optional leading '+' followed by one or more digits, and must also
     * parse as a double; failing either check returns false.
     */
    private static boolean isNumeric(final String str) {
        if (!str.matches("\\+?[0-9]+")) {
            return false;
        }
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
}
