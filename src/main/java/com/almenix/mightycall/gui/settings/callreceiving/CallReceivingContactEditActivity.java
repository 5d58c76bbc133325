/*
 * Edits one call-receiving contact (a timeout, plus a phone number for type 1) or adds a new one,
 * then hands the outcome back to the calling screen as an activity result. onCreate must run
 * loadExtras before setupUI and setupEvents, because both read contactType and editMode, which
 * loadExtras sets from the intent. Type 1 contacts are validated, merged into the full contact
 * list taken from the intent, and sent to the server; the result is set and the screen closed only
 * in the success callback. Other types return just the interval at once, and delete returns only
 * the index.
 */
package com.almenix.mightycall.gui.settings.callreceiving;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.parsers.json.VoiceContactsParser;
import com.almenix.mightycall.types.VoiceContact;
import com.almenix.mightycall.types.VoiceContacts;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallReceivingContactEditActivity extends AppCompatActivity {


	public static final String CONTACT_TYPE_INT_KEY = "contact_type_key";

	public static final String CONTACT_PHONE_STRING_KEY = "contact_phone_key";

	public static final String CONTACT_INTERVAL_INT_KEY = "contact_interval_key";

	public static final String CONTACTS_KEY = "contacts_key";

	public static final String CONTACT_INDEX_KEY = "contact_index_key";

	public static final String NEW_CONTACT_BOOL_KEY = "new_contact_key";

	public static final String LAST_CONTACT_BOOL_KEY = "last_contact_key";

	/**
	 * Custom result codes used beside RESULT_OK and RESULT_CANCELED; every result intent built in
	 * onOptionsItemSelected carries CONTACT_INDEX_KEY.
	 */
	public static final int RESULT_DELETE = 4;

	public static final int RESULT_NEW = 5;

	/**
	 * Category and screen name sent with every analytics record from this screen.
	 */
	private final String CATEGORY = "UI";

	private final String SCREEN = "Settings_Receiving_Calls_Edit";

	private EditText phoneEditText;

	private EditText intervalEditText;

	private TextView phoneErrorText;

	private TextView intervalErrorText;

	private LinearLayout phoneLinearBlock;

	/**
	 * -1 when the extra is missing, which makes setupUI show an error and leave; 1 shows the phone
	 * field and takes the server-save path; 0 gets no options menu.
	 */
	private int contactType;

	private String contactNumber;

	/**
	 * Also overwritten by isIntervalValid whenever the field text parses as an int, even if it is
	 * out of range.
	 */
	private int contactInterval;

	/**
	 * Position in the reversed list built by loadExtras; -1 for a new contact.
	 */
	private int contactIndex;

	/**
	 * Stays null when the extra is absent or its JSON fails to parse.
	 */
	private VoiceContacts voiceContacts;

	/**
	 * Non-null while a save request is pending; the success callback acts only while it is set.
	 */
	private ProgressDialog mProgressDialog;

	private boolean lastContact = false;

	private boolean editMode = true;


	/**
	 * Assigned after setup; the validators call getApplication() themselves instead of using this
	 * field.
	 */
	MightyCallApplication app;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_call_receiving_edit);

		/* Loading Extras from Intent */
		loadExtras();
		/* Customizing and setup UI */
		setupUI();
		/* Setup UI elements events */
		setupEvents();

		app = (MightyCallApplication) getApplication();

		/* Mixpanel Analytics */
		MixpanelManager.getInstance().record("Page_View", CATEGORY, SCREEN,
				"Device", VoiceContact.getDeviceName(contactType));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The fuller menu resource is used only for an existing type 1 contact that is not the
		// last one.
		if (contactType != 0) {
			if (contactType == 1 && editMode && !lastContact) {
				getMenuInflater().inflate(R.menu.call_receiving_contact_edit_full, menu);
			} else {
				getMenuInflater().inflate(R.menu.call_receiving_contact_edit,
						menu);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Every result, including cancel-free paths, identifies the contact by its index.
		Intent intent = new Intent();
		intent.putExtra(CONTACT_INDEX_KEY, contactIndex);
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED, null);
			onBackPressed();
			MixpanelManager.getInstance().record("Back",
					CATEGORY, SCREEN,
					"Device", VoiceContact.getDeviceName(contactType));
			return true;

		case R.id.contact_edit_save:
			// Type 1 saves always return false here, so finish comes from the server callback
			// instead.
			if (editMode) {
				if (saveContact(intent, false))
					finish();
			} else {
				if (saveContact(intent, true))
					finish();
			}

			// Recorded whether or not the save passed validation, with whatever interval
			// validation last parsed.
			MixpanelManager.getInstance().record("Edit_Done", CATEGORY, SCREEN,
					"Current Timeout", String.valueOf(contactInterval));
			return true;
		case R.id.contact_edit_delete:
			// Only the index is returned; the caller does the removal.
			setResult(RESULT_DELETE, intent);
			finish();
			MixpanelManager.getInstance().record("Delete", CATEGORY, SCREEN);
			return true;
		}
		return false;
	}

	private void loadExtras() {
		Intent intent = getIntent();
		// The -1 default sends setupUI to the error branch.
		contactType = intent.getIntExtra(CONTACT_TYPE_INT_KEY, -1);
		contactInterval = intent.getIntExtra(CONTACT_INTERVAL_INT_KEY, 0);
		contactNumber = intent.getStringExtra(CONTACT_PHONE_STRING_KEY);

		if (intent.hasExtra(CONTACTS_KEY)) {
			String contactsString = intent.getStringExtra(CONTACTS_KEY);
			VoiceContactsParser crocoParser = new VoiceContactsParser();
			try {
				voiceContacts = crocoParser.parse(new JSONObject(
						contactsString));
				List<VoiceContact> list = voiceContacts.getVoiceContacts();
				// Indices from the caller refer to this reversed order, e.g. [A, B, C] becomes [C,
				// B, A] and index 0 then means C.
				Collections.reverse(list);
				voiceContacts.setVoiceContacts(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A new contact has no position yet, so the index is forced to -1.
		if (intent.getBooleanExtra(NEW_CONTACT_BOOL_KEY, false)) {
			editMode = false;
			contactIndex = -1;
		} else {
			editMode = true;
			contactIndex = intent.getIntExtra(CONTACT_INDEX_KEY, -1);
		}

		// Marks the last contact so onCreateOptionsMenu picks the shorter menu.
		if (intent.getBooleanExtra(LAST_CONTACT_BOOL_KEY, false)) {
			lastContact = true;
			invalidateOptionsMenu();
		}
	}

	private void setupUI() {
		setupActionBar(VoiceContact.getLocalizedName(this, contactType));
		phoneEditText = (EditText) findViewById(R.id.editText_phone);
		phoneLinearBlock = (LinearLayout) findViewById(R.id.linearLayout_phone);
		intervalEditText = (EditText) findViewById(R.id.editText_interval);

		phoneEditText.setOnTouchListener(editTextOnTouch);
		intervalEditText.setOnTouchListener(editTextOnTouch);

		phoneErrorText = (TextView) findViewById(R.id.textView_phone_error);
		intervalErrorText = (TextView) findViewById(R.id.textView_interval_error);

		// Fields are prefilled only when editing; the number is formatted for display, and
		// saveContact strips that formatting again.
		if (editMode) {
			if (contactType == 1)
				phoneEditText
						.setText(MightyCallUtils.formatPhoneNumber(contactNumber));
			intervalEditText.setText(String.valueOf(contactInterval));
		}

		// onBackPressed does not stop onCreate, so setupEvents and the analytics call still run
		// afterwards.
		if (contactType == -1) {
			Toast.makeText(this, getString(R.string.unexpected_error),
					Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else if (contactType == 1) {
			phoneLinearBlock.setVisibility(View.VISIBLE);
		} else {
			phoneLinearBlock.setVisibility(View.GONE);
		}
	}

	private void setupEvents() {
		// On losing focus, the raw text as typed is checked in order: length, then the user's own
		// business number, then country code. Only the first failure is shown.
		phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocused) {
				if (!isFocused) {
					if (!isNumberValid(phoneEditText.getText().toString())) {
						MixpanelManager.getInstance().record("Number_Error", CATEGORY, SCREEN, "Error_Type", "Wrong_length");

						phoneErrorText.setText(R.string.contact_phone_error);
						phoneErrorText.setVisibility(View.VISIBLE);
					} else if (isMyBNumber(phoneEditText.getText().toString())) {
						MixpanelManager.getInstance().record("Number_Error", CATEGORY, SCREEN, "Error_Type", "Own BN");

						phoneErrorText.setText(R.string.contact_phone_error_bn);
						phoneErrorText.setVisibility(View.VISIBLE);
					} else if (!isNumberCodeValid(phoneEditText.getText().toString())) {
						MixpanelManager.getInstance().record("Number_Error", CATEGORY, SCREEN, "Error_Type", "International number");

						phoneErrorText.setText(R.string.contact_phone_error_code);
						phoneErrorText.setVisibility(View.VISIBLE);
						// Lets any link inside the country-code message be tapped.
						phoneErrorText.setMovementMethod(LinkMovementMethod.getInstance());
					}

				}
			}
		});

		phoneEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key press hides the error and restores the default message, so a stale
				// specific message does not linger.
				phoneErrorText.setVisibility(View.INVISIBLE);
				phoneErrorText.setText(R.string.contact_phone_error);
				return false;
			}
		});
		

		// The text is already assigned in isIntervalValid when it parses; the explicit parse here
		// repeats that.
		intervalEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocused) {
				if (!isFocused) {
					if (isIntervalValid(intervalEditText.getText().toString())) {
						contactInterval = Integer
								.parseInt(intervalEditText.getText().toString());
						intervalErrorText.setVisibility(View.GONE);
					} else {
						intervalErrorText.setVisibility(View.VISIBLE);

						Map<String, String> props = new HashMap();
						props.put("Category", CATEGORY);
						props.put("Screen", SCREEN);
						props.put("Device", VoiceContact.getDeviceName(contactType));
						// Error_Type carries contactInterval, so "500" logs 500, while non-numeric
						// text logs the previous value.
						props.put("Error_Type", String.valueOf(contactInterval));
						MixpanelManager.getInstance().record("Timeout_Error", props);
					}
				}
			}
		});

		intervalEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key press clears the interval error until the next validation.
				intervalErrorText.setVisibility(View.GONE);
				return false;
			}
		});
	}

	private void setupActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setElevation(0);

		// Builds 18 to 20 tint the close icon blue and show the home view; 21 and later do the
		// same without the home view; 17 and older keep the default indicator.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Drawable upArrow = getResources().getDrawable(
					R.drawable.ic_i_24dp_action_close);
			upArrow.setColorFilter(getResources().getColor(R.color.mainBlueColor),
					PorterDuff.Mode.SRC_ATOP);
			actionBar.setHomeAsUpIndicator(upArrow);
			actionBar.setDisplayShowHomeEnabled(true);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);

			Drawable upArrow = getResources().getDrawable(
					R.drawable.ic_i_24dp_action_close);
			upArrow.setColorFilter(getResources().getColor(R.color.mainBlueColor),
					PorterDuff.Mode.SRC_ATOP);
			actionBar.setHomeAsUpIndicator(upArrow);
		}

		// Extra right padding on the home view applies only to builds 18 to 20, and only if that
		// view is found.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ImageView view = (ImageView) findViewById(android.R.id.home);
			if (view != null)
				view.setPadding(0, 0, 40, 0);
		}
	}

	/**
	 * Returns true only for non-phone types with a valid interval, after setting RESULT_NEW or
	 * RESULT_OK. For type 1 it returns false either on a validation error or once the server
	 * request has started. asNew selects the result code here, while the server callback uses
	 * editMode.
	 */
	private boolean saveContact(Intent intent, Boolean asNew) {
		boolean error = false;
		if (isIntervalValid(intervalEditText.getText().toString())) {
			contactInterval = Integer.parseInt(intervalEditText.getText()
					.toString());
			intent.putExtra(CONTACT_INTERVAL_INT_KEY, contactInterval);
			intervalErrorText.setVisibility(View.GONE);
		} else {
			intervalErrorText.setVisibility(View.VISIBLE);
			error = true;

			Map<String, String> props = new HashMap();
			props.put("Category", CATEGORY);
			props.put("Screen", SCREEN);
			props.put("Device", VoiceContact.getDeviceName(contactType));
			props.put("Error_Type", String.valueOf(contactInterval));
			MixpanelManager.getInstance().record("Timeout_Error", props);
		}

		if (contactType == 1) {
			// Strips spaces, parentheses, hyphens and dots, then forces a leading '+'. Example:
			// "(202) 555-0123" becomes "2025550123" and then "+2025550123", which has 10 digits
			// and fails the 11 to 15 length check.
			contactNumber = phoneEditText.getText().toString().replaceAll("[\\s()\\-.]", "");
			if (contactNumber.indexOf('+') != 0) { //checking if "+" sign was included by user
				contactNumber = "+" + contactNumber;
			}
			if (isNumberValid(contactNumber) && !isMyBNumber(contactNumber) && isNumberCodeValid(contactNumber)) {
				intent.putExtra(CONTACT_PHONE_STRING_KEY, contactNumber);
				phoneErrorText.setVisibility(View.INVISIBLE);
			} else {
				// The message is picked by checking the same number, with the added '+'.
				if (!isNumberValid(contactNumber)) {
					MixpanelManager.getInstance().record("Number_Error", CATEGORY, SCREEN, "Error_Type", "Wrong_length");

					phoneErrorText.setText(R.string.contact_phone_error);
					phoneErrorText.setVisibility(View.VISIBLE);
				} else if (isMyBNumber(contactNumber)) {
					MixpanelManager.getInstance().record("Number_Error", CATEGORY, SCREEN, "Error_Type", "Own BN");

					phoneErrorText.setText(R.string.contact_phone_error_bn);
					phoneErrorText.setVisibility(View.VISIBLE);
				} else if (!isNumberCodeValid(contactNumber)) {
					MixpanelManager.getInstance().record("Number_Error", CATEGORY, SCREEN, "Error_Type", "International number");

					phoneErrorText.setText(R.string.contact_phone_error_code);
					phoneErrorText.setVisibility(View.VISIBLE);
					phoneErrorText.setMovementMethod(LinkMovementMethod.getInstance());
				}
				error = true;
			}

			if (!error) {
				//check phone on duplicating
				if (!editMode) {
					for (VoiceContact contact : voiceContacts.getVoiceContacts()) {
						if (contact.getPhone().equalsIgnoreCase(contactNumber)) {
							phoneErrorText.setText(R.string.call_receiving_in_use);
							phoneErrorText.setVisibility(View.VISIBLE);
							return false;
						}
					}
				}

				// The dialog is non-cancelable and stays up until a server callback dismisses it.
				mProgressDialog = showProgressDialog(getString(R.string.profile_saving));

				if (voiceContacts != null) {
					if (!editMode) {
						VoiceContact contact = new VoiceContact();
						contact.setAddressType(contactType);
						contact.setPhone(contactNumber);
						contact.setTimeout(contactInterval);
						contact.setOn(true);
						voiceContacts.addVoiceContact(contact);
					} else {
						List<VoiceContact> contacts = voiceContacts
								.getVoiceContacts();
						// The contact at contactIndex is updated in place only when that index is
						// below the list size.
						if (contacts.size() > contactIndex) {
							VoiceContact contact = contacts.get(contactIndex);
							contact.setTimeout(contactInterval);
							contact.setPhone(contactNumber);
							contacts.set(contactIndex, contact);
						}
						voiceContacts.setVoiceContacts(contacts);

					}
					performServerUpdate(voiceContacts, intent);
				}
				// the result is set and the screen closed once the server responds
				error = true;
			}
		}
		// Reached without error only by non-phone types with a valid interval.
		if (!error) {
			if (asNew)
				setResult(RESULT_NEW, intent);
			else
				setResult(RESULT_OK, intent);
			return true;
		}
		return false;
	}

	/**
	 * Logs which field was tapped on ACTION_DOWN; returning false keeps normal focus and cursor
	 * handling.
	 */
	View.OnTouchListener editTextOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event){
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN){
				switch (view.getId()){
					case R.id.editText_phone:
						MixpanelManager.getInstance().record("Number_Input", CATEGORY, SCREEN);
						break;
					case R.id.editText_interval:
						MixpanelManager.getInstance().record("Timeout", CATEGORY, SCREEN, "Device", VoiceContact.getDeviceName(contactType));
						break;
				}
			}
			return false;
		}
	};

	/**
	 * '+' is accepted only as the first character; the remaining length must be 11 to 15. Example:
	 * "+12025550123" has 11 characters after the plus, so it passes. Only length is checked, not
	 * digits.
	 */
	private boolean isNumberValid(String number) {
		if (number.indexOf("+") > 0)
			return false;
		number = number.replace("+", "");
		return number.length() >= 11 && number.length() <= 15;
	}

	/**
	 * Exact list membership, so the number must match the stored business-number format.
	 */
	private boolean isMyBNumber(String number) {
		return ((MightyCallApplication) getApplication()).getUser_2().getBNumbers().contains(number);
	}

	/**
	 * A leading '+' is added first. Any number passes if the subscription allows international
	 * calls; otherwise it must start with '+' plus the user's country code, e.g. code 1 accepts
	 * "+1202..." and rejects "+44...". An empty string fails.
	 */
	private boolean isNumberCodeValid(String number) {
		if (number != null && number.length() > 0 && number.charAt(0) != '+') {
			number = "+" + number;
		}
		MightyCallApplication application = (MightyCallApplication) getApplication();
		if (application.getSubscriptionInfo() != null && application.getSubscriptionInfo().isAllowInternationalCalls())
			return true;
		if (number.indexOf("+" + application.getUser_2().getCountrycode()) != 0)
			return false;
		return true;
	}

	private boolean isIntervalValid(String interval) {
		if (interval == null || interval.length() == 0) {
			return false;
		}
		int newInterval = 0;
		try {
			newInterval = Integer.parseInt(interval);
			// Stored before the range check, so "301" sets the interval to 301 and still returns
			// false.
			contactInterval = newInterval;
			// Accepts 0 to 300 inclusive.
			return newInterval >= 0 && newInterval <= 300;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * Sends the whole serialized list in one request; a serialization failure sends an empty
	 * object. On success it sets a result by editMode and closes with a slide animation; on error
	 * the screen stays open.
	 */
	private void performServerUpdate(VoiceContacts voiceContacts,
			final Intent intent) {
		JSONObject voiceCont = new JSONObject();
		try {
			voiceCont = VoiceContactsParser.objectToJSON(voiceContacts);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		MightyCallHttpApiV2.getInstance().putVoiceContactsList(voiceCont,
				response -> {
					if (mProgressDialog != null) {
						dismissProgressDialog();
						if(!editMode) {
							setResult(RESULT_NEW, intent);
						} else {
							setResult(RESULT_OK, intent);
						}
						finish();
						overridePendingTransition(R.anim.anim_slide_in_right,
								R.anim.anim_slide_out_right);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!editMode) {
							// Takes out index 0 of the list when a new contact was being added.
							voiceContacts
									.removeVoiceContact(0);
						}
						// Without a response body there is nothing to parse, so only the dialog is
						// closed.
						if (error.networkResponse == null) {
							dismissProgressDialog();
							return;
						}
						try {
							JSONObject response = new JSONObject(new String(
									error.networkResponse.data));
							// The in-use message shows only when ModelState has a key equal to the
							// sent number and its first entry is "phoneNumberInUse".
							if (response.has("ModelState")) {
								JSONObject modelState = response
										.getJSONObject("ModelState");
								if (modelState.has(contactNumber)) {
									JSONArray array = modelState
											.getJSONArray(contactNumber);
									if (array.length() > 0
											&& array.get(0).equals(
													"phoneNumberInUse")) {
										phoneErrorText
												.setText(R.string.call_receiving_in_use);
										phoneErrorText
												.setVisibility(View.VISIBLE);
										MixpanelManager.getInstance().record("Save_Error", CATEGORY, SCREEN, "Error_Text", getString(R.string.call_receiving_in_use));
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dismissProgressDialog();
					}
				}, false);
	}

	/**
	 * Reuses an existing dialog, keeping its first message, and creates a new one only when none
	 * is held.
	 */
	private ProgressDialog showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
		}

		mProgressDialog.show();
		return mProgressDialog;
	}

	/**
	 * Nulling the field also stops a later success callback from closing the screen;
	 * IllegalArgumentException from dismissing a dialog whose window is gone is ignored.
	 */
	private void dismissProgressDialog() {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (IllegalArgumentException ignored) {
		}
	}
}
