/*
 * Collects a callback request and sends it through MightyCallHttpApiV2. The request holds a client
 * name, a phone, an optional email, a message of up to 500 characters and an assignee. Name, phone
 * and email are edited in small dialogs that write into text views on the layout. Those text views
 * are read back when the done menu item is tapped. A successful create shows a notice, broadcasts
 * an ACTIVITY_UPDATED intent so listeners reload, and closes the screen. A failed create shows the
 * error and sends the same broadcast.
 */
package com.almenix.mightycall.gui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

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

public class CallBackRequestCreatorActivity extends BaseActivityCreatorActivity {
	public static final String TAG = "gui.CallBackRequestCreatorActivity";



	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The action bar is configured before setContentView. The null check skips that setup when
		// the theme provides no bar.
		super.onCreate(savedInstanceState);
		// Show the Up button in the action bar.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.activities_filter_add_callback_item);
			getSupportActionBar().setElevation(2.0f);
		}
		setContentView(R.layout.add_callback);

		View dateTimeFragment = findViewById(R.id.add_todo_content_frame);
		TextView dateTextView = (TextView) dateTimeFragment.findViewById(R.id.activity_details_time);
		// The current time is converted from milliseconds to seconds before formatting and is
		// shown as the request time.
		long time = Math.round(new Date().getTime() / 1000);
		String dtStr =  MightyCallUtils.getFullTime(this, time);
		dateTextView.setText(dtStr);



		// The inherited mLogin starts null, meaning unassigned. updateUI then shows the unassigned
		// label, and the done action sends "none" as the assignee.
		mLogin = null;
		mGiveItTextView = (TextView) dateTimeFragment.findViewById(R.id.activity_assign_status_textview);
		mGiveItValueView = (TextView) dateTimeFragment.findViewById(R.id.activity_assign_value_textview);
		mMessage = (EditText) dateTimeFragment.findViewById(R.id.activity_todo_edit);
		// Caps the message at 500 characters as it is typed.
		mMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
		dateTimeFragment.findViewById(R.id.assign_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giveIt();
			}
		});

		// Wires the name, email and phone buttons and sets the assignee labels from the current
		// mLogin.
		updateUI();

		// Focus and the forced soft keyboard are applied 800 ms after creation rather than
		// immediately.
		new Handler().postDelayed(() -> {
			mMessage.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}, 800);


		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The back arrow is tinted mainBlueColor. SRC_ATOP keeps the arrow's shape and only
		// recolours its opaque pixels.
		Drawable mDrawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
		mDrawable.setColorFilter(getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(mDrawable);
	}

	/**
	 * Creates system menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A screen-view hit is sent on every resume, not just on creation, so returning to the
		// screen counts again.
		Tracker tracker = ((MightyCallApplication) getApplication()).getTracker();
		tracker.setScreenName("New Callback Request screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Custom processing of menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home arrow reuses onBackPressed, so it also hides the keyboard and plays the
		// slide-out animation.
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		else if (item.getItemId() == R.id.activity_done) {
			// The trimmed message must be non-empty. For example, "   " trims to length 0 and gets
			// the empty-message notice with nothing sent.
			if(mMessage.getText().toString().trim().length() > 0) {
				MightyCallHttpApiV2.UpdateActivityParams paramsForCreate = new MightyCallHttpApiV2.UpdateActivityParams();

				TextView nameView = (TextView)findViewById(R.id.name_value_textview);
				String clientName = nameView.getText().toString();
				// Name is required. When it is empty, a notice is shown and true is returned
				// before any request is built or sent.
				if(clientName.length() > 0) {
					paramsForCreate.setName(clientName);
				}
				else {
					dismissProgressDialog();
					MightyCallUtils.showCrouton(this, getString(R.string.activity_todo_empty_name));
					return true;
				}

				TextView phoneView = (TextView)findViewById(R.id.phone_value_textview);
				String clientPhone = phoneView.getText().toString();
				if(clientPhone.length() > 0) {

					// Phone is required, and the displayed, formatted text is stripped before it
					// goes into the request.
					String clientPhoneStripped = MightyCallUtils.stripPhoneNumber(clientPhone);
					paramsForCreate.setPhone(clientPhoneStripped);
				}
				else {
					dismissProgressDialog();
					MightyCallUtils.showCrouton(this, getString(R.string.activity_todo_empty_phone));
					return true;
				}

				TextView emailView = (TextView)findViewById(R.id.email_value_textview);
				String clientEmail = emailView.getText().toString();
				// Email is optional and is set only when the view holds text.
				if(clientEmail.length() > 0) {
					paramsForCreate.setEmail(clientEmail);
				}

				paramsForCreate.setMessage(mMessage.getText().toString());


				// With no assignee, the literal "none" is sent instead of leaving the field unset.
				if(mLogin!= null && mLogin.length() > 0) {
					paramsForCreate.setAssignedTo(mLogin);
				}
				else {
					paramsForCreate.setAssignedTo("none");
				}

				// Offline, only a notice is shown; no request is made and no progress dialog
				// opens.
				if (MightyCallUtils.getNetworkStatus(CallBackRequestCreatorActivity.this)) {
					// On success, processResponse dismisses the dialog and broadcasts the reload;
					// onBackPressed then closes the screen.
					MightyCallHttpApiV2.getInstance().addCallbackRequestActivity(paramsForCreate, result -> {
						processResponse();
						onBackPressed();
					}, ex -> {
						MightyCallUtils.showNetworkError(CallBackRequestCreatorActivity.this, ex);
						dismissProgressDialog();
						Intent updateDetailsIntent = new Intent();
						updateDetailsIntent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
						updateDetailsIntent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", true);
						updateDetailsIntent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", true);
						sendBroadcast(updateDetailsIntent);
					});
					// The progress dialog is opened after the request call returns. Both callbacks
					// dismiss it.
					showProgressDialog(getString(R.string.activity_details_creating_callback), false);
				} else {
					MightyCallUtils.showCrouton(this, getString(R.string.no_internet_connection_message));
				}

			} else {
				dismissProgressDialog();
				MightyCallUtils.showCrouton(CallBackRequestCreatorActivity.this, getString(R.string.activity_todo_empty_msg));
			}
		}
		// Returns true for every item, so the selection is treated as consumed even for unmatched
		// ids.
		return true;
	}

	/**
	 * Prefills the dialog with the shown phone and formats it while typing. OK stores the
	 * stripped-then-reformatted value; Cancel leaves the view unchanged.
	 */
	private void showToPhoneInput() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.sms_composer_enter_phone_number));
		final AppCompatEditText input = new AppCompatEditText(this);

		TextView toPhoneView = (TextView)findViewById(R.id.phone_value_textview);
		input.setText(toPhoneView.getText());

		input.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		builder.setPositiveButton(getString(R.string.activity_details_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = input.getText().toString();
				TextView toPhoneView = (TextView)findViewById(R.id.phone_value_textview);
				// The empty-string prefix turns the stripped number into a String before
				// formatPhoneNumber rebuilds the display form.
				toPhoneView.setText(MightyCallUtils.formatPhoneNumber(   ""  + MightyCallUtils.stripPhoneNumber(value)     )   );
				MightyCallUtils.hideKeyboard(CallBackRequestCreatorActivity.this);
			}
		});

		builder.setNegativeButton(getString(R.string.activity_details_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MightyCallUtils.hideKeyboard(CallBackRequestCreatorActivity.this);
			}
		});

		AlertDialog dialog = builder.create();

		int padding = MightyCallUtils.dpToPx(22);
		// Adds 22 dp of padding left and right around the input, with none top or bottom.
		dialog.setView(input, padding, 0, padding, 0);

		// Requests the soft keyboard as soon as the dialog window appears.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		dialog.show();

		// The underline tint is applied after show(), once the dialog and its input are displayed.
		input.getBackground().setColorFilter(getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
	}


	/**
	 * OK stores the name exactly as typed, including an empty value, which the done action later
	 * rejects.
	 */
	private void showNameInput() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.sms_composer_enter_name));
		final AppCompatEditText input = new AppCompatEditText(this);

		TextView nameTextView = (TextView)findViewById(R.id.name_value_textview);
		input.setText(nameTextView.getText());

		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setPositiveButton(getString(R.string.activity_details_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = input.getText().toString();
				TextView nameTextView = (TextView)findViewById(R.id.name_value_textview);
				nameTextView.setText(value);
				MightyCallUtils.hideKeyboard(CallBackRequestCreatorActivity.this);
			}
		});

		builder.setNegativeButton(getString(R.string.activity_details_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MightyCallUtils.hideKeyboard(CallBackRequestCreatorActivity.this);
			}
		});

		AlertDialog dialog = builder.create();

		int padding = MightyCallUtils.dpToPx(22);

		dialog.setView(input, padding, 0, padding, 0);

		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		dialog.show();

		input.getBackground().setColorFilter(getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
	}



	/**
	 * OK stores the email as typed with no format check. An empty value is simply left out of the
	 * request.
	 */
	private void showEmailInput() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.sms_composer_enter_email));
		final AppCompatEditText input = new AppCompatEditText(this);

		TextView emailView = (TextView)findViewById(R.id.email_value_textview);
		input.setText(emailView.getText());

		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		builder.setPositiveButton(getString(R.string.activity_details_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = input.getText().toString();
				TextView emailView = (TextView)findViewById(R.id.email_value_textview);
				emailView.setText(value);
				MightyCallUtils.hideKeyboard(CallBackRequestCreatorActivity.this);
			}
		});

		builder.setNegativeButton(getString(R.string.activity_details_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MightyCallUtils.hideKeyboard(CallBackRequestCreatorActivity.this);
			}
		});

		AlertDialog dialog = builder.create();

		int padding = MightyCallUtils.dpToPx(22);
		dialog.setView(input, padding, 0, padding, 0);

		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		dialog.show();

		input.getBackground().setColorFilter(getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
	}


	/**
	 * Re-attaches the three field listeners and recomputes the assignee labels on each call.
	 */
	@Override
	public void updateUI() {


		findViewById(R.id.name_btn).setClickable(true);
		findViewById(R.id.name_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNameInput();
			}
		});

		findViewById(R.id.email_btn).setClickable(true);
		findViewById(R.id.email_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEmailInput();
			}
		});


		findViewById(R.id.phone_btn).setClickable(true);
		findViewById(R.id.phone_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToPhoneInput();
			}
		});



		// With no users collection, the list stays null and the assignee's full name is not looked
		// up.
		Users users = ((MightyCallApplication) getApplication()).getUsers();
		List<User> usersList = null;
		if (users != null) {
			usersList = users.getUsersList();
		}
		
		User currentUser = ((MightyCallApplication) getApplication()).getUser_2();
		// When the current user's login equals mLogin, the label reads "assigned to me" and the
		// name view is hidden. This comparison is case-sensitive.
		if (currentUser != null && mLogin != null && mLogin.length() > 0) {
			if (currentUser.getLogin().equals(mLogin)) {
				mGiveItTextView.setText(R.string.activity_details_assigned_to_me);
				mGiveItValueView.setVisibility(View.GONE);
			} else {
				mGiveItTextView.setText(R.string.activity_details_assigned_to);
				mGiveItValueView.setVisibility(View.VISIBLE);
				// The name lookup ignores case and stops at the first match. With no match, the
				// value view keeps whatever text it already had.
				if (usersList != null) {
					for (User user : usersList) {
						if (user.getLogin().equalsIgnoreCase(mLogin)) {
							mGiveItValueView.setText(user.getFullName());
							break;
						}
					}
				}
			}
		} else {
			// The unassigned branch covers a missing current user as well as a null or empty
			// mLogin.
			mGiveItValueView.setVisibility(View.GONE);
			mGiveItTextView.setText(R.string.activity_details_unassigned);
		}



	}

	@Override
	public void onBackPressed() {
		MightyCallUtils.hideKeyboard (this);
		InputMethodManager imm = (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
		// The keyboard is also hidden through the message field's window token, which covers focus
		// still held by that field.
		imm.hideSoftInputFromWindow (mMessage.getWindowToken (), 0);
		finish();
		// The slide-out animation is set right after finish() so it applies to this screen's exit.
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	public void processResponse() {
		// Dismisses the dialog opened by the done action before showing the success notice.
		dismissProgressDialog();
		MightyCallUtils.showCrouton(this, getString(R.string.callback_successfully_created));
		Intent updateDetailsIntent = new Intent();
		// Both reload extras are set to true, and the failure path sends the same broadcast.
		updateDetailsIntent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
		updateDetailsIntent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", true);
		updateDetailsIntent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", true);
		sendBroadcast(updateDetailsIntent);
	}
}
