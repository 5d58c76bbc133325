/*
 * Mirrors the app's contact list into the Android contacts provider under an account of the app's
 * own type, and keeps a map between app contact ids and native contact ids. Account creation and
 * removal go through AccountManager and depend on the logged-in user and the contacts permission;
 * verifyAccountStatus reconciles the two. scheduleSync waits ten seconds on the main looper and
 * then starts a worker thread. That thread deletes native copies of contacts flagged deleted, then
 * creates native copies for contacts the map does not yet know. The id map is stored as JSON in a
 * private SharedPreferences file and reloaded by getContactsPair before each pass.
 * deleteContactsFromApp works in the other direction: it removes app contacts whose native copies
 * the provider lists as deleted.
 */
package com.almenix.mightycall.managers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.configuration.PolicyManager;
import com.almenix.mightycall.models.models.Contact;
import com.almenix.mightycall.models.models.ContactChannel;
import com.almenix.mightycall.models.models.ContactData;
import com.almenix.mightycall.models.types.NativeContact;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.util.Log;
import com.almenix.mightycall.util.ext.StringExtKt;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.realm.RealmList;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * State shared across methods lives in contactIDs and userName, which most public entry points
 * reload from preferences or from the current user before working. The handler and runnable fields
 * exist only to debounce scheduleSync.
 */
public class ContactsSyncManager {

    private static final String TAG = "SyncManager";
    /**
     * Category and Screen values that are put into the analytics parameter maps built in this
     * class.
     */
    private static final String CATEGORY = "Server";
    private static final String SCREEN = "Native_Contact_Book";

    /**
     * Preference key, in the SYNC_MANAGER_PREFERENCES file, under which saveContactsPair stores
     * the id map as a JSON object string.
     */
    public static final String CONTACT_IDS = "ContactsSyncManager.ContactIDS";
    /**
     * Boolean key set to true by saveLimitDialogStatus; it lives in the sync preferences file, so
     * every clear of that file resets it.
     */
    public static final String CONTACTS_LIMITS = "ContactsSyncManager.ContactsLimits";
    /**
     * Key for the stored login in the ACCOUNT_PREFERENCES file, read by getStoredUserAccount and
     * written by saveUserAccount.
     */
    private static final String USER_ACCOUNT = "ContactsSyncManager.UserAccount";
    public static final String OVER_CONTACTS_IDS = "ContactsSyncManager.OverContactsIds";
    /**
     * Name of the preferences file holding the id map and limit flag. removeAccount,
     * onRemoveAccountDone and verifyAccountStatus clear the whole file when the account goes away,
     * because the native rows the map points at go with the account.
     */
    public static final String SYNC_MANAGER_PREFERENCES = "ContactsSyncManager.SyncManagerPreference";
    /**
     * A separate file keeps the stored login apart from the sync file, so clearing the sync state
     * does not forget which user the account belonged to.
     */
    public static final String ACCOUNT_PREFERENCES = "ContactsSyncManager.AccountPreference";
    public static final String FIRST_ADD_CONTACTS_DOWNSHIFT = "ContactsSyncManager.FirstAddContactsDownshift";

    /**
     * Custom data-row mimetypes for the per-phone SMS and call actions, formatted from string
     * resources with the app package. The insert, update and delete helpers all match rows by
     * these exact strings.
     */
    private final String mimetypeSendSMS;
    private final String mimetypeCall;

    /**
     * Static, so it is shared by every instance. It is true while a sync worker thread is running,
     * and a timer firing in that window skips its run instead of starting a second thread.
     */
    private static boolean syncFlag = false;

    private final ContentResolver resolver;

    private final String accountType;
    /**
     * Set from the current user's login before account work. createAccount uses it as the account
     * name, and deleteContactsFromApp uses it as the account filter.
     */
    private String userName = "";
    /**
     * One map holds both directions: app id to native id and native id to app id. With app id 42
     * and native id 17 it contains {"42":"17","17":"42"}. getContactsPair replaces the instance
     * wholesale.
     */
    private Map<String, String> contactIDs;

    private final Context context;
    private final AccountManager accountManager;
    private final SharedPreferences syncManagerPrefs;
    /**
     * Created lazily on the first scheduleSync call; bound to the main looper.
     */
    private Handler syncHandler;
    /**
     * The last posted sync task, kept so a newer scheduleSync call can cancel it before it fires.
     */
    private Runnable syncRunnable;

    /**
     * Callback that removeAccountAsync invokes on the main thread, and only after removal
     * succeeded.
     */
    public interface RemoveAccountListener {
        void onCompleted();
    }

    /**
     * Preferences are opened through the application context with mode 0, which is MODE_PRIVATE.
     * Both custom mimetypes are formatted with the app package from PolicyManager, so they differ
     * per package.
     */
    public ContactsSyncManager(Context context) {
        this.context = context;
        accountManager = AccountManager.get(context);
        resolver = context.getContentResolver();
        syncManagerPrefs = context.getApplicationContext().getSharedPreferences(SYNC_MANAGER_PREFERENCES, 0);
        contactIDs = new HashMap<>();
        accountType = context.getString(R.string.account_type);
        mimetypeCall = context.getString(R.string.additional_mobile, PolicyManager.INSTANCE.getAppPackage());
        mimetypeSendSMS = context.getString(R.string.additional_sms, PolicyManager.INSTANCE.getAppPackage());
    }

    /**
     * Reports the contacts permission status through PermissionsManager; several sync paths check
     * it first.
     */
    public boolean hasPermissions() {
        return PermissionsManager
                .Companion
                .getPermissionStatus(context, PermissionsManager.Permissions.CONTACTS);
    }

    /**
     * Sync counts as active only when an account of this type exists and the contacts permission
     * is granted.
     */
    public boolean isSyncActive() {
        return isAccountAvailable() && hasPermissions();
    }

    /**
     * Reconciles the account with the current state. If the account is missing, the sync
     * preferences are cleared first. Then, with the permission granted, the account is recreated
     * only when the stored login equals the current user's login; otherwise the stored login is
     * erased. For example, stored "a" with current "a" recreates the account, while stored "" with
     * current "a" clears the account preferences and creates nothing. If the account exists but
     * the permission is gone, the account is removed.
     */
    public void verifyAccountStatus() {
        if (!isAccountAvailable()) {
            syncManagerPrefs.edit().clear().apply();
            if (hasPermissions()) {
                String userAccount = getStoredUserAccount();
                // With no logged-in user this returns after the sync preferences were already
                // cleared, leaving the stored login untouched.
                if (MightyCallApplication.getInstance().getUser() == null){
                    return;
                }
                // An equal login means the same user had sync on before, so the account is
                // restored without asking again.
                if (userAccount.equals(MightyCallApplication.getInstance().getUser().getLogin())) {
                    createAccount();
                } else {
                    saveUserAccount(null);
                }
            }

        } else {
            if (!hasPermissions()) {
                removeAccount();
            }
        }
    }

    /**
     * Synchronous removal on the caller's thread. For each account of this type it turns off
     * automatic contacts sync before removing the account explicitly. Accounts of other types, and
     * null entries, are skipped.
     */
    public void removeAccount() {
        Account[] accountsArr = accountManager.getAccounts();
        for (Account account : accountsArr) {
            if (account != null && account.type != null && account.type.equals(accountType)) {
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
                accountManager.removeAccountExplicitly(account);
            }
        }

        // Clears the id map and limit flag in every case, including when no matching account was
        // found.
        syncManagerPrefs.edit().clear().apply();
    }

    /**
     * Runs removeAccountsOfType on the RxJava io scheduler and delivers the result on the Android
     * main thread. On success the sync preferences are cleared and the listener is notified; on
     * error the failure is only logged.
     */
    public void removeAccountAsync(final RemoveAccountListener listener) {
        Log.d(TAG, "removeAccountAsync() started");
        final Callable<Boolean> callable = this::removeAccountsOfType;
        // Removes the accounts on the io scheduler and reports back on the main thread
        Single<Boolean> subscribed = Single.fromCallable(callable).subscribeOn(Schedulers.io());
        Single<Boolean> observed = subscribed.observeOn(AndroidSchedulers.mainThread());
        observed.subscribe(
                aBoolean -> onRemoveAccountDone(listener, aBoolean),
                ContactsSyncManager::logRemoveAccountError);
    }

    /**
     * Does the same removal loop as removeAccount, minus the preference clearing, which
     * onRemoveAccountDone does on the main thread instead. It returns true so the Single has a
     * value to emit.
     */
    private Boolean removeAccountsOfType() {
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            if (account != null && account.type != null && account.type.equals(accountType)) {
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
                accountManager.removeAccountExplicitly(account);
            }
        }

        return true;
    }

    /**
     * Runs on the main thread after a successful removal. A null listener is allowed and simply
     * not called.
     */
    private void onRemoveAccountDone(final RemoveAccountListener listener, Boolean aBoolean) {
        Log.d(TAG, "removeAccountAsync() completed");

        syncManagerPrefs.edit().clear().apply();

        if (listener != null) {
            listener.onCompleted();
        }
    }

    /**
     * On failure the listener is never called and the sync preferences stay as they were.
     */
    private static void logRemoveAccountError(Throwable throwable) {
        Log.d(TAG, "removeAccountAsync() failed: " + throwable.getMessage());
    }

    /**
     * Returns true only when it actually added an account. It returns false when there is no user
     * or when any account of this type already exists. The new account is named after the user's
     * login, is added with no password and no extras, and gets automatic sync enabled for the
     * contacts authority.
     */
    public boolean createAccount() {

        if (MightyCallApplication.getInstance().getUser() == null){
           return false;
        }

        userName = MightyCallApplication.getInstance().getUser().getLogin();
        ArrayList<String> existingAccountTypes = new ArrayList<>();
        for (Account acc : accountManager.getAccounts()) {
            existingAccountTypes.add(acc.type);
            Log.d(TAG, "one of accounts " + acc.name + " " + acc.type);
        }
        if (!existingAccountTypes.contains(accountType)) {
            Account account = new Account(userName, accountType);
            accountManager.addAccountExplicitly(account, null, null);
            Log.d(TAG, "Account Created");
            Log.d(TAG, "acc name: " + account.name + " acc type: " + account.type);
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

            return true;
        }

        return false;
    }

    /**
     * When syncOperation is true, appends the caller_is_syncadapter=true query parameter that the
     * contacts provider reads to tell sync-adapter writes from ordinary edits. Every call in this
     * class passes true.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean syncOperation) {
        if (syncOperation) {
            return uri.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        }
        return uri;
    }

    /**
     * Builds one applyBatch list for a new native contact. The list holds, in order: a raw contact
     * in this account with aggregation disabled, a Settings row that makes ungrouped contacts
     * visible, a structured name, one phone row per number, an optional email, the default avatar
     * photo, and then a call row and an SMS row per number. On success it looks up the new native
     * id and stores the pair in both directions. If the batch throws, it returns before the map
     * changes, so the next syncContacts still sees the contact as missing and tries again.
     */
    private void createNativeContact(Contact contact) {

        if (MightyCallApplication.getInstance().getUser() == null){
            return;
        }

        userName = MightyCallApplication.getInstance().getUser().getLogin();
        // The avatar is decoded and encoded once per call and reused for this contact's photo row.
        byte[] avatarImageData = getAvatarImageData();

        if (contact == null) {
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        String accName = null;
        String accType = null;

        // Uses the first account of this type. If none is found, accName and accType stay null for
        // the inserts and for the later query.
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            if (account.type.equals(accountType)) {
                accName = account.name;
                accType = account.type;
                break;
            }
        }

        // This raw contact insert must stay at index 0, because each data row below takes its
        // RAW_CONTACT_ID from result 0 through withValueBackReference.
        ops.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.RawContacts.CONTENT_URI, true))
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accName)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accType)
                .withValue(ContactsContract.RawContacts.AGGREGATION_MODE,
                        ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
                .build());

        // Marks ungrouped contacts of this account as visible, so the new raw contact shows up
        // even though it belongs to no group.
        ops.add(ContentProviderOperation.newInsert(
                addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI, true))
                .withValue(ContactsContract.Settings.ACCOUNT_NAME, accName)
                .withValue(ContactsContract.Settings.ACCOUNT_TYPE, accType)
                .withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, 1)
                .build());

        // Null name parts become empty strings, so the name row always carries all three columns.
        String firstname = contact.getFirstName() != null ? contact.getFirstName() : "";
        String lastname = contact.getLastName() != null ? contact.getLastName() : "";
        String patronomyc = contact.getPatronymic() != null ? contact.getPatronymic() : "";

        ops.add(ContentProviderOperation.newInsert(
                addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstname)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastname)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, patronomyc)
                .build());

        // Each number is stored exactly as the app contact holds it, typed as TYPE_OTHER. Only the
        // call and SMS rows below use the formatted form.
        if (contact.getPhones() != null && contact.getPhones().size() > 0) {
            for (int i = 0; i < contact.getPhones().size(); i++) {
                ops.add(ContentProviderOperation.newInsert(
                        addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhones().get(i))
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
                        .build());
            }
        }


        // The email row is added only for a non-null, non-empty address.
        if (contact.getEmail() != null && contact.getEmail().length() > 0) {
            ops.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, contact.getEmail())
                    .build());
        }

        // Every created contact gets the same default avatar. The row is omitted when the drawable
        // could not be decoded.
        if (avatarImageData != null) {
            ops.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, avatarImageData)
                    .build());
        }

        // For each number, two rows with the custom mimetypes are added. The call row fills data1
        // to data3 and the SMS row fills data4 to data6, each with the formatted number, an action
        // label from resources, and a summary joined by one space. A label L with formatted number
        // N gives the summary "L N".
        if (contact.getPhones() != null && contact.getPhones().size() > 0) {
            for (int i = 0; i < contact.getPhones().size(); i++) {
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, mimetypeCall)
                        .withValue("data1", PhoneNumberHelper.INSTANCE.formatPhoneNumber(contact.getPhones().get(i)))
                        .withValue("data2", context.getString(R.string.app_call))
                        .withValue("data3", context.getString(R.string.app_call) + ' ' + PhoneNumberHelper.INSTANCE.formatPhoneNumber(contact.getPhones().get(i)))
                        .build());

                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, mimetypeSendSMS)
                        .withValue("data4", PhoneNumberHelper.INSTANCE.formatPhoneNumber(contact.getPhones().get(i)))
                        .withValue("data5", context.getString(R.string.app_send_sms))
                        .withValue("data6", context.getString(R.string.app_send_sms) + ' ' + PhoneNumberHelper.INSTANCE.formatPhoneNumber(contact.getPhones().get(i)))
                        .build());
            }
        }

        // Any exception from the batch is printed and ends the method, so no id pair is recorded.
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        //Storing ids pair
        Uri uri = ContactsContract.Contacts.CONTENT_URI.buildUpon().build();
        // The Contacts URI is filtered by account name and type as query parameters, and the last
        // row of the result is taken as the contact just inserted.
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accName);
        builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, accType);
        uri = builder.build();

        Cursor cursor = resolver.query(uri, null, null, null, null);
        String nativeContactId = "";

        if (cursor != null) {
            // If the cursor is empty, moveToLast fails and the column read throws. That exception
            // is caught, so nativeContactId stays "" and the pair is stored with an empty native
            // id. deleteContactsFromNativePhoneBook and isNativeContactCreated skip such entries.
            cursor.moveToLast();

            try {
                nativeContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
            } catch (Exception e) {
                e.printStackTrace();
            }

            cursor.close();
        }

        // Both directions go into the same map. App id 42 with native id 17 adds "42"→"17" and
        // "17"→"42".
        contactIDs.put(contact.getContactId(), nativeContactId);
        contactIDs.put(nativeContactId, contact.getContactId());

        // The whole map is rewritten to preferences after every single creation.
        saveContactsPair(contactIDs);
    }

    /**
     * Converts a native contact into an app Contact and sends it through
     * contactsManager.createContact. Each field that fails validation is left out, sets the
     * incorrect-format popup flag and records an analytics event. The pair is stored later, in
     * onContactCreated, once the server answers.
     */
    private void createMCContact(String nativeId, NativeContact nativeContact) {
        Contact contact = new Contact();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        HashMap<String, String> params = new HashMap<>();
        params.put("Category", CATEGORY);
        params.put("Screen", SCREEN);
        params.put("Contact_Action", "Add");
        params.put("Native_ContactID", nativeId);

        // The limit applies to given and middle name together. If their concatenation exceeds 100
        // characters, neither is copied. 60 plus 50 characters, for example, rejects both.
        if ((nativeContact.getGivenName() + nativeContact.getMiddleName()).length() > 100) {
            Preferences.setDidShowIncorrectFormatPopup(preferences.edit(), true);
            params.put("Incorrect_Field", "Name");
            AnalyticsManager.getInstance().record("Incorrect_Field_Format", params);
        } else {
            contact.setFirstName(nativeContact.getGivenName());
            contact.setPatronymic(nativeContact.getMiddleName());
        }

        // The family name is checked alone against the same 100-character limit, and a null family
        // name is copied through as null.
        if (nativeContact.getFamilyName() != null && nativeContact.getFamilyName().length() > 100) {
            Preferences.setDidShowIncorrectFormatPopup(preferences.edit(), true);
            params.put("Incorrect_Field", "Surname");
            AnalyticsManager.getInstance().record("Incorrect_Field_Format", params);
        } else {
            contact.setLastName(nativeContact.getFamilyName());
        }

        RealmList<ContactChannel> channels = new RealmList<>();

        String email = nativeContact.getEmail();
        if (email != null && email.length() > 0) {
            if (email.contains("@") && email.indexOf("@") <= email.lastIndexOf(".")) {
                ContactChannel channel = new ContactChannel();
                channel.setEmail(nativeContact.getEmail());
                channels.add(channel);
            } else {
                Preferences.setDidShowIncorrectFormatPopup(preferences.edit(), true);
                params.put("Incorrect_Field", "Email");
                params.put("Incorrect_Data", nativeContact.getEmail());
                AnalyticsManager.getInstance().record("Incorrect_Field_Format", params);
            }
        }

        if (nativeContact.getPhones() != null) {
            for (int i = 0; i < nativeContact.getPhones().size(); i++) {
                String phone = nativeContact.getPhones().get(i);
                if (phone != null && phone.length() > 0) {
                    // Only one leading '+' is removed, and only for the length check.
                    // "+123456789012" is measured as 12 characters and accepted.
                    if (phone.charAt(0) == '+') {
                        phone = phone.substring(1);
                    }

                    // Accepts 11 to 15 digits, not counting a leading '+'
                    if (phone.length() >= 11 && phone.length() <= 15) {
                        ContactChannel channel = new ContactChannel();
                        // The channel stores the number as it came from the phone book, with any
                        // leading '+', not the stripped copy.
                        channel.setPhone(nativeContact.getPhones().get(i));
                        channels.add(channel);
                    } else {
                        // The same params map is reused for every field, so Incorrect_Field and
                        // Incorrect_Data keep the values of the most recent failure, and later
                        // events carry them too.
                        Preferences.setDidShowIncorrectFormatPopup(preferences.edit(), true);
                        params.put("Incorrect_Field", "Phone");
                        params.put("Incorrect_Data", nativeContact.getPhones().get(i));
                        AnalyticsManager.getInstance().record("Incorrect_Field_Format", params);
                    }
                }
            }
        }

        // The error callback adds the server message to this same params map before recording
        // Contact_API_Error.
        contact.setChannels(channels);
        MightyCallApplication.getInstance().contactsManager
                .createContact(contact, data -> onContactCreated(nativeId, data), error -> logContactApiError(params, error));
    }

    /**
     * Server success callback. When a created contact comes back, it stores the pair in both
     * directions and saves the map. Null data or a null contact leaves the map unchanged.
     */
    private void onContactCreated(String nativeId, ContactData data) {
        if (data != null) {
            Contact contact = data.getContact();
            if (contact != null) {
                contactIDs.put(contact.getContactId(), nativeId);
                contactIDs.put(nativeId, contact.getContactId());
                saveContactsPair(contactIDs);
            }
        }
    }

    /**
     * Resolves an aggregate contact id to the URI of its first raw contact, RawContacts/<rowId>.
     * It returns null when no raw contact matches. The id is pasted into the selection without
     * quoting, so it must be numeric text. An empty cursor reports isAfterLast before any move,
     * which sends it to the null branch.
     */
    private Uri getUriOfNativeContact(String id) {
        ContentResolver contentResolver = resolver;
        Uri uri = ContactsContract.RawContacts.CONTENT_URI;

        String selection = ContactsContract.RawContacts.CONTACT_ID + " = ";
        selection += id;

        Cursor cursor = contentResolver.query(uri, new String[]{ContactsContract.Data._ID}, selection, null, null);

        if (cursor != null && !cursor.isAfterLast()) {
            cursor.moveToFirst();
            long rawContactRowId = cursor.getLong(0);
            cursor.close();
            return uri.buildUpon().appendPath("" + rawContactRowId).build();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Deletes the custom call and SMS rows of the contact's first raw contact. Each delete targets
     * one row by _id and still requires one of the two mimetypes. If the contact is missing, the
     * null URI makes parseId throw inside the try, and nothing is deleted.
     */
    private void clearCallAndSendSmsFieldsFromNativePhoneBook(String id) {
        try {
            Uri uri = getUriOfNativeContact(id);
            // SQLite accepts == as equality, so these selections match the usual = form.
            String where = ContactsContract.Data.RAW_CONTACT_ID + " ==?  AND (" + ContactsContract.Data.MIMETYPE + "==? OR " + ContactsContract.Data.MIMETYPE + "==?)";
            String[] params = new String[]{String.valueOf(ContentUris.parseId(uri)), mimetypeCall, mimetypeSendSMS};
            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);

            if (cursor != null) {
                int idColumn = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String deleteWhere = ContactsContract.Data._ID + " ==?  AND (" + ContactsContract.Data.MIMETYPE + "==? OR " + ContactsContract.Data.MIMETYPE + "==?)";
                    String[] deleteParams = new String[]{String.valueOf(cursor.getInt(idColumn)), mimetypeCall, mimetypeSendSMS};
                    resolver.delete(ContactsContract.Data.CONTENT_URI, deleteWhere, deleteParams);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("!_@@Image_Exception", "" + e);
        }
    }

    /**
     * Same walk as the call/SMS cleanup, but it deletes every standard phone row of the raw
     * contact, one _id at a time.
     */
    private void deleteAllPhoneNumbersFromNativePhoneBook(String id) {
        try {
            Uri uri = getUriOfNativeContact(id);
            String where = ContactsContract.Data.RAW_CONTACT_ID + " ==?  AND (" + ContactsContract.Data.MIMETYPE + "==?)";
            String[] params = new String[]{String.valueOf(ContentUris.parseId(uri)), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);

            if (cursor != null) {
                int idColumn = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String deleteWhere = ContactsContract.Data._ID + " ==?  AND (" + ContactsContract.Data.MIMETYPE + "==?)";
                    String[] deleteParams = new String[]{String.valueOf(cursor.getInt(idColumn)), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
                    resolver.delete(ContactsContract.Data.CONTENT_URI, deleteWhere, deleteParams);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("!_@@Image_Exception", "" + e);
        }
    }

    /**
     * Update-or-insert for the photo row. It looks up an existing photo row of the raw contact; if
     * one is found it is updated by _id, otherwise a new row is inserted. The Email constants used
     * here name the shared Data columns raw_contact_id and is_super_primary. Nothing happens if
     * the avatar cannot be decoded.
     */
    private void updatePhotoOfNativeContact(String id) {
        byte[] avatarImageData = getAvatarImageData();

        if (avatarImageData != null) {
            try {
                Uri uri = getUriOfNativeContact(id);
                ContentValues values = new ContentValues();
                String where = ContactsContract.Data.RAW_CONTACT_ID + " == " + ContentUris.parseId(uri) + " AND " + ContactsContract.Data.MIMETYPE + "=='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";

                Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);

                int idColumn = 0;
                if (cursor != null)
                    idColumn = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);

                // -1 means no existing row was found, which selects the insert branch below.
                int dataRowId = -1;
                if (cursor != null && cursor.moveToFirst())
                    dataRowId = cursor.getInt(idColumn);

                if (cursor != null)
                    cursor.close();

                values.put(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, ContentUris.parseId(uri));
                values.put(ContactsContract.CommonDataKinds.Email.IS_SUPER_PRIMARY, 1);
                values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, avatarImageData);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

                if (dataRowId >= 0) {
                    resolver.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " = " + dataRowId, null);
                } else {
                    resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            } catch (Exception e) {
                Log.e("!_@@Image_Exception", "" + e);
            }
        }
    }

    /**
     * Only inserts: one new phone row per number for the contact's first raw contact. Existing
     * phone rows are not touched, so replacing numbers needs a delete first, for example through
     * deleteAllPhoneNumbersFromNativePhoneBook. A failure on one number is logged and the loop
     * goes on.
     */
    private void updatePhones(final String id, final ArrayList<String> phonestoUpdate) {

        if (phonestoUpdate != null) {
            Uri uri = getUriOfNativeContact(id);

            for (int i = 0; i < phonestoUpdate.size(); i++) {
                try {
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContentUris.parseId(uri));
                    // Only the first number in the list is marked super primary.
                    if (i == 0) {
                        values.put(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY, 1);
                    }
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phonestoUpdate.get(i));
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                } catch (Exception e) {
                    Log.e("!_@@Image_Exception", "" + e);
                }
            }
        }
    }

    /**
     * Adds a call row and an SMS row per number with the same column layout createNativeContact
     * uses. It does not remove old rows, so clearCallAndSendSmsFieldsFromNativePhoneBook is the
     * matching cleanup.
     */
    private void updateCallAndSendSmsFields(final String id, final ArrayList<String> phonestoUpdate) {
        if (phonestoUpdate != null) {
            Uri uri = getUriOfNativeContact(id);

            for (int i = 0; i < phonestoUpdate.size(); i++) {
                try {
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(uri));
                    values.put("data1", PhoneNumberHelper.INSTANCE.formatPhoneNumber(phonestoUpdate.get(i)));
                    values.put("data2", context.getString(R.string.app_call));
                    values.put("data3", context.getString(R.string.app_call) + ' ' + PhoneNumberHelper.INSTANCE.formatPhoneNumber(phonestoUpdate.get(i)));
                    values.put(ContactsContract.Data.MIMETYPE, mimetypeCall);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, values);

                    values = new ContentValues();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(uri));
                    values.put("data4", PhoneNumberHelper.INSTANCE.formatPhoneNumber(phonestoUpdate.get(i)));
                    values.put("data5", context.getString(R.string.app_send_sms));
                    values.put("data6", context.getString(R.string.app_send_sms) + ' ' + PhoneNumberHelper.INSTANCE.formatPhoneNumber(phonestoUpdate.get(i)));
                    values.put(ContactsContract.Data.MIMETYPE, mimetypeSendSMS);

                    resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                } catch (Exception e) {
                    Log.e("!_@@Image_Exception", "" + e);
                }
            }
        }
    }

    /**
     * Decodes the default avatar drawable and encodes it as PNG. The quality value of 100 has no
     * effect, because PNG compression is lossless. It returns null when the resource does not
     * decode to a bitmap, and every call decodes again.
     */
    private byte[] getAvatarImageData() {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contacts_sync_default_avatar);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }

        return null;
    }

    /**
     * Guard order matters here. A missing permission also removes the account, while a missing
     * account, a null list or no user just returns. After the guards it reloads the id map and
     * creates a native contact for each app id that is not yet a key in the map.
     */
    public void syncContacts(ArrayList<Contact> contacts, int syncMode) {

        if (!hasPermissions()) {
            removeAccount();
            return;
        }

        if (!isAccountAvailable()) {
            return;
        }

        if (contacts == null) {
            return;
        }


        if (MightyCallApplication.getInstance().getUser() == null){
            return;
        }

        userName = MightyCallApplication.getInstance().getUser().getLogin();

        // Reloading from preferences picks up pairs saved by earlier runs or by other instances,
        // since only the stored JSON persists.
        contactIDs = getContactsPair();

        HashMap<String, Contact> originalContactsHashMap = new HashMap<>();

        //Populates outer collection
        for (Contact contact : contacts) {
            // Contacts are keyed by id, so if two share an id the later one wins and only one
            // native copy is created.
            originalContactsHashMap.put(contact.getContactId(), contact);
        }

        Log.d(TAG, "syncContacts() prepared " + originalContactsHashMap.size() + " origin contact(s)");

        int createdCount = 0;
        //Getting created contacts
        for (Contact contact : originalContactsHashMap.values()) {
            // Membership is tested against the app id key. A pair stored with an empty native id
            // still counts as created.
            if (!contactIDs.containsKey(contact.getContactId())) {
                createNativeContact(contact);
                createdCount++;
            }
        }

        Log.d(TAG, "syncContacts() created " + createdCount + " native contact(s)");

        Log.d(TAG, "syncContacts() two-way sync disabled in build settings");
    }

    /**
     * True when any account of this type is registered; it does not check the account name.
     */
    public boolean isAccountAvailable() {
        Account[] accounts = accountManager.getAccounts();
        boolean isAvailable = false;
        for (Account account : accounts) {
            if (account.type.equals(accountType)) {
                isAvailable = true;
                break;
            }
        }
        return isAvailable;
    }

    /**
     * Returns the text of the first note row of the contact's first raw contact. It returns null
     * when there is no row or any step throws.
     */
    private String getNote(String id) {
        Uri uri;
        String note = null;

        try {
            uri = getUriOfNativeContact(id);

            String where = ContactsContract.Data.RAW_CONTACT_ID + " ==?  AND " + ContactsContract.Data.MIMETYPE + "==?";
            String[] params = new String[]{String.valueOf(ContentUris.parseId(uri)), ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
            if (cursor != null && !cursor.isAfterLast()) {
                cursor.moveToFirst();
                note = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("!_@@Image_Exception", "" + e);
        }
        return note;
    }

    /**
     * Update-or-insert for the note row, with a null note stored as "". Only the first matching
     * row is updated.
     */
    private void updateNote(String id, String note) {
        if (note == null) {
            note = "";
        }

        try {
            Uri uri = getUriOfNativeContact(id);
            ContentValues values = new ContentValues();
            String where = ContactsContract.Data.RAW_CONTACT_ID + " == " + ContentUris.parseId(uri) + " AND " + ContactsContract.Data.MIMETYPE + "=='" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'";

            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);

            int idColumn = 0;
            if (cursor != null)
                idColumn = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);

            int dataRowId = -1;
            if (cursor != null && cursor.moveToFirst())
                dataRowId = cursor.getInt(idColumn);

            if (cursor != null)
                cursor.close();

            values.put(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, ContentUris.parseId(uri));
            values.put(ContactsContract.CommonDataKinds.Note.IS_SUPER_PRIMARY, 1);
            values.put(ContactsContract.CommonDataKinds.Note.NOTE, note);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);

            if (dataRowId >= 0) {
                resolver.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " = " + dataRowId, null);
            } else {
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        } catch (Exception e) {
            Log.e("!_@@Image_Exception", "" + e);
        }
    }

    /**
     * Update-or-insert for a single email row. When the contact has several, only the first one
     * returned by the query is overwritten; a null address becomes "".
     */
    private void updateEmails(String id, String email) {
        if (email == null) {
            email = "";
        }

        try {
            Uri uri = getUriOfNativeContact(id);
            ContentValues values = new ContentValues();
            String where = ContactsContract.Data.RAW_CONTACT_ID + " == " + ContentUris.parseId(uri) + " AND " + ContactsContract.Data.MIMETYPE + "=='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";

            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);

            int idColumn = 0;
            if (cursor != null)
                idColumn = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);

            int dataRowId = -1;
            if (cursor != null && cursor.moveToFirst())
                dataRowId = cursor.getInt(idColumn);

            if (cursor != null)
                cursor.close();

            values.put(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, ContentUris.parseId(uri));
            values.put(ContactsContract.CommonDataKinds.Email.IS_SUPER_PRIMARY, 1);
            values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);

            if (dataRowId >= 0) {
                resolver.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " = " + dataRowId, null);
            } else {
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        } catch (Exception e) {
            Log.e("!_@@Image_Exception", "" + e);
        }
    }

    /**
     * Update-or-insert on the structured name row, writing only GIVEN_NAME. If no name row exists,
     * the inserted row carries only the given name. updateLastName and updateMiddleName below
     * follow the same steps for their own column.
     */
    private void updateFirstName(String id, String firstName) {
        if (firstName == null) {
            firstName = "";
        }

        try {
            Uri uri = getUriOfNativeContact(id);
            ContentValues values = new ContentValues();
            String where = ContactsContract.Data.RAW_CONTACT_ID + " == " + ContentUris.parseId(uri) + " AND " + ContactsContract.Data.MIMETYPE + "=='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";

            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);

            int idColumn = 0;
            if (cursor != null)
                idColumn = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);

            int dataRowId = -1;
            if (cursor != null && cursor.moveToFirst())
                dataRowId = cursor.getInt(idColumn);

            if (cursor != null)
                cursor.close();

            values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, ContentUris.parseId(uri));
            values.put(ContactsContract.CommonDataKinds.StructuredName.IS_SUPER_PRIMARY, 1);
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

            if (dataRowId >= 0) {
                resolver.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " = " + dataRowId, null);
            } else {
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        } catch (Exception e) {
            Log.e("!_@@Image_Exception", "" + e);
        }
    }

    /**
     * Same as updateFirstName, but it writes FAMILY_NAME; null becomes "".
     */
    private void updateLastName(String id, String lastName) {
        if (lastName == null) {
            lastName = "";
        }

        try {
            Uri uri = getUriOfNativeContact(id);
            ContentValues values = new ContentValues();
            String where = ContactsContract.Data.RAW_CONTACT_ID + " == " + ContentUris.parseId(uri) + " AND " + ContactsContract.Data.MIMETYPE + "=='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";

            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);

            int idColumn = 0;
            if (cursor != null)
                idColumn = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);

            int dataRowId = -1;
            if (cursor != null && cursor.moveToFirst())
                dataRowId = cursor.getInt(idColumn);

            if (cursor != null)
                cursor.close();

            values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, ContentUris.parseId(uri));
            values.put(ContactsContract.CommonDataKinds.StructuredName.IS_SUPER_PRIMARY, 1);
            values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

            if (dataRowId >= 0) {
                resolver.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " = " + dataRowId, null);
            } else {
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        } catch (Exception e) {
            Log.e("!_@@Image_Exception", "" + e);
        }
    }

    /**
     * Same as updateFirstName, but it writes MIDDLE_NAME; null becomes "".
     */
    private void updateMiddleName(String id, String middleName) {
        if (middleName == null) {
            middleName = "";
        }

        try {
            Uri uri = getUriOfNativeContact(id);
            ContentValues values = new ContentValues();
            String where = ContactsContract.Data.RAW_CONTACT_ID + " == " + ContentUris.parseId(uri) + " AND " + ContactsContract.Data.MIMETYPE + "=='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";

            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);

            int idColumn = 0;
            if (cursor != null)
                idColumn = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);

            int dataRowId = -1;
            if (cursor != null && cursor.moveToFirst())
                dataRowId = cursor.getInt(idColumn);

            if (cursor != null)
                cursor.close();

            values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, ContentUris.parseId(uri));
            values.put(ContactsContract.CommonDataKinds.StructuredName.IS_SUPER_PRIMARY, 1);
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

            if (dataRowId >= 0) {
                resolver.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " = " + dataRowId, null);
            } else {
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        } catch (Exception e) {
            Log.e("!_@@Image_Exception", "" + e);
        }
    }

    /**
     * Reads a native contact by aggregate contact id with three queries: the first structured name
     * row sorted by given name, the first email, and all phone numbers. Null name parts become "",
     * a null email leaves the email unset, and phones are stripped and de-duplicated in query
     * order.
     */
    private NativeContact getNativeContactById(String id) {

        NativeContact contact = new NativeContact();

        String[] projection = new String[]{ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME};

        String where = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";
        String[] params = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id};
        String sortOrder = ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;

        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContactsContract.Data.CONTENT_URI;

        Cursor cursor = resolver.query(uri, projection, where, params, sortOrder);

        // An empty cursor reports isAfterLast before any move, so name fields stay unset when the
        // contact has no name row.
        if (cursor != null && !cursor.isAfterLast()) {
            cursor.moveToFirst();
            String str;
            str = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
            contact.setGivenName(str);

            if (str == null) {
                contact.setGivenName("");
            }

            str = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
            contact.setFamilyName(str);

            if (str == null) {
                contact.setFamilyName("");
            }

            str = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
            contact.setMiddleName(str);

            if (str == null) {
                contact.setMiddleName("");
            }

            cursor.close();
        }

        String emailWhere = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ";
        emailWhere += id;

        cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                emailWhere,
                null,
                null);

        if (cursor != null && !cursor.isAfterLast()) {
            cursor.moveToFirst();
            String str;
            str = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

            if (str != null) {
                contact.setEmail(str);
            }

            cursor.close();
        }

        String phoneWhere = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ";
        phoneWhere += id;

        cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                phoneWhere,
                null,
                null);

        if (cursor != null) {
            ArrayList<String> phones = new ArrayList<>();

            while (cursor.moveToNext()) {
                String str;
                str = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Stripping happens before the duplicate check, so numbers that are equal after
                // stripping collapse into one entry.
                str = StringExtKt.stripPhoneNumber(str);
                if (!phones.contains(str))
                    phones.add(str);
            }

            // The list is set even when empty, as long as the phone query returned a cursor.
            contact.setPhones(phones);
            cursor.close();
        }

        return contact;
    }

    /**
     * Replaces the field with a fresh map parsed from the stored JSON; a missing key parses as
     * "{}", which gives an empty map. Any exception, including a value that is not a String, stops
     * the parse. Entries read before the failure are kept, and the partial map is returned.
     */
    private Map<String, String> getContactsPair() {
        contactIDs = new HashMap<>();

        try {
            if (syncManagerPrefs != null) {
                String jsonMapString = syncManagerPrefs.getString(CONTACT_IDS, new JSONObject().toString());
                if (jsonMapString != null) {
                    JSONObject jsonObject = new JSONObject(jsonMapString);
                    for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        String value = (String) jsonObject.get(key);
                        contactIDs.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contactIDs;
    }

    /**
     * Serializes the whole map to JSON and writes it with apply, which stores it asynchronously. A
     * ConcurrentModificationException while building the JSON is printed, and the previous stored
     * value remains.
     */
    private void saveContactsPair(Map<String, String> idHashMap) {
        if (syncManagerPrefs != null) {
            try {
                JSONObject jsonObject = new JSONObject(idHashMap);
                String jsonMapString = jsonObject.toString();
                SharedPreferences.Editor editor = syncManagerPrefs.edit();
                editor.putString(CONTACT_IDS, jsonMapString);
                editor.apply();
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the error message to the caller's params map, so the caller sees the change, then
     * records Contact_API_Error with it.
     */
    private static void logContactApiError(Map params, VolleyError error) {
        params.put("Incorrect_Data", error.getLocalizedMessage());
        AnalyticsManager.getInstance().record("Contact_API_Error", params);
    }

    /**
     * Same as logContactApiError, plus a debug log line.
     */
    private static void logUpdateContactError(Map params, VolleyError error) {
        Log.d(TAG, "syncContacts() error in updateContact: " + error.getMessage());
        params.put("Incorrect_Data", error.getLocalizedMessage());
        AnalyticsManager.getInstance().record("Contact_API_Error", params);
    }

    /**
     * For each contact flagged deleted, it finds the paired native id, deletes that native contact
     * through its lookup URI, and then drops both directions of the pair. The map is reloaded from
     * preferences for every deleted contact. Contacts without a pair, or with an empty native id,
     * are skipped and their entries left in place.
     */
    public void deleteContactsFromNativePhoneBook(ArrayList<Contact> contacts) {
        if (contacts != null) {

            if (!isAccountAvailable()) {
                return;
            }

            if (contacts.size() == 0) {
                return;
            }

            for (Contact contact : contacts) {
                if (contact.isDeleted()) {

                    contactIDs = getContactsPair();

                    String nativeContactId = contactIDs.get(contact.getContactId());
                    Cursor cursor = null;

                    if (nativeContactId == null || nativeContactId.length() == 0)
                        continue;

                    try {
                        // The native id is pasted into the selection unquoted. If the query throws
                        // SQLiteException, the contact is skipped and its pair is kept for a later
                        // run.
                        cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + "=" + nativeContactId, null, null);

                    } catch (SQLiteException e){
                        continue;
                    }

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            try {
                                String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                                Uri deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                                // The delete goes through the lookup URI and is also narrowed to
                                // the same _id. A failure on one row is logged and does not stop
                                // the loop.
                                resolver.delete(deleteUri, ContactsContract.Contacts._ID + "=" + nativeContactId, null);
                            } catch (Exception e) {
                                Log.e(TAG, "Delete error: " + e);
                            }
                        }

                        cursor.close();
                    }

                    // The pair is removed even when the native contact was already gone and the
                    // cursor had no rows. This keeps the map from holding ids that no longer
                    // exist.
                    String nativeId = contactIDs.get(contact.getContactId());
                    contactIDs.remove(contact.getContactId());
                    contactIDs.remove(nativeId);
                    ContactsSyncManager.this.saveContactsPair(contactIDs);
                }
            }
        }
    }

    /**
     * Reverse direction: asks DeletedContacts, with this account's name and type as query
     * parameters, for contact ids the provider recorded as deleted. For each one found in the map,
     * it removes both directions of the pair, records analytics, and deletes the app contact. It
     * runs only with the permission, the account and a logged-in user.
     */
    public void deleteContactsFromApp() {

        if (!hasPermissions()) {
            return;
        }

        if (!isAccountAvailable()) {
            return;
        }

        if (MightyCallApplication.getInstance().getUser() == null){
            return;
        }

        userName = MightyCallApplication.getInstance().getUser().getLogin();

        contactIDs = getContactsPair();

        Uri uri = ContactsContract.DeletedContacts.CONTENT_URI.buildUpon().build();
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, userName);
        builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
        uri = builder.build();

        Cursor cursor = resolver.query(uri, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                String deletedId = cursor.getString(cursor.getColumnIndex(ContactsContract.DeletedContacts.CONTACT_ID));

                // deletedId is a native id, so here nativeId receives the app id mapped from it,
                // and pairedId the native id mapped back. With {"42":"17","17":"42"} and deletedId
                // "17", nativeId is "42" and pairedId is "17", both keys are removed, and app
                // contact 42 is deleted.
                if (contactIDs.containsKey(deletedId)) {
                    String nativeId = contactIDs.get(deletedId);
                    String pairedId = contactIDs.get(nativeId);

                    contactIDs.remove(nativeId);
                    contactIDs.remove(pairedId);

                    saveContactsPair(contactIDs);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("Native_ContactID", deletedId);
                    params.put("Server_ContactID", nativeId);

                    // The duplicate check runs before the deletion, so it still sees the app
                    // contact in the local store.
                    if (MightyCallApplication.getInstance().contactsManager.areThereAnyDuplicateContactsThreadSafe(nativeId))
                        AnalyticsManager.getInstance().record("Duplicate_Contact", ContactsSyncManager.CATEGORY, ContactsSyncManager.SCREEN, params);

                    //Delete from LocalDB
                    MightyCallApplication.getInstance().contactsManager.deleteContactWithId(nativeId);
                    AnalyticsManager.getInstance().record("Delete_Contact", ContactsSyncManager.CATEGORY, ContactsSyncManager.SCREEN, params);

                    Log.d(TAG, "Del from app: delete contact: " + nativeId);
                }

                cursor.moveToNext();
            }

            cursor.close();
        }
    }

    /**
     * Takes an id, looks up its paired id in the map, and returns true when the provider has a
     * Contacts row with that _id whose lookup key could be read. A missing or empty pair, a query
     * failure, or an exception while reading the row all give false.
     */
    public boolean isNativeContactCreated(String nativeId) {

        contactIDs = getContactsPair();

        String nativeContactId = contactIDs.get(nativeId);
        Cursor cursor = null;

        if (nativeContactId == null || nativeContactId.length() == 0)
            return false;

        try {
            cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + "=" + nativeContactId, null, null);

            if (cursor == null)
                return false;
        } catch (SQLiteException ignored){
            return false;
        }

        String lookupKey = null;
        Uri deleteUri = null;

        // Returns on the first row that yields both a lookup key and a URI, and closes the cursor
        // on every exit path.
        while (cursor.moveToNext()) {
            try {
                lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
            } catch (Exception e) {
                Log.e(TAG, "Delete error: " + e);
                cursor.close();
                return false;
            }

            if (lookupKey != null && deleteUri != null) {
                cursor.close();
                return true;
            }
        }

        cursor.close();

        return false;
    }

    /**
     * Returns the login stored by saveUserAccount, or "" when none is stored.
     */
    public String getStoredUserAccount() {
        String uName = "";

        SharedPreferences accountPreferences = context.getApplicationContext().getSharedPreferences(ACCOUNT_PREFERENCES, 0);
        if (accountPreferences != null) {
            uName = accountPreferences.getString(USER_ACCOUNT, "");
        }

        return uName;
    }

    /**
     * A non-null id is stored as the login. A null id clears the whole account preferences file,
     * after which getStoredUserAccount returns "".
     */
    public void saveUserAccount(String id) {
        SharedPreferences accountsPreferences = context.getApplicationContext().getSharedPreferences(ACCOUNT_PREFERENCES, 0);

        if (accountsPreferences != null) {
            SharedPreferences.Editor accEditor = accountsPreferences.edit();

            if (id != null) {
                accEditor.putString(USER_ACCOUNT, id);
                accEditor.apply();
            } else {
                accEditor.clear().apply();
            }
        }
    }


    /**
     * Opens the same preferences file as the field, through the application context, and sets the
     * limit flag to true.
     */
    public void saveLimitDialogStatus() {
        SharedPreferences syncManagerPrefs = context.getApplicationContext().getSharedPreferences(SYNC_MANAGER_PREFERENCES, 0);
        if (syncManagerPrefs != null) {
            SharedPreferences.Editor syncEditor = syncManagerPrefs.edit();

            syncEditor.putBoolean(CONTACTS_LIMITS, true);
            syncEditor.apply();
        }
    }

    /**
     * Debounces sync requests. Each call cancels the pending task and posts a new one 10000 ms
     * later on the main looper, so calls at t=0 s and t=4 s lead to a single run at t=14 s. When
     * the task fires, it starts a worker thread unless one is already running, in which case that
     * request is dropped rather than deferred.
     */
    public void scheduleSync(final int syncMode) {

        if (syncHandler == null) {
            syncHandler = new Handler(Looper.getMainLooper());
        }

        if (syncRunnable != null) {
            syncHandler.removeCallbacks(syncRunnable);
        }

        syncRunnable = () -> {

            // The check and set both happen on the main looper, because the runnable runs there;
            // only the worker thread resets the flag.
            if (!syncFlag) {
                syncFlag = true;

                Thread thread = new Thread(() -> {
                    Log.d(TAG, "Sync thread run");
                    ContactsManager contactsManager = MightyCallApplication.getInstance().contactsManager;
                    if (contactsManager != null && hasPermissions()) {
                        if ((contactsManager.getDeletedContacts() != null) && (contactsManager.getContacts() != null)) {
                            Log.d(TAG, "got contacts");
                            // Deletions go first, so contacts removed in the app lose their native
                            // copies before syncContacts creates any missing ones.
                            deleteContactsFromNativePhoneBook(contactsManager.getDeletedContacts());
                            Log.d(TAG, "deleted contacts");

                            // Only SQLiteException from the sync pass is caught here. The clearing
                            // call and the flag reset below still run after such a failure.
                            try {
                                syncContacts(contactsManager.getContacts(), syncMode);
                                Log.d(TAG, "synced contacts");
                            } catch (SQLiteException e) {
                                e.printStackTrace();
                                Log.d(TAG, "Error in sync: " + e.getMessage());
                            }
                        }
                        // Runs whenever the manager exists and the permission is granted, even if
                        // the contact lists were null and nothing was synced.
                        contactsManager.performClearingThreadSafe();
                    }
                    // Reset on every normal exit of the thread, which lets the next timer run
                    // start a new worker.
                    syncFlag = false;
                });
                thread.start();
            }
        };

        syncHandler.postDelayed(syncRunnable, 10000);
    }
}
