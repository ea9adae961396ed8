/*
 * Playback moves through a small state machine. playTrack releases any old MediaPlayer and
 * prepares a new one (PREPARE); onPrepared either starts it (PLAYING) or leaves it paused (PAUSE);
 * pause and resume switch between those two; releasePlayer, errors and stopMedia return to NO.
 * skipTo reads the saved playlist and index from StorageUtil preferences, picks the new index and
 * calls playTrack. The notification is redrawn through refreshNotification only after
 * createNotificationPlayer has shown it once. Preferences are read at the moment they matter, so a
 * changed setting applies at the next prepare, completion or skip.
 */
package com.belbelio.edu.practice.listening.service;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.belbelio.edu.practice.listening.DetailActivity;
import com.belbelio.edu.practice.listening.R;
import com.belbelio.edu.practice.listening.download.DownloadReceiver;
import com.belbelio.edu.practice.listening.download.DownloadTask;
import com.belbelio.edu.practice.listening.listener.CallbackListener;
import com.belbelio.edu.practice.listening.notifier.PauseMusicNotifier;
import com.belbelio.edu.practice.listening.timer.TimerManager;
import com.belbelio.edu.practice.listening.util.Connectivity;
import com.belbelio.edu.practice.listening.util.FileUtils;
import com.belbelio.edu.practice.listening.util.MUtil;
import com.belbelio.edu.practice.listening.util.StorageUtil;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

/**
 * Plays the lesson audio with one MediaPlayer, walks the playlist saved by the lesson list, shows
 * the player notification and runs downloads. Screens reach it through getInstance() and get its
 * news through one PlayerViewListener; listener calls may come from any thread.
 */
public class MusicPlayerService extends Service {

    /**
     * Actions sent by the notification buttons through actionIntent and handled in onStartCommand.
     */
    public static final String ACTION_PREV = "com.belbelio.edu.practice.listening.ACTION_PREV";
    public static final String ACTION_PLAY_PAUSE = "com.belbelio.edu.practice.listening.ACTION_PLAY_PAUSE";
    public static final String ACTION_NEXT = "com.belbelio.edu.practice.listening.ACTION_NEXT";
    public static final String ACTION_CLOSE = "com.belbelio.edu.practice.listening.ACTION_CLOSE";
    /**
     * Sent by TimerManager's alarm when the sleep timer runs out.
     */
    public static final String ACTION_SLEEP_TIMER = "com.belbelio.edu.practice.listening.ACTION_SLEEP_TIMER";

    /**
     * Shared with PauseMusicNotifier, which posts on the same channel.
     */
    public static final String CHANNEL_ID = "player";
    /**
     * Id of the player notification. It is also the foreground id, so startForeground and notify
     * update the same notice.
     */
    private static final int NOTIFICATION_ID = 101;
    /**
     * Step used by seekTime, in milliseconds: ten seconds.
     */
    private static final int SEEK_STEP = 10000;

    /**
     * NO means there is no usable MediaPlayer. Only PLAYING and PAUSE allow stop(), seeking and
     * reading the position.
     */
    private enum State {
        NO, PREPARE, PLAYING, PAUSE
    }

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance() returns null whenever the service
     * is not running.
     */
    private static MusicPlayerService instance;

    private MediaPlayer mediaPlayer;
    private State state = State.NO;
    /**
     * Only one screen listens at a time; registering another listener replaces the previous one.
     */
    private CallbackListener.PlayerViewListener playerViewListener;
    private JSONObject currentTrack;
    private ArrayList<JSONObject> playlist;
    /**
     * Playback speed. It is reloaded from PREFS_SPEED for each new track and applied when playback
     * starts.
     */
    private float speed = 1.0f;
    /**
     * True once the player notification has been shown, and false after destroyNotification.
     * refreshNotification redraws only while it is true.
     */
    private boolean notificationShown;
    /**
     * Registered on the first download and unregistered in onDestroy.
     */
    private DownloadReceiver downloadReceiver;

    /**
     * Bound to the main looper, so timeUpdater and the posted toast run on the main thread
     * whichever thread called in.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Reports the position every 200 ms while playing, and stops by itself otherwise.
    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            if (state == State.PLAYING && mediaPlayer != null) {
                try {
                    if (playerViewListener != null) {
                        playerViewListener.onTimeChanged(mediaPlayer.getCurrentPosition());
                    }
                } catch (IllegalStateException e) {
                    // getCurrentPosition can throw if the player changed state between the check
                    // and the call. The loop still schedules its next run.
                    e.printStackTrace();
                }
                handler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Turns download events into listener calls. With no listener registered, the events are
     * dropped.
     */
    private final CallbackListener.DownloadCallback downloadCallback = new CallbackListener.DownloadCallback() {
        @Override
        public void onStart() {
            if (playerViewListener != null) {
                playerViewListener.onDownloading(true);
            }
        }

        @Override
        public void onComplete() {
            if (playerViewListener != null) {
                playerViewListener.onDownloading(false);
                playerViewListener.onDownloadSuccess();
            }
        }

        @Override
        public void onError() {
            if (playerViewListener != null) {
                playerViewListener.onDownloading(false);
            }
        }
    };

    public static MusicPlayerService getInstance() {
        return instance;
    }

    // System callbacks

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any start command is handled, so screens can see the instance as soon as the
        // service exists.
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not a bound service: callers use getInstance() and intents instead.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as having no action.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PREV.equals(action)) {
            previousAudio();
        } else if (ACTION_NEXT.equals(action)) {
            nextAudio();
        } else if (ACTION_PLAY_PAUSE.equals(action)) {
            // If a track is loaded, play/pause toggles it. If the player was released, for example
            // after an error, it reloads the last track instead.
            if (isPlaying()) {
                pauseMedia(true);
            } else if (isPause()) {
                playMedia();
            } else if (currentTrack != null) {
                playTrack(currentTrack);
            }
        } else if (ACTION_CLOSE.equals(action)) {
            // Close stops playback, removes the notification and then reports to the screen
            // through onKill.
            stopMedia();
            destroyNotification();
            if (playerViewListener != null) {
                playerViewListener.onKill();
            }
        } else if (ACTION_SLEEP_TIMER.equals(action)) {
            // The timer pauses audio only if it is playing, but the timer is cancelled either way.
            if (isPlaying()) {
                pauseMedia(false);
                PauseMusicNotifier.get(this).notifyPaused();
            }
            TimerManager.get(this).cancelTimer();
        }
        // The system does not restart the service after killing it. A notification action starts
        // it again through its PendingIntent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        // Removes any pending position update before the player it reads is released.
        handler.removeCallbacks(timeUpdater);
        releasePlayer();
        if (downloadReceiver != null) {
            // Unregistering throws if the receiver is not registered; that exception is ignored.
            try {
                unregisterReceiver(downloadReceiver);
            } catch (Exception ignored) {
            }
            downloadReceiver = null;
        }
        destroyNotification();
        playerViewListener = null;
        super.onDestroy();
    }

    // Listener

    public void registerServicePlayerListener(CallbackListener.PlayerViewListener listener) {
        playerViewListener = listener;
    }

    public void unRegisterServicePlayerListener() {
        playerViewListener = null;
    }

    // Playback

    /**
     * Plays the track's "audio": the stored file when there is one, else the URL when connected.
     * The track already loaded is not restarted; the listener only hears its current state.
     */
    public void playTrack(JSONObject track) {
        if (track == null) {
            return;
        }
        String audio = track.optString("audio");
        // A track counts as the same when its audio value matches the current one and a player
        // exists in a state other than NO. A released player forces a reload even for the same
        // track.
        boolean sameTrack = currentTrack != null && audio.equals(currentTrack.optString("audio"))
                && mediaPlayer != null && state != State.NO;
        // Stored before any early return, so getCurrentTrack() and the notification show this
        // track even when loading fails.
        currentTrack = track;
        if (playerViewListener != null) {
            playerViewListener.updateData(track);
        }

        if (sameTrack) {
            // While the player is still preparing, nothing is sent here; onPrepared reports the
            // duration later.
            if (state != State.PREPARE && playerViewListener != null) {
                playerViewListener.onPreparedAudio(mediaPlayer.getDuration());
                playerViewListener.onPreparing(false);
                if (state == State.PLAYING) {
                    playerViewListener.onPlaying();
                } else {
                    playerViewListener.onPaused();
                }
            }
            return;
        }

        // The old player is freed before the new one is made, so two tracks never play at the same
        // time.
        releasePlayer();
        // Speed is stored as text, for example "1.25", and parsed again for each track.
        speed = Float.parseFloat(StorageUtil.loadString(this, StorageUtil.PREFS_SPEED, "1.0"));

        String source;
        // A stored copy takes priority over the network, so downloaded tracks play offline.
        if (FileUtils.fileExists(this, audio)) {
            source = FileUtils.filePath(this, audio);
        } else if (Connectivity.isConnected(this)) {
            source = audio;
        } else {
            // Toasts need a looper, and this may run on a background thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MUtil.toastMessage(getApplicationContext(), getString(R.string.no_connection_message));
                }
            });
            // Tells the screen that loading has ended. No player was made, and releasePlayer left
            // the state at NO.
            if (playerViewListener != null) {
                playerViewListener.onPreparing(false);
            }
            return;
        }

        try {
            // Listeners are set before prepareAsync, so a quick prepare or error is not missed.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnErrorListener(onErrorListener);
            mediaPlayer.setDataSource(source);
            // PREPARE is set before prepareAsync. A second playTrack call for the same audio in
            // the meantime then counts as the same track and is not reloaded.
            state = State.PREPARE;
            if (playerViewListener != null) {
                playerViewListener.onPreparing(true);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // If setDataSource or prepareAsync fails, the half-made player is released and the
            // state returns to NO.
            releasePlayer();
            if (playerViewListener != null) {
                playerViewListener.onPreparing(false);
            }
        }
        // Redraws the notification with the new title if it is being shown.
        refreshNotification();
    }

    private final MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The duration is sent first, then the end of preparing, then either play or pause.
            if (playerViewListener != null) {
                playerViewListener.onPreparedAudio(mp.getDuration());
                playerViewListener.onPreparing(false);
            }
            // Auto-start is on when the preference was never set.
            if (StorageUtil.loadBool(MusicPlayerService.this, StorageUtil.PREFS_AUTO_START, true)) {
                startPlayer();
            } else {
                // Prepared but not started counts as paused, so the play button resumes it.
                state = State.PAUSE;
                if (playerViewListener != null) {
                    playerViewListener.onPaused();
                }
            }
            // While the cache preference is on (on by default), the listener's onCache is called
            // after every prepare.
            if (StorageUtil.loadBool(MusicPlayerService.this, StorageUtil.PREFS_CACHE, true) && playerViewListener != null) {
                playerViewListener.onCache();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (playerViewListener != null) {
                playerViewListener.onCompletedAudio();
            }
            // Repeat is on by default, so a track loops unless the preference is turned off.
            if (StorageUtil.loadBool(MusicPlayerService.this, StorageUtil.PREFS_REPEAT, true)) {
                mp.seekTo(0);
                startPlayer();
            } else {
                // Cleared first, so a one-track playlist starts its track again instead of
                // taking it for the one still loaded.
                state = State.NO;
                nextAudio();
            }
        }
    };

    // Returning true keeps MediaPlayer from calling onCompletion, which would replay a broken track.
    private final MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The broken player is dropped and the state becomes NO, so a later play/pause action
            // reloads currentTrack.
            releasePlayer();
            if (playerViewListener != null) {
                playerViewListener.onPreparing(false);
                playerViewListener.onPaused();
            }
            return true;
        }
    };

    private void startPlayer() {
        // Called only with a prepared player: from onPrepared, after a completion with repeat on,
        // and from playMedia while paused.
        mediaPlayer.start();
        state = State.PLAYING;
        // Speed is applied after start(), because setting params on a paused player would start it
        // (see setSpeed).
        applySpeed();
        // Removing the callback first keeps a single update loop even if one was still queued.
        handler.removeCallbacks(timeUpdater);
        handler.post(timeUpdater);
        if (playerViewListener != null) {
            playerViewListener.onPlaying();
        }
        refreshNotification();
    }

    private void applySpeed() {
        // PlaybackParams exists only from API 23; below it the speed stays 1.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mediaPlayer != null) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can be called in any state, including when there is no player, and always ends in NO.
     */
    private void releasePlayer() {
        handler.removeCallbacks(timeUpdater);
        if (mediaPlayer != null) {
            try {
                // stop() is called only in the states where MediaPlayer allows it; a player that
                // is still preparing is released directly.
                if (state == State.PLAYING || state == State.PAUSE) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        state = State.NO;
    }

    public JSONObject getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Reads the list the lesson screen saved under PREFS_AUDIO_LIST; its index is PREFS_AUDIO_INDEX.
     */
    public void loadPlayList() {
        // Replaces the cached list. skipTo loads the list only when none is cached, so a list
        // saved later is seen only after this is called again.
        playlist = StorageUtil.loadAudio(this, StorageUtil.PREFS_AUDIO_LIST);
    }

    public ArrayList<JSONObject> getPlaylist() {
        return playlist;
    }

    public void nextAudio() {
        skipTo(1);
    }

    public void previousAudio() {
        skipTo(-1);
    }

    /**
     * Moves one step through the playlist, wrapping at both ends, or to another random entry when
     * shuffle is on. With no playlist the current track stays.
     */
    private void skipTo(int step) {
        if (playlist == null) {
            loadPlayList();
        }
        // With no playlist, the current track is passed in again. playTrack treats it as the same
        // track unless the player was released.
        if (playlist == null || playlist.isEmpty()) {
            playTrack(currentTrack);
            return;
        }
        int size = playlist.size();
        int index;
        // The saved index is used, not the current track's place in the list, so whoever stores
        // the list must also store the index.
        int current = StorageUtil.loadInt(this, StorageUtil.PREFS_AUDIO_INDEX, 0);
        // In shuffle mode with size 5 and current 2, nextInt(4) gives 0 to 3, so the new index is
        // 3, 4, 0 or 1 and never 2. A single-entry list always gives 0.
        if (StorageUtil.loadBool(this, StorageUtil.PREFS_SHUFFLE, false)) {
            // Another entry than the one playing, when there is another.
            index = size > 1 ? (current + 1 + new Random().nextInt(size - 1)) % size : 0;
        } else {
            // Adding size before the second modulo keeps the result non-negative: current 0, step
            // -1, size 5 gives ((-1 % 5) + 5) % 5 = 4, the last entry.
            index = ((current + step) % size + size) % size;
        }
        StorageUtil.storeInt(this, StorageUtil.PREFS_AUDIO_INDEX, index);
        // playTrack hands the new track to the listener through updateData.
        playTrack(playlist.get(index));
    }

    /**
     * @param byUser whether the user asked for the pause (false for the sleep timer).
     */
    public void pauseMedia(boolean byUser) {
        // Only a playing player can pause; in other states the listener hears nothing.
        if (mediaPlayer != null && state == State.PLAYING) {
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // The state changes even if pause() threw, so the screen and the notification show
            // paused.
            state = State.PAUSE;
            handler.removeCallbacks(timeUpdater);
            if (playerViewListener != null) {
                playerViewListener.onPaused();
            }
            refreshNotification();
        }
    }

    public void playMedia() {
        // Resumes only a paused player. After a release, the caller must use playTrack instead.
        if (mediaPlayer != null && state == State.PAUSE) {
            startPlayer();
        }
    }

    public void stopMedia() {
        boolean loaded = mediaPlayer != null;
        releasePlayer();
        // The listener hears pause and completion only if something was loaded, but the
        // notification is refreshed in every case.
        if (loaded && playerViewListener != null) {
            playerViewListener.onPaused();
            playerViewListener.onCompletedAudio();
        }
        refreshNotification();
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    public boolean isPause() {
        return state == State.PAUSE;
    }

    public void seekTo(int position) {
        // Seeks are ignored while preparing or when there is no player.
        if (mediaPlayer != null && (state == State.PLAYING || state == State.PAUSE)) {
            mediaPlayer.seekTo(position);
        }
    }

    public void seekTime(boolean backward) {
        if (mediaPlayer != null && (state == State.PLAYING || state == State.PAUSE)) {
            // Going back 5 s in: 5000 - 10000 = -5000, clamped to 0. Going forward at 55 s of a 60
            // s track: 65000, clamped to 60000.
            int position = mediaPlayer.getCurrentPosition() + (backward ? -SEEK_STEP : SEEK_STEP);
            position = Math.max(0, Math.min(position, mediaPlayer.getDuration()));
            mediaPlayer.seekTo(position);
            if (playerViewListener != null) {
                // The screen gets the new position at once, without waiting for timeUpdater, which
                // runs only while playing.
                playerViewListener.onTimeChanged(position);
            }
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // Setting params on a paused player would start it, so a paused player takes it on resume.
        if (state == State.PLAYING) {
            applySpeed();
        }
    }

    // Download

    /**
     * Stores the current track's audio through DownloadTask; DownloadReceiver reports the end.
     */
    public void download(boolean visible) {
        if (currentTrack == null) {
            return;
        }
        // The receiver is registered once and kept until onDestroy; later downloads reuse it.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver(downloadCallback);
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(downloadReceiver, filter);
        }
        // visible is passed on to DownloadTask unchanged.
        new DownloadTask(this, downloadCallback, visible).execute(currentTrack);
    }

    // Notification

    public void createNotificationPlayer() {
        // Nothing is shown when the notification preference is off (it is on by default) or when
        // no track has been chosen yet.
        if (!StorageUtil.loadBool(this, StorageUtil.PREFS_NOTIFICATION, true) || currentTrack == null) {
            return;
        }
        // Made first: startForeground needs the channel too.
        NotificationManager manager = notificationManager(this);

        // No extras: DetailActivity then shows getCurrentTrack().
        Intent openIntent = new Intent(this, DetailActivity.class);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent. FLAG_IMMUTABLE is
        // required when targeting API 31 and up.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        boolean playing = isPlaying();
        // The notice is ongoing only while playing, so a paused notice can be swiped away.
        // setOnlyAlertOnce keeps later redraws silent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_normal)
                .setContentTitle(currentTrack.optString("title"))
                .setContentText(getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setOngoing(playing)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_prev_normal, getString(R.string.prev), actionIntent(ACTION_PREV))
                .addAction(playing ? R.drawable.ic_pause_normal : R.drawable.ic_play_normal,
                        getString(playing ? R.string.pause : R.string.play), actionIntent(ACTION_PLAY_PAUSE))
                .addAction(R.drawable.ic_next_normal, getString(R.string.next), actionIntent(ACTION_NEXT))
                .addAction(R.drawable.ic_close_normal, getString(R.string.close), actionIntent(ACTION_CLOSE));

        // In the foreground while playing, so Android 8+ keeps the service running in the background.
        Notification notification = builder.build();
        if (playing) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            // stopForeground(false) leaves the notice on screen as the service leaves the
            // foreground, and notify then shows the paused state.
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, notification);
        }
        notificationShown = true;
    }

    public void destroyNotification() {
        // true removes the foreground notice. The cancel also removes a notice posted by notify
        // while the service was not in the foreground.
        stopForeground(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
        notificationShown = false;
    }

    /**
     * The notification manager, with the player's channel made (from API 26). The sleep timer's
     * notice shares the channel.
     */
    public static NotificationManager notificationManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so this can run on
            // every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    private void refreshNotification() {
        if (notificationShown) {
            createNotificationPlayer();
        }
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(this, MusicPlayerService.class).setAction(action);
        // All actions use request code 0 but differ in their action, so each one gets its own
        // PendingIntent.
        return PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
