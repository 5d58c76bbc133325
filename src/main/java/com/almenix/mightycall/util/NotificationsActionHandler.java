/*
 * Handles notification action intents. For the reply action, it reads the text typed into the
 * notification and sends it as an SMS to the caller through CRMApi. On success the notification is
 * cancelled. If the request fails or an input is missing, the notification is rewritten with an
 * error text.
 */
package com.almenix.mightycall.util;

import android.app.IntentService;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.models.models.SendSmsResponse;
import com.almenix.mightycall.network.api.CRMApi;

import java.util.ArrayList;

public class NotificationsActionHandler extends IntentService {

    public NotificationsActionHandler() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MightyCallApplication app = MightyCallApplication.getInstance();

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                String action = bundle.getString("notification_action_key", null);
                // Defaults to 0 when the intent carries no notification id.
                final int notificationId = bundle.getInt("notification_id_key", 0);


                if (action != null) {
                    // Only the reply action is handled; any other action value does nothing.
                    switch (action) {
                        case "notification_action_reply":
                            final String callerNumber = bundle.getString("notification_action_cn", null);
                            final String bkagentNumber = bundle.getString("notification_action_bn", null);


                            // Reply text is read only on KITKAT_WATCH (API 20) and later; on older
                            // devices the reply is ignored without updating the notification.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                                Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
                                String sms = null;
                                if (remoteInput != null) {
                                    CharSequence replyText = remoteInput.getCharSequence("notification_action_reply_text");
                                    if (replyText != null) {
                                        sms = replyText.toString();
                                    }
                                }

                                if (sms != null && callerNumber != null && bkagentNumber != null) {
                                    // Keeps only digits and plus signs, e.g. "+1 (23) 45-6"
                                    // becomes "+123456".
                                    String cleanCallerNumber = callerNumber.replaceAll("[^+0-9]", "");
                                    String cleanBkagentNumber = bkagentNumber.replaceAll("[^+0-9]", "");

                                    ArrayList<String> numbers = new ArrayList<>();
                                    numbers.add(cleanCallerNumber);
                                    // The listeners run when the request finishes, which can be
                                    // after this method returns, so they rely only on the final
                                    // app and notificationId captured here.
                                    CRMApi.getInstance().sendMessages(sms, numbers, cleanBkagentNumber, null, new Response.Listener<SendSmsResponse>() {
                                        @Override
                                        public void onResponse(SendSmsResponse response) {
                                            app.pushNotificationsManager.cancelNotificationById(notificationId);
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            onActionError(NotificationsActionHandler.this, app, notificationId, error);
                                        }
                                    });
                                } else {
                                    // Missing reply text or either number shows the error without
                                    // sending any request.
                                    app.pushNotificationsManager.updateNotificationWithError(notificationId, getString(R.string.push_sms_error));
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * The error itself is not inspected; every failure shows the same push_sms_error text.
     */
    public static void onActionError(NotificationsActionHandler handler, MightyCallApplication app, int notificationId, VolleyError error) {
        app.pushNotificationsManager.updateNotificationWithError(notificationId, handler.getString(R.string.push_sms_error));
    }
}
