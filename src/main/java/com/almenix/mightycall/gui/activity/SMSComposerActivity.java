/*
 * Screen for writing and sending one SMS from one of the user's business numbers. onCreate fills
 * the layout, runs updateUI and then, 400 ms later, overwrites the recipient and sender fields
 * with any numbers passed as intent extras. updateUI chooses the sender from a saved preference or
 * the first SMS number and wires the field, picker and send listeners. sendSMS checks both numbers
 * and calls the HTTP API, using the shared progress dialog while the request runs. When the API
 * reports success, the activity sets an OK result, sends a SEND_SMS broadcast and finishes.
 */
package com.almenix.mightycall.gui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.types.Result;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSComposerActivity extends AppCompatActivity {

    public static final String TAG = "gui.SMSComposerActivity";
    /**
     * Intent extra key for a recipient number to prefill; onCreate formats it before showing it.
     */
    public static final String SMS_TO_NUMBER = "SMSComposerActivity.SMS_TO_NUMBER";
    /**
     * Intent extra key for a sender number to prefill; it replaces whatever updateUI chose from
     * preferences.
     */
    public static final String SMS_FROM_NUMBER = "SMSComposerActivity.SMS_FROM_NUMBER";
    /**
     * Name of the private SharedPreferences file that keeps the last sender picked in
     * showPickPhone.
     */
    public static final String SMS_FROM_BUSINESS_NUMBER_PREFS = "SMSComposerActivity.SMS_FROM_BUSINESS_NUMBER_PREFS";
    /**
     * Key in that file; the stored value is the formatted text of the adapter item, and updateUI
     * shows it as is.
     */
    public static final String SMS_FROM_BUSINESS_NUMBER = "SMSComposerActivity.SMS_FROM_BUSINESS_NUMBER";
    /**
     * Broadcast action sent after a successful send, with the extra "Send_SMS" set to true.
     */
    public static final String SEND_SMS = "SMSComposerActivity.SEND_SMS";

    private View mMainView;
    protected String mLogin;
    /**
     * Created lazily by showProgressDialog and set back to null by dismissProgressDialog, so at
     * most one dialog is held at a time.
     */
    private ProgressDialog mProgressDialog;

    private MightyCallApplication app;
    private SharedPreferences prefs;

    private final String CATEGORY = "UI";
    private final String SCREEN = "New_Text_Message";
    /**
     * Lets the recipient field's focus listener skip the focus it gets from the initial
     * requestFocus, so only focus the user gives it is recorded as "Text_To".
     */
    boolean requestFocusFirstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            MightyCallUtils.setupActionBar(this, bar, getString(R.string.sms_composer_title));
            bar.setElevation(2);
        }

        app = (MightyCallApplication) getApplication();

        Intent intent = getIntent();
        setContentView(R.layout.sms_composer);
        mMainView = findViewById(R.id.sms_composer_content_frame);
        mLogin = null;

        // Must be assigned before updateUI, which reads the saved sender from it.
        prefs = getSharedPreferences(SMS_FROM_BUSINESS_NUMBER_PREFS, MODE_PRIVATE);

        Bundle info = intent.getExtras();
        if (info != null) {
            String toLoad = info.getString(SMS_TO_NUMBER);
            if (toLoad != null && toLoad.length() > 0) {
                final EditText toET = (EditText) mMainView.findViewById(R.id.sms_compose_to_value_textview);
                final String numToLoad = toLoad;
                Handler handler = new Handler();
                if (toET != null) {
                    // The delay makes this run after updateUI below has written its default sender
                    // and "+1". The number from the extras therefore replaces those values, and
                    // the cursor goes to the end of it.
                    handler.postDelayed(() -> {
                        toET.setText(MightyCallUtils.formatPhoneNumber(numToLoad));
                        toET.setSelection(toET.getText().length());
                    }, 400);
                }
            }

            toLoad = info.getString(SMS_FROM_NUMBER);
            if ((toLoad != null) && (toLoad.length() > 0)) {
                final TextView fromTV = (TextView) mMainView.findViewById(R.id.sms_compose_from_value_textview);
                final String fromToLoad = toLoad;
                Handler handler = new Handler();
                if (fromTV != null) {
                    // Same delayed overwrite for the sender; a number passed here is shown even if
                    // it is not one of the user's SMS numbers, and sendSMS checks it later.
                    handler.postDelayed(() -> fromTV.setText(MightyCallUtils.formatPhoneNumber(fromToLoad)), 400);
                }
            }
        }


        updateUI();
        MixpanelManager.getInstance().record("Page_View", CATEGORY, SCREEN);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before finish so it does not stay open over the previous screen.
        MightyCallUtils.hideKeyboard(this);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sms_compose_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow goes through onBackPressed, so it also hides the keyboard.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            MixpanelManager.getInstance().record("Text_Back", CATEGORY, SCREEN);
        } else if (item.getItemId() == R.id.sms_contacts) {
            app.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("sms_composer_contol_pressed")
                    .setLabel("contacts")
                    .build());
            // Request code 1 here must match the check in onActivityResult. Setting the type to
            // phone content lets the picker return one phone row rather than a whole contact.
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                    Uri.parse("content://contacts"));
            contactPickerIntent.setType(Phone.CONTENT_TYPE);
            startActivityForResult(contactPickerIntent, 1);
            MixpanelManager.getInstance().record("Text_Contacts", CATEGORY, SCREEN);
        }

        // Returns true for every item, including ones not handled here, so no item reaches the
        // superclass handler.
        return true;
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {

        // Only the contact picker result with a successful pick is handled; any other code or a
        // cancel leaves the recipient field unchanged.
        if (reqCode == 1) {
            if (resCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                String[] projection = {Phone.NUMBER};
                Cursor c = getContentResolver().query(contactData, projection, null, null, null);
                if (c != null) {
                    // Only the first row of the returned phone data is used.
                    c.moveToFirst();
                    int column = c.getColumnIndex(Phone.NUMBER);

                    String addNumber = c.getString(column);

                    EditText toValueET = (EditText) mMainView.findViewById(R.id.sms_compose_to_value_textview);

                    Integer code = ((MightyCallApplication) getApplication()).getUser_2().getCountrycode();
                    MightyCallUtils.getPhoneUtil().getRegionCodeForCountryCode(code);

                    // The picked number replaces the recipient text rather than being appended.
                    // The cursor is then moved to the end so typing continues after it.
                    toValueET.setText(MightyCallUtils.formatPhoneNumber(String.valueOf(addNumber)));
                    toValueET.setSelection(toValueET.getText().length());

                    // The cursor is closed only after its value has been read and written to the
                    // field.
                    c.close();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker t = ((MightyCallApplication) getApplication()).getTracker();
        t.setScreenName("SMS Composer Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void showPickPhone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sms_composer_select_phone_number));
        // The adapter holds formatted numbers, so the item text saved to preferences on a click is
        // the formatted form.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.select_dialog_multichoice);

        User user = ((MightyCallApplication) getApplication()).getUser_2();
        List<String> numbers = user.getSmsNumbers();
        final TextView fromTextView
                = (TextView) mMainView.findViewById(R.id.sms_compose_from_value_textview);
        // The current sender is stripped so it can be compared with each stripped SMS number,
        // whatever formatting each side has.
        String checkedNumber
                = MightyCallUtils.stripPhoneNumber(String.valueOf(fromTextView.getText()));

        // Index of the current sender number; without a match it ends on the last entry
        int checkedItem = -1;
        // Example: numbers A, B, C with B shown gives 0 after A, then 1 when B matches, and C is
        // skipped once found. If numbers is null or empty the index stays -1 and nothing is
        // preselected.
        if (numbers != null) {
            boolean found = false;
            for (String num : numbers) {
                arrayAdapter.add(MightyCallUtils.formatPhoneNumber(num));
                if (!found) {
                    if (MightyCallUtils.stripPhoneNumber(num).equalsIgnoreCase(checkedNumber)) {
                        found = true;
                    }
                    checkedItem++;
                }
            }
        }

        builder.setNegativeButton(getString(R.string.activity_details_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLogin = null;

                dialog.dismiss();
            }
        });

        // A tap on an item shows it in the sender field, saves it as the default for later visits,
        // and closes the dialog without any confirm button.
        builder.setSingleChoiceItems(arrayAdapter, checkedItem,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        fromTextView.setText(MightyCallUtils.formatPhoneNumber(strName));

                        // apply writes the preference asynchronously; the sender field already
                        // shows the choice, so nothing here waits for the write.
                        SharedPreferences.Editor e = prefs.edit();
                        e.putString(SMS_FROM_BUSINESS_NUMBER, strName);
                        e.apply();

                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.show();

        Button bo = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        if (bo != null) {
            bo.setTextColor(getResources().getColor(R.color.mainBlueColor));
            // The positive button is enabled only when an item is preselected; with -1 it stays
            // disabled.
            bo.setEnabled(checkedItem != -1);
        }

        bo = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        bo.setEnabled(false);
        if (bo != null) {
            bo.setTextColor(getResources().getColor(R.color.mainBlueColor));
            bo.setEnabled(true);
        }
    }

    private void updateUI() {
        User user = ((MightyCallApplication) getApplication()).getUser_2();

        final TextView fromTV = (TextView) mMainView.findViewById(R.id.sms_compose_from_value_textview);
        // All listeners, including the send button's, are wired only inside this branch. A user
        // without SMS numbers gets a screen where sending does nothing.
        if (user.getSmsNumbers() != null && user.getSmsNumbers().size() > 0) {
            String fromNum = user.getSmsNumbers().get(0);
            String fromNumEditText = prefs.getString(SMS_FROM_BUSINESS_NUMBER, "");

            // A saved sender from showPickPhone takes priority; only when none is saved is the
            // first SMS number formatted and shown.
            if (fromNumEditText == null || fromNumEditText.length() == 0) {
                fromTV.setText(MightyCallUtils.formatPhoneNumber(String.valueOf(fromNum)));
            } else {
                fromTV.setText(fromNumEditText);
            }


            final EditText toET = (EditText) mMainView.findViewById(R.id.sms_compose_to_value_textview);

            TextView toTextView = (TextView) mMainView.findViewById(R.id.sms_compose_to_value_textview);
            toET.setText(toTextView.getText());

            // An empty recipient starts as "+1", which already meets the '+' prefix check in
            // sendSMS.
            if (toET.getText().length() == 0) {
                toET.setText("+1");
            }
            // Posted so selection and focus are applied once the field is attached. This
            // requestFocus is the first focus that requestFocusFirstTime ignores.
            toET.post(new Runnable() {
                @Override
                public void run() {
                    toET.setSelection(toET.getText().length());
                    toET.requestFocus();
                }
            });
            // The watcher is added after the text is set, so it formats later edits as the user
            // types.
            toET.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            toET.setInputType(InputType.TYPE_CLASS_PHONE);

            toET.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MixpanelManager.getInstance().record("Text_To", CATEGORY, SCREEN);
                }
            });

            toET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (!requestFocusFirstTime) {
                            MixpanelManager.getInstance().record("Text_To", CATEGORY, SCREEN);
                        }
                        // Cleared on every focus gain, so only the first one goes unrecorded.
                        requestFocusFirstTime = false;

                    }
                }
            });


            final EditText textET = (EditText) mMainView.findViewById(R.id.sms_composer_edit);
            textET.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MixpanelManager.getInstance().record("Text_Message", CATEGORY, SCREEN);
                }
            });

            textET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        MixpanelManager.getInstance().record("Text_Message", CATEGORY, SCREEN);
                    }
                }
            });

            // The sender picker is wired only when there is more than one number; with a single
            // number there is nothing to choose.
            if (user.getSmsNumbers().size() > 1) {
                View fromBtn = mMainView.findViewById(R.id.from_phone_btn);
                fromBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPickPhone();
                        MixpanelManager.getInstance().record("Text_From", CATEGORY, SCREEN);
                    }
                });
            }

            View sendSmsBtn = mMainView.findViewById(R.id.sms_composer_send_btn);
            sendSmsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText msgtextET
                            = (EditText) mMainView.findViewById(R.id.sms_composer_edit);

                    String msgText = msgtextET.getText().toString();

                    // An empty message is rejected with a notice and never reaches sendSMS.
                    // "Text_Send" is recorded below in both cases.
                    if (msgText.length() == 0) {
                        MightyCallUtils.showCrouton(SMSComposerActivity.this,
                                SMSComposerActivity.this.getString(R.string.activity_todo_empty_msg));
                    } else {
                        sendSMS(msgText);
                    }
                    MixpanelManager.getInstance().record("Text_Send", CATEGORY, SCREEN);
                }
            });
        }
    }

    /**
     * Checks run in order and each failing check shows a notice and returns before any network
     * call. The sender must be one of the user's business numbers and the recipient must start
     * with '+'. The first two characters of both numbers must match, and the recipient must have
     * 11 to 15 digits once '+' is removed. The text is sent as is, and the API reply decides
     * between finishing the screen and showing an error.
     */
    public void sendSMS(String text) {
        TextView fromTV = (TextView) mMainView.findViewById(R.id.sms_compose_from_value_textview);
        String fromTVString = fromTV.getText().toString();
        // Both numbers are read back from the fields, so a sender chosen in the picker or passed
        // in the extras is what gets sent.
        String fromNum = MightyCallUtils.stripPhoneNumber(fromTVString);

        String toNum = MightyCallUtils
                .stripPhoneNumber(((TextView) mMainView.findViewById(R.id.sms_compose_to_value_textview)).getText().toString());

        User user = ((MightyCallApplication) getApplication()).getUser_2();
        if (!user.getBNumbers().contains(fromNum)) {
            MightyCallUtils.showCrouton(this,
                    getString(R.string.sms_from_not_available_business_number));
            return;
        }


        if ((toNum == null) || (toNum.length() < 2) || (toNum.charAt(0) != '+')) {
            MightyCallUtils.showCrouton(this
                    , getString(R.string.forgot_phone_international_message));
            return;

        }
        // Compares only the '+' and the first digit. Example: "+1555..." against a sender
        // "+1800..." passes, while "+4420..." against that sender fails.
        if (!toNum.substring(0, 2).equalsIgnoreCase(fromNum.substring(0, 2))) {
            MightyCallUtils.showCrouton(this,
                    getString(R.string.sms_international_error));
            return;
        }

        // Example: "+15551234567" becomes "15551234567", eleven digits, which passes;
        // "+1555123456" gives ten and is rejected.
        String number = toNum.replace("+", "");

        if ((number.length() < 11) || (number.length() > 15)) {
            MightyCallUtils.showCrouton(this,
                    getString(R.string.contact_phone_error));
            return;
        }

        // Shown before the network check, so the offline branch has to dismiss it again.
        showProgressDialog(getString(R.string.sms_sending), false);

        if (MightyCallUtils.getNetworkStatus(this)) {
            MightyCallHttpApiV2.getInstance().sendSMS(text, toNum, fromNum
                    , new Response.Listener<Result>() {
                        @Override
                        public void onResponse(Result res) {
                            // Only 200 closes the screen. 402 shows the limit dialog and 304 shows
                            // a failure notice. Any other code shows nothing but still hides the
                            // keyboard and the progress dialog, leaving the user on the composer.
                            if (res.getResult() == 200) {
                                Intent at = new Intent();
                                at.putExtra("Send_SMS", true);
                                // The result extra and the broadcast both carry "Send_SMS" set to
                                // true, so the caller of this activity and any receiver of
                                // SEND_SMS each learn of the send.
                                setResult(Activity.RESULT_OK, at);
                                sendSmsBroadcast();
                                finish();
                            } else if (res.getResult() == 402) {
                                MightyCallUtils.showSMSExceededDialog(SMSComposerActivity.this);
                            } else if (res.getResult() == 304) {
                                MightyCallUtils.showCrouton(SMSComposerActivity.this
                                        , getString(R.string.sms_sending_falure));
                            }
                            MightyCallUtils.hideKeyboard(SMSComposerActivity.this);
                            dismissProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            boolean isSmsError = false;
                            // A 402 can also come back as an HTTP error whose JSON body holds
                            // "result"; that case gets the same limit dialog as a 402 in
                            // onResponse.
                            JSONObject json = MightyCallUtils
                                    .parseJSONFromVolleyError(error);

                            if (json.has("result")) {
                                try {
                                    int result = json.getInt("result");
                                    if (result == 402) {
                                        isSmsError = true;
                                        MightyCallUtils.showSMSExceededDialog(SMSComposerActivity.this);
                                    }
                                } catch (JSONException e) {
                                    // A "result" that cannot be read as an int leaves isSmsError
                                    // false, so the generic network error is shown instead.
                                    e.printStackTrace();
                                }
                            }

                            if (!isSmsError) {
                                MightyCallUtils.showNetworkError(SMSComposerActivity.this, error);
                            }
                            dismissProgressDialog();
                        }
                    });
        } else {
            dismissProgressDialog();
            MightyCallUtils.showCrouton(SMSComposerActivity.this,
                    getString(R.string.no_internet_connection_message));
        }
    }

    /**
     * An existing dialog is reused and shown again with its old message and cancelable setting, so
     * msg and cancelable only apply when a new dialog is created.
     */
    protected ProgressDialog showProgressDialog(String msg, boolean cancelable) {
        if (mProgressDialog == null) {
            ProgressDialog progressDialog =
                    new ProgressDialog(SMSComposerActivity.this);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(cancelable);
            mProgressDialog = progressDialog;
        }

        mProgressDialog.show();
        return mProgressDialog;
    }

    private void sendSmsBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SEND_SMS);
        intent.putExtra("Send_SMS", true);
        sendBroadcast(intent);
    }

    /**
     * Setting the field to null makes the next showProgressDialog build a new dialog; any
     * exception from dismiss is swallowed and the field then keeps its value.
     */
    protected void dismissProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

        } catch (Exception ex) {
            // nothing to do here
        }
    }
}
