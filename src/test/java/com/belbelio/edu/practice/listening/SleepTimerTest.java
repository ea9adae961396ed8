/*
 * Tests the sleep timer under Robolectric. Each test opens a lesson until the MusicPlayerService
 * built in setUp is playing, then sets a timer, either through the menu's dialogs or directly on
 * TimerManager. fireAlarm replays the scheduled alarm at once instead of waiting. The tests then
 * check the player state, the play button, the posted notification and that the scheduled time is
 * cleared. setUp must run first, since openLesson waits on the service it creates and the media it
 * registers.
 */
package com.belbelio.edu.practice.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belbelio.edu.practice.listening.database.KEYConstants;
import com.belbelio.edu.practice.listening.service.MusicPlayerService;
import com.belbelio.edu.practice.listening.timer.TimerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private Application app;
    private ServiceController<MusicPlayerService> serviceController;
    private MusicPlayerService service;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Cleared before the service is built so no state from an earlier test is seen.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        serviceController = Robolectric.buildService(MusicPlayerService.class).create();
        service = serviceController.get();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Registers lesson1.mp3 to lesson4.mp3 as one-minute sources, so the shadow MediaPlayer
        // has media info for those URLs.
        for (int i = 1; i <= 4; i++) {
            TestSupport.addAudio("http://media.example/lessons/lesson" + i + ".mp3");
        }
    }

    @After
    public void tearDown() {
        serviceController.destroy();
    }

    /** Taps the first lesson of "All Conversations" and waits until it plays. */
    private DetailActivity openLesson() throws Exception {
        Intent section = new Intent(app, MainActivity.class).putExtra(KEYConstants.KEY_EXTRAS_POS, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, section).setup().get();
        // MainActivity answers the click with an intent that the shadow records, and the next line
        // builds DetailActivity from it.
        shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(0);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Polls for up to five seconds, because the player reports from other threads.
        TestSupport.waitFor(service::isPlaying);
        return activity;
    }

    /** Taps the timer item and returns the dialog it shows under the given tag. */
    private static AlertDialog timerItem(DetailActivity activity, String tag) {
        shadowOf(activity).clickMenuItem(R.id.menu_timer_off);
        // Runs the pending fragment transaction so the dialog can be found by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(fragment);
        return (AlertDialog) fragment.getDialog();
    }

    private Notification pausedNotice() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Matches a notice by its text; returns null when none carries it, which the tests use
            // to assert absence.
            if (app.getString(R.string.paused_by_timer).equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                return notification;
            }
        }
        return null;
    }

    private void fireAlarm() {
        // Takes the next alarm off the shadow's schedule; a timer must already be set, or alarm is
        // null.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Delivers the PendingIntent's saved intent to the service as a start command (flags 0,
        // start id 2), as if the alarm had just gone off.
        serviceController.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void timerItemShowsCountdownUntilCancelled() throws Exception {
        DetailActivity activity = openLesson();
        AlertDialog picker = timerItem(activity, "sleepTimerDialog");
        // The first entry is five minutes.
        shadowOf(picker.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        long left = TimerManager.get(app).getScheduledTime().getTime() - System.currentTimeMillis();
        // 300000 ms is five minutes; the lower bound of 290000 allows up to ten seconds between
        // scheduling and this reading.
        assertTrue(left > 290000 && left <= 300000);
        assertNotNull(alarms.peekNextScheduledAlarm());

        AlertDialog countdown = timerItem(activity, "countdownDialog");
        TextView message = countdown.findViewById(android.R.id.message);
        // Accepts 05:00 or 04:50 to 04:59, the same ten-second tolerance.
        assertTrue(message.getText().toString().matches("Playback pauses in 0(5:00|4:5\\d)"));
        countdown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(TimerManager.get(app).getScheduledTime());
        assertNull(alarms.peekNextScheduledAlarm());

        // The picker from the first tap was dismissed, and with no timer set the menu item shows
        // it again rather than the countdown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sleepTimerDialog"));
        timerItem(activity, "sleepTimerDialog");
    }

    @Test
    public void alarmPausesPlaybackUntilResumed() throws Exception {
        DetailActivity activity = openLesson();
        // Bypasses the dialog; the length is irrelevant because fireAlarm delivers the alarm
        // immediately.
        TimerManager.get(app).setTimer(15);
        fireAlarm();
        assertTrue(service.isPause());
        // The button's tag holds its icon resource, so the play icon means the screen shows the
        // paused state.
        assertEquals(R.drawable.ic_play_normal, activity.findViewById(R.id.btn_player_play).getTag());
        assertNotNull(pausedNotice());
        assertNull(TimerManager.get(app).getScheduledTime());

        // The same handler toggles playback; resuming must also remove the paused notice.
        activity.btnPlayOnClick(null);
        ShadowLooper.idleMainLooper();
        assertTrue(service.isPlaying());
        assertNull(pausedNotice());
    }

    @Test
    public void alarmWhilePausedPostsNothing() throws Exception {
        DetailActivity activity = openLesson();
        // Pauses first, so the alarm finds nothing playing and must post no notice.
        activity.btnPlayOnClick(null);
        TimerManager.get(app).setTimer(5);
        fireAlarm();
        assertTrue(service.isPause());
        assertNull(pausedNotice());
        assertNull(TimerManager.get(app).getScheduledTime());
    }
}
