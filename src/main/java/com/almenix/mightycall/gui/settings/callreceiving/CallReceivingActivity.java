/*
 * Loads the user's call-receiving contacts and dialing ring mode from the server and shows the
 * contacts in a drag-sortable list under a ring-order radio group. Contacts are added, edited or
 * deleted through CallReceivingContactEditActivity, and results come back through
 * onActivityResult. Reordering, edits and ring-mode changes all go through performServerUpdate,
 * which waits two seconds after the last change before sending one PUT for the contacts and one
 * for the ring mode. The didEdit and dataSaved flags and the progress dialog tie back navigation
 * to that pending save, so the screen closes only after the save callback runs. The screen is
 * revealed only after both initial loads have returned, and network broadcasts toggle an offline
 * banner.
 */
package com.almenix.mightycall.gui.settings.callreceiving;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.HintActivity;
import com.almenix.mightycall.gui.settings.callreceiving.listeners.CallReceivingListner;
import com.almenix.mightycall.gui.settings.callreceiving.listeners.OnDragStartListener;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.managers.PermissionsManager;
import com.almenix.mightycall.parsers.json.VoiceContactsParser;
import com.almenix.mightycall.types.DialingSettings;
import com.almenix.mightycall.types.User;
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

public class CallReceivingActivity extends AppCompatActivity implements OnDragStartListener,CallReceivingListner{
    final String TAG = "CallReceivingActivity";
    /**
     * Request codes only tag the launched intents; onActivityResult ignores requestCode and
     * branches on the result code alone.
     */
    private final int REQUEST_NEW_CONTACT = 1;
    private final int REQUEST_EDIT_CONTACT = 2;

    private RadioGroup callingOrderRadioGroup;
    private ItemTouchHelper mItemTouchHelper;
    private RecyclerView.LayoutManager mLayoutManager;

    private VoiceContacts voiceContacts;
    private DialingSettings dialingSettings;

    private ScrollView scrollView;

    private RecyclerView contactsRecycler;
    private CallReceivingAdapter contactsAdapter;
    private ProgressDialog mProgressDialog;

    /**
     * syncRunnable is the pending save and syncTimer the Handler it is posted on; keeping the
     * runnable lets a newer change cancel it before it runs.
     */
    private Runnable syncRunnable;
    private Handler syncTimer;
    private String ringMode;

    private ProgressBar progressBar;

    MightyCallApplication app;

    private final String CATEGORY = "UI";
    private final String SCREEN = "Settings_Receiving_Calls";
    Map<String,String> props;

    /**
     * isDataReady becomes true once both loads have returned; it gates the radio listener and the
     * hint. didEdit marks an unsaved or saving change, dataSaved marks that the last save request
     * has answered, successfully or not.
     */
    private Boolean isDataReady = false;
    private Boolean didEdit = false;
    private Boolean dataSaved = false;
    /**
     * Only set on API 23 and above, so on older devices checkAndPerformHintActivity never gets
     * past its first check.
     */
    private boolean didRequestPermissions = false;

    /**
     * Read by onBackPressed and the add-contact menu item to skip server work while the app
     * reports no connection.
     */
    private boolean isNetworkAvailable;
    private View noNetworkView;
    /**
     * Reacts to the app's own network-lost broadcast by showing the offline banner; tapping the
     * banner only shows a message.
     */
    BroadcastReceiver networkLost = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isNetworkAvailable = false;
            noNetworkView = findViewById(R.id.viewWithoutInternet);
            noNetworkView.setVisibility(View.VISIBLE);
            noNetworkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MightyCallUtils.showCrouton(CallReceivingActivity.this,
                        getString(R.string.no_internet_connection_message));
                }
            });
        }
    };
    /**
     * Hides the banner again and re-enables server actions when the app broadcasts that the
     * network is back.
     */
    BroadcastReceiver networkFound = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isNetworkAvailable = true;
            noNetworkView = findViewById(R.id.viewWithoutInternet);
            noNetworkView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_receiving);

        registerReceiver(networkLost,
            new IntentFilter("com.almenix.mightycall.intent.action.INTENT_EVENT_NETWORK_LOST"));
        registerReceiver(networkFound,
            new IntentFilter("com.almenix.mightycall.intent.action.INTENT_EVENT_NETWORK_FOUND"));
        // The screen starts out assuming it is online until a lost broadcast says otherwise.
        isNetworkAvailable = true;

        syncTimer = new Handler();

        if (getSupportActionBar() != null) getSupportActionBar().setElevation(2.0f);

        // setupUI must run before loadData, because the load callbacks use the radio group and the
        // scroll view it looks up.
        setupUI();
        loadData();

        app = (MightyCallApplication)getApplication();

        // Shared analytics properties; the radio listener adds Current_State to this same map
        // before each Order event.
        props = new HashMap<>();
        props.put("Category",CATEGORY);
        props.put("Screen",SCREEN);

        MixpanelManager.getInstance().record("Page_View",CATEGORY,SCREEN);
    }

    @Override
    public void onBackPressed() {
        // Offline, the screen closes without waiting for any pending save.
        if (!isNetworkAvailable) {
            dismissProgressDialog();
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);
            return;
        }

        if (!didEdit){
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        } else {
            mProgressDialog = showProgressDialog(getString(R.string.profile_saving));
            // If dataSaved is still false, nothing is scheduled here; the open dialog is what
            // tells the save callbacks to close the screen.
            if (dataSaved){
                handler = new Handler();
                //show status saved (2 sec.)
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        finish();
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                    }
                }, 2000);
            }
        }
    }
    private Handler handler;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated until voiceContacts has loaded; later invalidateOptionsMenu calls
        // rebuild it. With three or more contacts of address type 1, the disabled variant is used
        // instead of the add menu.
        int countEmail = 0;

        if (voiceContacts != null){
            for (VoiceContact voiceContact : voiceContacts.getVoiceContacts()) {
                if (voiceContact.getAddressType() == 1) {
                    countEmail++;
                }
            }
            if (countEmail >= 3){
                getMenuInflater().inflate(R.menu.call_receiving_menu_disabled, menu);
            }
            else
            {
                getMenuInflater().inflate(R.menu.call_receiving_menu,menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; each case returns its own value.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            // Repeats the menu's three-contact limit, so a stale enabled menu still cannot open
            // the editor for a fourth type-1 contact.
            case R.id.call_receiving_new_contact:
                if (!isNetworkAvailable) {
                    MightyCallUtils.showCrouton(CallReceivingActivity.this, getString(R.string.no_internet_connection_message));
                    return false;
                }
                if (voiceContacts == null) { return false; }

                int countEmail = 0;
                for (VoiceContact voiceContact : voiceContacts.getVoiceContacts()) {
                    if (voiceContact.getAddressType() == 1) {
                        countEmail++;
                    }
                }
                if (countEmail >= 3){
                    return false;
                }

                // The editor opens in create mode for address type 1 and receives the whole list
                // as JSON.
                Intent intent = new Intent(this,CallReceivingContactEditActivity.class);
                intent.putExtra("new_contact_key",true);
                intent.putExtra("contact_type_key",1);
                intent.putExtra("contacts_key",
                    getJSONStringFromVoiceContacts(voiceContacts));
                startActivityForResult(intent,REQUEST_NEW_CONTACT);

                MixpanelManager.getInstance().record("Add_Number",CATEGORY,SCREEN);
                return true;
            default:
                return false;
        }
    }

    /**
     * Serializes the list with VoiceContactsParser for passing to the editor; on a JSONException
     * it returns an empty string rather than failing.
     */
    private String getJSONStringFromVoiceContacts(VoiceContacts voiceContacts) {
        String jsonString;

        try {
            JSONObject jsonObject = VoiceContactsParser.objectToJSON(voiceContacts);
            jsonString = jsonObject.toString();
        } catch (JSONException jsonEx) {
            jsonString = "";
            jsonEx.printStackTrace();
        }

        return jsonString;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled editor usually returns no intent, and then nothing changes and no save is
        // scheduled.
        if (data == null){ return; }

        // -1 is the fallback when the editor sends no index; only the delete branch checks for it.
        int index = data.getIntExtra("contact_index_key",-1);

        // result codes: RESULT_OK = contact updated, 5 = contact created, 4 = contact deleted
        switch (resultCode){
            case RESULT_OK:
                // Only the timeout, defaulting to 30, is updated for every type; the phone is
                // taken from the editor only for type-1 contacts.
                VoiceContact voiceContact = voiceContacts.getVoiceContacts().get(index);

                voiceContact.setTimeout(
                    data.getIntExtra("contact_interval_key", 30));

                if (voiceContact.getAddressType() == 1) {
                    voiceContact.setPhone(
                        data.getStringExtra("contact_phone_key"));
                }

                voiceContacts.updateContact(index,voiceContact);
                contactsAdapter.updateDataSource(voiceContacts.getVoiceContacts());
                break;

            // The three-contact limit is checked again here, because the list may have changed
            // while the editor was open.
            case 5:
                int countEmail = 0;
                for (VoiceContact voice : voiceContacts.getVoiceContacts()) {
                    if (voice.getAddressType() == 1) {
                        countEmail++;
                    }
                }
                if (countEmail < 3) {
                    VoiceContact newVoiceContact = new VoiceContact();

                    newVoiceContact.setAddressType(1);

                    newVoiceContact.setTimeout(data.getIntExtra("contact_interval_key", 30));
                    newVoiceContact.setPhone(data.getStringExtra("contact_phone_key"));
                    newVoiceContact.setOn(true);
                    newVoiceContact.setOnOffEnabled(true);
                    newVoiceContact.setAddressType(1);
                    voiceContacts.addVoiceContact(newVoiceContact);

                    contactsAdapter.updateDataSource(voiceContacts.getVoiceContacts());
                } else {
                    // Passing 1 as the duration is the value of Toast.LENGTH_LONG.
                    Toast.makeText(this,R.string.call_receiving_too_much_numbers, 1).show();
                }
                break;

            // Delete succeeds only with a real index and when removeVoiceContact returns true;
            // otherwise an error toast is shown and the save is still scheduled.
            case 4:
                if (index != -1 && voiceContacts.removeVoiceContact(index)) {
                    contactsAdapter.updateDataSource(voiceContacts.getVoiceContacts());
                } else {
                    Toast.makeText(this,getString(R.string.unexpected_error),Toast.LENGTH_SHORT).show();
                }
                break;
        }

        performServerUpdate(voiceContacts,ringMode);
        // Rebuilds the menu so the add item switches between enabled and disabled after the type-1
        // count changes.
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume(){
        super.onResume();
        requestPermissions();
    }

    /**
     * Called on every resume. When all permissions are granted, or a rationale should be shown, it
     * goes on to the hint check; otherwise it only starts the system request, and the hint waits
     * for a later resume or the data-ready path.
     */
    public void requestPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            didRequestPermissions = true;
            if (PermissionsManager.Companion.getPermissionStatus(this, PermissionsManager.Permissions.ALL)) {
                didRequestPermissions = true;
                checkAndPerformHintActivity();
            } else if (PermissionsManager.Companion.shouldShowRequestPermissionRationale(this, PermissionsManager.Permissions.ALL)) {
                didRequestPermissions = true;
                checkAndPerformHintActivity();
            } else {
                PermissionsManager.Companion.requestPermission(this, PermissionsManager.Permissions.ALL, PermissionsManager.Request.START_REQUEST);
            }
        }
    }

    /**
     * Hides the content with setLoadingMode(true) until loadData's callbacks reveal it.
     */
    private void setupUI(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MightyCallUtils.setupActionBar(this,actionBar,getString(R.string.call_receiving_settings_title));
        }

        callingOrderRadioGroup = findViewById(R.id.radioGroup_calling_order);
        callingOrderRadioGroup.setOnCheckedChangeListener(callingOrderChangeListener);

        scrollView = findViewById(R.id.scrollView);

        progressBar = findViewById(R.id.progressBar);

        setLoadingMode(true);
    }

    /**
     * Called from both requestPermissions and setLoadingMode(false), so whichever runs last passes
     * both flags. The app-level flag is set after launch, so the hint appears once.
     */
    private void checkAndPerformHintActivity(){
        if (didRequestPermissions && isDataReady) {
            MightyCallApplication app = (MightyCallApplication)getApplication();

            if (app.shallShowCallReceivingHint()) {
                Intent callReceiving = new Intent(this, HintActivity.class);
                callReceiving.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                callReceiving.putExtra("HintActivity.CALL_RECEIVING",true);

                //find index of the first contact with address type 5
                callReceiving.putExtra("HintActivity.CALL_RECEIVING_POSITION",0);
                for (int i = 0; i < voiceContacts.getVoiceContacts().size(); i++) {
                    if (voiceContacts.getVoiceContacts().get(i).getAddressType() == 5){
                        callReceiving.putExtra("HintActivity.CALL_RECEIVING_POSITION",i);
                        break;
                    }
                }
                startActivity(callReceiving);
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

                app.setShownCallReceivingHint();
            }
        }
    }

    /**
     * Must run only after voiceContacts is set; the adapter reports drags through onDragStarted
     * and reorders or edits through updateSourceData, because this activity is passed in as both
     * listeners.
     */
    private void setupRecycler(){
        contactsRecycler = findViewById(R.id.contacts_recyclerView);

        contactsRecycler.setHasFixedSize(false);

        mLayoutManager = new LinearLayoutManager(this);
        contactsRecycler.setLayoutManager(mLayoutManager);

        contactsAdapter = new CallReceivingAdapter(this,voiceContacts.getVoiceContacts(), this,this);
        contactsRecycler.setAdapter(contactsAdapter);

        // ItemTouchHelperCallback drives drag-and-drop on the adapter, and the helper's startDrag
        // is triggered from onDragStarted.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(contactsAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(contactsRecycler);
    }

    /**
     * true makes the content invisible. false fades the scroll view in and the progress bar out
     * over 400 ms, marks the data ready, tries the hint and rebuilds the menu.
     */
    private void setLoadingMode(Boolean isLoading){
        if (isLoading){
            scrollView.setAlpha(0);
        } else {
            ValueAnimator fadeAnim = ValueAnimator.ofFloat(0, 1);
            fadeAnim.setDuration(400);
            fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    scrollView.setAlpha(value);
                    // Alpha values are complementary; at value 0.25 the list is at 0.25 and the
                    // spinner at 0.75.
                    progressBar.setAlpha(1 - value);
                }
            });
            fadeAnim.start();

            isDataReady = true;

            checkAndPerformHintActivity();
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onItemClick(VoiceContact voiceContact, int index) {
        Intent intent = new Intent(this,CallReceivingContactEditActivity.class);
        intent.putExtra("contact_type_key",voiceContact.getAddressType());
        intent.putExtra("contact_interval_key",voiceContact.getTimeout());
        intent.putExtra("contact_phone_key",voiceContact.getPhone());
        intent.putExtra("contact_index_key",index);

        // last_contact_key is set only when this is the only contact of address type 1.
        if (voiceContact.getAddressType() == 1) {
            if (voiceContacts.contactsCountByType(1) == 1) {
                intent.putExtra("last_contact_key",true);
            }
        }

        intent.putExtra("contacts_key",
            getJSONStringFromVoiceContacts(voiceContacts));

        startActivityForResult(intent,REQUEST_EDIT_CONTACT);
    }

    @Override
    public void updateSourceData(List<VoiceContact> data, Boolean isEdited) {
        voiceContacts.setVoiceContacts(data);

        if (isEdited){ performServerUpdate(voiceContacts,ringMode); }
    }


    private void loadData(){
        // Both requests run in parallel, and each callback reveals the screen only if the other
        // result is already stored, so the reveal happens once, after the second response.
        MightyCallHttpApiV2.getInstance().getVoiceContactsList(new Response.Listener<VoiceContacts>() {
            @Override
            public void onResponse(VoiceContacts response) {
                voiceContacts = response;
                // The server's order is reversed in place before it is shown.
                Collections.reverse(voiceContacts.getVoiceContacts());

                setupRecycler();
                if (dialingSettings != null){
                    setLoadingMode(false);
                }
            }
        },null,false);
        MightyCallHttpApiV2.getInstance().getDialingSettings(new Response.Listener<DialingSettings>() {
            @Override
            public void onResponse(DialingSettings response) {
                dialingSettings = response;
                // Any ring mode other than sequential, ignoring case, is treated as simultaneous.
                // The radio check fires the listener, but isDataReady is still false, so no save
                // is triggered.
                if (dialingSettings.getRingMode().equalsIgnoreCase("sequential")){
                    callingOrderRadioGroup.check(R.id.radioButton_sequentially);
                    ringMode = "sequential";
                } else {
                    callingOrderRadioGroup.check(R.id.radioButton_simultaneously);
                    ringMode = "simultaneous";
                }
                if (voiceContacts != null) { setLoadingMode(false); }
            }
        },null,false);
    }

    /**
     * Debounced save: each call cancels the pending runnable and posts a new one 2 s later. Two
     * changes 1 s apart send a single save 2 s after the second, carrying the arguments of that
     * last call.
     */
    private void performServerUpdate(final VoiceContacts voiceContacts, final String ringMode){
        didEdit = true;
        dataSaved = false;

        syncTimer.removeCallbacks(syncRunnable);
        syncRunnable = new Runnable() {
            @Override
            public void run() {
                JSONObject requestParams = new JSONObject();
                try {
                    // If serialization fails, the request is sent with an empty JSON object.
                    requestParams = VoiceContactsParser.objectToJSON(voiceContacts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MightyCallHttpApiV2.getInstance().putVoiceContactsList(
                    requestParams,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG,"OK:" + response);
                            dataSaved = true;

                            // A response of available or DND is stored as the user's presence.
                            if (response != null && (response.equalsIgnoreCase("available") ||
                                response.equalsIgnoreCase("DND"))) {
                                User user_2 = app.getUser_2();
                                user_2.setPresence(response);
                                app.storeUser(user_2);
                            }

                            // A non-null dialog means back was pressed while saving, so the screen
                            // closes now.
                            if (mProgressDialog != null){
                                dismissProgressDialog();
                                finish();
                                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // dataSaved is set even on failure, so a later back press only waits
                            // its 2 s and closes.
                            dataSaved = true;
                            // With no response body there is nothing to parse; it returns here,
                            // closing the screen only when back was already pressed.
                            if (error.networkResponse == null) {
                                if (mProgressDialog != null) {
                                    dismissProgressDialog();
                                    finish();
                                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                                }
                                return;
                            }

                            JSONObject json;
                            JSONArray jArray;
                            try {
                                // Server validation errors are read from ModelState.Common; only
                                // too_much_numbers as the first entry gets its own message, and a
                                // ModelState without Common shows the generic save error.
                                json = new JSONObject(new String(error.networkResponse.data));

                                if (json.has("ModelState")) {
                                    json = json.getJSONObject("ModelState");
                                    if (json.has("Common")) {
                                        jArray = json.getJSONArray("Common");
                                        if (jArray.length() > 0 && jArray.get(0).equals("too_much_numbers")) {
                                            Toast.makeText(CallReceivingActivity.this, getString(R.string.call_receiving_too_much_numbers),Toast.LENGTH_LONG).show();
                                            MixpanelManager.getInstance().record("Save_Error",CATEGORY,SCREEN, "Error_Text", getString(R.string.call_receiving_too_much_numbers));
                                        }
                                    } else {
                                        Toast.makeText(CallReceivingActivity.this, getString(R.string.call_receiving_save_error),Toast.LENGTH_LONG).show();
                                        MixpanelManager.getInstance().record("Save_Error",CATEGORY,SCREEN, "Error_Text", getString(R.string.call_receiving_save_error));
                                    }
                                } else {
                                    Toast.makeText(CallReceivingActivity.this, getString(R.string.unexpected_error),Toast.LENGTH_LONG).show();
                                    MixpanelManager.getInstance().record("Save_Error",CATEGORY,SCREEN, "Error_Text", getString(R.string.unexpected_error));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // When the server sent a body, the screen closes whether or not back
                            // was pressed, including when the body is not valid JSON.
                            dismissProgressDialog();
                            finish();
                            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                        }
                    },false
                );

                // The ring mode is saved together with every contact save, without listeners.
                MightyCallHttpApiV2.getInstance().putDialingSettings(ringMode,null,null,false);

            }
        };
        syncTimer.postDelayed(syncRunnable,2000);
    }

    /**
     * Ignored until the data is ready. The new mode is passed to performServerUpdate directly
     * because the field is assigned only afterwards.
     */
    private RadioGroup.OnCheckedChangeListener callingOrderChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (!isDataReady) return;

            switch (i) {
                case R.id.radioButton_simultaneously:
                    performServerUpdate(voiceContacts, "simultaneous");
                    ringMode = "simultaneous";
                    props.put("Current_State","Simultaneously");
                    MixpanelManager.getInstance().record("Order",props);
                    break;

                case R.id.radioButton_sequentially:
                    performServerUpdate(voiceContacts, "sequential");
                    ringMode = "sequential";
                    props.put("Current_State","Sequentially");
                    MixpanelManager.getInstance().record("Order",props);
                    break;
            }
        }

    };


    /**
     * An existing dialog is reused and shown again; its message is set only when it is first
     * created.
     */
    private ProgressDialog showProgressDialog(String message){
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();

        return mProgressDialog;
    }

    /**
     * Clears the field so the save callbacks can tell whether back is waiting; an
     * IllegalArgumentException from dismissing a dialog whose window is gone is ignored.
     */
    private void dismissProgressDialog(){
        try {
            if (mProgressDialog != null){
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }catch (IllegalArgumentException ignored){}
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkFound);
        unregisterReceiver(networkLost);
        super.onDestroy();
    }
}
