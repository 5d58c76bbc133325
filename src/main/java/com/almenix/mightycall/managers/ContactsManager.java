/*
 * Keeps a local Realm copy of CRM contacts in step with the server and answers lookups from it.
 * The constructor loads in-memory snapshots on a background thread and starts a sync. The sync
 * fetches pages changed since a stored date, writes or deletes rows and reloads the snapshots. On
 * the last page it stores the newest updated date, refreshes the stored contact limit, and either
 * schedules a phone-book sync or removes deleted contacts from the phone book. Successful create,
 * update and delete calls each start another sync, a static flag blocks a new sync while one is
 * marked running, and data changes are announced by broadcast.
 */
package com.almenix.mightycall.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.configuration.ConfigurationManager;
import com.almenix.mightycall.models.models.CRMResponse;
import com.almenix.mightycall.models.models.Contact;
import com.almenix.mightycall.models.models.ContactChannel;
import com.almenix.mightycall.models.models.ContactData;
import com.almenix.mightycall.models.models.ContactsData;
import com.almenix.mightycall.models.models.Limits;
import com.almenix.mightycall.network.api.CRMApi;
import com.almenix.mightycall.util.AppLogger;
import com.almenix.mightycall.util.Log;
import com.almenix.mightycall.util.ext.StringExtKt;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;

public class ContactsManager {
    public static final String CONTACTS_UPDATED_ACTION = "LIMIT_KEY";
    public static final String LAST_MODIFY_DATE_DEFAULT_VALUE = "2000-01-01T12:00:00.00Z";
    private static final String LAST_MODIFY_DATE_KEY = "lastModifyDate";
    private static final String LIMIT_KEY = "LIMIT_KEY";
    /**
     * Static, so every ContactsManager shares it. Set when a sync starts; cleared on the last
     * page, on a failed page request, when no API instance is returned, or when issuing the first
     * request throws.
     */
    private static volatile boolean working = false;
    private final Context context;
    private final String TAG = "ContactsManager";
    private final ContactsSyncManager syncManager;
    /**
     * Counts consecutive failed page requests. Each failure delays the retry by errorCount × 2 s,
     * and any delivered page resets it to 0.
     */
    private int errorCount = 0;
    /**
     * Unmanaged, sorted copies of contacts not in state "deleted", rebuilt by loadThreadSafe; the
     * limit checks count this list.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    private ArrayList<Contact> deletedContacts = new ArrayList<>();
    /**
     * Opened in the constructor and kept for the object's life. Realm instances are confined to
     * the thread that opened them, so methods that use this field instead of their own instance
     * must run on that thread.
     */
    private final Realm realm;

    public ContactsManager(Context context) {
        this.context = context;
        this.syncManager = MightyCallApplication.getInstance().syncManager;

        // The snapshot load runs on its own thread with its own Realm while the sync starts at
        // once. Either may finish first, and each broadcasts when done.
        realm = Realm.getDefaultInstance();
        new Thread(this::loadThreadSafe).start();

        performUpdate();
    }

    public Contact getContact(String contactId, Realm realm) {
        // Null or empty ids return null without a query. Rows in state "deleted" are never
        // returned, and the result is a managed object tied to the given Realm.
        if (contactId == null || contactId.length() == 0) {
            return null;
        }

        RealmQuery q = realm.where(Contact.class);
        q.equalTo("contactId", contactId);
        q.notEqualTo("state", "deleted");

        return (Contact) q.findFirst();
    }

    public void performUpdate() {
        // A call made while a sync is marked running only logs; it is not queued for later.
        if (!working) {
            working = true;
            new Thread(this::runUpdate).start();
        } else {
            Log.d(TAG, "performUpdate: already working");
        }
    }

    public ArrayList<Contact> searchContactsByNumber(String number) {
        return searchContactsByNumberInRealm(number, realm);
    }

    public void updateContact(Contact contact) {
        updateContact(contact, null, null);
    }

    public ArrayList<Contact> searchContactsByNumber(String number, RealmThread realmThread) {
        // MAIN uses the long-lived field instance; any other value opens a Realm just for this
        // call. That Realm is closed on return, which works because the results are unmanaged
        // copies.
        if (realmThread == RealmThread.MAIN) {
            return searchContactsByNumberInRealm(number, realm);
        }

        try (Realm threadRealm = Realm.getDefaultInstance()) {
            return searchContactsByNumberInRealm(number, threadRealm);
        }
    }

    public void updateContact(
            Contact contact,
            Response.ErrorListener errorListener
    ) {
        updateContact(contact, null, errorListener);
    }

    public void updateContact(
            Contact contact,
            Response.Listener<CRMResponse> responseListener,
            Response.ErrorListener errorListener
    ) {
        // Both callbacks wrap the caller's listeners: a success also starts a new sync, and a null
        // caller listener is simply skipped.
        Response.Listener<CRMResponse> dispatchListener =
                response -> handleUpdateContactResponse(responseListener, response);
        Response.ErrorListener dispatchErrorListener =
                error -> forwardUpdateContactError(errorListener, error);

        getApi().updateContact(contact, dispatchListener, dispatchErrorListener);
    }

    /**
     * Every page request reuses the date read when the sync began, so later pages ask for the same
     * change window.
     */
    private void performUpdate(int page, String lastModifyDate) {
        // With no API instance the sync ends here, and the flag is cleared so a later call can
        // start again.
        if (getApi() == null) {
            working = false;
            return;
        }

        Response.Listener<ContactsData> callback =
                data -> handlePerformUpdatePage(lastModifyDate, data);

        Response.ErrorListener errorListener =
                this::handlePerformUpdateError;

        getApi().getContacts(page, lastModifyDate, callback, errorListener);
    }

    public Contact getContact(String contactId) {
        return getContact(contactId, realm);
    }

    private CRMApi getApi() {
        return CRMApi.getInstance();
    }

    private String getLastModifyDate() {
        // Mode 0 is Context.MODE_PRIVATE; the same "ContactsManager" file also holds the limit.
        // The default date is returned when nothing is stored.
        SharedPreferences pref = context.getSharedPreferences("ContactsManager", 0);
        return pref.getString(LAST_MODIFY_DATE_KEY, LAST_MODIFY_DATE_DEFAULT_VALUE);
    }

    /**
     * Rows in state "deleted" are included. An empty table yields the default date.
     */
    private String getLastUpdatedDateFromDB() {
        RealmQuery<Contact> query = realm.where(Contact.class);
        // Sort by "updated", newest first
        query.sort("updated", Sort.DESCENDING);
        Contact contact = query.findFirst();

        if (contact != null) {
            return contact.getUpdated();
        }

        return LAST_MODIFY_DATE_DEFAULT_VALUE;
    }

    /**
     * Passes the created contact on, then refreshes. Unlike the other wrappers, it calls the
     * listener without a null check, so the listener must be non-null.
     */
    void handleCreateContactSuccess(Response.Listener onContactDataListener, ContactData contactData) {
        onContactDataListener.onResponse(contactData);
        performUpdate();
    }

    static void forwardCreateContactError(Response.ErrorListener onErrorListener, VolleyError error) {
        if (onErrorListener != null) {
            onErrorListener.onErrorResponse(error);
        }
    }

    /**
     * The success handlers for channel creation and deletes only start a fresh sync so local rows
     * catch up; their response bodies are not read.
     */
    void handleCreateEmailChannelSuccess(CRMResponse ignored) {
        performUpdate();
    }

    /**
     * Failures of channel creation and single deletes are dropped, and no sync follows them.
     */
    static void handleCreateEmailChannelError(VolleyError ignored) {
    }

    void handleCreatePhoneChannelResponse(CRMResponse ignored) {
        performUpdate();
    }

    static void handleCreatePhoneChannelError(VolleyError ignored) {
    }

    void handleDeleteAllContactsSuccess(ContactsData ignored) {
        performUpdate();
    }

    void handleDeleteAllContactsError(VolleyError ignored) {
        Toast.makeText(context, "Error occurred while deleting contact", Toast.LENGTH_LONG).show();
    }

    void handleDeleteContactSuccess(ContactsData ignored) {
        performUpdate();
    }

    static void handleDeleteContactError(VolleyError ignored) {
    }

    /**
     * Runs on the thread started by performUpdate. If issuing the first page request throws, the
     * flag is cleared so later syncs can start. Limits are requested right away in every case, and
     * again after the last page.
     */
    void runUpdate() {
        working = true;
        try {
            performUpdate(0, getLastModifyDate());
        } catch (Exception e) {
            working = false;
        }
        performUpdateLimits();
    }

    /**
     * Runs on its own thread. Native phone-book entries for the current deleted snapshot are
     * handled first, and only then are those rows purged from Realm.
     */
    void removeDeletedContactsFromPhoneBook() {
        syncManager.deleteContactsFromNativePhoneBook(getDeletedContacts());
        performClearingThreadSafe();
    }

    /**
     * Any delivered page resets the failure count. A non-empty page is written and the snapshots
     * reloaded before the next page is chosen, so the limit check on the last page sees the new
     * count.
     */
    void handlePerformUpdatePage(String lastModifyDate, ContactsData data) {
        this.errorCount = 0;

        if ((data.getContactsList() != null) && (data.getContactsList().size() > 0)) {
            storeOrDeleteContacts(data.getContactsList());
            loadThreadSafe();
        }

        // Example: with pages 3 and current page 2, page 3 is requested with the same date; a
        // response with current page 3 takes the last-page branch.
        if (data.getPages() > data.getCurrentPage()) {
            Log.d(TAG, "performUpdate: current page = " + data.getCurrentPage() + " of " + data.getPages());

            performUpdate(data.getCurrentPage() + 1, lastModifyDate);
        } else {
            Log.d(TAG, "performUpdate: last page");

            working = false;
            // Stores the newest "updated" value in Realm, so the next sync asks only for changes
            // after it.
            this.storeLastModifyDate(getLastUpdatedDateFromDB());

            performUpdateLimits();

            SharedPreferences syncManagerPreferences = context.getApplicationContext().getSharedPreferences(
                    "ContactsSyncManager.SyncManagerPreference", 0
            );
            SharedPreferences.Editor syncManagerPreferencesEditor = syncManagerPreferences.edit();
            boolean isFirstAddContactsDownshift = syncManagerPreferences.getBoolean(
                    "ContactsSyncManager.FirstAddContactsDownshift",
                    false
            );

            // Cleanup runs only when the account exists and the flag is already set. On the first
            // pass the flag is false, so a sync is scheduled and the flag is set. Example: with
            // limit 50, 60 contacts, an account and the flag set, deleted contacts are removed
            // from the phone book instead of scheduling a sync.
            boolean toPerformAddingContactsToAccount =
                    syncManager.isAccountAvailable() && isFirstAddContactsDownshift;

            if (this.isLimitExceeded() && toPerformAddingContactsToAccount) {
                new Thread(this::removeDeletedContactsFromPhoneBook).start();
            } else {
                syncManager.scheduleSync(getLimit());
                syncManagerPreferencesEditor.putBoolean(
                        "ContactsSyncManager.FirstAddContactsDownshift",
                        true
                );
                syncManagerPreferencesEditor.apply();
            }
        }

        // Broadcasts after every page, not only the last one.
        notifyDataChanged();
    }

    void handlePerformUpdateError(VolleyError ignored) {
        // Example: after the third failure in a row, the retry runs after 6000 ms on the main
        // looper. The flag is cleared first so that the delayed performUpdate can start.
        ++this.errorCount;
        working = false;

        if (context != null) {
            new Handler(this.context.getMainLooper()).postDelayed(
                    this::performUpdate,
                    this.errorCount * 2000L
            );
        }
    }

    void handleLimitsResponse(Limits limits) {
        // A limit of -1 leaves the stored limit in place; any other value, 0 included, replaces
        // it.
        if (limits.getLimit() != -1) {
            this.storeLimit(limits.getLimit());
        }
    }

    static void handleUpdateLimitsError(VolleyError ignored) {
    }

    void handleUpdateContactResponse(Response.Listener responseListener, CRMResponse response) {
        if (responseListener != null) {
            responseListener.onResponse(response);
        }

        performUpdate();
    }

    static void forwardUpdateContactError(Response.ErrorListener errorListener, VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /**
     * Uses its own Realm so it can run on a background thread, and copyFromRealm gives objects
     * that stay readable after that Realm closes. The current list is emptied first; if no rows
     * match, getContacts keeps that emptied list, otherwise a new sorted list replaces it.
     * Collections.sort needs Contact to be Comparable.
     */
    private void loadThreadSafe() {
        try (Realm realm = Realm.getDefaultInstance()) {
            this.contacts.clear();

            RealmQuery q = realm.where(Contact.class);
            q.notEqualTo("state", "deleted");

            RealmResults<Contact> contacts = q.findAll();

            if (contacts.size() > 0) {
                ArrayList list = new ArrayList(realm.copyFromRealm(contacts));
                Collections.sort(list);
                this.contacts = list;
            }

            q = realm.where(Contact.class);
            q.equalTo("state", "deleted");
            contacts = q.findAll();
            // The deleted list is always a new object, and it stays empty when no row is in state
            // "deleted".
            this.deletedContacts = new ArrayList();
            if (contacts.size() > 0) {
                this.deletedContacts.addAll(realm.copyFromRealm(contacts));
            }

            this.notifyDataChanged();
        }
    }

    /**
     * The intent carries only the action and no extras about what changed.
     */
    private void notifyDataChanged() {
        Intent intent = new Intent();
        intent.setAction(CONTACTS_UPDATED_ACTION);
        context.sendBroadcast(intent);
    }


    private void performUpdateLimits() {
        if (this.getApi() == null) {
            return;
        }
        // Errors go to ErrorDispatcher kind 1, which ignores them; a success stores the new limit.
        this.getApi().getLimits(this::handleLimitsResponse, new ErrorDispatcher(1));
    }

    private ArrayList<Contact> searchContactsByNumberInRealm(String number, Realm realm) {
        String strippedPhoneNumber;
        // A null stripped number returns an empty list. Example: "15551234" becomes "+15551234",
        // and the second form drops the first character to give "15551234". A short "12" becomes
        // "+12", which has length 3, so both forms stay "+12".
        strippedPhoneNumber = StringExtKt.stripPhoneNumber(number);
        if (strippedPhoneNumber == null) {
            return new ArrayList<>();
        }
        if (strippedPhoneNumber.length() > 0 && strippedPhoneNumber.charAt(0) != '+') {
            strippedPhoneNumber = '+' + strippedPhoneNumber;
        }

        String numberWithoutPlus;
        numberWithoutPlus = strippedPhoneNumber;
        if (strippedPhoneNumber != null && strippedPhoneNumber.length() > 3) {
            numberWithoutPlus = strippedPhoneNumber.subSequence(1, strippedPhoneNumber.length()).toString();
        }

        RealmQuery q = realm.where(Contact.class);
        // (phone matches with or without "+") and not deleted
        q.beginGroup();
        q.equalTo("channels.phone", strippedPhoneNumber);
        q.or();
        q.equalTo("channels.phone", numberWithoutPlus);
        q.endGroup();
        q.notEqualTo("state", "deleted");
        RealmResults<Contact> contacts = q.findAll();

        // The results are copied out of Realm so the list can outlive a temporary instance.
        return new ArrayList(realm.copyFromRealm(contacts));
    }

    private void storeLastModifyDate(String date) {
        SharedPreferences pref = context.getSharedPreferences("ContactsManager", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(LAST_MODIFY_DATE_KEY, date);
        editor.apply();
    }

    private void storeLimit(int limit) {
        SharedPreferences pref = context.getSharedPreferences("ContactsManager", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(LIMIT_KEY, limit);
        editor.apply();
    }

    /**
     * The whole page is written in one transaction. A deleted entry removes the local row with
     * that id, if there is one; any other entry is inserted or replaces the row with the same
     * primary key.
     */
    private void storeOrDeleteContacts(ArrayList<Contact> contacts) {
        if (contacts != null && contacts.size() != 0) {
            realm.beginTransaction();

            for (Contact contact : contacts) {
                if (contact.isDeleted()) {
                    RealmQuery query = realm.where(Contact.class);
                    query.equalTo("contactId", contact.getContactId());
                    RealmObject c = (Contact) query.findFirst();
                    if (c != null) {
                        c.deleteFromRealm();
                    }
                } else {
                    realm.copyToRealmOrUpdate(contact);
                }
            }

            realm.commitTransaction();
        }
    }

    /**
     * Writes straight to the field realm without a server call; a null contact does nothing.
     */
    public void addContactToRealm(Contact contact) {
        if (contact == null) {
            return;
        }

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(contact);
        realm.commitTransaction();
    }

    /**
     * Null name parts are compared as "", and an empty part matches both "" and null. The result
     * is above 1 because the contact itself is among the matches. An unknown id returns false.
     */
    public boolean areThereAnyDuplicateContactsThreadSafe(
            String contactId
    ) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Contact contact = getContact(contactId, realm);
            if (contact == null)
                return false;

            String firstName = "";
            if (contact.getFirstName() != null) {
                firstName = contact.getFirstName();
            }

            String lastName = "";
            if (contact.getLastName() != null) {
                lastName = contact.getLastName();
            }

            String patronymicName = "";
            if (contact.getPatronymic() != null) {
                patronymicName = contact.getPatronymic();
            }

            RealmQuery query = realm.where(Contact.class);
            query.beginGroup();
            equalToOrNullIfEmpty(query, "firstName", firstName);
            equalToOrNullIfEmpty(query, "lastName", lastName);
            equalToOrNullIfEmpty(query, "patronymic", patronymicName);
            query.endGroup();
            return query.findAll().size() > 1;
        }
    }

    /**
     * Each call makes its own group, and Realm joins consecutive conditions with AND, so all three
     * name parts must match. Example: first "Ann", last "" and a null patronymic give firstName ==
     * "Ann" AND (lastName == "" OR null) AND (patronymic == "" OR null).
     */
    private static void equalToOrNullIfEmpty(RealmQuery query, String field, String value) {
        query.beginGroup();
        query.equalTo(field, value);
        if (value.length() == 0) {
            query.or();
            query.equalTo(field, (String) null);
        }
        query.endGroup();
    }

    /**
     * When the snapshot count is above the stored limit, the method returns without a request and
     * calls neither listener.
     */
    public void createContact(Contact contact, Response.Listener<ContactData> onContactDataListener, Response.ErrorListener onErrorListener) {
        if (isLimitExceeded()) {
            return;
        }

        Response.Listener<ContactData> listener = contactData -> handleCreateContactSuccess(onContactDataListener, contactData);
        Response.ErrorListener errorListener = error -> forwardCreateContactError(onErrorListener, error);

        getApi().createContact(contact, listener, errorListener);
    }

    public void createEmailChannel(String email, String contactId) {
        ContactsResponseListener listener = new ContactsResponseListener(this, 1);
        AppLogger errorListener = new AppLogger(12);

        this.getApi().createEmailChannel(contactId, email, listener, errorListener);
    }

    public void createPhoneChannel(String phone, String contactId) {
        ContactsResponseListener listener = new ContactsResponseListener(this, 0);
        Response.ErrorListener errorListener = ContactsManager::handleCreatePhoneChannelError;

        this.getApi().createPhoneChannel(contactId, phone, listener, errorListener);
    }

    public void deleteAllContacts() {
        ArrayList<String> ids = new ArrayList<>();

        // The ids come from the in-memory snapshot, so contacts written since the last reload are
        // left out.
        for (Contact contact : getContacts()) {
            ids.add(contact.getContactId());
        }

        if (this.getApi() == null) {
            return;
        }

        this.getApi().deleteAllContacts(ids, this::handleDeleteAllContactsSuccess,
                this::handleDeleteAllContactsError);
    }

    public void deleteContactWithId(String contactId) {
        if (contactId == null || contactId.length() <= 0) {
            return;
        }

        getApi().deleteContact(
                contactId,
                this::handleDeleteContactSuccess,
                new AppLogger(11)
        );
    }

    /**
     * Must run on the field realm's thread. Putting null removes the stored date, so the next sync
     * starts from the default date. The limit becomes 0, so any contact exceeds it until limits
     * are fetched again, and the in-memory snapshots stay as they are.
     */
    public void dropContacts() {
        realm.beginTransaction();
        realm.delete(Contact.class);
        realm.commitTransaction();

        this.storeLastModifyDate(null);
        this.storeLimit(0);
    }

    /**
     * Returns the field itself, not a copy; a reload empties this list before it swaps in a new
     * one.
     */
    public ArrayList<Contact> getContacts() {
        return this.contacts;
    }

    public ArrayList<Contact> getDeletedContacts() {
        return this.deletedContacts;
    }

    public int getLimit() {
        SharedPreferences pref = context.getSharedPreferences("ContactsManager", 0);
        return pref.getInt(LIMIT_KEY, 0);
    }

    public Realm getRealm() {
        return this.realm;
    }

    /**
     * Example: with limit 100, 100 contacts counts as reached but not exceeded, while 101 counts
     * as both. With the default limit 0, any contact exceeds it.
     */
    public boolean isLimitExceeded() {
        return getContacts().size() > getLimit();
    }

    public boolean isLimitReached() {
        return getContacts().size() >= getLimit();
    }

    /**
     * True only when two or more contacts not in state "deleted" share exactly this phone string.
     * A null or empty phone gives false.
     */
    public boolean isMultipleUse(ContactChannel channel) {
        if (channel == null) {
            return false;
        }

        String phone = channel.getPhone();
        if (phone == null || phone.length() == 0) {
            return false;
        }

        RealmQuery q = realm.where(Contact.class);
        q.notEqualTo("state", "deleted");
        q.equalTo("channels.phone", phone);
        return q.findAll().size() > 1;
    }

    /**
     * True when the stored limit is at least the configured maximum.
     */
    public boolean isUnlimited() {
        return ConfigurationManager.INSTANCE.getContactsMaxNumber() <= getLimit();
    }

    /**
     * Opens its own Realm, so it can run on the thread started for
     * removeDeletedContactsFromPhoneBook.
     */
    public void performClearingThreadSafe() {

        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<Contact> contacts = realm.where(Contact.class).equalTo("state", "deleted").findAll();

            realm.beginTransaction();
            contacts.deleteAllFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * deleteFromRealm needs a managed object of the field realm, used on that realm's thread; a
     * null channel is ignored.
     */
    public void removeChannel(ContactChannel channel) {
        if (channel == null) {
            return;
        }

        realm.beginTransaction();
        channel.deleteFromRealm();
        realm.commitTransaction();
    }

    public ArrayList<Contact> searchForContacts(String search) {
        String text = search;

        try (Realm realm = Realm.getDefaultInstance()) {
            // For a valid phone number, the input is stripped and one leading '+' is dropped if
            // more follows. A stripped "+1555" becomes "1555", which contains also finds inside
            // stored "+1555"; a lone "+" is kept.
            if (StringExtKt.isValidPhoneNumber(search,
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))) {

                text = StringExtKt.stripPhoneNumber(search);

                if ((text.length() > 1) && (text.indexOf('+') == 0)) {
                    text = text.substring(1);
                }
            }

            // Splits on single spaces, so "Ann 555" gives two terms.
            String[] searchTerms = text.split(" ");

            RealmResults<Contact> contacts = realm.where(Contact.class).findAll();

            // Each term narrows the previous results
            for (String term : searchTerms) {
                // Example: "Ann 555" first keeps contacts with "Ann" in any listed field, then
                // only those that also contain "555". Realm's contains is case-sensitive by
                // default, so "ann" does not match "Ann".
                RealmQuery q = contacts.where();
                q.notEqualTo("state", "deleted");
                q.beginGroup();
                q.contains("firstName", term);
                q.or();
                q.contains("lastName", term);
                q.or();
                q.contains("patronymic", term);
                q.or();
                q.contains("channels.phone", term);
                q.or();
                q.contains("channels.email", term);
                q.or();
                q.contains("comment", term);
                q.endGroup();
                contacts = q.findAll();
            }

            return new ArrayList(realm.copyFromRealm(contacts));
        }
    }

    /**
     * Selects the Realm that searchContactsByNumber uses: MAIN is the long-lived field instance,
     * and ANY is a temporary one.
     */
    public enum RealmThread {
        MAIN,
        ANY,
    }
}
