/*
 * Small view and display helpers. Resource changes are posted to the view's message queue so they
 * can be requested from any thread. The class formats playback times and resolves drawables by
 * name. It also keeps the night-mode preferences in StorageUtil in step with AppCompat's app-wide
 * night mode.
 */
package com.belbelio.edu.practice.listening.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;

public class UIUtil {
    /**
     * post queues the change on the view's UI thread, so this may be called from a background
     * thread. Errors both in posting and in applying the resource are swallowed.
     */
    public static void setBackgroundResource(final View view, final int id)
    {
        try{
            view.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        view.setBackgroundResource(id);
                    }catch(Exception e){}
                }
            });
        }catch(Exception e){}
    }
    /**
     * Formats as minutes:seconds and never rolls over into hours. For example, 125,400 ms becomes
     * 125 s, which is 2 min 5 s and gives "02:05", while 3,725,000 ms gives "62:05". Milliseconds
     * are truncated, not rounded.
     */
    public static String toTimeAudio(long millis)
    {
        long seconds = millis / 1000;
        int minutes = (int) (seconds / 60);
        long secTemp = (seconds % 60);
        int sec = (int) secTemp;
        // The zero padding is added only below 10, so minutes of three digits or more print
        // unpadded.
        String minPref = minutes < 10 ? "0" : "";
        String secPref = secTemp < 10 ? "0" : "";
        return minPref + minutes + ":" + secPref + sec;
    }
    /**
     * Same deferred pattern as setBackgroundResource, but it sets the ImageView's image.
     */
    public static void setImageResource(final ImageView imageView, final int id)
    {
        try{
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        imageView.setImageResource(id);
                    }catch(Exception e){}
                }
            });
        }catch(Exception e){}
    }

    /**
     * Looks up a drawable by resource name in this app's package. It returns 0 when no such
     * drawable exists.
     */
    public static int getDrawable(Context context, String name){
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
    /**
     * Choosing a fixed mode also turns automatic mode off, so the two flags never both take
     * effect. Both flags are saved before AppCompat is told to change mode.
     */
    public static void setNightMode(Context context, boolean isNightMode)
    {
        try {
            StorageUtil.storeBool(context, StorageUtil.PREFS_NIGHT_MODE, isNightMode);
            StorageUtil.storeBool(context, StorageUtil.PREFS_NIGHT_MODE_AUTO, false);
            AppCompatDelegate.setDefaultNightMode(isNightMode?AppCompatDelegate.MODE_NIGHT_YES:AppCompatDelegate.MODE_NIGHT_NO);
        } catch(Exception ignored){}
    }

    /**
     * Turning auto off restores the last fixed choice, which falls back to day mode if none was
     * saved. That path goes through setNightMode, which writes the auto flag as false again.
     */
    public static void setNightModeAuto(Context context, boolean isNightMode)
    {
        try {
            StorageUtil.storeBool(context, StorageUtil.PREFS_NIGHT_MODE_AUTO, isNightMode);
            if(isNightMode)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
            else
                setNightMode(context, StorageUtil.loadBool(context, StorageUtil.PREFS_NIGHT_MODE, false));
        } catch(Exception ignored){}
    }

    /**
     * Returns the default display's width in pixels. The result follows the current orientation,
     * so it changes when the device rotates.
     */
    public static int getWidth(Context context)
    {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
