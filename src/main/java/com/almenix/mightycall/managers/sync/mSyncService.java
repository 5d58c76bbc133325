/*
 * Gives the system a binder for the contacts sync adapter. The adapter is created once in onCreate
 * and kept in a static field, so later service instances reuse it. onBind then returns that
 * adapter's binder.
 */
package com.almenix.mightycall.managers.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.almenix.mightycall.util.Log;

/**
 * Service to handle Account sync.
 * <p>
 * It creates the sync adapter once and returns its IBinder.
 */
public class mSyncService extends Service {

    /**
     * Static so the adapter outlives a single service instance; it stays null until the first
     * onCreate.
     */
    private static mSyncAdapter mSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();

    private static final String TAG = "SyncManagerService";

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");

        // The lock and the null check together ensure that at most one adapter is ever built, even
        // if onCreate runs more than once.
        synchronized (sSyncAdapterLock) {
            if (mSyncAdapter == null) {
                Log.d(TAG, "create mSyncAdapter");
                mSyncAdapter = new mSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        // Android calls onCreate before onBind, so the adapter is already set here.
        return mSyncAdapter.getSyncAdapterBinder();
    }

}
