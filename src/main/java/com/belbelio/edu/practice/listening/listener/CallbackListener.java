/*
 * Groups the callback interfaces that screens, adapters, players and downloads use to report back:
 * player state and progress, a value chosen in a dialog, a list row's request to play or show an
 * ad, and a download's start, end or failure.
 */
package com.belbelio.edu.practice.listening.listener;

import org.json.JSONObject;

public interface CallbackListener {

    /**
     * What a player (MusicPlayerService, OtherPlayer) reports to the screen showing it.
     */
    interface PlayerViewListener {
        void updateData(JSONObject object);

        void onPreparedAudio(int duration);

        void onDuration(int duration);

        void onCompletedAudio();

        void onPaused();

        void onPlaying();

        void onTimeChanged(long currentPosition);

        void onPreparing(boolean isPreparing);

        void onCache();

        void onDownloading(boolean isDownloading);

        void onDownloadSuccess();

        void onKill();
    }

    interface DialogListener {
        void onCallback(String value);
    }

    interface AdapterCallback {
        void onCallback(JSONObject jsonObject);

        void showAds();
    }

    /**
     * MusicPlayerService passes these on to its PlayerViewListener as onDownloading and
     * onDownloadSuccess.
     */
    interface DownloadCallback {
        void onStart();

        void onComplete();

        void onError();
    }
}
