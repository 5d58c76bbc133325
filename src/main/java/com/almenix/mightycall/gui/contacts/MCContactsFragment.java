/*
 * Shows the app's contacts in a RecyclerView through a ContactsAdapter, or a placeholder with an
 * add button when the manager holds no contacts at view creation. The list comes from the
 * application's contactsManager. A broadcast receiver reloads it; the receiver is registered in
 * onCreateView and unregistered in onDestroyView, and the manager is asked to refresh two seconds
 * after the view is built. The fragment listens to the adapter's row and banner events and turns
 * them into calls, emails, contact screens, sync-account setup and analytics records.
 * performSearch swaps in a separate search adapter, and while that adapter is in place incoming
 * list updates are ignored.
 */
package com.almenix.mightycall.gui.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.BaseFragment;
import com.almenix.mightycall.gui.MainActivity;
import com.almenix.mightycall.managers.ContactsSyncManager;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.managers.PermissionsManager;
import com.almenix.mightycall.models.Contact;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.ArrayList;

public class MCContactsFragment extends BaseFragment implements ContactsAdapter.ContactEventListener, ContactsAdapter.BannerEventListener {
    private static final String TAG = "MCContactsFragment";
    private boolean isConsult;
    private boolean isTransfer;
    private ArrayList<String> parties;

    private RecyclerView mContactsRecyclerView;
    private ContactsAdapter mClientsAdapter;
    private ConstraintLayout noContactsView;
    private View contactsView;
    /**
     * Whether the sync banner row should be shown. It is set from preferences in setupContactsView
     * and cleared by hideSyncBanner and both banner buttons. performSearch reuses it when it
     * rebuilds the full list.
     */
    boolean isBannerVisible;

    /**
     * The full, unfiltered list last read from contactsManager, which may be null or empty. Search
     * results are held in a local list instead, so clearing the search restores this one.
     */
    private ArrayList<Contact> contacts;

    private ContactsSyncManager contactsSyncManager;

    private MightyCallApplication application;

    /**
     * Request code used when opening ContactActivity; onActivityResult acts only on results that
     * carry it.
     */
    private static final int CONTACT_REQUEST_CODE = 123;
    /**
     * Category and screen names attached to every analytics event recorded on this screen.
     */
    private static final String CATEGORY = "UI";
    private static final String SCREEN = "Contacts_list";

    public static MCContactsFragment newInstance(Bundle args) {
        MCContactsFragment fragment = new MCContactsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration in onCreateView. That registration happens before the empty-list
        // early return, so it is in place whichever layout was returned.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(contactsUpdatedReceiver);
        }
        super.onDestroyView();
    }

    BroadcastReceiver contactsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's content is ignored and the list is re-read from the manager.
            // ArrayList.equals compares the lists element by element, so an unchanged list, or
            // null against null, stops here.
            ArrayList<Contact> updatedContacts = application.contactsManager.getContacts();
            if (contacts == null ? updatedContacts == null : contacts.equals(updatedContacts)) {
                // No changes, do nothing
                return;
            } else {
                // shouldUpdate marks a switch between an empty and a non-empty list, which the
                // view picked once in onCreateView cannot follow alone. Examples: an adapter
                // showing 0 rows gets 3 contacts; an adapter with 5 rows gets an empty list (the
                // adapter is then left as is); or there is no adapter (placeholder shown) and 2
                // contacts arrive. Each of these sets the flag.
                boolean shouldUpdate = false;
                if (mClientsAdapter != null) {
                    if (mClientsAdapter.isSearch) {
                        // Don't update if in search
                        return;
                    }
                }
                // Update contacts with new received from manager
                contacts = application.contactsManager.getContacts();
                if (mClientsAdapter != null) {
                    // update adapter
                    if (contacts != null && contacts.size() != 0) {
                        if (mClientsAdapter.getItemCount() == 0) {
                            shouldUpdate = true;
                        }
                        mClientsAdapter.updateData(contacts);
                        mClientsAdapter.notifyDataSetChanged();
                    } else if (mClientsAdapter.getItemCount() != 0) {
                        shouldUpdate = true;
                    }
                } else if (contacts != null && contacts.size() > 0) {
                    shouldUpdate = true;
                }
                boolean updateFragments = shouldUpdate;
                if (updateFragments && getActivity() != null) {
                    // The parent CONTACTS fragment is looked up through Router and asked to
                    // updateFragments; if Router returns none, the change goes no further.
                    ContactsFragment contactsFragment = (ContactsFragment) Router.Companion.getInstance().getFragment(Router.MCFragments.CONTACTS);
                    if (contactsFragment != null) {
                        contactsFragment.updateFragments();
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        application = MightyCallApplication.getInstance();
        contactsSyncManager = application.syncManager;
        // This snapshot decides, once, whether the list or the placeholder view is returned below.
        contacts = application.contactsManager.getContacts();

        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with action LIMIT_KEY reach contactsUpdatedReceiver.
        intentFilter.addAction("LIMIT_KEY");

        if (getActivity() != null) {
            getActivity().registerReceiver(contactsUpdatedReceiver, intentFilter);
        }


        // Both layouts are inflated on every call without a parent; the list check below decides
        // which one becomes the fragment's view.
        noContactsView = (ConstraintLayout) inflater.inflate(R.layout.contacts_clients_nocontacts, null);
        contactsView = inflater.inflate(R.layout.contacts_clients_fragment, null);

        // The no-argument Handler posts to the current thread's looper, so the refresh request
        // runs on the UI thread two seconds after the view is built.
        new Handler().postDelayed(() -> {
            application.contactsManager.performUpdate();
        }, 2000);


        // With no contacts, only the add button is wired. setupEvents is skipped, so the
        // placeholder gets no scroll handling and mContactsRecyclerView stays null.
        if (contacts == null || contacts.size() == 0) {
            setupNoContactsView();
            return noContactsView;
        }

        setupContactsView();

        setupEvents();

        return contactsView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Re-attaches this fragment as both adapter listeners each time it becomes visible. Before
        // the list view has been set up, or on a hide, nothing changes.
        if (isVisibleToUser) {
            if (mClientsAdapter != null){
                mClientsAdapter.setOnContactEventListener(this);
                mClientsAdapter.setOnBannerEventListener(this);
            }
        }
    }

    private void setupNoContactsView() {
        Button addContact = (Button) noContactsView.findViewById(R.id.addContact);
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createContact();
            }
        });
    }

    private void setupContactsView() {
        // The banner shows only when the user has not hidden it in preferences and the sync
        // manager has no account yet. Its display is recorded once per setup.
        isBannerVisible = !Preferences.isSyncBannerHidden(PreferenceManager.getDefaultSharedPreferences(getActivity()));
        if (application.syncManager.isAccountAvailable()) {
            isBannerVisible = false;
        }
        if (isBannerVisible) {
            MixpanelManager.getInstance().record("Banner_View", CATEGORY, SCREEN);
        }

        parties = new ArrayList<>();
        if (getArguments() != null) {
            isConsult = getArguments().getBoolean("FROM_CALL_CONSULT", false);
            isTransfer = getArguments().getBoolean("FROM_CALL_TRANSFER", false);
            // Bundle.getStringArrayList returns null when PARTIES is absent, and that null
            // replaces the empty list set above.
            parties = getArguments().getStringArrayList("PARTIES");
        }

        mContactsRecyclerView = (RecyclerView) contactsView.findViewById(R.id.contacts_recyclerView);

        // The full-list adapter, built with search off and with the mode flags and banner state
        // read above.
        mClientsAdapter = new ContactsAdapter(getActivity(), contacts, false, isConsult, isTransfer, isBannerVisible);
        mClientsAdapter.setOnContactEventListener(this);
        mClientsAdapter.setOnBannerEventListener(this);
        mContactsRecyclerView.setAdapter(mClientsAdapter);
        mContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setupEvents() {

        // In MainActivity, scrolling down hides the menu through Router and scrolling up shows it.
        // A zero dy changes nothing, and other hosts are left alone.
        mContactsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getActivity() != null) {
                    if (dy > 0) {
                        // Scroll Down
                        if (getActivity().getClass() == MainActivity.class)
                            Router.Companion.getInstance().setMenuVisibility(false);
                    } else if (dy < 0) {
                        // Scroll Up
                        if (getActivity().getClass() == MainActivity.class)
                            Router.Companion.getInstance().setMenuVisibility(true);
                    }
                }
            }
        });

        // View.setOnScrollChangeListener needs API 23, so on older devices scrolling never toggles
        // the FAB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            mContactsRecyclerView.setOnScrollChangeListener((view, i, i1, i2, i3) -> {
                // This holds only at the very bottom of a list that can scroll at all. A list too
                // short to scroll fails canScrollVertically(-1), so the FAB stays shown.
                if (!view.canScrollVertically(1)
                        && view.canScrollVertically(-1)) {
                    // Any host other than MainActivity is cast to ContactsActivity. With
                    // MainActivity, or with no activity attached, the FAB is toggled through
                    // Router instead.
                    if (getActivity() != null && getActivity().getClass() != MainActivity.class) {
                        // Hide the FAB when the list is scrolled to the bottom
                        ((ContactsActivity) getActivity()).setFabVisibility(false);
                    } else {
                        Router.Companion.getInstance().setFabVisibility(false);
                    }
                } else {
                    // Show the FAB anywhere else in the list
                    if (getActivity() != null && getActivity().getClass() != MainActivity.class) {
                        ((ContactsActivity) getActivity()).setFabVisibility(true);
                    } else {
                        Router.Companion.getInstance().setFabVisibility(true);
                    }
                }
            });
        }
    }

    /**
     * Hides the banner at another component's request. The full list is pushed again only outside
     * search, since the search adapter was built without a banner. The preference is not written,
     * so a new view shows the banner again if it is still due.
     */
    public void hideSyncBanner() {
        if (mClientsAdapter != null) {
            isBannerVisible = false;
            mClientsAdapter.setBannerState(false);
            if (!mClientsAdapter.isSearch) {
                mClientsAdapter.updateData(contacts);
            }
        }
    }

    /**
     * Replaces the adapter rather than filtering it. A non-empty key builds a search adapter from
     * searchForContacts with no banner. A null or empty key rebuilds the full-list adapter from
     * the stored list and the current banner state. Before setupContactsView has run (for example,
     * with the placeholder view) the call does nothing. Listeners are set on each new adapter
     * because a fresh adapter has none.
     */
    public void performSearch(String key) {
        if (mContactsRecyclerView != null && mClientsAdapter != null) {
            if (key != null && key.length() > 0) {
                // This local list shadows the field, so search results never overwrite the full
                // list.
                ArrayList<Contact> contacts = application.contactsManager.searchForContacts(key);
                mClientsAdapter = new ContactsAdapter(getActivity(), contacts, true, isConsult, isTransfer, false);
                mContactsRecyclerView.setAdapter(mClientsAdapter);
                mClientsAdapter.setOnContactEventListener(this);
                mClientsAdapter.setOnBannerEventListener(this);
                mClientsAdapter.notifyDataSetChanged();
            } else {
                mClientsAdapter = new ContactsAdapter(getActivity(), contacts, false, isConsult, isTransfer, isBannerVisible);
                mContactsRecyclerView.setAdapter(mClientsAdapter);
                mClientsAdapter.setOnContactEventListener(this);
                mClientsAdapter.setOnBannerEventListener(this);
                mClientsAdapter.notifyDataSetChanged();
            }
        }
    }

    private void createContact() {
        MixpanelManager.getInstance().record("Add_Contact", CATEGORY, SCREEN, "current_tab", "clients");
        // At the contact limit, a dialog and a Popup_Limit event replace opening the editor.
        if (application.contactsManager.isLimitReached()) {
            MightyCallUtils.showDialog(getContext(), null, getString(R.string.limits_error),
                    getString(R.string.block_got_it), null, null, false);
            MixpanelManager.getInstance().record("Popup_Limit", CATEGORY, SCREEN);
        } else {
            Intent intent = new Intent(getActivity(), ContactEditActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCallButtonClicked(ArrayList<String> phones) {
        MightyCallUtils.hideKeyboard(getActivity());
        Router.Companion.getInstance().makeCall(getContext(), phones);
        MixpanelManager.getInstance().record("Call", CATEGORY, SCREEN);
    }

    @Override
    public void onEmailButtonClicked(String email) {
        if (getActivity() != null)
            MightyCallUtils.sendEmail(getActivity(), email);
        MixpanelManager.getInstance().record("Email", CATEGORY, SCREEN);
    }

    @Override
    public void onContactClicked(String id) {
        MixpanelManager.getInstance().record("Tap_Card", CATEGORY, SCREEN);
        // Inside ContactsActivity, a tap calls the contact's phones directly. Elsewhere it opens
        // ContactActivity for a result, which onActivityResult handles.
        if (getActivity() != null && getActivity().getClass() == ContactsActivity.class) {
            Contact contact = application.contactsManager.getContact(id);
            ArrayList<String> phones = contact.getPhones();
            onCallButtonClicked(phones);
        } else {
            Intent contact = new Intent(getActivity(), ContactActivity.class);
            contact.putExtra("contact_id", id);
            startActivityForResult(contact, CONTACT_REQUEST_CODE);
            getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results for CONTACT_REQUEST_CODE that carry an action extra are handled.
        // call_action dials the phone extra, email_action opens mail, and any other action is
        // ignored.
        if (requestCode == CONTACT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            if (data.hasExtra("action")) {
                String action = data.getStringExtra("action");

                switch (action) {
                    case "call_action":
                        String phone = data.getStringExtra("phone");
                        Router.Companion.getInstance().makeCall(phone);
                        break;

                    case "email_action":
                        String email = data.getStringExtra("phone");
                        if (getActivity() != null) {
                            MightyCallUtils.sendEmail(getActivity(), email);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onSyncButtonClicked() {
        // The hidden-banner state is persisted first, so the banner stays hidden whether or not
        // permission is granted or an account is created.
        Preferences.setSyncBannerHidden(PreferenceManager.getDefaultSharedPreferences(getActivity()).edit(), true);
        isBannerVisible = false;
        if (mClientsAdapter != null) {
            mClientsAdapter.setBannerState(false);
        }

        if (PermissionsManager.Companion.getPermissionStatus(getContext(), PermissionsManager.Permissions.CONTACTS)) {
            // When createAccount returns true, the feedback depends on the contact allowance: an
            // unlimited one gets a toast, an exceeded limit gets the downshift dialog, and any
            // other limited case gets the limit dialog. Each dialog records one event when shown
            // and another on OK. When createAccount returns false, nothing is shown.
            if (contactsSyncManager.createAccount()) {
                if (application.contactsManager.isUnlimited()) {
                    Toast.makeText(getActivity(), getString(R.string.account_created_message), Toast.LENGTH_SHORT).show();
                } else if (application.contactsManager.isLimitExceeded()) {
                    MightyCallUtils.showDialog(getActivity(),
                            getString(R.string.contacts_limit_downshift_dialogue_title),
                            getString(R.string.contacts_limit_downshift_dialogue_message),
                            getString(R.string.contacts_limit_downshift_dialogue_positive_button),
                            null,
                            (dialog2, which) -> {
                                MixpanelManager.getInstance()
                                        .record("Set_Up_Sync_Contacts_Excess_Limit_Popup_OK", CATEGORY, "Limit Dialog");
                                dialog2.dismiss();
                            },
                            false);
                    MixpanelManager.getInstance().record("Set_Up_Sync_Contacts_Excess_Limit_Popup", CATEGORY, "Limit Dialog");
                } else {
                    MightyCallUtils.showDialog(getActivity(),
                            getString(R.string.contacts_limit_dialogue_title),
                            getString(R.string.contacts_limit_dialogue_message),
                            getString(R.string.contacts_limit_dialogue_positive_button),
                            null,
                            (dialog1, which) -> {
                                MixpanelManager.getInstance()
                                        .record("Set_Up_Sync_Contacts_Limit_Popup_OK", CATEGORY, "Limit Dialog");
                                dialog1.dismiss();
                            },
                            false);
                    MixpanelManager.getInstance().record("Set_Up_Sync_Contacts_Limit_Popup", CATEGORY, "Limit Dialog");
                }
            }
        } else {
            // Without contacts permission, the permission is only requested and no account is
            // created here.
            PermissionsManager.Companion.requestPermission(getActivity(), PermissionsManager.Permissions.CONTACTS, PermissionsManager.Request.CONTACTS_REQUEST);
        }
        // Recorded on every tap, whatever the outcome above.
        MixpanelManager.getInstance().record("Banner_Sync_Now", CATEGORY, SCREEN);
    }

    @Override
    public void onSkipButtonClicked() {
        // Skip only persists and applies the hidden banner; no sync or permission request follows.
        Preferences.setSyncBannerHidden(PreferenceManager.getDefaultSharedPreferences(getActivity()).edit(), true);
        isBannerVisible = false;
        if (mClientsAdapter != null) {
            mClientsAdapter.setBannerState(false);
        }
    }

}
