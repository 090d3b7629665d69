/*
 * Persists the playback session in its own private SharedPreferences file: the current queue, the
 * index and position within it, the current song, the playback state, shuffle, repeat, the
 * sleep-timer values and a modification time. Lists and songs are turned into JSON strings with
 * Gson and rebuilt on load, while plain values use typed keys with fixed defaults. Each method
 * fetches the file from its Context and keeps the handle in pref. Every write uses apply, which
 * changes the in-memory copy at once and saves to disk later.
 */
package com.melsatro.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsatro.model.Song;
import com.melsatro.utils.MusicPlayerUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import static com.melsatro.Constant.NO_REPEAT;

public class Preferences {

    private static Preferences instance;
    private static final String PREFERENCE_NAME = "Inventory";

    private SharedPreferences pref;

    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    public Preferences() {

    }

    /**
     * Writes the Song list first and then the id array from MusicPlayerUtils.getAllSongId, each
     * with its own editor and apply, so the two keys change in two separate edits rather than one.
     */
    public void storeCurrentList(Context mContext, ArrayList<Song> activeSongList) {
        storeSongList(mContext, activeSongList);
        storeSongIdArray(mContext, MusicPlayerUtils.getAllSongId(activeSongList));
    }

    private void storeSongList(Context mContext, ArrayList<Song> arrayList) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        // Gson writes every Song field by name, stableId included, so renaming a Song field
        // changes the stored JSON, and entries saved earlier no longer fill that field on load.
        String json = gson.toJson(arrayList);
        editor.putString("SongList", json);
        editor.apply();
    }

    private void storeSongIdArray(Context mContext, long[] songIdArray) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(songIdArray);
        editor.putString("SongIdArray", json);
        editor.apply();
    }

    /**
     * Returns null when SongList has never been stored, since Gson.fromJson gives null for a null
     * string.
     */
    public ArrayList<Song> loadCurrentSongList(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json = pref.getString("SongList", null);
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic type ArrayList<Song> at runtime; without it
        // Gson would not know to build Song objects for the elements.
        Type type = new TypeToken<ArrayList<Song>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Also null until storeCurrentList has run once.
     */
    public long[] loadCurrentSongIdArray(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json = pref.getString("SongIdArray", null);
        Gson gson = new Gson();
        Type type = new TypeToken<long[]>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public void storeSongIndex(Context mContext, int index) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("songIndex", index);
        editor.apply();
    }

    public int loadSongIndex(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Defaults to 0 and is not checked against the length of the stored list.
        return pref.getInt("songIndex", 0);
    }

    public int loadSongPosition(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Kept under a key separate from songIndex, with the same 0 default.
        return pref.getInt("SongPosition", 0);
    }

    public void storeSongPosition(Context mContext, int position) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SongPosition", position);
        editor.apply();
    }

    public void storeSongObject(Context mContext, Song song) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        // A null song is stored as the JSON text null and loads back as null.
        String json = gson.toJson(song);
        editor.putString("SongObject", json);
        editor.apply();
    }

    public Song loadSongObject(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns null until a song has been stored.
        String json = pref.getString("SongObject", null);
        Gson gson = new Gson();
        Type type = new TypeToken<Song>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public int loadState(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Defaults to paused when no state has been stored.
        return pref.getInt("SongState", PlaybackStateCompat.STATE_PAUSED);
    }

    public void storeState(Context mContext, int state) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SongState", state);
        editor.apply();
    }

    public boolean loadShuffle(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean("Shuffle", false);
    }

    public void storeShuffle(Context mContext, boolean shuffle) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Shuffle", shuffle);
        editor.apply();
    }

    public int loadRepeat(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Falls back to the NO_REPEAT constant when no repeat mode was stored.
        return pref.getInt("Repeat", NO_REPEAT);
    }

    public void storeRepeat(Context mContext, int repeat) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("Repeat", repeat);
        editor.apply();
    }

    public long loadSleepTimer(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // 0 is returned when no timer value was stored.
        return pref.getLong("SleepTimer", 0);
    }

    public void storeSleepTimer(Context mContext, long sleepTimer) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("SleepTimer", sleepTimer);
        editor.apply();
    }

    public int loadDefaultSleepTimer(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Unlike SleepTimer this is an int, with 30 as the default when nothing was stored.
        return pref.getInt("DefaultSleepTimer", 30);
    }

    public void storeDefaultSleepTimer(Context mContext, int defaultSleepTimer) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("DefaultSleepTimer", defaultSleepTimer);
        editor.apply();
    }

    public long loadTimeModified(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // 0 is returned when no modification time was stored.
        return pref.getLong("TimeModified", 0);
    }

    public void storeTimeModified(Context mContext, long timeModified) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("TimeModified", timeModified);
        editor.apply();
    }
}
