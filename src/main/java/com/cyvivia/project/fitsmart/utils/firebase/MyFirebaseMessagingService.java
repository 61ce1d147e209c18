/*
 * Receives Firebase Cloud Messaging pushes and turns each one that carries a data payload into a
 * system notification. onMessageReceived copies the type, message and url keys into the public
 * fields and passes them to showNotification. showNotification picks the screen to open from type,
 * builds the notification and posts it. The chosen Intent is kept in the intent field between
 * calls. A push with only a notification block is logged but never displayed, and a new token is
 * only logged.
 */
package com.cyvivia.project.fitsmart.utils.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.activities.FitsActivity;
import com.cyvivia.project.fitsmart.activities.IntroActivity;
import com.cyvivia.project.fitsmart.activities.MainActivity;
import com.cyvivia.project.fitsmart.activities.NotificationActivity;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /*Intent of notification*/
    Intent intent;
    private static final String TAG = "UniversityFrebsMsgSrvc";
    /**
     * Filled from the latest data payload. optString gives an empty string for a missing key, so
     * an absent type falls through to the IntroActivity branch in showNotification.
     */
    public String message,type;
    public String url = "";


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("NEW_TOKEN", "new token received");
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e(TAG, "Nora: " + remoteMessage.getData());
        Log.e(TAG, "Nora: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "PushMessage"+ remoteMessage.getData());
            try {
                // Wrapping the map in a JSONObject lets optString return an empty string instead
                // of throwing when a key is absent.
                JSONObject object = new JSONObject(remoteMessage.getData());
                Log.e("object",""+object);
                type = object.optString("type");
                Log.e("object_type",""+type);
                message = object.optString("message");
                Log.e("object_message",""+message);
                url = object.optString("url");
            }catch (Exception e){
                e.printStackTrace();
            }

                // Only data payloads reach the display path; the notification block checked below
                // is just logged.
                showNotification(getApplicationContext(), message,type,url);

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "PushMessage_NotificationBody:2" + remoteMessage.getNotification()
                    .getBody()
            );

        }

    }

    public void showNotification(Context context, String message,String type,String url) {
        Log.e("showNotif_type","A" +type);
        Log.e("showNotif_message","A" +message);
        Log.e("showNotif_url","A" +url);
        try {
            // Matching ignores case, so "Browser" and "BROWSER" both open url in an outside viewer
            // through ACTION_VIEW.
            if (type.equalsIgnoreCase("index")){
                intent = new Intent(context, MainActivity.class);
            }else if (type.equalsIgnoreCase("browser")){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }else if (type.equalsIgnoreCase("sub_section")){
                intent = new Intent(context, FitsActivity.class);
            }else if (type.equalsIgnoreCase("message")||type.equalsIgnoreCase("messages")){
                intent = new Intent(context, NotificationActivity.class);
            }else {
                // a missing or unknown type opens the app's launcher screen
                intent = new Intent(context, IntroActivity.class);
            }
            // BigTextStyle lets a long message expand in full instead of being cut to one line.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);

            // FLAG_ONE_SHOT lets this PendingIntent fire a single time, and setAutoCancel below
            // removes the notification on that same tap.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, intent,
                            PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The vibration array alternates waiting and vibrating in milliseconds: wait 400,
            // vibrate 100, wait 400, vibrate 100.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.logo_white)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.logo_fitsmart))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setVibrate(new long[]{400, 100, 400, 100})
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setStyle(bigTextStyle)
                    .setContentIntent(pendingIntent);


            String channelName = context.getString(R.string.app_name);
            NotificationManager notificationManager2 = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            // From Android O a notification must name a channel, and the id set on the builder has
            // to match the channel created here. Creating a channel whose id already exists does
            // not fail, so this runs on every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                builder.setChannelId("my_channel_01");

                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", channelName, importance);

                if (notificationManager2 != null)
                    notificationManager2.createNotificationChannel(notificationChannel);

            }

            // With the fixed id 1, each new push replaces the notification already showing instead
            // of stacking beside it.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.notify(1, builder.build());
        } catch (Exception e) {
            // Any failure in building or posting is logged here, so the message is dropped without
            // ending the service.
            Log.e("Error",""+e );
        }

    }



}
