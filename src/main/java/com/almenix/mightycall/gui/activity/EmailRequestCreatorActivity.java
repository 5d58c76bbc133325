/*
 * Screen for composing an email reply request. The user fills the name, phone and email labels
 * through small dialogs, types a message, and submits from the action bar. onCreate stores the
 * views in inherited fields (mMessage, mGiveItTextView, mGiveItValueView) and clears mLogin. It
 * then calls updateUI, which binds the dialog buttons and renders the assignment line from mLogin.
 * onOptionsItemSelected validates the input, builds UpdateActivityParams and calls
 * addEmailReplyRequestActivity. Success runs processResponse and closes the screen, failure keeps
 * it open, and both broadcast ACTIVITY_UPDATED asking listeners to reload activities and filters.
 */
package com.almenix.mightycall.gui.activity;

import android.app.AlertDialog;
import android.content.Context;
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

public class EmailRequestCreatorActivity extends BaseActivityCreatorActivity {
    public static final String TAG = "gui.EmailRequestCreatorActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.activities_filter_add_emailreply_item);
            getSupportActionBar().setElevation(2f);
        }
        setContentView(R.layout.add_emailrequest);

        View parent = findViewById(R.id.add_todo_content_frame);

        //update activity details
        TextView tx = parent.findViewById(R.id.activity_details_time);
        // Shows the creation time once: epoch milliseconds are integer-divided into whole seconds
        // before formatting, so 5,999 ms becomes 5 s; the label is not refreshed afterwards.
        tx.setText(MightyCallUtils.getFullTime(this, Math.round((new Date().getTime() / 1000))));

        // Starts unassigned; updateUI below reads mLogin, so clearing it first makes the initial
        // render take the unassigned branch.
        mLogin = null;
        mGiveItTextView = parent.findViewById(R.id.activity_assign_status_textview);
        mGiveItValueView = parent.findViewById(R.id.activity_assign_value_textview);

        mMessage = parent.findViewById(R.id.activity_todo_edit);
        // Caps the message at 500 characters; typed or pasted text beyond that is dropped by the
        // filter.
        mMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});

        // The assign button only delegates to the inherited giveIt; updateUI is what turns mLogin
        // into the assignment labels.
        parent.findViewById(R.id.assign_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveIt();
            }
        });

        updateUI();

        // After an 800 ms delay, focuses the message field and toggles the soft keyboard on, so
        // typing can start without tapping the field.
        new Handler().postDelayed(() -> {
            mMessage.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }, 800);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tints the back arrow with the main blue colour and installs it as the Up indicator;
        // SRC_ATOP keeps the icon's shape and replaces its colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard both through the helper and directly against the message field's
        // window, then finishes with a slide-to-right transition; the Up button and a successful
        // submit both end here.
        MightyCallUtils.hideKeyboard(this);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mMessage.getWindowToken(), 0);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view on every resume, not only on first creation.
        Tracker t = ((MightyCallApplication) getApplication()).getTracker();
        t.setScreenName("New Email Request screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path returns true, so the menu event is always consumed here; only Up and the done
        // item have any effect.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.activity_done) {
            // Validation runs in a fixed order and stops at the first failure with a crouton:
            // message (trimmed, so whitespace-only text fails), then name, then email, while phone
            // is optional; nothing is sent when a check fails.
            if (!(mMessage.getText().toString().trim().length() > 0)) {
                dismissProgressDialog();
                MightyCallUtils.showCrouton(this, getString(R.string.activity_todo_empty_msg));
                return true;
            }

            MightyCallHttpApiV2.UpdateActivityParams params = new MightyCallHttpApiV2.UpdateActivityParams();

            // Name and email are read from the labels the dialogs fill, not from the dialogs, and
            // are checked by raw length without trimming.
            String name = ((TextView) findViewById(R.id.name_value_textview)).getText().toString();
            if (name.length() > 0) {
                params.setName(name);
            } else {
                dismissProgressDialog();
                MightyCallUtils.showCrouton(this, getString(R.string.activity_todo_empty_name));
                return true;
            }

            String phone = ((TextView) findViewById(R.id.phone_value_textview)).getText().toString();
            if (phone.length() > 0) {
                // The submitted phone is stripPhoneNumber applied to the displayed, formatted
                // label text.
                params.setPhone(MightyCallUtils.stripPhoneNumber(phone));
            }

            String email = ((TextView) findViewById(R.id.email_value_textview)).getText().toString();
            if (email.length() > 0) {
                params.setEmail(email);
            } else {
                dismissProgressDialog();
                MightyCallUtils.showCrouton(this, getString(R.string.activity_todo_empty_email));
                return true;
            }

            params.setMessage(mMessage.getText().toString());

            // A null or empty mLogin is sent as the literal "none" rather than left unset.
            if (mLogin != null && mLogin.length() > 0) {
                params.setAssignedTo(mLogin);
            } else {
                params.setAssignedTo("none");
            }

            // When offline, only a crouton is shown and the request is not sent or queued.
            if (MightyCallUtils.getNetworkStatus(this)) {
                // Success dismisses the progress dialog and notifies listeners in processResponse,
                // then closes the screen through onBackPressed.
                MightyCallHttpApiV2.getInstance().addEmailReplyRequestActivity(params, result -> {
                    processResponse();
                    onBackPressed();
                }, error -> {
                    MightyCallUtils.showNetworkError(EmailRequestCreatorActivity.this, error);
                    dismissProgressDialog();
                    Intent intent = new Intent();
                    intent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
                    intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", true);
                    intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", true);
                    sendBroadcast(intent);
                });
                // The progress dialog is shown after the request is issued; both callbacks dismiss
                // it.
                showProgressDialog(getString(R.string.activity_details_creating_email_reply), false);
            } else {
                MightyCallUtils.showCrouton(this, getString(R.string.no_internet_connection_message));
            }
        }
        return true;
    }

    /**
     * Opens a dialog prefilled with the current phone label, formatting digits as they are typed;
     * OK writes back the text passed through stripPhoneNumber, String.valueOf and
     * formatPhoneNumber, and Cancel leaves the label unchanged.
     */
    private void showToPhoneInput() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sms_composer_enter_phone_number));
        final AppCompatEditText input = new AppCompatEditText(this);
        input.setText(((TextView) findViewById(R.id.phone_value_textview)).getText());
        input.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        // Set up the buttons
        builder.setPositiveButton(getString(R.string.activity_details_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String m_Text = input.getText().toString();
                ((TextView) findViewById(R.id.phone_value_textview)).setText(MightyCallUtils.formatPhoneNumber(String.valueOf(MightyCallUtils.stripPhoneNumber(m_Text))));
            }
        });
        builder.setNegativeButton(getString(R.string.activity_details_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();

        // 22 dp converted to pixels becomes the left and right spacing around the input inside the
        // dialog.
        int px = MightyCallUtils.dpToPx(22);

        dialog.setView(input, px, 0, px, 0);
        // Asks for the soft keyboard to be visible when the dialog window takes focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
        // Tints the field's background blue after the dialog is shown, with the same filter mode
        // as the Up arrow.
        input.getBackground().setColorFilter(getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Same dialog pattern as the phone input but plain text: OK copies the input verbatim,
     * including an empty string, into the name label.
     */
    private void showNameInput() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sms_composer_enter_name));
        final AppCompatEditText input = new AppCompatEditText(this);
        input.setText(((TextView) findViewById(R.id.name_value_textview)).getText());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Set up the buttons
        builder.setPositiveButton(getString(R.string.activity_details_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String m_Text = input.getText().toString();
                ((TextView) findViewById(R.id.name_value_textview)).setText(m_Text);
            }
        });
        builder.setNegativeButton(getString(R.string.activity_details_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();

        int px = MightyCallUtils.dpToPx(22);

        dialog.setView(input, px, 0, px, 0);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
        input.getBackground().setColorFilter(getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Same pattern with an email keyboard; the text is copied unchecked, so any format reaches the
     * label and later the request.
     */
    private void showEmailInput() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sms_composer_enter_email));
        final AppCompatEditText input = new AppCompatEditText(this);
        input.setText(((TextView) findViewById(R.id.email_value_textview)).getText());
        // The email variation is OR-ed with the text class because a variation flag alone does not
        // select a keyboard class.
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);

        // Set up the buttons
        builder.setPositiveButton(getString(R.string.activity_details_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String m_Text = input.getText().toString();
                ((TextView) findViewById(R.id.email_value_textview)).setText(m_Text);
            }
        });
        builder.setNegativeButton(getString(R.string.activity_details_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();

        int px = MightyCallUtils.dpToPx(22);

        dialog.setView(input, px, 0, px, 0);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
        input.getBackground().setColorFilter(getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Rebinds the three field buttons to their dialogs and renders the assignment line from
     * mLogin; calling it again after mLogin changes replaces the earlier listeners.
     */
    @Override
    public void updateUI() {
        findViewById(R.id.name_btn).setClickable(true);
        findViewById(R.id.name_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNameInput();
            }
        });

        findViewById(R.id.email_btn).setClickable(true);
        findViewById(R.id.email_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmailInput();
            }
        });

        findViewById(R.id.phone_btn).setClickable(true);
        findViewById(R.id.phone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToPhoneInput();
            }
        });

        Users users = ((MightyCallApplication) getApplication()).getUsers();
        List<User> usersList = null;
        if (null != users) {
            usersList = users.getUsersList();
        }
        User me = ((MightyCallApplication) getApplication()).getUser_2();
        // Three outcomes: no current user or empty mLogin shows unassigned; a case-sensitive match
        // with the current user's login shows assigned-to-me with the name hidden; anything else
        // shows assigned-to plus a name.
        if (me != null && null != mLogin && mLogin.length() > 0) {
            if (me.getLogin().equals(mLogin)) {
                mGiveItTextView.setText(R.string.activity_details_assigned_to_me);
                mGiveItValueView.setVisibility(View.GONE);
            } else {
                mGiveItTextView.setText(R.string.activity_details_assigned_to);
                mGiveItValueView.setVisibility(View.VISIBLE);

                // The shown name comes from the first case-insensitive login match; e.g. mLogin
                // "Bob" against own login "bob" falls into this branch and then matches "bob"
                // here. With no match or no user list, the value view keeps its previous text.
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
     * with both reload flags true; it does not close the screen, which its caller does next.
     */
    public void processResponse() {
        dismissProgressDialog();
        MightyCallUtils.showCrouton(this, getString(R.string.email_request_successfully_created));
        Intent intent = new Intent();
        intent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
        intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", true);
        intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", true);
        sendBroadcast(intent);
    }
}
