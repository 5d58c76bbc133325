/*
 * Receives push-message broadcasts and sorts each one by its message text. When there is no text,
 * it sorts by the profile, data and activityType extras instead. Each message goes to the app's
 * call or push notification managers, or sendNotification builds a status-bar notification itself.
 * onReceive stores the context in ctx before anything else, because sendNotification and getUser
 * read it. The nested LaunchIntentService opens the incoming-call screen and keeps running while a
 * call notification is active. Every broadcast ends with completeWakefulIntent.
 */
package com.almenix.mightycall;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.almenix.mightycall.gui.MainActivity;
import com.almenix.mightycall.gui.call.IncomingCallActivity;
import com.almenix.mightycall.managers.ContactsManager;
import com.almenix.mightycall.managers.ContactsSyncManager;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.types.User;

import org.json.JSONException;

public class MessageHandler extends WakefulBroadcastReceiver {

	public final static String TAG = "MessageHandler";

	/**
	 * Every notification built in sendNotification uses this id, so a new one replaces the one
	 * already showing instead of stacking.
	 */
	public final static int NOTIFICATIONID = 1;

	protected NotificationManager mNotificationManager;
	private ContactsManager contactsManager;

	/**
	 * Set at the start of each onReceive; sendNotification and getUser read it, so they need a
	 * broadcast to have been received first.
	 */
	Context ctx;
	ContactsSyncManager syncManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;

		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		contactsManager = ((MightyCallApplication)context.getApplicationContext()).contactsManager;

		Bundle extras = intent.getExtras();
		if (extras != null) {

			String badge = extras.getString("badge"); //message count (includes all messages)
			String activityId = extras.getString("activityId"); // activity for deep linking
			String data = extras.getString("data");

			syncManager = MightyCallApplication.getInstance().syncManager;
			String contactUpdate = extras.getString("contactUpdate");
			// The contact refresh depends only on this flag being "true" in any letter case,
			// whichever message branch follows.
			if ("true".equalsIgnoreCase(contactUpdate)) {
				if(contactsManager!=null) {
					contactsManager.performUpdate();
				}
			}

			Log.d(TAG, "got notification");

			MightyCallApplication mcApp = (MightyCallApplication)MightyCallApplication.getInstance();
			String message = extras.getString("message");

			Log.d(TAG, "bundle:"+extras);
			Log.d(TAG, "msg:"+message);
			Log.d(TAG, "data:"+data);
			Log.d(TAG, "contact_updated:"+contactUpdate);

			if(message != null) {
				// A fixed set of new-activity texts; the match ignores case but needs the whole
				// text to be equal.
				if(message.equalsIgnoreCase("Новое задание в системе!") ||
						message.equalsIgnoreCase("У вас есть новое задание") ||
						message.equalsIgnoreCase("New activity is received") ||
						message.equalsIgnoreCase("New activity is received!") ||
						message.equalsIgnoreCase("Tap here to review") ||
						message.equalsIgnoreCase("Посмотрите, что нужно сделать")) {

					try {
						// Parsed before the notification is sent, so a missing or non-numeric
						// badge throws NumberFormatException, caught below, and then no
						// notification is shown and nothing is stored.
						int badgeCount = Integer.parseInt(badge);
						int count = 1;

						// The stored count is passed on, and sendNotification adds one and stores
						// it back, e.g. stored 2 gives a notification numbered 3 and a stored 3.
						if(mcApp!=null)
						   count = mcApp.getNumMessages();

						sendNotification(ctx.getString(R.string.new_activity_notification_title),
								ctx.getString(R.string.new_activity_notification_msg), activityId, false, count);

						if (mcApp != null) {
							mcApp.storeNewCount(badgeCount);
						}

					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}else if(message.contains(" added a comment") || message.contains(" добавил комментарий")){
					// Comment, assign and reassign notifications pass 0, so sendNotification shows
					// the number 1 and resets the stored count to 1.
					sendNotification(ctx.getString(R.string.new_comment_notification_title), message, activityId, true, 0);

				}else if(message.contains("assigned activity to you") || message.contains("назначил задание на вас")){
					Log.d("Notification msg", message);
					String msgNew;
					if(message.contains("assigned activity to you")) {
						// Keeps the text before the phrase minus the one character just before it,
						// then appends the string resource without its first 11 characters.
						msgNew = message.substring(0, message.indexOf("assigned activity") - 1) + ctx.getString(R.string.assign_activity_notification_msg).substring(11);
					}else {
						msgNew = message.substring(0, message.indexOf("назначил задание") - 1) + ctx.getString(R.string.assign_activity_notification_msg).substring(11);
					}
					sendNotification(ctx.getString(R.string.assign_activity_notification_title), msgNew, activityId, false, 0);
				}else if(message.contains("reassigned") || message.contains("назначил задание на")){
					if(message.contains("reassigned")) {
						// The rewritten text replaces message and becomes the notification body.
						message = message.replace(" activity ", " it ");
					}else{
						message = message.replace(" задание на ", " ") + " ответственным";
					}
					sendNotification(ctx.getString(R.string.reassign_activity_notification_title), message, activityId, false, 0);
				}else if(message.toLowerCase().contains("incoming call from")  || message.toLowerCase().contains("входящий звонок от") ){
					try {
						mcApp.callNotificationsManager.processCallNotificationBundle(extras);
                        // The flag stays set for 20 s (1000*20 ms); the Handler is created on the
                        // thread running onReceive, and the posted Runnable clears it there.
                        mcApp.getSIPManager().incomingCallPushReceived = true;
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mcApp.getSIPManager().incomingCallPushReceived = false;
                            }
                        }, 1000*20);
						// Starts timers for two analytics events, so the later tracking of those
						// events records the time elapsed since this push.
						MixpanelManager.getInstance().getMixpanel().timeEvent("Invite_Received");
						MixpanelManager.getInstance().getMixpanel().timeEvent("Register");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if("IncomingCallCancel".equalsIgnoreCase(message)){
					try {
						mcApp.callNotificationsManager.processCallNotificationBundle(extras);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if("AwakeningPush".equalsIgnoreCase(message)){
					try {
						mcApp.callNotificationsManager.processCallNotificationBundle(extras);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}


			} else {
				// Without text, a profile extra triggers a user refresh, and then the data and
				// activityType extras pick a manager; without data nothing more happens.
				if((extras.getString("profile")!=null))
					if(mcApp!=null)
					  mcApp.processUserUpdateNotification();

				String activityType = extras.getString("activityType",null);

				if(mcApp!=null){
					// Data without an activityType is handled as a call payload, data with one as
					// a push notification.
					if(activityType == null && data != null){
						try {
							mcApp.callNotificationsManager.processCallNotificationBundle(extras);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(activityType!=null && data !=null){
						mcApp.pushNotificationsManager.processPushNotificationBundle(extras);
					}
				}

			}


		}

		// Reached on every broadcast, including one with no extras.
		completeWakefulIntent(intent);
	}

	/**
	 * Started with incoming-call extras, it opens IncomingCallActivity and stays alive while the
	 * call notification is shown.
	 */
	public static class LaunchIntentService extends IntentService {

		public LaunchIntentService() {
			super("LaunchIntentService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			String callId = intent.getStringExtra("IncomingCallActivity.INCOMING_CALL_TEL_SERVER_ADDRESS");

			Intent i = new Intent(this, IncomingCallActivity.class);
			i.putExtra("IncomingCallActivity.INCOMING_CALL_TEL_SERVER_ADDRESS", callId);
			i.putExtra("IncomingCallActivity.INCOMING_CALL_CALLER_GUID", intent.getStringExtra("IncomingCallActivity.INCOMING_CALL_CALLER_GUID"));
			i.putExtra("IncomingCallActivity.INCOMING_CALL_CALLER_PHONE", intent.getStringExtra("IncomingCallActivity.INCOMING_CALL_CALLER_PHONE"));

			i.putExtra("IncomingCallActivity.INCOMING_CALL_CALL_TO_BN", intent.getStringExtra("IncomingCallActivity.INCOMING_CALL_CALL_TO_BN"));
			i.putExtra("IncomingCallActivity.INCOMING_CALL_WIDGET_NAME", intent.getStringExtra("IncomingCallActivity.INCOMING_CALL_WIDGET_NAME"));
			i.putExtra("IncomingCallActivity.INCOMING_CALL_WIDGET_TYPE", intent.getStringExtra("IncomingCallActivity.INCOMING_CALL_WIDGET_TYPE"));

			// NEW_TASK is needed because the activity is started from the application context;
			// CLEAR_TASK replaces whatever that task held.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			getApplicationContext().startActivity(i);

			boolean running = true;
			int timesChecked = 0;
			// 5*60/25 gives 12 checks; at 2 s of sleep each, the loop ends after about 24 s, or as
			// soon as isInCallNotification returns false.
			int maxNumOfTries = 5 * 60 / 25;
			while (running && (timesChecked < maxNumOfTries)) {
				timesChecked++;
				Log.d(TAG, "Running service " + timesChecked + "/5 @ " + SystemClock.elapsedRealtime());
				if (MightyCallApplication.getInstance().callNotificationsManager.isInCallNotification()) {
					try {
						// An interruption only ends this wait early; the loop goes on checking.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
				} else {
					running = false;
				}
			}

			// Releases the wake lock if this service was started through startWakefulService with
			// this intent.
			completeWakefulIntent(intent);
		}
	}

	/**
	 * Reads the saved user from the default shared preferences of ctx, so it needs onReceive to
	 * have run.
	 */
	public User getUser() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		User user = Preferences.getUser(prefs);
		return user;
	}

	/**
	 * Shows a notification that opens MainActivity. count is the number before this message; it is
	 * incremented, stored and shown as the notification number.
	 */
	@Deprecated
	public void sendNotification(String title, String msg, String activityId, boolean actionComment, int count) {

		MightyCallApplication mcApp = MightyCallApplication.getInstance();

		if(mcApp!=null) {
			// The logged-in check runs only when the application instance exists; without one, the
			// notification is still shown.
			if (mcApp.getUser_2() == null)
				return; //skip notification if user is not logged in
		}

		count++;

		if(mcApp!=null)
			mcApp.storeNumMessages(count);

		Intent notificationIntent = new Intent(ctx, MainActivity.class);

		notificationIntent.putExtra("MainActivity.FROM_NOTIFICATION", true);
		notificationIntent.putExtra("MainActivity.ACTION_COMMENT", actionComment);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		if (activityId != null && activityId.length() > 0) {
			notificationIntent.putExtra("activityId", activityId);
		}
		// Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier pending intent, so a tap
		// delivers this call's activityId and comment flag.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.mc_icon_main_new);

		Resources res = ctx.getResources();
		// The launcher bitmap is scaled to the platform's large-icon size before it is attached.
		int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
		int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
		icon = Bitmap.createScaledBitmap(icon, width, height, false);

		// The channel is set up before building, because the builder targets this channel id.
		if(mcApp!=null)
			mcApp.pushNotificationsManager.setupPushNotificationsChannel();

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(ctx, "message_notifications_chanel_id")
						.setLargeIcon(icon)
						.setContentTitle(title)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
						.setContentText(msg)
						.setNumber(count)
						.setDefaults(Notification.DEFAULT_ALL)
						.setAutoCancel(true)
						.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		mBuilder.setContentIntent(pendingNotificationIntent);
		mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		mBuilder.setSmallIcon(R.drawable.notification_new_small);
		mBuilder.setColor(0xff4C75E6);
		mBuilder.setChannelId("message_notifications_chanel_id");
		mNotificationManager.notify(NOTIFICATIONID, mBuilder.build());
	}

}
