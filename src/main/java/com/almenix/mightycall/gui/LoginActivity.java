/*
 * Signs a user in. The login button hands the typed credentials to the HTTP API singleton and
 * fetches the user profile. It then sends device and first-login properties to Mixpanel and
 * fetches the subscription. Only for an enabled, not-on-hold plan does it store credentials and
 * user, broadcast a logged-in intent, load the user list and move on to MainActivity. A failed
 * profile or subscription request, or a failed store, lands in the activity's own onErrorResponse,
 * which clears the stored user and credentials. One lazily created progress dialog is shown when a
 * login starts and dismissed on each exit path shown, and a separate dialog lets the API
 * environment be switched.
 */
package com.almenix.mightycall.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.model.UnexpectedError;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.types.SubscriptionInfo;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.Users;
import com.almenix.mightycall.types.VoiceContact;
import com.almenix.mightycall.types.VoiceContacts;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the Volley error listener for the profile and subscription requests, so both share one
 * failure path.
 */
public class LoginActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, Response.ErrorListener
{
    private static final boolean DEBUG = false;
    public static final String TAG = "gui.LoginActivity";

    private static final String signupURL = "https://secure.signup.example/store/number/search?UTM_source=Android&UTM_medium=referral&UTM_campaign=MobileApp&UTM_content=Link_in_mobile_app";

    private AppCompatEditText mLoginEditText;
    private EditText          mPasswordEditText;

    /**
     * Created on the first showProgressDialog call and reused for later attempts;
     * dismissProgressDialog expects it to be non-null.
     */
    private ProgressDialog    mProgressDialog;

    /**
     * Made visible again on each failure path so the fields can be re-entered.
     */
    private ViewGroup         mLoginInputLayout;

    private static final String CATEGORY = "UI";
    private static final String SCREEN = "Login";

    /**
     * Wires the form: touches on either field call hideError, a watcher turns Enter in the
     * password into keyboard dismissal, the login button validates and starts loginUser, and the
     * forgot-password and sign-up links open other screens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        mLoginInputLayout = (ViewGroup) findViewById(R.id.loginInputLayout);

        mLoginEditText = (AppCompatEditText) findViewById(R.id.loginEmailEdit);
        mLoginEditText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
            {
                // Every action except ACTION_UP, for example the initial ACTION_DOWN, triggers
                // hideError.
                if (paramMotionEvent.getAction() != MotionEvent.ACTION_UP)
                    hideError();
                
                // Returning false leaves the event unconsumed, so the EditText still takes focus
                // and places the cursor.
                return false;
            }
        });

        mPasswordEditText = (AppCompatEditText) findViewById(R.id.loginPasswordEdit);
        mPasswordEditText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
            {
                // Same handling as the login field, including the unconsumed return below.
                if (paramMotionEvent.getAction() != MotionEvent.ACTION_UP)
                    hideError();
                
                return false;
            }
        });

        // Strip the last entered line break and hide the keyboard instead
        mPasswordEditText.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable paramEditable)
            {
                // Scans from the end toward the start, removes only the last newline found, then
                // hides the keyboard. Because replace fires afterTextChanged again, the recursive
                // call removes the next newline, so pasting "ab\ncd\n" ends as "abcd". With no
                // newline the loop ends at i == 0 without changes.
                int i = paramEditable.length();
                while (0 < i)
                {
                    if (paramEditable.subSequence(i - 1, i).toString().equals("\n"))
                    {
                        paramEditable.replace(i - 1, i, "");
                        MightyCallUtils.hideKeyboard(LoginActivity.this);
                        
                        break;
                    }
                    
                    i -= 1;
                }
            }

            public void beforeTextChanged(CharSequence paramCharSequence, int i, int j, int k)
            {
            }

            public void onTextChanged(CharSequence paramCharSequence, int i, int j, int k)
            {
            }
        });

        findViewById(R.id.loginLoginButton).setOnClickListener(v -> {
                    hideKeybord();
                    hideError();
                    
                    // Only emptiness is checked, so a single space in each field already starts a
                    // request.
                    if (mLoginEditText.getText().length() > 0 && mPasswordEditText.getText().length() > 0) {
                        // showProgressDialog returns the shared dialog, so the dismiss listener is
                        // attached to the same instance on every attempt.
                        showProgressDialog().setOnDismissListener(LoginActivity.this);
                        
                        loginUser(mLoginEditText.getText().toString(), mPasswordEditText.getText().toString());
                    }
                    else
                        showError(R.string.login_error_empty_login_or_password);
                });

        ((TextView) findViewById(R.id.loginForgotPasswordButton)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramView)
            {
                Intent localIntent = new Intent(LoginActivity.this, ForgotActivity.class);
                startActivity(localIntent);
                // Replaces the default activity transition with a fade for this navigation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        ImageView logoView = (ImageView) findViewById(R.id.loginLogo);

        findViewById(R.id.signUp).setOnClickListener(v -> {
            MightyCallApplication app = (MightyCallApplication) getApplication();
            // The sign-up event is recorded before the browser intent is started.
            MixpanelManager.getInstance().record("Sign_Up", CATEGORY, SCREEN);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(signupURL)));
        });
    }

    private boolean onLoginLongClick(View paramView)
    {
        MightyCallApplication.getInstance().setNameOfEnvironment("mightyc");
        MightyCallHttpApiV2.getInstance().setBaseUrl();

        hideKeybord();
        hideError();

        showProgressDialog().setOnDismissListener(LoginActivity.this);

        loginUser("tester@mail.example", "PASSWORD_PLACEHOLDER");

        return true;
    }

    public void selectEnv()
    {
        // Offers a single-choice list of environment names. Picking one immediately stores it on
        // the application and makes the API singleton recompute its base URL; the Done button only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select environment");

        final ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        itemsAdapter.add("mightyc");
        itemsAdapter.add("mightycall");
        itemsAdapter.add("demo");
        itemsAdapter.add("load");
        itemsAdapter.add("ft1");
        itemsAdapter.add("production");

        builder.setPositiveButton(getString(R.string.activity_details_done), (dialog, id) -> dialog.dismiss());
        
        // The current environment is pre-checked by its adapter position; a name not in the list
        // gives -1, so nothing is checked.
        builder.setSingleChoiceItems(itemsAdapter, itemsAdapter.getPosition(MightyCallApplication.getInstance().getNameOfEnvironment()), (dialog, idx) -> {
            String item = itemsAdapter.getItem(idx);
            MightyCallApplication.getInstance().setNameOfEnvironment(item);
            MightyCallHttpApiV2.getInstance().setBaseUrl();
        });
        
        builder.show();
    }

    private void loginUser(final String login, final String password)
    {
        // Stores the typed credentials on the API class before getUser is issued, then chains
        // getUser, getSubscription and, on success, getUsers. Errors from the first two go to this
        // activity's onErrorResponse.
        MightyCallHttpApiV2.setCredentials(login, password);
        MightyCallHttpApiV2.getInstance().getUser(new Response.Listener<User>()
        {
            @Override
            public void onResponse(final User response)
            {
                final MightyCallApplication app = (MightyCallApplication) getApplication();

                // Stays empty when the night bits are UI_MODE_NIGHT_UNDEFINED, so the profile then
                // gets an empty System_UI_Mode unless power-save mode applies.
                String systemUIMode = "";

                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

                // Masking keeps only the night bits of uiMode and drops the UI type bits, so the
                // switch compares against the night constants alone.
                int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (currentNightMode)
                {
                    case Configuration.UI_MODE_NIGHT_NO:
                        // Night mode is not active, we're using the light theme
                        systemUIMode = "Light";
                        Log.d("SYSTEM_UI_Mode", "Mode_L");
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        // Night mode is active, we're using dark theme
                        systemUIMode = "Dark";
                        Log.d("SYSTEM_UI_Mode", "Mode_D");
                        break;
                }

                // Same private preferences file that holds the first-install and first-open values
                // read below; null is sent for either one when it is absent.
                SharedPreferences dateAndTimePrefs = getSharedPreferences("DATE_AND_TIME", MODE_PRIVATE);


                MixpanelManager.getInstance().setUserProfile("UUID", MixpanelManager.getInstance().getId());
                MixpanelManager.getInstance().setUserProfile("name", response.getEmail());
                MixpanelManager.getInstance().setUserProfile("TenantID", response.getTenantId());
                MixpanelManager.getInstance().setUserProfile("First_App_Install_Date", dateAndTimePrefs.getString("first_app_install_date_and_time", null));
                MixpanelManager.getInstance().setUserProfile("First_App_Open_Date", dateAndTimePrefs.getString("first_app_open_date_and_time", null));
                MixpanelManager.getInstance().setUserProfile("Email", response.getEmail());
                MixpanelManager.getInstance().setUserProfile("Screen Resolution", MightyCallUtils.getScreenResolution(LoginActivity.this));
                MixpanelManager.getInstance().setUserProfile("Board", Build.BOARD);
                MixpanelManager.getInstance().setUserProfile("Manufacturer", Build.MANUFACTURER);
                MixpanelManager.getInstance().setUserProfile("Host", Build.HOST);

                // On API 21 and above, battery-saver mode takes precedence over the light or dark
                // value; below that no System_UI_Mode property is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (pm.isPowerSaveMode()) {
                        MixpanelManager.getInstance().setUserProfile("System_UI_Mode", "Battery_Saver");
                    } else {
                        MixpanelManager.getInstance().setUserProfile("System_UI_Mode", systemUIMode);
                    }
                }


                // Must run before the block below writes the key. Both read the same missing
                // value, so the First_App_Log_In event fires once, on the first successful login
                // with this preferences file.
                if (dateAndTimePrefs.getString("first_log_in_date_and_time", null) == null) {
                    Map<String, String> propertiesMap = new HashMap<>();
                    propertiesMap.put("Category", "Server");
                    propertiesMap.put("Date", MightyCallUtils.getCurrentDateAndTime("dd MMM HH:mm", Locale.US));

                    MixpanelManager.getInstance().record("First_App_Log_In", propertiesMap);
                }

                // The first login time is stored as "dd MMM HH:mm" text with no year, and later
                // logins send that stored text instead of the current time.
                if (dateAndTimePrefs.getString("first_log_in_date_and_time", null) == null) {
                    MixpanelManager.getInstance().setUserProfile("First_App_Log_In_Date", MightyCallUtils.getCurrentDateAndTime("dd MMM HH:mm", Locale.US));
                    SharedPreferences.Editor dateAndTimePrefsEditor = dateAndTimePrefs.edit();
                    dateAndTimePrefsEditor.putString("first_log_in_date_and_time", MightyCallUtils.getCurrentDateAndTime("dd MMM HH:mm", Locale.US));
                    dateAndTimePrefsEditor.apply();
                } else {
                    MixpanelManager.getInstance().setUserProfile("First_App_Log_In_Date", dateAndTimePrefs.getString("first_log_in_date_and_time", null));
                }

                // The error listener is this activity, so a failed subscription request takes the
                // same path as a failed profile request.
                MightyCallHttpApiV2.getInstance().getSubscription(new Response.Listener<SubscriptionInfo>()
                {
                    @Override
                    public void onResponse(SubscriptionInfo subscriptionInfo)
                    {
                        // Billing type 5 may come without a plan name; substitute one
                        if ((subscriptionInfo.getPlan() == null) && (subscriptionInfo.getBillingType() == 5))
                            subscriptionInfo.setPlan("WixSmth");

                        // Stored on the application before the plan check, so an inactive
                        // account's subscription is kept as well.
                        app.setSubscriptionInfo(subscriptionInfo);

                        // Both conditions are required; a plan that is on hold or disabled goes to
                        // the else branch, which signs the user back out.
                        if (!subscriptionInfo.isOnHoldPlan() && subscriptionInfo.isEnabled())
                        {
                            // storeUser runs only if storeCredentials returned true. If either
                            // returns false, the shared onErrorResponse reports the failure and
                            // clears what was stored. The login comes from the response, not from
                            // the typed text.
                            if (app.storeCredentials(response.getLogin(), password) && app.storeUser(response))
                            {
                                // Reapplies the credentials with the login returned in the profile
                                // instead of the typed one.
                                MightyCallHttpApiV2.setCredentials(response.getLogin(), password);

                                // Sent only after credentials and user have been stored.
                                sendBroadcast(new Intent("com.almenix.mightycall.intent.action.LOGGED_IN"));

                                MightyCallHttpApiV2.getInstance().getUsers(new Response.Listener<Users>()
                                {
                                    @Override
                                    public void onResponse(Users usersListResponse)
                                    {
                                        // Only a successful user list leads to the voice-contact
                                        // check; a failure goes straight to MainActivity.
                                        app.storeUsers(usersListResponse);

                                        checkMobileContact();
                                    }
                                }, new Response.ErrorListener()
                                {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError)
                                    {
                                        // A failure here is not treated as a login failure: the
                                        // stored credentials stay and MainActivity still opens.
                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                        intent.putExtra("MainActivity.FROM_LOGIN", true);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        dismissProgressDialog();
                                        finish();
                                    }
                                });
                            }
                            else
                                onErrorResponse(new UnexpectedError());
                        }
                        else
                        {
                            // Clears stored and API credentials so the inactive account is not
                            // kept signed in, then restores the form with the password emptied.
                            app.storeCredentials(null, null);
                            MightyCallHttpApiV2.setCredentials(null, null);
                            mLoginInputLayout.setVisibility(View.VISIBLE);
                            showError(R.string.account_inactive);
                            mPasswordEditText.setText("");
                            dismissProgressDialog();
                        }
                    }
                }, LoginActivity.this);
            }

        }, LoginActivity.this);

    }

    /**
     * Decides, once per default-preferences store, whether MainActivity should show the
     * call-receiving tour. Each outcome ends the same way: MainActivity starts with the FROM_LOGIN
     * extra and FLAG_ACTIVITY_CLEAR_TOP, the progress dialog is dismissed and this activity
     * finishes.
     */
    private void checkMobileContact()
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
        final boolean voiceContactRequested = Preferences.getVoiceContactsRequestStatus(prefs);
        Boolean voiceContactsRequested = true;
        if (!voiceContactRequested) {
            // The flag is written before the request is sent, so a failed or interrupted request
            // is not retried on a later login.
            Preferences.setVoiceContactsRequestStatus(prefs.edit(), voiceContactsRequested);
            MightyCallHttpApiV2.getInstance().getVoiceContactsList(new Response.Listener<VoiceContacts>() {
                @Override
                public void onResponse(VoiceContacts voiceContacts) {
                    // Stops at the first contact with address type 5 that is on; in that case the
                    // tour flag is left unchanged.
                    for (VoiceContact voiceContact : voiceContacts.getVoiceContacts()) {
                        if (voiceContact.getAddressType() == 5 && voiceContact.isOn()) {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.putExtra("MainActivity.FROM_LOGIN", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            dismissProgressDialog();
                            finish();
                            return;
                        }
                    }
                    // Reached when no contact matches, including an empty list, so the tour flag
                    // is set.
                    Preferences.setNeedToShowCallReceivingTour(PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit(), true);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("MainActivity.FROM_LOGIN", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    dismissProgressDialog();
                    finish();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the tour flag is not set, but navigation continues.
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("MainActivity.FROM_LOGIN", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    dismissProgressDialog();
                    finish();
                }
            }, voiceContactsRequested);
        } else {
            // Already requested on an earlier login, so MainActivity opens without another
            // request.
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.putExtra("MainActivity.FROM_LOGIN", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            dismissProgressDialog();
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reports the screen view to the analytics tracker on every resume.
        Tracker t = ((MightyCallApplication) getApplication()).getTracker();
        t.setScreenName("Login Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Refills the login field from the stored login on each resume, for example after
        // returning from the forgot-password screen, replacing whatever was typed.
        mLoginEditText.setText(((MightyCallApplication) getApplication()).getUserLogin());
    }

    /**
     * Creates the dialog once with an indeterminate, cancelable spinner, then shows it and returns
     * it so callers can attach a dismiss listener.
     */
    private ProgressDialog showProgressDialog()
    {
        if (mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.login_loggingin));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
        }

        // Set again on every call; the spinner is looked up and tinted in onShow, once the dialog
        // is being shown.
        mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {

            @Override
            public void onShow(DialogInterface dialog)
            {
                ((ProgressBar) mProgressDialog.findViewById(android.R.id.progress)).getIndeterminateDrawable().setColorFilter(0xff4c75e6, PorterDuff.Mode.MULTIPLY);
            }
        });
        mProgressDialog.show();
        return mProgressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
    }

    /**
     * Precondition: showProgressDialog ran at least once, because mProgressDialog is otherwise
     * null and that exception is not caught. An IllegalArgumentException from dismiss, which
     * Android throws when the dialog's window is no longer attached, is swallowed.
     */
    private void dismissProgressDialog()
    {
        try {
            mProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // ignored
        }
    }

    /**
     * Takes a string resource id and shows its text as a crouton on this activity.
     */
    private void showError(int message)
    {
        MightyCallUtils.showCrouton(LoginActivity.this, getString(message));
    }

    private void hideError()
    {
    }

    /**
     * Does nothing when no view has focus or the focused view has no window token.
     */
    public void hideKeybord()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Shared failure path for getUser, getSubscription and a failed store. An AuthFailureError
     * also clears the password, a NoConnectionError gets its own message, and any other error
     * shows the profile-timeout message.
     */
    @Override
    public void onErrorResponse(VolleyError error)
    {
        mLoginInputLayout.setVisibility(View.VISIBLE);

        if (error instanceof AuthFailureError)
        {
            showError(R.string.login_error_get_profile_password);
            mPasswordEditText.setText("");
        }
        else if (error instanceof NoConnectionError)
            showError(R.string.no_internet_connection_message);
        else
            showError(R.string.login_error_get_profile_timeout);

        // Undoes partial state so the next attempt starts signed out: stored user, stored
        // credentials and API credentials are all cleared before the dialog is dismissed.
        MightyCallApplication app = (MightyCallApplication) getApplication();
        app.storeUser(null);
        app.storeCredentials(null, null);
        MightyCallHttpApiV2.setCredentials(null, null);
        dismissProgressDialog();
    }

}
