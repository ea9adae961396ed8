/*
 * Queues an audio file with the system DownloadManager on a background thread, unless the file is
 * already on disk. doInBackground takes the first JSON object and reads the URL from its audio
 * field and the notification title from its title field. It builds the destination path from
 * FileUtils' directory and file name and follows the stored WIFI_ONLY setting. It returns the
 * download id, or null when nothing was queued. The callback gets onStart before queuing,
 * onComplete when there is no input or the file exists, and onError when the audio field is
 * missing or a step throws.
 */
package com.belbelio.edu.practice.listening.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.belbelio.edu.practice.listening.R;
import com.belbelio.edu.practice.listening.database.KEYConstants;
import com.belbelio.edu.practice.listening.listener.CallbackListener;
import com.belbelio.edu.practice.listening.util.FileUtils;
import com.belbelio.edu.practice.listening.util.StorageUtil;

import java.io.File;

import org.json.JSONObject;

public class DownloadTask extends AsyncTask<JSONObject, Integer, Long> implements KEYConstants {

    private static final String TAG = DownloadTask.class.getSimpleName();

    /**
     * Kept so the background thread can reach system services, string resources and stored
     * settings.
     */
    private Context context;
    /**
     * True shows the system download notification; false requests a hidden one.
     */
    private boolean visible;
    private CallbackListener.DownloadCallback downloadCallback;

    public DownloadTask(Context context, CallbackListener.DownloadCallback downloadCallback, boolean visible) {
        this.context = context;
        this.downloadCallback = downloadCallback;
        this.visible = visible;
    }

    @Override
    protected Long doInBackground(JSONObject... params) {
        try {
            // A call with no JSON object is treated as having nothing to download and is reported
            // as complete.
            if (params == null || params.length == 0) {
                if (downloadCallback != null) downloadCallback.onComplete();
            } else {
                final JSONObject json = params[0];
                if (json.has(KEY_AUDIO)) {
                    String audioUrl = json.getString(KEY_AUDIO);

                    // When a local copy already exists, the download is skipped and completion is
                    // reported at once. The callback therefore sees the same outcome as for a
                    // finished download.
                    if (!FileUtils.fileExists(context, audioUrl)) {
                        Uri uri = Uri.parse(audioUrl);
                        Uri destinationUri = Uri.fromFile(new File(FileUtils.dirPath(context) + "/" + FileUtils.fileName(audioUrl)));

                        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        // The notification and media scanning calls need API 11 or above. A hidden
                        // download needs the DOWNLOAD_WITHOUT_NOTIFICATION permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(visible ? DownloadManager.Request.VISIBILITY_VISIBLE : DownloadManager.Request.VISIBILITY_HIDDEN);
                        }
                        request.setAllowedOverRoaming(false)
                                .setTitle(json.getString(KEY_TITLE))
                                .setDescription(context.getString(R.string.app_name))
                                .setDestinationUri(destinationUri);

                        // WIFI_ONLY defaults to false here, the same default SettingsFragment
                        // shows, so downloads may use mobile data until the switch is turned on.
                        if (StorageUtil.loadBool(context, "WIFI_ONLY", false)) {
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                        } else {
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        }
                        // onStart fires before enqueue; a failing enqueue reports onError below.
                        if (downloadCallback != null) downloadCallback.onStart();
                        return downloadManager.enqueue(request);
                    } else {
                        if (downloadCallback != null) downloadCallback.onComplete();
                    }
                } else {
                    if (downloadCallback != null) downloadCallback.onError();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (downloadCallback != null) downloadCallback.onError();
        }
        return null;
    }
}
