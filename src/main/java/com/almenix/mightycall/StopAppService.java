/*
 * When the user removes the app's task, clears the incoming-call and in-call notifications and
 * then stops itself.
 */
package com.almenix.mightycall;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.almenix.mightycall.managers.CallNotificationsManager;

public class StopAppService extends Service {

    public StopAppService(){
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("StopAppService", "onTaskRemoved");

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(CallNotificationsManager.INCOMING_CALL_NOTIFICATION_ID);
        notificationManager.cancel(CallNotificationsManager.IN_CALL_NOTIFICATION_ID);

        stopSelf();
    }

}
