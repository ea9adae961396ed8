/*
 * Shows the settings screen from the preferences XML and mirrors each control into StorageUtil,
 * where other code such as DownloadTask reads the values. onCreateView finds each preference by
 * key, shows its current value or summary from storage with a default, and installs a listener
 * that writes changes back. Some listeners also act at once: the notification switch updates
 * MusicPlayerService, the night mode switches recreate the activity, and the cache and data
 * entries ask for confirmation before deleting. Change listeners return true, so each widget keeps
 * the chosen value.
 */
package com.belbelio.edu.practice.listening.fragment;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.belbelio.edu.practice.listening.R;
import com.belbelio.edu.practice.listening.service.MusicPlayerService;
import com.belbelio.edu.practice.listening.util.FileUtils;
import com.belbelio.edu.practice.listening.util.StorageUtil;
import com.belbelio.edu.practice.listening.util.StoreUtil;
import com.belbelio.edu.practice.listening.util.UIUtil;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SwitchPreferenceCompat notificationPref = findPreference("NOTIFICATION_KEY");
        if (notificationPref != null) {
            // setChecked makes the switch show the StorageUtil value, which is on when nothing is
            // stored.
            notificationPref.setChecked(StorageUtil.loadBool(getContext(), "NOTIFICATION_KEY", true));
            notificationPref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean notificationMode = (Boolean) newValue;
                StorageUtil.storeBool(getContext(), "NOTIFICATION_KEY", notificationMode);
                // When getInstance returns null, only the stored flag changes.
                MusicPlayerService musicPlayerService = MusicPlayerService.getInstance();
                if (musicPlayerService != null) {
                    // Turning the switch off removes the notification at once. Turning it on
                    // rebuilds the notification only while the player is playing, so a paused
                    // player gets none.
                    if (!notificationMode) musicPlayerService.destroyNotification();
                    else {
                        if (musicPlayerService.isPlaying()) {
                            musicPlayerService.createNotificationPlayer();
                        }
                    }
                }
                return true;
            });
        }

        // Each switch below follows the same pattern: load the value with a default, then store it
        // on change. Only the defaults differ: on for SCREEN_ON, CACHE_KEY, REPEAT and AUTO_START,
        // off for WIFI_ONLY and AUTO_STOP.
        SwitchPreferenceCompat screenOnPref = findPreference("SCREEN_ON");
        if (screenOnPref != null) {
            screenOnPref.setChecked(StorageUtil.loadBool(getContext(), "SCREEN_ON", true));
            screenOnPref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean screenOnMode = (Boolean) newValue;
                StorageUtil.storeBool(getContext(), "SCREEN_ON", screenOnMode);
                return true;
            });
        }

        SwitchPreferenceCompat cachePref = findPreference("CACHE_KEY");
        if (cachePref != null) {
            cachePref.setChecked(StorageUtil.loadBool(getContext(), "CACHE_KEY", true));
            cachePref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean cacheData = (Boolean) newValue;
                StorageUtil.storeBool(getContext(), "CACHE_KEY", cacheData);
                return true;
            });
        }

        SwitchPreferenceCompat wifiPref = findPreference("WIFI_ONLY");
        if (wifiPref != null) {
            // This false default matches the one DownloadTask uses when it reads WIFI_ONLY. With
            // no stored value, the switch and the network rule applied to downloads therefore
            // agree.
            wifiPref.setChecked(StorageUtil.loadBool(getContext(), "WIFI_ONLY", false));
            wifiPref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean wifiOnly = (Boolean) newValue;
                StorageUtil.storeBool(getContext(), "WIFI_ONLY", wifiOnly);
                return true;
            });
        }

        SwitchPreferenceCompat repeatPref = findPreference("REPEAT");
        if (repeatPref != null) {
            repeatPref.setChecked(StorageUtil.loadBool(getContext(), "REPEAT", true));
            repeatPref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean isRepeat = (Boolean) newValue;
                StorageUtil.storeBool(getContext(), "REPEAT", isRepeat);
                return true;
            });
        }

        SwitchPreferenceCompat autoStartPref = findPreference("AUTO_START");
        if (autoStartPref != null) {
            autoStartPref.setChecked(StorageUtil.loadBool(getContext(), "AUTO_START", true));
            autoStartPref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean autoStart = (Boolean) newValue;
                StorageUtil.storeBool(getContext(), "AUTO_START", autoStart);
                return true;
            });
        }

        SwitchPreferenceCompat autoStopPref = findPreference("AUTO_STOP");
        if (autoStopPref != null) {
            autoStopPref.setChecked(StorageUtil.loadBool(getContext(), "AUTO_STOP", false));
            autoStopPref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean autoStop = (Boolean) newValue;
                StorageUtil.storeBool(getContext(), "AUTO_STOP", autoStop);
                return true;
            });
        }

        ListPreference speedPref = findPreference("SPEED");
        if (speedPref != null) {
            // Below API 23 the speed entry is hidden, but its summary and listener are still set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) speedPref.setVisible(false);
            // Speed is stored as a string. With nothing stored, the summary reads "Default: 1.0x".
            speedPref.setSummary("Default: " + StorageUtil.loadString(getContext(), "SPEED", "1.0") + "x");
            speedPref.setOnPreferenceChangeListener((preference, newValue) -> {
                // Storage and the summary change only when the chosen value differs from the
                // stored one. Returning true in either case lets the list keep the selection.
                if (!(StorageUtil.loadString(getContext(), "SPEED", "1.0").equals(newValue.toString()))) {
                    StorageUtil.storeString(getContext(), "SPEED", newValue.toString());
                    speedPref.setSummary("Default: " + newValue.toString() + "x");
                }
                return true;
            });
        }

        SwitchPreferenceCompat autoNightModePref = findPreference("NIGHT_MODE_AUTO");
        if (autoNightModePref != null) {
            autoNightModePref.setChecked(StorageUtil.loadBool(getContext(), "NIGHT_MODE_AUTO", false));
            autoNightModePref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean nightMode = (boolean) newValue;
                // The change is applied through UIUtil rather than written to StorageUtil here.
                // The activity is then recreated so the current screen is rebuilt. getActivity is
                // null while the fragment is detached, so that case only skips the recreate.
                UIUtil.setNightModeAuto(getContext(), nightMode);
                if (getActivity() != null) {
                    getActivity().recreate();
                }
                return true;
            });
        }

        SwitchPreferenceCompat nightModePref = findPreference("NIGHT_MODE");
        if (nightModePref != null) {
            nightModePref.setChecked(StorageUtil.loadBool(getContext(), "NIGHT_MODE", false));
            nightModePref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean nightMode = (boolean) newValue;
                // An exception from applying night mode or recreating is printed and swallowed,
                // and the switch still accepts the new value.
                try {
                    UIUtil.setNightMode(getContext(), nightMode);
                    if (getActivity() != null) {
                        getActivity().recreate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
        }

        ListPreference textSizePref = findPreference("WEB_TEXT_SIZE");
        if (textSizePref != null) {
            textSizePref.setSummary("Default: " + StorageUtil.loadString(getContext(), "WEB_TEXT_SIZE", "NORMAL"));
            textSizePref.setOnPreferenceChangeListener((preference, newValue) -> {
                // Text size is stored as the raw string from the list, with NORMAL as the default,
                // and the summary shows it unchanged.
                if (!(StorageUtil.loadString(getContext(), "WEB_TEXT_SIZE", "NORMAL").equals(newValue.toString()))) {
                    StorageUtil.storeString(getContext(), "WEB_TEXT_SIZE", newValue.toString());
                    textSizePref.setSummary("Default: " + newValue.toString());
                }
                return true;
            });
        }

        ListPreference sortPref = findPreference("SORT_TYPE");
        if (sortPref != null) {
            // SORT_TYPE is stored as an int position into sort_entries. With the default 0 the
            // summary shows the first entry; choosing the value "2" stores 2 and shows
            // entryValues[2].
            final String[] entryValues = getContext().getResources().getStringArray(R.array.sort_entries);
            sortPref.setSummary("Default: " + entryValues[StorageUtil.loadInt(getContext(), "SORT_TYPE", 0)]);
            sortPref.setOnPreferenceChangeListener((preference, newValue) -> {
                int sortPos = StorageUtil.loadInt(getContext(), "SORT_TYPE", 0);
                int newPos = Integer.valueOf(newValue.toString());
                if (sortPos != newPos) {
                    StorageUtil.storeInt(getContext(), "SORT_TYPE", newPos);
                    sortPref.setSummary("Default: " + entryValues[newPos]);
                }
                return true;
            });
        }

        ListPreference quizNumPref = findPreference("QUIZ_NUMBER");
        if (quizNumPref != null) {
            // QUIZ_NUMBER is stored as an int, but the list hands back a string. A choice of "20"
            // is parsed to 20 before comparing, and the default is 10.
            quizNumPref.setSummary("Default: " + StorageUtil.loadInt(getContext(), "QUIZ_NUMBER", 10));
            quizNumPref.setOnPreferenceChangeListener((preference, newValue) -> {
                int numQuiz = StorageUtil.loadInt(getContext(), "QUIZ_NUMBER", 10);
                int newNumQuiz = Integer.valueOf((String) newValue);
                if (numQuiz != newNumQuiz) {
                    StorageUtil.storeInt(getContext(), "QUIZ_NUMBER", newNumQuiz);
                    quizNumPref.setSummary("Default: " + newNumQuiz);
                }
                return true;
            });
        }

        Preference clearPref = findPreference("CLEAR_CACHE");
        // Clicking asks for confirmation first. Only OK deletes the cache through FileUtils;
        // Cancel just dismisses the dialog.
        clearPref.setOnPreferenceClickListener(preference -> {
            try {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.pref_clearCache_title))
                        .setMessage(getString(R.string.pref_clearCache_confirm))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            FileUtils.deleteCache(getContext());
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });

        Preference resetPref = findPreference("RESET_DATA");
        resetPref.setOnPreferenceClickListener(preference -> {
            try {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.pref_resetDatabase_title))
                        .setMessage(getString(R.string.pref_resetDatabase_confirm))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // DATE_SYNC is cleared together with the database, so any reader of
                            // that key finds no value afterwards.
                            FileUtils.deleteDatabase(getContext());
                            StorageUtil.clearKey(getContext(), "DATE_SYNC");
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });

        SwitchPreferenceCompat definitionPref = findPreference("HIDE_DEFINITION");
        if (definitionPref != null) {
            // Hiding definitions is off unless a true value has been stored.
            definitionPref.setChecked(StorageUtil.loadBool(getContext(), "HIDE_DEFINITION", false));
            definitionPref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean hideDefinition = (boolean) newValue;
                StorageUtil.storeBool(getContext(), "HIDE_DEFINITION", hideDefinition);
                return true;
            });
        }

        // If the package lookup fails, this stays empty and the title reads "Version: ".
        String versionName = "";
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Preference versionPref = findPreference("VERSION");
        if (versionPref != null) {
            versionPref.setTitle("Version: " + versionName);
            versionPref.setOnPreferenceClickListener(preference -> {
                // Clicking the version entry passes the activity to StoreUtil.rateApp.
                StoreUtil.rateApp(getActivity());
                return true;
            });
        }
        // The superclass builds and returns the list view that displays the preferences set up
        // above.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (null != view) {
            // The root view gets the colorBackground colour before the superclass handling runs.
            view.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
