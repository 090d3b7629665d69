package com.melsatro.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores which library tabs are shown and each tab's position in the "TabPreference" file. Every
 * method reopens the file from its Context.
 */
public class TabPreferences {

    private static TabPreferences instance;
    private static final String PREFERENCE_NAME = "TabPreference";
    private SharedPreferences pref;

    /**
     * Created lazily on first call. Every instance reads and writes the same file.
     */
    public static TabPreferences getInstance() {
        if (instance == null) {
            instance = new TabPreferences();
        }
        return instance;
    }

    public TabPreferences() {

    }

    public boolean isTrackOpen(Context mContext) {
        // Mode 0 is Context.MODE_PRIVATE. Renaming a key string orphans values saved under the old
        // name.
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        // Every tab is open by default until a flag is stored.
        return pref.getBoolean("TrackOpen", true);
    }

    public void setTrackOpen(Context mContext, boolean b) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("TrackOpen", b);
        // apply() writes in the background; later reads in this process see the new value at once.
        editor.apply();
    }

    public boolean isAlbumOpen(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        return pref.getBoolean("AlbumOpen", true);
    }

    public void setAlbumOpen(Context mContext, boolean b) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("AlbumOpen", b);
        editor.apply();
    }

    public boolean isArtistOpen(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        return pref.getBoolean("ArtistOpen", true);
    }

    public void setArtistOpen(Context mContext, boolean b) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("ArtistOpen", b);
        editor.apply();
    }

    public boolean isGenreOpen(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        return pref.getBoolean("GenreOpen", true);
    }

    public void setGenreOpen(Context mContext, boolean b) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("GenreOpen", b);
        editor.apply();
    }

    public boolean isPlaylistOpen(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        return pref.getBoolean("PlaylistOpen", true);
    }

    public void setPlaylistOpen(Context mContext, boolean b) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("PlaylistOpen", b);
        editor.apply();
    }

    public boolean isFolderOpen(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        return pref.getBoolean("FolderOpen", true);
    }

    public void setFolderOpen(Context mContext, boolean b) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("FolderOpen", b);
        editor.apply();
    }

    public int loadTrackIndex(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        // Default positions are Track 0, Album 1, Artist 2, Genre 3, Playlist 4 and Folder 5. Each
        // position is stored under its own key, so setting one index never shifts the others.
        // Callers must keep the six indexes distinct, because nothing here stops two tabs from
        // sharing a position.
        return pref.getInt("TrackIndex",0);
    }

    /**
     * Any int is accepted; there is no range or uniqueness check against the other tab indexes.
     */
    public void setTrackIndex(Context mContext, int i) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("TrackIndex", i);
        editor.apply();
    }

    public int loadAlbumIndex(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        return pref.getInt("AlbumIndex",1);
    }

    public void setAlbumIndex(Context mContext, int i) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("AlbumIndex", i);
        editor.apply();
    }

    public int loadArtistIndex(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        return pref.getInt("ArtistIndex",2);
    }

    public void setArtistIndex(Context mContext, int i) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ArtistIndex", i);
        editor.apply();
    }

    public int loadGenreIndex(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        return pref.getInt("GenreIndex",3);
    }

    public void setGenreIndex(Context mContext, int i) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("GenreIndex", i);
        editor.apply();
    }

    public int loadPlaylistIndex(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        return pref.getInt("PlaylistIndex",4);
    }

    public void setPlaylistIndex(Context mContext, int i) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("PlaylistIndex", i);
        editor.apply();
    }

    public int loadFolderIndex(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        return pref.getInt("FolderIndex",5);
    }

    public void setFolderIndex(Context mContext, int i) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("FolderIndex", i);
        editor.apply();
    }
}
