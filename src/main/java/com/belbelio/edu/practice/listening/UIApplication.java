/*
 * Applies the saved night-mode setting once when the process starts. The stored automatic flag
 * takes precedence, and only when it is off is the fixed night setting loaded and applied. Both
 * flags default to false.
 */
package com.belbelio.edu.practice.listening;

import android.app.Application;

import com.belbelio.edu.practice.listening.util.StorageUtil;
import com.belbelio.edu.practice.listening.util.UIUtil;

public class UIApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        boolean nightModeAuto = StorageUtil.loadBool(getApplicationContext(), "NIGHT_MODE_AUTO", false);
        if(nightModeAuto){
            UIUtil.setNightModeAuto(getApplicationContext(), nightModeAuto);
        } else {
            boolean isNight = StorageUtil.loadBool(getApplicationContext(), "NIGHT_MODE", false);
            UIUtil.setNightMode(getApplicationContext(), isNight);
        }
    }
}
