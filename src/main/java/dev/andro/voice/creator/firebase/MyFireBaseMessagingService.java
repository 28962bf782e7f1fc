/*
 * Handles Firebase Cloud Messaging events. A new token is only logged. Each incoming message is
 * logged, its "message" and "AnotherActivity" data values are read, and, unless REMOVE_ADS is
 * stored in FastSave, a notification is posted. Tapping that notification opens StartActivity with
 * the AnotherActivity value as an extra. Each notification gets a random id from 0 to 999, and the
 * same id serves as the PendingIntent request code, which ties a notification's tap to its own
 * extras.
 */
package dev.andro.voice.creator.firebase;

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
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dev.andro.voice.creator.R;
import dev.andro.voice.creator.StartActivity;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FireBaseMessageService";
    public static final String FIRE_BASE_TOKEN = "fire_base_token";

    String channel_id = "";
    Bitmap bitmap;
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(TAG, "Refreshed token received");

        // sendRegistrationToServer only writes a log line, so the token is neither stored nor sent
        // anywhere.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        Log.d("token", "received");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Map.get returns null when a key is absent, and that null is passed on unchanged as the
        // text or extra.
        String message_body = remoteMessage.getData().get("message");
        String another_activity = remoteMessage.getData().get("AnotherActivity");

        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        try {

            // This code to be used if we need to use shared preference variable in class.
            FastSave.init(getApplicationContext());

            // The REMOVE_ADS flag also turns off these push notifications.
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                sendNotification(message_body, bitmap, another_activity);
            }

        }catch (Exception e){
            e.printStackTrace();
            Log.e("Notification:","App Crash!");
        }
    }

    private void sendNotification(String messageBody, Bitmap image, String another_activity) {

        channel_id = "id_product";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel_id);

        // Channels exist only from API 26. Creating a channel that already exists is allowed, so
        // this runs on every message; the existing channel keeps its importance.
        if (Build.VERSION.SDK_INT >= 26) {

            String CHANNEL_ID = "id_product";
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Product", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Notifications regarding our products");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);

            manager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(CHANNEL_ID);

        }

        Intent intent = new Intent(this, StartActivity.class);
        // CLEAR_TOP closes any activities above an existing StartActivity instance instead of
        // stacking a new one on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AnotherActivity", another_activity);

        // Each notification gets its own request code, the same as its id, so each keeps its own
        // extras and a tap on one leaves the others working.
        int notification_id = getRandomInteger(1000, 0);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once; FLAG_UPDATE_CURRENT swaps in the
        // new extras when a matching one with the same request code already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_id /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int icon = getNotificationIcon();
        notificationBuilder.setLargeIcon(image);
        notificationBuilder.setSmallIcon(icon);

        notificationBuilder.setContentTitle(getApplication().getResources().getString(R.string.app_name));
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The random id in 0..999 usually keeps a new notification from replacing an earlier one.
        // When two ids match, the newer one replaces the older, and its extras replace the older's.
        notificationManager.notify(notification_id /* ID of notification */, notificationBuilder.build());

    }

    public int getRandomInteger(int maximum, int minimum) {
        // Math.random is in [0,1); it is scaled by (maximum - minimum), truncated and shifted, so
        // the result runs from minimum to maximum - 1. With 1000 and 0, a draw of 0.9995 gives
        // 999.
        return (int) (Math.random() * (maximum - minimum)) + minimum;
    }


    private int getNotificationIcon() {
        // On Lollipop and later the status icon drawable is used; on older releases the launcher
        // icon is used.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.eu_consent_ic_stat_notify : R.mipmap.ic_launcher;
    }
}
