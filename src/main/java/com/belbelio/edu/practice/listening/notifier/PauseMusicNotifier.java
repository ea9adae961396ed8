/*
 * Posts and removes a single notice, under a fixed id, telling the user that playback was paused.
 * get() creates one shared instance on the application context. notifyPaused() goes through
 * MusicPlayerService.notificationManager, so the channel exists before the notice is posted.
 */
package com.belbelio.edu.practice.listening.notifier;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.belbelio.edu.practice.listening.R;
import com.belbelio.edu.practice.listening.service.MusicPlayerService;

/**
 * The notice that the sleep timer paused playback. It shares the player's notification channel.
 */
public class PauseMusicNotifier {

    private static final int NOTIFICATION_ID = 102;

    /**
     * One instance per process. It keeps the application context rather than the caller's, so the
     * static field never holds an activity.
     */
    private static PauseMusicNotifier instance;

    private final Context context;

    private PauseMusicNotifier(Context context) {
        this.context = context;
    }

    public static synchronized PauseMusicNotifier get(Context context) {
        if (instance == null) {
            instance = new PauseMusicNotifier(context.getApplicationContext());
        }
        return instance;
    }

    public void notifyPaused() {
        NotificationManager manager = MusicPlayerService.notificationManager(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MusicPlayerService.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_timer)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.paused_by_timer))
                .setAutoCancel(true);
        // Reusing NOTIFICATION_ID replaces an earlier pause notice instead of adding a second one.
        // The id differs from the player's 101, so the player notification stays in place.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
