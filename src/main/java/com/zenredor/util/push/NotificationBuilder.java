/*
 * Builds the Android notification for a push but does not post it. It first makes sure the
 * notification channel exists on Android 8 and later. It then wraps an intent to the launcher,
 * which carries the deep-link type and the user id, in a PendingIntent. Finally it sets the title,
 * text, icons, badge count and an optional sound, and returns the built Notification to the
 * caller.
 */
package com.zenredor.util.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenredor.LauncherMainActivity;
import com.zenredor.R;

/**
 * Builds the system notification of a push. Tapping it starts the app with the extras that
 * MainFragmentActivity reads for its deep links: BUNDLE_DEEPLINK_TYPE (1001 chat, 1002 match) and
 * BUNDLE_ID (the other user).
 */
public class NotificationBuilder {

    /**
     * Every notification from this builder uses this channel. On Android 8 and later a
     * notification whose channel does not exist is not shown, which is why buildNotification
     * checks for it first.
     */
    static final String CHANNEL_ID = "zenredor_push";

    public Notification buildNotification(Context context, int type, String title, String message, Bitmap largeIcon, int count, long id, Uri sound) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The channel is created on the first call, and later
        // calls find it and skip this step. A channel's importance cannot be changed after
        // creation, so editing IMPORTANCE_DEFAULT here does not affect devices where the channel
        // already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, LauncherMainActivity.class)
                .putExtra("BUNDLE_DEEPLINK_TYPE", type)
                .putExtra("BUNDLE_ID", id)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the user id cut to an int, so different users get separate
        // PendingIntents and FLAG_UPDATE_CURRENT only replaces the extras for the same user. Ids
        // whose low 32 bits match share one request code: 4294967297 and 1 both give 1.
        // FLAG_IMMUTABLE is required from API 31.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_success)
                .setContentTitle(title)
                .setContentText(message)
                .setLargeIcon(largeIcon)
                .setNumber(count)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // A null sound leaves the builder without a sound. On Android 8 and later the channel's
        // settings decide the sound anyway.
        if (sound != null) {
            builder.setSound(sound);
        }
        return builder.build();
    }
}
