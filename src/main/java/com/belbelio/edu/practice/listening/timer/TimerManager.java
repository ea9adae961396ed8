package com.belbelio.edu.practice.listening.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belbelio.edu.practice.listening.service.MusicPlayerService;

import java.util.Date;

/**
 * The sleep timer: one alarm that sends MusicPlayerService.ACTION_SLEEP_TIMER to the service,
 * and the time it is due. The time is kept in memory only.
 */
public class TimerManager {

    private static TimerManager instance;

    private final Context context;
    private Date scheduledTime;

    private TimerManager(Context context) {
        this.context = context;
    }

    public static synchronized TimerManager get(Context context) {
        if (instance == null) {
            instance = new TimerManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The time the timer goes off, or null when none is set.
     */
    public Date getScheduledTime() {
        return scheduledTime;
    }

    public void setTimer(int minutes) {
        long triggerAt = System.currentTimeMillis() + minutes * 60000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A one-minute window needs no exact-alarm permission, unlike setExact from API 31.
        alarmManager.setWindow(AlarmManager.RTC_WAKEUP, triggerAt, 60000L, timerIntent());
        scheduledTime = new Date(triggerAt);
    }

    public void cancelTimer() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(timerIntent());
        scheduledTime = null;
    }

    private PendingIntent timerIntent() {
        Intent intent = new Intent(context, MusicPlayerService.class).setAction(MusicPlayerService.ACTION_SLEEP_TIMER);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
