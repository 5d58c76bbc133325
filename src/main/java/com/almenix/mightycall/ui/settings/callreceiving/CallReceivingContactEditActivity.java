/*
 * Adds or edits one call-receiving destination. It reads the contact type, timeout, phone number
 * and serialized contact list from the launching intent, then validates the timeout (0–300) and,
 * for phone-type contacts, the number, both when a field loses focus and when the user saves. A
 * phone save writes the whole changed list to the server through MobileAPI behind a non-cancelable
 * progress dialog; the success callback, not the menu handler, sets the result and finishes the
 * activity. Other contact types return their timeout to the caller at once, and most user actions
 * and errors are recorded through AnalyticsManager.
 */
package com.almenix.mightycall.ui.settings.callreceiving;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.configuration.ConfigurationManager;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.managers.PhoneNumberHelper;
import com.almenix.mightycall.models.types.VoiceContact;
import com.almenix.mightycall.models.types.VoiceContacts;
import com.almenix.mightycall.network.api.MobileAPI;
import com.almenix.mightycall.network.json.VoiceContactsParser;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallReceivingContactEditActivity extends AppCompatActivity {
    /**
     * Intent extra keys shared with the launching screen; CONTACT_INDEX_KEY,
     * CONTACT_INTERVAL_INT_KEY and CONTACT_PHONE_STRING_KEY are also written into the result
     * intent.
     */
    public static final String CONTACT_TYPE_INT_KEY = "contact_type_key";
    public static final String CONTACTS_KEY = "contacts_key";
    public static final String CONTACT_INTERVAL_INT_KEY = "contact_interval_key";
    public static final String CONTACT_PHONE_STRING_KEY = "contact_phone_key";
    public static final String CONTACT_INDEX_KEY = "contact_index_key";
    public static final String NEW_CONTACT_BOOL_KEY = "new_contact_key";
    public static final String LAST_CONTACT_BOOL_KEY = "last_contact_key";

    /**
     * Result codes distinct from RESULT_OK (-1) and RESULT_CANCELED (0): the delete menu item
     * returns RESULT_DELETE with the contact index, and a successful add returns RESULT_NEW.
     */
    public static final int RESULT_DELETE = 4;
    public static final int RESULT_NEW = 5;

    /**
     * Kept as static constants so the touch listener can switch on them.
     */
    private final static int PHONE_EDIT_TEXT_ID = R.id.contacts_edit_phone;
    private final static int INTERVAL_EDIT_TEXT_ID = R.id.contacts_edit_timeout;
    private final static int CONTACT_EDIT_DELETE_ID = R.id.menu_contact_edit_delete;
    private final static int CONTACT_EDIT_SAVE_ID = R.id.menu_contact_edit_save;

    /**
     * Category and screen name passed with nearly every analytics event recorded here.
     */
    private final String CATEGORY = "UI";
    private final String SCREEN = "Settings_Receiving_Calls_Edit";

    MightyCallApplication app;
    private ProgressDialog mProgressDialog;
    private EditText phoneEditText;
    private EditText intervalEditText;
    private TextView phoneErrorText;
    private TextView intervalErrorText;
    private LinearLayout phoneLinearBlock;
    /**
     * Position in the reversed voiceContacts list; -1 for a new contact or when the index extra is
     * missing.
     */
    private int contactIndex;
    private int contactType;
    /**
     * isIntervalValid overwrites this with any number it parses, even an out-of-range one such as
     * 301, so the timeout error events report the rejected value.
     */
    private int contactInterval;
    /**
     * Starts as the phone extra and is replaced on save by the field text without separators and
     * with a leading "+";
     * handleSaveError uses it as the key into the server's ModelState object.
     */
    private String contactNumber;
    private boolean lastContact;
    private boolean editMode;
    /**
     * Full contact list parsed from CONTACTS_KEY; it stays null when that extra is missing or is
     * not valid JSON, and then a phone save shows the dialog but sends no request.
     */
    private VoiceContacts voiceContacts;

    /**
     * Defaults only; loadExtras sets both fields again from the intent in onCreate.
     */
    public CallReceivingContactEditActivity() {
        lastContact = false;
        editMode = true;
    }

    /**
     * Nulling the field is what lets handleSaveSuccess tell that the request no longer owns a
     * dialog. An IllegalArgumentException from dismiss, which can happen once the window is
     * detached, is ignored so the callback can go on.
     */
    private void dismissProgressDialog() {
        try {
            if (this.mProgressDialog != null) {
                this.mProgressDialog.dismiss();
                this.mProgressDialog = null;
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Acts only while the dialog opened by saveContact is still set, so a success that arrives
     * after the dialog was dismissed does nothing. The response body is not used; the result code
     * comes from editMode and the intent already carries the index, interval and phone.
     */
    private void handleSaveSuccess(Intent intent, String ignored) {
        if (mProgressDialog == null)
            return;

        dismissProgressDialog();
        if (editMode) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_NEW, intent);
        }
        finish();
        overridePendingTransition(R.anim.fade_in_beforeslide_out, R.anim.slide_out_to_right);
    }

    /**
     * Keeps the activity open in every case, so the user can correct the number and save again;
     * the dialog is always dismissed before returning.
     */
    private void handleSaveError(final VoiceContacts contacts, VolleyError error) {
        // In add mode the entry added at index 0 of the shared list is removed after any error,
        // so a retry does not find it as a duplicate.
        if (!editMode) {
            contacts.removeVoiceContact(0);
        }
        // No networkResponse means there was no HTTP answer, for example after a timeout or with
        // no connection, so there is no body to inspect.
        if (error.networkResponse == null) {
            dismissProgressDialog();
            return;
        }
        try {
            // The expected body shape is {"ModelState": {"<contactNumber>": ["phoneNumberInUse",
            // ...]}}; only the first array element is checked.
            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
            if (jsonObject.has("ModelState")) {
                jsonObject = jsonObject.getJSONObject("ModelState");
                if (jsonObject.has(contactNumber)) {
                    JSONArray jsonArray = jsonObject.getJSONArray(contactNumber);
                    if (jsonArray.length() > 0 && jsonArray.get(0).equals("phoneNumberInUse")) {
                        phoneErrorText.setText(R.string.contacts_number_in_use);
                        phoneErrorText.setVisibility(View.VISIBLE);
                        AnalyticsManager.getInstance().record("Save_Error", CATEGORY, SCREEN, "Error_Text", getString(R.string.contacts_number_in_use));
                    }
                }
            }
        } catch (JSONException e) {
            // A body that is not JSON falls through to the dismiss below without showing a
            // message.
            e.printStackTrace();
        }
        dismissProgressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_receiving_contact_edit);
        // Order matters: setupUI reads contactType, editMode and contactNumber set by loadExtras,
        // and setupEvents needs the views that setupUI looks up.
        loadExtras();
        setupUI();
        setupEvents();
        app = (MightyCallApplication) getApplication();
        AnalyticsManager.getInstance().record("Page_View", CATEGORY, SCREEN, "Device", VoiceContact.getDeviceName(contactType));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Type 0 gets no items. A phone contact (type 1) that is being edited and is not the last
        // one gets save and delete; everything else gets save only, so a new or last phone contact
        // cannot be deleted here.
        if (contactType != 0) {
            if (contactType == 1 && (editMode && !lastContact)) {
                getMenuInflater().inflate(R.menu.menu_contacts_edit_save_delete, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_contacts_edit_save, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Every result intent carries contactIndex, which is -1 when adding.
        Intent intent = new Intent();
        intent.putExtra(CONTACT_INDEX_KEY, contactIndex);

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
                // The result is set before onBackPressed, so the caller sees RESULT_CANCELED
                // rather than a code from an earlier setResult.
                setResult(RESULT_CANCELED, null);
                onBackPressed();
                AnalyticsManager.getInstance().record("Back", CATEGORY, SCREEN, "Device", VoiceContact.getDeviceName(contactType));

        } else if (itemId == CONTACT_EDIT_SAVE_ID) {
                // For phone contacts saveContact returns false after starting the request, so
                // finish is not called here; handleSaveSuccess finishes later. Other types return
                // true and finish at once.
                if (editMode) {
                    if (saveContact(intent, false))
                        finish();
                } else {
                    if (saveContact(intent, true))
                        finish();
                }
                // Recorded even when validation failed, so the value may be the rejected interval.
                AnalyticsManager.getInstance().record("Edit_Done", CATEGORY, SCREEN, "Current Timeout", String.valueOf(contactInterval));

        } else if (itemId == CONTACT_EDIT_DELETE_ID) {
                // Nothing is removed here; the caller receives the index with RESULT_DELETE.
                setResult(RESULT_DELETE, intent);
                finish();
                AnalyticsManager.getInstance().record("Delete", CATEGORY, SCREEN);

        } else {
                return false;
        }
        return true;
    }

    private void setupUI() {
        setupActionBar(VoiceContact.getLocalizedName(this, contactType));
        phoneEditText = findViewById(PHONE_EDIT_TEXT_ID);
        phoneLinearBlock = findViewById(R.id.contacts_edit_phone_linear_block);
        intervalEditText = findViewById(INTERVAL_EDIT_TEXT_ID);

        phoneEditText.setOnTouchListener(editTextOnTouch);
        intervalEditText.setOnTouchListener(editTextOnTouch);

        phoneErrorText = findViewById(R.id.contact_edit_wrong_phone_error);
        intervalErrorText = findViewById(R.id.contact_edit_wrong_timeout_error);

        // Fields are prefilled only when editing; the phone is formatted for display, and
        // saveContact drops the separators again when it reads the field.
        if (editMode) {
            if (contactType == 1) {
                phoneEditText.setText(PhoneNumberHelper.INSTANCE.formatPhoneNumber(contactNumber));
            }
            intervalEditText.setText(String.valueOf(contactInterval));
        }

        // -1 is the default loadExtras uses when the type extra is missing, so the screen shows a
        // toast and backs out. The phone block is visible only for type 1.
        if (contactType == -1) {
            Toast.makeText(this, getString(R.string.contact_list_add_wrong_number), Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else if (contactType == 1) {
            phoneLinearBlock.setVisibility(View.VISIBLE);
        } else {
            phoneLinearBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Exact string match against the user's B numbers, so the text must have the same form as the
     * stored numbers to be recognised.
     */
    private boolean isMyBNumber(String phone) {
        return ((MightyCallApplication) getApplication()).getUser().getBNumbers().contains(phone);
    }

    /**
     * Returns true for any number when the subscription allows international calls; otherwise the
     * number, after a "+" is added, must start with "+" and the user's country code. Example: with
     * country code 1, "12345678901" becomes "+12345678901" and passes, while "+4412345678" fails.
     */
    private boolean isNumberCodeValid(String phone) {
        if (phone != null && phone.length() > 0 && phone.charAt(0) != '+') {
            phone = "+" + phone;
        }
        MightyCallApplication application = (MightyCallApplication) getApplication();
        if (application.getSubscriptionInfo() != null && application.getSubscriptionInfo().isAllowInternationalCalls()) {
            return true;
        }
        return phone != null && phone.indexOf("+" + application.getUser().getCountrycode()) == 0;
    }

    /**
     * A "+" is allowed only as the first character; the remaining length must be 11 to 15.
     * Example: "+12345678901" has 11 digits and passes, "+1234567890" has 10 and fails, and
     * "1+2345678901" fails at once.
     */
    private boolean isNumberValid(String phone) {
        if (phone.indexOf("+") > 0) return false;
        phone = phone.replace("+", "");
        return phone.length() >= 11 && phone.length() <= 15;
    }

    /**
     * Null or empty text is invalid, as is non-numeric text; otherwise the parsed value must lie
     * in 0..300 inclusive. Example: "300" passes, "301" fails but still leaves 301 in
     * contactInterval.
     */
    private boolean isIntervalValid(String timeoutStr) {
        if (timeoutStr == null || timeoutStr.length() == 0) {
            return false;
        }
        try {
            contactInterval = Integer.parseInt(timeoutStr);
            if (contactInterval >= 0 && contactInterval <= 300) {
                return true;
            }
        } catch (NumberFormatException ignored) {
        }
        return false;
    }

    /**
     * Runs only when the phone field loses focus. The checks run in the order length, own B
     * number, then country code, and only the first failure sets the message; when all pass the
     * error view is left as it was, and the key listener hides it.
     */
    void validatePhoneOnFocusLost(View v, boolean hasFocus) {
        if (hasFocus) {
            return;
        }

        if (!isNumberValid(phoneEditText.getText().toString())) {
            AnalyticsManager.getInstance().record("Number_Error", CATEGORY, SCREEN, "Error_Type", "Wrong_length");
            phoneErrorText.setText(R.string.wrong_phone_number_error);
            phoneErrorText.setVisibility(View.VISIBLE);

        } else if (isMyBNumber(phoneEditText.getText().toString())) {
            AnalyticsManager.getInstance().record("Number_Error", CATEGORY, SCREEN, "Error_Type", "Own BN");
            phoneErrorText.setText(R.string.contact_cht_destination_error_my_number);
            phoneErrorText.setVisibility(View.VISIBLE);
        } else if (!isNumberCodeValid(phoneEditText.getText().toString())) {
            AnalyticsManager.getInstance().record("Number_Error", CATEGORY, SCREEN, "Error_Type", "International number");
            // The support phone is inserted into the message, and LinkMovementMethod makes any
            // links in that text clickable.
            phoneErrorText.setText(getString(R.string.contact_cht_destination_error_support_country_code, ConfigurationManager.INSTANCE.getSupportPhone()));
            phoneErrorText.setVisibility(View.VISIBLE);
            phoneErrorText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    void validateIntervalOnFocusLost(View v, boolean hasFocus) {
        if (hasFocus) return;

        // contactInterval keeps the old value when the text cannot be parsed, so Error_Type then
        // reports that old value.
        boolean allow = isIntervalValid(intervalEditText.getText().toString());
        if (allow) {
            intervalErrorText.setVisibility(View.GONE);
            contactInterval = Integer.parseInt(intervalEditText.getText().toString());
        } else {
            intervalErrorText.setVisibility(View.VISIBLE);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Category", "UI");
            hashMap.put("Screen", SCREEN);
            hashMap.put("Device", VoiceContact.getDeviceName(contactType));
            hashMap.put("Error_Type", String.valueOf(contactInterval));
            AnalyticsManager.getInstance().record("Timeout_Error", hashMap);
        }
    }

    /**
     * Records which field was touched; it is attached only to the phone and interval fields, so
     * any other id throws.
     */
    final View.OnTouchListener editTextOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (view.getId() == PHONE_EDIT_TEXT_ID) {
                        AnalyticsManager.getInstance().record("Number_Input", CATEGORY, SCREEN);
                } else if (view.getId() == INTERVAL_EDIT_TEXT_ID) {
                        AnalyticsManager.getInstance().record("Timeout", CATEGORY, SCREEN, "Device", VoiceContact.getDeviceName(contactType));
                } else {
                        throw new IllegalStateException("Unexpected value: " + view.getId());
                }
            }
            // Returning false lets the normal touch handling (focus, cursor placement) go on.
            return false;
        }
    };

    private void setupEvents() {
        // Focus loss triggers validation, and any key press clears the shown error.
        phoneEditText.setOnFocusChangeListener((view, hasFocus) -> validatePhoneOnFocusLost(view, hasFocus));
        phoneEditText.setOnKeyListener((view, keyCode, keyEvent) -> {
            // INVISIBLE keeps the error's layout space, unlike GONE on the interval error.
            // Restoring the default text drops any "number in use" or country-code message left
            // behind.
            phoneErrorText.setVisibility(View.INVISIBLE);
            phoneErrorText.setText(R.string.wrong_phone_number_error);
            return false;
        });
        intervalEditText.setOnFocusChangeListener((view, hasFocus) -> validateIntervalOnFocusLost(view, hasFocus));
        intervalEditText.setOnKeyListener((view, keyCode, keyEvent) -> {
            intervalErrorText.setVisibility(View.GONE);
            return false;
        });
    }

    /**
     * Returns true only when the result was set and the caller may finish at once, which happens
     * for non-phone types with a valid interval. For phone contacts the result is left to the
     * server callbacks, so false is returned in both the failure and the request-sent paths.
     */
    private boolean saveContact(Intent intent, Boolean addNew) {
        boolean showError = false;

        // Checked first and independently, so both the interval and phone errors can show at once.
        if (isIntervalValid(intervalEditText.getText().toString())) {
            intervalErrorText.setVisibility(View.GONE);
            contactInterval = Integer.parseInt(intervalEditText.getText().toString());
            intent.putExtra(CONTACT_INTERVAL_INT_KEY, contactInterval);
        } else {
            intervalErrorText.setVisibility(View.VISIBLE);
            showError = true;

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Category", "UI");
            hashMap.put("Screen", SCREEN);
            hashMap.put("Device", VoiceContact.getDeviceName(contactType));
            hashMap.put("Error_Type", String.valueOf(contactInterval));
            AnalyticsManager.getInstance().record("Timeout_Error", hashMap);
        }

        if (contactType == 1) {
            contactNumber = phoneEditText.getText().toString().replaceAll("[\\s()\\-.]", "");
            // Example: "12345678901" becomes "+12345678901" before validation and before it is
            // sent.
            if (contactNumber.indexOf("+") != 0) {
                contactNumber = "+" + contactNumber;
            }
            if (!isNumberValid(contactNumber)
                    || isMyBNumber(contactNumber)
                    || !isNumberCodeValid(contactNumber)) {
                // The message is chosen by checking the same number, with the "+" added above.
                if (!isNumberValid(contactNumber)) {
                    AnalyticsManager.getInstance().record("Number_Error", CATEGORY, SCREEN, "Error_Type", "Wrong_length");
                    phoneErrorText.setText(R.string.wrong_phone_number_error);
                    phoneErrorText.setVisibility(View.VISIBLE);
                } else if (isMyBNumber(contactNumber)) {
                    AnalyticsManager.getInstance().record("Number_Error", CATEGORY, SCREEN, "Error_Type", "Own BN");
                    phoneErrorText.setText(R.string.contact_cht_destination_error_my_number);
                    phoneErrorText.setVisibility(View.VISIBLE);
                } else if (!isNumberCodeValid(contactNumber)) {
                    AnalyticsManager.getInstance().record("Number_Error", CATEGORY, SCREEN, "Error_Type", "International number");
                    phoneErrorText.setText(getString(R.string.contact_cht_destination_error_support_country_code, ConfigurationManager.INSTANCE.getSupportPhone()));
                    phoneErrorText.setVisibility(View.VISIBLE);
                    phoneErrorText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                showError = true;
            } else {
                intent.putExtra(CONTACT_PHONE_STRING_KEY, contactNumber);
                phoneErrorText.setVisibility(View.INVISIBLE);
            }
            if (!showError) {
                if (!editMode) {
                    // Local duplicate check for new contacts only, ignoring case, before anything
                    // is sent.
                    for (VoiceContact voiceContact : voiceContacts.getVoiceContacts()) {
                        if (voiceContact.getPhone().equalsIgnoreCase(contactNumber)) {
                            phoneErrorText.setText(R.string.contacts_number_in_use);
                            phoneErrorText.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }
                }

                // The dialog field must be set before the request so that handleSaveSuccess, which
                // checks it, acts on the answer.
                mProgressDialog = showProgressDialog(getString(R.string.please_wait));
                if (voiceContacts != null) {
                    if (!editMode) {
                        // New contacts are sent switched on, with the validated type, phone and
                        // timeout.
                        VoiceContact newContact = new VoiceContact();
                        newContact.setAddressType(contactType);
                        newContact.setPhone(contactNumber);
                        newContact.setTimeout(contactInterval);
                        newContact.setOn(true);
                        voiceContacts.addVoiceContact(newContact);
                    } else {
                        List<VoiceContact> list = voiceContacts.getVoiceContacts();
                        // An index outside the list leaves every entry unchanged, but the list is
                        // still sent.
                        if (list.size() > contactIndex) {
                            VoiceContact contact = list.get(contactIndex);
                            contact.setTimeout(contactInterval);
                            contact.setPhone(contactNumber);
                            list.set(contactIndex, contact);
                        }
                        voiceContacts.setVoiceContacts(list);
                    }
                    performServerUpdate(voiceContacts, intent);
                }
                // The result is delivered once the server answers
                showError = true;
            }
        }

        // Non-phone types reach here after the interval check alone.
        if (!showError) {
            if (addNew)
                setResult(RESULT_NEW, intent);
            else
                setResult(RESULT_OK, intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the whole list, not just the one contact, and routes the answer to handleSaveSuccess
     * or handleSaveError.
     */
    private void performServerUpdate(final VoiceContacts voiceContacts, final Intent intent) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = VoiceContactsParser.objectToJSON(voiceContacts);
        } catch (JSONException e) {
            // If serialization fails, the empty JSONObject created above is sent instead.
            e.printStackTrace();
        }
        MobileAPI.getInstance().putVoiceContactsList(jsonObject,
                response -> handleSaveSuccess(intent, response),
                error -> handleSaveError(voiceContacts, error), false);
    }

    /**
     * Reuses an existing dialog instead of stacking a second one; it is non-cancelable, so the
     * user cannot leave while the request runs.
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

    private void setupActionBar(String title) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0.0f);
            actionBar.invalidateOptionsMenu();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The back arrow, when it loads, is tinted with the accent color using SRC_ATOP, which
        // keeps its shape and replaces its color.
        Drawable navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_entypo);
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(ContextCompat.getColor(MightyCallApplication.getInstance().getApplicationContext(), R.color.accent), PorterDuff.Mode.SRC_ATOP);
        }
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(navigationIcon);
        }
    }

    /**
     * Missing extras default to type -1, interval 0 and a null phone.
     */
    private void loadExtras() {
        Intent intent = getIntent();
        contactType = intent.getIntExtra(CONTACT_TYPE_INT_KEY, -1);
        contactInterval = intent.getIntExtra(CONTACT_INTERVAL_INT_KEY, 0);
        contactNumber = intent.getStringExtra(CONTACT_PHONE_STRING_KEY);
        if (intent.hasExtra(CONTACTS_KEY)) {
            String data = intent.getStringExtra(CONTACTS_KEY);
            VoiceContactsParser parser = new VoiceContactsParser();
            try {
                voiceContacts = parser.parse(new JSONObject(data));
                List<VoiceContact> list = voiceContacts.getVoiceContacts();
                // The parsed list is reversed in place, so contactIndex and the index 0 used in
                // handleSaveError refer to the reversed order.
                Collections.reverse(list);
                voiceContacts.setVoiceContacts(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Adding clears editMode and forces the index to -1, whatever CONTACT_INDEX_KEY holds.
        if (intent.getBooleanExtra(NEW_CONTACT_BOOL_KEY, false)) {
            editMode = false;
            contactIndex = -1;
        } else {
            editMode = true;
            contactIndex = intent.getIntExtra(CONTACT_INDEX_KEY, -1);
        }
        if (intent.getBooleanExtra(LAST_CONTACT_BOOL_KEY, false)) {
            lastContact = true;
            // Rebuilds the options menu so the delete item is left out for the last contact.
            invalidateOptionsMenu();
        }
    }
}
