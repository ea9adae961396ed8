/*
 * Plays one audio track at a time, from a local file or, when connected, a streamed URL, and
 * reports progress to a PlayerViewListener. play() releases the previous MediaPlayer and hands a
 * new one to an AsyncTask that sets the source and prepares it asynchronously. The prepared
 * callback starts playback, pauses MusicPlayerService if it is playing, and launches a thread that
 * reports the position every 200 ms. The state field is shared by that thread and the public
 * methods: only PLAYING keeps the thread going, so pause, stop and completion all end it.
 */
package com.belbelio.edu.practice.listening.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.belbelio.edu.practice.listening.R;
import com.belbelio.edu.practice.listening.listener.CallbackListener;
import com.belbelio.edu.practice.listening.service.MusicPlayerService;
import com.belbelio.edu.practice.listening.util.Connectivity;
import com.belbelio.edu.practice.listening.util.FileUtils;
import com.belbelio.edu.practice.listening.util.MUtil;
import com.belbelio.edu.practice.listening.util.StorageUtil;

public class OtherPlayer {
    /**
     * Current player, or null before play(), after stop() and after a failed offline load.
     */
    private MediaPlayer mediaPlayer;
    private Context context;

    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // A finished track no longer plays: the polling ends and continueAudio starts it again.
            state = State.STOP;
            try {
                if (playerViewListener != null) {
                    playerViewListener.onCompletedAudio();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private CallbackListener.PlayerViewListener playerViewListener;
    /**
     * Read by isPlaying and the polling thread; NO until the first track starts.
     */
    private State state = State.NO;


    public OtherPlayer(Context context, CallbackListener.PlayerViewListener playerViewListener) {
        this.context = context;
        this.playerViewListener = playerViewListener;
    }

    public void play(String pathAudio) {
        // Stopping first releases the previous player, so the earlier track ends before the new
        // one is prepared.
        stop();
        mediaPlayer = new MediaPlayer();
        new PlayerAsyncTask(mediaPlayer).execute(pathAudio);
    }

    public void pauseAudio() {
        try {
            if (mediaPlayer != null) {
                // Set before pausing so the polling thread sees a non-PLAYING state at its next
                // check and ends.
                state = State.PAUSE;
                mediaPlayer.pause();
                if (playerViewListener != null) {
                    playerViewListener.onPaused();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only a player that is not in the PLAYING state is restarted. A new polling thread starts
     * because the old one ended on pause or at the track's end.
     */
    public void continueAudio() {
        if (!isPlaying() && mediaPlayer != null) {
            mediaPlayer.start();
            state = State.PLAYING;
            updateTimeAudio();
            if (playerViewListener != null) {
                playerViewListener.onPlaying();
                playerViewListener.onPreparing(false);
            }
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Released even when stop() throws, as it does while the track is still preparing.
                mediaPlayer.release();
                mediaPlayer = null;
                state = State.STOP;
            }
        }
    }

    /**
     * The position is in milliseconds, as MediaPlayer.seekTo expects; errors from a player in the
     * wrong state are printed and ignored.
     */
    public void seekTo(int currentProgress) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(currentProgress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSpeed(float speed) {
        try {
            // Playback parameters exist from API 23 on; on older devices the speed stays
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mediaPlayer != null) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                }
            }
        } catch (Exception ignored) {

        }
    }

    private void updateTimeAudio() {
        new Thread() {
            @Override
            public void run() {
                while (isPlaying()) {
                    try {
                        if (playerViewListener != null) {
                            // stop() can set mediaPlayer to null while this loop runs. That
                            // NullPointerException, or a player in its error state, ends the loop.
                            playerViewListener.onTimeChanged(mediaPlayer.getCurrentPosition());
                            playerViewListener.onDuration(mediaPlayer.getDuration());
                        }
                        // The 200 ms sleep sets the update rate: a 60-second track gets about 300
                        // position reports.
                        Thread.sleep(200);
                    } catch (IllegalStateException | InterruptedException | NullPointerException e) {
                        e.printStackTrace();
                        break;
                    }
                }

            }
        }.start();
    }


    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Another track playing in MusicPlayerService is paused so the two outputs do not
            // overlap.
            MusicPlayerService musicPlayerService = MusicPlayerService.getInstance();
            if (musicPlayerService != null && musicPlayerService.isPlaying()) {
                musicPlayerService.pauseMedia(true);
            }
            mediaPlayer.start();
            state = State.PLAYING;
            updateTimeAudio();
            if (playerViewListener != null) {
                playerViewListener.onPlaying();
                playerViewListener.onPreparedAudio(mediaPlayer.getDuration());
                playerViewListener.onPreparing(false);
                // The CACHE_KEY flag defaults to true, so onCache is reported unless the stored
                // value is false.
                if (StorageUtil.loadBool(context, "CACHE_KEY", true)) {
                    playerViewListener.onCache();
                }
            }
        }
    };

    /**
     * Prepares a given player off the UI thread; it keeps its own reference so that a later play()
     * replacing the field does not redirect it.
     */
    private class PlayerAsyncTask extends AsyncTask<String, Integer, Boolean> {
        private MediaPlayer mPlayer;

        PlayerAsyncTask(MediaPlayer mPlayer) {
            this.mPlayer = mPlayer;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                String pathUrl = strings[0];
                // A track already saved on the device is preferred over streaming; FileUtils maps
                // its URL to a local path.
                if (!FileUtils.fileExists(context, pathUrl)) {
                    if (Connectivity.isConnected(context)) {
                        mPlayer.setDataSource(pathUrl);
                        mPlayer.prepareAsync();
                        if (playerViewListener != null) {
                            playerViewListener.onPreparing(true);
                        }
                    } else {
                        // Releases and clears the player with no connection so that later calls
                        // skip it, and the false result makes onPostExecute show a toast. The
                        // field is left alone when a newer play() has replaced this player.
                        mPlayer.release();
                        if (mediaPlayer == mPlayer) {
                            mediaPlayer = null;
                        }
                        mPlayer = null;
                        return false;
                    }
                } else {
                    mPlayer.setDataSource(context, Uri.parse(FileUtils.filePath(context, pathUrl)));
                    mPlayer.prepareAsync();

                    if (playerViewListener != null) {
                        playerViewListener.onPreparing(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception from setDataSource or prepareAsync is only printed, and the result
            // stays true, so no toast is shown for it.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the listeners are attached before
            // prepareAsync can finish.
            if (mPlayer != null) {
                mPlayer.setOnPreparedListener(onPreparedListener);
                mPlayer.setOnCompletionListener(onCompletionListener);

                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        if (playerViewListener != null) {
                            playerViewListener.onPreparing(false);
                        }

                        // Returning false lets MediaPlayer fall through to the completion
                        // listener, which sets STOP and reports onCompletedAudio.
                        return false;
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // False comes only from the no-connection branch; onPostExecute runs on the UI thread,
            // where the toast can be shown.
            if (!result) {
                MUtil.toastMessage(context, context.getString(R.string.no_connection_message));
            }
        }
    }



    public enum State {
        NO, PREPARE, PLAYING, PAUSE, LOSS_PAUSE, STOP, WAITING
    }
}
