package com.almenix.mightycall.managers.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import android.util.Log;

/**
 * Service to handle Account authentication.
 * <p>
 * It creates the authenticator and returns its IBinder.
 */
public class mAuthenticatorService extends Service {

    private static final String TAG = "SyncManagerAuthService";

    private mAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        mAuthenticator = new mAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return mAuthenticator.getIBinder();
    }

}
