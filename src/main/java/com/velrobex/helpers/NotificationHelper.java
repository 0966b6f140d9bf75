package com.velrobex.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.velrobex.model.Profile;
import com.velrobex.services.NotificationService;
import com.velrobex.soundcontrol.R;

/**
 * Helper for Android Notifications.
 * Used to display a new Notification for a secure Profile,
 * a notification that changes the volume service state,
 * or remove the notification again.
 */
public class NotificationHelper {
    /**
     * Both notifications use id 1001, so showing one replaces the other and cancelNotification
     * removes whichever is shown.
     */
    private Context context;

    /**
     * Constructor for a new NotificationHelper.
     * Creates the notification channel on Android O and above.
     * @param context - Context used for the notifications
     */
    public NotificationHelper(Context context) {
        this.context = context;

        // Channels exist only from API 26. On older versions the builders ignore the channel id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.channel_profile);

            NotificationManager mNotificationManager = (NotificationManager)context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // This id must match the one passed to both builders. Re-creating an existing channel
            // keeps its original importance, so changing IMPORTANCE_LOW only affects fresh
            // installs.
            NotificationChannel mChannel = new NotificationChannel(
                    "sound_notifications", name, NotificationManager.IMPORTANCE_LOW);

            int color = ContextCompat.getColor(context, android.R.color.white);

            // Configure the notification channel.
            mChannel.enableLights(true); // LED
            mChannel.setShowBadge(false);
            mChannel.setLightColor(color);

            // Create Channel
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Show a notification in the systembar that changes the state
     * of the volume service when it is tapped.
     */
    public void showDisableNotification() {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("action_change_volumeservice_state");
        // Both methods use request code 0, but the actions differ, so they get distinct
        // PendingIntents. FLAG_UPDATE_CURRENT refreshes an existing matching one instead of
        // creating another.
        PendingIntent pending = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "sound_notifications");

        String title = context.getString(R.string.disable_notification_header);
        String summary = context.getString(R.string.disable_notification_message);

        mBuilder.setSmallIcon(R.drawable.notification);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(summary);
        mBuilder.setContentIntent(pending);
        mBuilder.setOngoing(false);
        mBuilder.setAutoCancel(true);
        // White light at 100 ms on and 100 ms off. From API 26 the channel's light settings apply
        // instead.
        mBuilder.setLights(
                ContextCompat.getColor(context, android.R.color.white),100, 100);
        notificationManager.notify(1001, mBuilder.build());
    }

    /**
     * Show a notification in the systembar when a secure profile was activated,
     * the notification shows the name of the profile and deactivates
     * the secure profile when it is tapped.
     * @param profile - secure profile that gets activated
     */
    public void showSecureProfileNotification(Profile profile) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("action_deactivate_secure_profile");
        PendingIntent pending = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "sound_notifications");

        // The profile name is formatted into the title, so profile must not be null.
        String title = context.getString(R.string.secure_notification_title, profile.getName());
        String summary = context.getString(R.string.secure_notification_summary);

        mBuilder.setSmallIcon(R.drawable.notification);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(summary);
        mBuilder.setContentIntent(pending);
        mBuilder.setAutoCancel(true);
        notificationManager.notify(1001, mBuilder.build());
    }

    /**
     * Removes the notification shown by the NotificationHelper.
     */
    public void cancelNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(1001);
    }
}
