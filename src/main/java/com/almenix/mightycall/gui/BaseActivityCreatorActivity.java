/*
 * Base activity that lets the user choose, from the application's user list, whose login mLogin
 * holds, and manages one reusable progress dialog. giveIt builds a single-choice dialog of the
 * other users' full names, sorted case-insensitively, with the "me" entry pinned first. It
 * preselects the entry that matches mLogin. Each pick stores that user's login in mLogin at once
 * and calls updateUI, which subclasses override to react. Back navigation hides the keyboard, sets
 * a slide animation and finishes. The progress dialog is created lazily and reused until
 * dismissProgressDialog clears it.
 */
package com.almenix.mightycall.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.models.types.Users;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.Comparator;
import java.util.List;

public class BaseActivityCreatorActivity extends AppCompatActivity {
    /**
     * giveIt reads this view's window token, so a subclass must set it before giveIt runs.
     */
    protected EditText mMessage;
    private ProgressDialog mProgressDialog;
    /**
     * Login of the chosen user; null or empty means no choice yet. The dialog's item and Cancel
     * handlers write it.
     */
    protected String mLogin;
    protected TextView mGiveItTextView;
    protected TextView mGiveItValueView;

    @Override
    public void onBackPressed() {
        MightyCallUtils.hideKeyboard(this);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        finish();

    }

    public void giveIt() {
        // Hides the soft keyboard from mMessage's window before the dialog opens; hideKeyboard
        // then hides it again through the shared helper.
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(
                mMessage.getWindowToken(),
                0);
        MightyCallUtils.hideKeyboard(this);

        Users users = ((MightyCallApplication) getApplication()).getUsers();

        // With no user list loaded there is nothing to choose from, so no dialog is shown.
        if (users == null)
            return;


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.activity_details_select_user));

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_singlechoice);
        List<User> list = users.getUsersList();
        // current is the dialog's preselected row, and -1 means none. Any non-empty mLogin starts
        // it at 0, which becomes the "me" row inserted after sorting.
        int current = -1;
        String currentName = null;
        User myUser = ((MightyCallApplication) getApplication()).getUser();
        if (mLogin != null && mLogin.length() != 0)
            current = 0;

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String fullName = list.get(i).getFullName();
                // The signed-in user is left out here by comparing getLoginV2 values. It appears
                // only as the "me" entry added later.
                if (!myUser.getLoginV2().equals(list.get(i).getLoginV2()))
                    adapter.add(fullName);
            }
            if (mLogin != null && mLogin.length() > 0) {
                if (myUser.getLoginV2().equals(
                        mLogin)) {
                    current = 0;
                }else {

                    // Maps each displayed name back to a user by full name to find the one whose
                    // login equals mLogin. The match is kept by name, not index, because sorting
                    // and the "me" insert will move its position.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        String string = adapter.getItem(i);
                        String login = null;
                        for (User user : list) {
                            if (user.getFullName().equals(string)) {
                                login = user.getLogin();
                                break;
                            }
                        }

                        if (login != null && login.equals(mLogin))
                            currentName = string;
                    }
                }
            }


        }

        // Case is ignored, so for example "bob" sorts before "Carol".
        adapter.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
            }
        });


        // Inserting after the sort keeps "me" at index 0 and shifts every other name down by one.
        adapter.insert(getString(R.string.activities_filter_me), 0);
        // The name is looked up only now, after the sort and insert, so current is its final row.
        // For example, a match sorted to index 2 ends up at 3.
        if (currentName != null)
            current = adapter.getPosition(currentName);

        builder.setNegativeButton(getString(R.string.activity_details_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Cancel drops the choice, and updateUI() runs again so the UI matches.
                        mLogin = null;
                        updateUI();
                        arg0.dismiss();

                    }
                });

        // OK only closes the dialog, because each pick has already stored mLogin and called
        // updateUI.
        builder.setPositiveButton(getString(R.string.activity_details_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        arg0.dismiss();

                    }
                });

        builder.setSingleChoiceItems(adapter, current, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A pick takes effect immediately: the login is stored and updateUI runs before OK
                // is pressed.
                String strName = adapter.getItem(which);

                if (strName.equals(getString(R.string.activities_filter_me))) {
                    User user = ((MightyCallApplication) getApplication()).getUser();
                    mLogin = user.getLogin();
                    updateUI();
                } else {
                    Users users = ((MightyCallApplication) getApplication())
                            .getUsers();
                    // The first user whose full name matches wins, so two users with the same name
                    // both resolve to the first one.
                    if (users != null && users.getUsersList() != null) {
                        List<User> list = users.getUsersList();
                        for (User user : list) {
                            if (user.getFullName().equals(strName)) {
                                mLogin = user.getLogin();
                                updateUI();
                                break;
                            }
                        }
                    }
                }

                // OK starts disabled after show(), and any pick enables it and restores its blue
                // text.
                AlertDialog alertDialog = (AlertDialog) dialog;
                Button button = alertDialog.getButton(
                        DialogInterface.BUTTON_POSITIVE);
                button.setEnabled(true);
                button.setTextColor(getResources().getColor(R.color.mainBlueColor));

            }
        });

        final AlertDialog dialog = builder.create();

        dialog.show();

        // AlertDialog creates its buttons during show(), so they are fetched and styled only after
        // it; the null checks guard against a missing button.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        if (button != null) {
            button.setTextColor(getResources().getColor(R.color.mainBlueColor));
            button.setEnabled(false);
            // Below API 21 the disabled look is applied by hand, overriding the blue color just
            // set.
            if (Build.VERSION.SDK_INT < 21)
                button.setTextColor(getResources().getColor(R.color.button_disabled));


        }

        button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (button != null) {
            button.setTextColor(getResources().getColor(R.color.mainBlueColor));
        }
    }

    /**
     * Does nothing when no dialog exists. Clearing the field makes the next showProgressDialog
     * build a fresh dialog. Exceptions from dismiss are swallowed.
     */
    protected void dismissProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }


        } catch (Exception e) {
        }
    }

    /**
     * Message and cancelable are applied only when a new dialog is built. A call while one already
     * exists reshows it with its old message.
     */
    protected ProgressDialog showProgressDialog(String message, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(cancelable);
        }
        mProgressDialog.show();

        return mProgressDialog;
    }

    /**
     * Empty hook; subclasses override it to redraw after mLogin changes.
     */
    public void updateUI() {

    }

}
