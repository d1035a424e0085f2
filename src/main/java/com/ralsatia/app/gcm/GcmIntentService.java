/*
 * Handles each incoming intent on the IntentService worker thread. It copies the intent's
 * "message" and "type" extras into an intent for MainActivity and posts a notification whose tap
 * opens that activity. onHandleIntent passes the extras to sendNotification(Bundle), which hands
 * the message text to sendNotification(Intent, String). sendNotification(String) and
 * sendNotification2 build other variants from plain text.
 */
package com.ralsatia.app.gcm;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.ralsatia.app.R;
import com.ralsatia.app.activity.MainActivity;

public class GcmIntentService extends IntentService {
    /**
     * Fixed ID shared by every method here, so each new notification replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        // The name labels the worker thread that onHandleIntent runs on.
        super("GcmIntentService");
    }

    private void sendNotification(Intent intent, String text)
    {

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name)).setContentText(text).setAutoCancel(true).setSound(sound);
        notificationBuilder.setContentIntent(contentIntent);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Create the NotificationChannel, but only on API 26+
            // FCMNotificationIntentService uses this channel ID with high importance, and
            // whichever code registers it first keeps its setting.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // The ID allows you to update the notification later on.
        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Richer variant: a launcher-icon large icon, expandable big text, vibration, a red light and
     * the default sound. FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending
     * intent with this intent's extras.
     */
    private void sendNotification2(Intent intent, String text)
    {
        // Getting instance of Notification Service.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //Creating BitMap Large icon.
        Bitmap myBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

        //Getting Pending intent
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? PendingIntent.FLAG_UPDATE_CURRENT |
                PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        //Creating Notification Builder Object  and setting values
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setLargeIcon(myBitmap);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        // The expanded view shows the whole message, while the content text below is what shows
        // when collapsed.
        notificationBuilder.setStyle((new NotificationCompat.BigTextStyle()).bigText(text));
        notificationBuilder.setContentText(text);
        // Values alternate wait and vibrate times in milliseconds: wait 1 s, vibrate 1 s, pause 1
        // s, vibrate 1 s, pause 1 s.
        notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        // The light blinks red, 3 s on and 3 s off.
        notificationBuilder.setLights(Color.RED, 3000, 3000);
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);

        // Issue the notification
        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void sendNotification(String text)
    {
        // Plain-text entry point: the intent has no extras and no flags.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        sendNotification(notificationIntent, text);
    }
    private void sendNotification(Bundle extras)
    {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Extras must be non-null. getExtras() returns null for an intent without extras, and this
        // call would then throw.
        notificationIntent.putExtra("message", extras.getString("message"));
        notificationIntent.putExtra("type", extras.getString("type"));
        // Reuses an existing MainActivity in the task rather than stacking another.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sendNotification(notificationIntent, extras.getString("message"));
        // The notification is already posted by this point. A missing "type" extra makes equals
        // throw NullPointerException here.
        if(extras.getString("type").equals("Backup")){
        }else if(extras.getString("type").equals("Update")){
        }else if(extras.getString("type").equals("Notification")){
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        sendNotification(extras);
    }
}
