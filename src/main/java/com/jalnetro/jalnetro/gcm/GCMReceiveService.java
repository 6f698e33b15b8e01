/*
 * Handles GCM intents that GcmReceiver forwards through startWakefulService. onHandleIntent runs
 * on a worker thread and reads the message type. Send errors and deleted messages are only logged.
 * Regular messages have their order, message and restaurant IDs parsed, along with optional delay
 * fields, and sendNotification turns them into a high-priority notification that opens
 * MainActivity with the order and restaurant IDs. completeWakefulIntent runs at the end on every
 * path, releasing the wake lock the receiver took.
 */
package com.jalnetro.jalnetro.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWLogs;

public class GCMReceiveService extends IntentService {
    private static final String TAG = "GCMReceiveService";
    private static final int NOTIFICATION_ID = 1;

    public GCMReceiveService() {
        super("GCMReceiveService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // Intents without extras skip all handling but still reach completeWakefulIntent below.
        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                IWLogs.e(TAG, "Receive GCM MESSAGE_TYPE_SEND_ERROR");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                IWLogs.e(TAG, "Receive GCM MESSAGE_TYPE_DELETED");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                IWLogs.i(TAG, "Received: " + extras.toString());
                try {
                    // Integer.valueOf throws NumberFormatException when a key is missing (null) or
                    // not numeric. The catch below then logs it and no notification is shown. The
                    // restaurant key is read as "restauranId".
                    int orderId = Integer.valueOf(extras.getString("orderId"));
                    int messageId = Integer.valueOf(extras.getString("msgId"));
                    int restaurantId = Integer.valueOf(extras.getString("restauranId"));

                    // These defaults appear in the message-1 text when the payload leaves a field
                    // out. For example, a missing minAdd shows as "0".
                    String delayMinutes = "0";
                    String delayNewTime = "00:00";

                    if (extras.containsKey("minAdd")) {
                        delayMinutes = extras.getString("minAdd");
                    }
                    if (extras.containsKey("newTime")) {
                        delayNewTime = extras.getString("newTime");
                    }

                    String msg = extras.getString("alert");
                    sendNotification(msg, orderId, restaurantId, messageId, delayMinutes, delayNewTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    IWLogs.e(TAG, "Could not parse GCM message: " + e.toString());
                }
            }
        }
        // This sits outside every branch so that the wake lock is released even for ignored or
        // unparsable messages.
        GcmReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg, int orderId, int restaurantId, int messageId, String delayMinutes, String delayNewTime) {
        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already on top, CLEAR_TOP with SINGLE_TOP reuses that instance and
        // delivers this intent to it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MainActivity.EXTRA_DELAYED_ORDER_ID, orderId);
        intent.putExtra(MainActivity.EXTRA_DELAYED_RESTAURANT_ID, restaurantId);
        // The order id is the request code, so each order's notification keeps its own pending
        // intent, and FLAG_CANCEL_CURRENT replaces only that of an earlier one for the same order.
        PendingIntent contentIntent = PendingIntent.getActivity(this, orderId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setContentTitle(getString(R.string.app_name))
                        .setPriority(Notification.PRIORITY_HIGH);

        // Message IDs other than 0, 1 or 2 keep the server's alert text. For message 1 with minAdd
        // "15" and newTime "18:30", the text becomes the first string, " 15 ", the second string,
        // then " 18:30".
        String message = msg;

        switch (messageId) {
            case 0:
                message = getString(R.string.push_message_0_content);
                break;

            case 1:
                message = getString(R.string.push_message_1_content_0) + " " + delayMinutes + " " + getString(R.string.push_message_1_content_1) + " " + delayNewTime;
                break;

            case 2:
                message = getString(R.string.push_message_2_content);
                break;
        }

        mBuilder.setContentText(message);

        // The big-text style shows the whole message when the notification is expanded, since the
        // one-line content text may be cut short.
        NotificationCompat.BigTextStyle bTextStyle = new NotificationCompat.BigTextStyle().bigText(message);
        mBuilder.setStyle(bTextStyle);

        mBuilder.setContentIntent(contentIntent);

        Notification notification = mBuilder.build();

        // The vibrate and sound defaults are OR-ed into the built notification, keeping any
        // defaults the builder already set.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // Using the order ID as the notification ID means a later message for the same order
        // replaces the earlier one, while different orders show side by side.
        notificationManager.notify(orderId, notification);
    }
}
