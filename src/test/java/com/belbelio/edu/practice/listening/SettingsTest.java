/*
 * Exercises the settings screen through its preference fragment. Switches and the speed list must
 * write their values to StorageUtil under their own keys, night mode must recreate the activity,
 * the clear-cache and reset-data dialogs must act only on OK, and the version entry must open the
 * store page. Each test builds a fresh SettingsActivity after resetting singletons. tearDown
 * destroys it, empties AppCompat's static list of delegates and sets night mode back to off, so no
 * UI state reaches the next test.
 */
package com.belbelio.edu.practice.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.belbelio.edu.practice.listening.database.DatabaseIO;
import com.belbelio.edu.practice.listening.fragment.SettingsFragment;
import com.belbelio.edu.practice.listening.util.FileUtils;
import com.belbelio.edu.practice.listening.util.StorageUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context context;
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        // Without this, delegates of screens from earlier tests would stay in the static list.
        activeDelegates().clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** AppCompat's static list of open screens, which outlives a test like the app's singletons. */
    private static Collection<?> activeDelegates() throws Exception {
        // The field is private and static, so it is read by reflection with a null target.
        Field field = AppCompatDelegate.class.getDeclaredField("sActiveDelegates");
        field.setAccessible(true);
        return (Collection<?>) field.get(null);
    }

    private SettingsFragment fragment() {
        // The fragment is placed in android.R.id.content, so it is looked up there.
        return (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T extends Preference> T preference(String key) {
        return fragment().findPreference(key);
    }

    /** Clicks the preference and answers its dialog with the given button. */
    private void confirm(String key, int button) {
        preference(key).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        // Both OK and Cancel must close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachSwitchStoresItsValue() {
        // Each key is both the preference key and the StorageUtil key the switch writes to.
        String[] keys = {"NOTIFICATION_KEY", "SCREEN_ON", "CACHE_KEY", "WIFI_ONLY", "REPEAT", "AUTO_START", "AUTO_STOP", "HIDE_DEFINITION"};
        for (String key : keys) {
            SwitchPreferenceCompat switchPref = preference(key);
            boolean shown = switchPref.isChecked();
            switchPref.performClick();
            assertEquals(key, !shown, switchPref.isChecked());
            // The stored value is read with the old state as its default, so a value that was
            // never written fails the check.
            assertEquals(key, !shown, StorageUtil.loadBool(context, key, shown));
        }
    }

    @Test
    public void speedIsChosenFromItsList() {
        ListPreference speed = preference("SPEED");
        speed.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the row by its stored value, not by a fixed position in the list.
        shadowOf(dialog.getListView()).performItemClick(speed.findIndexOfValue("1.5"));
        ShadowLooper.idleMainLooper();
        assertEquals("1.5", StorageUtil.loadString(context, "SPEED", "1.0"));
        assertEquals("Default: 1.5x", speed.getSummary().toString());
    }

    @Test
    public void nightModeRecreatesTheScreen() throws Exception {
        SettingsActivity before = controller.get();
        // Android merges AppCompat's relaunch of open screens with the fragment's recreate();
        // Robolectric would run both, nested, so only the fragment's is kept.
        activeDelegates().clear();
        preference("NIGHT_MODE").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(StorageUtil.loadBool(context, "NIGHT_MODE", false));
        // Recreating the screen leaves the controller holding a new activity instance.
        assertNotSame(before, controller.get());
        // The new screen reads night mode back as on.
        assertTrue(((SwitchPreferenceCompat) preference("NIGHT_MODE")).isChecked());
    }

    @Test
    public void clearCacheAndResetDataOnlyOnOk() throws Exception {
        // Prepares one cached audio file, an open database file and a stored sync date, so each
        // reset has something to remove.
        File audio = new File(FileUtils.filePath(context, "lesson1.mp3"));
        File database = context.getDatabasePath("app.db");
        assertTrue(audio.createNewFile());
        DatabaseIO.database(context).getReadableDatabase();
        StorageUtil.storeString(context, "DATE_SYNC", "2024-01-01");

        confirm("CLEAR_CACHE", DialogInterface.BUTTON_NEGATIVE);
        confirm("RESET_DATA", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(audio.exists());
        assertTrue(database.exists());
        // Cancel on both dialogs must leave the file, the database and the sync date in place.
        assertEquals("2024-01-01", StorageUtil.loadString(context, "DATE_SYNC"));

        confirm("CLEAR_CACHE", DialogInterface.BUTTON_POSITIVE);
        confirm("RESET_DATA", DialogInterface.BUTTON_POSITIVE);
        assertFalse(audio.exists());
        assertFalse(database.exists());
        // OK on both dialogs deletes the audio file and the database and clears the sync date,
        // which then reads back as null.
        assertNull(StorageUtil.loadString(context, "DATE_SYNC"));
    }

    @Test
    public void versionOpensTheStorePage() {
        Preference version = preference("VERSION");
        version.performClick();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is a market URI built from the app's own package name.
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
    }
}
