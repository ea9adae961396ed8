/*
 * Stateless static helpers that wrap Android system services for one-line use from activities and
 * other callers: short feedback toasts, the storage-write permission, console output and the
 * clipboard.
 */
package com.belbelio.edu.practice.listening.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MUtil {

    public static void toastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when storage may be written. Otherwise asks for the permission and returns false; the
     * activity's onRequestPermissionsResult carries on once it is granted.
     */
    public static boolean isStoragePermissionGranted(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Request code 1 is what the activity's onRequestPermissionsResult receives; the call
        // returns before the user answers, so the false below means only that the answer is
        // pending or was refused.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    public static void println(String message) {
        System.out.println(message);
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "text" only describes the clip; the copied content is the text argument, and
        // it replaces whatever primary clip was there.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
