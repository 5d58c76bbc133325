/*
 * Shows the signed-in user's first name, last name, email and phone as editable preferences and
 * sends changes to the server. onPostCreate loads the User from the application, copies its
 * push-mask bits into shared preferences, picks one of two layouts, and fills the four fields
 * through updateUser, which also records the saved baseline values. Each edit goes through the
 * change listener, which checks all fields against that baseline, copies accepted values into
 * mUser and sets mProfileChanged. That flag shows the save menu item and makes back ask before
 * leaving. saveProfile posts mUser; on success it stores it and finishes, and failures reach
 * onErrorResponse.
 */
package com.almenix.mightycall.gui.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.LoginActivity;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.model.BadResultError;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.types.Result;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.Users;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.regex.Pattern;

/**
 * Acts as the error listener for the save request, so server and network failures of setUser
 * arrive in onErrorResponse.
 */
public class ProfileActivity extends PreferenceActivity implements Response.ErrorListener
{
	private final String TAG = ProfileActivity.class.getSimpleName();

	private static final boolean ALWAYS_SIMPLE_PREFS = false;
	public final static boolean DEBUG = false;

	private Menu mMenu;

	private EditTextPreference mFirstNamePref;
	private EditTextPreference mLastNamePref;
	private EditTextPreference mEmailPref;
	private EditTextPreference mPhonePref;

	/**
	 * The profile being edited; the change listener writes accepted values into it, and
	 * saveProfile sends and stores it.
	 */
	private User mUser;
	/**
	 * True while at least one field differs from its saved baseline; drives the save item's
	 * visibility and whether back shows the save prompt.
	 */
	private boolean mProfileChanged;

	/**
	 * Baseline values set by updateUser, never null (missing values become ""); used to detect
	 * edits and to restore a field when an edit is rejected. mSavedPhone holds the unformatted
	 * number.
	 */
	private String mSavedFirstName;
	private String mSavedLastName;
	private String mSavedEmail;
	private String mSavedPhone;

	private ProgressDialog mProgressDialog;
	
	/**
	 * Category and screen names passed with every MixpanelManager event recorded here.
	 */
	private final String CATEGORY = "UI";
	private final String SCREEN = "Settings_Profile";

	/**
	 * Returns false only when the flag is off, the device runs Honeycomb or later and the screen
	 * is extra large; every other device gets the simple layout.
	 */
	@SuppressWarnings("deprecation")
	private static boolean isSimplePreferences(Context context) {
		return ALWAYS_SIMPLE_PREFS
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				|| !isXLargeTablet(context);
	}

	/**
	 * Masks the screen-size bits out of screenLayout and compares them against the extra-large
	 * size class.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static boolean isXLargeTablet(Context context)
	{
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.profile_title);
		actionBar.setElevation(2);
		getListView().setBackgroundColor(Color.WHITE);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// API 18 to 20 get a back arrow tinted with the main blue; API 21 and later get a
		// different tinted arrow and hide the home icon. Lower levels keep the default indicator.
		if (android.os.Build.VERSION.SDK_INT > 17 && android.os.Build.VERSION.SDK_INT < 21){
			Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
			upArrow.setColorFilter(getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);

			actionBar.setHomeAsUpIndicator(upArrow);
			actionBar.setDisplayShowHomeEnabled(true);
		}else if(android.os.Build.VERSION.SDK_INT >= 21){
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			Drawable upArrow = getResources().getDrawable(R.drawable.ic_i_24dp_action_back);
			upArrow.setColorFilter(getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
			actionBar.setHomeAsUpIndicator(upArrow);
		}

		// On the same API 18 to 20 range, padding is added to the right of the home view, which
		// sits beside the tinted arrow.
		if (android.os.Build.VERSION.SDK_INT > 17 && android.os.Build.VERSION.SDK_INT < 21){
			ImageView view = (ImageView) findViewById(android.R.id.home);
			view.setPadding(0, 0, 40, 0);
		}
		MixpanelManager.getInstance().record("Page_View", CATEGORY, SCREEN);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// The user object comes from the application and is edited in place, so accepted edits
		// alter the shared instance before any save.
		mUser = ((MightyCallApplication)getApplication()).getUser_2();

		SharedPreferences.Editor editor = ((MightyCallApplication)getApplication()).getPrefs().edit();

		// Each notification setting is one bit of the push mask: 1 new activity, 2 update, 4
		// assign, 8 reassign, 0x10 new comment. For example, a mask of 0x13 turns on new activity,
		// update and new comment and turns off assign and reassign.
		Preferences.setNewActivityNotifications(editor, (mUser.getAwspushmask() & 1) == 1);
		Preferences.setNewCommentNotifications(editor, (mUser.getAwspushmask() & 0x10) == 0x10);
		Preferences.setUpateActivityNotifications(editor, (mUser.getAwspushmask() & 2) == 2);
		Preferences.setAssignActivityNotifications(editor, (mUser.getAwspushmask() & 4) == 4);
		Preferences.setReassignActivityNotifications(editor, (mUser.getAwspushmask() & 8) == 8);
		editor.apply();

		// When the login equals the email (ignoring case), the shorter layout is loaded; otherwise
		// the full one. updateUser handles a layout without the login item.
		if(mUser.getLogin() != null &&
				mUser.getLogin().length() > 0 && mUser.getLogin().equalsIgnoreCase(mUser.getEmail())){

			addPreferencesFromResource(R.xml.profile_short);
		}else{
			addPreferencesFromResource(R.xml.profile);
		}

		mFirstNamePref = (EditTextPreference)findPreference("first_name_preference");
		// One click listener serves all four fields. It tints the edit dialog's positive and
		// negative buttons and records which field was opened. It returns false, so the click does
		// not count as consumed.
		Preference.OnPreferenceClickListener onPrefClickListener = new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				MightyCallApplication application = (MightyCallApplication)getApplication();

				// The preference's own click handling opens its dialog before this listener runs,
				// so getDialog returns the open dialog here.
				Dialog aDialog = ((EditTextPreference)preference).getDialog();
				Button aCancelButton = (Button) aDialog.findViewById(android.R.id.button2);
				Button aOKButton = (Button) aDialog.findViewById(android.R.id.button1);
				aOKButton.setTextColor(getResources().getColor(R.color.mainBlueColor));
				aCancelButton.setTextColor(getResources().getColor(R.color.mainBlueColor));

				switch (preference.getKey()){
					case "first_name_preference":
						MixpanelManager.getInstance().record("FirstName", CATEGORY, SCREEN);
						break;
					case "last_name_preference":
						MixpanelManager.getInstance().record("LastName", CATEGORY, SCREEN);
						break;
					case "email_preference":
						MixpanelManager.getInstance().record("Email", CATEGORY, SCREEN);
						break;
					case "phone_preference":
						MixpanelManager.getInstance().record("CellPhone", CATEGORY, SCREEN);
						break;
				}
				return false;
			}
		};
		mFirstNamePref.setOnPreferenceClickListener(onPrefClickListener);
		mFirstNamePref.getEditText().setHighlightColor(getResources().getColor(R.color.mainBlueColor));

		mLastNamePref = (EditTextPreference)findPreference("last_name_preference");
		mLastNamePref.setOnPreferenceClickListener(onPrefClickListener);
		mLastNamePref.getEditText().setHighlightColor(getResources().getColor(R.color.mainBlueColor));

		mEmailPref = (EditTextPreference)findPreference("email_preference");
		mEmailPref.setOnPreferenceClickListener(onPrefClickListener);
		mEmailPref.getEditText().setHighlightColor(getResources().getColor(R.color.mainBlueColor));

		mPhonePref = (EditTextPreference)findPreference("phone_preference");
		mPhonePref.setOnPreferenceClickListener(onPrefClickListener);
		mPhonePref.getEditText().setHighlightColor(getResources().getColor(R.color.mainBlueColor));


        // Fills the fields and baselines before the change listeners are attached.
        updateUser(mUser);

		bindPreferenceSummaryToValue(mFirstNamePref);
		bindPreferenceSummaryToValue(mLastNamePref);
		bindPreferenceSummaryToValue(mEmailPref);
		bindPreferenceSummaryToValue(mPhonePref);

	}

	@Override
	protected void onResume() {
		super.onResume();

		MightyCallApplication application = (MightyCallApplication) getApplication();
		Tracker tracker = application.getTracker();
		tracker.setScreenName("Profile Settings Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// The SIP manager may be absent, so login is requested only when one exists.
		if(application.getSIPManager() != null) {
			application.getSIPManager().requestLogin();
		}
	}

	/**
	 * Reuses one dialog for the activity's lifetime. The message is set only when the dialog is
	 * first created, so later calls with other text keep the first message.
	 */
	private ProgressDialog showProgressDialog(String text)
	{
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(text);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.show();
		return mProgressDialog;
	}

	private void dismissProgressDialog()
	{
		// Dismissing throws IllegalArgumentException if the dialog's window is already detached;
		// that case is ignored so the result callback goes on.
		try
		{
			mProgressDialog.dismiss();
		}
		catch(IllegalArgumentException e)
		{
		}
	}

	/**
	 * The prompt cannot be cancelled, so the user must pick one option. Save runs saveProfile, and
	 * discard finishes without sending the edits.
	 */
	private void showSaveProfileDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setMessage(R.string.save_profile_dialog_message)
		.setCancelable(false)
				.setPositiveButton(R.string.save_profile_dialog_positive_btn,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				saveProfile();
			}
		})
				.setNegativeButton(R.string.save_profile_dialog_negative_btn,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * The phone number is stored in the application right away in stripped form, or "" if absent,
	 * before the server answers, so updateUser picks it up next time even if the request fails.
	 */
	void saveProfile()
	{
		showProgressDialog(getString(R.string.profile_saving));

		MightyCallApplication application = (MightyCallApplication) getApplication();
		if(mUser.getPhoneNumber() == null){
			application.storeUserPhoneNumber("");
		}
		else {
			application.storeUserPhoneNumber(MightyCallUtils.stripPhoneNumber(mUser.getPhoneNumber()));
		}

		Tracker tracker = ((MightyCallApplication) getApplication()).getTracker();
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("ui_action")
				.setAction("profile_control_pressed")
				.setLabel("change_setting")
				.build());

		// On success the users list is refreshed in the background, mUser is stored locally and
		// the activity finishes at once, without waiting for the refresh. An auth failure on the
		// refresh sends the user to the login screen with the back stack above it cleared.
		MightyCallHttpApiV2.getInstance().setUser(mUser, false, new Response.Listener<Result>()
		{
			@Override
			public void onResponse(Result result)
			{
				dismissProgressDialog();
				MightyCallUtils.showCrouton(ProfileActivity.this,
						getString(R.string.profile_successfully_saved));
				MightyCallHttpApiV2.getInstance().getUsers(new Response.Listener<Users>()
				{
					@Override
					public void onResponse(final Users response)
					{
						((MightyCallApplication)getApplication()).storeUsers(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof AuthFailureError){
							Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
							ProfileActivity.this.setVisible(false);
							intent.setAction(Intent.ACTION_MAIN);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
						}else if(error instanceof NoConnectionError){
							MightyCallUtils.showCrouton(ProfileActivity.this,
									getString(R.string.no_internet_connection_message));

						}else
							MightyCallUtils.showCrouton(ProfileActivity.this,
									getString(R.string.profile_update_error));
					}
				});

				((MightyCallApplication)getApplication()).storeUser(mUser);
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		}, this);
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		dismissProgressDialog();

		// The server's rejection code arrives as the message of BadResultError: "406" means the
		// email is already taken, and any other code is shown as invalid parameters. Errors of
		// other types go to the generic network error display.
		if(error instanceof BadResultError)
		{
			if("406".equals(error.getMessage()))
			{
				MightyCallUtils.showCrouton(this, getString(R.string.profile_email_exists));
			}
			else
			{
				MightyCallUtils.showCrouton(this, getString(R.string.profile_invalid_parameters));
			}
		}
		else
		{
			MightyCallUtils.showNetworkError(this, error);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// With unsaved edits the save prompt is shown instead of leaving; otherwise the activity
		// finishes.
		if(mProfileChanged)
			showSaveProfileDialog();
		else
			finish();

		MightyCallUtils.hideKeyboard(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home (up) item behaves like back, so it also shows the save prompt when there are
		// edits. The save item saves directly, even when nothing changed.
		super.onOptionsItemSelected(item);
		switch(item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.profile_save:
				saveProfile();
				return true;
			default:
				MightyCallUtils.hideKeyboard(this);
				return false;
		}
	}

	/**
	 * Does nothing until the menu exists; onCreateOptionsMenu calls it again once the menu is
	 * built.
	 */
	private void updateSaveButton()
	{
		if(mMenu != null)
		{
			MenuItem item = mMenu.findItem(R.id.profile_save);
			item.setVisible(mProfileChanged);
		}
	}

	/**
	 * Sets the login summary only when the loaded layout has a login item, since findPreference
	 * returns null otherwise.
	 */
	private void updateUser(User user) {


		Preference loginPref = findPreference("login_preference");
		if(loginPref != null) {
			loginPref.setSummary(mUser.getLogin());
		}


        if( user.getFirstName() != null){
            mSavedFirstName = user.getFirstName();
        }else{
            mSavedFirstName = "";
        }

        if( user.getLastName() != null){
            mSavedLastName = user.getLastName();
        }else{
            mSavedLastName = "";
        }

        if( user.getEmail() != null){
            mSavedEmail = user.getEmail();
        }else{
            mSavedEmail = "";
        }


		// The phone number stored in the application wins; if it is null or empty, the user's
		// FNumber is used, else "". The result is written back into the user so the save sends the
		// same number.
		mSavedPhone = ((MightyCallApplication)getApplication()).getUserPhoneNumber();

		if(mSavedPhone == null || mSavedPhone.length() == 0){
			if(user.getFNumber() != null){
				mSavedPhone = user.getFNumber();
			}else{
				mSavedPhone = "";
			}
		}

		user.setPhoneNumber(mSavedPhone);

		mFirstNamePref.setText(mSavedFirstName);
		mFirstNamePref.setSummary(mSavedFirstName);

		mLastNamePref.setText(mSavedLastName);
		mLastNamePref.setSummary(mSavedLastName);

		mEmailPref.setText(mSavedEmail);
		mEmailPref.setSummary(mSavedEmail);

		// The fields show the formatted number while mSavedPhone keeps the unformatted one, which
		// the listener compares against after stripping.
		mPhonePref.setText(MightyCallUtils.formatPhoneNumber(mSavedPhone));
		mPhonePref.setSummary(MightyCallUtils.formatPhoneNumber(mSavedPhone));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.profile_menu, menu);
		// Keeping the menu also turns on validation in the change listener, which skips all checks
		// while mMenu is null.
		mMenu = menu;
		updateSaveButton();
		return super.onCreateOptionsMenu(menu);
	}

	private void bindPreferenceSummaryToValue(Preference preference) {
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
	}

	/**
	 * Runs before the new value is stored. It puts the new value in the summary first, then checks
	 * every field by reading summaries. Returning false rejects the change and leaves the restored
	 * saved value in place. The first failing check in the order first name, last name, email,
	 * phone stops the pass.
	 */
	private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			String stringValue = value.toString();

			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(stringValue);

				// Set the summary to reflect the new value.
				preference.setSummary(
						index >= 0
								? listPreference.getEntries()[index]
								: null);

			} else {
				// For all other preferences, set the summary to the value's
				// simple string representation.
				preference.setSummary(stringValue);
			}

			if(mMenu != null)
			{
				// Reset for each pass; each field that differs and passes sets it back to true. A
				// rejected field instead recomputes it from all fields after restoring its saved
				// value.
				mProfileChanged = false;

				// Names and email must be 1 to 60 characters. For example, clearing the last name
				// shows the required message and restores the saved last name.
				if(!mFirstNamePref.getSummary().toString().equals(mSavedFirstName)){
					if(mFirstNamePref.getSummary().toString().length() <= 0){
						showError(R.string.signup_required_first_name_message);
						mFirstNamePref.setText(mSavedFirstName);
						mFirstNamePref.setSummary(mSavedFirstName);
						mProfileChanged = isProfileChanged();
						return false;
					}
					else if(mFirstNamePref.getSummary().toString().length() > 60){
						showError(R.string.signup_long_first_name_message);
						mFirstNamePref.setText(mSavedFirstName);
						mFirstNamePref.setSummary(mSavedFirstName);
						mProfileChanged = isProfileChanged();
						return false;
					}else {
						mUser.setFirstName(mFirstNamePref.getSummary().toString());
						mProfileChanged = true;
					}
				}if(!mLastNamePref.getSummary().toString().equals(mSavedLastName)) {
					if (mLastNamePref.getSummary().toString().length() <= 0) {
						showError(R.string.signup_required_last_name_message);
						mLastNamePref.setText(mSavedLastName);
						mLastNamePref.setSummary(mSavedLastName);
						mProfileChanged = isProfileChanged();
						return false;
					}else if(mLastNamePref.getSummary().toString().length() > 60){
						showError(R.string.signup_long_last_name_message);
						mLastNamePref.setText(mSavedLastName);
						mLastNamePref.setSummary(mSavedLastName);
						mProfileChanged = isProfileChanged();
						return false;
					} else {

						mUser.setLastName(mLastNamePref.getSummary().toString());
						mProfileChanged = true;
					}
				}
				if(!mEmailPref.getSummary().toString().equals(mSavedEmail)) {
					if (mEmailPref.getSummary().toString().length() <= 0) {
						showError(R.string.signup_required_email_message);
						mEmailPref.setText(mSavedEmail);
						mEmailPref.setSummary(mSavedEmail);
						mProfileChanged = isProfileChanged();
						return false;
					}else if(mEmailPref.getSummary().toString().length() > 60){
						showError(R.string.signup_required_email_too_long_message);
						mEmailPref.setText(mSavedEmail);
						mEmailPref.setSummary(mSavedEmail);
						mProfileChanged = isProfileChanged();
						return false;
					} else if(!Pattern.compile("^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,})$").matcher(mEmailPref.getSummary().toString()).matches()){
						showError(R.string.signup_invalid_email_message);
						mEmailPref.setText(mSavedEmail);
						mEmailPref.setSummary(mSavedEmail);
						mProfileChanged = isProfileChanged();
						return false;
					} else {

						mUser.setEmail(mEmailPref.getSummary().toString());
						mProfileChanged = true;
					}
				}


				// The phone is compared in stripped form. A non-empty number must be 9 to 16
				// characters, start with '+' and parse as a number. For example, +15551234567 (12
				// characters) passes, while 5551234567 fails only the '+' check. An empty entry is
				// silently reverted to the saved number.
				String cleanPhoneNumber = MightyCallUtils.stripPhoneNumber(mPhonePref.getSummary().toString());
				if(!cleanPhoneNumber.equals(mSavedPhone)){
					String cleanSavedPhoneNumber = MightyCallUtils.formatPhoneNumber(mSavedPhone);
					if(cleanPhoneNumber.length() < 9 && cleanPhoneNumber.length() != 0){
						showError(R.string.forgot_phone_short_message);
						mPhonePref.setText(cleanSavedPhoneNumber);
						mPhonePref.setSummary(cleanSavedPhoneNumber);

						mProfileChanged = isProfileChanged();
						return false;
					} else if(cleanPhoneNumber.length() > 16){
						showError(R.string.forgot_phone_long_message);
						mPhonePref.setText(cleanSavedPhoneNumber);
						mPhonePref.setSummary(cleanSavedPhoneNumber);
						mProfileChanged = isProfileChanged();
						return false;
					}else if(cleanPhoneNumber.length() != 0 && cleanPhoneNumber.charAt(0) != '+'){
						showError(R.string.forgot_phone_international_message);
						mPhonePref.setText(cleanSavedPhoneNumber);
						mPhonePref.setSummary(cleanSavedPhoneNumber);
						mProfileChanged = isProfileChanged();
						return false;
					}else if(cleanPhoneNumber.length() != 0 && !isNumeric(cleanPhoneNumber)){
						showError(R.string.forgot_phone_incorrect_message);
						mPhonePref.setText(MightyCallUtils.formatPhoneNumber(cleanSavedPhoneNumber));
						mPhonePref.setSummary(MightyCallUtils.formatPhoneNumber(cleanSavedPhoneNumber));
						mProfileChanged = isProfileChanged();
						return false;
					}else if(cleanPhoneNumber.length() == 0){
						mPhonePref.setText(cleanSavedPhoneNumber);
						mPhonePref.setSummary(cleanSavedPhoneNumber);
						mProfileChanged = isProfileChanged();
						return false;
					}else{
						mProfileChanged = true;
					}
				}

				// Stores the displayed summary in the user, which may still be formatted;
				// saveProfile strips it again before storing.
				mUser.setPhoneNumber(mPhonePref.getSummary().toString());
				updateSaveButton();
			}
			return true;
		}
	};

	/**
	 * Same comparisons as the listener's: names and email exactly, and the phone after stripping.
	 */
	private boolean isProfileChanged() {
		return !mFirstNamePref.getSummary().toString().equals(mSavedFirstName)
				|| !mLastNamePref.getSummary().toString().equals(mSavedLastName)
				|| !mEmailPref.getSummary().toString().equals(mSavedEmail)
				|| !MightyCallUtils.stripPhoneNumber(mPhonePref.getSummary().toString()).equals(mSavedPhone);
	}

	/**
	 * Accepts anything Double.parseDouble parses, so a leading '+' passes, e.g. "+15551234567".
	 */
	private static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onIsMultiPane() {
		// Two panes only on extra-large screens running Honeycomb or later.
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	/**
	 * Shows the string resource as a crouton on this activity.
	 */
	private void showError(int resource){
		MightyCallUtils.showCrouton(this, getString(resource));
	}

}
