/*
 * Collects first name, last name, email and password, checks them locally, and registers a new
 * account through the HTTP API singleton. A sign-up response with a non-empty login starts
 * checkAccount polling. A "404" answer is retried every two seconds up to a fixed limit, until
 * loginUser sets credentials, fetches the user, saves both through the application and opens the
 * main screen. Every failure goes to onErrorResponse, which logs an analytics event, shows a
 * matching message and dismisses the progress dialog. mHandler and mCheckAccountRunnable carry the
 * retries, and dismissing the dialog or destroying the activity removes any pending retry.
 */
package com.almenix.mightycall.gui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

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
import com.almenix.mightycall.model.UnexpectedError;
import com.almenix.mightycall.types.Result;
import com.almenix.mightycall.types.SignUpResult;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.regex.Pattern;

public class SignUpActivity extends BaseFragmentActivity implements DialogInterface.OnDismissListener, Response.ErrorListener {
	private static final boolean DEBUG = false;
	/**
	 * Intent extra read as an int; any value above zero marks the screen as opened from the tour,
	 * which changes what Back does.
	 */
	public static final String SIGN_UP_ACTIVITY_FROM_ROUR = "SignUpActivity.SIGN_UP_ACTIVITY_FROM_ROUR" ;

	public static final String TAG = "gui.SignUpActivity" ;
	private static final String EMAIL_PATTERN =
            "^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,})$";
    /**
     * Only digits, ASCII letters and the listed punctuation, at least six characters; the
     * 30-character upper limit is checked separately in testPasswordValidity.
     */
    private static final String PASSWORD_PATTERN =
            "^[0-9a-zA-Z~`!@#\\$%\\^&\\*\\(\\)_\\-\\+={\\[\\}\\];:'\"|\\,<\\.>/?]{6,}$";
    /**
     * The counter starts at 0 and rises before each delayed retry, so ten retries bring it from 0
     * to 10 and an eleventh takes it to 11. The twelfth "404" is then reported as an error, after
     * about 22 seconds of delays.
     */
    private static final int MAX_CHECK_ACCOUNT_TRIES = 11;

    private Pattern mEmailPattern;
    private Pattern mPasswordPattern;
    /**
     * Retries already scheduled for the current sign-up; reset to zero whenever a sign-up response
     * carries a login.
     */
    private int mCheckAccountTries;
    /**
     * Login returned by sign-up; used for polling, for the API credentials and for storage.
     */
    private String mLogin;
    Handler mHandler = new Handler();
    
    private AppCompatEditText mFirstNameEditText;
    private AppCompatEditText mLastNameEditText;
    private AppCompatEditText mEmailEditText;
    private AppCompatEditText mPasswordEditText;
    
    private MightyCallHttpApiV2 mMightyCallHttpApiV2 = com.almenix.mightycall.MightyCallHttpApiV2.getInstance();
    private ProgressDialog mProgressDialog;
	private boolean isLaunchedFromTour;

    /**
     * The same instance is posted and removed, so removeCallbacks can cancel a queued retry.
     */
    Runnable mCheckAccountRunnable = new Runnable() {
		
		@Override
		public void run() {
			checkAccount();
		}
	};
	
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.signup);
        isLaunchedFromTour = false;
        
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	// getInt returns 0 when the key is absent, so the flag stays false.
        	isLaunchedFromTour = extras.getInt(SIGN_UP_ACTIVITY_FROM_ROUR) > 0 ? true : false;
        }
        
        getSupportActionBar().setTitle(R.string.login_signup);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // The null check compiles the patterns only once per activity object.
        if (mEmailPattern == null) {
        	mEmailPattern = Pattern.compile(EMAIL_PATTERN);
        	mPasswordPattern = Pattern.compile(PASSWORD_PATTERN);
		}
        mFirstNameEditText = (AppCompatEditText) findViewById(R.id.signUpFirstNameEdit);
        mLastNameEditText = (AppCompatEditText) findViewById(R.id.signUpLastNameEdit);
        mEmailEditText = (AppCompatEditText) findViewById(R.id.signUpEmailEdit);
        mPasswordEditText = (AppCompatEditText) findViewById(R.id.signUpPasswordEdit);
        
        // Only hides the typed characters on screen; getText still returns the plain password,
        // which loginUser reads.
        mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
        
        findViewById(R.id.tos_text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/privacy/"));
				startActivity(browserIntent);
			}
		});
        
        findViewById(R.id.signUpSignUpButton).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		String firstName = mFirstNameEditText.getText().toString();
        		String lastName = mLastNameEditText.getText().toString();
        		String email = mEmailEditText.getText().toString();
        		String password = mPasswordEditText.getText().toString();

        		hideKeybord();
        		hideError();
        		// Short-circuit order shows only the first failing field's message, and sign-up
        		// starts only when all four pass.
        		if (testFirstNameValidity(firstName)
        				&& testLastNameValidity(lastName)
        				&& testEmailValidity(email)
        				&& testPasswordValidity(password)) {
        			// With this activity as dismiss listener, a user cancelling the dialog also
        			// stops any queued account checks.
        			showProgressDialog().setOnDismissListener(SignUpActivity.this);
        			signUpUser(firstName, lastName, email, password);
        		}
        	}
        });
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        
        // Get tracker.
        Tracker t = ((MightyCallApplication) getApplication()).getTracker();
        // Set screen name.
        t.setScreenName("SignUp Screen");
        
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
    
    /**
     * Empty or more than 60 characters fails; 61 characters shows the long-name message.
     */
    private boolean testFirstNameValidity(String firstName) {
		if (firstName.length() <= 0) {
			showError(R.string.signup_required_first_name_message);
			return false;
		} else if (firstName.length() > 60) {
			showError(R.string.signup_long_first_name_message);
			return false;
		}
		return true;
	}
    
    private boolean testLastNameValidity(String lastName) {
		if (lastName.length() <= 0) {
			showError(R.string.signup_required_last_name_message);
			return false;
		} else if (lastName.length() > 60) {
			showError(R.string.signup_long_last_name_message);
			return false;
		}
		return true;
	}
    
    /**
     * Checks run as empty, over 60, then pattern, so an overlong address reports length rather
     * than format.
     */
    private boolean testEmailValidity(String email) {
    	if (email.length() <= 0) {
    		showError(R.string.signup_required_email_message);
    		return false;
    	} else if (email.length() > 60) {
    		showError(R.string.signup_required_email_too_long_message);
    		return false;
    	} else if (!mEmailPattern.matcher(email).matches()) {
    		/*
    		 * Check for valid e-mail.
    		 */
    		showError(R.string.signup_invalid_email_message);
    		return false;
    	}
    	return true;
    }
    
    /**
     * A 5-character password gets the short message before the pattern is tried, 31 characters
     * gets the long one, and 6 to 30 characters must still match the allowed set.
     */
    private boolean testPasswordValidity(String password) {
    	if (password.length() <= 0) {
    		showError(R.string.signup_required_password_message);
    		return false;
    	} else if (password.length() > 30) {
    		showError(R.string.signup_long_password_message);
    		return false;
    	} else if (password.length() < 6) {
    		showError(R.string.signup_short_password_message);
    		return false;
    	} else if (!mPasswordPattern.matcher(password).matches()) {
    		/*
    		 * Check for valid password.
    		 */
    		showError(R.string.signup_invalid_password_message);
    		return false;
    	}
    	return true;
    }
	
	/**
	 * Sends the sign-up request with this activity as error listener and the API's id() as last
	 * argument. A non-empty login resets the retry count and starts polling; an empty one is
	 * reported as a "400" BadResultError.
	 */
	void signUpUser(	String firstName,
						String lastName,
						String email,
						String password) {
		mMightyCallHttpApiV2.signUp(new Response.Listener<SignUpResult>() {
				@Override
				public void onResponse(SignUpResult result) {
					if (result.getLogin().length() > 0) {
						mLogin = result.getLogin();
						mCheckAccountTries = 0;
						checkAccount();
					} else {
						onErrorResponse(new BadResultError("400"));
					}
				}
			},
				this,
				firstName,
				lastName,
				email,
				password,
				mMightyCallHttpApiV2.id());
	}
	
	/**
	 * Polls the account for mLogin. Any success continues to loginUser. A BadResultError whose
	 * message is "404" schedules another check after 2000 ms while tries remain. Every other error
	 * goes to the activity's onErrorResponse.
	 */
	void checkAccount() {
		mMightyCallHttpApiV2.checkAccount(new Response.Listener<Result>() {

			@Override
			public void onResponse(Result response) {
				loginUser();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof BadResultError) {
					BadResultError badRes = (BadResultError)error;
					String body = badRes.getMessage();
					// The account may not be ready yet, so retry a limited number of times.
					if ("404".equals(body) && mCheckAccountTries < MAX_CHECK_ACCOUNT_TRIES) {
						mCheckAccountTries++;
						mHandler.postDelayed(mCheckAccountRunnable, 2000);
					} else {
						SignUpActivity.this.onErrorResponse(error);
					}
				} else {
					SignUpActivity.this.onErrorResponse(error);
				}
			}
		}, mLogin);
	}
	
	/**
	 * Logs a success event and sets the API credentials before requesting the user. Both
	 * storeCredentials and storeUser must return true, or an UnexpectedError is reported.
	 */
	private void loginUser() {
		// Get tracker.
		Tracker t = ((MightyCallApplication) getApplication()).getTracker();
		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder().setCategory("server_action").setAction("signup_complete").setLabel("success").build());
		MightyCallHttpApiV2.setCredentials(mLogin, mPasswordEditText.getText().toString());
		
		mMightyCallHttpApiV2.getUser(new Response.Listener<User>() {

			@Override
			public void onResponse(User response) {
				MightyCallApplication application = (MightyCallApplication) getApplication();
				if (application.storeCredentials(mLogin,  mPasswordEditText.getText().toString())
						&& application.storeUser(response)) {
					// Broadcasts the login, then opens the main screen with
					// FLAG_ACTIVITY_CLEAR_TOP so activities above an existing main instance in the
					// task are cleared. The dialog is dismissed and this screen is finished.
					sendBroadcast(new Intent("com.almenix.mightycall.intent.action.LOGGED_IN"));
					Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
					intent.putExtra("MainActivity.FROM_LOGIN", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					dismissProgressDialog();
					finish();
				} else {
					onErrorResponse(new UnexpectedError());
				}
			}
			
		}, this);
	}
	
    @Override
    public void onBackPressed() {
    	// In case this activity was started from the tour.
    	if (isLaunchedFromTour) {
	    	// Launch login activity.
			Intent intent = new Intent(this, LoginActivity.class);
			// From the tour, Back opens the login screen with CLEAR_TOP instead of just closing,
			// so the user lands on login.
			intent.setAction(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    	} else {
    		finish();
    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The superclass result is ignored; only the home item is handled, and it acts exactly
    	// like Back.
    	super.onOptionsItemSelected(item);
    	
    	switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();
	            
	            return true;
	        default:
	            return false;
        }
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
    	// Runs when the dialog closes by user cancel, success or error, so no retry fires
    	// afterwards.
    	mHandler.removeCallbacks(mCheckAccountRunnable);
    }
    
    private void hideError() {
    }
    
    /**
     * One dialog is reused per activity. It is cancelable so the user can abort, which through
     * onDismiss also cancels retries.
     */
    private ProgressDialog showProgressDialog() {
		if (mProgressDialog == null) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.signup_signingup));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			mProgressDialog = progressDialog;
		}
		
		mProgressDialog.show();
		
		return mProgressDialog;
	}

	private void dismissProgressDialog() {
		// An IllegalArgumentException from dismiss is ignored so both success and error paths can
		// call this without checks.
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			
		}
	}
	
    private void showError(int resId) {
    	MightyCallUtils.showCrouton(this, getString(resId));
    }
    
	public void hideKeybord() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Acts only when a focused view is attached to a window; HIDE_NOT_ALWAYS leaves a keyboard
		// that was opened explicitly.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
    
    @Override
    public void onDestroy() {
		// Removes queued retries so checkAccount cannot run after the activity is destroyed.
		mHandler.removeCallbacks(mCheckAccountRunnable);
		super.onDestroy();
	}
    
    /**
     * BadResultError messages are compared as status strings. "406" means the account exists and
     * "403" means the registration limit was reached. Anything else, including "400" and a final
     * "404", shows the generic failure. The dialog is always dismissed.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
		// Get tracker.
		Tracker t = ((MightyCallApplication) getApplication()).getTracker();
		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder().setCategory("server_action").setAction("signup_complete").setLabel("error").build());
		
		if (error instanceof NoConnectionError) {
			showError(R.string.no_internet_connection_message) ;
		} else if (error instanceof BadResultError && "406".equals(error.getMessage())) {
			showError(R.string.signup_account_already_exists) ;
		} else if (error instanceof BadResultError && "403".equals(error.getMessage())) {
			showError(R.string.signup_reg_exceeded) ;
		} else {
			showError(R.string.signup_failed_message) ;
		}
		
		dismissProgressDialog();
	}
}
