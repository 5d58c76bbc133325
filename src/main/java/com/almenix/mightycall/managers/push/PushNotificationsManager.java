/*
 * Turns incoming push payloads, delivered as a Bundle, into system notifications on one
 * high-importance channel. processPushNotificationBundle parses the bundle into
 * PushNotificationsData, builds a notification whose large icon, texts and action buttons depend
 * on the parsed activity type and category, and posts it through NotificationFilter under a random
 * id. If more than one notification is then active, it also posts a group summary. Each button
 * carries a PendingIntent to MainActivity, or to NotificationsActionHandler for inline reply, with
 * extras naming the action, the notification id, the request id and the numbers. The constructor
 * creates the channel, so it exists before anything is posted; updateNotificationWithError later
 * rewrites the buttons of a notification that is already shown.
 */
package com.almenix.mightycall.managers.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.NativeContactsManager;
import com.almenix.mightycall.managers.NotificationFilter;
import com.almenix.mightycall.managers.roles.RolesManager;
import com.almenix.mightycall.models.types.PushNotificationsData;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.account.AccountState;
import com.almenix.mightycall.util.Log;
import com.almenix.mightycall.util.NotificationsActionHandler;
import com.almenix.mightycall.util.PushNotificationDisplayHelper;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationsManager {

    /**
     * Exclusive upper bound for getRandomId, which returns 0 to 999999.
     * FAILED_PAYMENT_NOTIFICATION_ID (1000100) and NOTIFICATION_SUMMARY_ID both lie above it, so a
     * random id never equals either fixed id.
     */
    private static final int MAX_ID = 1000000;

    /**
     * Category values matched exactly and case-sensitively against the "category" extra in
     * getActionsByActivityCategory; any other value yields no buttons.
     */
    private static final String CALL_AND_SEND = "CALL_SEND";
    private static final String CALL_AND_LISTEN = "CALL_LISTEN";
    private static final String CALL = "CALL";
    private static final String LISTEN = "LISTEN";

    /**
     * Every builder in this class posts to this channel, so it must match the id created in
     * setupPushNotificationsChannel.
     */
    public static final String CHANNEL_ID = "message_notifications_chanel_id";

    /**
     * Group key shared by push, summary and failed-payment notifications, so the summary bundles
     * all of them together.
     */
    private static final String NOTIFICATION_GROUP_ID = "notifications.group.id";

    public static final @DrawableRes
    int SMALL_ICON = R.drawable.new_icon;

    /**
     * setupPushNotificationsChannel reads IMPORTANCE_HIGH from its own local variable, not from
     * this constant, so changing this value alone does not change the channel.
     */
    public static final int CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;

    private static final int NOTIFICATION_SUMMARY_ID = 11235812;
    private static final int FAILED_PAYMENT_NOTIFICATION_ID = MAX_ID + 100;

    /**
     * Used to build intents, resolve resources and drawables, and create PendingIntents.
     */
    private final Context context;
    private final NotificationManager notificationManager;

    private final String TAG = "PushNotificationsManager";

    /**
     * The channel is created here, before any post, because builders only name the channel by its
     * id.
     */
    public PushNotificationsManager(Context context){
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        setupPushNotificationsChannel();
    }

    /**
     * Entry point for an ordinary push. The new notification is posted before the active count is
     * read, so the count already includes it. For example, the first push leaves 1 active and gets
     * no summary; a second push makes 2 and adds the summary.
     */
    public void processPushNotificationBundle(Bundle extras) {
        PushNotificationsData pushNotificationsData = parsePushNotificationsData(extras);
        // This same id is also passed into every action intent as notification_id_key, so a
        // handler can refer to this exact notification, as updateNotificationWithError does.
        int notificationId = getRandomId();
        Notification notification = createNotification(pushNotificationsData, notificationId);
        new NotificationFilter().notifyCheckingMaxCount(notificationManager, notificationId, notification);
        if (notificationManager.getActiveNotifications().length > 1) {
            // Several notifications are shown, so post a group summary as well.
            Notification summaryNotification = createSummaryNotification(pushNotificationsData);
            new NotificationFilter().notifyCheckingMaxCount(notificationManager, NOTIFICATION_SUMMARY_ID, summaryNotification);
        }
    }

    /**
     * Builds a fixed-id notification with no buttons, only a content intent, so a newer
     * failed-payment push takes the same id as the earlier one. After posting, it sets two
     * AccountState flags.
     */
    public void processPaymentFailedNotification(Bundle extras) {
        PushNotificationsData pushNotificationsData = parsePushNotificationsData(extras);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setLargeIcon(getFailedPaymentLargeIcon());
        builder.setContentTitle(pushNotificationsData.getTitle());
        builder.setAutoCancel(true);
        builder.setGroup(NOTIFICATION_GROUP_ID);
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        builder.setContentIntent(getFailedPaymentContentIntent());
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSmallIcon(R.drawable.ic_m_call_notification);
        builder.setColor(0xFF4C75E6);

        // Only administrators see the body text.
        User user = MightyCallApplication.getInstance().getUser();
        // The role is compared case-insensitively. When there is no user, or the role is any other
        // value, the notification shows only the title.
        if (user != null && user.getRole().equalsIgnoreCase("administrator")) {
            builder.setContentText(pushNotificationsData.getBody());
        }

        Notification notification = builder.build();
        new NotificationFilter().notifyCheckingMaxCount(notificationManager, FAILED_PAYMENT_NOTIFICATION_ID, notification);
        AccountState.INSTANCE.setShowAccountIconDot(true);
        AccountState.INSTANCE.setDisableCheckInMainActivity(true);
    }

    public void cancelNotificationById(int id) {
        notificationManager.cancel(id);
    }

    /**
     * Math.random() lies in [0, 1), so the cast truncates to 0..999999; for example 0.4237 gives
     * 423700. It also serves as the request code for most PendingIntents here.
     */
    private int getRandomId() {
        return (int) (Math.random() * MAX_ID);
    }

    /**
     * Android keeps a channel's user-adjustable settings once it exists, so calling this again
     * with the same id does not reset importance, lights or vibration.
     */
    public void setupPushNotificationsChannel() {
        CharSequence name = context.getString(R.string.notifications);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription("");
        channel.enableLights(true);
        channel.enableVibration(true);
        // Android reads the pattern as: wait 100 ms, vibrate 200 ms, pause 300 ms.
        channel.setVibrationPattern(new long[]{100, 200, 300});
        channel.setShowBadge(true);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * The collapsed view shows the body after the helper has swapped a number for a contact name.
     * The expanded big-text view shows expandedBody, the version parseExpandedBodyString produced
     * at parse time, under the same title.
     */
    private Notification createNotification(PushNotificationsData pushNotificationsData, int notificationId) {
        String phoneMightyCall = context.getString(R.string.phone_mightycall);
        // Passes the native contacts lookup and a localized phone label to the helper, which
        // rewrites the raw body text.
        String formattedBody = PushNotificationDisplayHelper.Companion.getInstance().replaceNumberWithNameInPushBody(
                NativeContactsManager.Companion.getInstance(), phoneMightyCall, pushNotificationsData.getBody());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setLargeIcon(getIconByActivityType(pushNotificationsData.getActivityType()));
        builder.setContentTitle(pushNotificationsData.getTitle());
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(pushNotificationsData.getTitle());
        bigTextStyle.bigText(pushNotificationsData.getExpandedBody());
        builder.setStyle(bigTextStyle); //for long push's
        builder.setContentText(formattedBody);
        builder.setAutoCancel(true);
        builder.setGroup(NOTIFICATION_GROUP_ID);
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        // The id goes into every button's intent so each action knows which notification it came
        // from; null entries are skipped.
        ArrayList<NotificationCompat.Action> actions = getActionsByActivityCategory(pushNotificationsData, notificationId);
        if (actions != null && !actions.isEmpty()) {
            for (NotificationCompat.Action action : actions) {
                if (action != null) {
                    builder.addAction(action);
                }
            }
        }
        // Tapping the body opens MainActivity through the open action, using the same notification
        // id.
        builder.setContentIntent(getContentIntentByActivityId(pushNotificationsData, notificationId));
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSmallIcon(SMALL_ICON);
        builder.setColor(0xFF4C75E6);

        return builder.build();
    }

    /**
     * Picks buttons from category, then activity type. For example, CALL_AND_SEND with type 1024
     * and a usable business number gives [Reply with text input, Call]. The same with type 8 gives
     * [Call, Send]. A missing business number drops Reply or Send but keeps Call. Any other type
     * under CALL_AND_SEND gives an empty list.
     */
    private ArrayList<NotificationCompat.Action> getActionsByActivityCategory(PushNotificationsData pushNotificationsData, int notificationId) {
        if (pushNotificationsData.getCategory() == null) {
            return new ArrayList<>();
        }
        ArrayList<NotificationCompat.Action> actions = new ArrayList<>();

        Bundle rndBundle = new Bundle();
        // Key under which the typed reply is returned to the reply intent's receiver, read back
        // through RemoteInput.
        String resultKey = "notification_action_reply_text";
        String label = context.getString(R.string.notification_reply_action_label);
        HashSet<String> keys = new HashSet<>();

        // Built once, but attached only to the reply button in the 1024 branch.
        RemoteInput remoteInput = new RemoteInput.Builder(resultKey).setLabel(label).addExtras(rndBundle).build();

        // Gates only the Send and Reply buttons; Call is added whatever this returns.
        final boolean isBusinessNumberAvailableForReply = new RolesManager().checkBusinessNumberAvailabilityForTexts();

        switch (pushNotificationsData.getCategory()) {
            case LISTEN:
                actions.add(new NotificationCompat.Action.Builder(0, context.getString(R.string.pn_listen), getListenIntentByActivityId(pushNotificationsData, notificationId))
                        .build());
                break;
            case CALL_AND_LISTEN:
                actions.add(new NotificationCompat.Action.Builder(0, context.getString(R.string.pn_call_action), getCallPendingIntent(pushNotificationsData, notificationId))
                        .build());
                actions.add(new NotificationCompat.Action.Builder(0, context.getString(R.string.pn_listen), getListenIntentByActivityId(pushNotificationsData, notificationId))
                        .build());
                break;
            case CALL:
                actions.add(new NotificationCompat.Action.Builder(0, context.getString(R.string.pn_call_action), getCallPendingIntent(pushNotificationsData, notificationId))
                        .build());
                break;
            case CALL_AND_SEND:
                int activityType = pushNotificationsData.getActivityType();
                // Types other than 8 and 1024 fall through this inner switch and add nothing.
                switch (activityType) {
                    case 8:
                        actions.add(new NotificationCompat.Action.Builder(0, context.getString(R.string.pn_call_action), getCallPendingIntent(pushNotificationsData, notificationId))
                                .build());
                        if (isBusinessNumberAvailableForReply) {
                            actions.add(new NotificationCompat.Action.Builder(0, context.getString(R.string.send_option), getSendPendingIntent(pushNotificationsData, notificationId))
                                    .build());
                        }
                        break;
                    case 1024:
                        // The reply action comes first here, with an inline text input.
                        if (isBusinessNumberAvailableForReply) {
                            NotificationCompat.Action.Builder replyBuilder = new NotificationCompat.Action.Builder(0, context.getString(R.string.reply_option), getReplyPendingIntent(pushNotificationsData, notificationId));
                            replyBuilder.addRemoteInput(remoteInput);
                            actions.add(replyBuilder.build());
                        }
                        actions.add(new NotificationCompat.Action.Builder(0, context.getString(R.string.pn_call_action), getCallPendingIntent(pushNotificationsData, notificationId))
                                .build());
                        break;

                }
                break;
        }

        return actions;
    }

    /**
     * The summary sets no title or text. Its content intent uses NOTIFICATION_SUMMARY_ID and the
     * data of the push that caused it, so tapping it carries the newest push's request id.
     */
    private Notification createSummaryNotification(PushNotificationsData pushNotificationsData) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setAutoCancel(true);
        builder.setGroup(NOTIFICATION_GROUP_ID);
        builder.setGroupSummary(true);
        builder.setContentIntent(getContentIntentByActivityId(pushNotificationsData, NOTIFICATION_SUMMARY_ID));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSmallIcon(SMALL_ICON);
        builder.setColor(0xFF4C75E6);

        return builder.build();
    }

    /**
     * The fixed request code together with FLAG_CANCEL_CURRENT replaces any earlier failed-payment
     * PendingIntent. The intent needs no fill-in, so it is immutable.
     */
    private PendingIntent getFailedPaymentContentIntent() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("FROM_FAILED_PAYMENT", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, FAILED_PAYMENT_NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * PendingIntent matching ignores extras, so two notifications with the same component and
     * request code would share one intent. A random request code keeps each notification's extras
     * apart, and FLAG_CANCEL_CURRENT drops any stale intent that happens to share the code.
     */
    private PendingIntent getContentIntentByActivityId(PushNotificationsData pushNotificationsData, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("PUSH.FROM_NOTIFICATION", true);
        intent.putExtra("notification_id_key", id);
        intent.putExtra("notification_action_key", "notification_action_open");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Added only when the push carried a non-empty requestId; otherwise the extra is absent
        // rather than empty.
        if (!TextUtils.isEmpty(pushNotificationsData.getRequestId())) {
            intent.putExtra("requestId", pushNotificationsData.getRequestId());
        }

        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Renders the drawable into an ARGB_8888 bitmap at its intrinsic size; returns null if the
     * drawable resource cannot be loaded.
     */
    private Bitmap getFailedPaymentLargeIcon() {
        Bitmap bitmap = null;
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.failed_payment_push_asset);
        Canvas canvas = new Canvas();
        if (drawable != null) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Type 8 uses ic_phone_incoming_call_green, 32 uses ic_red_missed_call and 1024 uses
     * voice_mail_push_icon. Any other type returns null, so the notification has no large icon.
     * The drawing is the same as in getFailedPaymentLargeIcon.
     */
    private Bitmap getIconByActivityType(int activityType) {
        Bitmap bitmap;
        Drawable drawable;
        switch (activityType) {
            case 8:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_phone_incoming_call_green);
                break;
            case 32:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_red_missed_call);
                break;
            case 1024:
                drawable = ContextCompat.getDrawable(context, R.drawable.voice_mail_push_icon);
                break;
            default:
                drawable = null;
                break;
        }

        Canvas canvas = new Canvas();
        bitmap = null;
        if (drawable != null) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Opens MainActivity with the call action. rNumber becomes notification_action_cn and bNumber
     * becomes notification_action_bn, each only when present. PUSH.FROM_NOTIFICATION_ACTION marks
     * the tap as a button rather than the body.
     */
    private PendingIntent getCallPendingIntent(PushNotificationsData pushNotificationsData, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notification_action_key", "notification_action_call");
        intent.putExtra("PUSH.FROM_NOTIFICATION", true);
        intent.putExtra("PUSH.FROM_NOTIFICATION_ACTION", true);
        intent.putExtra("notification_id_key", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!TextUtils.isEmpty(pushNotificationsData.getRequestId())) {
            intent.putExtra("requestId", pushNotificationsData.getRequestId());
        }

        if (pushNotificationsData.getRNumber() != null) {
            intent.putExtra("notification_action_cn", pushNotificationsData.getRNumber());
        }

        if (pushNotificationsData.getBNumber() != null) {
            intent.putExtra("notification_action_bn", pushNotificationsData.getBNumber());
        }

        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Same extras as the call intent, but the action key is notification_action_sms.
     */
    private PendingIntent getSendPendingIntent(PushNotificationsData pushNotificationsData, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notification_action_key", "notification_action_sms");
        intent.putExtra("PUSH.FROM_NOTIFICATION", true);
        intent.putExtra("PUSH.FROM_NOTIFICATION_ACTION", true);
        intent.putExtra("notification_id_key", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!TextUtils.isEmpty(pushNotificationsData.getRequestId())) {
            intent.putExtra("requestId", pushNotificationsData.getRequestId());
        }

        if (pushNotificationsData.getRNumber() != null) {
            intent.putExtra("notification_action_cn", pushNotificationsData.getRNumber());
        }

        if (pushNotificationsData.getBNumber() != null) {
            intent.putExtra("notification_action_bn", pushNotificationsData.getBNumber());
        }
        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Delivered to a service rather than an activity, so no task flags are set. There is no
     * FLAG_CANCEL_CURRENT, only the random request code.
     */
    private PendingIntent getReplyPendingIntent(PushNotificationsData pushNotificationsData, int id) {
        Intent intent = new Intent(context, NotificationsActionHandler.class);
        intent.putExtra("notification_action_key", "notification_action_reply");
        intent.putExtra("PUSH.FROM_NOTIFICATION", true);
        intent.putExtra("PUSH.FROM_NOTIFICATION_ACTION", true);
        intent.putExtra("notification_id_key", id);

        if (!TextUtils.isEmpty(pushNotificationsData.getRequestId())) {
            intent.putExtra("requestId", pushNotificationsData.getRequestId());
        }

        if (pushNotificationsData.getRNumber() != null) {
            intent.putExtra("notification_action_cn", pushNotificationsData.getRNumber());
        }

        if (pushNotificationsData.getBNumber() != null) {
            intent.putExtra("notification_action_bn", pushNotificationsData.getBNumber());
        }
        // Must be mutable so the system can insert the RemoteInput reply text into the intent when
        // the user sends it.
        return PendingIntent.getService(context, getRandomId(), intent, PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Listen intent; unlike call, send and reply, it does not set PUSH.FROM_NOTIFICATION_ACTION or
     * the number extras.
     */
    private PendingIntent getListenIntentByActivityId(PushNotificationsData pushNotificationsData, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("PUSH.FROM_NOTIFICATION", true);
        intent.putExtra("notification_id_key", id);
        intent.putExtra("notification_action_key", "notification_action_listen");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!TextUtils.isEmpty(pushNotificationsData.getRequestId())) {
            intent.putExtra("requestId", pushNotificationsData.getRequestId());
        }

        return PendingIntent.getActivity(context, getRandomId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Each field is set only when its key is present; a null bundle yields an empty object.
     * "alert" and "data" are parsed separately, so malformed JSON in one is logged and skips only
     * that object's remaining fields. For example, a bad "alert" leaves title and body unset while
     * category, requestId and "data" are still read.
     */
    private PushNotificationsData parsePushNotificationsData(Bundle extras) {
        PushNotificationsData pushNotificationsData = new PushNotificationsData();
        if (extras != null) {
            if (extras.containsKey("category")) {
                pushNotificationsData.setCategory(extras.getString("category"));
            }
            if (extras.containsKey("alert")) {
                try {
                    JSONObject alertObject = new JSONObject(extras.getString("alert"));
                    if (alertObject.has("title")) {
                        pushNotificationsData.setTitle(alertObject.getString("title"));
                    }
                    if (alertObject.has("body")) {
                        pushNotificationsData.setBody(alertObject.getString("body"));
                    }
                    if (alertObject.has("expandedBody")) {
                        pushNotificationsData.setExpandedBody(parseExpandedBodyString(alertObject.getString("expandedBody")));
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "Error: " + e.getMessage());
                }
            }
            if (extras.containsKey("requestId")) {
                pushNotificationsData.setRequestId(extras.getString("requestId"));
            }

            // activityType arrives as a string and is stored only when the key exists. A present
            // key with a null value stores 0.
            int activityType = 0;
            if (extras.containsKey("activityType")) {
                String value = extras.getString("activityType");
                if (value != null) {
                    activityType = Integer.parseInt(value);
                }
                pushNotificationsData.setActivityType(activityType);
            }

            if (extras.containsKey("data")) {
                try {
                    JSONObject dataObject = new JSONObject(extras.getString("data"));
                    if (dataObject.has("text")) {
                        pushNotificationsData.setText(dataObject.getString("text"));
                    }
                    if (dataObject.has("widgetName")) {
                        pushNotificationsData.setWidgetName(dataObject.getString("widgetName"));
                    }
                    if (dataObject.has("callTime")) {
                        pushNotificationsData.setCallTime(dataObject.getString("callTime"));
                    }
                    if (dataObject.has("rNumber")) {
                        pushNotificationsData.setRNumber(dataObject.getString("rNumber"));
                    }
                    if (dataObject.has("bNumber")) {
                        pushNotificationsData.setBNumber(dataObject.getString("bNumber"));
                    }
                    if (dataObject.has("rEmail")) {
                        pushNotificationsData.setREmail(dataObject.getString("rEmail"));
                    }
                    if (dataObject.has("bNumberTag")) {
                        pushNotificationsData.setBNumberTag(dataObject.getString("bNumberTag"));
                    }
                    if (dataObject.has("isSMSEnabled")) {
                        // org.json getBoolean accepts a JSON boolean or the strings "true"/"false"
                        // in any case.
                        pushNotificationsData.setIsSMSEnabled(dataObject.getBoolean("isSMSEnabled"));
                    }
                    if (dataObject.has("date")) {
                        String date = dataObject.getString("date");
                        pushNotificationsData.setDate(date);
                    }
                    if (dataObject.has("time")) {
                        pushNotificationsData.setTime(dataObject.getString("time"));
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "Error: " + e.getMessage());
                }
            }
        }

        return pushNotificationsData;
    }

    // Splits the text into at most three lines and blanks every line that contains a "$(" placeholder.
    private String parseExpandedBodyString(String expandedBody) {
        // With limit 3 the last part keeps any further newlines. For example, "a\nb $(x)\nc\nd"
        // splits into ["a", "b $(x)", "c\nd"] and returns "a\n\nc\nd".
        String[] stringParts = expandedBody.split("\n", 3);
        StringBuilder parsedText = new StringBuilder();
        boolean isFirst = true;

        for (String stringPart : stringParts) {
            if (isFirst) {
                isFirst = false;
            } else {
                parsedText.append("\n");
            }

            if (stringPart.contains("$(")) {
                // Appending nothing still keeps the line break already added, so line positions
                // stay put.
                parsedText.append("");
            } else {
                parsedText.append(stringPart);
            }
        }

        return parsedText.toString();
    }

    /**
     * Finds the shown notification by id and expects it to carry at least one action. The first
     * action gets the error as its title and loses its intent. With two or more actions, it then
     * swaps places with the second; for example [Reply, Call] becomes [Call, error].
     */
    public void updateNotificationWithError(int notificationId, String error) {
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification statusBarNotification : activeNotifications) {
            if (statusBarNotification.getId() == notificationId) {
                final Notification notification = statusBarNotification.getNotification();
                final Notification.Action[] actions = notification.actions;
                final Notification.Action action = actions[0];
                // Without an intent, tapping the error button has no target.
                action.actionIntent = null;
                action.title = error;
                if (actions.length > 1) {
                    actions[0] = actions[1];
                    actions[1] = action;
                }
                // Reposting under the same id updates the visible notification in place instead of
                // adding a new one.
                new NotificationFilter().notifyCheckingMaxCount(this.notificationManager, notificationId, notification);
            }
        }
    }

}
