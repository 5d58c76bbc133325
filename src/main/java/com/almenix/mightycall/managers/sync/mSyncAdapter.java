package com.almenix.mightycall.managers.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.managers.ContactsManager;
import com.almenix.mightycall.util.Log;

/**
 * Sync adapter that reloads the app's contacts when the system requests a sync.
 */
public class mSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "SyncManagerAdapter";

    public mSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        Log.d(TAG, "onCreate()");
    }

    /**
     * Removes the contacts from the app and schedules a new contact sync, unless the
     * contact limit is exceeded, in which case the limit dialog status is saved instead.
     *
     * @param account    an Account object associated with the authenticator service
     * @param extras     SyncAdapter-specific parameters
     * @param authority  Content authority
     * @param provider   A ContentProviderClient that points to the ContentProvider for this
     *                   authority
     * @param syncResult the result of the sync
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.d(TAG, "onPerformSync() account=" + account);

        MightyCallApplication mightyCallApplication = MightyCallApplication.getInstance();
        ContactsManager contactsManager = mightyCallApplication.contactsManager;
        // Contacts are removed before the limit check, so they are gone in both branches,
        // including when no sync is scheduled.
        mightyCallApplication.syncManager.deleteContactsFromApp();

        // When over the limit, only the dialog status is saved and nothing is synced again.
        if (contactsManager.isLimitExceeded()) {
            Log.d(TAG, "LimitExceeded");
            mightyCallApplication.syncManager.saveLimitDialogStatus();
        } else {
            // The current limit is passed as the number of contacts to sync.
            final int count = contactsManager.getLimit();
            Log.d(TAG, "scheduleSync of " + count);
            mightyCallApplication.syncManager.scheduleSync(count);
        }
        // Logged on both paths; the sync is only scheduled here, not run.
        Log.d(TAG, "perform sync contacts from native side");
    }

}
