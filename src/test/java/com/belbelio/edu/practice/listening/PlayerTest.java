/*
 * Drives the listening player end to end under Robolectric. Each test opens a lesson from the main
 * list, lets a real MusicPlayerService play it against Robolectric's MediaPlayer, and then checks
 * the lesson screen, the stored preferences, the notification, the downloads or the favourites
 * that follow. setUp resets shared singletons, creates the service and seeds four lesson audio
 * URLs before any screen is built, so every test starts from the same four-row list. Simulated
 * time moves only when a test idles the main looper, so each seek-bar check depends on how many
 * seconds were advanced before it. The tests read the saved playlist and index back through
 * StorageUtil to know which title and track to expect.
 */
package com.belbelio.edu.practice.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbelio.edu.practice.listening.database.DatabaseIO;
import com.belbelio.edu.practice.listening.database.KEYConstants;
import com.belbelio.edu.practice.listening.service.MusicPlayerService;
import com.belbelio.edu.practice.listening.util.FileUtils;
import com.belbelio.edu.practice.listening.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Records the speed the player is given; Robolectric's MediaPlayer ignores it. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static, so it keeps the last speed set in this JVM until another setPlaybackParams call
         * overwrites it; the speed test asserts 1.0 right after opening a lesson, which relies on
         * the player setting its params when playback starts.
         */
        static float speed;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Overrides the call without passing it on, so only the speed is recorded.
            speed = params.getSpeed();
        }
    }

    private Application app;
    /**
     * Kept so the notification test can send intents to the same service through startCommand and
     * tearDown can destroy it.
     */
    private ServiceController<MusicPlayerService> serviceController;
    private MusicPlayerService service;
    /**
     * Kept as a controller, not just the activity, so tests can drive its lifecycle, such as
     * pause() to leave the screen.
     */
    private ActivityController<DetailActivity> detail;
    /**
     * The playlist as saved by the main screen's tap; every position passed to waitForTitle
     * indexes into it.
     */
    private ArrayList<JSONObject> rows;

    @Before
    public void setUp() throws Exception {
        // Runs before anything is built, so state held by an earlier test cannot leak into this
        // one.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        serviceController = Robolectric.buildService(MusicPlayerService.class).create();
        service = serviceController.get();
        // Seeds lesson1 to lesson4, which is why tests expect four rows and wrap indexes with % 4.
        for (int i = 1; i <= 4; i++) {
            TestSupport.addAudio("http://media.example/lessons/lesson" + i + ".mp3");
        }
    }

    @After
    public void tearDown() {
        serviceController.destroy();
    }

    /** Taps a row of "All Conversations" and opens the lesson screen it starts, playing. */
    private DetailActivity openLesson(int position) throws Exception {
        // Section position 1 is the one whose list holds every lesson, so a row position is also
        // the playlist index.
        Intent section = new Intent(app, MainActivity.class).putExtra(KEYConstants.KEY_EXTRAS_POS, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, section).setup().get();
        shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(position);
        // Read after the tap, since the tap is what stores the playlist the player then follows.
        rows = StorageUtil.loadAudio(app, StorageUtil.PREFS_AUDIO_LIST);
        detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DetailActivity activity = detail.get();
        // Playback starts asynchronously, so this waits for both a playing service and a loaded
        // playlist before checking the title.
        TestSupport.waitFor(() -> service.isPlaying() && service.getPlaylist() != null);
        waitForTitle(activity, position);
        return activity;
    }

    private void waitForTitle(DetailActivity activity, int position) throws Exception {
        // contentEquals is used because getTitle returns a CharSequence, not necessarily a String.
        String title = rows.get(position).getString("title");
        TestSupport.waitFor(() -> title.contentEquals(activity.getTitle()));
    }

    private static int backgroundOf(View view) {
        // Idles first so any queued UI update that changes the background has run before its
        // source drawable is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static Notification notification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first posted notification, or null when none is posted; tests use null to
        // check that none was shown or that it was removed.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void lessonTappedInListPlays() throws Exception {
        DetailActivity activity = openLesson(0);
        SeekBar seekBar = activity.findViewById(R.id.player_seekbar);
        assertEquals(4, rows.size());
        // Each seeded lesson lasts 60000 ms, shown as 01:00.
        assertEquals(60000, seekBar.getMax());
        assertEquals(R.drawable.ic_pause_normal, activity.findViewById(R.id.btn_player_play).getTag());
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.txt_player_duration)).getText().toString());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After 5 simulated seconds the bar must be at least 4000 ms, which leaves one second of
        // slack for how often the bar is refreshed.
        assertTrue(seekBar.getProgress() >= 4000);
    }

    @Test
    public void nextAndPreviousFollowSavedPlaylist() throws Exception {
        // Starts on the last row, index 3, so Next must wrap around to index 0.
        DetailActivity activity = openLesson(3);
        activity.findViewById(R.id.btn_player_next).performClick();
        waitForTitle(activity, 0);
        TestSupport.waitFor(service::isPlaying);
        assertEquals(0, StorageUtil.loadInt(app, StorageUtil.PREFS_AUDIO_INDEX));
        activity.findViewById(R.id.btn_player_prev).performClick();
        // Previous from index 0 wraps back to 3, and pressing it again goes to 2.
        waitForTitle(activity, 3);
        activity.findViewById(R.id.btn_player_prev).performClick();
        waitForTitle(activity, 2);
        TestSupport.waitFor(service::isPlaying);
        // Compares audio URLs as well as titles, so the service must really have switched tracks.
        assertEquals(rows.get(2).getString("audio"), service.getCurrentTrack().getString("audio"));
    }

    @Test
    public void repeatAndShuffleChooseTheNextTrack() throws Exception {
        DetailActivity activity = openLesson(0);
        SeekBar seekBar = activity.findViewById(R.id.player_seekbar);
        // REPEAT is on by default: the ended lesson starts again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(service.isPlaying());
        // 61 s passes the 60 s end; a progress below 5000 shows the track restarted instead of
        // stopping at its end.
        assertTrue(seekBar.getProgress() < 5000);
        waitForTitle(activity, 0);

        activity.findViewById(R.id.btn_player_repeat).performClick();
        assertFalse(StorageUtil.loadBool(app, StorageUtil.PREFS_REPEAT, true));
        // With repeat off, a full 60 s play moves on to row 1 instead of restarting row 0.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitForTitle(activity, 1);
        TestSupport.waitFor(service::isPlaying);

        activity.findViewById(R.id.btn_player_shuffle).performClick();
        assertTrue(StorageUtil.loadBool(app, StorageUtil.PREFS_SHUFFLE, false));
        boolean skipped = false;
        // Under shuffle every press must change the index, and at least one of the 20 presses must
        // skip, for example going from 1 to 3 where the sequential next would be (1 + 1) % 4 = 2.
        for (int i = 0; i < 20; i++) {
            int before = StorageUtil.loadInt(app, StorageUtil.PREFS_AUDIO_INDEX);
            activity.btnNextOnClick(null);
            int after = StorageUtil.loadInt(app, StorageUtil.PREFS_AUDIO_INDEX);
            assertNotEquals(before, after);
            skipped |= after != (before + 1) % 4;
        }
        assertTrue(skipped);
    }

    @Test
    public void pauseAndResume() throws Exception {
        DetailActivity activity = openLesson(0);
        View play = activity.findViewById(R.id.btn_player_play);
        SeekBar seekBar = activity.findViewById(R.id.player_seekbar);
        // The first press on a playing lesson pauses it; the button's tag shows which icon is
        // drawn.
        activity.btnPlayOnClick(play);
        ShadowLooper.idleMainLooper();
        assertTrue(service.isPause());
        assertEquals(R.drawable.ic_play_normal, play.getTag());
        int position = seekBar.getProgress();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // While paused, 5 simulated seconds must leave the bar exactly where it stopped.
        assertEquals(position, seekBar.getProgress());

        // A second press resumes, and progress grows past the paused position.
        activity.btnPlayOnClick(play);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.ic_pause_normal, play.getTag());
        assertTrue(seekBar.getProgress() > position);
    }

    @Test
    @Config(shadows = ShadowSpeedMediaPlayer.class)
    public void speedAndTextSizeApplyAndAreStored() throws Exception {
        DetailActivity activity = openLesson(0);
        assertEquals(1.0f, ShadowSpeedMediaPlayer.speed, 0);
        activity.btnSpeedOnClick(null);
        // Item 4 of the speed dialog is the one the following asserts expect to be 1.5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals(1.5f, ShadowSpeedMediaPlayer.speed, 0);
        assertEquals("1.5", StorageUtil.loadString(app, StorageUtil.PREFS_SPEED));
        // The speed is stored as the plain string "1.5", while the button shows it with an x
        // suffix.
        assertEquals("1.5x", ((TextView) activity.findViewById(R.id.btn_player_speed)).getText().toString());

        activity.btnTextSizeOnClick(null);
        // Item 3 of the text-size dialog is the one expected to be LARGER, applied to the WebView
        // and stored by its enum name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("LARGER", StorageUtil.loadString(app, StorageUtil.PREFS_WEB_TEXT_SIZE));
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(WebSettings.TextSize.LARGER, webView.getSettings().getTextSize());
    }

    @Test
    public void notificationOnLeavingAndClose() throws Exception {
        openLesson(1);
        // Plays 3 s first, so the reopened screen later has to show at least 3000 ms of progress.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Leaving the lesson screen is what posts the notification.
        detail.pause();
        Notification posted = notification(app);
        assertEquals(rows.get(1).getString("title"), posted.extras.getString(Notification.EXTRA_TITLE));
        // Of the four actions, index 1 is play/pause and index 3 is close, as the later steps use
        // them.
        assertEquals(4, posted.actions.length);
        ShadowService shadowService = shadowOf(service);
        assertFalse(shadowService.isForegroundStopped());
        assertEquals(posted, shadowService.getLastForegroundNotification());

        // Paused from the notification, the service leaves the foreground and the notification stays.
        Intent playPause = shadowOf(posted.actions[1].actionIntent).getSavedIntent();
        // Each startCommand gets a new start id (1, 2, 3), as the system gives to successive start
        // requests.
        serviceController.withIntent(playPause).startCommand(0, 1);
        assertTrue(shadowService.isForegroundStopped());
        // Once paused, the play/pause action is relabelled to the play string.
        assertEquals(app.getString(R.string.play), notification(app).actions[1].title);
        // Tapping play/pause again resumes playback and puts the service back in the foreground.
        serviceController.withIntent(playPause).startCommand(0, 2);
        assertFalse(shadowService.isForegroundStopped());

        // Tapping it reopens the lesson, still playing.
        DetailActivity reopened = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
        waitForTitle(reopened, 1);
        // 300 ms more is enough for the reopened screen to catch up; playback never stopped, so
        // progress is past the 3 s played earlier.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(service.isPlaying());
        assertTrue(((SeekBar) reopened.findViewById(R.id.player_seekbar)).getProgress() >= 3000);

        // The close action must stop playback, finish the open lesson screen and remove the
        // notification.
        serviceController.withIntent(shadowOf(posted.actions[3].actionIntent).getSavedIntent()).startCommand(0, 3);
        assertFalse(service.isPlaying());
        assertTrue(reopened.isFinishing());
        assertNull(notification(app));
    }

    @Test
    public void noNotificationWhenTurnedOff() throws Exception {
        // Stored before the lesson opens, so leaving the screen keeps playback running but posts
        // nothing.
        StorageUtil.storeBool(app, StorageUtil.PREFS_NOTIFICATION, false);
        openLesson(0);
        detail.pause();
        assertTrue(service.isPlaying());
        assertNull(notification(app));
    }

    @Test
    public void downloadThenPlayOffline() throws Exception {
        DetailActivity activity = openLesson(0);
        // The permission is granted only after the lesson opens and just before the download
        // button is pressed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.btnDownloadOnClick(null);
        long id = enqueuedDownload();
        DownloadManager.Request request = downloads().getRequest(id);
        String audio = rows.get(0).getString("audio");
        String path = FileUtils.filePath(app, audio);
        assertEquals(audio, shadowOf(request).getUri().toString());
        assertEquals(path, shadowOf(request).getDestination().getPath());
        // The download goes to the URL of the lesson's audio and lands in the app's audio folder,
        // under FileUtils.dirPath.
        assertTrue(path.startsWith(FileUtils.dirPath(app) + "/"));

        // The system finishes the download.
        assertTrue(new File(path).createNewFile());
        // Marks the request done and sends the completion broadcast as the system would; the
        // button then switches to its done drawable.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        View button = activity.findViewById(R.id.btn_player_download);
        TestSupport.waitFor(() -> backgroundOf(button) == R.drawable.ic_done_normal);

        // With no active network the player is offline, so only lessons with a local file can
        // play.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestSupport.addAudio(path);
        // The next lesson has no file: nothing plays offline.
        activity.btnNextOnClick(null);
        waitForTitle(activity, 1);
        assertFalse(service.isPlaying());
        assertEquals(app.getString(R.string.no_connection_message), ShadowToast.getTextOfLatestToast());
        // Lesson 0 now has its file, so going back to it plays without a network.
        activity.btnPrevOnClick(null);
        waitForTitle(activity, 0);
        TestSupport.waitFor(service::isPlaying);
    }

    @Test
    public void failedDownloadIsRemovedAndReported() throws Exception {
        DetailActivity activity = openLesson(0);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.btnDownloadOnClick(null);
        long id = enqueuedDownload();
        View button = activity.findViewById(R.id.btn_player_download);
        // The download button is hidden while its download runs.
        TestSupport.waitFor(() -> button.getVisibility() == View.GONE);

        // Robolectric gives the failure no reason (0): like an HTTP status, none that the list names.
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestSupport.waitFor(() -> button.getVisibility() == View.VISIBLE);
        // After the failure the button comes back and the request is gone from the download
        // manager.
        assertNull(downloads().getRequest(id));
    }

    @Test
    public void movingStoredAudioKeepsTheFileWhenTheMoveFails() throws Exception {
        File folder = new File(FileUtils.dirPath(app));
        File audio = new File(folder, "lesson1.mp3");
        assertTrue(audio.createNewFile());
        // The target folder does not exist, so the move fails and the file must stay where it was.
        FileUtils.moveFile(folder.getPath(), new File(app.getFilesDir(), "missing/folder").getPath());
        assertTrue(audio.exists());
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Waits for the one download that the player enqueues, and returns its id. */
    private long enqueuedDownload() throws Exception {
        // Waits for exactly one request, then scans ids upward from 0 to find it; the scan ends
        // because that one request exists.
        TestSupport.waitFor(() -> downloads().getRequestCount() == 1);
        long id = 0;
        while (downloads().getRequest(id) == null) id++;
        return id;
    }

    @Test
    public void favouriteTappedTwiceSetsThenClears() throws Exception {
        DetailActivity activity = openLesson(1);
        int id = rows.get(1).getInt("id");
        // The favourite flag is stored as the string "0" before the first tap.
        assertEquals("0", rows.get(1).getString("favorite"));
        View button = activity.findViewById(R.id.btn_player_favorite);
        // The button's background drawable is what shows whether the lesson is a favourite.
        assertEquals(R.drawable.btn_favorite_selector, backgroundOf(button));

        activity.btnFavoriteOnClick(button);
        assertTrue(favouriteIds().contains(id));
        assertEquals(R.drawable.btn_favorited_selector, backgroundOf(button));
        activity.btnFavoriteOnClick(button);
        assertFalse(favouriteIds().contains(id));
        assertEquals(R.drawable.btn_favorite_selector, backgroundOf(button));
    }

    private ArrayList<Integer> favouriteIds() throws Exception {
        ArrayList<Integer> ids = new ArrayList<>();
        // Collects the ids of the rows returned by getLessons(5, false); the favourite test
        // expects the lesson's id to join and then leave this result.
        for (JSONObject row : DatabaseIO.database(app).getLessons(5, false)) ids.add(row.getInt("id"));
        return ids;
    }
}
