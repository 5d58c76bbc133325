/*
 * Shows the contact list in a RecyclerView, or an empty-state view with an add-contact button when
 * no contacts are loaded, and routes taps to calls, email or a contact detail screen. onCreateView
 * reads contacts from the application's contacts manager, registers a broadcast receiver that
 * refreshes the adapter, and schedules a delayed update request; onDestroyView unregisters that
 * receiver. When the fragment is opened from a call for consult or transfer inside
 * ContactsActivity, the chosen number is stored in the call state and the host activity is
 * finished instead of dialling. An optional sync banner lets the user dismiss it or start contact
 * sync. Searching swaps in a fresh adapter of results, and clearing the query swaps the full list
 * back.
 */
package com.almenix.mightycall.ui.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.configuration.PolicyManager;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.managers.ContactsManager;
import com.almenix.mightycall.managers.ContactsSyncManager;
import com.almenix.mightycall.managers.PermissionsManager;
import com.almenix.mightycall.managers.PhoneNumberHelper;
import com.almenix.mightycall.managers.state.CallStateManager;
import com.almenix.mightycall.models.models.Contact;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.base.BaseFragment;
import com.almenix.mightycall.ui.contacts.rv.ContactsAdapter;
import com.almenix.mightycall.ui.dialogues.DialogHelper;
import com.almenix.mightycall.util.UIHelper;
import com.almenix.mightycall.util.ext.ContextExtKt;
import com.almenix.mightycall.util.ext.StringExtKt;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Fragment containing the contacts.
 */
public class MCContactsFragment extends BaseFragment implements ContactsAdapter.ContactEventListener, ContactsAdapter.BannerEventListener {

    /**
     * Request code passed to startActivityForResult when opening a contact's detail screen,
     * matched again in onActivityResult.
     */
    private static final int CONTACT_REQUEST_CODE = 123;
    private static final String TAG = "MCContactsFragment";
    /**
     * Screen and category labels attached to the analytics events recorded from this list; the
     * sync limit-dialog events use their own screen label instead.
     */
    private static final String SCREEN = "Contacts_list";
    private static final String CATEGORY = "UI";

    private RecyclerView mContactsRecyclerView;
    private ConstraintLayout noContactsView;
    private View contactsView;
    private ContactsAdapter mClientsAdapter;
    /**
     * Last contact list taken from the contacts manager; the receiver compares fresh data against
     * it to skip redundant refreshes, and performSearch reuses it when the query is cleared.
     */
    private ArrayList<Contact> contacts;
    /**
     * Set from the FROM_CALL_CONSULT and FROM_CALL_TRANSFER arguments in setupContactsView; when
     * either is true inside ContactsActivity, picking a number stores it for the call instead of
     * dialling.
     */
    private boolean isConsult;
    private boolean isTransfer;
    /**
     * Numbers already in the call, taken from the PARTIES argument; returnPhone ignores a pick
     * whose separator-stripped form is in this list. It is null when the arguments exist but lack
     * that key.
     */
    private ArrayList<String> parties;
    private ContactsSyncManager contactsSyncManager;
    private ContactsManager contactsManager;
    /**
     * Whether the adapter shows the sync banner; cleared by hideSyncBanner and by both banner
     * buttons.
     */
    boolean isBannerVisible;

    /**
     * Observer for contacts updates.
     */
    final BroadcastReceiver contactsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a contacts manager there is nothing to compare or refresh.
            if (MightyCallApplication.getInstance().contactsManager == null) {
                return;
            }

            ArrayList<Contact> contacts = MightyCallApplication.getInstance().contactsManager.getContacts();

            // ArrayList equality compares contents, so an unchanged list, or two nulls, ends here
            // without touching the adapter.
            if (Objects.equals(MCContactsFragment.this.contacts, contacts)) {
                return;
            }

            // While a search is active the adapter holds search results, so the full list is not
            // pushed into it; the cached list is not replaced either, so a later broadcast still
            // sees the difference.
            if (mClientsAdapter != null && mClientsAdapter.isSearch) {
                return;
            }

            MCContactsFragment.this.contacts = MightyCallApplication.getInstance().contactsManager.getContacts();

            // needUpdate tells whether the list crossed between empty and non-empty, meaning the
            // root view chosen in onCreateView no longer fits; e.g. an adapter with 0 items
            // receiving 5 contacts gives true, while an adapter with 5 items receiving 6 only gets
            // its data replaced and gives false.
            boolean needUpdate;

            if (mClientsAdapter != null) {
                if (MCContactsFragment.this.contacts == null || MCContactsFragment.this.contacts.size() == 0) {
                    needUpdate = mClientsAdapter.getItemCount() != 0;
                }
                else {
                    needUpdate = mClientsAdapter.getItemCount() == 0;
                    mClientsAdapter.updateData(MCContactsFragment.this.contacts);
                    mClientsAdapter.notifyDataSetChanged();
                }
            }
            else {
                // No adapter means the empty-state view was built in onCreateView, so any contacts
                // now call for the list view.
                needUpdate = MCContactsFragment.this.contacts != null && MCContactsFragment.this.contacts.size() > 0;
            }

            // Calling setup views if required
            if (needUpdate && getActivity() != null) {
                // Calls updateFragments on each ContactsFragment in the activity's fragment
                // manager, because this fragment picks between list and empty-state view only in
                // onCreateView.
                for (Fragment contactsFragment : getActivity().getSupportFragmentManager().getFragments()) {
                    if (contactsFragment instanceof ContactsFragment) {
                        ((ContactsFragment) contactsFragment).updateFragments();
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Managers come from the application instance and are kept for the click, banner and
        // search handlers.
        this.contactsSyncManager = MightyCallApplication.getInstance().syncManager;
        this.contactsManager = MightyCallApplication.getInstance().contactsManager;
        this.contacts = this.contactsManager.getContacts();

        // contactsUpdatedReceiver fires on the LIMIT_KEY action; it is registered on the activity,
        // and onDestroyView unregisters it there.
        IntentFilter filter = new IntentFilter();
        filter.addAction("LIMIT_KEY");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ContextExtKt.registerReceiverCompat (activity, contactsUpdatedReceiver, filter);
        }
        
        // Both candidate root views are inflated without a parent; which one is returned depends
        // on whether contacts are loaded.
        noContactsView = (ConstraintLayout) inflater.inflate(R.layout.fragment_no_contacts, null);
        contactsView = inflater.inflate(R.layout.fragment_contacts, null);

        // Asks the contacts manager to refresh two seconds after the view is created, posted to
        // the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(this::performContactsUpdate, 2000);


        // Missing or empty contacts give the empty-state view; setupContactsView and setupEvents
        // run only for the list view, so mClientsAdapter and mContactsRecyclerView stay null
        // otherwise.
        if (contacts == null || contacts.size() == 0) {
            setupNoContactsView();
            return noContactsView;
        }

        setupContactsView();
        setupEvents();
        return contactsView;
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            // Unregisters from the same activity the receiver was registered on in onCreateView.
            getActivity().unregisterReceiver(contactsUpdatedReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the contact detail screen: its action extra selects between
        // dialling the returned phone and composing an email.
        if (requestCode == CONTACT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("action")) {
                String action = data.getStringExtra("action");
                if (action != null) {
                    switch (action) {
                        case "call_action":
                            String phone = data.getStringExtra("phone");
                            Router.INSTANCE.makeCall(phone);
                            break;
                        case "email_action":
                            sendEmail(data.getStringExtra("email"));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Arguments may carry FROM_CALL_CONSULT, FROM_CALL_TRANSFER and PARTIES, which
     * setupContactsView reads.
     */
    public static MCContactsFragment newInstance (Bundle bundle){
        MCContactsFragment fragment = new MCContactsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onContactClicked(String contactID) {
        AnalyticsManager.getInstance().record("Tap_Card", CATEGORY, SCREEN);
        // Inside ContactsActivity a card tap acts like the call button with all of the contact's
        // numbers, so consult and transfer picks apply; elsewhere it opens the contact detail
        // screen for a result.
        if (getActivity() != null && getActivity().getClass() == ContactsActivity.class) {
            Contact contact = this.contactsManager.getContact(contactID);
            onCallButtonClicked(contact.getPhones());
        }
        else {
           Intent intent = new Intent(getActivity(), Router.INSTANCE.getContactsViewClass());
            intent.putExtra("contact_id", contactID);
            startActivityForResult(intent, CONTACT_REQUEST_CODE);
            // The slide animation applies to the detail activity just started.
            getActivity().overridePendingTransition(R.anim.slide_out_left, R.anim.stay);
        }
    }

    @Override
    public void onCallButtonClicked(ArrayList<String> phones) {
        FragmentActivity activity = getActivity();

        // Stops once the fragment is detached, since the chooser dialog and finish below need a
        // live activity.
        if (activity == null || !this.isAdded()) {
            return;
        }
        UIHelper.hideKeyboard(activity);
        AnalyticsManager.getInstance().record("Call", CATEGORY, SCREEN);
        // Consult or transfer inside ContactsActivity returns a number instead of dialling: a
        // single number is returned directly, several open a chooser, and an empty list does
        // nothing.
        if (activity instanceof ContactsActivity && (isConsult || isTransfer)) {
            if (phones.size() == 1) {
                String phone = phones.get(0);
                returnPhone(activity, phone);
            }
            else if (phones.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item);
                for (int i = 0; i < phones.size(); i++) {
                    // The chooser lists formatted numbers; returnPhone strips them again before
                    // storing.
                    String phoneNumber = PhoneNumberHelper.INSTANCE.formatPhoneNumber(phones.get(i));
                    arrayAdapter.add(phoneNumber);
                }

                builder.setTitle(R.string.choose_phone_number);
                builder.setAdapter(arrayAdapter, (dialogInterface, i) -> returnChosenPhone(arrayAdapter, activity, dialogInterface, i));

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
        else {
            // Normal path: Router places the call with the full number list, and any host other
            // than MainActivity is closed afterwards.
            Router.INSTANCE.makeCall(activity, phones);
            if(!(activity instanceof MainActivity)){
                activity.finish();
            }
        }
    }

    @Override
    public void onEmailButtonClicked(String email) {
        sendEmail(email);
        AnalyticsManager.getInstance().record("Email", CATEGORY, SCREEN);
    }

    private void returnChosenPhone(ArrayAdapter<String> arrayAdapter, Activity context, DialogInterface dialogInterface, int i) {
        // Looks up the formatted number by the tapped row index.
        String strName = arrayAdapter.getItem(i);
        returnPhone(context, strName);
    }

    private void returnPhone(Activity context, String strName) {
        // Rejects an empty pick or a number already in the call; if parties holds the
        // separator-stripped form of the chosen number, nothing is stored and the screen stays
        // open.
        if(!TextUtils.isEmpty(strName) && (parties == null || !parties.contains(StringExtKt.stripSeparators(strName)))) {
            // Consult wins if both flags are set; the stripped number is set on CallStateManager
            // and committed before the activity finishes.
            if (isConsult) {
                CallStateManager.INSTANCE.setConsultNumber(StringExtKt.stripPhoneNumber(strName)).commit();
            } else if (isTransfer) {
                CallStateManager.INSTANCE.setTransferNumber(StringExtKt.stripPhoneNumber(strName)).commit();
            }
            // Finishes only when a number was accepted, so a rejected pick keeps the host open.
            context.finish();
        }
    }

    private void setupContactsView() {
        if (getActivity() != null) {
            // The banner shows unless the user hid it earlier; an existing sync account overrides
            // this and hides it regardless.
            isBannerVisible = !Preferences.isSyncBannerHidden(PreferenceManager.getDefaultSharedPreferences(getActivity()));
        }
        if (MightyCallApplication.getInstance().syncManager.isAccountAvailable()) {
            isBannerVisible = false;
        }
        if (isBannerVisible) {
            AnalyticsManager.getInstance().record("Banner_View", CATEGORY, SCREEN);
        }

        // Empty list when there are no arguments; with arguments it is replaced by PARTIES.
        parties = new ArrayList<>();

        if (getArguments() != null) {
            isConsult = getArguments().getBoolean("FROM_CALL_CONSULT", false);
            isTransfer = getArguments().getBoolean("FROM_CALL_TRANSFER", false);
            parties = getArguments().getStringArrayList("PARTIES");
        }

        mContactsRecyclerView = contactsView.findViewById(R.id.recyclerView);
        // Non-search adapter over the cached contacts, with this fragment listening for card and
        // banner events.
        mClientsAdapter = new ContactsAdapter(getActivity(), contacts, false, isConsult, isTransfer, isBannerVisible);
        mClientsAdapter.setOnContactEventListener(this);
        mClientsAdapter.setOnBannerEventListener(this);
        mContactsRecyclerView.setAdapter(mClientsAdapter);

        mContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setupEvents() {
        mContactsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Shows or hides the floating action button as the list scroll position changes.
        mContactsRecyclerView.setOnScrollChangeListener(this::updateFabVisibility);
    }

    private void setupNoContactsView() {
        noContactsView.findViewById(R.id.mContactsButton).setOnClickListener (this::handleNoContactsClick);
    }

    private void handleNoContactsClick(View view) {
        createContact();
    }

    /**
     * A list that can scroll up but not down is at the bottom, so the button is hidden; otherwise,
     * including a list too short to scroll, it is shown. Hosts other than MainActivity are cast to
     * ContactsActivity, while MainActivity or no activity goes through Router.
     */
    private void updateFabVisibility(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Checking if the recyclerview has scrolled to bottom
        if (!view.canScrollVertically(1) && view.canScrollVertically(-1)) { //  scrolled to bottom
            if (getActivity() != null && getActivity().getClass() != MainActivity.class) {
                ((ContactsActivity) getActivity()).setFabVisibility(false);
            }
            else {
                Router.INSTANCE.setFabVisibility(false);
            }

        } else {
            if (getActivity() != null && getActivity().getClass() != MainActivity.class) {
                ((ContactsActivity) getActivity()).setFabVisibility(true);
            }
            else {
                Router.INSTANCE.setFabVisibility(true);
            }
        }
    }

    private void createContact() {
        AnalyticsManager.getInstance().record("Add_Contact", CATEGORY, SCREEN,  "current_tab", "clients");
        // At the contacts limit a dialog replaces the add screen; Popup_Limit is recorded even
        // when no context is available for the dialog.
        if (contactsManager.isLimitReached()) {
            if (getContext() != null) {
                DialogHelper.INSTANCE.showDialog(getContext(), null, getString(R.string.contacts_limit_reached), getString(R.string.ok), false, null, null);
            }

            AnalyticsManager.getInstance().record("Popup_Limit", CATEGORY, SCREEN);
        } else {
            Intent intent = new Intent(getActivity(), Router.INSTANCE.getContactsAddClass());
            startActivity(intent);
        }
    }

    private void performContactsUpdate() {
        // Runs from the delayed post scheduled in onCreateView.
        contactsManager.performUpdate();
    }

    /**
     * Acts only when the list adapter exists and leaves the saved preference untouched, unlike the
     * banner buttons; data is pushed again only outside search, where the adapter still holds the
     * full list.
     */
    public void hideSyncBanner() {
        if (mClientsAdapter != null) {
            this.isBannerVisible = false;
            mClientsAdapter.setBannerState(false);
            if (!mClientsAdapter.isSearch) {
                mClientsAdapter.updateData(this.contacts);
            }
        }
    }

    @Override
    public void onSkipButtonClicked() {
        // Skip hides the banner for good by saving the preference, then updates the adapter when
        // the list view exists.
        this.isBannerVisible = false;
        if (getActivity() != null) {
            Preferences.setSyncBannerHidden(PreferenceManager.getDefaultSharedPreferences(getActivity()).edit(), true);
        }
        if (mClientsAdapter != null) {
            mClientsAdapter.setBannerState(false);
        }
    }
    
    @Override
    public void onSyncButtonClicked() {
        this.isBannerVisible = false;
        if (getActivity() != null) {
            Preferences.setSyncBannerHidden(PreferenceManager.getDefaultSharedPreferences(getActivity()).edit(), true);
        }
        if (mClientsAdapter != null) {
            mClientsAdapter.setBannerState(false);
        }
        // With contacts permission, creates the sync account and reports by plan: unlimited shows
        // a toast, isLimitExceeded shows one dialog and any other case shows another; if
        // createAccount returns false nothing is shown. Without permission only a request is made,
        // and the banner stays hidden either way.
        if (getActivity() != null && this.isAdded()) {
            if (PermissionsManager.Companion.getPermissionStatus(getActivity(), PermissionsManager.Permissions.CONTACTS)) {
                if (contactsSyncManager.createAccount()) {
                    if (contactsManager.isUnlimited()) {
                        Toast.makeText(getActivity(), getString(R.string.contacts_synchronization_started, PolicyManager.INSTANCE.getAppName()), Toast.LENGTH_SHORT).show();
                    }
                    else if (contactsManager.isLimitExceeded()) {
                        DialogHelper.INSTANCE.showDialog(getActivity(), getString(R.string.contacts_limit_title, PolicyManager.INSTANCE.getAppName()), getString(R.string.contacts_limit_message, PolicyManager.INSTANCE.getAppName()), getString(R.string.contacts_limit_ok), false, null, (dialog, which) -> {
                            AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Excess_Limit_Popup_OK", CATEGORY, "Limit Dialog");
                            dialog.dismiss();
                        });
                        AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Excess_Limit_Popup", CATEGORY, "Limit Dialog");
                    }
                    else {
                        DialogHelper.INSTANCE.showDialog(getActivity(), getString(R.string.contacts_limit_exceeded_title, PolicyManager.INSTANCE.getAppName()), getString(R.string.contacts_limit_exceeded_message, PolicyManager.INSTANCE.getAppName()), getString(R.string.contacts_limit_exceeded_ok), false, null, (dialog, which) -> {
                            AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Limit_Popup_OK", CATEGORY, "Limit Dialog");
                            dialog.dismiss();
                        });
                        AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Limit_Popup", CATEGORY, "Limit Dialog");
                    }
                }
            }
            else {
                PermissionsManager.Companion.requestPermission(
                    getActivity(),
                    PermissionsManager.Permissions.CONTACTS,
                    PermissionsManager.Request.CONTACTS_REQUEST
                );
            }
        }

        // Recorded whichever branch ran and even when the fragment is detached.
        AnalyticsManager.getInstance().record( "Banner_Sync_Now", CATEGORY, SCREEN );
    }

    /**
     * Re-binds this fragment as the adapter's listeners whenever the page becomes visible; nothing
     * happens when it is hidden or the list view was never built.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (mClientsAdapter != null) {
                mClientsAdapter.setOnContactEventListener(this);
                mClientsAdapter.setOnBannerEventListener(this);
            }
        }
    }

    public void moveToFirstListPosition() {
        if (this.mContactsRecyclerView != null) {
            this.mContactsRecyclerView.scrollToPosition(0); // scroll to the top of the list
        }
    }

    /**
     * Search replaces the adapter rather than filtering: a non-empty query builds an adapter of
     * results without the banner, and an empty or null query rebuilds the normal adapter from the
     * cached contacts and banner state. On the empty-state view nothing happens.
     */
    public void performSearch(String searchString) {
        if (this.mContactsRecyclerView != null && this.mClientsAdapter != null) {
            
            if (searchString != null && searchString.length() > 0) {
                ArrayList<Contact> searchResults = contactsManager.searchForContacts(searchString);
                
                // The receiver checks mClientsAdapter.isSearch, so the adapter installed here
                // decides whether broadcasts refresh the list.
                this.mClientsAdapter = new ContactsAdapter(getActivity(), searchResults, true, isConsult, isTransfer, false);
                this.mContactsRecyclerView.setAdapter(mClientsAdapter);
                this.mClientsAdapter.setOnContactEventListener(this);
                this.mClientsAdapter.setOnBannerEventListener(this);
                this.mClientsAdapter.notifyDataSetChanged();
            }
            else  {
                this.mClientsAdapter = new ContactsAdapter(getActivity(), this.contacts, false, isConsult, isTransfer, isBannerVisible);
                
                this.mContactsRecyclerView.setAdapter(mClientsAdapter);
                this.mClientsAdapter.setOnContactEventListener(this);
                this.mClientsAdapter.setOnBannerEventListener(this);
                this.mClientsAdapter.notifyDataSetChanged();
            }
        }
    }
}
