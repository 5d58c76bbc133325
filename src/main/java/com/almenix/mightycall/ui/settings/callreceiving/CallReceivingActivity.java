/*
 * Shows and edits the voice contacts that receive calls and the ring mode (sequential or
 * simultaneous), loading both through MobileAPI and writing changes back. onCreate builds the
 * screen hidden behind a progress bar and starts two independent loads. Whichever load callback
 * arrives second reveals the content, sets isDataReady, may launch a hint and rebuilds the menu.
 * Edits from the edit activity, the adapter and the radio group all go through
 * performServerUpdate, which waits two seconds on a main-looper handler before sending. The fields
 * didEdit, dataSaved and mProgressDialog decide whether a back press closes at once or waits for a
 * server callback to close the screen.
 */
package com.almenix.mightycall.ui.settings.callreceiving;

import com.almenix.mightycall.util.AppLogger;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.events.EventNetworkState;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.models.types.DialingSettings;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.models.types.VoiceContact;
import com.almenix.mightycall.models.types.VoiceContacts;
import com.almenix.mightycall.network.NetworkManager;
import com.almenix.mightycall.network.api.MobileAPI;
import com.almenix.mightycall.network.json.VoiceContactsParser;
import com.almenix.mightycall.notifications.NotificationInternalHelper;
import com.almenix.mightycall.ui.HintActivity;
import com.almenix.mightycall.ui.settings.callreceiving.listeners.CallReceivingListener;
import com.almenix.mightycall.ui.settings.callreceiving.listeners.OnDragStartListener;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's click and data callback and as the drag-start listener, so the adapter
 * calls back into this activity for edits, list changes and drags.
 */
public class CallReceivingActivity extends AppCompatActivity implements OnDragStartListener, CallReceivingListener {

    final String TAG = "CallReceivingActivity";

    /**
     * Created in setupRecycler once contacts have loaded; onDragStarted hands drags from the
     * adapter to it.
     */
    private ItemTouchHelper mItemTouchHelper;

    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Bound to the main looper in onCreate, so the delayed upload runs on the UI thread alongside
     * the other callbacks.
     */
    private Handler syncTimer;
    /**
     * Holds the pending upload so that a newer edit can cancel it before it runs.
     */
    private Runnable syncRunnable;
    private View noNetworkView;

    /**
     * onActivityResult branches on the result code alone, not on these request codes.
     */
    private final int REQUEST_NEW_CONTACT = 1;
    private final int REQUEST_EDIT_CONTACT = 2;

    /**
     * Set true only by setLoadingMode(false); until then the radio listener ignores changes and no
     * hint is shown.
     */
    private Boolean isDataReady = false;
    /**
     * Set by performServerUpdate; onBackPressed closes at once only while this is false.
     */
    private Boolean didEdit = false;
    /**
     * Cleared whenever an upload is scheduled and set by either server callback, success or error.
     */
    private Boolean dataSaved = false;

    private ScrollView scrollView;
    private ProgressBar progressBar;

    private ProgressDialog mProgressDialog;

    private final String CATEGORY = "UI";
    private final String SCREEN = "Settings_Receiving_Calls";

    /**
     * Shared analytics properties; the radio listener overwrites Current_State on each change and
     * reuses the map.
     */
    Map<String, String> props;

    /**
     * Either "sequential" or "simultaneous"; it is sent with every upload alongside the contact
     * list.
     */
    private String ringMode;

    private RecyclerView contactsRecycler;
    private CallReceivingAdapter contactsAdapter;
    private RadioGroup callingOrderRadioGroup;

    /**
     * Null until the contacts load, then held in reversed order; the adapter is given this same
     * list.
     */
    private VoiceContacts voiceContacts;
    private DialingSettings dialingSettings;



    MightyCallApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_receiving);
        // A main-looper handler keeps the debounced upload on the thread that owns the views.
        syncTimer = new Handler(Looper.getMainLooper());

          // The UI must exist before the loads start, because both load callbacks touch the radio
          // group, scroll view and progress bar.
          setupUI();
 
        loadData();
        app = (MightyCallApplication)getApplication();

        props = new HashMap<String, String>();
        props.put("Category", CATEGORY);
        props.put("Screen", SCREEN);

        // Each creation of the screen records one page view.
        AnalyticsManager.getInstance().record("Page_View", CATEGORY, SCREEN);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu items are added until the contacts have loaded, because the variant depends on
        // how many type-1 contacts exist.
        if(voiceContacts != null) {
            Integer contactsCount = 0;
            for(VoiceContact contact : voiceContacts.getVoiceContacts()) {
                if(contact.getAddressType() == 1) {
                    contactsCount ++;
                }
            }
            // With three or more type-1 contacts the full variant is used. For example, two type-1
            // contacts plus one type-5 contact give a count of 2, so the regular menu is shown.
            if(contactsCount >= 3) {
                getMenuInflater().inflate(R.menu.menu_call_receiving_full, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_call_receiving, menu);
            }

        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(VoiceContact contact, int index) {

        // The list index travels with the request and comes back in the result, which lets
        // onActivityResult find the same entry.
        Intent intent = new Intent(this, CallReceivingContactEditActivity.class);

        intent.putExtra("contact_type_key", contact.getAddressType());
        intent.putExtra("contact_interval_key", contact.getTimeout());
        intent.putExtra("contact_phone_key", contact.getPhone());
        intent.putExtra("contact_index_key", index);

        // The flag is set only when this contact is the single remaining type-1 entry, which lets
        // the edit screen treat it as the last one.
        if(contact.getAddressType() == 1) {
            if(voiceContacts.contactsCountByType(1) == 1) {
                intent.putExtra("last_contact_key", true);
            }
        }

        // The whole list goes along as JSON so the edit screen can check the new value against the
        // other contacts.
        intent.putExtra("contacts_key", getJSONStringFromVoiceContacts(voiceContacts));

        startActivityForResult(intent, REQUEST_EDIT_CONTACT);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(data == null) {
            return; //Callback sholdn't have thrown anything, but just in case it still come in here
        }

        // -1 marks a result that carries no index; only the delete branch tests for it.
        int index = data.getIntExtra("contact_index_key", -1);

        // Result codes: RESULT_OK updates an entry in place, 4 deletes it and 5 creates a new
        // type-1 contact.
        if(resultCode == RESULT_OK) { //Contact edited, was not deleted or added, just updated

            VoiceContact updatedContact = voiceContacts.getVoiceContacts().get(index);
            // A result without an interval falls back to 30.
            updatedContact.setTimeout(data.getIntExtra("contact_interval_key", 30));

            // Only type-1 contacts take a phone number back from the editor; other types keep
            // their stored value.
            if(updatedContact.getAddressType() == 1) {
                updatedContact.setPhone(data.getStringExtra("contact_phone_key"));
            }

            voiceContacts.updateContact(index, updatedContact);

            contactsAdapter.updateDataSource(voiceContacts.getVoiceContacts());

        } else if(resultCode == 4) { //Delete contact

            if(index != -1) {
                if (voiceContacts.removeVoiceContact(index)) {

                    contactsAdapter.updateDataSource(voiceContacts.getVoiceContacts());

                } else {
                    Toast.makeText(this, getString(R.string.call_receiving_error_creating_contacts), Toast.LENGTH_SHORT).show();
                }
            } else {
                //An interim fuckup ocurred
                Toast.makeText(this, getString(R.string.call_receiving_error_creating_contacts), Toast.LENGTH_SHORT).show();
            }


        } else if(resultCode == 5) { //Create contact

            Integer contactsCount = 0;
            for(VoiceContact contact : voiceContacts.getVoiceContacts()) {
                if(contact.getAddressType() == 1) {
                    contactsCount ++;
                }
            }

            // This enforces the same limit of three type-1 contacts that the menu and
            // onNewContactPressed use. A fourth is refused with a toast and is not added.
            if(contactsCount < 3) {

                VoiceContact voiceContact = new VoiceContact();
                voiceContact.setAddressType(1);
                voiceContact.setTimeout(data.getIntExtra("contact_interval_key", 30));
                voiceContact.setPhone(data.getStringExtra("contact_phone_key"));
                // New contacts start enabled, and their on/off switch can be changed.
                voiceContact.setOn(true);
                voiceContact.setOnOffEnabled(true);
                voiceContact.setAddressType(1);

                voiceContacts.addVoiceContact(voiceContact);
                contactsAdapter.updateDataSource(voiceContacts.getVoiceContacts());

            } else {
                //An interim fuckup ocurred
                Toast.makeText(this, R.string.call_receiving_too_much_numbers, Toast.LENGTH_LONG).show();
            }

        }

        // Any returned result that has data schedules an upload, even when its branch changed
        // nothing; the two-second debounce merges it with other edits.
        performServerUpdate(voiceContacts, ringMode);

        // Recounting through the menu lets it switch between the full and regular variants after
        // an add or delete.
        invalidateOptionsMenu(); //Must do after saving

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The result of the superclass call is ignored; only the two ids below are handled.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        if (id == android.R.id.home) {
                onBackPressed();
                return true;
        } else if (id == R.id.menu_item_newcontact_save) {
                onNewContactPressed();
                return true;
        } else {
                return false;
        }

    }

    @Override
    public void onBackPressed() {

        // Offline, the screen closes at once without waiting for a pending upload.
        if(!NetworkManager.INSTANCE.isConnected()) {
            dismissProgressDialog();
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            return;
        }

        // When something was edited, the screen stays open behind a non-cancelable dialog. If the
        // upload has not answered yet, its callback sees the dialog and closes the screen. If it
        // has already answered, a two-second delay closes it instead.
        if(!didEdit) {
            //No data changed
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        } else {
            //Data changed, maybe server update is still pending, show progress
            mProgressDialog = showProgressDialog(getString(R.string.progress_text_please_wait));
            // Let server terminate, if it hasn't responded yet, this is when we close the app
            if(dataSaved) {
                Handler handler = new Handler(Looper.getMainLooper());
                // For example, an edit followed at once by Back: dataSaved is still false, the
                // debounced send fires two seconds later, and onServerUpdateSaved finishes the
                // activity.
                handler.postDelayed(this::finishAfterServerUpdate, 2000); //Do not finish the activity immediately, give the response one chance on the way out
            }
        }

    }

    /**
     * This is the common exit path: it drops the dialog, finishes and plays the slide-out
     * animation.
     */
    private void finishAfterServerUpdate() {
        dismissProgressDialog();
        finish();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    private void onNewContactPressed() {

        // Offline, the network error is shown and the editor does not open.
        if(!NetworkManager.INSTANCE.isConnected()) {
            NotificationInternalHelper.INSTANCE.showNetworkError(this, new NetworkError(), null);
            return;
        }

        // Before the contacts load there is nothing to count, so the press is ignored.
        if(voiceContacts == null) {
            return;
        }

        Integer contactsCount = 0;
        for(VoiceContact contact : voiceContacts.getVoiceContacts()) {
            if(contact.getAddressType() == 1) {
                contactsCount ++;
            }
        }
        // At three type-1 contacts the press is ignored and nothing is recorded.
        if(contactsCount >= 3) {
            return;
        }


        Intent intent = new Intent(this, CallReceivingContactEditActivity.class);

        intent.putExtra("new_contact_key", true);
        intent.putExtra("contact_type_key", 1);
        intent.putExtra("contacts_key", getJSONStringFromVoiceContacts(voiceContacts));

        startActivityForResult(intent, REQUEST_NEW_CONTACT);

        // Recorded only when the editor actually opens.
        AnalyticsManager.getInstance().record("Add_Number", CATEGORY, SCREEN);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so network events reach the screen only while
        // it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventNetworkState message) {

        // The banner view is looked up again on every event.
        noNetworkView = findViewById(R.id.viewNoNetwork);

        if (message.isConnected()) {
            noNetworkView.setVisibility(View.GONE);
        } else {

            noNetworkView.setVisibility(View.VISIBLE);

            // While disconnected, tapping the banner shows the network error again.
            noNetworkView.setOnClickListener(this::onEventNoNetworkRetry);

        }

    }

    private void onEventNoNetworkRetry(View v) {
        NotificationInternalHelper.INSTANCE.showNetworkError(this, new NetworkError(), null);
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        // Needs mItemTouchHelper, which exists only after setupRecycler has run.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * A method to save the data to the server with sync interval.
     *
     */
    private void performServerUpdate(VoiceContacts voiceContacts, String ringMode) {

        // Marks the screen as edited and unsaved before the upload is queued, so a back press in
        // the meantime waits.
        didEdit = true;
        dataSaved = false;
        // Cancels any upload still waiting. For example, edits at 0 s and 1 s send a single upload
        // at 3 s, using the arguments captured by the later call.
        syncTimer.removeCallbacks(syncRunnable);
        syncRunnable = () -> sendServerUpdate(voiceContacts, ringMode);

        syncTimer.postDelayed(syncRunnable, 2000);
    }

    private void sendServerUpdate(VoiceContacts voiceContacts, String ringMode) {

        JSONObject voiceContactsJSON = new JSONObject();
        try {
            // If serialization throws, the object created just above is sent in its place.
            voiceContactsJSON = VoiceContactsParser.objectToJSON(voiceContacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the contact upload reports back. Its callbacks set dataSaved and may close the
        // screen.
        MobileAPI.getInstance().putVoiceContactsList(voiceContactsJSON, this::onServerUpdateSaved, this::onServerUpdateError, false);

        // The ring mode is sent with no callbacks, so its outcome has no effect on dataSaved or on
        // closing the screen.
        MobileAPI.getInstance().putDialingSettings(ringMode, null, null, false);

    }


    @Override
    public void updateSourceData(List<VoiceContact> voiceContacts, Boolean uploadServer) {

        // The adapter's list replaces the held one. An upload is scheduled only when the adapter
        // asks for it.
        this.voiceContacts.setVoiceContacts(voiceContacts);

        if(uploadServer) {
            performServerUpdate(this.voiceContacts, ringMode);
        }

    }

    private void loadData() {

        // The two requests finish independently and in either order. Each callback checks whether
        // the other result is already present.
        MobileAPI.getInstance().getVoiceContactsList(this::onVoiceContactsLoaded, null, false);
        MobileAPI.getInstance().getDialingSettings(this::onDialingSettingsLoaded, null, false);

    }

    private void onVoiceContactsLoaded(VoiceContacts loadedVoiceContacts) {

        voiceContacts = loadedVoiceContacts;
        // Reverses the loaded list in place, so the adapter and later uploads both see it in this
        // order.
        Collections.reverse(voiceContacts.getVoiceContacts());
        setupRecycler();
        if(dialingSettings != null) {
            setLoadingMode(false);
        }

    }

    private void onDialingSettingsLoaded(DialingSettings loadedDialingSettings) {

        dialingSettings = loadedDialingSettings;

        // Any value other than "sequential" (ignoring case) is treated as simultaneous.
        if(dialingSettings.getRingMode().equalsIgnoreCase("sequential")) {
            // check() fires the radio listener, but isDataReady is still false here, so loading
            // the settings does not trigger an upload.
            callingOrderRadioGroup.check(R.id.callRecivingSequentiallyRadioBtn);
            ringMode = "sequential";

        } else {
            callingOrderRadioGroup.check(R.id.callRecivingSimultaneouslyRadioBtn);
            ringMode = "simultaneous";

        }

        // Only the callback that finishes second reveals the content.
        if(voiceContacts != null) {
            setLoadingMode(false);
        }
    }

    private void setupUI() {

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(getString(R.string.call_receiving_actionbar_title));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // The elevation comes from a dimension resource; the back arrow is tinted below.
            supportActionBar.setElevation(getResources().getDimension(R.dimen.activity_appbar_elevation));

            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
            if(drawable != null) {
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.milano_red_dark), PorterDuff.Mode.SRC_ATOP);
                supportActionBar.setHomeAsUpIndicator(drawable);
            }
        }

        callingOrderRadioGroup = (RadioGroup) findViewById(R.id.call_receiving_ringmode_radiogroup);
        callingOrderRadioGroup.setOnCheckedChangeListener(callingOrderChangeListener);

        scrollView = (ScrollView) findViewById(R.id.call_receiving_scrollview);
        progressBar = (ProgressBar) findViewById(R.id.call_receiving_progress_bar);

        // The content starts fully transparent until both loads have arrived.
        setLoadingMode(true);
    }

    private void setupRecycler() {

        contactsRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        contactsRecycler.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(this);
        contactsRecycler.setLayoutManager(mLayoutManager);

        // The adapter receives the activity's own list plus this activity as both click and drag
        // listener, so the two share one list.
        contactsAdapter = new CallReceivingAdapter(this, voiceContacts.getVoiceContacts(), this, this);
        contactsRecycler.setAdapter(contactsAdapter);

        // The touch callback works on the adapter, which allows rows to be dragged into a new
        // order.
        ItemTouchHelperCallback touchHelperCallback = new ItemTouchHelperCallback(contactsAdapter);
        mItemTouchHelper = new ItemTouchHelper(touchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(contactsRecycler);

    }

    private void onServerUpdateSaved(String msg) {

        AppLogger.i("OK:", msg, TAG);
        // Tells onBackPressed that the response has arrived, so a later back press uses the
        // delayed close.
        dataSaved = true;


        // A reply of "available" or "DND" (ignoring case) is stored as the user's presence.
        if(msg != null && (msg.equalsIgnoreCase("available") || msg.equalsIgnoreCase("DND"))) {
            User updatedUser = app.getUser();
            updatedUser.setPresence(msg);
            app.storeUser(updatedUser);
        }

        // Close activity if progress visible
        if(mProgressDialog != null) {
            dismissProgressDialog();
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }

    }

    private void onServerUpdateError(VolleyError error) {

        // Set even on error, so a later back press takes the delayed-close path.
        dataSaved = true;

        // Without a response body there is nothing to parse, and the activity stays open unless
        // the progress dialog is showing.
        if(error.networkResponse == null) {
            if(mProgressDialog != null) {
                finishAfterServerUpdate();
            }
            return;
        }

        try {
            JSONObject errorJSON = new JSONObject(new String(error.networkResponse.data));
            if(errorJSON.has("ModelState")) {
                JSONObject modelState = errorJSON.getJSONObject("ModelState");
                if(modelState.has("Common")) {
                    JSONArray commonErrors = modelState.getJSONArray("Common");
                    // Only "too_much_numbers" as the first Common entry shows a toast; other
                    // Common entries show nothing.
                    if(commonErrors.length() > 0 && commonErrors.get(0).equals("too_much_numbers")) {
                        Toast.makeText(this, getString(R.string.call_receiving_too_much_numbers), Toast.LENGTH_LONG).show();
                        AnalyticsManager.getInstance().record("Save_Error", CATEGORY, SCREEN, "Error_Text", getString(R.string.call_receiving_too_much_numbers));
                    }
                } else {
                    Toast.makeText(this, getString(R.string.call_receiving_error_saving), Toast.LENGTH_LONG).show();
                    AnalyticsManager.getInstance().record("Save_Error", CATEGORY, SCREEN, "Error_Text", getString(R.string.call_receiving_error_saving));
                }
            } else {
                Toast.makeText(this, getString(R.string.call_receiving_error_creating_contacts), Toast.LENGTH_LONG).show();
                AnalyticsManager.getInstance().record("Save_Error", CATEGORY, SCREEN, "Error_Text", getString(R.string.call_receiving_error_creating_contacts));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When the error had a body, the screen closes whether or not a dialog was showing,
        // including after a JSON parse failure.
        dismissProgressDialog();
        finish();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);

    }

    private void checkAndPerformHintActivity() {

        // Runs only after both loads have finished.
        if(!isDataReady) {
            return;
        }

        MightyCallApplication application = (MightyCallApplication) getApplication();

        // The hint is shown once; the application records it as shown right after launching it.
        if(application.shallShowCallReceivingHint() && !isFinishing()) {
            Intent callReceivingHintIntent = new Intent(this, HintActivity.class);
            callReceivingHintIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            callReceivingHintIntent.putExtra("HintActivity.CALL_RECEIVING", true);
            callReceivingHintIntent.putExtra("HintActivity.CALL_RECEIVING_POSITION", 0);

            // Points the hint at the first type-5 contact, or at position 0 if none exists. For
            // example, types [1, 5, 1] give position 1.
            for(int i = 0; i < voiceContacts.getVoiceContacts().size(); i++) {
                if(voiceContacts.getVoiceContacts().get(i).getAddressType() == 5) {
                    callReceivingHintIntent.putExtra("HintActivity.CALL_RECEIVING_POSITION", i);
                    break;
                }
            }

            startActivity(callReceivingHintIntent);
            overridePendingTransition(R.anim.translate_from_top_in, R.anim.translate_from_top_out);
            application.setShownCallReceivingHint();
        }

    }

    /**
     * Serializes the list for the editor's intent extras.
     */
    private String getJSONStringFromVoiceContacts(VoiceContacts voiceContacts) {

        String contactsJson = "";

        try {
            contactsJson = VoiceContactsParser.objectToJSON(voiceContacts).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contactsJson;

    }

    /**
     * Cross-fades as the animation runs from 0 to 1. At 0.25 the list is at alpha 0.25 and the
     * progress bar at 0.75.
     */
    private void onLoadingAnimationUpdate(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        scrollView.setAlpha(value);
        progressBar.setAlpha(1.0f - value);
    }

    private void setLoadingMode(Boolean loading) {

        if(loading) {
            scrollView.setAlpha(0.0f);
        } else {
            // Fades the content in over 400 ms.
            ValueAnimator va_data = ValueAnimator.ofFloat(0.0f, 1.0f);
            va_data.setDuration(400);
            va_data.addUpdateListener(this::onLoadingAnimationUpdate);
            va_data.start();

            // Must be set before the hint check, which returns early while this is false, and
            // before the radio listener should react.
            isDataReady = true;

            //WATCH OUT - for when progress task is finished
           checkAndPerformHintActivity();

            // Rebuilds the menu now that the contacts are known, since onCreateOptionsMenu added
            // nothing before.
            invalidateOptionsMenu();
        }

    }

    private ProgressDialog showProgressDialog(String mesasge) {

        // An existing dialog is reused and keeps its original message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(mesasge);
            mProgressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss the wait. A non-null field is what the
            // server callbacks use to decide whether to close.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
        return mProgressDialog;

    }

    private void dismissProgressDialog() {

        try {
            if (mProgressDialog != null) {
                // Nulling the field stops later callbacks from finishing again. If dismiss throws,
                // the exception is ignored and the field stays set.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (IllegalArgumentException ex) {
        }

    }

    private final RadioGroup.OnCheckedChangeListener callingOrderChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

            // Ignores checks made before loading finishes, including the one from
            // onDialingSettingsLoaded.
            if (!isDataReady) {
                return;
            }

            if (checkedId == R.id.callRecivingSimultaneouslyRadioBtn) {
                    // The new mode is passed directly, because the field is updated only after
                    // this call.
                    performServerUpdate(voiceContacts, "simultaneous");
                    ringMode = "simultaneous";

                    props.put("Current_State", "Simultaneously");
                    AnalyticsManager.getInstance().record("Order", props);

            } else if (checkedId == R.id.callRecivingSequentiallyRadioBtn) {
                    performServerUpdate(voiceContacts, "sequential");
                    ringMode = "sequential";

                    props.put("Current_State", "Sequentially");
                    AnalyticsManager.getInstance().record("Order", props);
            }
        }
    };
}
