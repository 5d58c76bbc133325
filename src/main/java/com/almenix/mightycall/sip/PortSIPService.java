package com.almenix.mightycall.sip;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service that hands each client its own instance through SIPBinder.
 */
public class PortSIPService extends Service {

    // Binder given to clients
    private SIPBinder mBinder = new SIPBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Class used for the client Binder.
     */
    public class SIPBinder extends Binder {
        /**
         * Returns the outer service object itself, so this only works for clients in the same
         * process.
         */
        public PortSIPService getService() {
            // Return this instance of PortSIPService so clients can call public methods
            return PortSIPService.this;
        }
    }

    private static PortSIPService instance;
}
