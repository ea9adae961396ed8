/*
 * Wraps one private SharedPreferences file with typed store and load helpers that each take a
 * default value. It also defines the key names that DialogUtil, FileUtils and UIUtil share. Writes
 * use commit, so they finish before the method returns. Lists of audio entries are kept as a Gson
 * JSON string under a caller-chosen key.
 */
package com.belbelio.edu.practice.listening.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class StorageUtil {

    /**
     * Every helper opens this same file name, so all keys share one namespace. Writing a key with
     * one type and reading it with another makes SharedPreferences throw ClassCastException.
     */
    public static final String STORAGE = "AOP_PREFS";
    public static final String PREFS_CACHE = "CACHE_KEY";
    public static final String PREFS_CACHE_PATH = "CACHE_PATH";
    public static final String PREFS_AUDIO_LIST = "recent";
    public static final String PREFS_SORT = "SORT_TYPE";
    public static final String PREFS_HIDE_DEFINITION = "HIDE_DEFINITION";
    public static final String PREFS_AUDIO_INDEX = "audioIndex";
    public static final String PREFS_NOTIFICATION = "NOTIFICATION_KEY";
    public static final String PREFS_SPEED = "SPEED";
    public static final String PREFS_SHUFFLE = "PREFS_SHUFFLE";
    public static final String PREFS_REPEAT = "REPEAT";
    public static final String PREFS_AUTO_START = "AUTO_START";
    public static final String PREFS_AUTO_STOP = "AUTO_STOP";
    public static final String PREFS_SCREEN_ON = "SCREEN_ON";
    public static final String PREFS_WIFI_ONLY = "WIFI_ONLY";
    public static final String PREFS_DATE_SYNC = "DATE_SYNC";
    public static final String PREFS_WEB_TEXT_SIZE = "WEB_TEXT_SIZE";
    public static final String PREFS_QUIZ_NUMBER = "QUIZ_NUMBER";
    public static final String PREFS_QUIZ_TABLE = "QUIZ_TABLE";
    public static final String PREFS_NIGHT_MODE = "NIGHT_MODE";
    public static final String PREFS_NIGHT_MODE_AUTO = "NIGHT_MODE_AUTO";

    /**
     * Held only in memory for the running process and never written to preferences, so it resets
     * to false when the process restarts.
     */
    public static boolean nightModeChange = false;


    /**
     * commit writes synchronously on the calling thread, and its success result is ignored here.
     */
    public static void storeString(Context ctx, String key, String value)
    {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
    public static void storeBool(Context ctx, String key, boolean value)
    {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    public static void storeInt(Context ctx, String key, int value)
    {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Returns null when the key is absent.
     */
    public static String loadString(Context ctx, String key)
    {
        return loadString(ctx, key, null);
    }
    public static String loadString(Context ctx, String key, String defaultValue)
    {
        SharedPreferences preferences = ctx.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    /**
     * Returns -1 when the key is absent, which callers must tell apart from a stored -1.
     */
    public static int loadInt(Context ctx, String key)
    {
        return loadInt(ctx, key, -1);
    }
    public static int loadInt(Context ctx, String key, int defaultValue)
    {
        SharedPreferences preferences = ctx.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }
    /**
     * The one-argument form treats a missing flag as true. UIUtil passes false explicitly for the
     * night-mode flag.
     */
    public static boolean loadBool(Context ctx, String key)
    {
        return loadBool(ctx, key, true);
    }
    public static boolean loadBool(Context ctx, String key, boolean defaultValue)
    {
        SharedPreferences preferences = ctx.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * The whole list is serialised to a single JSON string and replaces any earlier value under
     * the key.
     */
    public static void storeAudio(Context ctx, ArrayList<JSONObject> list, String key)
    {
        SharedPreferences preferences = ctx.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
        editor.commit();
    }

    /**
     * When nothing is stored, json is null and Gson returns null rather than an empty list, so
     * callers must check for null.
     */
    public static ArrayList<JSONObject> loadAudio(Context ctx, String key)
    {
        SharedPreferences preferences = ctx.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString(key, null);
        return gson.fromJson(json, new TypeToken<ArrayList<JSONObject>>(){}.getType());
    }
    /**
     * After removal, each load helper returns its default for this key again.
     */
    public static void clearKey(Context ctx, String key)
    {
        SharedPreferences preferences = ctx.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
        editor.commit();
    }
}
