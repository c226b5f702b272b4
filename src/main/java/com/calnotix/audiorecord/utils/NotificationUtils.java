/*
 * Posts a high-importance, auto-cancelling notification with a given message on the "premission"
 * channel, creating that channel first on Android 8.0 and later.
 */
package com.calnotix.audiorecord.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calnotix.audiorecord.R;

public class NotificationUtils {
    public static void showPermissionNotification(Context context, String msg){
        // Create a notification.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Channels exist only from API 26. Creating a channel with an existing id again does not
        // add a duplicate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel("premission","通知", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The channel id must match the one created above, or the notification is not shown on API
        // 26 and later.
        notification = new NotificationCompat.Builder(context,"premission")
                .setSmallIcon(R.drawable.tiantianicon)
                .setContentText(msg)
                .setAutoCancel(true)                        // True代表當點擊後通知會自動被移除
                .build();
        // The fixed id 1 makes each new message replace the previous notification.
        notificationManager.notify(1, notification);
    }
}
