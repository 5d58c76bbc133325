/*
 * Lists the device's address-book contacts in a RecyclerView, with a search filter, an optional
 * sync banner, and call, email and open actions reported back through the adapter's listener
 * interfaces. onCreateView reads the consult and transfer flags, installs an empty adapter and
 * scroll listeners, then starts a load. The load reads contacts on a background thread, then on
 * the UI thread it swaps in a new sorted adapter and reapplies any stored search query. Loading,
 * searching and clicks share mContactsList and mSearchQuery, and updateInProgress makes a new load
 * return early while one is running. Without the contacts permission, a no-access panel replaces
 * the list.
 */
package com.almenix.mightycall.gui.contacts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.BaseFragment;
import com.almenix.mightycall.gui.MainActivity;
import com.almenix.mightycall.managers.ContactsManager;
import com.almenix.mightycall.managers.ContactsSyncManager;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.managers.PermissionsManager;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.NativeContact;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * Each adapter created here gets this fragment as both its contact listener and its banner
 * listener, and this is set again every time the adapter is replaced.
 */
public class ABContactsFragment extends BaseFragment implements ContactsAdapter.ContactEventListener, ContactsAdapter.BannerEventListener {
    private static final String TAG = "ABContactsFragment";
    /**
     * SCREEN and CATEGORY go with most analytics events recorded here, while the limit dialogs use
     * their own literal labels.
     */
    private static final String SCREEN = "Phone_Contacts";
    private static final String CATEGORY = "UI";

    private NativeContactsAdapter mNativeContactsAdapter;
    /**
     * Holds the full, unfiltered list. A load replaces it as a whole, and both search and contact
     * clicks read it.
     */
    private ArrayList<NativeContact> mContactsList;
    private RecyclerView mContactsRecyclerView;

    private boolean isBannerVisible;
    private ConstraintLayout noAccessCL;

    private View contactsView;
    /**
     * Starts true, so the first onResume does not reload at once right after onCreateView has
     * already started a load. It is cleared 1000 ms after each resume, so later resumes reload
     * immediately.
     */
    private boolean resumeBlockFlag = true;
    private View progressBar;
    /**
     * Stays null until the first search, and each finished load applies it again.
     */
    private String mSearchQuery;
    /**
     * Set on the UI thread when a load starts and cleared by the worker thread.
     */
    private boolean updateInProgress = false;
    private boolean isTransfer;
    private boolean isConsult;

    /**
     * The args may carry the FROM_CALL_CONSULT and FROM_CALL_TRANSFER booleans that onCreateView
     * reads.
     */
    public static ABContactsFragment newInstance(Bundle args) {
        ABContactsFragment fragment = new ABContactsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!resumeBlockFlag) {
            updateContactList();
            resumeBlockFlag = true;
        }

        // This delayed reload runs after every resume. If a load is still running it simply
        // returns early.
        new Handler().postDelayed(() -> updateContactList(), 500);

        new Handler().postDelayed(() -> resumeBlockFlag = false, 1000);
    }

    private void setupView(View view) {
        mContactsRecyclerView = view.findViewById(R.id.contacts_recycleView);

        // The banner shows unless the preferences mark it hidden, and it is always forced off once
        // a sync account exists. For example, not hidden with an account present gives false.
        isBannerVisible = !Preferences.isSyncBannerHidden(PreferenceManager.getDefaultSharedPreferences(getActivity()));
        if (MightyCallApplication.getInstance().syncManager.isAccountAvailable()) {
            isBannerVisible = false;
        }
        // Banner_View is recorded only when the banner will actually be shown.
        if (isBannerVisible)
            MixpanelManager.getInstance().record("Banner_View", CATEGORY, SCREEN);

        // An empty list gives the RecyclerView an adapter before the background load finishes, and
        // the progress bar stays visible until then.
        mContactsList = new ArrayList<NativeContact>();
        mNativeContactsAdapter = new NativeContactsAdapter(getActivity(), mContactsList, false, isConsult,
                isTransfer, isBannerVisible);
        mNativeContactsAdapter.setOnContactEventListener(this);
        mNativeContactsAdapter.setOnBannerEventListener(this);
        mContactsRecyclerView.setAdapter(mNativeContactsAdapter);
        mContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        noAccessCL = view.findViewById(R.id.no_access_CL);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Runtime permission checks apply only from API 23. When access is denied, a white
        // background and the no-access panel replace both the list and the spinner.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (getActivity() != null && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                view.setBackgroundColor(Objects.requireNonNull(getActivity()).getColor(R.color.white));
                noAccessCL.setVisibility(View.VISIBLE);
                mContactsRecyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void setupEvents(View view) {
        Button allowAccessBtn = view.findViewById(R.id.allow_access_Btn);
        allowAccessBtn.setOnClickListener(v -> PermissionsManager.Companion.requestPermission(getActivity(),
                PermissionsManager.Permissions.CONTACTS, PermissionsManager.Request.CONTACTS_REQUEST));

        mContactsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getActivity() != null) {
                    // Scrolling down hides the menu and scrolling up shows it, but only when the
                    // host is MainActivity. When dy is 0 nothing changes.
                    if (dy > 0) {
                        if (getActivity().getClass() == MainActivity.class) {
                            Router.Companion_2.getInstance().setMenuVisibility(false);
                        }
                    } else if (dy < 0) {
                        if (getActivity().getClass() == MainActivity.class) {
                            Router.Companion_2.getInstance().setMenuVisibility(true);
                        }
                    }
                }
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            mContactsRecyclerView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // on scroll change we are checking when users scroll to bottom.
                if (!v.canScrollVertically(1) && v.canScrollVertically(-1)) {
                    // Any host other than MainActivity is cast to ContactsActivity, so it must be
                    // that class.
                    if (getActivity() != null && getActivity().getClass() != MainActivity.class) {
                        ((ContactsActivity) getActivity()).setFabVisibility(false);
                    } else {
                        Router.Companion_2.getInstance().setFabVisibility(false);
                    }
                } else {
                    if (getActivity() != null && getActivity().getClass() != MainActivity.class) {
                        ((ContactsActivity) getActivity()).setFabVisibility(true);
                    } else {
                        Router.Companion_2.getInstance().setFabVisibility(true);
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contactsView = inflater.inflate(R.layout.contacts_abc_fragment, null);
        // Both flags are reset first, so missing arguments mean normal, non-call mode.
        isTransfer = false;
        isConsult = false;
        if (getArguments() != null) {
            isConsult = getArguments().getBoolean("FROM_CALL_CONSULT", false);
            isTransfer = getArguments().getBoolean("FROM_CALL_TRANSFER", false);
        }

        // setupView must run before setupEvents, which uses the RecyclerView that setupView
        // assigns. The load comes last, once the views exist.
        setupView(contactsView);
        setupEvents(contactsView);

        updateContactList();
        return contactsView;
    }

    /**
     * Called from outside this fragment to remove the banner from the current adapter.
     */
    public void hideSyncBanner() {
        if (mNativeContactsAdapter != null) {
            isBannerVisible = false;
            mNativeContactsAdapter.setBannerState(isBannerVisible);
            // Data is refreshed only when no search is active. The search adapter already shows no
            // banner, and the cleared flag takes effect once the query is emptied.
            if (mSearchQuery == null || mSearchQuery.isEmpty()) {
                mNativeContactsAdapter.updateData(mContactsList);
            }
        }
    }

    private void updateContactList() {
        if (updateInProgress) {
            return;
        }
        if (getContext() != null && PermissionsManager.Companion.getPermissionStatus(getContext(),
                PermissionsManager.Permissions.CONTACTS)) {
            updateInProgress = true;
            // Contacts are read off the main thread, and the result replaces mContactsList
            // directly from the worker thread.
            Thread thread = new Thread(() -> {
                mContactsList = MightyCallUtils.getAllPhoneContacts(getActivity());
                // If the fragment has been detached meanwhile, the UI is left untouched, but
                // mContactsList still holds the new data.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        noAccessCL.setVisibility(View.GONE);
                        mContactsRecyclerView.setVisibility(View.VISIBLE);

                        // Sorting relies on NativeContact's natural ordering. A fresh adapter is
                        // built because the list object itself has changed.
                        Collections.sort(mContactsList);
                        mNativeContactsAdapter = new NativeContactsAdapter(getContext(), mContactsList,
                                false, isConsult, isTransfer, isBannerVisible);
                        mNativeContactsAdapter.setOnContactEventListener(ABContactsFragment.this);
                        mNativeContactsAdapter.setOnBannerEventListener(ABContactsFragment.this);
                        mContactsRecyclerView.setAdapter(mNativeContactsAdapter);

                        // Reapplying the stored query keeps the filter across reloads, and an
                        // empty query shows the full list again.
                        if (mSearchQuery != null) {
                            preformSearch(mSearchQuery);
                        }
                    });
                }
                // This flag is cleared on the worker thread, which can happen before the posted UI
                // work has run.
                updateInProgress = false;
            });
            thread.start();
        } else {
            // Reached when the permission is missing or the fragment has no context. In both cases
            // the no-access panel is shown.
            mContactsRecyclerView.setVisibility(View.GONE);
            noAccessCL.setVisibility(View.VISIBLE);
            updateInProgress = false;
        }
    }

    /**
     * Filters mContactsList by a case-insensitive substring match and installs a new adapter for
     * the result.
     */
    public void preformSearch(final String query) {
        // The query is stored before the guard below, so a search made before the views exist is
        // still applied by the next load.
        mSearchQuery = query;
        ArrayList<NativeContact> filteredContacts = new ArrayList<>();

        if (mContactsRecyclerView == null || mNativeContactsAdapter == null)
            return;

        if (query != null && query.length() > 0) {
            for (NativeContact contact : mContactsList) {
                String contactSearchableString = getSearchString(contact);
                // An example: the query "ANN" matches a contact whose search string contains
                // "Joanna". A contact with an empty search string never matches.
                if (contactSearchableString.length() > 0 && (contactSearchableString.toLowerCase().contains(query.toLowerCase()))) {
                    filteredContacts.add(contact);
                }
            }
            // hide banner while searching
            mNativeContactsAdapter = new NativeContactsAdapter(getActivity(), filteredContacts, true, isConsult,
                    isTransfer, false);
        } else {
            // A null or empty query restores the full list, with the banner following the current
            // flag.
            mNativeContactsAdapter = new NativeContactsAdapter(getActivity(), mContactsList, false, isConsult,
                    isTransfer, isBannerVisible);
        }

        // Every search creates a new adapter, so the listeners must be attached to it again.
        mContactsRecyclerView.setAdapter(mNativeContactsAdapter);
         mNativeContactsAdapter.setOnContactEventListener(this);
         mNativeContactsAdapter.setOnBannerEventListener(this);
        mNativeContactsAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the display name, each phone in both its raw and formatted form, and the email,
     * separated by spaces. For example, the name "Ann" with one phone gives "Ann", the raw number
     * and then its formatted form.
     */
    private String getSearchString(NativeContact contact) {

        String searchableContactString = "";
        if (contact.getDisplayContactName() != null && contact.getDisplayContactName().length() > 0) {
            searchableContactString = contact.getDisplayContactName() + " ";
        }
        if (contact.getPhones() != null && contact.getPhones().size() > 0) {
            StringBuilder sb = new StringBuilder(searchableContactString);
            for (String phone : contact.getPhones()) {
                String formatedNumber = MightyCallUtils.formatPhoneNumber(phone);
                // raw and formatted number, both searchable
                sb.append(phone).append(" ").append(formatedNumber).append(" ");
            }
            searchableContactString = sb.toString();
        }
        if (contact.getEmail() != null && contact.getEmail().length() > 0) {
            searchableContactString += contact.getEmail() + " ";
        }

        // Trimming removes the trailing separator, and a contact with no name, phones or email
        // gives an empty string.
        return searchableContactString.trim();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // Only the contacts request code with a verified grant triggers a reload, which runs after
        // a 300 ms delay.
        if ((requestCode == PermissionsManager.Request.CONTACTS_REQUEST.getCode()) && PermissionsManager.Companion.verifyPermissionsResult(grantResults)) {
            new Handler().postDelayed(() -> updateContactList(), 300);
        }
    }

    @Override
    public void onCallButtonClicked(ArrayList<String> phones) {
        // The keyboard is hidden before the phones are passed to the Router to place the call.
        MightyCallUtils.hideKeyboard(getActivity());
        Router.Companion_2.getInstance().makeCall(getContext(), phones);
        MixpanelManager.getInstance().record("Call", CATEGORY, SCREEN);
    }

    @Override
    public void onContactClicked(String contactId) {
        MixpanelManager.getInstance().record("Tap_Card", CATEGORY, SCREEN);

        // Inside ContactsActivity, a tap calls the matching contact instead of opening it. The
        // match is made by native id, and when nothing matches, the code falls through to opening
        // the contact.
        if (getActivity() != null && getActivity().getClass() == ContactsActivity.class) {
            for (NativeContact contact : mContactsList) {
                if (contact.getNativeContactID().equals(contactId)) {
                    onCallButtonClicked(contact.getPhones());
                    return; // exit for each
                }
            }
        }

        if (getActivity() != null) {
            MightyCallUtils.openNativeContact(getActivity(), contactId);
        }
    }

    @Override
    public void onEmailButtonClicked(String emailAddress) {
        // The email screen opens only when the fragment is attached, but the event is recorded
        // either way.
        if (getActivity() != null) {
            MightyCallUtils.sendEmail(getActivity(), emailAddress);
        }
        MixpanelManager.getInstance().record("Email", CATEGORY, SCREEN);
    }

    @Override
    public void onSyncButtonClicked() {
        // The banner is hidden in the preferences first, so it stays hidden even if the permission
        // is then refused.
        Preferences.setSyncBannerHidden(PreferenceManager.getDefaultSharedPreferences(getActivity()).edit(), true);
        isBannerVisible = false;
        if (mNativeContactsAdapter != null) {
            mNativeContactsAdapter.setBannerState(false);
            mNativeContactsAdapter.notifyDataSetChanged();
        }

        ContactsSyncManager syncManager = MightyCallApplication.getInstance().syncManager;
        ContactsManager contactsManager = MightyCallApplication.getInstance().contactsManager;
        if (PermissionsManager.Companion.getPermissionStatus(getContext(), PermissionsManager.Permissions.CONTACTS)) {
            // If createAccount returns false, no message or dialog is shown.
            if (syncManager.createAccount()) {
                // There are three outcomes: an unlimited account gets a toast, an exceeded limit
                // gets the downshift dialog, and any other case gets the limit dialog. Each dialog
                // records a shown event, and a second event when its button is pressed.
                if (contactsManager.isUnlimited()) {
                    Toast.makeText(getActivity(), getString(R.string.account_created_message),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (contactsManager.isLimitExceeded()) {
                        MightyCallUtils.showDialog(getActivity(), getString(R.string.contacts_limit_downshift_dialogue_title),
                                getString(R.string.contacts_limit_downshift_dialogue_message),
                                getString(R.string.contacts_limit_downshift_dialogue_positive_button), null,
                                (dialog, which) -> {
                            MixpanelManager.getInstance().record("Set_Up_Sync_Contacts_Excess_Limit_Popup_OK",
                                    "UI", "Limit Dialog");
                            dialog.dismiss();
                        }, false);
                        MixpanelManager.getInstance().record("Set_Up_Sync_Contacts_Excess_Limit_Popup", "UI",
                                "Limit Dialog");

                    } else {
                        MightyCallUtils.showDialog(getActivity(), getString(R.string.contacts_limit_dialogue_title),
                                getString(R.string.contacts_limit_dialogue_message),
                                getString(R.string.contacts_limit_dialogue_positive_button), null,
                                (dialog, which) -> {
                            MixpanelManager.getInstance().record("Set_Up_Sync_Contacts_Limit_Popup_OK",
                                    "UI", "Limit Dialog");
                            dialog.dismiss();
                        }, false);
                        MixpanelManager.getInstance().record("Set_Up_Sync_Contacts_Limit_Popup", "UI",
                                "Limit Dialog");
                    }
                }
            }
        } else {
            // contacts permission not granted
            PermissionsManager.Companion.requestPermission(getActivity(), PermissionsManager.Permissions.CONTACTS,
                    PermissionsManager.Request.CONTACTS_REQUEST);
        }

        // Banner_Sync_Now is recorded on every path, including when the permission has to be
        // requested.
        MixpanelManager.getInstance().record("Banner_Sync_Now", CATEGORY, SCREEN);
    }

    @Override
    public void onSkipButtonClicked() {
        // Hides the banner the same way the sync path does, but creates no account and records no
        // event.
        Preferences.setSyncBannerHidden(PreferenceManager.getDefaultSharedPreferences(getActivity()).edit(), true);
        isBannerVisible = false;
        if (mNativeContactsAdapter != null) {
            mNativeContactsAdapter.setBannerState(false);
            mNativeContactsAdapter.notifyDataSetChanged();
        }
    }
}
