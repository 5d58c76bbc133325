/*
 * Shows the device's address-book contacts in a searchable list and either dials a chosen number
 * or, when opened for a call consult or transfer, stores the chosen number in the call state and
 * closes the host activity. onCreateView reads the two mode flags from the arguments. setupView
 * then builds the list and the no-access panel, setupEvents wires the buttons and scroll handling,
 * and updateContactList starts an asynchronous load. The load result arrives in
 * onContactsLoadedResult, which swaps in the new list and rebuilds the adapter on the UI thread,
 * then reapplies any saved search. mContactsList, mSearchQuery and isBannerVisible are read
 * whenever an adapter is rebuilt, and updateInProgress keeps loads from overlapping.
 */
package com.almenix.mightycall.ui.contacts;

import kotlin.Unit;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.configuration.PolicyManager;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.managers.ContactsHelper;
import com.almenix.mightycall.managers.ContactsManager;
import com.almenix.mightycall.managers.ContactsSyncManager;
import com.almenix.mightycall.managers.NativeContactsManager;
import com.almenix.mightycall.managers.PermissionsManager;
import com.almenix.mightycall.managers.PhoneNumberHelper;
import com.almenix.mightycall.managers.state.CallStateManager;
import com.almenix.mightycall.models.types.NativeContact;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.base.BaseFragment;
import com.almenix.mightycall.ui.contacts.rv.ContactsAdapter;
import com.almenix.mightycall.ui.contacts.rv.NativeContactsAdapter;
import com.almenix.mightycall.ui.dialogues.DialogHelper;
import com.almenix.mightycall.util.UIHelper;
import com.almenix.mightycall.util.ext.StringExtKt;

import java.util.ArrayList;
import java.util.Collections;

public class ABContactsFragment extends BaseFragment implements ContactsAdapter.ContactEventListener, ContactsAdapter.BannerEventListener {

    private static final String TAG = ABContactsFragment.class.getSimpleName();
    private static final String SCREEN = "Phone_Contacts";
    private static final String CATEGORY = "UI";
    /**
     * Read from the fragment arguments in onCreateView; when either flag is set and the host is
     * ContactsActivity, a tapped number is stored as the consult or transfer number instead of
     * being dialled.
     */
    private boolean isTransfer;
    private boolean isConsult;
    /**
     * True only when the banner is not hidden in preferences and no sync account exists; once
     * cleared by skip, sync or hideSyncBanner it stays false, and each unfiltered adapter is built
     * with its current value.
     */
    private boolean isBannerVisible;
    private RecyclerView mContactsRecyclerView;
    private ScrollView noAccessScroll;
    private NativeContactsAdapter mNativeContactsAdapter;
    /**
     * Full, unfiltered contact list, replaced as a whole by each load result; searches build
     * separate filtered lists from it and never change it.
     */
    private ArrayList<NativeContact> mContactsList;
    private View progressBar;
    /**
     * Last text passed to preformSearch, or null before any search; applyContactListUpdate
     * reapplies it so a reload does not drop an active filter.
     */
    private String mSearchQuery;
    /**
     * While true, onResume skips its immediate reload; it starts true so the first resume does not
     * repeat the load that onCreateView has just started.
     */
    private boolean resumeBlockFlag = true;
    /**
     * Set when an asynchronous load starts and cleared when its result arrives or when permission
     * is missing, so the reloads posted from onResume and from a permission grant never start a
     * second load at the same time.
     */
    private boolean updateInProgress = false;

    /**
     * Create an instance of ABContactsFragment
     *
     * @param bundle arguments of the fragment
     * @return the ABContactsFragment
     */
    public static ABContactsFragment newInstance(Bundle bundle) {
        ABContactsFragment abContactsFragment = new ABContactsFragment();
        abContactsFragment.setArguments(bundle);
        return abContactsFragment;
    }

    /**
     * Store the selected phone as consult or transfer number and close the activity
     *
     * @param phone the selected phone
     */
    private void returnPhone(Activity activity, String phone) {
        // A null or empty phone does nothing and leaves the activity open; consult is checked
        // before transfer, so if both flags are set the number becomes the consult number, and the
        // activity closes even when neither flag is set.
        if (!TextUtils.isEmpty(phone)) {
            if (isConsult) {
                CallStateManager.INSTANCE.setConsultNumber(StringExtKt.stripPhoneNumber(phone)).commit();
            } else if (isTransfer) {
                CallStateManager.INSTANCE.setTransferNumber(StringExtKt.stripPhoneNumber(phone)).commit();
            }
            activity.finish();
        }
    }

    private void setupEvents(View rootView) {
        Button privacyPolicyButton = (Button) rootView.findViewById(R.id.privacy_policy_button);
        // Despite the button's id, a tap here requests the contacts permission.
        privacyPolicyButton.setOnClickListener(this::requestContactsPermissionClick);

        mContactsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // FAB visibility follows the list's scroll position through updateFabVisibilityForScroll.
        mContactsRecyclerView.setOnScrollChangeListener(this::updateFabVisibilityForScroll);
    }

    private void setupView(View rootView) {
        mContactsRecyclerView = rootView.findViewById(R.id.contacts_list);

        if (getActivity() != null) {
            isBannerVisible = !Preferences.isSyncBannerHidden(PreferenceManager.getDefaultSharedPreferences(getActivity()));
        }
        // An existing sync account hides the banner even when the preference would show it.
        if (MightyCallApplication.getInstance().syncManager.isAccountAvailable()) {
            isBannerVisible = false;
        }
        if (isBannerVisible) {
            AnalyticsManager.getInstance().record("Banner_View", CATEGORY, SCREEN);
        }

        mContactsList = new ArrayList<>();
        // The first adapter holds an empty list; applyContactListUpdate replaces it once contacts
        // have loaded.
        mNativeContactsAdapter = new NativeContactsAdapter(getActivity(),
                mContactsList,
                false,
                isConsult,
                isTransfer,
                isBannerVisible);
        mNativeContactsAdapter.setOnContactEventListener(this);
        mNativeContactsAdapter.setOnBannerEventListener(this);
        mContactsRecyclerView.setAdapter(mNativeContactsAdapter);

        mContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        noAccessScroll = rootView.findViewById(R.id.contacts_access_layout);

        progressBar = rootView.findViewById(R.id.progress_bar);

        // The progress bar stays visible until the first load finishes, unless the permission
        // check below hides it at once.
        progressBar.setVisibility(View.VISIBLE);

        String text = PolicyManager.INSTANCE.getAppName();

        TextView noContactAccessText = (TextView) rootView.findViewById(R.id.no_contact_access);
        noContactAccessText.setText(getString(R.string.empty_contacts_main_text, text));

        TextView appName = (TextView) rootView.findViewById(R.id.app_name_text);
        if (appName != null) {
            appName.setText(String.format(getString(R.string.app_animated_name), text));
        }

        appName = (TextView) rootView.findViewById(R.id.app_logo_text);
        if (appName != null) {
            appName.setOnClickListener(this::openPrivacyPolicy);
        }

        if (getActivity() != null) {
            // Without READ_CONTACTS no load can complete, so the no-access panel replaces both the
            // list and the progress bar.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                rootView.setBackgroundColor(requireActivity().getColor(R.color.phone_canvas));
                noAccessScroll.setVisibility(View.VISIBLE);
                mContactsRecyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callback for the asynchronous load, which can arrive off the main thread, hence the
     * runOnUiThread hop for view changes; a null result keeps the previous list, and the flag is
     * cleared even when the fragment is detached so that a later call can reload.
     */
    private Unit onContactsLoadedResult(ArrayList<NativeContact> contacts) {
        if (contacts != null) {
            mContactsList = contacts;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::applyContactListUpdate);
        }
        updateInProgress = false;
        return Unit.INSTANCE;
    }

    /**
     * Sorts with NativeContact's natural order and builds a fresh adapter rather than updating the
     * old one; when a query is saved, preformSearch then replaces this adapter with a filtered
     * one, and an empty saved query rebuilds the unfiltered list.
     */
    private void applyContactListUpdate() {
        progressBar.setVisibility(View.GONE);
        noAccessScroll.setVisibility(View.GONE);
        mContactsRecyclerView.setVisibility(View.VISIBLE);
        Collections.sort(mContactsList);
        mNativeContactsAdapter = new NativeContactsAdapter(getContext(), mContactsList, false, isConsult, isTransfer, isBannerVisible);
        mNativeContactsAdapter.setOnContactEventListener(this);
        mNativeContactsAdapter.setOnBannerEventListener(this);
        mContactsRecyclerView.setAdapter(mNativeContactsAdapter);
        if (mSearchQuery != null) {
            preformSearch(mSearchQuery);
        }
    }

    private void openPrivacyPolicy(View view) {
        Router.INSTANCE.openPrivacyPolicy(getActivity());
    }

    /**
     * The FAB shows when the list can still scroll down or is at the top, and hides otherwise; for
     * example, at the bottom of a long list canScrollVertically(1) is false and
     * canScrollVertically(-1) is true, so it hides. In MainActivity or with no activity the Router
     * toggles it; any other host is cast to ContactsActivity.
     */
    private void updateFabVisibilityForScroll(View scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollView.canScrollVertically(1) || !scrollView.canScrollVertically(-1)) {
            if (getActivity() != null && getActivity().getClass() != MainActivity.class) {
                ((ContactsActivity) getActivity()).setFabVisibility(true);
            } else {
                Router.INSTANCE.setFabVisibility(true);
            }
        } else {
            if (getActivity() != null && getActivity().getClass() != MainActivity.class) {
                ((ContactsActivity) getActivity()).setFabVisibility(false);
            } else {
                Router.INSTANCE.setFabVisibility(false);
            }
        }
    }

    private void requestContactsPermissionClick(View view) {
        if (getActivity() != null) {
            // The answer comes back through onRequestPermissionsResult.
            PermissionsManager.Companion.requestPermission(getActivity(), PermissionsManager.Permissions.CONTACTS, PermissionsManager.Request.CONTACTS_REQUEST);
        }
    }

    /**
     * Posted from onResume one second after each resume.
     */
    private void clearResumeBlockFlag() {
        resumeBlockFlag = false;
    }

    /**
     * The item text is the formatted number shown in the chooser, not the raw one; returnPhone
     * strips it before storing.
     */
    private void onSelectedPhoneChosen(ArrayAdapter<String> arrayAdapter, Activity activity, DialogInterface dialog, int which) {
        String strName = arrayAdapter.getItem(which);
        returnPhone(activity, strName);
    }

    private void updateContactList() {
        if (updateInProgress) return;

        // The permission is checked on every call, so a permission granted elsewhere shows the
        // list on the next reload.
        if (getContext() != null && PermissionsManager.Companion.getPermissionStatus(getContext(), PermissionsManager.Permissions.CONTACTS)) {
            updateInProgress = true;
            NativeContactsManager.Companion.getInstance().getContactsAsync(this::onContactsLoadedResult);
        } else {
            mContactsRecyclerView.setVisibility(View.GONE);
            noAccessScroll.setVisibility(View.VISIBLE);
            updateInProgress = false;
        }
    }

    public void hideSyncBanner() {
        if (mNativeContactsAdapter != null) {
            isBannerVisible = false;
            mNativeContactsAdapter.setBannerState(false);
            // While a search is active, the adapter holds a filtered list that was built without
            // the banner, so only an unfiltered adapter needs its data refreshed.
            if (TextUtils.isEmpty(mSearchQuery)) {
                mNativeContactsAdapter.updateData(mContactsList);
            }
        }
    }

    public void moveToFirstListPosition() {
        if (mContactsRecyclerView != null) {
            mContactsRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onCallButtonClicked(ArrayList<String> phoneNumbers) {
        FragmentActivity activity = getActivity();
        // Only acts while the fragment is attached to an activity.
        if (activity != null && isAdded()) {
            UIHelper.hideKeyboard(activity);

            AnalyticsManager.getInstance().record("Call", CATEGORY, SCREEN);

            // Dials directly unless the host is ContactsActivity in consult or transfer mode;
            // after dialling, any host other than MainActivity is closed.
            if (!(activity instanceof ContactsActivity) || (!isConsult && !isTransfer)) {
                Router.INSTANCE.makeCall(activity, phoneNumbers);
                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                }
            } else if (phoneNumbers.size() == 1) {
                returnPhone(activity, phoneNumbers.get(0));
            } else if (phoneNumbers.size() > 1) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item);
                for (int i = 0; i < phoneNumbers.size(); i++) {
                    arrayAdapter.add(PhoneNumberHelper.INSTANCE.formatPhoneNumber(phoneNumbers.get(i)));
                }
                builder.setTitle(R.string.call_selector_title);
                builder.setAdapter(arrayAdapter, (dialog, which) -> onSelectedPhoneChosen(arrayAdapter, activity, dialog, which));

                builder.create().show();
            }
        }
    }

    @Override
    public void onContactClicked(String nativeContactID) {
        AnalyticsManager.getInstance().record("Tap_Card", CATEGORY, SCREEN);
        // In ContactsActivity a card tap acts like its call button for the first contact with a
        // matching ID; with no match, or in any other host, the native contact card opens instead.
        if (getActivity() != null && getActivity().getClass() == ContactsActivity.class) {
            for (NativeContact mContact : mContactsList) {
                if (mContact.getNativeContactID().equals(nativeContactID)) {
                    onCallButtonClicked(mContact.getPhones());
                    return;
                }
            }

        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ContactsHelper.INSTANCE.openNativeContact(activity, nativeContactID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ab_contacts, null);

        // Both flags are reset first, so a missing bundle means plain calling mode.
        isTransfer = false;
        isConsult = false;

        if (getArguments() != null) {
            isConsult = getArguments().getBoolean("FROM_CALL_CONSULT", false);
            isTransfer = getArguments().getBoolean("FROM_CALL_TRANSFER", false);
        }

        // setupView must run first because setupEvents and updateContactList use the views and
        // adapter it creates.
        setupView(rootView);
        setupEvents(rootView);
        updateContactList();

        return rootView;
    }

    @Override
    public void onEmailButtonClicked(String email) {
        sendEmail(email);
        AnalyticsManager.getInstance().record("Email", CATEGORY, SCREEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionsManager.Request.CONTACTS_REQUEST.getCode()) {
            // On a grant, the list reloads after 300 ms and the native contacts manager is asked
            // to update; a denial leaves the no-access panel in place.
            if (PermissionsManager.Companion.verifyPermissionsResult(grantResults)) {
                new Handler(Looper.getMainLooper()).postDelayed(this::updateContactList, 300);
                NativeContactsManager.Companion.getInstance().performUpdate();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is false only when at least a second has passed since the previous resume; the
        // reload runs at once and the flag is set again.
        if (!resumeBlockFlag) {
            updateContactList();
            resumeBlockFlag = true;
        }

        // Reload the list shortly after resuming, then allow the next resume to reload immediately
        new Handler(Looper.getMainLooper()).postDelayed(this::updateContactList, 500);

        new Handler(Looper.getMainLooper()).postDelayed(this::clearResumeBlockFlag, 1000);
    }

    @Override
    public void onSkipButtonClicked() {
        if (getActivity() != null) {
            // Persisting the hidden state keeps setupView from showing the banner on later views;
            // unlike hideSyncBanner, the list data is not refreshed here.
            Preferences.setSyncBannerHidden(PreferenceManager.getDefaultSharedPreferences(getActivity()).edit(), true);
        }
        isBannerVisible = false;
        if (mNativeContactsAdapter != null) {
            mNativeContactsAdapter.setBannerState(false);
        }
    }

    @Override
    public void onSyncButtonClicked() {
        if (getActivity() != null) {
            // Hides the banner exactly as skip does before trying to set up sync.
            Preferences.setSyncBannerHidden(PreferenceManager.getDefaultSharedPreferences(getActivity()).edit(), true);
        }
        isBannerVisible = false;
        if (mNativeContactsAdapter != null) {
            mNativeContactsAdapter.setBannerState(false);
        }


        ContactsSyncManager syncManager = MightyCallApplication.getInstance().syncManager;
        ContactsManager manager = MightyCallApplication.getInstance().contactsManager;

        if (getContext() != null && PermissionsManager.Companion.getPermissionStatus(getContext(), PermissionsManager.Permissions.CONTACTS)) {
            // Nothing is shown when createAccount returns false; otherwise the message depends on
            // the contacts plan: a toast when unlimited, a limit-exceeded dialog, or a standard
            // dialog, and each dialog records both its display and its OK tap.
            if (syncManager.createAccount()) {
                if (manager.isUnlimited()) {
                    Toast.makeText(getActivity(), getString(R.string.contacts_sync_dialog_title_payed, PolicyManager.INSTANCE.getAppName()), Toast.LENGTH_SHORT).show();
                } else if (manager.isLimitExceeded()) {
                    DialogHelper.INSTANCE.showDialog(getActivity(), getString(R.string.contacts_sync_dialog_has_contacts_title, PolicyManager.INSTANCE.getAppName()), getString(R.string.contacts_sync_dialog_has_contacts_text, PolicyManager.INSTANCE.getAppName()), getString(R.string.contacts_sync_dialog_has_contacts_ok), false, null, (dialog, which) -> {
                        AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Excess_Limit_Popup_OK", CATEGORY, "Limit Dialog");
                        dialog.dismiss();
                    });
                    AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Excess_Limit_Popup", CATEGORY, "Limit Dialog");
                } else {
                    DialogHelper.INSTANCE.showDialog(getActivity(), getString(R.string.contacts_sync_dialog_title, PolicyManager.INSTANCE.getAppName()), getString(R.string.contacts_sync_dialog_text, PolicyManager.INSTANCE.getAppName()), getString(R.string.contacts_sync_dialog_ok), false, null, (dialog, which) -> {
                        AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Limit_Popup_OK", CATEGORY, "Limit Dialog");
                        dialog.dismiss();
                    });
                    AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Limit_Popup", CATEGORY, "Limit Dialog");
                }
            }
        } else {
            PermissionsManager.Companion.requestPermission(getActivity(), PermissionsManager.Permissions.CONTACTS, PermissionsManager.Request.CONTACTS_REQUEST);
        }

        // Recorded on every tap, whether sync started, failed or needed a permission request.
        AnalyticsManager.getInstance().record("Banner_Sync_Now", CATEGORY, SCREEN);
    }

    public void preformSearch(String filterText) {
        // The query is saved even when the views are not ready, so a later load can still apply
        // it.
        mSearchQuery = filterText;
        ArrayList<NativeContact> filteredContacts = new ArrayList<>();
        if (mContactsRecyclerView != null && mNativeContactsAdapter != null) {
            // A non-empty query builds an adapter over the matches with the banner forced off; a
            // null or empty query restores the full list with the current banner state.
            if (filterText != null && filterText.length() > 0) {
                for (NativeContact mContact : mContactsList) {
                    String searchString = getSearchString(mContact);
                    // Matching is a case-insensitive substring test, so "555" matches a contact
                    // whose phone is "5551234"; a contact with no name, phones or email gives an
                    // empty string and never matches.
                    if (searchString.length() > 0 &&
                            searchString.toLowerCase().contains(filterText.toLowerCase())) {
                        filteredContacts.add(mContact);
                    }
                }
                mNativeContactsAdapter = new NativeContactsAdapter(getActivity(),
                        filteredContacts,
                        true,
                        isConsult,
                        isTransfer,
                        false);

            } else {
                mNativeContactsAdapter = new NativeContactsAdapter(getActivity(),
                        mContactsList,
                        false,
                        isConsult,
                        isTransfer,
                        isBannerVisible);
            }

            mContactsRecyclerView.setAdapter(mNativeContactsAdapter);
            mNativeContactsAdapter.setOnContactEventListener(this);
            mNativeContactsAdapter.setOnBannerEventListener(this);

            mNativeContactsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Joins the name, each phone in both raw and formatted form, and the email with spaces so that
     * one substring test covers every field; for example, name "Ann" with phone "5551234" yields
     * "Ann 5551234 " plus the formatted number, and a query such as "ann 555" can therefore match
     * across fields.
     */
    private String getSearchString(NativeContact mContact) {
        String filterString = "";

        if (mContact.getDisplayContactName() != null && mContact.getDisplayContactName().length() > 0) {
            filterString += mContact.getDisplayContactName() + " ";
        }

        if (mContact.getPhones() != null && mContact.getPhones().size() > 0) {
            StringBuilder builder = new StringBuilder(filterString);
            for (String phone : mContact.getPhones()) {
                builder.append(phone);
                builder.append(" ");
                builder.append(PhoneNumberHelper.INSTANCE.formatPhoneNumber(phone));
                builder.append(" ");
            }
            filterString = builder.toString();
        }
        if (mContact.getEmail() != null && mContact.getEmail().length() > 0) {
            filterString += mContact.getEmail() + " ";
        }

        // trim removes the trailing separator.
        return filterString.trim();
    }


}
