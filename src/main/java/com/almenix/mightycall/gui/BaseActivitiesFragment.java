/*
 * Shared base for fragments that list activity records and act on them: reassign, complete,
 * reopen, call, reply, open social pages or contacts, and hand an attached message to a mail app.
 * Most actions first store their ActivityM in mActivityM, and a private overload then reads that
 * field, so a pending server callback works on whichever record the field holds when it fires.
 * Successful updates end in processResponse, which broadcasts the changed record. Actions that
 * leave the app set mAskForComplete, and onResume then offers to complete the record. The nested
 * adapter renders Item rows and keeps mMarkedItems in step with its list.
 */
package com.almenix.mightycall.gui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.contacts.ContactEditActivity;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.models.Contact;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.ActivityM;
import com.almenix.mightycall.types.CallbackData;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.Users;
import com.almenix.mightycall.util.MightyCallUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Subclasses pass records in through the protected entry points and override the empty hooks
 * giveItCompleted, completeFinished, reopenFinished, addMark and removeMark to react to results
 * and to row marking.
 */
public class BaseActivitiesFragment extends BaseFragment {

    private static final boolean DEBUG = false;
    private static final String TAG = BaseActivitiesFragment.class.getSimpleName();

    /**
     * Record the current action works on. giveIt, complete and reopen store new
     * ActivityM(activityM), a separate instance built from the argument, while the call, reply,
     * profile, facebook and message actions store the argument itself, so getMessage's
     * setAttachments lands on the caller's object.
     */
    private ActivityM mActivityM;
    /**
     * Values passed to getUser so its callback knows which action to rerun; they only need to
     * differ from each other.
     */
    protected static final int GET_USER_FOR_REOPEN = 1;
    protected static final int GET_USER_FOR_COMPLETE = 2;

    /**
     * Set by call(boolean), reply and the message download after they hand the user to another
     * app; cleared by showProfile, openFacebook and a successful call(String). onResume reads it,
     * clears it and asks whether to complete mActivityM.
     */
    private boolean mAskForComplete;

    /**
     * Login picked in the assign dialog. Null means no pick yet, and Done sends an update only
     * when it is set.
     */
    protected String mLogin;


    /**
     * Activity ids currently marked in the list. The adapter's isMarked reads it, setList prunes
     * it, and getMarkedItems returns this same list, so callers see and change the live state.
     */
    protected ArrayList<String> mMarkedItems = new ArrayList<String>();

    /**
     * Number onResume redials through call(String) after a phone-confirm return; a value of three
     * characters or fewer makes it fall back to call(false).
     */
    private String mphoneToCall;

    /**
     * When true, the next onResume clears it and retries the call if the application now has a
     * non-empty user phone number.
     */
    private boolean isPhoneConfirmRequested = false;

    /**
     * True when Double.parseDouble accepts str, so signs, decimals, exponents and the words NaN
     * and Infinity all count; a null str throws NullPointerException, which the catch does not
     * cover.
     */
    private static boolean isNumeric(String str)
    {
        try
        {
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    /**
     * Sent as the reload flag in processResponse's broadcast. complete and reopen set it to true;
     * nothing in this class sets it back to false.
     */
    private boolean mNeedReloadActivities;

    protected void setNeedReloadActivities(boolean needReloadActivities) {
        mNeedReloadActivities = needReloadActivities;
    }


    /**
     * Final step of each successful update: closes the progress dialog, optionally shows the
     * success crouton, then broadcasts ACTIVITY_UPDATED with mActivityM, the reload flag and a
     * filter reload flag that is always true. Receivers get the record as the caller left it, so
     * setState and setAssignedTo must run before this call.
     */
    public void processResponse(boolean showMessage) {
        dismissProgressDialog();

        if (showMessage) {
            MightyCallUtils.showCrouton(getActivity(), getString(R.string.activity_details_successfully_updated));
        }

        Intent intent = new Intent();
        intent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
        intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_ACTIVITY", mActivityM);
        intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", mNeedReloadActivities);
        intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", true);

        // With no attached activity there is no context to send from, so the broadcast is dropped.
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
    }



    /**
     * Entry point for reassigning: stores a new instance built from the record and opens the
     * assignee dialog.
     */
    protected void giveIt(ActivityM activityM) {
        mActivityM =  new ActivityM(activityM);
        giveIt();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 13) {
            if (data != null) {
                String contactPhone = data.getStringExtra("phone");
                if (contactPhone != null) {

                    // The dialpad is opened before makeCall, the same order every in-app call in
                    // this class uses.
                    Router.Companion.getInstance().openDialpad();
                    Router.Companion.getInstance().makeCall(contactPhone);

                }
            }
        }
    }

    public ArrayList<String> getMarkedItems() {
        return mMarkedItems;
    }

    /**
     * Builds and shows the single-choice assignee dialog. Users come from the application cache;
     * when it is empty, getUsers(true) loads them and reruns this method once storeUsers succeeds.
     * Rows list every user except the current one, matched by getLoginV2, sorted ignoring case,
     * with the 'me' label inserted at index 0, so index 0 always stands for the current user.
     */
    public void giveIt() {
        if (getActivity() == null) {
            return;
        }

        Users users = ((MightyCallApplication)getActivity().getApplication()).getUsers();
        if (users == null) {
            getUsers(true);

            return;
        }

        // Cleared so a pick from an earlier dialog cannot be sent when Done is pressed without a
        // new choice.
        mLogin = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.activity_details_select_user));

        final ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);

        List<User> usersList = users.getUsersList();

        User user2 =((MightyCallApplication)getActivity().getApplication()).getUser_2();

        if (mActivityM.getAssignedTo() != null) {
            int len= mActivityM.getAssignedTo().length();
        }
        // Without a user list the dialog offers only the 'me' row, and the preselection loop
        // below, which starts at index 1, never reads usersList.
        if (usersList != null) {
            for (User user : usersList) {
                String fullName = user.getFullName();
                if(user2.getLoginV2().equals(user.getLoginV2())) {
                    continue;
                }

                arrayAdapter.add(fullName);

            }
        }

        // Sorting by display name drops the link to usersList order, so later steps map names back
        // to logins by matching getFullName; with two users of the same full name, the first in
        // usersList wins.
        arrayAdapter.sort(new Comparator<String>() {
            public int compare(String o1, String o2) {
                return String.CASE_INSENSITIVE_ORDER.compare(o1.toString(), o2.toString());
            }

        });

        // Inserted after sorting so the 'me' row stays first whatever its text.
        arrayAdapter.insert(getString(R.string.activities_filter_me), 0);

        // -1 means no preselection. Example: an assignee equal to the current user's getLoginV2
        // gives 0; an assignee equal to the getLogin of the user shown at index 3 gives 3; a null
        // or empty assignee leaves -1, which also keeps Done disabled below.
        int checkedItem = -1;
        if ((mActivityM.getAssignedTo() != null) && (mActivityM.getAssignedTo().length() > 0)) {
            if (user2.getLoginV2().equals(mActivityM.getAssignedTo())) {
                checkedItem = 0;
            } else {
                // Starts at 1 to skip the 'me' row. Each row's name is mapped back to a login
                // through usersList, and the loop does not break, so if several rows match, the
                // last one is checked.
                for (int i = 1; i < arrayAdapter.getCount(); i++) {
                    String name = arrayAdapter.getItem(i);

                    String login = null;
                    for (User user : usersList) {
                        if (user.getFullName().equals(name)) {
                            login = user.getLogin();

                            break;
                        }
                    }

                    if ((login != null) && (login.equals(mActivityM.getAssignedTo()))) {
                        checkedItem = i;
                    }
                }
            }
        }

        // Cancel drops any pick so it cannot carry over into a later dialog.
        builder.setNegativeButton(getString(R.string.activity_details_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLogin = null;

                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.activity_details_done), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Done sends an update only after a row was tapped; otherwise it just closes the
                // dialog.
                if (mLogin != null) {
                    showProgressDialog(getString(R.string.activity_details_updating), false);

                    MightyCallHttpApiV2.getInstance().updateActivity(mActivityM.getActivityId(),
                    new MightyCallHttpApiV2.UpdateActivityParams().setAssignedTo(mLogin),
                    new Response.Listener<com.almenix.mightycall.types.Result>() {
                        @Override
                        public void onResponse(com.almenix.mightycall.types.Result result) {
                            if (getActivity() == null) {
                                return;
                            }

                            // The local record changes only after the server accepts the update.
                            // Assigning to anyone but the current user, or with no current user
                            // cached, also sets state 1 locally; a login equal to the current
                            // user's getLogin leaves the state as it was.
                            mActivityM.setAssignedTo(mLogin);
                            User user2 = MightyCallApplication.getInstance().getUser_2();
                            if (user2 == null || !user2.getLogin().equals(mLogin)) {
                                mActivityM.setState(1);
                            }

                            // processResponse broadcasts before the subclass hook and the
                            // MixpanelManager event run, so listeners already see the new assignee
                            // and state.
                            processResponse(true);
                            giveItCompleted(mActivityM);

                            // Event parameters name the screen, the card type from
                            // ActivitiesFragment.getCardType, the chosen login and the record's
                            // creation time formatted by getFullTime.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Category", "UI");
                            params.put("Screen", "Activity_Card_Dialog");
                            params.put("Card_Type", ActivitiesFragment.getCardType(mActivityM));
                            params.put("Selected_User", mLogin);
                            params.put("Date_Time_Activity", MightyCallUtils.getFullTime(getActivity(), mActivityM.getCreated()));
                            MixpanelManager.getInstance().record("Assignee_OK", params);
                        }
                    }, BaseActivitiesFragment.this);
                }

                dialog.dismiss();
            }

        });

        // Maps the tapped row back to a login: the 'me' row gives the current user's getLogin,
        // other rows are matched by full name in the cached users. A name with no match leaves
        // mLogin unchanged. Any tap enables Done and recolors it.
        builder.setSingleChoiceItems(arrayAdapter, checkedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = arrayAdapter.getItem(which);

                if (name.equals(getString(R.string.activities_filter_me))) {
                    User user = MightyCallApplication.getInstance().getUser_2();
                    mLogin = user.getLogin();

                } else {
                    Users users = MightyCallApplication.getInstance().getUsers();
                    if ((users != null) && (users.getUsersList() != null)) {
                        for (User user : users.getUsersList()) {
                            if (user.getFullName().equals(name)) {
                                mLogin = user.getLogin();

                                break;
                            }
                        }
                    }
                }

                AlertDialog dialog2 = (AlertDialog) dialog;

                Button button = dialog2.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setEnabled(true);
                button.setTextColor(getResources().getColor(R.color.mainBlueColor));
            }


        });

        // Dialog buttons exist only after show(), so they are styled here rather than on the
        // builder.
        AlertDialog dialog = builder.show();

        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(getResources().getColor(R.color.mainBlueColor));
            // Done stays disabled until a row is checked. Below SDK 21 the disabled look is set by
            // hand with button_disabled, replacing the blue set just above.
            button.setEnabled(checkedItem != -1);

            if (checkedItem == -1 && Build.VERSION.SDK_INT < 21) {
                button.setTextColor(getResources().getColor(R.color.button_disabled));
            }
        }

        button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (button != null) {
            button.setTextColor(getResources().getColor(R.color.mainBlueColor));
            button.setEnabled(true);
        }
    }

    /**
     * Hook run after a successful reassignment, with mActivityM already updated and broadcast;
     * empty here so subclasses can override it.
     */
    public void giveItCompleted(ActivityM activityM) {
    }

    /**
     * Stores a new instance built from the record, then runs the private complete.
     */
    protected void complete(ActivityM activityM) {
        mActivityM = new ActivityM(activityM);

        complete();
    }



    /**
     * Sets the activity to state 3, which the list shows with the completed icons. An activity
     * that is already assigned sends only the state. An unassigned one is also assigned to the
     * current user, both in the request and locally. With no current user loaded, the user is
     * fetched and complete runs again once it is stored.
     */
    private void complete() {



        if (getActivity() == null) {
            return;
        }

        MightyCallHttpApiV2.UpdateActivityParams updateActivityParams;
        // An empty assignee is treated like null, so such a record is also assigned to the current
        // user.
        if ((mActivityM.getAssignedTo() != null) && (mActivityM.getAssignedTo().length() != 0))
        {
            updateActivityParams = new MightyCallHttpApiV2.UpdateActivityParams().setState(3);

        }
        else {
            User currUser = MightyCallApplication.getInstance().getUser_2();
            if (currUser == null) {
                getUser(GET_USER_FOR_COMPLETE);

                return;
            }

            updateActivityParams = new MightyCallHttpApiV2.UpdateActivityParams().setState(3).setAssignedTo(currUser.getLogin());
            // The local assignee is set before the request is sent, so it stays set whatever the
            // response.
            mActivityM.setAssignedTo(currUser.getLogin());
        }


        showProgressDialog(getString(R.string.activity_details_completing), false);

        MightyCallHttpApiV2.getInstance().updateActivity(mActivityM.getActivityId(), updateActivityParams,
        new Response.Listener<com.almenix.mightycall.types.Result>() {
            @Override
            public void onResponse(com.almenix.mightycall.types.Result result) {
                if (getActivity() == null) {
                    return;
                }

                // The state changes locally only on success, and the crouton here replaces
                // processResponse's own message, which is turned off by the false argument.
                mActivityM.setState(3);

                MightyCallUtils.showCrouton(getActivity(), getString(R.string.activity_details_successfully_completed));

                // Must precede processResponse, which reads the flag while building the broadcast.
                setNeedReloadActivities(true);
                processResponse(false);

                completeFinished(mActivityM);
            }
        }, BaseActivitiesFragment.this);

    }

    /**
     * Hook run after a successful completion with the updated record; empty here.
     */
    protected void completeFinished(ActivityM activityM) {
    }

    /**
     * Stores a new instance built from the record, then runs the private reopen.
     */
    protected void reopen(ActivityM activityM) {
        mActivityM =  new ActivityM(activityM);

        reopen();
    }

    /**
     * Empty hooks the adapter's flip animation calls with a row position before redrawing, so
     * tapping an icon changes marks only where a subclass fills them in.
     */
    public void addMark(int itemPos) {

    }

    public void removeMark(int itemPos) {

    }

    /**
     * Sets the record back to state 1 and assigns it to the current user, on the server first and
     * locally after success. With no current user cached, getUser(GET_USER_FOR_REOPEN) fetches it
     * and reruns this method.
     */
    private void reopen() {
        if (getActivity() == null) {
            return;
        }

        User user = ((MightyCallApplication)getActivity().getApplication()).getUser_2();
        if (user == null) {

            getUser(GET_USER_FOR_REOPEN);

            return;
        }
        // Captured so the callback stores the same login that was sent, even if the cached user
        // changes before the response.
        final String login = user.getLogin();

        showProgressDialog(getString(R.string.activity_details_reopening), false);

        MightyCallHttpApiV2.getInstance().updateActivity(mActivityM.getActivityId(),
                new MightyCallHttpApiV2.UpdateActivityParams().setState(1).setAssignedTo(login),
                new Response.Listener<com.almenix.mightycall.types.Result>() {
                    @Override
                    public void onResponse(com.almenix.mightycall.types.Result result) {
                        if (getActivity() == null) {
                            return;
                        }

                        mActivityM.setState(1);
                        mActivityM.setAssignedTo(login);

                        MightyCallUtils.showCrouton(getActivity(), getString(R.string.activity_details_successfully_reopened));

                        setNeedReloadActivities(true);
                        processResponse(false);

                        reopenFinished(mActivityM);
                    }
                }, BaseActivitiesFragment.this);

    }

    /**
     * Hook run after a successful reopen with the updated record; empty here.
     */
    protected void reopenFinished(ActivityM activityM) {
    }

    /**
     * Fetches all users and stores them in the application. With giveAfterLoad true a progress
     * dialog is shown and giveIt reruns when storeUsers returns true; a false result closes the
     * dialog and opens no assign dialog. With giveAfterLoad false the list is only stored.
     */
    protected void getUsers(final boolean giveAfterLoad) {
        if (getActivity() == null) {
            return;
        }

        MightyCallHttpApiV2.getInstance().getUsers(new Response.Listener<Users>() {
            @Override
            public void onResponse(Users response) {
                dismissProgressDialog();

                if (giveAfterLoad) {
                    if (MightyCallApplication.getInstance().storeUsers(response)) {
                        giveIt();
                    }
                } else {
                    MightyCallApplication.getInstance().storeUsers(response);
                }
            }
        }, BaseActivitiesFragment.this);

        // Shown after the request is queued; the response dismisses the progress dialog whether or
        // not one was shown.
        if (giveAfterLoad) {
            showProgressDialog(getString(R.string.activity_details_getting_users), false);
        }
    }

    /**
     * GET_USER_FOR_REOPEN and GET_USER_FOR_COMPLETE rerun reopen or complete, and only after
     * storeUser succeeds.
     */
    protected void getUser(final int actionType) {
        if (getActivity() == null) {
            return;
        }

        MightyCallHttpApiV2.getInstance().getUser(new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                // A false result from storeUser ends the flow without rerunning anything.
                if (MightyCallApplication.getInstance().storeUser(response)) {
                    if (actionType == GET_USER_FOR_REOPEN) {
                        reopen();
                    } else if (actionType == GET_USER_FOR_COMPLETE) {
                        complete();
                    }
                }
            }
        }, BaseActivitiesFragment.this);
    }

    /**
     * Opens the twitter.com address built from the record's getREmail value with ACTION_VIEW, and
     * clears mAskForComplete so returning to the fragment does not prompt to complete.
     */
    protected void showProfile(ActivityM activityM) {
        mActivityM = activityM;
        String url = "https://twitter.com/" + mActivityM.getREmail();
        Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        getActivity().startActivity(i);
        mAskForComplete = false;
    }

    protected void openFacebook(ActivityM activityM) {
        mActivityM = activityM;

        if ((mActivityM.getType() == 9) &&
            (mActivityM.getFacebookPageId() != null) &&
            (mActivityM.getFacebookPageId().length() > 0))
        {
            if ((mActivityM.getExternalMsgId() != null) &&
                (mActivityM.getExternalMsgId().length() > 0) &&
                (mActivityM.getExternalMsgId().indexOf("_") > 0))
            {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://post/" + mActivityM.getExternalMsgId())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/" + mActivityM.getFacebookPageId() +
                                    "/posts/" + mActivityM.getExternalMsgId().substring(mActivityM.getExternalMsgId().indexOf("_") + 1))));
                }
            }
        }

        if ((mActivityM.getType() == 8) &&
            (mActivityM.getFacebookPageId() != null) &&
            (mActivityM.getFacebookPageId().length() > 0))
        {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + mActivityM.getFacebookPageId())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/" + mActivityM.getFacebookPageId())));
            }
        }

        mAskForComplete = false;
    }

    /**
     * Strips the record's number and searches the app's contactsManager first: one hit opens that
     * contact, several show a chooser. With no hit it looks the number up in the device's contacts
     * and opens the native contact only when an id comes back; otherwise nothing happens.
     */
    protected void openContact(ActivityM activityM) {
        String phone;


            phone = MightyCallUtils.stripPhoneNumber(activityM.getRNumber());


        if (getActivity() == null) {
            return;
        }
        MightyCallApplication application = ((MightyCallApplication)getActivity().getApplication());

        // A null stripped number skips both lookups.
        if (phone != null) {
            ArrayList<Contact> contacts = application.contactsManager.searchContactsByNumber(phone);
            if ((contacts != null) && (contacts.size() > 0)) {
                if (contacts.size() == 1) {

                    MightyCallUtils.openContact(getActivity(), contacts.get(0));
                } else {

                    MightyCallUtils.showChoiceContactAlert(getActivity(), contacts);
                }
            } else {

                MightyCallUtils.NameEntry contact = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), phone);

                if (contact != null && contact.getContactID() != null) {
                    MightyCallUtils.openNativeContact(getActivity(), contact.getContactID());
                }

            }
        }
    }





    /**
     * Refuses when contactsManager reports its limit, showing the limit dialog and recording a
     * Popup_Limit event; otherwise opens ContactEditActivity with the stripped number as the phone
     * extra.
     */
    protected  void createContact(ActivityM activityM){
            if (((MightyCallApplication)getActivity().getApplication()).contactsManager.isLimitReached()) {
                MightyCallUtils.showDialog(getContext(), null, getString(R.string.limits_error),
                        getString(R.string.block_got_it), null, null, false);
                MixpanelManager.getInstance().record("Popup_Limit", "UI", "Activities");
            } else {
                String phone = MightyCallUtils.stripPhoneNumber(activityM.getRNumber());

                Intent intent = new Intent(getActivity(), ContactEditActivity.class);
                intent.putExtra("phone", phone);
                startActivity(intent);

            }

    }

    /**
     * Stores the record itself, not a new instance, and runs the matching private call overload.
     */
    protected void call(ActivityM activityM, boolean directCall) {
        mActivityM = activityM;

        call(directCall);
    }

    protected void call(ActivityM activityM, String phone) {
        mActivityM = activityM;

        call(phone);
    }


    /**
     * Dials in-app when the user's voice flag is 'true', ignoring case, and at least one B number
     * exists; otherwise confirms and dials phone through MightyCallUtils.call. Example: voice
     * 'TRUE' counts, while null or 'yes' leads to the dialog. The in-app path dials the record's
     * getRNumber or a matched extension, not phone, which only feeds the confirmation.
     */
    private void call(final String phone) {
        User user = ((MightyCallApplication)getActivity().getApplication()).getUser_2();

        boolean activated = (user.getVoice() != null) && (user.getVoice().equalsIgnoreCase("true"));

        if ((activated) && (((MightyCallApplication)getActivity().getApplication()).getUser_2().getBNumbers() != null)
                && (((MightyCallApplication)getActivity().getApplication()).getUser_2().getBNumbers().size() != 0)) {


            String aDest = mActivityM.getRNumber();
            // A set getActionGuid() redirects the call to the extension of the user whose guid
            // matches, ignoring case, once getUsers() is loaded.
            if (mActivityM.getActionGuid() != null && mActivityM.getActionGuid().length() > 0
                    && ((MightyCallApplication) getActivity().getApplication()).getUsers() != null) {
                for (User user1 : ((MightyCallApplication) getActivity().getApplication()).getUsers().getUsersList()) {
                    if (mActivityM.getActionGuid().equalsIgnoreCase(user1.getUserGuid())) {

                        aDest = user1.getExtention();
                        break;
                    }
                }
            }
            Router.Companion.getInstance().openDialpad();
            Router.Companion.getInstance().makeCall(aDest);

        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(String.format(getString(R.string.activity_details_call_message),
                    MightyCallUtils.formatPhoneNumber(phone)));

            builder.setNegativeButton(getString(R.string.activity_details_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton(getString(R.string.activity_details_call_btn), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    if (MightyCallUtils.call(getActivity(), phone)) {
                        // A successful outside dial clears the prompt flag here, while
                        // call(boolean) sets it.
                        mAskForComplete = false;
                    }
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Returns quietly when detached or with no current user cached. Without voice or B numbers it
     * confirms and, after a successful outside dial, sets mAskForComplete so onResume asks about
     * completing. Otherwise it dials in-app with getRNumber as the first leg and getBNumber as the
     * second.
     */
    private void call(boolean directCall) {
        if (getActivity() == null) {
            return;
        }

        User user2 = ((MightyCallApplication)getActivity().getApplication()).getUser_2();
        if (user2 == null) {
            return;
        }

        boolean activated = (user2.getVoice() != null) && (user2.getVoice().equalsIgnoreCase("true"));
        if ((!activated) ||
            (((MightyCallApplication)getActivity().getApplication()).getUser_2().getBNumbers() == null) ||
            (((MightyCallApplication)getActivity().getApplication()).getUser_2().getBNumbers().size() == 0))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(String.format(getString(R.string.activity_details_call_message),
                    MightyCallUtils.formatPhoneNumber(mActivityM.getRNumber())));

            builder.setNegativeButton(getString(R.string.activity_details_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton(getString(R.string.activity_details_call_btn), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    if (MightyCallUtils.call(getActivity(), mActivityM.getRNumber())) {
                        mAskForComplete = true;
                    }
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // Buttons exist only after show(), so they are recolored here.
            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null) {
                button.setTextColor(getResources().getColor(R.color.mainBlueColor));
            }

            button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null) {
                button.setTextColor(getResources().getColor(R.color.mainBlueColor));
            }

        } else {


                String aDest = mActivityM.getRNumber();
                String otherLegDest2 =  mActivityM.getBNumber();
                // directCall skips the guid lookup and always dials the record's number. Otherwise
                // a non-empty getActionGuid matched against the cached users, ignoring case, swaps
                // in that user's extension. Example: guid AB matches a user with guid ab and
                // extension 105, so 105 is dialed with getBNumber as the other leg.
                if (directCall) {

                    Router.Companion.getInstance().openDialpad();
                    Router.Companion.getInstance().makeCall(aDest, otherLegDest2);
                } else {
                    if (mActivityM.getActionGuid() != null && mActivityM.getActionGuid().length() > 0
                            && MightyCallApplication.getInstance().getUsers() != null) {

                        List<User> mUsers = MightyCallApplication.getInstance().getUsers().getUsersList();

                        for (User user : mUsers) {

                            if (mActivityM.getActionGuid().equalsIgnoreCase(user.getUserGuid())) {

                                aDest = user.getExtention();
                                break;
                            }
                        }
                    }
                    Router.Companion.getInstance().openDialpad();
                    Router.Companion.getInstance().makeCall(aDest, otherLegDest2);
                }

        }

    }

    /**
     * Stores the record itself, so attachments fetched later are written to the caller's object.
     */
    protected void getMessage(ActivityM activityM) {
        mActivityM = activityM;
        getMessage();
    }

    /**
     * With attachments it shows progress and downloads one: the first entry, replaced by the last
     * entry containing '.json' if any. With none it refetches the record and, when the fresh copy
     * has attachments, copies them in and calls itself again, which then takes the download path.
     * A fetch that still has none ends with no message.
     */
    private void getMessage() {
        if (getActivity() == null) {
            return;
        }

        if ((mActivityM != null) && (mActivityM.getAttachments() != null) && (mActivityM.getAttachments().size() > 0)) {
            showProgressDialog(getString(R.string.activity_details_loading_message), false);

            String attachment = mActivityM.getAttachments().get(0);
            for (String str : mActivityM.getAttachments()) {
                if ((str != null) && (str.contains(".json"))) {
                    attachment = str;
                }
            }

            new DownloadMessageTask().execute(attachment);
        } else if ((mActivityM != null) && ((mActivityM.getAttachments() == null) || (mActivityM.getAttachments().size() == 0))) {
            // Pending record fetches are cancelled first so only this fetch's response can trigger
            // the retry.
            MightyCallHttpApiV2.getInstance().cancelAllGetActivity();
            MightyCallHttpApiV2.getInstance().getActivity(
                mActivityM.getActivityId(),
                new Response.Listener<ActivityM>() {
                    @Override
                    public void onResponse(ActivityM activity) {
                        mActivityM.setAttachments(activity.getAttachments());
                        if ((mActivityM.getAttachments() != null) && (mActivityM.getAttachments().size() > 0)) {
                            MightyCallHttpApiV2.getInstance().cancelAllGetActivity();
                            getMessage();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        dismissProgressDialog();
                        if (getActivity() == null) {
                            return;
                        }
                        // AuthFailureError logs out through the Router; no-connection and other
                        // errors show a crouton. showNetworkError runs after every branch,
                        // including logout.
                        if (e instanceof AuthFailureError) {
                            MainActivity mainActivity = (MainActivity)getActivity();
                            Router.Companion.getInstance().logout();
                        } else if (e instanceof NoConnectionError) {
                            MightyCallUtils.showCrouton(getActivity(),
                                    getString(R.string.no_internet_connection_message));
                        } else {
                            MightyCallUtils.showCrouton(getActivity(), getString(R.string.activity_details_error_get_data));
                        }

                        MightyCallUtils.showNetworkError(getActivity(),e);
                    }
                },
                false
            );

        }
    }

    /**
     * Downloads each given address on a background thread into mMessageData, keeping the last
     * address in mLoadString; with several addresses only the last successful download survives.
     * onPostExecute turns the text into a mail intent on the UI thread and ignores the result,
     * which is always null.
     */
    private class DownloadMessageTask extends AsyncTask<String, Integer, Long> {

        private String mLoadString;

        private String mMessageData;

        @Override
        protected Long doInBackground(String... params) {
            for (String adress : params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    mLoadString = adress;

                    HttpGet getRequest = new HttpGet(mLoadString);
                    // Lines are re-joined with '\n', so CRLF input ends up with '\n' line ends,
                    // which the parsing below relies on when it searches for '\n'.
                    InputStream in = httpClient.execute(getRequest).getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder out = new StringBuilder();

                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        out.append(line).append("\n");
                    }

                    in.close();

                    mMessageData = out.toString();
                } catch (IOException e) {
                    // mMessageData stays unset, so onPostExecute shows the error on the UI thread.
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
            dismissProgressDialog();
            if (getActivity() == null) {
                return;
            }

            if ((mMessageData != null) && (mMessageData.length() > 0)) {
                Intent defineIntent = new Intent(Intent.ACTION_SEND);
                String email = "";
                String text = "";
                String subject = "";

                // Fields are picked out by string search, not by a JSON parser. The subject runs
                // from '"subject":"' to the next '",'; recipients are the text between '"to":['
                // and the next '],', split on commas when there are several. Example:
                // "to":["a@x","b@y"], gives two recipients that keep their quote marks.
                if (mLoadString.contains(".json")) {
                    defineIntent.setType("text/html");
                    //определяем тему письма
                    subject = mMessageData.substring(mMessageData.indexOf("\"subject\":\"") + "\"subject\":\"".length());
                    subject = subject.substring(0, subject.indexOf("\","));

                    //определяем получателя письма
                    String temp = mMessageData.substring(mMessageData.indexOf("\"to\":[") + "\"to\":[".length());
                    temp = temp.substring(0, temp.indexOf("],"));
                    if (temp.contains(",")) {
                        StringTokenizer st = new StringTokenizer(temp, ",");
                        ArrayList<String> emails = new ArrayList<String>();
                        while (st.hasMoreTokens()) {
                            String item = st.nextToken();
                            emails.add(item);
                        }
                        defineIntent.putExtra(Intent.EXTRA_EMAIL, emails.toArray(new String[emails.size()]));
                    } else {
                        email = temp;
                        defineIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
                    }

                    //определяем тему письма
                    defineIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                    //формируем текст сообщения
                    text = mMessageData.substring(mMessageData.indexOf("\"body\":\"") + "\"body\":\"".length());
                    // The body ends at '","hasattachments' when found after index 0; otherwise the
                    // last three characters are dropped, and text of two characters or fewer
                    // becomes empty. JSON escape sequences left in the raw text are replaced by
                    // hand before Html.fromHtml renders it, and escaped \r and \n become real line
                    // breaks.
                    if (text.indexOf("\",\"hasattachments") > 0) {
                        text = text.substring(0, text.indexOf("\",\"hasattachments"));
                    } else if  (text.length() > 2) {
                        text = text.substring(0, text.length() - 3);
                    } else {
                        text = "";
                    }
                    defineIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text.trim().replace("\\u0026lt;", "&lt;").
                            replace("\\u0026gt;", "&gt;").
                            replace("\\u0026nbsp;", " ").
                            replace("\\u003c", "<").
                            replace("\\u003e", ">").
                            replace("\\r", "\r").
                            replace("\\n", "\n")));
                } else {
                    // Any other file is read as a raw MIME message. The boundary is everything
                    // after 'boundary=' to the end of that line, trimmed, so any quote marks
                    // around it stay part of it.
                    String type = "";
                    String boundary = "";
                    if (mMessageData.contains("boundary=")) {
                        boundary = mMessageData.substring(mMessageData.indexOf("boundary=") + "boundary=".length());
                        boundary = boundary.substring(0, boundary.indexOf("\n")).trim();
                    }

                    if (mMessageData.contains("text/html")) {
                        defineIntent.setType("text/html");
                        type = "text/html";

                        // The HTML body starts after the second occurrence of the boundary, then
                        // after 'text/html' and the rest of that header line, and ends at the last
                        // '>' in the remaining text. Without a boundary the body is the literal
                        // 'text'.
                        if (boundary.length() > 0) {
                            text = mMessageData.substring(mMessageData.indexOf(boundary) + boundary.length());
                            text = text.substring(text.indexOf(boundary) + boundary.length());
                            text = text.substring(text.indexOf(type) + type.length());
                            text = text.substring(text.indexOf("\n")).trim();
                            text = text.substring(0, text.lastIndexOf(">") + 1);
                        } else {
                            text = "text";
                        }
                    } else {
                        // Non-HTML mail is sent as message/rfc822. The text/plain part is found
                        // the same way, then trailing boundary lines are cut from the end, one per
                        // pass, until the boundary no longer appears.
                        defineIntent.setType("message/rfc822");

                        if ((boundary.length() > 0) && (mMessageData.contains("text/plain"))) {
                            type = "text/plain";

                            text = mMessageData.substring(mMessageData.indexOf(boundary) + boundary.length());
                            text = text.substring(text.indexOf(boundary) + boundary.length());
                            text = text.substring(text.indexOf(type) + type.length());
                            text = text.substring(text.indexOf("\n")).trim();

                            while (text.lastIndexOf(boundary) != -1) {
                                text = text.substring(0, text.lastIndexOf(boundary));
                                text = text.substring(0, text.lastIndexOf("\n")).trim();
                            }
                        } else {
                            text = "text";
                        }
                    }

                    // Headers are read only when 'Subject:' occurs. The subject follows the first
                    // line starting with 'Subject:' and the recipient follows the last line
                    // starting with 'To:', each up to the next newline, keeping the leading space:
                    // 'Subject: Hi' gives ' Hi'. A value that is empty or runs to the end of the
                    // text becomes ''.
                    if (mMessageData.contains("Subject:")) {
                        subject = mMessageData.substring(mMessageData.indexOf("\nSubject:") + "\nSubject:".length());

                        int index = subject.indexOf("\n");
                        if (index > 0) {
                            subject = subject.substring(0, index);
                        } else {
                            subject = "";
                        }

                        email = mMessageData.substring(mMessageData.lastIndexOf("\nTo:") + "\nTo:".length());
                        index = email.indexOf("\n");
                        if (index > 0) {
                            email =  email.substring(0, index);
                        } else {
                            email = "";
                        }
                    }

                    defineIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
                    defineIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    // HTML bodies go through Html.fromHtml; plain ones are sent as the raw string.
                    if (mMessageData.contains("text/html")) {
                        defineIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
                    } else {
                        defineIntent.putExtra(Intent.EXTRA_TEXT, text);
                    }
                }


                // The chooser lets the user pick a mail app, and mAskForComplete makes the return
                // to the fragment prompt for completion. A null or empty download only shows the
                // error crouton.
                getActivity().startActivity(Intent.createChooser(defineIntent,
                        getResources().getString(R.string.activity_details_opening_email)));

                mAskForComplete = true;
            } else {
                MightyCallUtils.showCrouton(getActivity(), getString(R.string.activity_details_error_download_msg));
            }
        }
    }

    /**
     * Stores the record and opens a reply to its getREmail address; mAskForComplete is set only
     * when MightyCallUtils.reply reports that it started.
     */
    protected void reply(ActivityM activityM) {
        mActivityM = activityM;
        reply();
    }

    private void reply() {
        if (MightyCallUtils.reply(getActivity(), mActivityM.getREmail())) {
            mAskForComplete = true;
        }
    }

    /**
     * Runs two deferred steps on return to the fragment. A pending phone-confirm retry redials
     * only when the user phone number is non-empty; the flag is cleared first, so without a number
     * the retry is dropped. Example: mphoneToCall '123' has only three characters, so call(false)
     * dials mActivityM instead. Then, if mAskForComplete is set, it asks whether to complete.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isPhoneConfirmRequested) {
            isPhoneConfirmRequested = false;

            boolean userPhoneExist = (((MightyCallApplication)getActivity().getApplication()).getUserPhoneNumber() != null) &&
                                     (((MightyCallApplication)getActivity().getApplication()).getUserPhoneNumber().length() > 0);
            if (userPhoneExist) {
                if ((mphoneToCall != null) && (mphoneToCall.length() > 3)) {
                    call(mphoneToCall);
                } else {
                    call(false);
                }
                mphoneToCall = null;
            }
        }

        if (mAskForComplete) {
            // Cleared before the dialog is shown so a later resume does not ask again for the same
            // action.
            mAskForComplete = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.activity_details_ask_for_complete);

            builder.setNegativeButton(getString(R.string.activity_details_no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton(getString(R.string.activity_details_yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // complete() acts on mActivityM, so the field must still hold the record of
                    // the action that set the flag.
                    complete();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null) {
                button.setTextColor(getResources().getColor(R.color.mainBlueColor));
            }

            button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null) {
                button.setTextColor(getResources().getColor(R.color.mainBlueColor));
            }
        }
    }

    /**
     * Row kinds for ActivitiesArrayAdapter. Type values serve directly as view types, and
     * TYPE_MAX_COUNT is TYPE_EMPTY + 1 = 5, so every value from 0 to 4 is valid for
     * getViewTypeCount. Only EntryItem returns true from isItemEntry, which decides whether a row
     * is enabled and can be marked.
     */
    interface Item {
        public final int TYPE_SECTION = 0;
        public final int TYPE_ENTRY = 1;
        public final int TYPE_NEW_ENTRY = 3;
        public final int TYPE_EMPTY = 4;
        public final int TYPE_MAX_COUNT = TYPE_EMPTY + 1;

        public int getType();
        public boolean isItemEntry();
    }

    /**
     * Header row holding a title; disabled, since isItemEntry is false.
     */
    class SectionItem implements Item {

        private final String mTitle;

        SectionItem(String title) {
            mTitle = title;
        }

        @Override
        public int getType() {
            return TYPE_SECTION;
        }

        @Override
        public boolean isItemEntry() {
            return false;
        }
    }

    /**
     * Row for one activity. getType returns TYPE_NEW_ENTRY for states 0 and 2 and TYPE_ENTRY for
     * any other state, such as 3; both inflate the same layout, so the split only keeps their
     * recycled views apart.
     */
    class EntryItem implements Item {

        final ActivityM mActivity;

        EntryItem(ActivityM activity) {
            mActivity = activity;
        }

        @Override
        public int getType() {
            return ((mActivity.getState() == 0) || (mActivity.getState() == 2)) ?
                    TYPE_NEW_ENTRY : TYPE_ENTRY;
        }

        @Override
        public boolean isItemEntry() {
            return true;
        }
    }


    /**
     * Placeholder row; getView inflates activities_empty_row for it and binds nothing.
     */
    class EmptyItem implements Item {

        @Override
        public int getType() {
            return TYPE_EMPTY;
        }

        @Override
        public boolean isItemEntry() {
            return false;
        }
    }

    /**
     * Binds Item rows to three layouts and flips an entry's type icon into a mark when tapped. It
     * reads the current user and the cached users from the application on every getView call, and
     * its marked set is the enclosing fragment's mMarkedItems.
     */
    class ActivitiesArrayAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private List<Item> mItems;

        private final String mCallmeFormat;
        private final String mMailmeFormat;
        private final String mMissedCall;
        private final String mVoiceMailFormat;
        /**
         * Icon last tapped, shared by all rows; the animation listener swaps its image.
         */
        private  ImageView ivFlip;

        private final Animation animation1;
        private final Animation animation2;

        /**
         * Format strings and both halves of the flip animation are loaded once; every row shares
         * animation1 and animation2, so each tap rebinds their listener to the tapped position.
         */
        ActivitiesArrayAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mItems = new ArrayList<Item>();
            mCallmeFormat = context.getString(R.string.activities_callme);
            mMailmeFormat = context.getString(R.string.activities_mailme);
            mMissedCall = context.getString(R.string.activities_missedcall);
            mVoiceMailFormat = context.getString(R.string.activities_voicemail);

            animation1 = AnimationUtils.loadAnimation(context, R.anim.to_middle);
            animation2 = AnimationUtils.loadAnimation(context, R.anim.from_middle);

        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).getType();
        }


        @Override
        public int getViewTypeCount() {
            return Item.TYPE_MAX_COUNT;
        }

        @Override
        public Item getItem(int position) {
            return mItems.get(position);
        }

        /**
         * Ids are positions, so they shift when rows are removed or the list is replaced.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns false because section and empty rows are disabled through isEnabled.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }


        /**
         * True only for entry rows whose activity id is in mMarkedItems, matched exactly by
         * contains; setList, by contrast, matches ids ignoring case.
         */
        boolean isMarked(int position) {
            Item item = getItem(position);
            if(item.isItemEntry()) {
                String id = ((EntryItem)item).mActivity.getActivityId();
                return  mMarkedItems.contains(id);
            }
            return false;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isEnabled(int position) {
            return mItems.get(position).isItemEntry();
        }

        /**
         * With no recycled view, inflates the layout for the view type and caches its subviews in
         * a ViewHolder tag. When no current user is cached the row is returned unbound. Entry rows
         * get assignee text, a lock badge, the time, a type icon with title and message, and a tap
         * handler on the icon.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            int viewType = getItemViewType(position);


            MightyCallApplication application =
                    (MightyCallApplication)getActivity().getApplication();

            User user2 = application.getUser_2();
            Users users = application.getUsers();
            List<User> usersList = null;
            if (users != null) {
                usersList = users.getUsersList();
            }


            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                switch (viewType) {
                    case Item.TYPE_SECTION:
                        // Inflating with a null parent means the row root gets no layout params
                        // from the list.
                        view = mInflater.inflate(R.layout.activities_section_row, null);

                        holder.mTitleTextView = (TextView)view.findViewById(R.id.activities_section_row_title);
                        break;

                    case Item.TYPE_NEW_ENTRY:
                    case Item.TYPE_ENTRY:
                        view = mInflater.inflate(R.layout.activities_row, null);

                        holder.mTypeImage = (ImageView)view.findViewById(R.id.activities_row_icon);
                        holder.mTitleTextView = (TextView)view.findViewById(R.id.activities_row_title);
                        holder.mMessageTextView = (TextView)view.findViewById(R.id.activities_row_message);
                        holder.mTimeTextView = (TextView)view.findViewById(R.id.activities_row_time);
                        holder.mUnassignedTitle = (TextView)view.findViewById(R.id.activities_row_unassigned_title);
                        holder.mAssignedTitle = (TextView)view.findViewById(R.id.activities_row_assigned_title);
                        break;

                    case Item.TYPE_EMPTY:
                        view = mInflater.inflate(R.layout.activities_empty_row, null);

                        break;
                }
                if (view != null) {
                    view.setTag(holder);
                }
            } else
                holder = (ViewHolder)convertView.getTag();

            // Binding needs the current user for lock flags and time zones, so without it the row
            // keeps whatever it showed before.
            if (user2 == null) {
                return view;
            }

            switch (viewType) {
                case Item.TYPE_SECTION:
                    SectionItem sectionItem = (SectionItem)getItem(position);
                    holder.mTitleTextView.setText(sectionItem.mTitle);

                    break;

                case Item.TYPE_NEW_ENTRY:
                case Item.TYPE_ENTRY:
                    ActivityM activityM = ((EntryItem)getItem(position)).mActivity;

                    int typeImageId = 0;

                    // getAssignedTo is dereferenced without a null check on entry rows. A
                    // non-empty assignee shows the 'assigned to' label plus the full name of the
                    // user whose login matches ignoring case, or the bare label when no cached
                    // user matches.
                    if (activityM.getAssignedTo().length() > 0) {
                        holder.mUnassignedTitle.setVisibility(View.GONE);

                        holder.mAssignedTitle.setVisibility(View.VISIBLE);
                        holder.mAssignedTitle.setText(R.string.activity_details_assigned_to);
                        if (usersList != null) {
                            for (User user : usersList) {
                                if (user.getLogin().equalsIgnoreCase(activityM.getAssignedTo())) {
                                    String name = getResources().getString(R.string.activity_details_assigned_to) + " " + user.getFullName();
                                    holder.mAssignedTitle.setText(name);
                                    break;
                                }
                            }
                        }
                    } else {
                        holder.mUnassignedTitle.setVisibility(View.VISIBLE);

                        holder.mAssignedTitle.setVisibility(View.GONE);
                    }

                    boolean isCompleted = (activityM.getState() == 3);

                    // The row is locked when its channel is locked for the user
                    boolean needLock = (((user2.isEmailInboxLocked()) && ( activityM.getType() == 5 ))||
                            ((user2.isTwitterLocked())&&(( activityM.getType() == 6)
                                    || (activityM.getType() == 7)))||
                            ((user2.isFacebookLocked())&&(( activityM.getType() == 8)||
                                    (activityM.getType() == 9)))|| ((user2.isSMSLocked())&&(activityM.getType() == 10))||
                            (user2.isContactUSLocked()&&((activityM.getType() == 1) || (activityM.getType() == 0)) ));

                    // Subscription info without a plan locks every row, whatever its channel.
                    if (application.getSubscriptionInfo() != null) {
                        needLock = needLock || application.getSubscriptionInfo().getPlan() == null;
                    }


                    if (needLock) {
                        view.findViewById(R.id.lockedImageView).setVisibility(View.VISIBLE);

                    } else {

                        view.findViewById(R.id.lockedImageView).setVisibility(View.GONE);
                    }

                    view.findViewById(R.id.activities_row_root_cell_layout);

                    holder.mTimeTextView.setText(MightyCallUtils.getVisibleTime(getActivity(),activityM.getCreated()));

                    // Each type value picks the normal or completed icon by isCompleted and fills
                    // title and message. A type not listed leaves typeImageId at 0, and the text
                    // views keep what the recycled row held.
                    switch (activityM.getType()) {
                        case 0:

                            typeImageId = !isCompleted ? R.drawable.email : R.drawable.email_complete;

                            // The title prefers the device contact name found by email; the
                            // message fills the mail format with the address.
                            MightyCallUtils.NameEntry contact = MightyCallUtils.getContactDisplayNameByEmail(getActivity(), activityM.getREmail());

                            if (contact.isContact()) {
                                holder.mTitleTextView.setText(contact.getName());
                            } else {
                                holder.mTitleTextView.setText(activityM.getRName());
                            }

                            holder.mMessageTextView.setText(String.format(mMailmeFormat, activityM.getREmail()));

                            break;

                        case 1:
                            typeImageId = !isCompleted ? R.drawable.call_back : R.drawable.call_back_complete;
                            // With callback data naming a widget, the message shows the formatted
                            // call time and the widget name, both colored black. The time zone
                            // comes from the user's translated time-zone id, else getTimeZone,
                            // else UTC.
                            if ((activityM.getCallback() != null) && activityM.getCallback().getWidgetName() != null) {

                                CallbackData callbackData = activityM.getCallback();

                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, HH:mm");
                                if ((user2.getTimeZoneid() != null) && (MightyCallUtils.translateTimeZone(user2.getTimeZoneid()) != null)) {
                                    dateFormat.setTimeZone(TimeZone.getTimeZone(MightyCallUtils.translateTimeZone(user2.getTimeZoneid())));
                                } else if (user2.getTimeZone() != null) {
                                    dateFormat.setTimeZone(TimeZone.getTimeZone(user2.getTimeZone()));
                                } else {
                                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                }
                                String datee = dateFormat.format(callbackData.getCallTime());

                                MightyCallUtils.NameEntry contact2 = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), activityM.getRNumber());
                                holder.mTitleTextView.setText(contact2.getName());

                                String callback = String.format(getActivity().getString(R.string.activities_callme_callback),
                                        datee, callbackData.getWidgetName());

                                Spannable wordToSpan = new SpannableString(callback);
                                // Colors the widget name by counting back from the end of the
                                // text. Example: a 40-character message ending in a 4-character
                                // widget name colors indices 36 to 40; the time is colored at its
                                // first occurrence.
                                wordToSpan.setSpan(new ForegroundColorSpan(Color.BLACK), callback.length() - callbackData.getWidgetName().length(),
                                        callback.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                wordToSpan.setSpan(new ForegroundColorSpan(Color.BLACK), callback.indexOf(datee),
                                        callback.indexOf(datee) + datee.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                holder.mMessageTextView.setText(wordToSpan, TextView.BufferType.SPANNABLE);

                            } else {

                                // Without callback data, a contact match shows its name as title
                                // and the formatted number in the message; otherwise the record's
                                // name is the title and the lookup's name fills the message.
                                MightyCallUtils.NameEntry contact2 = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), activityM.getRNumber());
                                if (contact2.isContact()) {
                                    holder.mTitleTextView.setText(contact2.getName());
                                    holder.mMessageTextView.setText(String.format(mCallmeFormat,
                                            MightyCallUtils.formatPhoneNumber(activityM.getRNumber())));
                                } else {
                                    holder.mTitleTextView.setText(activityM.getRName());
                                    holder.mMessageTextView.setText(String.format(mCallmeFormat,
                                            contact2.getName()));
                                }

                            }
                            break;

                        case 2:
                            typeImageId = !isCompleted ? R.drawable.missed_call : R.drawable.missed_call_complete;
                            MightyCallUtils.NameEntry contact1 = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), activityM.getRNumber());
                            holder.mTitleTextView.setText(contact1.getName());

                            holder.mMessageTextView.setText(mMissedCall);


                            // Double quotes are removed from the callback text before the widget
                            // name at its end is colored black.
                            if ((activityM.getCallback() != null) && activityM.getCallback().getWidgetName() != null) {
                                CallbackData callbackData = activityM.getCallback();
                                String callback = String.format(getActivity().getString(R.string.activities_missed_callback_msg),
                                        callbackData.getWidgetName()).replace("\"", "");

                                Spannable wordToSpan = new SpannableString(callback);
                                wordToSpan.setSpan(new ForegroundColorSpan(Color.BLACK), callback.length() - callbackData.getWidgetName().length(),
                                        callback.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                holder.mMessageTextView.setText(wordToSpan, TextView.BufferType.SPANNABLE);
                            }
                            break;

                        case 3:

                            typeImageId = !isCompleted ? R.drawable.voicemail : R.drawable.voicemail_complete;

                            MightyCallUtils.NameEntry contact3 = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), activityM.getRNumber());
                            holder.mTitleTextView.setText(contact3.getName());

                            // getVMDuration is in milliseconds. Example: 125400 gives minutes 2
                            // and seconds 5, shown as 02:05; negative minutes are raised to 0.
                            int duration = activityM.getVMDuration();

                            int minutes = (int)(duration / 60000.0);
                            int seconds = (duration % 60000) / 1000;
                            if (minutes < 0) {
                                minutes = 0;
                            }

                            String localDuration = String.format("%02d:%02d", minutes, seconds);
                            holder.mMessageTextView.setText(String.format(mVoiceMailFormat, localDuration));

                            break;

                        case 4:

                            typeImageId = !isCompleted ? R.drawable.to_do_item : R.drawable.to_do_item_complete;

                            holder.mTitleTextView.setText(activityM.getRName());
                            holder.mMessageTextView.setText(activityM.getRMessage());

                            break;

                        case 5:
                           typeImageId = !isCompleted ? R.drawable.inbox : R.drawable.inbox_complete;

                            holder.mTitleTextView.setText(activityM.getRName());
                            holder.mMessageTextView.setText(activityM.getRMessage());

                            break;

                        case 6:
                        case 7:

                            typeImageId = !isCompleted ?  R.drawable.twitter : R.drawable.twitter_complete;

                            holder.mTitleTextView.setText(activityM.getRName());
                            holder.mMessageTextView.setText(activityM.getRMessage());

                            break;

                        case 8:
                        case 9:

                            typeImageId = !isCompleted ? R.drawable.facebook : R.drawable.facebook_complete;

                            holder.mTitleTextView.setText(activityM.getRName());
                            holder.mMessageTextView.setText(activityM.getRMessage());

                            break;

                        case 10:

                            typeImageId = !isCompleted ? R.drawable.sms : R.drawable.sms_complete;

                            MightyCallUtils.NameEntry contact4 = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), activityM.getRNumber());
                            holder.mTitleTextView.setText(contact4.getName());

                            // A null or empty SMS text shows the 'message was deleted' string.
                            if ((activityM.getRMessage() != null)&&(activityM.getRMessage().length() > 0)) {
                                holder.mMessageTextView.setText(activityM.getRMessage());
                            } else {
                                holder.mMessageTextView.setText(getString(R.string.activity_details_message_was_deleted));
                            }

                            break;
                    }

                    // Final copy so the click listener can hand this row's icon to the flip
                    // animation.
                    final int idRes = typeImageId;
                    // A tap starts the first half of the flip on the tapped view and rebinds the
                    // shared listener to this row.
                    holder.mTypeImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ivFlip = ((ImageView) v);
                            ivFlip.clearAnimation();
                            ivFlip.setAnimation(animation1);
                            ivFlip.startAnimation(animation1);
                            setAnimListners(position,idRes);
                        }
                    });
                    // Marked rows show the selection icon instead of the type icon.
                    if (isMarked(position)) {
                     holder.mTypeImage.setImageResource(R.drawable.activity_select);
                    } else {
                        holder.mTypeImage.setImageResource(typeImageId);
                    }


                    break;

                case Item.TYPE_EMPTY:

                    break;
            }

            return view;
        }

        /**
         * One listener serves both halves. When the first half starts, it sets the icon for the
         * current mark state and starts the second half at once; when the second half starts, the
         * mark is toggled through addMark or removeMark and the list redraws, rebinding the icon
         * to the new state. End and repeat do nothing.
         */
        private void setAnimListners(final int position, final int imgResID){
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (animation == animation1) {
                        if (isMarked(position)) {
                            ivFlip.setImageResource(R.drawable.activity_select);
                        } else {
                            ivFlip.setImageResource(imgResID);
                        }
                        ivFlip.clearAnimation();
                        ivFlip.setAnimation(animation2);
                        ivFlip.startAnimation(animation2);
                    }else{
                        if (isMarked(position)) {
                            removeMark(position);
                        } else {
                            addMark(position);
                        }
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            animation1.setAnimationListener(animationListener);
            animation2.setAnimationListener(animationListener);
        }

        /**
         * Returns the adapter's own list, so changes by the caller affect the rows directly.
         */
        public List<Item> getList() {
            return mItems;
        }

        /**
         * Keeps the caller's list itself, then drops marked ids no longer present, comparing
         * ignoring case. If none survive, the marks are cleared and the options menu invalidated;
         * otherwise the action bar title shows list_selected and the new count. Example: marks a,
         * b and c against a list holding only b leave one id and a title ending in 1.
         */
        public void setList(List<Item> list) {
            mItems= list;
            if(mMarkedItems.size() > 0) {
                ArrayList<String> removedItems = new ArrayList<String>();
                for(String id: mMarkedItems){
                    boolean founded = false;
                    for (Item item : mItems) {
                        if (item.isItemEntry()) {
                            if(((EntryItem)item).mActivity.getActivityId().equalsIgnoreCase(id)){
                                founded = true;
                            }
                        }
                    }
                    if(!founded){
                        removedItems.add(id);
                    }
                }
                if(removedItems.size() > 0){
                    if(removedItems.size() == mMarkedItems.size()){
                        getActivity().invalidateOptionsMenu();

                        MainActivity mainActivity = (MainActivity)getActivity();

                        mMarkedItems.clear();


                    }else {
                        mMarkedItems.removeAll(removedItems);
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.list_selected) + " " + String.valueOf(mMarkedItems.size()));
                    }
                }
            }
        }

        /**
         * Scans from the end, so with duplicate ids the last match wins; -1 when no entry row has
         * the id, compared exactly.
         */
        public int findActivityPosition(String id) {
            int pos = -1;

            for (int i = mItems.size() - 1; i >= 0; i--) {
                Item item = mItems.get(i);

                if (item.isItemEntry() &&
                    (((EntryItem)item).mActivity.getActivityId().equals(id)))
                {
                    pos = i;

                    break;
                }
            }

            return pos;
        }

        /**
         * Removes from the shared list without notifying, so the caller has to call
         * notifyDataSetChanged for the list to redraw.
         */
        public void remove(int position) {
            mItems.remove(position);
        }

        /**
         * Subviews cached per recycled row. Section rows fill only mTitleTextView and empty rows
         * none, so the view type decides which fields can be used.
         */
        private  class ViewHolder {
            TextView mTitleTextView;
            TextView mTimeTextView;
            TextView mMessageTextView;
            ImageView mTypeImage;
            TextView mUnassignedTitle;
            TextView mAssignedTitle;
        }
    }


}
