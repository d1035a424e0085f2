/*
 * Receives Firebase Cloud Messaging messages and turns each one into a string map. It broadcasts
 * the map as a MessageEvent on the default EventBus, then shows a high-priority system
 * notification that opens either the order history or the main screen. onMessageReceived uses the
 * data payload when it is not empty, and otherwise builds a map from the notification payload.
 * sendNotification(Map) picks the target activity and posts the event. sendNotification(Intent,
 * String, String) then builds and issues the notification on the channel named by
 * default_notification_channel_id.
 */
package com.ralsatia.app.fcm;

import org.greenrobot.eventbus.EventBus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ralsatia.app.R;
import com.ralsatia.app.activity.MainActivity;
import com.ralsatia.app.activity.OrdersHistoryActivity;
import com.ralsatia.app.model.entity.Enumerators;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class FCMNotificationIntentService extends FirebaseMessagingService {

    private  static  final String TAG = "FCMNotification";
    /**
     * Fixed ID, so each notification posted here replaces the one still showing from an earlier
     * message instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    private void sendNotification(Intent intent, String bigtext, String title) {
        // FLAG_IMMUTABLE keeps whoever fires this pending intent from changing the intent that
        // gets launched.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A null or empty title falls back to the app name. Auto-cancel removes the notification
        // once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title==null || title.isEmpty() ? getString(R.string.app_name): title )
                .setContentText(bigtext).setAutoCancel(true).setSound(sound)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentIntent);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Create the NotificationChannel, but only on API 26+
            // Importance is fixed when a channel ID is first registered. GcmIntentService
            // registers the same channel ID with default importance, so whichever code registers
            // first decides.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Mixo", importance);
            mChannel.setDescription("Promociones|Anuncios|Notificaciones");
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // The ID allows you to update the notification later on.
        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void sendNotification(Map<String, String> data)
    {
        Intent notificationIntent;
        // The type must be present and numeric. A missing value or non-digits throws
        // NumberFormatException out of this method before any event or notification. Only the
        // payment type opens order history; any other number opens MainActivity.
        if(Long.parseLong(data.get("type")) == Enumerators.NotificationType.payment )
            notificationIntent = new Intent(this, OrdersHistoryActivity.class);
        else
            notificationIntent = new Intent(this, MainActivity.class);


        // Subscribers get the raw strings. orderId is null for messages built from the
        // notification payload, because that map never sets it.
        MessageEvent messageEvent  = new MessageEvent();
        messageEvent.setBody(data.get("body"));
        messageEvent.setTitle(data.get("title"));
        messageEvent.setType(data.get("type"));
        messageEvent.setOrderId(data.get("orderId"));


        // If the target activity is already in the task, the activities above it are closed
        // instead of a new copy being stacked on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The event is posted before the notification is built, so in-app listeners see it first.
        EventBus.getDefault().post(messageEvent);
        sendNotification(notificationIntent, data.get("body"), data.get("title"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // A non-empty data payload is used even when a notification payload is also present.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            sendNotification(remoteMessage.getData());
        } else if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Notification-only messages are mapped into the same keys, with type fixed at "4" so
            // the parse in sendNotification(Map) succeeds. Whether that opens order history
            // depends on the value of NotificationType.payment.
            HashMap<String, String> data= new HashMap<String, String>();
            data.put("body", remoteMessage.getNotification().getBody());
            data.put("title", remoteMessage.getNotification().getTitle());
            data.put("type", "4");

            sendNotification(data);
        }
    }
}
