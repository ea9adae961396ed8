/*
 * Handles a download broadcast by looking up the download's status in the system DownloadManager,
 * using the id carried in the intent, and turning that status into a callback. A failed download
 * is removed from the manager and reported through onError. A successful one is reported through
 * onComplete. Any other status produces no callback, and an exception anywhere reports onError.
 */
package com.belbelio.edu.practice.listening.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belbelio.edu.practice.listening.listener.CallbackListener;

public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Supplied by whoever registers the receiver and invoked from onReceive, which runs on the
     * main thread unless the receiver was registered with a handler.
     */
    private CallbackListener.DownloadCallback downloadCallback;

    public DownloadReceiver(CallbackListener.DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            // When the intent has no id extra the filter gets -1. If no row matches, moveToFirst
            // returns false and the method only closes the cursor.
            query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            Cursor cursor = downloadManager.query(query);
            // it shouldn't be empty, but just in case
            int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(index);
                switch (status) {
                    case DownloadManager.STATUS_FAILED: {
                        int errorCode = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                        // Every failure reports an error: the reasons listed here and any other,
                        // such as a plain HTTP status code.
                        switch (errorCode) {
                            case DownloadManager.ERROR_CANNOT_RESUME:
                            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            case DownloadManager.ERROR_UNKNOWN:
                            case DownloadManager.ERROR_FILE_ERROR:
                            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            default:
                                // The failed entry is removed from the manager before onError
                                // runs, so the download is already gone when the callback sees the
                                // failure.
                                downloadManager.remove(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                                downloadCallback.onError();
                                break;
                        }
                    }
                    break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        downloadCallback.onComplete();
                        break;
                    // Pending, running and paused statuses land here and are ignored.
                    default:
                        break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            downloadCallback.onError();
            e.printStackTrace();
        }
    }
}
