/*
 * Receives Firebase Cloud Messaging data messages and registration tokens. A data payload goes
 * from onMessageReceived through handleNow and sendNotification to notificationPathSelector. That
 * method shows either a plain notification or, for Instagram messages, one with Go ahead and
 * Dismiss buttons, and sendNotification then releases the WakeLocker lock. Every notification uses
 * the same id, so a new one replaces the one this service last posted. A new token is sent with
 * the device's time zone offset to save_regid/, and the SENT_TOKEN_TO_SERVER preference records
 * whether that upload is taken as done.
 */
package com.zenrorio.zenrorio.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenrorio.zenrorio.ZenrorioResponseHandler;
import com.zenrorio.zenrorio.ZenrorioRestClient;
import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;
import com.zenrorio.zenrorio.notification_related.InstagramPostWaitingNotificationObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * One id for every notification posted here; notify with an id already on screen replaces that
     * notification, so at most one from this service is visible at a time.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Assigned again in each display method just before use, so it is never read while still null.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Remote msg: " + remoteMessage);
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Only data payloads produce a notification; a message with only a notification
            // payload is just logged below.
            handleNow(remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(final String token) {
        Log.d(TAG, "Refreshed token received");

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written before the upload is attempted; the failure callback resets it.
        sharedPreferences.edit().putBoolean("SENT_TOKEN_TO_SERVER", true).apply();
        // onNewToken is not called on the main thread, so the upload is posted to the main looper
        // and started from there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendRegistrationToServer(token);
            }
        });

    }

    /**
     * Runs the notification work at once on the calling thread; nothing is deferred or scheduled.
     */
    private void handleNow(Map<String, String> data) {
        Log.d(TAG, "Short lived task is done.");
        sendNotification(data);
    }

    /**
     * Sends the FCM registration token and the current time zone offset to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "sendRegistrationToServer() called");

        // The offset is in milliseconds at the current instant, daylight saving included: UTC+5:30
        // gives 5.5 × 3,600,000 = "19800000", and UTC−5 gives "-18000000".
        String current_timezone_offset = String.valueOf((TimeZone.getDefault().getOffset(System.currentTimeMillis())));


        RequestParams params = new RequestParams();
        params.put("reg_id", token);
        params.put("timezone_offset", current_timezone_offset);

        // The path is relative, resolved by ZenrorioRestClient; the token goes under reg_id and
        // the offset under timezone_offset.
        ZenrorioRestClient.post("save_regid/", params, new ZenrorioResponseHandler(ReferenceHolder.mainActivity,
                ReferenceHolder.NO_REFRESH) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // onFailure below resets the flag but does not call the base handler, whose
                // no-connection banner needs the activity, which may not be running.
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, "sendRegistrationToServer().onSuccess() called with response = " + response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this).edit().putBoolean("SENT_TOKEN_TO_SERVER", false).apply();
                Log.d(TAG, "sendRegistrationToServer().onFailure() called with response = " + responseString);
            }
        });

    }

    /**
     * Create and show a notification containing the received FCM message.
     *
     * @param general_notification_data_obj FCM message data received.
     */

    private void sendNotification(Map<String, String> general_notification_data_obj) {

        // The notification is posted before the wake lock is released, and the try block keeps a
        // failing release from escaping the message callback.
        notificationPathSelector(general_notification_data_obj);

        try {
            WakeLocker.release();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void notificationPathSelector(Map<String, String> general_notification_data_obj) {
        // Both conditions must hold, and the match is case-sensitive: for=instagram with a message
        // takes the Instagram path, while for=Instagram or a missing the_message falls to the
        // plain notification.
        boolean instagram_notification_flag = (general_notification_data_obj.get("the_message") != null &&
                general_notification_data_obj.get("for") != null &&
                general_notification_data_obj.get("for").equals("instagram"));

        if (instagram_notification_flag) {
            newInstagramNotificationDisplay(general_notification_data_obj);
        } else {
            newNormalNotificationDisplay(general_notification_data_obj);
        }
    }

    private void newNormalNotificationDisplay(Map<String, String> general_notification_data_obj) {

        // The same text fills both the collapsed line and the expanded BigTextStyle body.
        String message = general_notification_data_obj.get("the_message");

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Implicit broadcast with only an action: a receiver registered for
        // NOTIFICATION_BODY_TAP_ACTION handles the tap, and the NOTIFICATION_ID extra goes with
        // it.
        Intent intent = new Intent();
        intent.setAction(ReferenceHolder.NOTIFICATION_BODY_TAP_ACTION);
        intent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);

        // Request code 2 and the same action are also used for the Instagram body tap, so both
        // paths resolve to one PendingIntent; FLAG_UPDATE_CURRENT replaces its extras rather than
        // keeping the old ones.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification when its body is tapped; the action buttons are
        // handled by their own broadcasts.
        NotificationCompat.Builder objBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("ZenroRio")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true);
        objBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, objBuilder.build());
    }

    private void newInstagramNotificationDisplay(Map<String, String> general_notification_data_obj) {
        String message = general_notification_data_obj.get("the_message");
        // These are static fields shared across the process, overwritten by each Instagram message
        // and cleared of the waiting flag each time.
        InstagramPostWaitingNotificationObject.awaitingScheduleFlag = false;
        InstagramPostWaitingNotificationObject.the_message_field = general_notification_data_obj.get("the_message");
        InstagramPostWaitingNotificationObject.for_field = general_notification_data_obj.get("for");
        InstagramPostWaitingNotificationObject.post_id_field = general_notification_data_obj.get("post_id");
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // body tap
        {
            Intent intent = new Intent();
            intent.setAction(ReferenceHolder.NOTIFICATION_BODY_TAP_ACTION);
            intent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Unlike the plain path, this one sets high priority and default vibration, and adds
            // two action buttons below.
            NotificationCompat.Builder objBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("ZenroRio")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_VIBRATE);
            objBuilder.setContentIntent(contentIntent);

            // yes button
            Intent yesIntent = new Intent();
            yesIntent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
            // The message fields travel in the intent itself as well as in the static copies set
            // above.
            yesIntent.putExtra("the_message", general_notification_data_obj.get("the_message"));
            yesIntent.putExtra("for", general_notification_data_obj.get("for"));
            yesIntent.putExtra("post_id", general_notification_data_obj.get("post_id"));
            yesIntent.setAction(ReferenceHolder.YES_ACTION);
            // Request codes 0, 1 and 2 keep the three PendingIntents apart; with
            // FLAG_UPDATE_CURRENT a newer Instagram message overwrites the post_id and other
            // extras of an earlier yes intent.
            PendingIntent yesPendingIntent = PendingIntent.getBroadcast(this, 0, yesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String yes_txt = "Go ahead";
            // Icon 0 gives the action button a text label only.
            objBuilder.addAction(0, yes_txt, yesPendingIntent);


            // Dismiss button
            Intent dismissIntent = new Intent();
            dismissIntent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
            dismissIntent.setAction(ReferenceHolder.DISMISS_ACTION);
            // The dismiss broadcast carries only the notification id, not the message fields.
            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(this, 1, dismissIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            String dismiss_txt = "Dismiss";
            objBuilder.addAction(0, dismiss_txt, dismissPendingIntent);

            // Posting under the shared id replaces any plain or Instagram notification already
            // shown.
            mNotificationManager.notify(NOTIFICATION_ID, objBuilder.build());
        }

    }

}
