// Stand-in for Google Play services' push registration behind FirebaseMessaging: hands out and forgets this install's push token; no host is called.
package com.google.firebase.messaging;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.UUID;

class GmsRpc {

    /** The token the service gave this install; a new one after it is deleted. */
    private static String token;

    GmsRpc(FirebaseApp app, Metadata metadata, Provider<UserAgentPublisher> userAgentPublisher,
           Provider<HeartBeatInfo> heartbeatInfo, FirebaseInstallationsApi firebaseInstallations) {
    }

    synchronized Task<String> getToken() {
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
        }
        return Tasks.forResult(token);
    }

    synchronized Task<?> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }

    Task<?> subscribeToTopic(String cachedToken, String topic) {
        return Tasks.forResult(null);
    }

    Task<?> unsubscribeFromTopic(String cachedToken, String topic) {
        return Tasks.forResult(null);
    }

    Task<Void> setRetainProxiedNotifications(boolean retain) {
        return Tasks.forResult(null);
    }

    /** No notification was shown for the app by the service while it was away. */
    Task<CloudMessage> getProxyNotificationData() {
        return Tasks.forResult(null);
    }

    static boolean isErrorMessageForRetryableError(String message) {
        return false;
    }
}
